/*
 * A single test covering opt-out from start to finish. A row is stored before opting out. The
 * opt-out URL is then fetched the way a browser would fetch it. Finally a new tracker's call is
 * refused, and the rows stored earlier are dropped.
 */
package net.brinenor.tracking.android;

import static org.junit.Assert.assertFalse;

import android.util.Log;

import com.amazonaws.services.kinesis.AmazonKinesisClient;

import org.junit.Test;

/**
 * An opted-out device stays opted out at the server for the rest of the process, so this runs in
 * its own test class (surefire gives each class a new process, and so a new advertising id).
 */
public class OptOutTest extends TrackingTestBase {

    @Test
    public void afterTheOptOutPageNoEventIsStoredAndStoredRowsAreDropped() throws Exception {
        // A 60-second interval keeps the event in nex8tracking.db instead of sending it, which
        // leaves a row to be dropped later.
        newTracker("optout-a", 60).displayedItems(item("sku-before"));
        await("stored row", () -> storedRows() == 1);
        String[] url = new String[1];
        newTracker("optout-b", 60).getOptOutURL(optOutUrl -> url[0] = optOutUrl);
        await("opt-out URL", () -> url[0] != null);
        RequestManager.fetchBytes(url[0]); // the user opens the page
        // A one-second interval lets this tracker's queue run within the wait, and it then finds
        // the device opted out.
        Nex8Tracker tracker = newTracker("optout-c", 1);
        tracker.displayedItems(item("sku-after"));
        await("Cannot tracking.", () -> logged(Log.WARN, "Cannot tracking."));
        await("dropped rows", () -> logged(Log.WARN, "Drop unsent records.") && storedRows() == 0);
        // TrackingJobsTest reads type 101 as the displayed-items record. No _g=101 record here
        // means neither the row stored before opt-out nor the call made after it reached the
        // stream.
        assertFalse(AmazonKinesisClient.getStreamRecords(STREAM).stream().anyMatch(r -> r.contains("_g=101")));
    }
}
