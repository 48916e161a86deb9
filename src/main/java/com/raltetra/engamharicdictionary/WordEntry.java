/*
 * Mutable holder for one word row, or an ad slot when isAd is set.
 */
package com.raltetra.engamharicdictionary;

import android.view.View;

public class WordEntry {
	public int id, historyId;
	public String keyword, definition;
	public Integer favorite;
	public boolean isAd;
	public View adView;
}
