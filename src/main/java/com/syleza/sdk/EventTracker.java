/*
 * Collects analytics events, profile values and user details in memory and sends them in batches
 * as one JSON data point. Tracking calls validate and stamp each event, then append it to the
 * cached collections. A fixed-rate task folds those caches into the pending data point and posts
 * it over HTTP when no request is running. The response callback decides whether the pending data
 * point is dropped or kept for the next flush, where newer cached data is merged into it. State
 * lives in a single lazily created instance plus static ids restored from shared preferences.
 */
package com.syleza.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.syleza.sdk.network.HttpRequest;
import com.syleza.sdk.network.HttpResponse;

public class EventTracker {
    /**
     * Singleton created by initInstance; its context and packageName come from the first caller
     * and are not replaced later.
     */
    private static EventTracker instance;
    /**
     * When set, trackEventWithValue passes each accepted event name and its parameters to
     * triggerCampaign before caching the event.
     */
    private static InAppController eventListener;
    protected static boolean autoFlushEnabled = true;
    protected static boolean initialized;
    /**
     * Static id set by initialize and read whenever a data point is built; a null userId leaves
     * the userId key out, because org.json put with a null value removes the key.
     */
    protected static Long userId;
    protected static String appId;
    private static String senderId;
    protected String packageName;
    /**
     * Items added since the last build or merge; resetCache swaps in fresh empty containers rather
     * than clearing these, so a data point that took them keeps its contents.
     */
    protected JSONArray cachedEvents;
    protected JSONObject cachedProfile;
    protected JSONObject cachedUserDetails;
    /**
     * Set in onPreExecute and cleared in the response callback; while true the batch flusher skips
     * merging and sending.
     */
    protected boolean requestInFlight;
    /**
     * Batch waiting to be sent or resent; empty when nothing is pending, which makes
     * mergeDataPoint rebuild it from scratch.
     */
    protected JSONObject dataPoint;
    /**
     * Loaded from and reset under ERRORS_KEY, and incremented once per successful response.
     */
    protected long syncCount = 0L;
    /**
     * Runs only when AccountUtils returns an account email and no request is in flight, then
     * merges the caches into dataPoint and sends it if non-empty. Its run is synchronized on the
     * runnable itself, the same lock cacheEvent holds, so a scheduled flush cannot interleave with
     * an append.
     */
    protected final Runnable batchFlusher = new Runnable() {
        public synchronized void run() {
            SdkHelper.log(LogCategory.INCLUDE_LOCAL_DEBUG, SdkConstants.GCM_TAG, "inside the batched data logger");
            if (AccountUtils.getAccountEmail(EventTracker.this.context) != null && !EventTracker.this.requestInFlight) {
                EventTracker.this.mergeDataPoint();
                SdkHelper.log(LogCategory.INCLUDE_LOCAL_DEBUG, SdkConstants.GCM_TAG, "inside the batched data logger createOrMergeDataPoint completed : ");
                if (EventTracker.this.dataPoint.length() != 0) {
                    EventTracker.this.sendDataPoint(EventTracker.this.dataPoint);
                }

            } else {
                SdkHelper.log(LogCategory.INCLUDE_LOCAL_DEBUG, SdkConstants.GCM_TAG, "inside the batched data logger : requestInFlight : " + EventTracker.this.requestInFlight);
            }
        }
    };
    private final Context context;
    /**
     * Runs once, ten seconds after construction, on a single-thread scheduler of its own.
     */
    private final Runnable campaignFetcher = new Runnable() {
        public void run() {
            SdkHelper.warmUpCustomTabs(EventTracker.this.context);
        }
    };

