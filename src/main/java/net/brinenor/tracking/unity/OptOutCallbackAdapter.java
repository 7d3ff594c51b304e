/*
 * Adapts Nex8Tracker.Callback to the Unity-facing OptOutUrlCallback by passing each received
 * opt-out URL unchanged to the wrapped callback.
 */
package net.brinenor.tracking.unity;

import net.brinenor.tracking.android.Nex8Tracker;

/**
 * The callback adapter.
 */
class OptOutCallbackAdapter implements Nex8Tracker.Callback {
    final Tracker tracker;
    final OptOutUrlCallback callback;

    OptOutCallbackAdapter(final Tracker tracker, final OptOutUrlCallback callback) {
        this.tracker = tracker;
        this.callback = callback;
    }

    @Override
    public void onGetOptoutUrl(String url) {
        callback.onGetOptOutUrl(url);
    }
}
