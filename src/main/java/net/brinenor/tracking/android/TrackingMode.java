/*
 * The two modes a caller can pass to Nex8Tracker.setTrackingMode.
 */
package net.brinenor.tracking.android;

public enum TrackingMode {
  Debug,
  Release
}
