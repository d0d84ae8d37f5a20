/*
 * Reads and writes the push library's values in the private "sspush" preferences file. Each call
 * goes through the application context, so any Context passed in reaches the same file.
 */
package kr.co.sysavan.sspush;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push library's values, in the app's "sspush" preferences.
 */
public class PreferenceStore {
	private static SharedPreferences pref(Context context) {
		return context.getApplicationContext().getSharedPreferences("sspush", Context.MODE_PRIVATE);
	}

	public static void saveString(Context context, String key, String value) {
		// commit writes to disk synchronously and blocks the caller until the write ends. saveInt
		// and saveBoolean do the same.
		pref(context).edit().putString(key, value).commit();
	}

	/** An absent key reads as null. */
	public static String getString(Context context, String key) {
		return pref(context).getString(key, null);
	}

	public static void saveInt(Context context, String key, int value) {
		pref(context).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return pref(context).getInt(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		pref(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return pref(context).getBoolean(key, defValue);
	}
}
