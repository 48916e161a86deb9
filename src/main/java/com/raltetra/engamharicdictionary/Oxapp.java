/*
 * Application-wide singleton that opens the dictionary database at startup and holds shared state:
 * the speech engine, the word being viewed, the keyboard frame and the history writer. On first
 * creation the database gets a dictionary table filled from a bundled text file and an empty
 * history table, and updateFavorite keeps the favorite flag in step across both.
 */
package com.raltetra.engamharicdictionary;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.speech.tts.TextToSpeech;
import android.widget.FrameLayout;

import com.raltetra.frag.AppConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Oxapp extends Application {
	/**
	 * Set in onCreate, so it is null before the application object is created.
	 */
	private static Oxapp instance;
	private SQLiteDatabase database;
	private TextToSpeech textToSpeech;
	private WordEntry currentWord;
	private final Recents recents = new Recents();
	FrameLayout keyboardFrame; // set by MainActivity

	public static Oxapp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The engine binds asynchronously and no init listener is given, so it may not be ready on
		// first use.
		textToSpeech = new TextToSpeech(this, null);
		// The seeding onCreate runs only when the file is new; later starts just open it.
		database = new SQLiteOpenHelper(this, "dictionary.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + AppConstants.dictTable + " (_id INTEGER PRIMARY KEY, KeyWord TEXT, Defnition TEXT, "
						+ AppConstants.favoriteColumn + " INTEGER DEFAULT 0)");
				db.execSQL("CREATE TABLE " + AppConstants.recentTable + " (_id INTEGER PRIMARY KEY, " + AppConstants.keywordIdColumn
						+ " INTEGER, KeyWord TEXT, Defnition TEXT, " + AppConstants.favoriteColumn + " INTEGER DEFAULT 0)");
				// one entry a line: keyword#|*type*|=definition*example|...
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("sample_dictionary.txt"), "UTF-8"))) {
					for (String line; (line = reader.readLine()) != null; ) {
						ContentValues values = new ContentValues();
						// The keyword is the text before the first '#', e.g. "cat#|*n*|=..." gives
						// "cat"; a line without '#' makes substring throw.
						values.put("KeyWord", line.substring(0, line.indexOf('#')));
						values.put("Defnition", line);
						db.insert(AppConstants.dictTable, null, values);
					}
				} catch (IOException e) {
					// Any read error aborts database creation at startup.
					throw new RuntimeException(e);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public TextToSpeech getTextToSpeech() {
		return textToSpeech;
	}

	public WordEntry getCurrentWord() {
		return currentWord;
	}

	public void setCurrentWord(WordEntry word) {
		currentWord = word;
	}

	public String[] getWordArgs() {
		// Keyword and definition, for use as query arguments; null when no word is selected.
		return currentWord == null ? null : new String[] {currentWord.keyword, currentWord.definition};
	}

	public FrameLayout getKeyboardFrame() {
		return keyboardFrame;
	}

	/** The Ethiopic syllables U+1200..U+135A, one letter a string, in code point order. */
	public String[] getAlphabet() {
		// 0x135B - 0x1200 = 347 letters, and each fits in one char since the range lies in the
		// Basic Multilingual Plane.
		String[] alphabet = new String[0x135B - 0x1200];
		for (int i = 0; i < alphabet.length; i++)
			alphabet[i] = String.valueOf((char) (0x1200 + i));
		return alphabet;
	}

	/** Persists the word's favorite flag in the dictionary and in its history rows. */
	public void updateFavorite(WordEntry entry) {
		ContentValues values = new ContentValues();
		values.put(AppConstants.favoriteColumn, entry.favorite);
		database.update(AppConstants.dictTable, values, "_id=?", new String[] {"" + entry.id});
		// History may hold the word many times, and every row whose keyword id matches is updated.
		database.update(AppConstants.recentTable, values, AppConstants.keywordIdColumn + "=?", new String[] {"" + entry.id});
	}

	public Recents getRecents() {
		return recents;
	}

	/** The history of viewed words (RecentWords). */
	public class Recents {
		public boolean add(WordEntry word) {
			ContentValues values = new ContentValues();
			values.put(AppConstants.keywordIdColumn, word.id);
			values.put("KeyWord", word.keyword);
			values.put("Defnition", word.definition);
			values.put(AppConstants.favoriteColumn, word.favorite);
			// Inserts a new row on every call, even for a repeated word; insert returns -1 on
			// failure.
			return database.insert(AppConstants.recentTable, null, values) != -1;
		}
	}

	/**
	 * Stand-in: the ad and billing services are not rebuilt here. It answers as for an
	 * unpaid user, and no ad is ever loaded.
	 */
	public boolean shouldShowAds() {
		return true;
	}
}
