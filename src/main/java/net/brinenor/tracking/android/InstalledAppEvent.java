/*
 * Event subclass for an app install, created with type code 2, whose toString prefixes the base
 * text with a label.
 */
package net.brinenor.tracking.android;

/**
 * Installed the app.
 */
final class InstalledAppEvent extends Event {
    private static final int TYPE_INSTALLED = 2;

    InstalledAppEvent(final String appId, final String appVersion, final String referrer) {
        super(TYPE_INSTALLED, appId, appVersion, referrer);
    }

    @Override
    public final String toString() {
        return "[Installed application] " + super.toString();
    }
}
