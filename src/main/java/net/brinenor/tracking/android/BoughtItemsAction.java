/*
 * Holds a purchase's order id, four prices and items until the server config is known. onResult
 * then builds a BoughtItemsEvent with the config's session key and the tracker's version name and
 * stored referrer, and enqueues it.
 */
package net.brinenor.tracking.android;

final class BoughtItemsAction implements Nex8TrackerImpl.ServerConfigCallback {

  private Nex8TrackerImpl tracker;
  private String orderId;
  private double amountPrice;
  private double discountPrice;
  private double shippingPrice;
  private double taxPrice;
  private Item[] items;

  BoughtItemsAction(Nex8TrackerImpl tracker,
      String orderId,
      double amountPrice,
      double discountPrice,
      double shippingPrice,
      double taxPrice,
      Item[] items) {
    this.tracker = tracker;
    this.orderId = orderId;
    this.amountPrice = amountPrice;
    this.discountPrice = discountPrice;
    this.shippingPrice = shippingPrice;
    this.taxPrice = taxPrice;
    this.items = items;
  }

  /**
   * The version name and referrer are read when the config arrives, not when the action was
   * created.
   */
  @Override
  public final void onResult(ServerConfig config) {
    tracker.eventQueue.enqueueEvent(new BoughtItemsEvent(config.sessionKey, tracker.getVersionName(),
        tracker.getStoredReferrer(),
        orderId,
        amountPrice,
        discountPrice,
        shippingPrice,
        taxPrice,
        items));
  }
}
