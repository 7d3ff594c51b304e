/*
 * Shared setup and probes for the tracking tests. Before each test it takes the Robolectric app
 * and resets the EventDatabase singleton and the log. newTracker writes the dispatch interval into
 * manifest meta-data before building the tracker. The probes read the Kinesis client's in-process
 * stream records, filtered by the session key the server issues for an app key and by the event
 * type in _g. They also count rows in the records table and scan the log. await drives the main
 * looper because the SDK delivers its callbacks there.
 */
package net.brinenor.tracking.android;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.amazonaws.services.kinesis.AmazonKinesisClient;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts each test as an app would, against the tracking server stand-in, and reads where the
 * jobs' results land: the stand-in Kinesis stream, nex8tracking.db and the log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TrackingTestBase {
    public static final String STREAM = "nextrackstream";
    protected Application context;

    @Before
    public void resetProcessState() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The database singleton keeps the first test's context; each test has a fresh app.
        Field instance = EventDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowLog.clear();
    }

    /** Sets the app's manifest meta-data, as an app's manifest would declare it. */
    protected void setMetaData(String name, Object value) {
        android.content.pm.ApplicationInfo app = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        // metaData is null when nothing has been declared, so a Bundle is created on first use.
        if (null == app.metaData) app.metaData = new Bundle();
        Bundle metaData = app.metaData;
        // Only Boolean and Integer values are handled; any other type fails the Integer cast.
        if (value instanceof Boolean) metaData.putBoolean(name, (Boolean) value);
        else metaData.putInt(name, (Integer) value);
    }

    protected Nex8Tracker newTracker(String key, int dispatchIntervalSeconds) {
        // The interval is written before newTracker so the new tracker reads it: 1 sends within
        // about a second, and 60 keeps events stored.
        setMetaData("net.brinenor.tracking.android.DISPATCH_INTERVAL", dispatchIntervalSeconds);
        return Nex8Tracking.newTracker(context, key);
    }

    /** Idles the main looper, where the SDK delivers its callbacks, until the condition holds. */
    public static void await(String what, BooleanSupplier condition) {
        // Each wait gets 20 s. The condition is checked after every idle, so a result posted to
        // the looper is seen on the same pass. A timeout fails the test with the description.
        long deadline = System.currentTimeMillis() + 20000L;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                // An interruption ends the loop early and goes straight to fail.
                break;
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** The session key the stand-in server gives the app key, which every event carries as _x. */
    public static String sessionKeyOf(String key) {
        // Cached per key for the life of the JVM. The first call fetches /gc from the
        // configuration host with the key as _y and _t=probe, then keeps the parsed session key.
        if (!sessionKeys.containsKey(key)) {
            try {
                sessionKeys.put(key, ServerConfig.parse(RequestManager.fetchBytes("https://"
                        + ServerConfig.getHost(ServerConfig.EndpointType.Configuration) + "/gc?_y=" + key + "&_t=probe")).sessionKey);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        return sessionKeys.get(key);
    }

    private static final Map<String, String> sessionKeys = new HashMap<String, String>();

    public static java.util.List<Map<String, String>> records(String stream, String key, int type) {
        String sessionKey = sessionKeyOf(key);
        java.util.List<Map<String, String>> found = new java.util.ArrayList<Map<String, String>>();
        for (String record : AmazonKinesisClient.getStreamRecords(stream)) {
            Map<String, String> params = parse(record);
            // Both the session key in _x and the type in _g must match. The type is compared as
            // text, so 101 matches "101".
            if (sessionKey.equals(params.get("_x")) && String.valueOf(type).equals(params.get("_g"))) found.add(params);
        }
        return found;
    }

    public static Map<String, String> findRecord(String stream, String key, int type) {
        java.util.List<Map<String, String>> found = records(stream, key, type);
        // Returns the first match in stream order, or null when there is none.
        return found.isEmpty() ? null : found.get(0);
    }

    public static Map<String, String> awaitRecord(String stream, String key, int type) {
        // The lookup is repeated once after the wait, so the returned map comes from a fresh read.
        await("event type " + type + " of " + key + " in " + stream, () -> null != findRecord(stream, key, type));
        return findRecord(stream, key, type);
    }

    public static Map<String, String> parse(String params) {
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : params.split("&")) {
            // The split limit of 2 keeps any '=' after the first one as part of the value.
            String[] keyValue = pair.split("=", 2);
            // Keys and values are URL-decoded as UTF-8, so _item comes back as its Base64 text.
            values.put(URLDecoder.decode(keyValue[0], UTF_8), URLDecoder.decode(keyValue[1], UTF_8));
        }
        return values;
    }

    protected int storedRows() {
        // Counts the records table through the same singleton the SDK writes to.
        // Try-with-resources closes the cursor.
        try (Cursor cursor = EventDatabase.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT COUNT(*) FROM records", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    public static boolean logged(int priority, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Matches substrings and skips log items with a null message.
            if (item.type == priority && item.msg != null && item.msg.contains(message)) return true;
        }
        return false;
    }

    public static boolean loggedDebug() {
        // Only debug-priority lines under the nex8tracking tag count.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("nex8tracking")) {
            if (item.type == Log.DEBUG) return true;
        }
        return false;
    }

    public static Item item(String sku) {
        // The standard valid item: JPY, a unit price of 300, a stock of 5, a quantity of 2 and an
        // amount of 600 = 2 × 300. TrackingJobsTest reads these back as _est=5, _eq=2 and
        // _ea=600.0.
        return new Item.Builder().sku(sku).name("Tea").currency("JPY").unitPrice(300).stock(5)
                .quantity(2).amountPrice(600).build();
    }
}
