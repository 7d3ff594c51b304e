/*
 * Stand-in for Google Play services' advertising id client, which isn't served here (an ad
 * service, so it isn't rebuilt). The id is a random UUID made once per process, as a device keeps
 * one; limit ad tracking follows the device setting "limit_ad_tracking" in Settings.Secure, off
 * unless set to 1.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static final String DEVICE_ADVERTISING_ID = UUID.randomUUID().toString();

    /**
     * Play services throws IllegalStateException when this is called on the main thread; this stub
     * answers on any thread and never throws.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException, IllegalStateException,
            GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        boolean limited = 1 == Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking", 0);
        return new Info(DEVICE_ADVERTISING_ID, limited);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
