/*
 * Shared static strings: a data directory path, the settings preference name (assigned in the
 * static block), and database table and column names.
 */
package com.raltetra.frag;

public class AppConstants {
	public static String dataDir = "/data/", settingsPrefName;
	public static String keyString="REPLACE_WITH_KEY";
	public static String dictTable="OxfordDict", recentTable="RecentWords", favoriteColumn="IsFavorite", keywordIdColumn="KeyWordID";
	static{
		AppConstants.settingsPrefName="settings";
	}
}
