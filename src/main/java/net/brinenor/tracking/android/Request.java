/*
 * Describes an HTTP request's target and parameters, and parses the response bytes into V.
 */
package net.brinenor.tracking.android;

import java.util.Map;

interface Request<V> {

  String getHost();

  String getScheme();

  Map<String, String> getParameters();

  String getPath();

  V parse(byte[] data);
}
