/*
 * Stores a finished config request's result in TrackingSettings.config and hands that same value
 * to the caller's callback; the result may be null after an error, and a null config makes the
 * next lookup refetch. Also holds static numeric range checks.
 */
package net.brinenor.tracking.android;

class ConfigResultHandler implements ResultCallback {
    private TrackingSettings owner;
    private TrackingSettings.ConfigCallback callback;
    ConfigResultHandler() {
    }
    ConfigResultHandler(TrackingSettings owner, TrackingSettings.ConfigCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onResult(Object value, Exception error) {
        this.onConfigLoaded((ServerConfig) value, error);
    }

    private void onConfigLoaded(ServerConfig config, Exception error) {
        if (null != error) {
            Logger.error("Failed to get configuration.", error);
        }
        owner.config = config;
        callback.onResult(owner.config);
    }

    // Checks the first four values.
    static boolean allInRange(double... values) {
        for (int i = 0; i < 4; i++) {
            if (!isInRange(values[i])) {
                return false;
            }
        }
        return true;
    }
    static boolean isInRange(double value) {
        // The bounds are inclusive: 0.0 and 9999999.99 pass, while -0.01 and 10000000.0 fail, and
        // NaN fails both comparisons.
        return ((0.0 <= value) && (9999999.99 >= value));
    }
}
