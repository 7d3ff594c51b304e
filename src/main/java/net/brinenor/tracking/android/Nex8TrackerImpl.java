/*
 * Tracker that turns app calls into queued events. Each tracking call validates its input and then
 * goes through dispatchWithCallback, which attaches a FetchCallback wrapping a
 * ServerConfigCallback to the asynchronous advertising id fetch. ServerConfigCallback
 * implementations such as LoginCallback and ReferrerCallback enqueue their event on the
 * EventDispatcher started in the constructor once they are handed a ServerConfig. The install
 * referrer takes its own path: InstallReceiver saves it in preferences, and
 * ReferrerPreferenceListener sees the change, unregisters itself and calls handleReferrer.
 */
package net.brinenor.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

final class Nex8TrackerImpl implements Nex8Tracker {
	final Context context;
	final String appId;
	/**
	 * settings and eventQueue are package-visible so callbacks such as LoginCallback can queue
	 * events directly.
	 */
	TrackingSettings settings;
	EventDispatcher eventQueue;
	/**
	 * Kept in a field so ReferrerPreferenceListener can unregister this exact instance after the
	 * first referrer change.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener referrerListener;
	private SessionTimer sessionTimer;
	/**
	 * Empty means not yet looked up; getVersionName fills it on demand.
	 */
	private String cachedVersion = "";

	Nex8TrackerImpl(Context context, String appId) {
		this.referrerListener = new ReferrerPreferenceListener(this);
		this.context = context;
		this.appId = appId;
		this.sessionTimer = new SessionTimer();
		this.settings = new TrackingSettings(appId);
		this.eventQueue = new EventDispatcher(context, this.settings);
		this.eventQueue.start();
		// Registering last means settings and eventQueue are already set when a referrer change
		// arrives.
		TrackingSettings.registerListener(context, this.referrerListener);
	}

	/**
	 * Logs and returns false for null or empty items, or at the first item that fails isComplete
	 * for the given kind. With three items where the second is incomplete, the check stops at the
	 * second and the third is never checked.
	 */
	private static boolean validateItems(int type, Item... items) {
		if ((items != null) && (items.length > 0)) {
			// Each element must be non-null, since isComplete is called on it directly.
			for (Item item : items) {
				if (!item.isComplete(type)) {
					Logger.error("There are invalid item parameters.");
					return false;
				}
			}
			return true;
		}
		Logger.error("No items.");
		return false;
	}

	public final void setTrackingMode(TrackingMode mode) {
		// Any mode other than TrackingMode.Debug, including null, switches debug logging off.
		Logger.setDebug(TrackingMode.Debug == mode);
	}

	public final void openedApp() {
		dispatchWithCallback(new OpenedAppAction(this));
	}

	public final void optOutTracking() {
		// Goes straight to the advertising id fetch rather than through dispatchWithCallback, with
		// OptOutTrackingCallback receiving the result.
		AdvertisingIdLoader.getInstance().fetchAdvertisingId(this.context)
				.addCallback(new OptOutTrackingCallback(this));
	}

	public final void getOptOutURL(Nex8Tracker.Callback callback) {
		// A null callback returns without starting a fetch.
		if (callback == null)
			return;
		AdvertisingIdLoader.getInstance().fetchAdvertisingId(this.context)
				.addCallback(new OptOutCallback(this, callback));
	}

	/**
	 * Items must be complete for Item.Kind.DISPLAY; cart and purchase use Item.Kind.ORDER.
	 */
	public final void displayedItems(Item... items) {
		if (!validateItems(Item.Kind.DISPLAY, items))
			return;
		dispatchWithCallback(new DisplayedItemsAction(this, items));
	}

	public final void addedToShippingCart(Item... items) {
		if (!validateItems(Item.Kind.ORDER, items))
			return;
		dispatchWithCallback(new AddToCartAction(this, items));
	}

