/*
 * A MemberEvent sent with event code 20; it only adds a label in front of the inherited text in
 * toString.
 */
package net.brinenor.tracking.android;

final class RegisteredMemberEvent extends MemberEvent {

  private static final int REGISTERED_MEMBER_CODE = 20;

  RegisteredMemberEvent(String sessionKey, String versionName, String referrer, Member member) {
    super(REGISTERED_MEMBER_CODE, sessionKey, versionName, referrer, member);
  }

  @Override
  public final String toString() {
    return "[Registered member] " + super.toString();
  }
}
