/*
 * Checks that a fresh launch lists the fifteen sample words starting with a, in alphabetical
 * order, as read from the bound rows.
 */
package com.raltetra.engamharicdictionary;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startListsTheWordsBeginningWithA() {
		MainActivity activity = Screen.launch();
		assertEquals(Arrays.asList("able", "about", "above", "accept", "add", "afraid", "again", "age", "air", "all",
				"answer", "apple", "around", "ask", "ate"), Screen.keywords(activity));
	}
}
