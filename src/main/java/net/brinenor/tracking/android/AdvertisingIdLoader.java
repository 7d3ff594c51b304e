/*
 * Hands out one process-wide loader whose single background thread looks up the advertising id.
 * fetchAdvertisingId queues an AdvertisingIdTask and returns its ResultFuture at once, so lookups
 * run one at a time in submission order. Callers either block on get or attach a callback.
 */
package net.brinenor.tracking.android;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class AdvertisingIdLoader {
    private ExecutorService executor;

    private AdvertisingIdLoader() {
        executor = Executors.newSingleThreadExecutor();
    }

    static final String ZERO_ADVERTISING_ID = "00000000-0000-0000-0000-000000000000";

    //
    // Singleton
    //
    private static AdvertisingIdLoader instance = null;
    synchronized static AdvertisingIdLoader getInstance() {
        if (null == instance) {
            instance = new AdvertisingIdLoader();
        }
        return instance;
    }
    //
    // Interface
    //
    synchronized Future<String> fetchAdvertisingId(Context context) {
        ResultFuture<String> future = new ResultFuture<String>();
        executor.execute(new AdvertisingIdTask(this, context, future));
        return future;
    }
}
