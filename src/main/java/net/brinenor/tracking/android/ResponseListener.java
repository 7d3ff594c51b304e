/*
 * Forwards a fetched config to the FetchCallback's listener only when it is non-null and not opted
 * out; otherwise it logs a warning and stops.
 */
package net.brinenor.tracking.android;

final class ResponseListener implements TrackingSettings.ConfigCallback {

  private FetchCallback parent;

  ResponseListener(FetchCallback parent) {
    this.parent = parent;
  }

  @Override
  public final void onResult(ServerConfig serverSettings) {
    if (null == serverSettings || serverSettings.optedOut) {
      Logger.warn("Cannot tracking.");
    } else {
      parent.listener.onResult(serverSettings);
    }
  }
}
