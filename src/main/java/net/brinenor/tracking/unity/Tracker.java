/*
 * Entry point that Unity calls into the Android tracker. initializeTracker must come first; every
 * other public method checks isEnabled and, without an activity and tracker, only logs a warning.
 * Event data arrive as JSON strings with short keys and are parsed into Item and Member objects.
 * Parse errors are logged, and the event is then sent with null data or, for purchases, not sent.
 * openedApp and optOutTracking are posted to the UI thread, while the other calls run on the
 * caller's thread.
 */
package net.brinenor.tracking.unity;

import android.app.Activity;
import android.util.Log;
import android.util.SparseArray;

import net.brinenor.tracking.android.Item;
import net.brinenor.tracking.android.Member;
import net.brinenor.tracking.android.Nex8Tracker;
import net.brinenor.tracking.android.Nex8Tracking;
import net.brinenor.tracking.android.TrackingMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracking service interface for Unity.
 */
public class Tracker {
    private static final String TAG = "nex8tracking.unity";

    /**
     * Keys are the decade values accepted in the "gn" field; any other number leaves the
     * generation unset.
     */
    private static SparseArray<Member.Generation> sGenerations = new SparseArray<Member.Generation>();

    static {
        sGenerations.append(10, Member.Generation.Tenth);
        sGenerations.append(20, Member.Generation.Twenties);
        sGenerations.append(30, Member.Generation.Thirties);
        sGenerations.append(40, Member.Generation.Forties);
        sGenerations.append(50, Member.Generation.Fifties);
        sGenerations.append(60, Member.Generation.Sixties);
        sGenerations.append(70, Member.Generation.SeventiesOver);
    }

    private Activity mActivity;
    private Nex8Tracker mTracker;

    /**
     * Initialize a tracker.
     * @param activity The activity.
     * @param key The service key.
     */
    public void initializeTracker(final Activity activity, final String key) {
        // The activity is replaced on every call, even when the tracker already exists, so later
        // calls use the newest activity.
        mActivity = activity;

        if (null == mTracker) {
            // The tracker is built only once; a second call with another key keeps the first
            // tracker.
            mTracker = Nex8Tracking.newTracker(activity, key);
        } else {
            warning("The tracker has been already initialized.");
        }
    }

    /**
     * Set a tracking mode.
     * @param tag 1 for the debug mode, otherwise the release mode.
     */
    public void setTrackingMode(final int tag) {
        if (isEnabled()) {
            // Any tag other than 1, such as 0 or 2, selects Release.
            mTracker.setTrackingMode(1 == tag ? TrackingMode.Debug : TrackingMode.Release);
        }
    }

