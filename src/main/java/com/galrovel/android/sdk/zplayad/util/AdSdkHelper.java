/*
 * Sends all SDK log output through android.util.Log at debug priority.
 */
package com.galrovel.android.sdk.zplayad.util;

import android.util.Log;

public class AdSdkHelper {
	/**
	 * Writes one line to the Android log under the given tag.
	 */
	public static void log(String tag, String message) {
		Log.d(tag, message);
	}
}
