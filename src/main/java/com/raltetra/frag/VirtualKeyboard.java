/*
 * On-screen keyboard that inserts characters built from code points into an EditText. Its vertical
 * layout holds a fallback field, an initially empty row for expanded forms, five rows of seven
 * base keys and a control row. Tapping a base key inserts its character and fills the expanded row
 * with the eight consecutive code points starting at that base; tapping one of those replaces the
 * just-inserted base if the cursor has not moved. shiftState and basePosition carry that state
 * between clicks, and every key goes through onClick, which tells keys apart by tag identity. Text
 * goes to the field given to setTarget, or to the fallback field until then.
 */
package com.raltetra.frag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.raltetra.advancedenglish.R;

public class VirtualKeyboard extends LinearLayout implements View.OnClickListener {
	Context context;
	LinearLayout.LayoutParams buttonParams;
	Typeface typeface;
	/**
	 * Counter behind getUID.
	 */
	int uidCounter = 0;
	
	EditText targetField;
	EditText fallbackField;
	/**
	 * Four bases whose expanded row shows a given character in place of base+7.
	 */
	int specialBase1, specialChar1, specialBase2, specialChar2;
	int specialBase3, specialChar3, specialBase4, specialChar4;
	LinearLayout keyboardContainer;
	
	/**
	 * Control-key tags, indexed as system, space, back, enter, close; onClick compares them by
	 * reference, which matches because these same String objects are set as the buttons' tags.
	 */
	String keyTags[];
	/**
	 * SparseIntArray.get returns 0 for an id that was never put.
	 */
	SparseIntArray baseCodePoints; // Map key view id to base code point
	
	private int shiftState;// 1 right after a base key was inserted, otherwise 0
	private int basePosition;// the cursor position right after that base character

	/**
	 * The touch is passed to the field first so the cursor moves to the touched spot, then the
	 * system keyboard is hidden and this view shown.
	 */
	protected void showKeyboardFor(EditText toEdit, MotionEvent motionEvent){
		toEdit.onTouchEvent(motionEvent);
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(toEdit.getWindowToken(), 0);
		toEdit.setCursorVisible(true);
		setVisibility(VISIBLE);
	}

	/**
	 * Pre-increments, so the first id is 1 and each call returns a new value for this instance.
	 */
	public int getUID() {
		return ++uidCounter;
	}

	@Override
	public void onClick(View v) {
		// The fallback field receives input until setTarget supplies a field.
		EditText toEdit;
		if(targetField!=null)
		toEdit = targetField;
		else toEdit = fallbackField;
		
		// Tags are compared with ==; "main" and "geeznum" are the same interned literals passed to
		// addKey, and expanded-form buttons have no tag, so they reach the last branch.
		if (v.getTag() == "main") {
			int start = toEdit.getSelectionStart();
		    Button editorButton = (Button) v; // clicked button
			toEdit.getText().insert(start, editorButton.getText().toString());
			shiftState = 1;
			// E.g. inserting one character at cursor 4 gives basePosition 5, where the cursor must
			// still be for a picked form to replace it.
			basePosition = start + editorButton.getText().length();
			keyboardContainer.removeAllViews();
			// Buttons show base to base+7; e.g. base 0x1240 would give 0x1247 at x == 7, but the
			// check below shows 0x1248 instead.
			for (int x = 0; x < 8; x++) {
				Button b = new Button(this.context);
				b.setTypeface(typeface, Typeface.BOLD);
				char[] chars = Character.toChars(baseCodePoints.get(v.getId()) + x);
				b.setText(String.valueOf(chars));
				if (x == 7 && baseCodePoints.get(v.getId()) == specialBase1) {
					chars = Character.toChars(specialChar1);
					b.setText(String.valueOf(chars));
				}
				if (x == 7 && baseCodePoints.get(v.getId()) == specialBase2) {
					chars = Character.toChars(specialChar2);
					b.setText(String.valueOf(chars));
				}
				if (x == 7 && baseCodePoints.get(v.getId()) == specialBase3) {
					chars = Character.toChars(specialChar3);
					b.setText(String.valueOf(chars));
				}
				if (x == 7 && baseCodePoints.get(v.getId()) == specialBase4) {
					chars = Character.toChars(specialChar4);
					b.setText(String.valueOf(chars));
				}
				b.setBackgroundResource(R.drawable.hot_keyboardbtn);
				b.setTextColor(Color.WHITE);
				b.setOnClickListener(this);
				keyboardContainer.addView(b, buttonParams);
			}
		}else if (v.getTag() == "geeznum") {
			// Unlike a base key this inserts nothing and clears shiftState, so a picked number is
			// inserted without replacing anything; the row holds eleven code points, 0x1369 to
			// 0x1373.
			shiftState = 0;
			keyboardContainer.removeAllViews();
			for (int x = 0; x < 11; x++) {
				Button b = new Button(this.context);
				b.setTypeface(typeface, Typeface.BOLD);
				char[] chars = Character.toChars(baseCodePoints.get(v.getId()) + x);
				b.setText(String.valueOf(chars));
				b.setBackgroundResource(R.drawable.hot_keyboardbtn);
				b.setTextColor(Color.WHITE);
				b.setOnClickListener(this);
				keyboardContainer.addView(b, buttonParams);
			}
		} 
		
		else if (v.getTag() == keyTags[1]) {
			// space is clicked
			int start = toEdit.getSelectionStart();
			toEdit.getText().insert(start, " ");
			shiftState = 0;
		} else if (v.getTag() == keyTags[2]) {
			// back/clear button is clicked
			String text = toEdit.getText().toString();
			// Removes the selection together with the character before it; e.g. cursor at 3 with
			// no selection deletes index 2. At position 0 nothing is removed, even with text
			// selected.
			if (text.length() > 0) {
				int start = toEdit.getSelectionStart();
				int end = toEdit.getSelectionEnd();
				if (start > 0) {
					Editable modifiableText = toEdit.getText();
					modifiableText.replace(start - 1, end, "");
					shiftState = 0;
				}
			}
		} else if (v.getTag() == keyTags[3]) {
			// Enter/New line
			toEdit.getText().insert(toEdit.getSelectionStart(), "\n"); 
			shiftState=0;
		} else if (v.getTag() == keyTags[4]) {
			// 'X' Button is clicked
			setVisibility(View.INVISIBLE);
		} else if (v.getTag() == keyTags[0]) {
			// hide this keyboard and show the system keyboard
			setVisibility(View.INVISIBLE);
			// The ABC key swaps to the system keyboard for the current field.
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(toEdit, 0);
		} else {
			// Expanded-form and number buttons end up here.
			CharSequence content = toEdit.getText().toString();
			if(shiftState==1){
				// Only when the cursor is still collapsed at basePosition is the one character
				// before it removed, so the picked form replaces the base; if the cursor moved or
				// text is selected, the form is simply inserted.
				if(content.length()>0 && toEdit.getSelectionStart()==basePosition && toEdit.getSelectionEnd()==basePosition){// replace the previously inserted base character
					int start = toEdit.getSelectionStart();
					int end = toEdit.getSelectionEnd();
					Editable modifiableText = toEdit.getText();
					modifiableText.replace(start-1, end, "");
				}
			}
			
			int start = toEdit.getSelectionStart();
		    Button b = (Button) v;
		    content = b.getText().toString();
		    toEdit.getText().insert(start, content);
			// Cleared so a second pick from the same row is inserted after the first instead of
			// replacing it.
			shiftState = 0;
		}
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		super.setOnClickListener(listener);
	}

