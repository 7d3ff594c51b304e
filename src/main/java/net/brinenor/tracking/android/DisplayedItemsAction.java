/*
 * Keeps the displayed items until the server config arrives, then queues a DisplayedItemsEvent
 * with the config's session key and the tracker's version name and stored referrer.
 */
package net.brinenor.tracking.android;

final class DisplayedItemsAction implements Nex8TrackerImpl.ServerConfigCallback {

  private Nex8TrackerImpl tracker;
  private Item[] items;

  DisplayedItemsAction(Nex8TrackerImpl tracker, Item[] items) {
    this.tracker = tracker;
    this.items = items;
  }

  @Override
  public final void onResult(ServerConfig config) {
    tracker.eventQueue.enqueueEvent(new DisplayedItemsEvent(config.sessionKey, tracker.getVersionName(), tracker.getStoredReferrer(), items));
  }
}
