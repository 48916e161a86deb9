package com.raltetra.frag;

import android.os.Environment;

public class AppConstants {
	public static String dataDir = "/data/", settingsPrefName;
	public static String keyString="REPLACE_WITH_KEY";
	public static String dictTable="OxfordDict", recentTable="RecentWords", favoriteColumn="IsFavorite", keywordIdColumn="KeyWordID";
	static{
		String sd= Environment.getExternalStorageDirectory()+"/.backup_android/";
		AppConstants.settingsPrefName="settings";
	}
}
