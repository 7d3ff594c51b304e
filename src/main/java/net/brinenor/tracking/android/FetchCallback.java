package net.brinenor.tracking.android;

/**
 * Takes the advertising id and, on success, fetches the server config, which ResponseListener
 * passes on to the listener.
 */
final class FetchCallback implements ResultCallback {

  final Nex8TrackerImpl.ServerConfigCallback listener;
  private Nex8TrackerImpl tracker;

  FetchCallback(Nex8TrackerImpl tracker, Nex8TrackerImpl.ServerConfigCallback listener) {
    this.tracker = tracker;
    this.listener = listener;
  }

  @Override
  public final void onResult(Object result, Exception exception) {
    String advertisingId = (String) result;
    handleResult(advertisingId, exception);
  }

  private void handleResult(String advertisingId, Exception exception) {
    // A failed advertising id lookup is only logged, and the listener is never called.
    if (null != exception) {
      Logger.warn("Cannot tracking.", exception);
    } else {
      tracker.settings.fetchConfig(advertisingId, new ResponseListener(this));
    }
  }
}
