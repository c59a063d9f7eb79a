/*
 * Thin wrappers over a private SharedPreferences file for boolean and string settings. Each call
 * looks the file up again, and AppPrefs builds its keys on the string pair.
 */
package com.minobex.uzlearning.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings in one SharedPreferences file, so putString and getString meet on the same key.
 */
public class PrefsUtil {

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// apply writes to disk in the background, so a read right after still sees the new value
		// from memory.
		getPrefs(context).edit().putBoolean(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).apply();
	}

	public static String getString(Context context, String key, String defValue) {
		return getPrefs(context).getString(key, defValue);
	}
}