    /**
     * Starts from empty caches, then replaces them with whatever loadCachedData parses from
     * preferences. The fixed-rate flush, first after 5 s and then every 15 s, is scheduled only if
     * SdkHelper holds no scheduled task yet, so a second construction adds no second schedule.
     */
    private EventTracker(Context context) {
        this.context = context;
        this.packageName = context.getPackageName();
        this.cachedEvents = new JSONArray();
        this.cachedProfile = new JSONObject();
        this.cachedUserDetails = new JSONObject();
        this.requestInFlight = false;
        initialized = true;
        this.dataPoint = new JSONObject();
        autoFlushEnabled = true;
        this.loadCachedData(context);
        if (SdkHelper.scheduledTask == null) {
            SdkHelper.log(LogCategory.INCLUDE_LOCAL_DEBUG, SdkConstants.GCM_TAG, "Inside QG : scheduledFuture is null");
            SdkHelper.scheduledTask = SdkHelper.getScheduler().scheduleAtFixedRate(this.batchFlusher, 5L, 15L, TimeUnit.SECONDS);
        }

        Executors.newSingleThreadScheduledExecutor().schedule(this.campaignFetcher, 10L, TimeUnit.SECONDS);
    }

    /**
     * Passes true, so restoreSettings skips the service start when the last one was less than a
     * day ago.
     */
    public static EventTracker getInstance(Context context) {
        return initInstance(context, true);
    }

    /**
     * Only the first call constructs the tracker and restores settings; later calls return the
     * existing instance and ignore both arguments.
     */
    protected static EventTracker initInstance(Context context, boolean restoreSettings) {
        if (instance == null) {
            instance = new EventTracker(context);
            instance.restoreSettings(restoreSettings);
        }

        return instance;
    }

    private Long getNotificationId() {
        return this.getStoredNotificationId(SdkConstants.LAST_NOTIFICATION_KEY, SdkConstants.ATTRIBUTION_WINDOW_KEY, SdkConstants.DEFAULT_ATTRIBUTION_WINDOW);
    }

    /**
     * Returns the stored id only while the stored time is within the window, taken from
     * preferences or the default, of the current time in seconds. Example: stored time 1000, now
     * 3000, window 3600 gives 2000 < 3600, so the id is returned; at now 5000 the gap of 4000
     * fails and null comes back. A missing or unparsable record gives null, and a record without
     * "id" gives 0 through optLong.
     */
    private Long getStoredNotificationId(String notificationKey, String windowKey, long attributionWindow) {
        String notificationDateMap = SdkHelper.getPrefs(this.context).getString(notificationKey, "");
        if (notificationDateMap.equals("")) {
            return null;
        } else {
            try {
                Long window = SdkHelper.getPrefs(this.context).getLong(windowKey, attributionWindow);
                JSONObject notificationMap = new JSONObject(notificationDateMap);
                Long timeInMilli = notificationMap.optLong("time", 0L);
                return SdkHelper.currentTimeSeconds() - timeInMilli < window ? notificationMap.optLong("id") : null;
            } catch (JSONException e) {
                SdkHelper.log(LogCategory.INCLUDE_LOCAL_DEBUG, SdkConstants.SETTINGS_TAG, "JSONException in getting the notification id from preferences");
                return null;
            }
        }
    }

    private Long getLastClickedNotificationId() {
        return this.getStoredNotificationId(SdkConstants.LAST_CLICK_NOTIFICATION_KEY, SdkConstants.CLICK_ATTRIBUTION_WINDOW_KEY, SdkConstants.DEFAULT_CLICK_ATTRIBUTION_WINDOW);
    }

    /**
     * syncCount is read before the parse so it survives a JSON error; the three fields are
     * assigned in order, so a bad events string leaves the profile parsed and events and user
     * details as they were.
     */
    private synchronized void loadCachedData(Context context) {
        String profileString = SdkHelper.getStringPref(context, SdkConstants.PROFILE_PREF_KEY, "{}");
        String eventsString = SdkHelper.getStringPref(context, SdkConstants.EVENTS_PREF_KEY, "[]");
        String userDetailsString = SdkHelper.getStringPref(context, SdkConstants.USER_DETAILS_PREF_KEY, "{}");
        this.syncCount = SdkHelper.getLongPref(context, SdkConstants.ERRORS_KEY, 0L);

        try {
            this.cachedProfile = new JSONObject(profileString);
            this.cachedEvents = new JSONArray(eventsString);
            this.cachedUserDetails = new JSONObject(userDetailsString);
        } catch (JSONException e) {
            SdkHelper.log(LogCategory.INCLUDE_LOCAL_DEBUG, SdkConstants.GCM_TAG, "JSONException in caching data from preferences");
        }

    }

