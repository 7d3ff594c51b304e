/*
 * Captures one tracking event's identifying fields at construction and serializes them into a
 * parameter string via ParamBuilder. Device, locale and build details are added at serialization
 * time, and toBytes returns that string's bytes for storage. Subclasses extend toParams to append
 * their own parameters and toString for logging.
 */
package net.brinenor.tracking.android;

import android.os.Build;

import java.util.Locale;

class Event implements Payload {
    private final int eventType;
    private final String appId;
    private final String appVersion;
    private final long occurredTime;
    private final String referrer;

    protected Event(int eventType, String appId, String appVersion, String referrer) {
        this.eventType = eventType;
        this.appId = appId;
        this.appVersion = appVersion;
        // Stamped once, in seconds, when the event is built, so a later send keeps the original
        // time; e.g. 12345 ms becomes 12.
        this.occurredTime = System.currentTimeMillis() / 1000L;
        this.referrer = referrer;
    }

    //
    // Payload:
    //
    @Override
    public final byte[] toBytes() {
        String params = toParams();
        return params.getBytes();
    }

    //
    // Object:
    //
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("eventType: ").append(eventType).append(", ");
        builder.append("appId: ").append(appId).append(", ");
        builder.append("appVersion: ").append(appVersion).append(", ");
        builder.append("occurredTime: ").append(occurredTime).append(", ");
        builder.append("referrer: ").append(referrer);
        return builder.append("}").toString();
    }

    /**
     * The default locale is read each time this runs, not when the event was created, so a locale
     * change in between shows up in the payload.
     */
    protected String toParams() {
        ParamBuilder builder = new ParamBuilder().addParam(
                "_x", appId
        ).addParam(
                "_g", eventType
        ).addParam(
                "_a", occurredTime
        ).addParam(
                "_l", Locale.getDefault().toString()
        ).addParam(
                "_s", Nex8Tracking.VERSION
        ).addParam(
                "_b", appVersion
        ).addParam(
                "_o", Build.VERSION.RELEASE
        ).addParam(
                "_p", 2
        ).addParam(
                "_d", Build.DEVICE
        ).addParam(
                "_m", Build.MODEL
        ).addParam(
                "_rr", referrer
        );
        return builder.build();
    }
}
