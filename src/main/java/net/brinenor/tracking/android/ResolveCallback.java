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
    String appId = (String) result;
    handleResult(appId);
  }

  /**
   * The install URL combines the tracker's own appId with the resolved one.
   */
  private void handleResult(String appId) {
    String url = ServerConfig.buildInstallUrl(tracker.appId, appId);
    tracker.openUrl(url);
  }
}
