/*
 * The public tracking interface: session start and end are tied to activities, and commerce and
 * member events are reported through the other methods. The opt-out URL is handed to a Callback
 * rather than returned.
 */
package net.brinenor.tracking.android;

import android.app.Activity;

public interface Nex8Tracker {

  void startSession(Activity activity);

  void endSession(Activity activity);

  void loggedIn(Member member);

  void openedApp();

  void displayedItems(Item... items);

  void addedToShippingCart(Item... items);

  void boughtItems(String orderId, double amountPrice, double discountPrice, double shippingPrice, double taxPrice, Item... items);

  void registeredMember(Member member);

  void setTrackingMode(TrackingMode mode);

  void optOutTracking();

  void getOptOutURL(Callback callback);

  interface Callback {

    void onGetOptoutUrl(String url);
  }
}
