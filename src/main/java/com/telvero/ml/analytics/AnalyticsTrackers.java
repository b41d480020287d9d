/*
 * Lazily creates and caches one analytics Tracker per AnalyticsTarget behind a process-wide
 * singleton. initialize2 must run exactly once before getInstance2; a second initialize2 or an
 * early getInstance2 throws IllegalStateException. getTracker builds a target's tracker from the
 * R.xml.app_tracker configuration on first request and returns the cached one afterwards, all
 * under the instance lock.
 */
package com.telvero.ml.analytics;

import android.content.Context;

import com.comviva.palmleaf.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/// class for google analytics
public final class AnalyticsTrackers {

    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     */
    public enum AnalyticsTarget {
        APP }


    private static AnalyticsTrackers instance;

    private final Map<AnalyticsTarget,Tracker> trackers = new HashMap<>();
    private final Context context;

    private AnalyticsTrackers(Context context) {
        // Keeping the application context rather than the caller's keeps the long-lived singleton
        // from holding on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized void initialize2(Context context) {
        if (instance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        instance = new AnalyticsTrackers(context);
    }

    public static synchronized AnalyticsTrackers getInstance2() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return instance;
    }

    public synchronized Tracker getTracker(AnalyticsTarget target) {
        // Check-then-create is atomic because the method is synchronized, so each target gets only
        // one tracker.
        if (!trackers.containsKey(target)) {

            Tracker tracker;
            switch (target) {
                case APP:
                    tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.app_tracker);
                    break;
                default:
                    // Reached only if a target is added to the enum without a matching case here.
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }

            trackers.put(target, tracker);
        }

        return trackers.get(target);
    }

}
