/*
 * Extends the standard Future with addCallback, which returns the future so calls can be chained.
 */
package net.brinenor.tracking.android;

interface Future<V> extends java.util.concurrent.Future<V> {
	Future<V> addCallback(ResultCallback<V> callback);
}
