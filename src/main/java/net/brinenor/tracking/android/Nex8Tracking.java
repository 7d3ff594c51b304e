/*
 * Entry point that checks the platform version and its arguments before creating a
 * Nex8TrackerImpl; if a check fails it throws rather than returning null.
 */
package net.brinenor.tracking.android;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

public final class Nex8Tracking {

  public static final String VERSION = "1.0.1";

  public static Nex8Tracker newTracker(Context context, String key) {
    if (Build.VERSION_CODES.GINGERBREAD > Build.VERSION.SDK_INT) {
      throw new IllegalStateException("The version prior to GINGERBREAD does not support.");
    }
    if (null == context) {
      throw new IllegalArgumentException("Context is null.");
    }
    if (TextUtils.isEmpty(key)) {
      throw new IllegalArgumentException("Key is empty.");
    }
    // Dev mode is set up from the context before the tracker is constructed.
    ServerConfig.initDevMode(context);
    return new Nex8TrackerImpl(context, key);
  }
}
