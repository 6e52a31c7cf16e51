/*
 * Reads and writes single values in one private shared-preferences file named by prefsName. Every
 * call looks the file up again, so reassigning the public prefsName redirects all later reads and
 * writes. Setters use commit, which writes synchronously on the caller's thread and returns
 * whether the write succeeded.
 */
package com.uc.sticker.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {
	public static String prefsName = "sticker";

	public static String getString(Context context, String key) {
		// Missing keys return null.
		return getString(context, key, null);
	}

	public static boolean putInt(Context context, String key, int value) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		// commit returns false when the write fails, so callers can react to it.
		return editor.commit();
	}

	public static boolean putLong(Context context, String key, long value) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	public static boolean putString(Context context, String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	public static int getInt(Context context, String key, int defaultInt) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// A key that holds a different type throws ClassCastException instead of returning the
		// default.
		return prefs.getInt(key, defaultInt);
	}
	
	public static long getLong(Context context, String key) {
		// Missing keys return -1, so a stored -1 cannot be told apart from an absent value.
		return getLong(context, key, -1L);
	}

	public static long getLong(Context context, String key, long defaultLong) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return prefs.getLong(key, defaultLong);
	}

	public static String getString(Context context, String key, String defaultString) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return prefs.getString(key, defaultString);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultBoolean) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return prefs.getBoolean(key, defaultBoolean);
	}

	public static boolean getBooleanDefaultFalse(Context context, String key) {
		// Absent keys read as false.
		return getBoolean(context, key, false);
	}

}
