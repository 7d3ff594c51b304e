package net.brinenor.tracking.android;

final class InstallAction implements Nex8TrackerImpl.ConfigAction {

  private Nex8TrackerImpl tracker;

  InstallAction(Nex8TrackerImpl tracker) {
    this.tracker = tracker;
  }

  @Override
  public final void onResult(ServerConfig config) {
    tracker.eventQueue.enqueue(new OpenedAppEvent(config.sessionKey, tracker.getVersionName(), tracker.getStoredReferrer()));
    // The first-open flag is cleared before attribution is requested, so later opens never take
    // this branch.
    if (ConfigLoader.isOpenAppFirst(tracker.context)) {
      ConfigLoader.clearOpenAppFirst(tracker.context);
      if (config.backgroundOptOut) {
        tracker.requestAttribution();
      }
    }
    // The referrer is sent only when one is stored and not yet marked sent; the preference
    // listener is removed before sending.
    if (ConfigLoader.hasInstallReferrer(tracker.context) && !ConfigLoader.isInstallReferrerSent(tracker.context)) {
      ConfigLoader.unregisterListener(tracker.context, tracker.referrerListener);
      tracker.sendReferrerEvent(config, ConfigLoader.getInstallReferrer(tracker.context));
    }
  }
}
