/*
 * Runs once the server config for an app open is available. It queues an opened-app event carrying
 * the config's session key, the app version and the stored referrer. It then handles first-open
 * attribution and any install referrer that has not yet been sent.
 */
package net.brinenor.tracking.android;

final class OpenedAppAction implements Nex8TrackerImpl.ServerConfigCallback {

  private Nex8TrackerImpl tracker;

  OpenedAppAction(Nex8TrackerImpl tracker) {
    this.tracker = tracker;
  }

  @Override
  public final void onResult(ServerConfig config) {
    // The event is queued on every call, whatever the first-open and referrer flags say.
    tracker.eventQueue.enqueueEvent(new OpenedAppEvent(config.sessionKey, tracker.getVersionName(), tracker.getStoredReferrer()));
    // The first-open flag is cleared before attribution is requested, so later opens never take
    // this branch.
    if (TrackingSettings.isOpenAppFirst(tracker.context)) {
      TrackingSettings.clearOpenAppFirst(tracker.context);
      if (config.backgroundOptOut) {
        tracker.requestAttribution();
      }
    }
    // The referrer is sent only when one is stored and not yet marked sent; the preference
    // listener is removed before sending.
    if (TrackingSettings.hasInstallReferrer(tracker.context) && !TrackingSettings.isInstallReferrerSent(tracker.context)) {
      TrackingSettings.unregisterListener(tracker.context, tracker.referrerListener);
      tracker.sendReferrerEvent(config, TrackingSettings.getInstallReferrer(tracker.context));
    }
  }
}
