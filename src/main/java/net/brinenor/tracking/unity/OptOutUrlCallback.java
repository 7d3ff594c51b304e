package net.brinenor.tracking.unity;

/**
 * The callback of an opt-out URL.
 */
public interface OptOutUrlCallback {
    /**
     * Get the opt-out url.
     * @param url [out] The opt-out url.
     */
    void onGetOptOutUrl(String url);
}
