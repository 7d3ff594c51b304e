/*
 * Android location callback that copies each non-null fix into the owning LocationManager, stamps
 * the current time and then notifies the owner.
 */
package com.galrovel.android.sdk.zplayad.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationUpdateListener implements LocationListener {
	private LocationManager owner;

	LocationUpdateListener(LocationManager owner) {
		this.owner = owner;
	}

	public final void onLocationChanged(Location location) {
		// Null fixes are ignored, so the stored location and timestamp keep their last values.
		if (location != null) {
			// Location and time are written before onLocationUpdated runs, so that method already
			// sees the new values.
			this.owner.location = location;
			this.owner.lastUpdateTime = System.currentTimeMillis();
			this.owner.onLocationUpdated();
		}
	}

	public final void onProviderDisabled(String provider) {
	}

	public final void onProviderEnabled(String provider) {
	}

	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
