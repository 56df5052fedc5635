package com.renvovel.gamespirit.util;

import android.content.Context;
import android.content.SharedPreferences;

/** String values in one private preferences file. */
public class SharedPreferencesHelper {

	private SharedPreferences sp;

	public SharedPreferencesHelper(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** The stored value, "" when unset. */
	public String getValue(String key) {
		return sp.getString(key, "");
	}

	public void putValue(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
