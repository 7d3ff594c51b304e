/*
 * An Event with code 12 that records how long the application was open; the duration goes into
 * both the toString text and the request parameters.
 */
package net.brinenor.tracking.android;

final class ClosedApplicationEvent extends Event {

  private static final int CLOSED_APPLICATION_CODE = 12;
  private final long duration;

  ClosedApplicationEvent(String sessionKey, String versionName, String referrer, long duration) {
    super(CLOSED_APPLICATION_CODE, sessionKey, versionName, referrer);
    this.duration = duration;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder("[Closed application] ");
    builder.append(super.toString());
    builder.append(", {");
    builder.append("duration: ").append(duration);
    builder.append("}");
    return builder.toString();
  }

  /**
   * Adds duration as _q after the base parameters; ParamBuilder skips it only when it equals
   * Long.MIN_VALUE, so negative durations are still sent.
   */
  @Override
  protected final String toParams() {
    String eventParams = super.toParams();
    return new ParamBuilder(eventParams).addParam("_q", duration).build();
  }
}