	/**
	 * The view must be an EditText or the cast throws. Its touches are consumed (the listener
	 * returns true) and open this keyboard; the fallback field is hidden from then on.
	 */
	public void setTarget(View vwChild) {
		this.targetField = (EditText) vwChild;
		this.targetField.setTypeface(typeface);
		this.targetField.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				showKeyboardFor((EditText) v, motionEvent);
				return true;
			}
		});
		fallbackField.setVisibility(View.GONE);
	}

	protected VirtualKeyboard() {
		super(null);
	}

	public VirtualKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(VERTICAL);
		// Width 0 with weight 1 makes the keys of a row share its width equally; this one params
		// object is reused for every key.
		buttonParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		baseCodePoints = new SparseIntArray();
		keyTags = new String[] {"system", "space", "back", "enter", "close"};
		// rows whose eighth form stands outside the row
		specialBase1 = 0x1240; specialChar1 = 0x1248;
		specialBase2 = 0x1280; specialChar2 = 0x1288;
		specialBase3 = 0x12A8; specialChar3 = 0x12B0;
		specialBase4 = 0x1308; specialChar4 = 0x1310;

		// Added first so it sits above the expanded-form row and the key rows.
		fallbackField = new EditText(context);
		addView(fallbackField);
		keyboardContainer = new LinearLayout(context);
		addView(keyboardContainer);

		// 35 bases; a new row starts at each index divisible by 7, giving five rows of seven keys.
		int[] bases = {0x1200, 0x1208, 0x1210, 0x1218, 0x1220, 0x1228, 0x1230, 0x1238, 0x1240, 0x1260, 0x1268, 0x1270,
				0x1278, 0x1280, 0x1290, 0x1298, 0x12A0, 0x12A8, 0x12B8, 0x12C8, 0x12D0, 0x12D8, 0x12E0, 0x12E8, 0x12F0,
				0x1300, 0x1308, 0x1320, 0x1328, 0x1330, 0x1338, 0x1340, 0x1348, 0x1350, 0x1369};
		LinearLayout row = null;
		for (int i = 0; i < bases.length; i++) {
			if (i % 7 == 0) {
				row = new LinearLayout(context);
				addView(row);
			}
			// the last base is the Ge'ez numbers' one
			Button key = addKey(row, String.valueOf(Character.toChars(bases[i])), i < bases.length - 1 ? "main" : "geeznum");
			// Each base key gets a fresh id so onClick can look up its base code point.
			key.setId(getUID());
			baseCodePoints.put(key.getId(), bases[i]);
		}
		// Labels line up with keyTags by index; these keys get no id and no base entry.
		String[] labels = {"ABC", "\u2423", "\u232B", "\u21B5", "X"};
		row = new LinearLayout(context);
		addView(row);
		for (int i = 0; i < keyTags.length; i++)
			addKey(row, labels[i], keyTags[i]);
	}

	private Button addKey(LinearLayout row, String label, String tag) {
		Button b = new Button(this.context);
		b.setTypeface(typeface, Typeface.BOLD);
		b.setText(label);
		b.setTag(tag);
		b.setMinWidth(0);
		b.setMinimumWidth(0);
		b.setBackgroundResource(R.drawable.hot_keyboardbtn);
		b.setTextColor(Color.WHITE);
		b.setOnClickListener(this);
		row.addView(b, buttonParams);
		return b;
	}
}
