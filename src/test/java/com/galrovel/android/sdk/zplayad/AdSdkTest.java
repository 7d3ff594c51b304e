/*
 * Robolectric tests for the zplayad helpers: the broadcasts LenovoTracker sends, LocationManager
 * fed with simulated fixes, the limits and URL-list parsing of AdInfo, and PreferenceUtil storage.
 * Each test reads its results from Robolectric shadows or the real shared preferences.
 */
package com.galrovel.android.sdk.zplayad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.galrovel.android.sdk.zplayad.entity.AdInfo;
import com.galrovel.android.sdk.zplayad.location.LocationAccuracy;
import com.galrovel.android.sdk.zplayad.location.LocationManager;
import com.galrovel.android.sdk.zplayad.preferences.PreferenceUtil;
import com.galrovel.android.sdk.zplayad.tracker.LenovoTracker;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    /**
     * Robolectric gives each test a fresh application, so recorded broadcasts and stored
     * preferences do not carry over between tests.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void lenovoTrackerBroadcastsTheReportedResult() {
        LenovoTracker.track(context, "42", "open");
        LenovoTracker.track(context, "", "open");
        // Idling the main looper lets any broadcast work posted there run before the recorded
        // intents are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        assertEquals("com.android.bro.tracker", sent.get(0).getAction());
        // The message is the [LenovoTracker] prefix followed by event:id and a result suffix. The
        // suffix differs between a non-empty id ("42" gives open:42 and the first suffix) and an
        // empty id (open: and the second suffix).
        assertEquals("[LenovoTracker]open:42,成功", sent.get(0).getStringExtra("tracker"));
        assertEquals("[LenovoTracker]open:,失败", sent.get(1).getStringExtra("tracker"));
    }

    @Test
    public void locationManagerKeepsTheLatestFixFromTheChosenProvider() {
        // Both location permissions are granted first, so requesting updates from either provider
        // is permitted.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager service = (android.location.LocationManager) context.getSystemService(Application.LOCATION_SERVICE);
        LocationManager manager = new LocationManager(context);
        manager.start(LocationAccuracy.LEVEL_COARSE);
        Location network = new Location(android.location.LocationManager.NETWORK_PROVIDER);
        network.setLatitude(35.68);
        network.setLongitude(139.76);
        long before = System.currentTimeMillis();
        // simulateLocation hands the fix to listeners registered for its provider, and the looper
        // idle below runs the delivery.
        shadowOf(service).simulateLocation(network);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(35.68, manager.getLocation().getLatitude(), 1e-9);
        // before is read just ahead of the simulated fix, so a lastUpdateTime stamped when the fix
        // arrives is at least before.
        assertEquals(true, manager.getLastUpdateTime() >= before);
        // LEVEL_OFF only unregisters the listener. The later fix with latitude 1 therefore never
        // reaches it, and the kept latitude stays 35.68.
        manager.start(LocationAccuracy.LEVEL_OFF);
        Location later = new Location(android.location.LocationManager.NETWORK_PROVIDER);
        later.setLatitude(1);
        shadowOf(service).simulateLocation(later);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(35.68, manager.getLocation().getLatitude(), 1e-9);
    }

    @Test
    public void adInfoKeepsItsLimitsAndParsesUrlListsWithAnEmptyListForMalformedJson() {
        // The getters show the order of the numeric arguments: 2 is the minimum count, 9 the
        // maximum and 3 the priority. "not json" is the image-URL list, which yields an empty
        // array rather than an exception. The last argument is the click-URL list.
        AdInfo info = new AdInfo("ad", "icon", "target", "track", 1, 2, 9, 3, "", "text", "not json", "[\"a\",\"b\"]");
        assertEquals(2, info.getMinCount());
        assertEquals(9, info.getMaxCount());
        assertEquals(3, info.getPriority());
        assertArrayEquals(new String[] {"a", "b"}, info.getClickUrls());
        assertArrayEquals(new String[0], info.getImageUrls());
    }

    @Test
    public void preferenceUtilKeepsStringsAndIntsWithDefaultsForMissingKeys() {
        // Values go to the shared preferences file Z_AD_CONGIF, as the direct read at the end
        // confirms. Missing keys read back as an empty string or -1.
        PreferenceUtil.putString2(context, "name", "zplay");
        PreferenceUtil.putInt2(context, "count", 3);
        assertEquals("zplay", PreferenceUtil.getString2(context, "name"));
        assertEquals(3, PreferenceUtil.getInt2(context, "count"));
        assertEquals("", PreferenceUtil.getString2(context, "missing"));
        assertEquals(-1, PreferenceUtil.getInt2(context, "missing"));
        assertEquals("zplay", context.getSharedPreferences("Z_AD_CONGIF", 0).getString("name", null));
    }
}
