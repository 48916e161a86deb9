/*
 * Tests of the main word list: search as you type, tab switching, row text and speech, and paged
 * loading while scrolling. Larger data sets are made by inserting dictionary rows with addWords
 * before launch, or by adding entries to Oxapp's recents list. Each test then scrolls the
 * RecyclerView, idles the looper, and reads the bound rows through Screen.
 */
package com.raltetra.engamharicdictionary;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltetra.advancedenglish.R;
import com.raltetra.frag.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WordListTest {
	@Test
	public void searchesAsYouTypeAndClearReturnsToA() {
		MainActivity activity = Screen.launch();
		EditText search = activity.findViewById(R.id.searchET);
		search.append("b");
		Screen.idle();
		assertEquals(asList("baby", "book", "bread"), Screen.keywords(activity));
		search.append("o");
		Screen.idle();
		assertEquals(asList("book"), Screen.keywords(activity));
		// A query with no matching word, here one with an apostrophe, gives an empty list.
		search.append("'s");
		Screen.idle();
		assertEquals(Collections.emptyList(), Screen.keywords(activity));
		Screen.tap(activity.findViewById(R.id.clearIBtn));
		assertEquals("", search.getText().toString());
		// Clearing brings back the fifteen-word start list.
		assertEquals(15, Screen.keywords(activity).size());
	}

	@Test
	public void anOlderSearchThatEndsLastDoesNotReplaceTheNewerResults() {
		MainActivity activity = Screen.launch();
		List<Runnable> searches = new ArrayList<>();
		// This replaces the run-at-once executor that Screen.launch set, so the searches for b and
		// bo are only queued. Reversing them makes the older b search finish last, and its results
		// must not replace ["book"].
		ShadowPausedAsyncTask.overrideExecutor(searches::add);
		EditText search = activity.findViewById(R.id.searchET);
		search.append("b");
		search.append("o");
		Collections.reverse(searches);
		searches.forEach(Runnable::run);
		Screen.idle();
		assertEquals(asList("book"), Screen.keywords(activity));
	}

	@Test
	public void searchTabSearchesTheTypedQueryAgain() {
		MainActivity activity = Screen.launch();
		((EditText) activity.findViewById(R.id.searchET)).append("co");
		Screen.tap(activity.findViewById(R.id.btn_favorite_tab));
		// Coming back to the search tab runs the typed co query again instead of showing the start
		// list.
		Screen.tap(activity.findViewById(R.id.btn_search_tab));
		assertEquals(asList("coffee"), Screen.keywords(activity));
	}

	@Test
	public void rowShowsTheFirstDefinitionElseTheTextAfterTheTypeAndSpeaksTheWord() {
		MainActivity activity = Screen.launch();
		List<String> rows = Screen.rows(activity);
		// Each row reads keyword, a space, the bracketed type, then the text. For able that is the
		// first definition; ate has none, so its row shows the text after its type.
		assertTrue(rows.toString(), rows.contains("able [adjective] ችሎታ ያለው*She is able to read Amharic."));
		assertTrue(rows.toString(), rows.contains("ate [past tense of eat] past tense of eat: see also > eat"));
		Screen.tap(Screen.row(activity, "ate").findViewById(R.id.speakBtn));
		assertEquals("ate", shadowOf(Oxapp.getInstance().getTextToSpeech()).getLastSpokenText());
	}

	/** Adds the words az0, az1, ... to the dictionary. */
	static void addWords(int count, int favorite) {
		// Each definition follows the keyword#|*type*|=text shape that the sample words use.
		// favorite fills the favorite column, so 1 makes every added word a favorite.
		for (int i = 0; i < count; i++) {
			ContentValues values = new ContentValues();
			values.put("KeyWord", "az" + i);
			values.put("Defnition", "az" + i + "#|*noun*|=word " + i);
			values.put(AppConstants.favoriteColumn, favorite);
			Oxapp.getInstance().getDatabase().insert(AppConstants.dictTable, null, values);
		}
	}

	@Test
	public void scrollingToTheEndLoadsTheNextFiftyEntries() {
		// The rows are inserted before launch so the first page already includes them.
		addWords(200, 0);
		MainActivity activity = Screen.launch();
		List<String> keywords = Screen.keywords(activity);
		assertEquals("az84", keywords.get(99)); // 15 sample words, then az0..az84
		((RecyclerView) activity.findViewById(R.id.wordListTV)).scrollToPosition(99);
		Screen.idle();
		keywords = Screen.keywords(activity);
		// Scrolling to row 99 loads 50 more rows (az85 to az134) and drops the first 50 (the 15
		// samples and az0 to az34). The list keeps 100 rows and now starts at az35.
		assertEquals(100, keywords.size());
		assertEquals("az35", keywords.get(0));
		assertEquals("az134", keywords.get(99));
	}

	@Test
	public void historyAndFavoritesLoadMoreAfterAShortListAndHistoryKeepsItsPlace() {
		MainActivity activity = Screen.launch();
		WordEntry word = new WordEntry();
		word.keyword = "able";
		word.definition = "able#|*adjective*|=ችሎታ ያለው";
		for (int i = 0; i < 150; i++)
			Oxapp.getInstance().getRecents().add(word);
		Screen.tap(activity.findViewById(R.id.btn_favorite_tab)); // no favorites: the end of that list is reached
		Screen.tap(activity.findViewById(R.id.btn_history_tab));
		RecyclerView list = activity.findViewById(R.id.wordListTV);
		list.scrollToPosition(99);
		Screen.idle();
		// Although the favorites tab just reached its end, history still loads its last 50 rows.
		// The first visible position stays past 90, so the list keeps its scroll place and does
		// not jump to the top.
		assertEquals(150, list.getAdapter().getItemCount());
		assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 90);

		Screen.tap(activity.findViewById(R.id.fab));
		Screen.tap(activity.findViewById(R.id.snackbar_action)); // an empty history
		addWords(250, 1);
		Screen.tap(activity.findViewById(R.id.btn_favorite_tab));
		list.scrollToPosition(199);
		Screen.idle();
		// After history is cleared and 250 favorites are added, the favorites tab again loads past
		// its first page when scrolled.
		assertEquals("az249", Screen.keywords(activity).get(199));
	}
}
