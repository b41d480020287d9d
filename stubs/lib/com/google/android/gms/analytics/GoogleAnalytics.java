/*
 * Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics is not served).
 * It hands out in-memory trackers and "dispatches" their queued hits by logging and dropping them.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    /**
     * Hits pile up here until dispatchLocalHits is called, while the library also dispatches on
     * its own timer.
     */
    final List<Map<String, String>> pendingHits = new ArrayList<>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The configuration resource id is kept only to name the tracker. */
    public Tracker newTracker(int configResId) {
        return new Tracker(this, String.valueOf(configResId));
    }

    public synchronized void dispatchLocalHits() {
        for (Map<String, String> hit : pendingHits) {
            Log.d("GoogleAnalytics", "hit " + hit);
        }
        pendingHits.clear();
    }
}
