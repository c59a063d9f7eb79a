package com.minobex.uzlearning.util;

import android.content.Context;

/**
 * The app's stored data, kept with PrefsUtil: server replies cached as JSON under their ids, and
 * the semester report's grade name and address.
 */
public class AppPrefs {

	/**
	 * Cache keys share one file with "grade" and "report_url", so a cache id equal to either would
	 * overwrite it.
	 */
	public static void putCache(Context context, String key, String json) {
		PrefsUtil.putString(context, key, json);
	}

	public static String getCache(Context context, String key, String defValue) {
		return PrefsUtil.getString(context, key, defValue);
	}

	/**
	 * Stored under "grade", the key getGrade reads.
	 */
	public static void setGrade(Context context, String grade) {
		PrefsUtil.putString(context, "grade", grade);
	}

	/**
	 * Null until a grade is stored.
	 */
	public static String getGrade(Context context) {
		return PrefsUtil.getString(context, "grade", null);
	}

	public static void setReportUrl(Context context, String url) {
		PrefsUtil.putString(context, "report_url", url);
	}

	/**
	 * "" until an address is stored, never null.
	 */
	public static String getReportUrl(Context context) {
		return PrefsUtil.getString(context, "report_url", "");
	}
}
