/*
 * Supplies list rows from parallel arrays of words and optional definitions, building one black
 * text view per position whose count follows the words array.
 */
package com.raltetra.frag;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class DefinitionAdapter extends BaseAdapter{
	String[] words;
	String[] definitions;
	Context context;
	
	
	/**
	 * Definitions may be null; otherwise it must be at least as long as words, or rows past its
	 * end throw.
	 */
	public DefinitionAdapter(Context context, String[] kword, String[] defs) {
		this.context=context;
		this.words=kword;
		this.definitions=defs;
	}
	
	@Override
	public int getCount() {
		return words.length;
	}

	@Override
	public Object getItem(int pos) {
		return words[pos];
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View v, ViewGroup par) {
		// The recycled view argument is ignored, so every call builds a new row.
		TextView tv = new TextView(this.context);
		tv.setTextSize(22);
		if(this.definitions!=null)
		tv.setText(words[pos]+"\n"+definitions[pos]);
		else tv.setText(words[pos]);
		tv.setTextColor(Color.BLACK);
		tv.setPadding(15, 16, 5, 16);
		return tv;
	}
}
