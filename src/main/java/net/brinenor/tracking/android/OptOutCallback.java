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
    String appId = (String) result;
    handleResult(appId);
  }

  /**
   * The URL goes to the caller's callback rather than being opened here.
   */
  private void handleResult(String appId) {
    String url = ServerConfig.buildOptOutUrl(appId);
    callback.onGetOptoutUrl(url);
  }
}
