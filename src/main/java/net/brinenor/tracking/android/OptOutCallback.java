/*
 * Receives the result of the advertising id lookup, builds the opt-out URL from the id with
 * ServerConfig.buildOptOutUrl, and hands it to the caller's Nex8Tracker.Callback. On an exception
 * it only logs, and the callback is never called.
 */
package net.brinenor.tracking.android;

final class OptOutCallback implements ResultCallback {

  private Nex8TrackerImpl tracker;
  private Nex8Tracker.Callback callback;

  OptOutCallback(Nex8TrackerImpl tracker, Nex8Tracker.Callback callback) {
    this.callback = callback;
  }

  @Override
  public final void onResult(Object result, Exception exception) {
    if (null != exception) {
      Logger.warn("Failed to get AdvertisingId.", exception);
      return;
    }
    String advertisingId = (String) result;
    handleResult(advertisingId);
  }

  private void handleResult(String advertisingId) {
    String url = ServerConfig.buildOptOutUrl(advertisingId);
    callback.onGetOptoutUrl(url);
  }
}
