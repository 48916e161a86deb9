/*
 * Tests of the favorites and history tabs. open views a word and goes back, which records it in
 * history. tapRowButton taps fav_list_btn1, which stars or unstars a word on the search and
 * favorites lists and deletes the row on the history list. The fab clears history only once its
 * snackbar action is tapped.
 */
package com.raltetra.engamharicdictionary;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.raltetra.advancedenglish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FavoritesHistoryTest {
	MainActivity activity = Screen.launch();

	void open(String word) {
		Screen.tap(Screen.row(activity, word));
		activity.onBackPressed();
		Screen.idle();
	}

	void tapRowButton(String word) {
		Screen.tap(Screen.row(activity, word).findViewById(R.id.fav_list_btn1));
	}

	@Test
	public void starredWordIsAFavoriteUntilUnstarred() {
		tapRowButton("able");
		Screen.tap(activity.findViewById(R.id.btn_favorite_tab));
		assertEquals(asList("able"), Screen.keywords(activity));
		// Unstarring on the favorites tab drops the row at once; reopening the tab shows the
		// change was stored.
		tapRowButton("able");
		assertEquals(Collections.emptyList(), Screen.keywords(activity));
		Screen.tap(activity.findViewById(R.id.btn_favorite_tab));
		assertEquals(Collections.emptyList(), Screen.keywords(activity));
	}

	@Test
	public void historyListsViewedWordsNewestFirstAndDeletes() {
		open("able");
		open("apple");
		Screen.tap(activity.findViewById(R.id.btn_history_tab));
		assertEquals(asList("apple", "able"), Screen.keywords(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
		tapRowButton("able");
		assertEquals(asList("apple"), Screen.keywords(activity));
		Screen.tap(activity.findViewById(R.id.fab));
		// The fab alone does not clear; the snackbar action confirms it.
		Screen.tap(activity.findViewById(R.id.snackbar_action));
		assertEquals(Collections.emptyList(), Screen.keywords(activity));
	}

	@Test
	public void deletingAHistoryRowDeletesThatRowOnly() {
		open("about"); // word 2, history row 1
		open("able"); // word 1, history row 2
		Screen.tap(activity.findViewById(R.id.btn_history_tab));
		// Opening in this order gives able a word number different from its history row number, so
		// the test can tell which one the delete uses.
		tapRowButton("able");
		Screen.tap(activity.findViewById(R.id.btn_history_tab));
		assertEquals(asList("about"), Screen.keywords(activity));
	}
}