	public final void boughtItems(String orderId,
			double amountPrice, double discountPrice, double shippingPrice,
			double taxPrice, Item... items) {
		// Dispatch needs a non-empty orderId, all four prices accepted by
		// ConfigResultHandler.isInRange and valid ORDER items. Any failed check falls through to
		// the single error log below, and nothing is dispatched.
		if (!TextUtils.isEmpty(orderId)) {
			double[] prices = { amountPrice, discountPrice, shippingPrice,
					taxPrice };
			boolean validPrices = true;
			// Stops at the first out-of-range price.
			for (double price : prices) {
				if (!ConfigResultHandler.isInRange(price)) {
					validPrices = false;
					break;
				}
			}
			if ((validPrices) && (validateItems(Item.Kind.ORDER, items))) {
				dispatchWithCallback(new BoughtItemsAction(this, orderId,
						amountPrice, discountPrice, shippingPrice, taxPrice,
						items));
				return;
			}
		}
		Logger.error("There are invalid prices.");
	}

	public final void startSession(Activity activity) {
		this.sessionTimer.onActivityStarted(activity);
	}

	public final void endSession(Activity activity) {
		long duration = this.sessionTimer.onActivityStopped(activity);
		// SessionTimer returns -1 when there is no duration to report, and then nothing is sent.
		// Any other value, such as 5000, goes to EndSessionAction as the session duration.
		if (-1L == duration)
			return;
		dispatchWithCallback(new EndSessionAction(this, duration));
	}

	public final void registeredMember(Member member) {
		if (member == null)
			return;
		dispatchWithCallback(new RegisterMemberAction(this, member));
	}

	public final void loggedIn(Member member) {
		// A login needs a member with an account id, while registeredMember only needs a non-null
		// member.
		if ((member == null) || (!member.hasAccountId())) {
			Logger.error("The loginAccountId must not be empty.");
			return;
		}
		dispatchWithCallback(new LoginCallback(this, member));
	}

	/**
	 * ReferrerPreferenceListener calls this with the newly saved referrer.
	 */
	void handleReferrer(String referrer) {
		dispatchWithCallback(new ReferrerCallback(this, referrer));
	}

	void sendReferrerEvent(ServerConfig serverConfig, String referrer) {
		// Marks the referrer as sent in settings, then queues an InstalledAppEvent whose app id
		// slot holds serverConfig.sessionKey.
		TrackingSettings.markInstallReferrerSent(this.context);
		this.eventQueue.enqueueEvent(new InstalledAppEvent(
				serverConfig.sessionKey, getVersionName(), referrer));
	}

	/**
	 * Shared path for tracking calls: the event-building callback is attached to the advertising
	 * id fetch through FetchCallback instead of running directly.
	 */
	private void dispatchWithCallback(ServerConfigCallback callback) {
		AdvertisingIdLoader.getInstance().fetchAdvertisingId(this.context)
				.addCallback(new FetchCallback(this, callback));
	}

	/**
	 * Same fetch, with ResolveCallback receiving the result.
	 */
	void requestAttribution() {
		AdvertisingIdLoader.getInstance().fetchAdvertisingId(this.context)
				.addCallback(new ResolveCallback(this));
	}

	void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(url));
		// FLAG_ACTIVITY_NEW_TASK is needed because context need not be an Activity, and starting
		// an activity from a non-Activity context without it throws.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.context.startActivity(intent);
	}

	String getStoredReferrer() {
		return TrackingSettings.getInstallReferrer(this.context);
	}

	final String getVersionName() {
		// Looks up versionName only while the cache is empty. A failed lookup caches the empty
		// string, so the next call tries again.
		if (TextUtils.isEmpty(this.cachedVersion))
			try {
				PackageInfo packageInfo = this.context
						.getPackageManager().getPackageInfo(
								this.context.getPackageName(), PackageManager.GET_ACTIVITIES);
				this.cachedVersion = packageInfo.versionName;
			} catch (Exception e) {
				this.cachedVersion = "";
			}
		return this.cachedVersion;
	}

	/**
	 * Receives the ServerConfig an event needs; LoginCallback and sendReferrerEvent put its
	 * sessionKey in the event's app id slot.
	 */
	interface ServerConfigCallback {
		void onResult(ServerConfig serverConfig);
	}
}
