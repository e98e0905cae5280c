/*
 * Sends the NPush library's log lines to the Android log at verbose, debug, warn or error level,
 * all under one fixed tag; there is no instance state.
 */
package com.navercorp.npush;

import android.util.Log;

/**
 * The NPush library's log: every line goes to the Android log under one tag.
 */
public class FcmLogger {
	private static final String TAG = "NPush";

	public static void verbose(String message) {
		Log.v(TAG, message);
	}

	public static void d(String message) {
		Log.d(TAG, message);
	}

	public static void warn(String message) {
		Log.w(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}

	public static void error(String message, Throwable throwable) {
		Log.e(TAG, message, throwable);
	}

	public static void e(Throwable throwable) {
		// The message is empty, so the line's only content is the throwable's stack trace.
		Log.e(TAG, "", throwable);
	}
}
