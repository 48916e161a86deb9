/*
 * Tests of the on-screen Ge'ez keyboard held in Oxapp's keyboard frame. Touching the search field
 * shows it, and tapping its keys, found by label through Screen.key, edits the search field's
 * text. WordList.encodeQuery turns each letter of a query into its index in the alphabet.
 */
package com.raltetra.engamharicdictionary;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.raltetra.advancedenglish.R;
import com.raltetra.frag.WordList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VirtualKeyboardTest {
	@Test
	public void keysTypeIntoTheSearchField() {
		MainActivity activity = Screen.launch();
		EditText search = activity.findViewById(R.id.searchET);
		View keyboard = Oxapp.getInstance().getKeyboardFrame().getChildAt(0);
		// A single ACTION_DOWN at (1,1) is enough to show the keyboard.
		search.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		for (String key : new String[] {"ለ", "ሉ", "ቀ", "ቈ", "\u2423"}) // a letter, one of its forms, a letter whose eighth form is apart, space
			Screen.tap(Screen.key(keyboard, key));
		// Each form replaced the letter typed just before it, so four letter keys leave two
		// characters and then the space.
		assertEquals("ሉቈ ", search.getText().toString());
		Screen.tap(Screen.key(keyboard, "\u232B"));
		assertEquals("ሉቈ", search.getText().toString());
		Screen.tap(Screen.key(keyboard, "X"));
		// The keyboard is made INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, keyboard.getVisibility());
	}

	@Test
	public void onlyALetterJustTypedAtTheCursorIsReplacedByItsForm() {
		MainActivity activity = Screen.launch();
		EditText search = activity.findViewById(R.id.searchET);
		View keyboard = Oxapp.getInstance().getKeyboardFrame().getChildAt(0);
		for (String key : new String[] {"ሰ", "፩", "፫", "ለ"}) // a letter, the numbers, a number, a letter
			Screen.tap(Screen.key(keyboard, key));
		// With the cursor at the start, the next form key does not follow a letter just typed at
		// the cursor, so it is inserted there and nothing is replaced.
		search.setSelection(0);
		Screen.tap(Screen.key(keyboard, "ሉ"));
		assertEquals("ሉሰ፫ለ", search.getText().toString());
	}

	@Test
	public void encodeQueryWritesEachLettersIndexInTheAlphabet() {
		Screen.launch();
		// The letters give 0, 1 and 8, while x is not in the alphabet and leaves an empty field
		// between commas.
		assertEquals("0,1,,8", WordList.encodeQuery("ሀሁxለ"));
	}
}
