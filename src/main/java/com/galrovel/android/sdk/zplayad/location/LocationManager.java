/*
 * Wraps the platform location service. start registers one listener with the GPS or network
 * provider, with no minimum time or distance, so every fix is delivered to it. That listener fills
 * the package-private location and lastUpdateTime fields, which the getters read. Until the first
 * fix arrives, getLocation returns null and getLastUpdateTime returns 0.
 */
package com.galrovel.android.sdk.zplayad.location;

import android.content.Context;
import android.location.Location;

import com.galrovel.android.sdk.zplayad.util.AdSdkHelper;

/**
 * Listens to Android's location service at a chosen accuracy and keeps the latest fix and the
 * time it arrived; LocationUpdateListener sets both.
 */
public class LocationManager {
	private final android.location.LocationManager service;
	/**
	 * One listener instance lives as long as this object, so the removeUpdates call in stop finds
	 * the registration that start made.
	 */
	private final LocationUpdateListener listener = new LocationUpdateListener(this);
	Location location;
	long lastUpdateTime;

	public LocationManager(Context context) {
		this.service = (android.location.LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * LEVEL_FINE listens to GPS, LEVEL_COARSE to the network provider, and LEVEL_OFF only stops.
	 * Must be called on a thread with a Looper.
	 */
	public void start(LocationAccuracy accuracy) {
		// Unregistering first means that switching from fine to coarse never leaves the GPS
		// registration active alongside the network one.
		stop();
		if (LocationAccuracy.LEVEL_FINE == accuracy) {
			// A minimum time of 0 and a minimum distance of 0 ask for every update the provider
			// produces.
			this.service.requestLocationUpdates(
					android.location.LocationManager.GPS_PROVIDER, 0L, 0f, this.listener);
		} else if (LocationAccuracy.LEVEL_COARSE == accuracy) {
			this.service.requestLocationUpdates(
					android.location.LocationManager.NETWORK_PROVIDER, 0L, 0f, this.listener);
		}
	}

	public void stop() {
		this.service.removeUpdates(this.listener);
	}

	public Location getLocation() {
		return this.location;
	}

	public long getLastUpdateTime() {
		return this.lastUpdateTime;
	}

	// Called by the listener once location and lastUpdateTime hold the new fix.
	void onLocationUpdated() {
		AdSdkHelper.log("LocationManager", "[Location]" + this.location + "," + this.lastUpdateTime);
	}
}
