/*
 * Holds the items added to the cart until a server config arrives, then queues an AddedToCartEvent
 * with the config's session key, version name and stored referrer.
 */
package net.brinenor.tracking.android;

final class AddToCartAction implements Nex8TrackerImpl.ServerConfigCallback {

  private Nex8TrackerImpl tracker;
  private Item[] items;

  AddToCartAction(Nex8TrackerImpl tracker, Item[] items) {
    this.tracker = tracker;
    this.items = items;
  }

  @Override
  public final void onResult(ServerConfig config) {
    tracker.eventQueue.enqueueEvent(new AddedToCartEvent(config.sessionKey, tracker.getVersionName(), tracker.getStoredReferrer(), items));
  }
}
