package com.minobex.uzlearning.util;

import android.content.Context;

import java.io.Serializable;

/**
 * Expiring cache of Serializable objects over DiskCache. An entry's key is prefix + key; the form
 * without a key writes under prefix + "", which readCache(context, prefix, "") reads.
 */
public class CacheHelper {

	private static DiskCache getCache(Context context) {
		// Opened on every call with the same folder, 50 MB (52428800 bytes) and at most 1000
		// entries.
		return DiskCache.open(context, "objects", 50 * 1024 * 1024, 1000);
	}

	public static void writeCache(Context context, String prefix, Serializable value, int seconds) {
		writeCache(context, prefix, "", value, seconds);
	}

	/**
	 * seconds is the lifetime; the entry reads as missing after it.
	 */
	public static void writeCache(Context context, String prefix, String key, Serializable value, int seconds) {
		getCache(context).put(prefix + key, value, seconds);
	}

	/**
	 * Null when missing or expired.
	 */
	public static Object readCache(Context context, String prefix, String key) {
		return getCache(context).getObject(prefix + key);
	}

	/**
	 * Removes only prefix + key; other keys under the same prefix stay.
	 */
	public static void removeCache(Context context, String prefix, String key) {
		getCache(context).remove(prefix + key);
	}
}
