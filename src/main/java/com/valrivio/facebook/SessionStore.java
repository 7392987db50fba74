package com.valrivio.facebook;

import android.content.Context;

/**
 * The sign-in session kept in the app's preferences.
 */
public class SessionStore {

	private static final String KEY = "facebook-session";

	public static void clear(Context context) {
		// clear() drops every key in this preferences file. apply() writes to disk in the
		// background.
		context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().clear().apply();
	}
}
