/*
 * Stand-in for Google Play services' exception (not served here): Play services are missing.
 */
package com.google.android.gms.common;

/**
 * Play services' class carries an int errorCode; this stub has none.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
