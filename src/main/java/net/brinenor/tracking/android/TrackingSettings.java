/*
 * Keeps the app's cached ServerConfig and the SharedPreferences flags for first launch and install
 * referrer. fetchConfig and getConfig both reuse the cached config until it is missing or expired,
 * and otherwise submit a ConfigRequest; fetchConfig reports through a callback, while getConfig
 * blocks for the answer. The volatile config field is read and written both from the main thread
 * and from threads that call getConfig. Preference helpers are static and write with apply, which
 * commits in memory at once and to disk in the background.
 */
package net.brinenor.tracking.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutionException;

class TrackingSettings {
    /**
     * Null before the first load and after a failed one; either way isConfigExpired reports true
     * and the next lookup refetches.
     */
    volatile ServerConfig config;

    private Handler mainHandler;
    private String appId;

    TrackingSettings() {
    }

    //
    // Preferences
    //
    private static final String PREFS_FILE = "Nex8TrackingPreferences";
    private static final String KEY_OPEN_APP_FIRST = "net.brinenor.tracking.android.open.app.first";
    private static final String KEY_INSTALL_REFERRER = "net.brinenor.tracking.android.install.referrer";
    private static final String KEY_SENT_INSTALL_REFERRER = "net.brinenor.tracking.android.sent.install.referrer";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }
    static boolean isOpenAppFirst(Context context) {
        SharedPreferences prefs = prefs(context);
        // Defaults to true until clearOpenAppFirst has stored false.
        return prefs.getBoolean(KEY_OPEN_APP_FIRST, true);
    }
    static void clearOpenAppFirst(Context context) {
        SharedPreferences prefs = prefs(context);
        prefs.edit()
                .putBoolean(KEY_OPEN_APP_FIRST, false)
                .apply();
    }

    //
    // Interface
    //
    interface ConfigCallback {
        void onResult(ServerConfig config);
    }
    TrackingSettings(String appId) {
        this.appId = appId;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }
    final void fetchConfig(String advertisingId, final ConfigCallback callback) {
        if (!isConfigExpired()) {
            // Even a cached config is delivered by posting to the main looper, so the callback
            // never runs inside this call.
            mainHandler.post(new ConfigCallbackTask(this, callback));
        } else {
            Logger.debug("Refresh configuration.");
            ConfigRequest req = new ConfigRequest(appId, advertisingId);
            Future<Object> config = RequestManager.getInstance().submit(req);
            // ConfigResultHandler stores the result in config before calling back, so the refresh
            // path also updates the cache.
            config.addCallback(new ConfigResultHandler(this, callback));
        }
    }
    /**
     * Blocks until the request settles; on failure, the cache is cleared and the original
     * exception is rethrown to the caller.
     */
    final ServerConfig getConfig(String advertisingId) throws ExecutionException, InterruptedException {
        if (!isConfigExpired()) {
            return config;
        } else {
            Logger.debug("Refresh configuration.");
            try {
                ConfigRequest req = new ConfigRequest(appId, advertisingId);
                config = (ServerConfig) RequestManager.getInstance().submit(req).get();
                return config;
            } catch (ExecutionException e) {
                Logger.error("Failed to get configuration.", e);
                config = null;
                throw e;
            } catch (InterruptedException e) {
                Logger.error("Failed to get configuration.", e);
                config = null;
                throw e;
            }
        }
    }

    private boolean isConfigExpired() {
        return (null == config) || (config.isExpired());
    }

    //
    // Install referrer
    //
    static void registerListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs(context).registerOnSharedPreferenceChangeListener(listener);
    }
    static void unregisterListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs(context).unregisterOnSharedPreferenceChangeListener(listener);
    }
    static boolean isInstallReferrerKey(String key) {
        return KEY_INSTALL_REFERRER.equals(key);
    }
    static void saveInstallReferrer(Context context, String referrer) {
        prefs(context).edit()
                .putString(KEY_INSTALL_REFERRER, referrer)
                .apply();
    }
    static String getInstallReferrer(Context context) {
        // Returns an empty string when nothing was saved; hasInstallReferrer tells that case apart
        // from a saved empty referrer.
        return prefs(context).getString(KEY_INSTALL_REFERRER, "");
    }
    static boolean hasInstallReferrer(Context context) {
        return prefs(context).contains(KEY_INSTALL_REFERRER);
    }
    static void markInstallReferrerSent(Context context) {
        prefs(context).edit()
                .putBoolean(KEY_SENT_INSTALL_REFERRER, true)
                .apply();
    }
    static boolean isInstallReferrerSent(Context context) {
        return prefs(context).getBoolean(KEY_SENT_INSTALL_REFERRER, false);
    }
}
