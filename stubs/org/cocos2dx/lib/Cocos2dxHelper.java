package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Cocos2d-x engine's helper: values are kept in the engine's SharedPreferences,
 * where the game reads them, and the writable path is the app's files folder.
 */
public class Cocos2dxHelper {
	private static final String PREFS_NAME = "Cocos2dxPrefsFile";
	private static Context sContext;

	static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static void setStringForKey(String key, String value) {
		SharedPreferences settings = sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().putString(key, value).apply();
	}

	public static String getCocos2dxWritablePath() {
		return sContext.getFilesDir().getAbsolutePath();
	}
}
