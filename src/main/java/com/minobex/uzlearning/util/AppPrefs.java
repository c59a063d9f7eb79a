package com.minobex.uzlearning.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored data: server replies cached as JSON under their ids, and the semester report's
 * grade name and address.
 */
public class AppPrefs {

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
	}

	public static void putCache(Context context, String key, String json) {
		getPrefs(context).edit().putString(key, json).apply();
	}

	public static String getCache(Context context, String key, String defValue) {
		return getPrefs(context).getString(key, defValue);
	}

	public static void setGrade(Context context, String grade) {
		getPrefs(context).edit().putString("grade", grade).apply();
	}

	/**
	 * Null until a grade is stored.
	 */
	public static String getGrade(Context context) {
		return getPrefs(context).getString("grade", null);
	}

	public static void setReportUrl(Context context, String url) {
		getPrefs(context).edit().putString("report_url", url).apply();
	}

	/**
	 * "" until an address is stored, never null.
	 */
	public static String getReportUrl(Context context) {
		return getPrefs(context).getString("report_url", "");
	}
}
