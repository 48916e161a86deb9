package com.raltetra.engamharicdictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.webkit.WebView;

import com.raltetra.advancedenglish.R;
import com.raltetra.frag.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailsFragTest {
	/**
	 * JUnit builds a new instance for each test method, so every test starts from its own fresh
	 * launch.
	 */
	MainActivity activity = Screen.launch();

	String keyword() {
		return Screen.text(activity.getWindow().getDecorView(), R.id.detailkwTV);
	}

	String html() {
		// The shadow keeps only the latest loadData call, so this is the HTML of the word shown
		// now.
		return shadowOf((WebView) activity.findViewById(R.id.webView22)).getLastLoadData().data;
	}

	void follow(String word) {
		WebView web = activity.findViewById(R.id.webView22);
		// The shadow WebView renders no clickable links, so the client's URL hook is called
		// directly; the idle that follows lets the new word load.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "aed://" + word);
		Screen.idle();
	}

	@Test
	public void tappedWordShowsFormattedAndIsSpoken() {
		Screen.tap(Screen.row(activity, "accept"));
		assertEquals("accept", keyword());
		String html = html();
		for (String part : new String[] {">verb<", "&#10149;መቀበል", "&#8226;Please accept this gift.", "[synonym]receive",
				"[opposite]refuse", "&#128161;<b>HELP NOTE:</b> do not confuse"})
			assertTrue(html, html.contains(part));
		Screen.tap(activity.findViewById(R.id.detailSpeakBtn));
		assertEquals("accept", shadowOf(Oxapp.getInstance().getTextToSpeech()).getLastSpokenText());
		activity.onBackPressed();
		Screen.idle();
		// Back returns to the fifteen-word start list that MainActivityTest checks.
		assertEquals(15, Screen.keywords(activity).size());
	}

	@Test
	public void seeAlsoLinkOpensThatWordAndAMissingOneChangesNothing() {
		Screen.tap(Screen.row(activity, "answer"));
		assertTrue(html(), html().contains("<a href=\"aed://ask\">ask</a>"));
		follow("ask");
		assertEquals("ask", keyword());
		assertTrue(html(), html().contains("&#10149;መጠየቅ"));
		follow("nosuchword");
		assertEquals("ask", keyword());
		assertTrue(html(), html().contains("&#10149;መጠየቅ"));
	}

	@Test
	public void starIsPersistedAndShownInTheList() {
		Screen.tap(Screen.row(activity, "able"));
		Screen.tap(activity.findViewById(R.id.fav_details_btn));
		// Reads the row straight from the database, so the assertion checks the stored flag and
		// not just the button's image.
		Cursor c = Oxapp.getInstance().getDatabase().rawQuery("SELECT IsFavorite FROM " + AppConstants.recentTable + " WHERE KeyWord='able'", null);
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		c.close();
		activity.onBackPressed();
		Screen.idle();
		// able is the first row, and Screen.rows appends the star only when the row's button shows
		// the selected-star drawable.
		assertTrue(Screen.rows(activity).get(0).endsWith("\u2605"));
	}
}
