/*
 * Wraps one private SharedPreferences file holding three entries: whether the app is being opened
 * for the first time, the install referrer, and whether that referrer has been sent. Each method
 * fetches the preferences afresh from the given context. Writes go through apply(), which updates
 * memory at once and writes to disk in the background.
 */
package net.brinenor.tracking.android;

import android.content.Context;
import android.content.SharedPreferences;

final class PreferenceStore {

  /**
   * Returns true until clearOpenAppFirst has stored false.
   */
  static boolean isOpenAppFirst(Context context) {
    return getPreferences(context).getBoolean(OPEN_APP_FIRST_KEY, true);
  }

  static void clearOpenAppFirst(Context context) {
    getPreferences(context).edit().putBoolean(OPEN_APP_FIRST_KEY, false).apply();
  }

  /**
   * Change listeners can use isInstallReferrerKey to react only when the referrer is written.
   */
  static void registerListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
    getPreferences(context).registerOnSharedPreferenceChangeListener(listener);
  }

  static void unregisterListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
    getPreferences(context).unregisterOnSharedPreferenceChangeListener(listener);
  }

  static boolean isInstallReferrerKey(String key) {
    return INSTALL_REFERRER_KEY.equals(key);
  }

  static void saveInstallReferrer(Context context, String referrer) {
    getPreferences(context).edit().putString(INSTALL_REFERRER_KEY, referrer).apply();
  }

  static String getInstallReferrer(Context context) {
    return getPreferences(context).getString(INSTALL_REFERRER_KEY, "");
  }

  /**
   * Tells a stored referrer apart from the default that getInstallReferrer returns when none is
   * saved.
   */
  static boolean hasInstallReferrer(Context context) {
    return getPreferences(context).contains(INSTALL_REFERRER_KEY);
  }

  static boolean isInstallReferrerSent(Context context) {
    return getPreferences(context).getBoolean(SENT_INSTALL_REFERRER_KEY, false);
  }

  static void markInstallReferrerSent(Context context) {
    getPreferences(context).edit().putBoolean(SENT_INSTALL_REFERRER_KEY, true).apply();
  }

  private static SharedPreferences getPreferences(Context context) {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  private static final String PREFS_NAME = "Nex8TrackingPreferences";
  private static final String OPEN_APP_FIRST_KEY = "net.brinenor.tracking.android.open.app.first";
  private static final String INSTALL_REFERRER_KEY = "net.brinenor.tracking.android.install.referrer";
  private static final String SENT_INSTALL_REFERRER_KEY = "net.brinenor.tracking.android.sent.install.referrer";
}
