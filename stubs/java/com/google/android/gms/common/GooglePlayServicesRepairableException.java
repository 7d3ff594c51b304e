/*
 * Stand-in for Google Play services' exception (not served here): Play services need repair.
 */
package com.google.android.gms.common;

/**
 * Play services' class carries a connection status code and an Intent; this stub has neither.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
