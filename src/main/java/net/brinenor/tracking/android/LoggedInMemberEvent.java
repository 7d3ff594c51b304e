/*
 * Member event with fixed type code 21 for a login. Its toString prefixes the member event's
 * description with a login tag.
 */
package net.brinenor.tracking.android;

final class LoggedInMemberEvent extends MemberEvent {
	private static final int LOGGED_IN_TYPE = 21;

	LoggedInMemberEvent(String appId, String appVersion,
			String referrer, Member member) {
		super(LOGGED_IN_TYPE, appId, appVersion, referrer,
				member);
	}

	public final String toString() {
		return "[LoggedIn member] " + super.toString();
	}
}
