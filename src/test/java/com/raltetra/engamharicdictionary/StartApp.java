package com.raltetra.engamharicdictionary;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.raltetra.advancedenglish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (not a test): launches MainActivity as the launcher would and prints what the screen shows.
 * -Dsteps="a;b;..." then acts as a user, printing the screen after each step:
 * type:TEXT, clear, tab:search|favorites|history, tap:WORD, star:WORD (the row's star or delete button),
 * speak:WORD, fab, ok (the Snackbar's action), link:WORD (a see-also link), star, speak, back (on the details screen),
 * touch (the search field), key:LABEL (the first key of the Ge'ez keyboard with that label), cursor:N (in the search
 * field), scroll (the list to its end; prints the row then shown at the top).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	MainActivity activity;

	@Test
	public void start() {
		activity = Screen.launch();
		show("start");
		// Steps are split on ';', so an argument cannot hold one; empty steps, as with no property
		// or a trailing ';', are skipped.
		for (String step : System.getProperty("steps", "").split(";")) {
			if (step.isEmpty()) continue;
			// Split into at most two parts, so an argument may itself contain ':'.
			String[] s = step.split(":", 2);
			String arg = s.length > 1 ? s[1] : "";
			switch (s[0]) {
				// One character at a time, so each is a separate edit as with typing.
				case "type": for (char c : arg.toCharArray()) ((EditText) find(R.id.searchET)).append("" + c); break;
				case "clear": find(R.id.clearIBtn).performClick(); break;
				// Any argument other than search or favorites opens the history tab.
				case "tab": find(arg.equals("search") ? R.id.btn_search_tab : arg.equals("favorites") ? R.id.btn_favorite_tab : R.id.btn_history_tab).performClick(); break;
				case "tap": Screen.row(activity, arg).performClick(); break;
				// With no word it acts on the details screen's button instead of a row's.
				case "star": (arg.isEmpty() ? find(R.id.fav_details_btn) : Screen.row(activity, arg).findViewById(R.id.fav_list_btn1)).performClick(); break;
				case "speak": (arg.isEmpty() ? find(R.id.detailSpeakBtn) : Screen.row(activity, arg).findViewById(R.id.speakBtn)).performClick(); break;
				case "fab": find(R.id.fab).performClick(); break;
				case "ok": activity.findViewById(R.id.snackbar_action).performClick(); break;
				case "link": WebView web = find(R.id.webView22); shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "aed://" + arg); break;
				case "back": activity.onBackPressed(); break;
				// A touch down on the field is what shows the Ge'ez keyboard.
				case "touch": find(R.id.searchET).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0)); break;
				case "key": Screen.key(Oxapp.getInstance().getKeyboardFrame(), arg).performClick(); break;
				// A non-number throws NumberFormatException; a position beyond the text throws as
				// well.
				case "cursor": ((EditText) find(R.id.searchET)).setSelection(Integer.parseInt(arg)); break;
				case "scroll": RecyclerView list = find(R.id.wordListTV); list.scrollToPosition(list.getAdapter().getItemCount() - 1); break;
				default: throw new IllegalArgumentException("unknown step " + step);
			}
			// Lets the step's posted work finish before the screen is printed.
			Screen.idle();
			show(step);
		}
	}

	<T extends View> T find(int id) {
		return activity.findViewById(id);
	}

	void show(String step) {
		System.out.println("== " + step);
		if (step.equals("scroll")) System.out.println("top row: " + ((LinearLayoutManager) ((RecyclerView) find(R.id.wordListTV)).getLayoutManager()).findFirstVisibleItemPosition());
		if (step.startsWith("speak")) System.out.println("spoken: " + shadowOf(Oxapp.getInstance().getTextToSpeech()).getLastSpokenText());
		// The details keyword view being found is taken to mean the details screen is shown.
		if (find(R.id.detailkwTV) != null) {
			System.out.println("details: " + ((TextView) find(R.id.detailkwTV)).getText()
					+ (Screen.icon(activity.getWindow().getDecorView(), R.id.fav_details_btn) == R.drawable.ic_star_selected ? " \u2605" : "") + "\n"
					+ Html.fromHtml(shadowOf((WebView) find(R.id.webView22)).getLastLoadData().data, Html.FROM_HTML_MODE_LEGACY).toString().trim());
			return;
		}
		// Child 0 of the keyboard frame is the view whose visibility says whether the keyboard is
		// shown.
		View keyboard = Oxapp.getInstance().getKeyboardFrame().getChildAt(0);
		System.out.println("search field: \"" + ((EditText) find(R.id.searchET)).getText() + "\""
				+ (keyboard.getVisibility() == View.VISIBLE ? "; Ge'ez keyboard shown" : "")
				+ (find(R.id.fab).getVisibility() == View.VISIBLE ? "; clear-history button shown" : "")
				+ (find(R.id.snackbar_text) != null ? "; snackbar: " + ((TextView) find(R.id.snackbar_text)).getText() : ""));
		for (String row : Screen.rows(activity)) System.out.println("  " + row);
	}
}
