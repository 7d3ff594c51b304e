/*
 * Holds a registered Member until the server config arrives, then queues a RegisteredMemberEvent
 * with the config's session key and the tracker's version name and stored referrer.
 */
package net.brinenor.tracking.android;

final class RegisterMemberAction implements Nex8TrackerImpl.ServerConfigCallback {

  private Nex8TrackerImpl tracker;
  private Member member;

  RegisterMemberAction(Nex8TrackerImpl tracker, Member member) {
    this.tracker = tracker;
    this.member = member;
  }

  @Override
  public final void onResult(ServerConfig config) {
    tracker.eventQueue.enqueueEvent(new RegisteredMemberEvent(config.sessionKey, tracker.getVersionName(), tracker.getStoredReferrer(), member));
  }
}
