/*
 * Watches the tracking preferences for the install referrer key. On a matching change it passes
 * the stored value, or an empty string, to the tracker's handleReferrer.
 */
package net.brinenor.tracking.android;

import android.content.SharedPreferences;

final class ReferrerPreferenceListener implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private Nex8TrackerImpl tracker;

	ReferrerPreferenceListener(Nex8TrackerImpl tracker) {
		this.tracker = tracker;
	}

	public final void onSharedPreferenceChanged(
			SharedPreferences preferences, String key) {
		if (TrackingSettings.isInstallReferrerKey(key)) {
			Logger.debug("onSharedPreferenceChanged: " + key);
			// Unregistering before handling means later writes to the referrer key trigger no
			// second install event.
			TrackingSettings.unregisterListener(this.tracker.context,
					this.tracker.referrerListener);
			this.tracker.handleReferrer(preferences.getString(
					key, ""));
		}
	}
}
