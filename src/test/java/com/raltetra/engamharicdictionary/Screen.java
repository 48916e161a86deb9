package com.raltetra.engamharicdictionary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltetra.advancedenglish.R;
import com.raltetra.frag.DictionaryAdapter;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drives MainActivity as a user would: launch, wait, read and tap the list's rows. */
public class Screen {
	public static MainActivity launch() {
		// Set before the activity is built, so tasks started during its creation run this way too.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the app's AsyncTasks run in turn, as the looper idles
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	/** Lets the posted work (results, layout frames) run. */
	public static void idle() {
		// Work posted with a delay longer than 100 ms stays queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Each row of the list as "keyword [type] definition", with a star when the word is a favorite. */
	public static List<String> rows(MainActivity activity) {
		RecyclerView list = activity.findViewById(R.id.wordListTV);
		RecyclerView.Adapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			// A fresh holder is bound for every position, so rows off screen are read too, not
			// only the laid-out ones.
			RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(holder, i);
			// No space is put between type and definition, e.g. "able [adjective] ችሎታ ያለው*She is
			// able to read Amharic.".
			rows.add(text(holder.itemView, R.id.kwordtv) + " " + text(holder.itemView, R.id.typeTv) + text(holder.itemView, R.id.disctv)
					+ (icon(holder.itemView, R.id.fav_list_btn1) == R.drawable.ic_star_selected ? " \u2605" : ""));
		}
		return rows;
	}

	/** The resource of the image that the button shows. */
	public static int icon(View parent, int id) {
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	public static List<String> keywords(MainActivity activity) {
		List<String> keywords = new ArrayList<>();
		for (String row : rows(activity))
			keywords.add(row.substring(0, row.indexOf(' ')));
		return keywords;
	}

	/** The shown row of the word, scrolled into view. */
	public static View row(MainActivity activity, String keyword) {
		RecyclerView list = activity.findViewById(R.id.wordListTV);
		DictionaryAdapter adapter = (DictionaryAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			if (adapter.getEntry(i).keyword.equals(keyword)) {
				// findViewHolderForAdapterPosition returns null until the row is laid out, hence
				// the scroll and idle first.
				list.scrollToPosition(i);
				idle();
				return list.findViewHolderForAdapterPosition(i).itemView;
			}
		}
		// Fails the test rather than handing back null.
		throw new AssertionError(keyword + " is not in the list");
	}

	public static void tap(View view) {
		view.performClick();
		idle();
	}

	/** The first button under the view with the label. */
	public static View key(View view, String label) {
		// Searches depth first, the view before its children, in child order; null when no button
		// matches.
		if (view instanceof Button && ((Button) view).getText().toString().equals(label)) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = key(((ViewGroup) view).getChildAt(i), label);
			if (found != null) return found;
		}
		return null;
	}
}
