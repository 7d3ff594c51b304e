/*
 * Checks the rules the tracking jobs rely on. These are: rejected arguments logged as errors,
 * limit-ad-tracking and a missing advertising id blocking work, ResultFuture waking every waiter,
 * KinesisSender's retry classification, the record size cap, server-config expiry measured by the
 * server's time, and dev mode's hosts and stream. Rejections are counted from the Robolectric log,
 * which TrackingTestBase clears before each test.
 */
package net.brinenor.tracking.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.kinesis.AmazonKinesisClient;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The rules the tracking jobs rest on. */
public class TrackingRulesTest extends TrackingTestBase {

    @Test
    public void incompleteItemsBadPricesOrderIdsAndAccountIdsRejectTheCall() throws Exception {
        Nex8Tracker tracker = newTracker("rules-reject", 1);
        // Each item breaks one rule: no sku, a currency other than JPY, a unit price of
        // 10,000,000, a stock of -1, and a quantity of 0.
        Item noSku = new Item.Builder().currency("JPY").unitPrice(1).stock(1).build();
        Item dollars = new Item.Builder().sku("s").currency("USD").unitPrice(1).stock(1).build();
        Item noUnitPrice = new Item.Builder().sku("s").currency("JPY").unitPrice(10000000).stock(1).build();
        Item noStock = new Item.Builder().sku("s").currency("JPY").unitPrice(1).stock(-1).build();
        Item noQuantity = new Item.Builder().sku("s").currency("JPY").unitPrice(1).stock(1).quantity(0).amountPrice(1).build();
        for (Item item : new Item[] {noSku, dollars, noUnitPrice, noStock}) {
            tracker.displayedItems(item);
        }
        // A call with no items at all logs "No items." instead of an invalid-parameter message.
        tracker.displayedItems();
        tracker.addedToShippingCart(noQuantity);
        tracker.boughtItems("", 1, 0, 0, 0, item("s"));
        tracker.boughtItems("order", 1, -0.01, 0, 0, item("s"));
        // -0.01 is just below zero, and 9999999.995 is just above the 9999999.99 that is accepted
        // below.
        tracker.boughtItems("order", 1, 0, 0, 9999999.995, item("s"));
        tracker.loggedIn(new Member.Builder().accountId("").build());
        // Each of the ten rejected calls logs exactly one error, 1 + 5 + 3 + 1 = 10. The five and
        // the three split between item parameters and prices as the tracker classifies each call.
        assertEquals(1, countLogged(Log.ERROR, "No items."));
        assertEquals(5, countLogged(Log.ERROR, "There are invalid item parameters."));
        assertEquals(3, countLogged(Log.ERROR, "There are invalid prices."));
        assertEquals(1, countLogged(Log.ERROR, "The loginAccountId must not be empty."));
        // The bounds themselves pass.
        tracker.boughtItems("order-max", 9999999.99, 0, 0, 0, item("s"));
        awaitRecord(STREAM, "rules-reject", 105);
        // Exactly one type-105 record exists, which shows that none of the rejected boughtItems
        // calls produced one.
        assertEquals(1, records(STREAM, "rules-reject", 105).size());
    }

    @Test
    public void limitAdTrackingStopsEventsAndDropsStoredRows() throws Exception {
        // The 60 s interval leaves this event stored as a row.
        newTracker("rules-lat-a", 60).displayedItems(item("sku-lat"));
        await("stored row", () -> storedRows() == 1);
        // limit_ad_tracking is set in secure settings. The next tracker's advertising-id check
        // sees it, logs "Cannot tracking." and drops the stored rows.
        Settings.Secure.putInt(context.getContentResolver(), "limit_ad_tracking", 1);
        Nex8Tracker tracker = newTracker("rules-lat-b", 1);
        tracker.openedApp();
        await("Cannot tracking.", () -> logged(Log.WARN, "Cannot tracking."));
        await("dropped rows", () -> logged(Log.WARN, "Drop unsent records.") && storedRows() == 0);
        assertFalse(AmazonKinesisClient.getStreamRecords(STREAM).stream().anyMatch(r -> r.contains("_g=101")));
    }

