/*
 * Collects URL-encoded key=value pairs in insertion order and joins them with "&". It drops values
 * that are unset: null or empty strings and the MIN_VALUE sentinels of int, long and double.
 * Events and items use it to build request parameters, sometimes starting from a string that is
 * already built.
 */
package net.brinenor.tracking.android;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

final class ParamBuilder {

  private static final String UTF8_CHARSET = "UTF-8";

  private List<String> params = new ArrayList<String>();

  /**
   * Appends the delimiter after every entry, then removes the last character, which is the
   * one-character delimiter. For example, ["a=1", "b=2"] gives "a=1&b=2", and an empty list gives
   * an empty string.
   */
  private static String join(List<String> strings, String delimiter) {
    StringBuilder builder = new StringBuilder();
    for (String str : strings) {
      builder.append(str).append(delimiter);
    }
    if (0 < builder.length()) {
      builder.delete(builder.length() - 1, builder.length());
    }
    return builder.toString();
  }

  // Largest size of the "_t", "_c" and "_k" parameters plus one separator.
  static int getDefaultLength() {
    return new ParamBuilder().addParam("_t", AdvertisingIdLoader.ZERO_ADVERTISING_ID).addParam("_c", Long.MAX_VALUE).addParam("_k", Long.MAX_VALUE).build()
        .getBytes().length + 1;
  }

  ParamBuilder() {
    this(null);
  }

  /**
   * The initial string is added as it is, without encoding, so it must already be a built
   * parameter string such as super.toParams().
   */
  ParamBuilder(String initialParam) {
    if (null != initialParam) {
      params.add(initialParam);
    }
  }

  final ParamBuilder addParam(String key, int value) {
    if (Integer.MIN_VALUE != value) {
      encodeParam(key, value);
    }
    return this;
  }

  final ParamBuilder addParam(String key, long value) {
    if (Long.MIN_VALUE != value) {
      encodeParam(key, value);
    }
    return this;
  }

  final ParamBuilder addParam(String key, double value) {
    if (Double.MIN_VALUE != value) {
      encodeParam(key, value);
    }
    return this;
  }

  final ParamBuilder addParam(String key, String value) {
    if (!TextUtils.isEmpty(value)) {
      encodeParam(key, value);
    }
    return this;
  }

  final String build() {
    return join(params, "&");
  }

  /**
   * The key and the value are each URL-encoded as UTF-8, so a space becomes "+". If encoding
   * throws, the failure is logged and the pair is dropped.
   */
  private void encodeParam(String key, Object value) {
    try {
      this.params.add(URLEncoder.encode(key, UTF8_CHARSET) + "=" + URLEncoder.encode(String.valueOf(value), UTF8_CHARSET));
    } catch (UnsupportedEncodingException e) {
      Logger.warn("Failed to encode.", e);
    }
  }
}
