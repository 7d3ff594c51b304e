/*
 * Queues a logged-in event carrying the member once server configuration is available. The event's
 * app id slot gets serverConfig.sessionKey, and the version and stored referrer are read from the
 * tracker at that moment.
 */
package net.brinenor.tracking.android;

final class LoginCallback implements Nex8TrackerImpl.ServerConfigCallback {
	private Nex8TrackerImpl tracker;
	private Member member;

	LoginCallback(Nex8TrackerImpl tracker, Member member) {
		this.tracker = tracker;
		this.member = member;
	}

	public final void onResult(ServerConfig serverConfig) {
		this.tracker.eventQueue.enqueueEvent(new LoggedInMemberEvent(
				serverConfig.sessionKey, this.tracker.getVersionName(),
				this.tracker.getStoredReferrer(), this.member));
	}
}
