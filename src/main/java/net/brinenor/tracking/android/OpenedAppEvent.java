/*
 * Base event with fixed type code 10 for an app open. Its toString tags the base description as an
 * opened application.
 */
package net.brinenor.tracking.android;

final class OpenedAppEvent extends Event {
	private static final int OPENED_TYPE = 10;

	OpenedAppEvent(String appId, String appVersion, String referrer) {
		super(OPENED_TYPE, appId, appVersion, referrer);
	}

	public final String toString() {
		return "[Opened application] " + super.toString();
	}
}
