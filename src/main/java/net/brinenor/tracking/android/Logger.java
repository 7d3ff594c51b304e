/*
 * Static logging wrapper with a fixed tag. Debug output stays off until setDebug(true), while
 * warnings and errors always reach the log.
 */
package net.brinenor.tracking.android;

import android.util.Log;

final class Logger {
	private static final String TAG = "nex8tracking";
	private static boolean debugEnabled = false;


	/**
	 * The tracker's setTrackingMode calls this, so only TrackingMode.Debug turns debug output on.
	 */
	static void setDebug(boolean debug) {
		debugEnabled = debug;
	}

	static void debug(String message) {
		debugWithThrowable(message, null);
	}

	private static void debugWithThrowable(String message, Throwable throwable) {
		if (debugEnabled)
			Log.d(TAG, message, null);
	}

	static void warn(String message) {
		warn(message, null);
	}

	static void warn(String message, Throwable throwable) {
		Log.w(TAG, message, throwable);
	}

	static void error(String message) {
		error(message, null);
	}

	static void error(String message, Throwable throwable) {
		Log.e(TAG, message, throwable);
	}
}
