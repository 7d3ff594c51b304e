/*
 * Measures a session as the span from the first open activity starting to the last one stopping,
 * tracking activities by their hash code.
 */
package net.brinenor.tracking.android;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

final class SessionTimer {

  private Set<Integer> openActivities = new HashSet<Integer>();
  private long startTime = 0;

  final void onActivityStarted(Activity activity) {
    if (null != activity) {
      if (0 == openActivities.size()) {
        startTime = System.currentTimeMillis();
      }
      openActivities.add(activity.hashCode());
    }
  }

  // Returns the session length in seconds once the last activity stops, otherwise -1.
  final long onActivityStopped(Activity activity) {
    long duration = -1;
    // Stopping an activity that was never started returns -1. For example, start A at 0 ms, then
    // start B; stopping A gives -1, and stopping B at 90500 ms gives 90.
    if (null != activity && openActivities.remove(activity.hashCode()) && 0 == openActivities.size()) {
      duration = (System.currentTimeMillis() - startTime) / 1000;
    }
    return duration;
  }
}
