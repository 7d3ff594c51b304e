/*
 * Receives the result of an advertising-id lookup. On failure it logs a warning and stops;
 * otherwise it builds the opt-out URL from the id and asks the tracker to open it.
 */
package net.brinenor.tracking.android;

final class OptOutTrackingCallback implements ResultCallback {

  private Nex8TrackerImpl tracker;

  OptOutTrackingCallback(Nex8TrackerImpl tracker) {
    this.tracker = tracker;
  }

  @Override
  public final void onResult(Object result, Exception exception) {
    if (null != exception) {
      Logger.warn("Failed to get AdvertisingId.", exception);
      return;
    }
    // The cast assumes that a successful lookup delivers the id as a String.
    String advertisingId = (String) result;
    handleResult(advertisingId);
  }

  /**
   * Opens the opt-out URL directly; OptOutCallback passes the same URL to a callback instead.
   */
  private void handleResult(String advertisingId) {
    String url = ServerConfig.buildOptOutUrl(advertisingId);
    tracker.openUrl(url);
  }
}
