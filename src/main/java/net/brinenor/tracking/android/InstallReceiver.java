/*
 * Broadcast receiver that stores the referrer extra of an incoming intent in the tracking
 * settings. It saves an empty string when the extra is absent.
 */
package net.brinenor.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		// A null intent or context ends handling without saving anything.
		if ((intent == null) || (context == null))
			return;
		Logger.debug("onReceive");
		String referrer = intent.getStringExtra("referrer");
		if (referrer == null)
			referrer = "";
		TrackingSettings.saveInstallReferrer(context,
				referrer);
	}
}
