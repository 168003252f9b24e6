package com.dorvatro.editor.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * Keeps the last lines logged in a SharedPreferences file, one line a key ("000041"), so that
 * crash reports which include that file carry them.
 */
public class LoggerSP {

	private static final String NEXT_KEY = "next";

	private final SharedPreferences preferences;
	private final int max;

	public LoggerSP(Context context, String prefsName, int max) {
		preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		this.max = max;
	}

	/**
	 * Stores the line and drops the one logged max lines before it.
	 */
	public synchronized void log(String line) {
		// Keys are zero-padded to six digits, so they sort as text in logging order up to 999999.
		int next = preferences.getInt(NEXT_KEY, 0);
		// With max 100 and next 150, "000150" is written and "000050" removed, so at most max
		// lines remain; while next < max the removed key is negative and never exists.
		preferences.edit()
				.putString(key(next), line)
				.remove(key(next - max))
				.putInt(NEXT_KEY, next + 1)
				.apply();
	}

	private static String key(int index) {
		return String.format(Locale.US, "%06d", index);
	}
}
