/*
 * Receives the result of the advertising id lookup and, on success, opens the install URL through
 * the tracker. On an exception it only logs a warning and opens nothing.
 */
package net.brinenor.tracking.android;

final class ResolveCallback implements ResultCallback {

  private Nex8TrackerImpl tracker;

  ResolveCallback(Nex8TrackerImpl tracker) {
    this.tracker = tracker;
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

  /**
   * The install URL combines the tracker's own appId with the advertising id.
   */
  private void handleResult(String advertisingId) {
    String url = ServerConfig.buildInstallUrl(tracker.appId, advertisingId);
    tracker.openUrl(url);
  }
}
