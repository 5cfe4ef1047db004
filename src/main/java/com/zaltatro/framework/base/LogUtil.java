package com.zaltatro.framework.base;

import android.util.Log;

/**
 * Debug logging, silent unless debug is switched on (the SDK's "kg00008888" tag does it).
 */
public class LogUtil {

	private static final String TAG = "LogUtil";

	/**
	 * Off by default, so d and e print nothing until setDebug(true).
	 */
	private static boolean debug = false;

	public static boolean isDebug() {
		return debug;
	}

	public static void setDebug(boolean on) {
		debug = on;
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (debug) {
			// A null message is logged as the text "null".
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (debug) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
