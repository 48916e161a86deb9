/*
 * Shows a word list, then swaps in a details screen when a word is picked; it also hands its
 * keyboard frame to the application object.
 */
package com.raltetra.engamharicdictionary;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.raltetra.advancedenglish.R;
import com.raltetra.frag.DetailsFrag;
import com.raltetra.frag.WordList;

public class MainActivity extends AppCompatActivity implements WordList.OnWordSelectedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Oxapp.getInstance().keyboardFrame = findViewById(R.id.keyboardFrame);
		// Fresh starts only: after recreation the restored fragment already fills the container,
		// and adding another would stack a second list.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.container, new WordList()).commit();
	}

	@Override
	public void onArticleSelected(View v) {
		// The back stack entry lets Back return to the list.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, new DetailsFrag()).addToBackStack(null).commit();
	}
}
