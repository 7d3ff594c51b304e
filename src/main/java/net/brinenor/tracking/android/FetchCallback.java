package net.brinenor.tracking.android;

/**
 * Takes the session key and, on success, fetches the server config, which ResponseListener passes
 * on to the listener.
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
    String sessionKey = (String) result;
    handleResult(sessionKey, exception);
  }

  private void handleResult(String sessionKey, Exception exception) {
    // A failed session-key lookup is only logged, and the listener is never called.
    if (null != exception) {
      Logger.warn("Cannot tracking.", exception);
    } else {
      tracker.referrerStore.fetchConfig(sessionKey, new ResponseListener(this));
    }
  }
}
