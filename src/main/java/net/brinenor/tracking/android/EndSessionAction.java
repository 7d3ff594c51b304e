/*
 * Waits for the server config, then queues a ClosedApplicationEvent for the given session
 * duration, passing true to enqueueEventOptionalFlush where the other actions call enqueueEvent.
 */
package net.brinenor.tracking.android;

final class EndSessionAction implements Nex8TrackerImpl.ServerConfigCallback {

  private Nex8TrackerImpl tracker;
  private long duration;

  EndSessionAction(Nex8TrackerImpl tracker, long duration) {
    this.tracker = tracker;
    this.duration = duration;
  }

  @Override
  public final void onResult(ServerConfig config) {
    tracker.eventQueue.enqueueEventOptionalFlush(new ClosedApplicationEvent(config.sessionKey, tracker.getVersionName(), tracker.getStoredReferrer(), duration), true);
  }
}
