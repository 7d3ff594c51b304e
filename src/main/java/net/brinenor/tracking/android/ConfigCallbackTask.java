/*
 * Delivers the settings' current config to a callback when posted to a handler, reading
 * owner.config at run time rather than at construction.
 */
package net.brinenor.tracking.android;

final class ConfigCallbackTask implements Runnable {
    private TrackingSettings owner;
    private TrackingSettings.ConfigCallback callback;
    ConfigCallbackTask(TrackingSettings owner, TrackingSettings.ConfigCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }
    @Override
    public final void run() {
        callback.onResult(owner.config);
    }
}
