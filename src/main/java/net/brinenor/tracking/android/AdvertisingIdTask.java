/*
 * Runs on the loader's worker thread and settles a ResultFuture with the device's advertising id
 * from Google Play services. It completes with the id when ad tracking is not limited, and fails
 * the future with IllegalStateException when it is. When no info comes back, or when any of the
 * four caught exceptions is thrown, it completes with the all-zero id, logging a warning for each
 * exception.
 */
package net.brinenor.tracking.android;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

final class AdvertisingIdTask implements Runnable {
    private AdvertisingIdLoader owner;
    private Context context;
    private ResultFuture future;
    AdvertisingIdTask(AdvertisingIdLoader owner, Context context, ResultFuture future) {
        this.context = context;
        this.future = future;
    }
    @Override
    public final void run() {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (null != info) {
                if (!info.isLimitAdTrackingEnabled()) {
                    future.complete(info.getId());
                } else {
                    // A failed future makes get() throw ExecutionException, unlike the error paths
                    // below, which still yield a usable zero id.
                    future.fail(new IllegalStateException("Limit ad tracking is enabled."));
                }
            } else {
                // No info available: fall back to the zero advertising id.
                future.complete(AdvertisingIdLoader.ZERO_ADVERTISING_ID);
            }
        } catch (IOException e) {
            Logger.warn("Failed to get AdvertisingId.", e);
            future.complete(AdvertisingIdLoader.ZERO_ADVERTISING_ID);
        } catch (IllegalStateException e) {
            Logger.warn("Failed to get AdvertisingId.", e);
            future.complete(AdvertisingIdLoader.ZERO_ADVERTISING_ID);
        } catch (GooglePlayServicesNotAvailableException e) {
            Logger.warn("Failed to get AdvertisingId.", e);
            future.complete(AdvertisingIdLoader.ZERO_ADVERTISING_ID);
        } catch (GooglePlayServicesRepairableException e) {
            Logger.warn("Failed to get AdvertisingId.", e);
            future.complete(AdvertisingIdLoader.ZERO_ADVERTISING_ID);
        }
    }
}
