/*
 * Stand-in for Lenovo's tracking library (not served here; an analytics service, not rebuilt):
 * the callback that hears whether an event was reported.
 */
package com.a.a;

public interface a {
	void a(boolean result);
}
