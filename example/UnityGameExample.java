/*
 * Drives the game-side Tracker from start to finish under Robolectric, which supplies the Activity
 * the bridge needs, and passes every tracking call its data as JSON strings with short keys. After
 * a fixed two-second pump of the main looper, endSession is called. The test then polls the
 * Kinesis client's record list for the stream until at least seven records appear, and prints
 * them. Last, it calls LenovoTracker and prints every broadcast the application recorded. SDK
 * callbacks are delivered on the main looper, so waitUntil idles that looper on each pass.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.amazonaws.services.kinesis.AmazonKinesisClient;
import com.galrovel.android.sdk.zplayad.tracker.LenovoTracker;

import net.brinenor.tracking.unity.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays a Unity game's part (Unity itself isn't rebuilt): Robolectric gives the Activity that the
 * Unity player would, and the game calls the bridge with its JSON strings.
 * Run: mvn -B test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
    /**
     * Two items as one JSON array, used by displayedItems and addedToShippingCart and placed
     * inside the boughtItems order under "items". In each item ea is eq times eup: 1 × 500 = 500
     * and 2 × 150 = 300. The order's ez of 800 is their sum.
     */
    private static final String ITEMS = "[{\"ec1\":\"drink\",\"ec2\":\"tea\",\"ec3\":\"green\",\"en\":\"Sencha\",\"ew\":\"https://shop.example/sencha\","
            + "\"eu\":\"shop://sencha\",\"ei\":\"T1\",\"es\":\"sku-sencha\",\"ee\":\"Leaf tea\",\"ecy\":\"JPY\",\"est\":3,\"eq\":1,\"eup\":500,\"ea\":500},"
            + "{\"ec1\":\"food\",\"ec2\":\"sweets\",\"ec3\":\"mochi\",\"en\":\"Daifuku\",\"ew\":\"https://shop.example/daifuku\","
            + "\"eu\":\"shop://daifuku\",\"ei\":\"F2\",\"es\":\"sku-daifuku\",\"ee\":\"Bean cake\",\"ecy\":\"JPY\",\"est\":8,\"eq\":2,\"eup\":150,\"ea\":300}]";

    @Test
    public void playTheGame() throws Exception {
        // create() runs onCreate, so the activity is already created when initializeTracker
        // receives it.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Tracker tracker = new Tracker();
        tracker.initializeTracker(activity, "unity-example-key");
        tracker.setTrackingMode(1);
        tracker.openedApp();
        tracker.startSession();
        tracker.displayedItems(ITEMS);
        tracker.addedToShippingCart(ITEMS);
        tracker.boughtItems("{\"eo\":\"order-1001\",\"ez\":800,\"ed\":0,\"ef\":0,\"et\":64,\"items\":" + ITEMS + "}");
        tracker.registeredMember("{\"oc\":\"student\",\"pf\":\"Tokyo\",\"ac\":\"player-1\",\"sx\":2,\"gn\":20}");
        tracker.loggedIn("{\"oc\":\"student\",\"pf\":\"Tokyo\",\"ac\":\"player-1\",\"sx\":2,\"gn\":20,\"bt\":20000101}");
        tracker.getOptOutUrl(url -> System.out.println("Opt-out URL: " + url));
        // The player plays for two seconds; the SDK's callbacks arrive on the main looper.
        waitUntil(() -> false, 2000L);
        tracker.endSession();
        // Ends at seven records or at 20 s, whichever comes first. A shortfall is not reported,
        // and the loop below just prints fewer records.
        waitUntil(() -> AmazonKinesisClient.getStreamRecords("nextrackstream").size() >= 7, 20000L);
        System.out.println("Records in the stream nextrackstream:");
        for (String record : AmazonKinesisClient.getStreamRecords("nextrackstream")) {
            System.out.println("  " + record);
        }

        LenovoTracker.track(activity, "10086", "open");
        for (Intent broadcast : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            System.out.println("Broadcast " + broadcast.getAction() + ": " + broadcast.getStringExtra("tracker"));
        }
    }

    /**
     * Checks the condition before each pass, then idles the main looper and sleeps 50 ms. At the
     * deadline it returns quietly, whereas TrackingTestBase.await fails the test.
     */
    private static void waitUntil(java.util.function.BooleanSupplier done, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50L);
        }
    }
}
