/*
 * Delivers either a result or an exception; the implementations shown check the exception first.
 */
package net.brinenor.tracking.android;

interface ResultCallback<V> {

  void onResult(V response, Exception error);
}
