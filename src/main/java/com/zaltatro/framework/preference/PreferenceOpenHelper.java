/*
 * Opens one app-private SharedPreferences file by name and reads or writes int values in it.
 */
package com.zaltatro.framework.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named, private SharedPreferences file.
 */
public class PreferenceOpenHelper {

	private final SharedPreferences preferences;

	public PreferenceOpenHelper(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public boolean putInt(String key, int value) {
		// commit writes to storage synchronously and returns false if that fails, so calling it on
		// the main thread blocks until the write ends.
		return preferences.edit().putInt(key, value).commit();
	}
}
