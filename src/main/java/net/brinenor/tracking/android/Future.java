package net.brinenor.tracking.android;

/**
 * Standard future plus a hook to register a completion callback.
 */
abstract interface Future<V> extends java.util.concurrent.Future<V> {
	public abstract Future<V> addCallback(ResultCallback<V> callback);
}
