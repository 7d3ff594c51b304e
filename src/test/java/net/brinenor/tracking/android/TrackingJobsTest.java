/*
 * Each test builds a tracker through newTracker, which sets the dispatch interval as manifest
 * meta-data, and makes one app call. It then waits on the main looper until a record of the
 * expected type appears in the stream under the session key the server gave that app key. A
 * one-second interval lets the queue send without a flush, while 60 s keeps events stored until
 * endSession. The types checked are 10 opened app, 2 referrer, 101 displayed, 102 cart, 105
 * bought, 20 registered member, 21 logged in and 12 closed app.
 */
package net.brinenor.tracking.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** One test a tracking job, each started the way an app starts it. */
public class TrackingJobsTest extends TrackingTestBase {

    @Test
    public void newTrackerChecksItsArgumentsAndStartsTheQueueAtTheManifestInterval() throws Exception {
        // A null context and an empty key both throw, before any tracker exists.
        assertThrows(IllegalArgumentException.class, () -> Nex8Tracking.newTracker(null, "key"));
        assertThrows(IllegalArgumentException.class, () -> Nex8Tracking.newTracker(context, ""));
        Nex8Tracker tracker = newTracker("job-1", 1);
        tracker.registeredMember(new Member.Builder().occupation("cook").build());
        // No flush is asked for: the queue's one-second interval sends the record.
        awaitRecord(STREAM, "job-1", 20);
    }

    @Test
    public void trackingModeTurnsDebugLinesOnAndOff() throws Exception {
        Nex8Tracker tracker = newTracker("job-2", 1);
        // In Debug mode the SDK writes debug-priority lines under the nex8tracking tag, and
        // loggedDebug looks for exactly those.
        tracker.setTrackingMode(TrackingMode.Debug);
        tracker.openedApp();
        awaitRecord(STREAM, "job-2", 10);
        assertTrue(loggedDebug());
        tracker.setTrackingMode(TrackingMode.Release);
        // The log is cleared after switching to Release, so only lines produced by the Release
        // call are checked.
        ShadowLog.clear();
        tracker.registeredMember(new Member.Builder().occupation("cook").build());
        awaitRecord(STREAM, "job-2", 20);
        assertFalse(loggedDebug());
    }

