/*
 * Holds a referrer until server configuration arrives, then passes both to the tracker's
 * sendReferrerEvent, which marks the referrer sent and queues the install event.
 */
package net.brinenor.tracking.android;

final class ReferrerCallback implements Nex8TrackerImpl.ServerConfigCallback {
	private Nex8TrackerImpl tracker;
	private String referrer;

	ReferrerCallback(Nex8TrackerImpl tracker, String referrer) {
		this.tracker = tracker;
		this.referrer = referrer;
	}

	public final void onResult(ServerConfig serverConfig) {
		this.tracker.sendReferrerEvent(serverConfig, this.referrer);
	}
}
