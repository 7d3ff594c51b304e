package net.brinenor.tracking.android;

import java.util.Map;

interface Request<V> {

  String getMethod();

  String getUrl();

  Map<String, String> getHeaders();

  String getBody();

  /**
   * Turns the raw response bytes into the result type V.
   */
  V parse(byte[] data);
}