    /**
     * Opened app.
     */
    public void openedApp() {
        if (isEnabled()) {
            // Posted to the UI thread, so this method returns before the tracker call runs.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTracker.openedApp();
                }
            });
        }
    }

    /**
     * Opt-out tracking.
     */
    public void optOutTracking() {
        if (isEnabled()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTracker.optOutTracking();
                }
            });
        }
    }

    /**
     * Get the opt-out URL.
     * @param callback [out] The callback of the opt-out URL.
     */
    public void getOptOutUrl(final OptOutUrlCallback callback) {
        if (isEnabled()) {
            // The adapter passes the URL on to the given callback.
            mTracker.getOptOutURL(new OptOutCallbackAdapter(this, callback));
        }
    }

    /**
     * Start the visit.
     */
    public void startSession() {
        if (isEnabled()) {
            mTracker.startSession(mActivity);
        }
    }

    /**
     * Finish the visit.
     */
    public void endSession() {
        if (isEnabled()) {
            mTracker.endSession(mActivity);
        }
    }

    /**
     * Displayed items.
     * @param jsonString [in] The string of items.
     */
    public void displayedItems(final String jsonString) {
        // The raw JSON is logged at debug level before the enabled check, so it is logged even
        // when nothing is sent.
        debug(jsonString);

        if (isEnabled()) {
            // Receives null if the JSON is not a valid array of complete items.
            mTracker.displayedItems(tryCreateItems(jsonString));
        }
    }

    /**
     * Added to your shopping cart.
     * @param jsonString [in] The string of items.
     */
    public void addedToShippingCart(final String jsonString) {
        debug(jsonString);

        if (isEnabled()) {
            mTracker.addedToShippingCart(tryCreateItems(jsonString));
        }
    }

    /**
     * Bought something.
     * @param jsonString [in] The information.
     */
    public void boughtItems(final String jsonString) {
        debug(jsonString);

        if (isEnabled()) {
            try {
                // All five purchase keys and "items" are required: a missing one throws, so the
                // purchase is logged as a warning and not sent.
                JSONObject rootJson = new JSONObject(jsonString);
                String orderId = rootJson.getString("eo");
                double amount = rootJson.getDouble("ez");
                double discount = rootJson.getDouble("ed");
                double shipping = rootJson.getDouble("ef");
                double tax = rootJson.getDouble("et");
                JSONArray itemsJson = rootJson.getJSONArray("items");

                // The items argument can be null when one item fails to parse, yet the purchase is
                // still sent.
                mTracker.boughtItems(orderId, amount, discount, shipping, tax,
                        tryCreateItems(itemsJson));
            } catch (JSONException jsonError) {
                warning(jsonError.toString());
            }
        }
    }

    /**
     * Registered a member.
     * @param jsonString [in] The information.
     */
    public void registeredMember(final String jsonString) {
        debug(jsonString);

        if (isEnabled()) {
            mTracker.registeredMember(tryCreateMember(jsonString));
        }
    }

    /**
     * Logged in.
     * @param jsonString [in] The information.
     */
    public void loggedIn(final String jsonString) {
        debug(jsonString);

        if (isEnabled()) {
            mTracker.loggedIn(tryCreateMember(jsonString));
        }
    }

    private boolean isEnabled() {
        // Both are needed: the activity for the UI-thread and session calls, the tracker for all
        // of them.
        if (null == mActivity || null == mTracker) {
            warning("The tracker has not been initialized.");
            return false;
        }

        return true;
    }

    /**
     * Parses the text as an array; if it is not a valid array, logs a warning and returns null.
     */
    private static Item[] tryCreateItems(final String jsonString) {
        Item[] items = null;

        try {
            JSONArray array = new JSONArray(jsonString);
            items = tryCreateItems(array);
        } catch (JSONException jsonError) {
            warning(jsonError.toString());
        }

        return items;
    }

    private static Item[] tryCreateItems(final JSONArray array) {
        Item[] items = null;

        try {
            int length = array.length();
            // An empty array "[]" yields a zero-length array, not null.
            items = new Item[length];

            for (int i = 0; i < length; ++i) {
                // A single malformed item makes the whole result null.
                items[i] = tryCreateItem(array.getJSONObject(i));
            }
        } catch (JSONException jsonError) {
            warning(jsonError.toString());
            items = null;
        }

        return items;
    }

    private static Item tryCreateItem(final JSONObject itemJson) throws JSONException {
        // The ten string keys are required; a missing one throws and the caller discards every
        // item.
        Item.Builder builder = new Item.Builder()
                .category1(itemJson.getString("ec1"))
                .category2(itemJson.getString("ec2"))
                .category3(itemJson.getString("ec3"))
                .name(itemJson.getString("en"))
                .webSiteUrl(itemJson.getString("ew"))
                .appUrlScheme(itemJson.getString("eu"))
                .code(itemJson.getString("ei"))
                .sku(itemJson.getString("es"))
                .explanation(itemJson.getString("ee"))
                .currency(itemJson.getString("ecy"));

        // The numeric fields are optional and are set only when their key is present.
        if (itemJson.has("est")) {
            builder.stock(itemJson.getInt("est"));
        }

        if (itemJson.has("eq")) {
            builder.quantity(itemJson.getInt("eq"));
        }

        if (itemJson.has("ecp")) {
            builder.costPrice(itemJson.getDouble("ecp"));
        }

        if (itemJson.has("eup")) {
            builder.unitPrice(itemJson.getDouble("eup"));
        }

        if (itemJson.has("ea")) {
            builder.amountPrice(itemJson.getDouble("ea"));
        }

        return builder.build();
    }

    private static Member tryCreateMember(final String jsonString) {
        Member member = null;

        try {
            JSONObject json = new JSONObject(jsonString);
            Member.Builder builder = new Member.Builder()
                    .occupation(json.getString("oc"))
                    .residence(json.getString("pf"))
                    .accountId(json.getString("ac"));

            // "sx" is required: 0 leaves sex unset, 1 means Male, and any other value, such as 2,
            // means Female.
            int sex = json.getInt("sx");

            if (0 != sex) {
                builder.sex(1 == sex ? Member.Sex.Male : Member.Sex.Female);
            }

            if (json.has("gn")) {
                int generation = json.getInt("gn");

                // A value that is not a key, such as 25, is skipped, so no generation is set.
                if (0 <= sGenerations.indexOfKey(generation)) {
                    builder.generation(sGenerations.get(generation));
                }
            }

            if (json.has("bt")) {
                builder.birthTime(json.getInt("bt"));
            }

            // Stays null if any required key is missing or the JSON is invalid.
            member = builder.build();
        } catch (JSONException jsonError) {
            warning(jsonError.toString());
        }

        return member;
    }

    private static void debug(final String message) {
        // Every log line uses the same tag, so output can be filtered by it.
        Log.d(TAG, message);
    }

    private static void warning(final String message) {
        Log.w(TAG, message);
    }
}
