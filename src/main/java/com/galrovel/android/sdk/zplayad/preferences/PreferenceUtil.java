/*
 * Static helpers that read and write ints and strings in one private SharedPreferences file. Every
 * call goes through getPreferences, which stores the context and then touches the holder class.
 * The file is opened when the holder is first initialized, so the first context wins and later
 * contexts are only stored.
 */
package com.galrovel.android.sdk.zplayad.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
	private static Context appContext;
	public String key;
	public String value;

	// Preferences are opened lazily with the first context handed in
	public static final class PreferenceHolder {
		private static SharedPreferences prefs = PreferenceUtil.appContext
				.getSharedPreferences("Z_AD_CONGIF", Context.MODE_PRIVATE);

		public static SharedPreferences getPrefs() {
			return prefs;
		}
	}

	private static SharedPreferences getPreferences(Context context) {
		appContext = context;
		return PreferenceHolder.getPrefs();
	}

	public static String getString2(Context context, String key) {
		// A missing key reads as the empty string.
		return getPreferences(context).getString(key, "");
	}

	public static void putInt2(Context context, String key,
			int value) {
		// commit writes synchronously, so the calling thread waits until the file is saved.
		getPreferences(context).edit().putInt(key, value)
				.commit();
	}

	public static void putString2(Context context, String key,
			String value) {
		getPreferences(context).edit()
				.putString(key, value).commit();
	}

	public static int getInt2(Context context, String key) {
		// A missing key reads as -1, so a stored -1 can't be told apart from an absent key.
		return getPreferences(context).getInt(key, -1);
	}
}
