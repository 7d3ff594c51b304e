/*
 * Stand-in for Lenovo's tracking library (not served here; an analytics service, not rebuilt). It
 * logs each event with its parameters and calls back true when the category, the app id and every
 * parameter value are non-empty, false otherwise.
 */
package com.a.a;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class f {
	private static f instance;

	public static synchronized f a(Context context) {
		if (instance == null)
			instance = new f();
		return instance;
	}

	public void a(String category, String appId, g params, a callback) {
		StringBuilder line = new StringBuilder(category).append(" ").append(appId);
		boolean complete = !TextUtils.isEmpty(category) && !TextUtils.isEmpty(appId);
		for (String[] param : params.params.values()) {
			line.append(" ").append(param[0]).append("=").append(param[1]);
			complete &= !TextUtils.isEmpty(param[1]);
		}
		Log.i("LenovoTracking", line.toString());
		callback.a(complete);
	}
}
