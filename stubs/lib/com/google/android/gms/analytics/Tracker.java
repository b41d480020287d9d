/*
 * Stand-in for Google Analytics' Tracker (play-services-analytics is not served).
 * It merges its screen name and client id into each hit and queues the hit in GoogleAnalytics.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final Map<String, String> params = new HashMap<>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        params.put("&tid", trackingId);
    }

    public void setScreenName(String screenName) {
        params.put("&cd", screenName);
    }

    public void setClientId(String clientId) {
        params.put("&cid", clientId);
    }

    /**
     * No client id is added unless setClientId was called, whereas the library supplies a
     * generated one.
     */
    public void send(Map<String, String> hit) {
        Map<String, String> merged = new HashMap<>(params);
        merged.putAll(hit);
        synchronized (analytics) {
            analytics.pendingHits.add(merged);
        }
    }
}
