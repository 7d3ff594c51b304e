/*
 * Sends one tracking call through an external library and reports its outcome. track builds a
 * parameter set holding a fixed version name and the caller's type. It then passes appId and a new
 * instance of this class, which keeps type, appId and context so the result callback can log and
 * broadcast them.
 */
package com.galrovel.android.sdk.zplayad.tracker;

import android.content.Context;
import android.content.Intent;

import com.a.a.f;
import com.a.a.g;
import com.galrovel.android.sdk.zplayad.util.AdSdkHelper;

public class LenovoTracker implements com.a.a.a {
    private final Context context;
    private final String type;
    private final String appId;

    /**
     * Private, so instances come only from track.
     */
    private LenovoTracker(String type, String appId, Context context) {
        this.type = type;
        this.appId = appId;
        this.context = context;
    }

    // Result of the upload, reported back by the tracking library
    @Override
    public void a(boolean result) {
        // The message reads [LenovoTracker]type:appId, followed by a success or failure word
        // chosen by result.
        String message = new StringBuilder("[LenovoTracker]").append(this.type).append(":").append(this.appId).append(",")
                .append(result ? "成功" : "失败").toString();
        AdSdkHelper.log("LenovoTrackerUtil", message);
        // The same message goes out as a broadcast with action com.android.bro.tracker under the
        // extra named tracker, so any receiver registered for that action gets it.
        Intent intent = new Intent("com.android.bro.tracker");
        intent.putExtra("tracker", message);
        this.context.sendBroadcast(intent);
    }

    public static void track(Context context, String appId, String type) {
        AdSdkHelper.log("LenovoTrackerUtil", "[联想打点]开始");
        f tracker = f.a(context);
        g params = new g();
        params.a(1, "VersionName", "1.1.0");
        params.a(2, "Type", type);
        tracker.a("lestore", appId, params, new LenovoTracker(type, appId, context));
    }
}