    /**
     * Rejects null, any dot, and names longer than 64 characters: a 64-character name passes, a
     * 65-character one fails.
     */
    private boolean validateEventName(String eventName) {
        if (eventName == null) {
            return false;
        } else if (eventName.contains(".")) {
            SdkHelper.log(LogCategory.DEVELOPER_ERRORS, SdkConstants.EVENTS_TAG, "eventName should not contain \".\" ");
            return false;
        } else if (eventName.length() > 64) {
            SdkHelper.log(LogCategory.DEVELOPER_ERRORS, SdkConstants.EVENTS_TAG, "eventName should be maximum of 64 characters");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Stops at the first value SdkHelper.isJsonPrimitive rejects; an empty object passes.
     */
    protected static boolean validateParameters(JSONObject parameters) throws JSONException {
        Iterator keys = parameters.keys();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            Object o = parameters.get(key);
            if (!SdkHelper.isJsonPrimitive(o)) {
                SdkHelper.log(LogCategory.DEVELOPER_ERRORS, SdkConstants.EVENTS_TAG, "Parameter values must be instance of String, Number or Boolean");
                return false;
            }
        }

        return true;
    }

    /**
     * Returns an empty object when all three caches are empty. Otherwise the cache objects go into
     * the result by reference and resetCache then gives the tracker fresh ones; if a put throws,
     * resetCache is skipped and the caches keep their data for the next attempt.
     */
    private JSONObject buildDataPoint() {
        JSONObject json = new JSONObject();
        if (this.cachedProfile.length() == 0 && this.cachedUserDetails.length() == 0 && this.cachedEvents.length() == 0) {
            return json;
        } else {
            try {
                json.put(SdkConstants.USER_ID_KEY, userId);
                json.put(SdkConstants.DEVICE_KEY, "android");
                json.put(SdkConstants.PROFILES_KEY, this.cachedProfile);
                json.put(SdkConstants.USER_DETAILS_KEY, this.cachedUserDetails);
                json.put(SdkConstants.EVENTS_KEY, this.cachedEvents);
                this.resetCache();
            } catch (JSONException e) {
                SdkHelper.log(LogCategory.INCLUDE_LOCAL_DEBUG, SdkConstants.GCM_TAG, "JSONException in logging data point");
            }

            SdkHelper.logf(LogCategory.INCLUDE_LOCAL_DEBUG, SdkConstants.GCM_TAG, "length of json object : %s", json.length());
            return json;
        }
    }

    /**
     * Touches only dataPoint and the stored copies; the in-memory caches are left as they are.
     */
    private void clearCachedData(Context context) {
        this.dataPoint = new JSONObject();
        SdkHelper.putStringPref(SdkConstants.PROFILE_PREF_KEY, "{}", context);
        SdkHelper.putStringPref(SdkConstants.EVENTS_PREF_KEY, "[]", context);
        SdkHelper.putStringPref(SdkConstants.USER_DETAILS_PREF_KEY, "{}", context);
        SdkHelper.putLongPref(SdkConstants.ERRORS_KEY, 0L, context);
        SdkHelper.log(LogCategory.INCLUDE_LOCAL_DEBUG, SdkConstants.GCM_TAG, "dataPoint and shared preferences cleared");
    }

    /**
     * With no pending batch it builds a new one; otherwise it leaves the pending batch untouched
     * when the caches are empty, or folds them into it.
     */
    private void mergeDataPoint() {
        if (this.dataPoint.length() == 0) {
            this.dataPoint = this.buildDataPoint();
        } else {
            JSONObject newDataPoint = new JSONObject();
            // Nothing new to add, so the unsent batch stays as it is for the next send.
            if (this.cachedProfile.length() == 0 && this.cachedUserDetails.length() == 0 && this.cachedEvents.length() == 0) {
                return;
            }

            try {
                JSONObject userDetails = this.dataPoint.optJSONObject(SdkConstants.USER_DETAILS_KEY);
                JSONArray events = this.dataPoint.optJSONArray(SdkConstants.EVENTS_KEY);
                JSONObject profile = this.dataPoint.optJSONObject(SdkConstants.PROFILES_KEY);
                if (userDetails == null) {
                    userDetails = new JSONObject();
                }

                if (events == null) {
                    events = new JSONArray();
                }

                if (profile == null) {
                    profile = new JSONObject();
                }

                int i;
                // Appends into the pending batch's own array, so older events come first: pending
                // [a, b] plus cached [c] gives [a, b, c].
                for (i = 0; i < this.cachedEvents.length(); ++i) {
                    events.put(this.cachedEvents.opt(i));
                }

                Iterator key = this.cachedProfile.keys();

                String key1;
                // Cached values overwrite pending ones with the same key, so the newest profile
                // value wins; user details below follow the same rule.
                while (key.hasNext()) {
                    key1 = (String) key.next();
                    profile.put(key1, this.cachedProfile.opt(key1));
                }

                key = this.cachedUserDetails.keys();

                while (key.hasNext()) {
                    key1 = (String) key.next();
                    userDetails.put(key1, this.cachedUserDetails.opt(key1));
                }

                // Uses the current userId, so a batch merged after the id changes is sent under
                // the new id.
                newDataPoint.put(SdkConstants.USER_ID_KEY, userId);
                newDataPoint.put(SdkConstants.DEVICE_KEY, "android");
                newDataPoint.put(SdkConstants.PROFILES_KEY, profile);
                newDataPoint.put(SdkConstants.USER_DETAILS_KEY, userDetails);
                newDataPoint.put(SdkConstants.EVENTS_KEY, events);
            } catch (JSONException e) {
                SdkHelper.log(LogCategory.INCLUDE_LOCAL_DEBUG, SdkConstants.GCM_TAG, "JSONException in merging data point");
            }

            // The caches are reset only when a new data point was assigned, so a merge that put
            // nothing leaves them for the next flush.
            if (newDataPoint.length() != 0) {
                this.dataPoint = newDataPoint;
                this.resetCache();
            }

            SdkHelper.logf(LogCategory.INCLUDE_LOCAL_DEBUG, SdkConstants.GCM_TAG, "length of data point after merging : %s", this.dataPoint.length());
        }
    }

    private void resetCache() {
        this.cachedEvents = new JSONArray();
        this.cachedUserDetails = new JSONObject();
        this.cachedProfile = new JSONObject();
        SdkHelper.log(LogCategory.INCLUDE_LOCAL_DEBUG, SdkConstants.GCM_TAG, "cached data cleared");
    }

    public void trackSimpleEvent(String eventName) {
        this.trackEventWithValue(eventName, (JSONObject) null, (Double) null);
    }

    /**
     * Writes an id and time record under the given key in the shape getStoredNotificationId reads,
     * restarting that key's attribution window from now.
     */
    public void setNotificationId(String notificationKey, long id) {
        JSONObject notificationMap = new JSONObject();

        try {
            notificationMap.put("id", id);
            notificationMap.put("time", SdkHelper.currentTimeSeconds());
            SdkHelper.putStringPref(notificationKey, notificationMap.toString(), this.context);
        } catch (JSONException e) {
            SdkHelper.log(LogCategory.INCLUDE_LOCAL_DEBUG, SdkConstants.SETTINGS_TAG, "JSONException in setting notification and time");
        }

    }

    /**
     * A later value under the same name replaces the earlier one until the next build or merge.
     */
    protected <E> void addProfile(String propName, E value) {
        try {
            this.cachedProfile.put(propName, value);
            SdkHelper.logf(LogCategory.INCLUDE_LOCAL_DEBUG, SdkConstants.GCM_TAG, "length of cachedProfile : %s", this.cachedProfile.length());
        } catch (JSONException e) {
            SdkHelper.log(LogCategory.DEVELOPER_ERRORS, SdkConstants.SETTINGS_TAG, "JSONException in logging profile");
        }

    }

    /**
     * The ids are static, so they are shared by every caller and overwrite earlier values.
     */
    protected void initialize(String appId, String senderId) {
        EventTracker.senderId = senderId;
        userId = SdkHelper.getUserId(this.context);
        EventTracker.appId = appId;
        SdkHelper.logf(LogCategory.GCM, SdkConstants.SETTINGS_TAG, "%s: %s\n %s: %s\n %s: %s", SdkConstants.APP_ID_KEY, EventTracker.appId, SdkConstants.USER_ID_KEY, userId, SdkConstants.SENDER_ID_KEY, EventTracker.senderId);
    }

    public void trackEventWithParams(String eventName, JSONObject parameters) {
        this.trackEventWithValue(eventName, parameters, (Double) null);
    }

    /**
     * Parameters are checked before the name, and either failure returns without caching. A null
     * value or null parameters leaves that key out of the event, because put with null removes the
     * key.
     */
    public void trackEventWithValue(String eventName, JSONObject parameters, Double value) {
        try {
            if (parameters != null && !validateParameters(parameters)) {
                return;
            }

            if (!this.validateEventName(eventName)) {
                return;
            }

            new JSONObject();
            JSONObject event = new JSONObject();
            event.put("eventName", eventName);
            event.put("vts", value);
            event.put("parameters", parameters);
            // Both attribution ids are looked up at tracking time, so an event carries an id only
            // while its window is still open.
            Long notificationId = this.getNotificationId();
            if (notificationId != null) {
                event.put("notificationId", notificationId);
            }

            Long lastClickedNotificationId = this.getLastClickedNotificationId();
            if (lastClickedNotificationId != null) {
                event.put("lastClkdNotId", lastClickedNotificationId);
            }

            if (eventListener != null) {
                instance.eventListener.triggerCampaign(eventName, parameters);
            }

            // cacheEvent adds the timestamp and may flush before appending.
            this.cacheEvent(event);
            SdkHelper.log(LogCategory.GCM, SdkConstants.EVENTS_TAG, event.toString());
        } catch (JSONException e) {
            SdkHelper.logf(LogCategory.DEVELOPER_ERRORS, SdkConstants.EVENTS_TAG, "Error in sending events %s", e);
        }

    }

    protected void trackException(JSONObject parameters) {
        this.trackEventWithValue("qg_exception", parameters, (Double) null);
    }

    /**
     * Needs both appId and senderId stored; otherwise it only logs. With skipGetUserDetails set it
     * returns after initialize if the last service start was under 86400 s ago: last 1000 and now
     * 50000 give 49000, so no start. The time is stored only when the service is started.
     */
    protected void restoreSettings(boolean skipGetUserDetails) {
        String appId = SdkHelper.getPrefs(this.context).getString(SdkConstants.APP_ID_KEY, "");
        String senderId = SdkHelper.getPrefs(this.context).getString(SdkConstants.SENDER_ID_KEY, "");
        if (!senderId.equals("") && !appId.equals("")) {
            this.initialize(appId, senderId);
            if (skipGetUserDetails) {
                long timeInMilli = SdkHelper.getPrefs(this.context).getLong(SdkConstants.LAST_USER_DETAILS_TIME_KEY, 0L);
                if (SdkHelper.currentTimeSeconds() - timeInMilli < 86400L) {
                    return;
                }
            }

            SdkHelper.startGcmService(this.context);
            SdkHelper.putLongPref(SdkConstants.LAST_USER_DETAILS_TIME_KEY, SdkHelper.currentTimeSeconds(), this.context);
        } else {
            SdkHelper.log(LogCategory.DEVELOPER_ERRORS, SdkConstants.QG_TAG, "Please call initializeSdk function in onCreate() method");
        }

    }

    /**
     * Copies each key into the cache, overwriting duplicates; keys copied before a JSONException
     * stay.
     */
    protected void addUserDetails(JSONObject userDetail) {
        try {
            Iterator key = userDetail.keys();

            while (key.hasNext()) {
                String key1 = (String) key.next();
                this.cachedUserDetails.put(key1, userDetail.get(key1));
            }

            SdkHelper.logf(LogCategory.INCLUDE_LOCAL_DEBUG, SdkConstants.GCM_TAG, "length of cachedUserDetails : %s", this.cachedUserDetails.length());
        } catch (JSONException e) {
            SdkHelper.log(LogCategory.DEVELOPER_ERRORS, SdkConstants.SETTINGS_TAG, "JSONException in logging userDetails");
        }

    }

    /**
     * Stamps the event with the current time in seconds. At 100 cached events, a flush is run on
     * the caller's thread before appending.
     */
    protected void cacheEvent(JSONObject event) {
        try {
            synchronized (this.batchFlusher) {
                event.put(SdkConstants.TIMESTAMP_KEY, SdkHelper.currentTimeSeconds());
                // The lock stays held during the flush; if the flush is skipped, for no account
                // email or a request in flight, the event is still appended, so the cache can grow
                // past 100.
                if (this.cachedEvents.length() >= 100) {
                    this.batchFlusher.run();
                }
                this.cachedEvents.put(event);

                SdkHelper.logf(LogCategory.INCLUDE_LOCAL_DEBUG, SdkConstants.GCM_TAG, "length of cachedEvents : %s", this.cachedEvents.length());
            }
        } catch (JSONException e) {
            SdkHelper.log(LogCategory.DEVELOPER_ERRORS, SdkConstants.SETTINGS_TAG, "JSONException in logging event");
        }

    }

    /**
     * The body is the object passed in, but the callback acts on the tracker's own dataPoint
     * field. The request runs on SdkHelper's executor on API 11 and later, or through
     * AsyncTask.execute otherwise.
     */
    protected void sendDataPoint(JSONObject dataPoint) {
        final HttpRequest r = HttpRequest.create(dataPoint);
        r.setHeader("Content-Type", "application/json");
        r.setHeader("appSecret", SdkHelper.signWithSecret(instance.appId));
        r.setHeader("Package-Name", instance.packageName);
        r.setUrl(SdkHelper.getBaseUrl());
        r.setCallback(new HttpRequest.ResponseCallback() {
            public void onResponse(HttpResponse r) {
                int code = r.getStatusCode();
                // Success only bumps the count; whether the batch is dropped depends on the status
                // code below.
                if (r.isSuccess()) {
                    EventTracker tracker = EventTracker.this;
                    ++tracker.syncCount;
                }

                // Any response other than a server error ends this batch; it is not resent
                if (code > 199 && code < 500) {
                    // A 404 drops the batch and the stored caches, while a 503 or any code under
                    // 200 keeps dataPoint so the next flush merges new data into it and resends.
                    EventTracker.this.dataPoint = new JSONObject();
                    EventTracker.this.clearCachedData(EventTracker.this.context);
                }

                // Cleared for every response, so the next scheduled flush can run.
                EventTracker.this.requestInFlight = false;
            }
        });
        AsyncTask getReq = new AsyncTask() {
            protected HttpResponse doRequest(HttpRequest... httpRequests) {
                return httpRequests[0].execute();
            }

            // Invokes the callback directly on the current thread; wrapping it in a Runnable does
            // not move it elsewhere.
            protected void handleResponse(final HttpResponse response) {
                super.onPostExecute(response);
                final HttpRequest req = response.getRequest();
                final HttpRequest.ResponseCallback cb = req.getCallback();
                if (cb != null) {
                    (new Runnable() {
                        public void run() {
                            cb.onResponse(response);
                        }
                    }).run();
                }

            }

            protected Object doInBackground(Object[] objects) {
                return this.doRequest((HttpRequest[]) objects);
            }

            protected void onPostExecute(Object result) {
                this.handleResponse((HttpResponse) result);
            }

            // onPreExecute runs before the background work starts, so requestInFlight is true for
            // the whole request.
            protected void onPreExecute() {
                super.onPreExecute();
                EventTracker.this.requestInFlight = true;
            }
        };
        if (Build.VERSION.SDK_INT >= 11) {
            getReq.executeOnExecutor(SdkHelper.getExecutor(), new HttpRequest[]{r});
        } else if (Build.VERSION.SDK_INT < 11) {
            getReq.execute(new HttpRequest[]{r});
        }

    }
}
