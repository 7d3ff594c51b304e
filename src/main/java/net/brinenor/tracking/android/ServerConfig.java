/*
 * Parses the configuration JSON returned by the server into a value holding a session key, server
 * time, time offset and two opt-out flags, and judges it expired after an hour of corrected time.
 * Static members build endpoint hosts, paths, and install and opt-out URLs from fixed tables. They
 * choose dev hosts and the dev stream name once initDevMode has read the manifest flag. Manifest
 * meta-data also supplies the dispatch interval.
 */
package net.brinenor.tracking.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The config the server sends, plus the endpoint hosts and paths and the dispatch interval read
 * from the app's manifest meta-data. devMode is static, so initDevMode changes every later URL and
 * stream name in the process.
 */
final class ServerConfig {
    String sessionKey;
    long serverTime;
    long timeOffset;
    boolean optedOut;
    boolean backgroundOptOut;

    static ServerConfig parse(byte[] responseBody) {
        try {
            // new String with a charset name declares UnsupportedEncodingException, which is an
            // IOException, hence the first catch.
            String jsonData = new String(responseBody, "UTF-8");
            JSONObject json = new JSONObject(jsonData);

            ServerConfig config = new ServerConfig();
            // Every key is required: a missing key or a wrong type throws JSONException, and parse
            // returns null instead of a partial config.
            config.sessionKey = json.getString("_x");
            config.serverTime = json.getLong("_tm");
            config.timeOffset = json.getLong("_df");
            // Only the integer 1 sets the flag; e.g. 0 or 2 both give false.
            config.optedOut   = (1 == json.getInt("_op"));
            config.backgroundOptOut
                              = (1 == json.getInt("_bo"));
            return config;
        } catch (IOException e) {
            Logger.warn("Failed to parse response", e);
            return null;
        } catch (JSONException e) {
            Logger.warn("Failed to parse response", e);
            return null;
        }
    }

    private static final long CACHE_SECONDS = 3600L;
    private ServerConfig() {
    }
    final long currentTime() {
        // Gives device time corrected by the server's offset, in seconds; e.g. device time 1000 s
        // with offset -20 gives 980.
        return System.currentTimeMillis() / 1000L + timeOffset;
    }
    final boolean isExpired() {
        long age = currentTime() - serverTime;
        // The test is strictly greater: with serverTime 1000 and corrected time 4600, the age is
        // 3600 and the config is still fresh; at 4601 it has expired.
        return (ServerConfig.CACHE_SECONDS < age);
    }

    enum EndpointType {
        Install,
        Optout,
        Configuration
    }

    private static final String DEV_FLAG_KEY = "net.brinenor.tracking.android.DEV";
    private static final String DISPATCH_INTERVAL_KEY = "net.brinenor.tracking.android.DISPATCH_INTERVAL";
    private static final int DEFAULT_DISPATCH_INTERVAL = 60;

    /**
     * Each of the three tables maps every EndpointType value, so the lookups below return a string
     * for any non-null type.
     */
    private static final Map<EndpointType, String> hostsByType = new HashMap<EndpointType, String>();
    private static final Map<EndpointType, String> devHostsByType = new HashMap<EndpointType, String>();
    private static final Map<EndpointType, String> pathsByType = new HashMap<EndpointType, String>();
    private static boolean devMode = false;

    static {
        hostsByType.put(EndpointType.Install, "in.tracking.sdk.example");
        hostsByType.put(EndpointType.Optout, "tracking.sdk.example");
        hostsByType.put(EndpointType.Configuration, "tm.tracking.sdk.example");

        devHostsByType.put(EndpointType.Install, "dev-in.tracking.sdk.example");
        devHostsByType.put(EndpointType.Optout, "dev.tracking.sdk.example");
        devHostsByType.put(EndpointType.Configuration, "dev-tm.tracking.sdk.example");

        pathsByType.put(EndpointType.Install, "install");
        pathsByType.put(EndpointType.Optout, "optout");
        pathsByType.put(EndpointType.Configuration, "gc");
    }

    static void initDevMode(final Context context) {
        // Reads the meta-data on each call; until the first call, devMode stays false and
        // production hosts are used.
        devMode = hasDevFlag(context);
    }

    static String getScheme() {
        return "https";
    }

    static String getHost(final EndpointType type) {
        if (! devMode) {
            return hostsByType.get(type);
        }

        return devHostsByType.get(type);
    }

    static String getPath(final EndpointType type) {
        return pathsByType.get(type);
    }

    /**
     * Uri.Builder percent-encodes both query values. The install key goes in "_y" and the
     * advertising id in "_t".
     */
    static String buildInstallUrl(final String installKey, final String advertisingId) {
        return new Uri.Builder()
                .scheme(getScheme())
                .authority(getHost(EndpointType.Install))
                .path(getPath(EndpointType.Install))
                .appendQueryParameter("_y", installKey)
                .appendQueryParameter("_t", advertisingId)
                .toString();
    }

    static String buildOptOutUrl(final String advertisingId) {
        return new Uri.Builder()
                .scheme(getScheme())
                .authority(getHost(EndpointType.Optout))
                .path(getPath(EndpointType.Optout))
                .appendQueryParameter("_t", advertisingId)
                .toString();
    }

    static int getDispatchInterval(final Context context) {
        Bundle meta = readMetaData(context);
        // Falls back to 60 when the meta-data cannot be read, is absent, or lacks the key.
        return null != meta ? meta.getInt(DISPATCH_INTERVAL_KEY, DEFAULT_DISPATCH_INTERVAL) : DEFAULT_DISPATCH_INTERVAL;
    }

    static String getStreamName() {
        // Consumers that read the name once, such as KinesisSender at construction, keep whatever
        // value was current at that time.
        return devMode ? "nextrackstream-dev" : "nextrackstream";
    }

    private static boolean hasDevFlag(final Context context) {
        Bundle meta = readMetaData(context);
        return null != meta && meta.getBoolean(DEV_FLAG_KEY, false);
    }

    private static Bundle readMetaData(final Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data entries, and callers treat
            // that like a missing key.
            return applicationInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("Failed to get MetaData.", e);
        }

        return null;
    }
}
