/*
 * Robolectric tests that drive the Unity bridge Tracker as a game does, passing JSON strings for
 * items and members and a callback for the opt-out URL. Each test builds a tracker through start
 * under its own key and fires events. It then reads back what reached STREAM through awaitRecord,
 * or checks the log through logged. The distinct keys keep apart the tests that share one stream.
 */
package net.brinenor.tracking.unity;

import static net.brinenor.tracking.android.TrackingTestBase.STREAM;
import static net.brinenor.tracking.android.TrackingTestBase.await;
import static net.brinenor.tracking.android.TrackingTestBase.awaitRecord;
import static net.brinenor.tracking.android.TrackingTestBase.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;

import com.amazonaws.services.kinesis.AmazonKinesisClient;

import java.util.Map;

import net.brinenor.tracking.android.TrackingTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The Unity bridge, called as a game calls it. */
public class TrackerTest extends TrackingTestBase {
    /**
     * A one-element item array, used alone for displayedItems and nested as the items member of
     * the boughtItems order.
     */
    private static final String ITEMS = "[{\"ec1\":\"drink\",\"ec2\":\"tea\",\"ec3\":\"green\",\"en\":\"Sencha\",\"ew\":\"https://shop.example/tea\","
            + "\"eu\":\"shop://tea\",\"ei\":\"T1\",\"es\":\"sku-t1\",\"ee\":\"Leaf tea\",\"ecy\":\"JPY\",\"est\":3,\"eq\":1,\"eup\":500,\"ea\":500}]";

    private Tracker start(String key) {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The dispatch interval goes in as meta-data before initializeTracker is called with the
        // activity and the test's key.
        setMetaData("net.brinenor.tracking.android.DISPATCH_INTERVAL", 60);
        Tracker tracker = new Tracker();
        tracker.initializeTracker(activity, key);
        return tracker;
    }

    @Test
    public void callsBeforeInitializeTrackerOnlyWarn() {
        Tracker tracker = new Tracker();
        tracker.openedApp();
        tracker.startSession();
        // The callback throws, so a URL delivered before initialization fails the test.
        tracker.getOptOutUrl(url -> { throw new AssertionError(url); });
        assertTrue(logged(Log.WARN, "The tracker has not been initialized."));
    }

    @Test
    public void jsonItemsAndMembersReachTheStreamAndMalformedJsonSendsNothing() throws Exception {
        Tracker tracker = start("unity-json");
        tracker.startSession();
        tracker.displayedItems(ITEMS);
        tracker.boughtItems("{\"eo\":\"order-u\",\"ez\":500,\"ed\":0,\"ef\":0,\"et\":40,\"items\":" + ITEMS + "}");
        tracker.loggedIn("{\"oc\":\"cook\",\"pf\":\"Kyoto\",\"ac\":\"abc\",\"sx\":1,\"gn\":20,\"bt\":19900101}");
        // Truncated and non-JSON input should each log a JSONException and send nothing, which the
        // final assertion checks.
        tracker.addedToShippingCart("[{\"es\":");
        tracker.registeredMember("not json");
        assertTrue(logged(Log.WARN, "JSONException"));
        tracker.endSession();
        awaitRecord(STREAM, "unity-json", 101);
        assertEquals("order-u", awaitRecord(STREAM, "unity-json", 105).get("_eo"));
        Map<String, String> member = awaitRecord(STREAM, "unity-json", 21);
        // Member values come back as strings under underscore-prefixed names, so "sx":1 becomes
        // _sx=1.
        assertEquals("1", member.get("_sx"));
        assertEquals("20", member.get("_gn"));
        assertEquals("19900101", member.get("_bt"));
        awaitRecord(STREAM, "unity-json", 12);
        // The trailing & keeps _g=20 from also matching a record such as _g=205.
        assertFalse(AmazonKinesisClient.getStreamRecords(STREAM).stream().anyMatch(r -> r.contains("_g=102") || r.contains("_g=20&")));
    }

    @Test
    public void theGamesOptOutUrlCallbackReceivesTheUrl() {
        // A one-element array lets the lambda store the URL, and await then polls until it is set.
        String[] url = new String[1];
        start("unity-optout").getOptOutUrl(optOutUrl -> url[0] = optOutUrl);
        await("opt-out URL", () -> url[0] != null);
        assertTrue(url[0], url[0].startsWith("https://tracking.sdk.example/optout?_t="));
    }
}
