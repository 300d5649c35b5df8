package com.velrotor.reader.activityhelper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the app's settings file "reader_preferences".
 */
public final class ReaderPreferenceUtilities {

	private static final String PREFERENCES = "reader_preferences";

	private ReaderPreferenceUtilities() {
	}

	/**
	 * @return the stored string, or null when the key is absent
	 */
	public static String getPreferencesString(Context context, String key) {
		return preferences(context).getString(key, null);
	}

	/**
	 * @return the stored flag, or false when the key is absent
	 */
	public static boolean getPreferenceBoolean(Context context, String key) {
		return preferences(context).getBoolean(key, false);
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