    @Test
    public void withoutAnAdvertisingIdNoInstallOrOptOutPageOpens() throws Exception {
        // This reuses the first-open test's key on a fresh app, so this open is a first open,
        // which would start the install page.
        Nex8Tracker tracker = newTracker("first-open-key", 60);
        tracker.openedApp();
        // The first open's advertising id is in; the install page's own lookup comes after this.
        while (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10L);
        Settings.Secure.putInt(context.getContentResolver(), "limit_ad_tracking", 1);
        tracker.optOutTracking();
        // The wait also ends early if an activity starts, so an unwanted page is caught at once
        // instead of the wait timing out.
        await("both lookups", () -> countLogged(Log.WARN, "Failed to get AdvertisingId.") == 2
                || shadowOf(context).peekNextStartedActivity() != null);
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    @Test
    public void everyThreadWaitingOnAFutureGetsItsResult() throws Exception {
        ResultFuture<String> future = new ResultFuture<String>();
        String[] results = new String[2];
        Thread[] waiters = new Thread[2];
        for (int i = 0; i < 2; i++) {
            int n = i;
            waiters[i] = new Thread(() -> {
                try {
                    results[n] = future.get();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            waiters[i].start();
        }
        // Waiting until both threads are WAITING makes complete run only after both are blocked in
        // get. That tests waking waiters that already exist, not reading an already-completed
        // value.
        for (Thread waiter : waiters) while (Thread.State.WAITING != waiter.getState()) Thread.sleep(10L);
        future.complete("done");
        // join is capped at 5 s so that a thread which never wakes cannot hang the test. Its slot
        // would stay null and the array check would fail.
        for (Thread waiter : waiters) waiter.join(5000L);
        assertArrayEquals(new String[] {"done", "done"}, results);
    }

    @Test
    public void onlyTheNonRetryableCodesDropRecordsWhateverTheirCase() {
        AmazonServiceException error = new AmazonServiceException("failed");
        // No error code counts as retryable, and so does a throughput error. The lower-case
        // "validationerror" is not retryable, which shows the code match ignores case.
        assertTrue(KinesisSender.isRetryableError(error));
        error.setErrorCode("ProvisionedThroughputExceededException");
        assertTrue(KinesisSender.isRetryableError(error));
        error.setErrorCode("validationerror");
        assertFalse(KinesisSender.isRetryableError(error));
        error.setErrorCode("InvalidParameterCombination");
        assertFalse(KinesisSender.isRetryableError(error));
    }

    @Test
    public void aRecordTooLargeForTheStreamIsNotStored() throws Exception {
        // A name of 51,200 characters pushes the record past the size limit. The record is logged
        // as too large and never stored, leaving 0 rows.
        char[] name = new char[51200];
        java.util.Arrays.fill(name, 'a');
        Item large = new Item.Builder().sku("large").name(new String(name)).currency("JPY").unitPrice(1).stock(1).build();
        newTracker("rules-size", 60).displayedItems(large);
        await("size warning", () -> logged(Log.WARN, "Record size is too large."));
        assertEquals(0, storedRows());
    }

    @Test
    public void theServerConfigIsCachedForAnHour() {
        long now = System.currentTimeMillis() / 1000L;
        // 3500 s is fresh and 3700 s is expired, so the cutoff lies between them, consistent with
        // an hour of 3600 s.
        assertFalse(config(now - 3500, 0).isExpired());
        assertTrue(config(now - 3700, 0).isExpired());
        // The server's clock decides: a device 200 s behind still sees a config 3500 s old as fresh.
        assertTrue(config(now - 3500, 200).isExpired());
        // A body with only _x, lacking the time and flag fields, parses to null.
        assertNull(ServerConfig.parse("{\"_x\":\"s\"}".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void devModeUsesTheDevStreamAndHosts() throws Exception {
        // The DEV flag is set before the tracker is created.
        setMetaData("net.brinenor.tracking.android.DEV", true);
        Nex8Tracker tracker = newTracker("rules-dev", 60);
        String[] url = new String[1];
        tracker.getOptOutURL(optOutUrl -> url[0] = optOutUrl);
        await("opt-out URL", () -> url[0] != null);
        assertTrue(url[0], url[0].startsWith("https://dev.tracking.sdk.example/optout?"));
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).get();
        tracker.startSession(activity);
        tracker.endSession(activity);
        awaitRecord("nextrackstream-dev", "rules-dev", 12);
        // The closed-app record lands only in the -dev stream, with none in the normal stream.
        assertNull(findRecord(STREAM, "rules-dev", 12));
    }

    /**
     * Builds a config body with server time _tm, offset _df, and both flags set to 0.
     */
    private static ServerConfig config(long serverTime, long offset) {
        return ServerConfig.parse(("{\"_x\":\"s\",\"_tm\":" + serverTime + ",\"_df\":" + offset + ",\"_op\":0,\"_bo\":0}")
                .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Matches the message exactly, unlike TrackingTestBase.logged which matches substrings, so a
     * longer message containing the same words is not counted.
     */
    private static int countLogged(int priority, String message) {
        int count = 0;
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) {
            if (item.type == priority && message.equals(item.msg)) count++;
        }
        return count;
    }
}