    @Test
    public void openedAppOpensTheInstallUrlOnFirstOpenAndSendsTheStoredReferrerOnce() throws Exception {
        // The referrer is saved before the tracker starts, so the first open finds it stored and
        // not yet sent, which is the case OpenedAppAction sends.
        TrackingSettings.saveInstallReferrer(context, "utm_source=ad");
        Nex8Tracker tracker = newTracker("first-open-key", 1);
        tracker.openedApp();
        awaitRecord(STREAM, "first-open-key", 10);
        assertEquals("utm_source=ad", awaitRecord(STREAM, "first-open-key", 2).get("_rr"));
        // The first open also starts an ACTION_VIEW activity. Its query carries the app key as _y
        // and an id as _t.
        Intent view = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("in.tracking.sdk.example", view.getData().getHost());
        assertEquals("first-open-key", view.getData().getQueryParameter("_y"));
        assertNotNull(view.getData().getQueryParameter("_t"));
        // OpenedAppAction cleared the first-open flag and the referrer is now marked sent, so a
        // second open adds only an opened-app record. That gives two type-10 records, still one
        // type-2 record, and no second activity.
        tracker.openedApp();
        await("second open", () -> records(STREAM, "first-open-key", 10).size() == 2);
        // Sleeping past the one-second interval and idling again gives any late referrer record
        // time to arrive before the count is checked.
        Thread.sleep(1500L);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, records(STREAM, "first-open-key", 2).size());
        assertEquals(null, shadowOf(context).getNextStartedActivity());
    }

    @Test
    public void displayedItemsSendsTheItems() throws Exception {
        newTracker("job-4", 1).displayedItems(item("sku-4"));
        Map<String, String> record = awaitRecord(STREAM, "job-4", 101);
        // _item is Base64 without line wraps. Decoded, it holds the item's fields as _key=value
        // pairs, for example the stock of 5 set by item() as _est=5.
        String item = new String(Base64.decode(record.get("_item"), Base64.NO_WRAP));
        assertTrue(item, item.contains("_es=sku-4") && item.contains("_ecy=JPY") && item.contains("_est=5"));
    }

    @Test
    public void addedToShippingCartSendsTheItems() throws Exception {
        newTracker("job-5", 1).addedToShippingCart(item("sku-5"));
        Map<String, String> record = awaitRecord(STREAM, "job-5", 102);
        String item = new String(Base64.decode(record.get("_item"), Base64.NO_WRAP));
        // item() sets a quantity of 2 and an amount of 600, and the amount is sent as a decimal,
        // 600.0.
        assertTrue(item, item.contains("_es=sku-5") && item.contains("_eq=2") && item.contains("_ea=600.0"));
    }

    @Test
    public void boughtItemsSendsTheOrder() throws Exception {
        newTracker("job-6", 1).boughtItems("order-6", 1000, 100, 50, 80, item("sku-6"));
        Map<String, String> record = awaitRecord(STREAM, "job-6", 105);
        assertEquals("order-6", record.get("_eo"));
        // The order's money values are sent as decimals, so 1000 arrives as "1000.0".
        assertEquals("1000.0", record.get("_ez"));
        assertEquals("100.0", record.get("_ed"));
        assertEquals("50.0", record.get("_ef"));
        assertEquals("80.0", record.get("_et"));
        assertNotNull(record.get("_item"));
    }

    @Test
    public void registeredMemberSendsTheMember() throws Exception {
        newTracker("job-7", 1).registeredMember(new Member.Builder().sex(Member.Sex.Female)
                .generation(Member.Generation.Thirties).occupation("cook").residence("Osaka").build());
        Map<String, String> record = awaitRecord(STREAM, "job-7", 20);
        // Female is sent as 2 and Thirties as 30.
        assertEquals("2", record.get("_sx"));
        assertEquals("30", record.get("_gn"));
        assertEquals("cook", record.get("_oc"));
        assertEquals("Osaka", record.get("_pf"));
    }

    @Test
    public void loggedInSendsTheHashedAccountId() throws Exception {
        newTracker("job-8", 1).loggedIn(new Member.Builder().accountId("abc").build());
        Map<String, String> record = awaitRecord(STREAM, "job-8", 21);
        // The account id is not sent as given: "abc" arrives as this fixed 64-hex-digit digest.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", record.get("_ac"));
    }

    @Test
    public void endSessionSendsTheClosedAppEventAtOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // With a 60 s interval, a closed-app record arriving within the wait shows that endSession
        // sends at once instead of waiting for the queue.
        Nex8Tracker tracker = newTracker("job-9", 60);
        tracker.startSession(activity);
        tracker.endSession(activity);
        Map<String, String> record = awaitRecord(STREAM, "job-9", 12);
        // The test expects _q of 0 for a session that ends immediately after it starts.
        assertEquals("0", record.get("_q"));
    }

    @Test
    public void optOutTrackingOpensTheOptOutUrlWithTheAdvertisingId() throws Exception {
        newTracker("job-10", 60).optOutTracking();
        // The advertising-id lookup is asynchronous, so the test waits until some activity has
        // been started.
        await("opt-out page", () -> shadowOf(context).peekNextStartedActivity() != null);
        Intent view = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://tracking.sdk.example/optout", view.getData().buildUpon().clearQuery().toString());
        // With its query removed, the URL is the opt-out page. _t is expected to be 36 characters
        // long, the same length checked for _t in stored records.
        assertEquals(36, view.getData().getQueryParameter("_t").length());
    }

    @Test
    public void getOptOutUrlHandsTheUrlToTheCallback() throws Exception {
        String[] url = new String[1];
        newTracker("job-11", 60).getOptOutURL(optOutUrl -> url[0] = optOutUrl);
        await("opt-out URL", () -> url[0] != null);
        assertTrue(url[0], url[0].startsWith("https://tracking.sdk.example/optout?_t="));
    }

    @Test
    public void installReferrerBroadcastIsStoredAndSentOnceByTheLiveTracker() throws Exception {
        newTracker("job-12", 1);
        // The running tracker picks up the INSTALL_REFERRER broadcast. It stores the referrer,
        // sends a type-2 record and marks the referrer as sent.
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=store"));
        await("referrer stored", () -> "utm_source=store".equals(TrackingSettings.getInstallReferrer(context)));
        assertEquals("utm_source=store", awaitRecord(STREAM, "job-12", 2).get("_rr"));
        assertTrue(TrackingSettings.isInstallReferrerSent(context));
    }

    @Test
    public void storedEventsWaitForTheFlushThenGoToTheStreamWithMetadataAndLeaveTheDatabase() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Nex8Tracker tracker = newTracker("job-13", 60);
        tracker.displayedItems(item("sku-13"));
        await("stored row", () -> storedRows() == 1);
        // With a 60 s interval the row is stored, but no type-101 record exists yet.
        assertEquals(null, findRecord(STREAM, "job-13", 101));
        // Starting and ending a session sends the stored row along with the closed-app record,
        // after which the table empties.
        tracker.startSession(activity);
        tracker.endSession(activity);
        Map<String, String> record = awaitRecord(STREAM, "job-13", 101);
        awaitRecord(STREAM, "job-13", 12);
        await("empty table", () -> storedRows() == 0);
        assertEquals(36, record.get("_t").length());
        // _k and _c are both expected to lie within 30 s of the current time in seconds.
        long now = System.currentTimeMillis() / 1000L;
        assertTrue(Math.abs(now - Long.parseLong(record.get("_k"))) < 30);
        assertTrue(Math.abs(now - Long.parseLong(record.get("_c"))) < 30);
    }

    @Test
    public void eachAppKeyGetsItsOwnServerConfigWhoseSessionKeyTheEventsCarry() throws Exception {
        newTracker("job-14a", 1).openedApp();
        newTracker("job-14b", 1).openedApp();
        // awaitRecord matches _x against the session key the server made for each _y key.
        awaitRecord(STREAM, "job-14a", 10);
        awaitRecord(STREAM, "job-14b", 10);
        // Different app keys get different session keys, so records filtered by one key never
        // match the other.
        assertFalse(sessionKeyOf("job-14a").equals(sessionKeyOf("job-14b")));
    }
}
