/*
 * Matches tracked events against stored in-app campaigns and shows the first match as an overlay
 * on the current activity, while also acting as the app's activity lifecycle listener. Campaigns
 * live in one static JSON object keyed by notification id, loaded from and saved back to a string
 * preference; addCampaign merges and prefetches images, and expired entries are pruned on load and
 * after each add. triggerCampaign runs getMatchingCampaign, which checks start time, show-once
 * state and the campaign's when-condition through matchesCampaign, matchesCondition and the typed
 * compare methods. Display happens on the UI thread, and the resume and pause callbacks re-show or
 * suppress the current view as the user moves between activities.
 */
package com.syleza.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(15)
public class InAppController implements Application.ActivityLifecycleCallbacks {
    private static String logTag = "e";
    /**
     * Canonical class names of activities on which no in-app view is shown or re-shown; checked by
     * isActivityAllowed.
     */
    private static List<String> excludedActivities = new ArrayList<String>();
    /**
     * Application context used for preferences, image loading and the event tracker.
     */
    private Context appContext;
    /**
     * The in-app view currently or most recently displayed; replaced on each showCampaign and read
     * by the lifecycle callbacks to re-show or suppress it.
     */
    private InAppMessageView inAppView;
    /**
     * Last activity to start or resume; triggerCampaign shows campaigns only on it.
     */
    private Activity currentActivity;
    /**
     * Operator tokens compared with a condition's "op" value; "exists" bypasses the typed
     * comparisons, and not every operator applies to every type.
     */
    private String opEquals = "equals";
    private String opNotEqual = "!=";
    private String opContains = "contains";
    private String opNotContains = "not cont";
    private String opGreater = ">";
    private String opGreaterOrEqual = ">=";
    private String opLess = "<";
    private String opLessOrEqual = "<=";
    private String opExists = "exists";
    /**
     * Notification ids shown through triggerCampaign in this process; a repeat trigger is skipped
     * while a view with a payload exists.
     */
    private Set<Integer> shownIds = new HashSet<Integer>();
    /**
     * Ids whose expanded layout has already been shown once on resume; later resumes force them
     * collapsed.
     */
    private Set<Integer> expandedIds = new HashSet<Integer>();
    /**
     * Ids whose view was hidden (GONE) when an activity paused; such views are not re-shown on
     * resume.
     */
    private Set<Integer> hiddenIds = new HashSet<Integer>();
    private static InAppController instance;
    /**
     * Campaign map keyed by notification id as a string; static, so every caller sees the same
     * campaigns.
     */
    private static JSONObject campaigns;


    /**
     * Registers for lifecycle callbacks of every activity in the application, so currentActivity
     * follows the foreground screen.
     */
    private InAppController(Application application) {
        application.registerActivityLifecycleCallbacks(this);
        appContext = application.getApplicationContext();
    }

    /**
     * Lazily creates the singleton; later calls return it and ignore their argument. A parse error
     * while loading stored campaigns is logged and the instance is still returned, with
     * removeExpiredCampaigns skipped.
     */
    public static InAppController getInstance(Application application) {
        if (instance != null) {
            return instance;
        }
        instance = new InAppController(application);
        try {
            instance.loadCampaigns();
            instance.removeExpiredCampaigns();
        } catch (JSONException e) {
            SdkHelper.logf(LogCategory.INCLUDE_LOCAL_DEBUG, logTag, "JSONException in loading/deleting campaign: %s", e);

        }
        return instance;
    }

    /**
     * Returns the activity's root content frame; a non-Activity context is rethrown as
     * ClassCastException with a clearer message.
     */
    public View getContentView(Context context) {
        try {
            return ((Activity) context).getWindow()
                    .getDecorView()
                    .findViewById(android.R.id.content);
        } catch (ClassCastException e) {
            throw new ClassCastException("Please provide an Activity context for this InApp.");
        }
    }

    /**
     * Called with each tracked event: finds the first matching campaign and shows it on the
     * current activity unless that activity is excluded. JSON errors, such as a campaign missing
     * startTime or whenCond, are logged and nothing is shown.
     */
    protected void triggerCampaign(String eventName, JSONObject eventData) {

        try {
            JSONObject jsonObject = getMatchingCampaign(eventName, eventData);
            if (jsonObject != null && currentActivity != null && isActivityAllowed(currentActivity)) {
                // Avoids re-showing a notification id already shown in this process while a bound
                // view exists.
                if (inAppView != null && inAppView.payload != null && shownIds.contains(jsonObject.optInt("notificationId"))) {
                    return;
                }
                // Carries the existing content frame's vertical position into the new payload as
                // "margin".
                if (inAppView != null && inAppView.contentFrame != null) {
                    jsonObject.put("margin", inAppView.contentFrame.getY());
                }
                showCampaign(currentActivity, jsonObject);
                // Recorded whether or not the UI-thread display step succeeds, since its
                // exceptions are caught inside the runnable.
                shownIds.add(jsonObject.optInt("notificationId"));
            }
        } catch (JSONException e) {
            SdkHelper.logf(LogCategory.INCLUDE_LOCAL_DEBUG, logTag, "JSONException in loading campaign - %s", e);
        }
    }

    /**
     * Builds and binds a fresh full-screen view on the UI thread, detaches the previous view, then
     * marks the campaign shown (persisting it) before adding the new view to the activity's
     * content frame. Failures inside the runnable are logged; one that happens after the old view
     * is removed leaves no view attached.
     */
    private void showCampaign(final Activity activity, final JSONObject campaign) {

        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InAppMessageView inAppView = new InAppMessageView(activity);
                        inAppView.bind(campaign);
                        inAppView.setLayoutParams(
                                new FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));

                        if (InAppController.this.inAppView != null && InAppController.this.inAppView.getParent() != null) {
                            ((ViewGroup) InAppController.this.inAppView.getParent()).removeView(InAppController.this.inAppView);
                        }

                        // The field is updated before attachView, which reads it.
                        InAppController.this.inAppView = inAppView;
                        markShown(campaign);
                        attachView(activity);
                    } catch (Exception e) {
                        SdkHelper.logf(LogCategory.INCLUDE_LOCAL_DEBUG, logTag, "Exception in displaying campaign - %s", e);
                    }
                }
            });
        } catch (Exception e) {
            SdkHelper.logf(LogCategory.INCLUDE_LOCAL_DEBUG, logTag, "Exception in displaying campaign - %s", e);
        }

    }

    /**
     * Allows any activity whose canonical class name is not in excludedActivities; anonymous and
     * local classes have a null canonical name.
     */
    private boolean isActivityAllowed(Activity activity) {

        String activityString = activity.getClass().getCanonicalName();
        SdkHelper.log(LogCategory.INCLUDE_LOCAL_DEBUG, logTag, "hideShowInApp: " + activityString);
        if (excludedActivities.contains(activityString)) {
            return false;
        }
        return true;
    }

    /**
     * The operator applies as event value OP condition value: callers pass the condition's value
     * first and the event's value second, so with ">" and a condition value of 10, an event value
     * of 12 passes. Unknown operators, including contains and exists, give false.
     */
    private boolean compareDoubles(String operator, double eventPrimitive, double valuePrimitive) {
        boolean allow = false;
        if (operator.equals(opGreater)) {
            if (valuePrimitive > eventPrimitive) {
                allow = true;
            }
        } else if (operator.equals(opGreaterOrEqual)) {
            if (valuePrimitive >= eventPrimitive) {
                allow = true;
            }
        } else if (operator.equals(opLess)) {
            if (valuePrimitive < eventPrimitive) {
                allow = true;
            }
        } else if (operator.equals(opLessOrEqual)) {
            if (valuePrimitive <= eventPrimitive) {
                allow = true;
            }
        } else if (operator.equals(opEquals)) {
            if (valuePrimitive == eventPrimitive) {
                allow = true;
            }
        } else if (operator.equals(opNotEqual)) {
            if (valuePrimitive != eventPrimitive) {
                allow = true;
            }
        }
        return allow;

    }

    /**
     * Same operator rules as compareDoubles on longs, used when both values are Integer or Long;
     * for example "<=" with condition 5 passes for event 5 and 4, not 6.
     */
    private boolean compareLongs(String operator, long eventPrimitive, long valuePrimitive) {
        boolean allow = false;
        if (operator.equals(opGreater)) {
            if (valuePrimitive > eventPrimitive) {
                allow = true;
            }
        } else if (operator.equals(opGreaterOrEqual)) {
            if (valuePrimitive >= eventPrimitive) {
                allow = true;
            }
        } else if (operator.equals(opLess)) {
            if (valuePrimitive < eventPrimitive) {
                allow = true;
            }
        } else if (operator.equals(opLessOrEqual)) {
            if (valuePrimitive <= eventPrimitive) {
                allow = true;
            }
        } else if (operator.equals(opEquals)) {
            if (valuePrimitive == eventPrimitive) {
                allow = true;
            }
        } else if (operator.equals(opNotEqual)) {
            if (valuePrimitive != eventPrimitive) {
                allow = true;
            }
        }
        return allow;

    }

    /**
     * Case-insensitive string test: "contains" and "not cont" check whether the event's value
     * contains the condition's value, "equals" and "!=" compare the two whole strings. Example:
     * condition "shoe", event "Red Shoes" passes "contains" and fails "equals". Other operators
     * give false.
     */
    private boolean compareStrings(String operator, String eventPrimitive, String valuePrimitive) {
        boolean containsOrNot = valuePrimitive.toLowerCase().contains(eventPrimitive.toLowerCase());

        if (operator.equals(opContains) && containsOrNot) {
            return true;
        } else if (operator.equals(opNotContains) && !containsOrNot) {
            return true;
        } else if (operator.equals(opEquals)) {
            return eventPrimitive.toLowerCase().equals(valuePrimitive.toLowerCase());
        } else if (operator.equals(opNotEqual)) {
            return !eventPrimitive.toLowerCase().equals(valuePrimitive.toLowerCase());
        }

        return false;
    }

    /**
     * Only "equals" and "!=" apply to booleans; any other operator gives false.
     */
    private boolean compareBooleans(String operator, boolean eventPrimitive, boolean valuePrimitive) {
        boolean allow = false;
        if (operator.equals(opEquals)) {
            if (valuePrimitive == eventPrimitive) {
                allow = true;
            }
        } else if (operator.equals(opNotEqual)) {
            if (valuePrimitive != eventPrimitive) {
                allow = true;
            }
        }
        return allow;
    }

    /**
     * Tests one condition of the form {param, op, value} against the event's data. Despite the
     * variable names, eventPrimitive holds the condition's value and valuePrimitive the event's.
     * Two integral values compare as longs; a Float or Double condition value against any numeric
     * event value compares as doubles; two booleans or two strings use their own rules. Any other
     * pairing, such as an integral condition value against a fractional event value, or a param
     * the event lacks, yields false.
     */
    private boolean matchesCondition(JSONObject event, JSONObject whenCond) throws JSONException {
        boolean conditionSatisfied = false;
        String param = whenCond.optString("param", "");
        String operator = whenCond.optString("op", "");
        // "exists" only checks that the event has the key, ignoring value and type.
        if (operator.equals(opExists)) {
            return event.has(param);
        }
        Object eventPrimitive = whenCond.opt("value");
        Object valuePrimitive = event.opt(param);
        if (!((eventPrimitive instanceof Integer) || (eventPrimitive instanceof Long)) || !((valuePrimitive instanceof Integer) || (valuePrimitive instanceof Long))) {
            if (((eventPrimitive instanceof Float) || (eventPrimitive instanceof Double)) && valuePrimitive instanceof Number) {
                Double eventDuobleValue = ((Number) eventPrimitive).doubleValue();
                Double eveAObjDValue = ((Number) valuePrimitive).doubleValue();
                conditionSatisfied = compareDoubles(operator, eventDuobleValue, eveAObjDValue);
            } else if (eventPrimitive instanceof Boolean && valuePrimitive instanceof Boolean) {
                conditionSatisfied = compareBooleans(operator, ((Boolean) eventPrimitive),
                        ((Boolean) valuePrimitive));
            } else if (eventPrimitive instanceof String && valuePrimitive instanceof String) {
                conditionSatisfied = compareStrings(operator, whenCond.getString("value"),
                        event.getString(param));
            }
        } else {
            Long eventLongValue = ((Number) eventPrimitive).longValue();
            Long eveAObjDValue = ((Number) valuePrimitive).longValue();
            conditionSatisfied = compareLongs(operator, eventLongValue, eveAObjDValue);
        }

        return conditionSatisfied;
    }

    /**
     * Decides whether a campaign's when-condition accepts this event. The event name must match
     * exactly; then an empty "operator" or a missing "conditions" array accepts without testing
     * any condition. "and" (any case) needs every condition, stopping at the first failure; "or"
     * needs at least one. Example: "OR" with conditions [false, true] returns true on the second;
     * an empty array passes under "and" but fails under "or". Any other operator value accepts.
     */
    private boolean matchesCampaign(String event, JSONObject whenCond,
                                    JSONObject eventObj) throws JSONException {
        boolean matched = true;
        String whenEvent = whenCond.optString("eventName");
        if (!whenEvent.equals(event)) {
            return false;
        }
        String operator = whenCond.optString("operator");
        if (operator == null) {
            return true;
        } else if (operator.equals("")) {
            return true;
        }

        operator = operator.toLowerCase();

        JSONArray conditions = whenCond.optJSONArray("conditions");
        if (conditions == null) {
            return true;
        }
        for (int i = 0; i < conditions.length(); i++) {
            JSONObject condition = conditions.getJSONObject(i);
            boolean curentConditionMatch = matchesCondition(eventObj, condition);
            if (operator.equals("and")) {
                if (matched && curentConditionMatch) {
                    matched = true;
                } else {
                    matched = false;
                }
                if (!matched) {
                    break;
                }
            } else if (operator.equals("or")) {
                if (curentConditionMatch) {
                    return true;
                }
            }
        }
        // "or" with no matching condition
        if (operator.equals("or")) {
            matched = false;
        }
        return matched;
    }

    /**
     * Returns the first campaign, in the key iteration order of the map, that has started, is not
     * a show-once campaign already shown, and whose when-condition matches; null when none match
     * or nothing is loaded. showOnce defaults to true, so a campaign without that flag is shown at
     * most once across launches because markShown persists "shown".
     */
    private JSONObject getMatchingCampaign(String event, JSONObject eventObj) throws JSONException {
        SdkHelper.log(LogCategory.INCLUDE_LOCAL_DEBUG, SdkConstants.GCM_TAG, "getMatchingCampaign called");

        JSONObject matchedCampaign = null;
        if (campaigns == null) {
            return null;
        }

        Iterator<String> iterator = campaigns.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONObject campaign = campaigns.getJSONObject(key);
            // startTime is in seconds, compared with SdkHelper.currentTimeSeconds(); a campaign
            // without it throws and aborts the whole search.
            if (campaign.getLong("startTime") <= SdkHelper.currentTimeSeconds()) {
                boolean showOnce = campaign.optBoolean("showOnce", true);
                boolean alreadyShown = campaign.optBoolean("shown", false);
                if (showOnce && alreadyShown) {
                    continue;
                }
                JSONObject whenCond = campaign.getJSONObject("whenCond");
                boolean match = matchesCampaign(event, whenCond, eventObj);
                if (match) {
                    matchedCampaign = campaign;
                    break;
                }
            }

        }
        return matchedCampaign;
    }

    /**
     * Stores or replaces a campaign under its notificationId. An incoming campaign with a lower
     * messageNo than the stored one is ignored; an equal or higher one replaces it and inherits
     * the stored "shown" flag, so an update does not re-show a show-once campaign. Example: stored
     * messageNo 3, incoming 2 is dropped, incoming 3 or 4 replaces. Images are prefetched first;
     * an IOException there leaves the map unchanged. A successful store also prunes expired
     * campaigns and saves the map.
     */
    protected void addCampaign(JSONObject campaign) throws JSONException {
        SdkHelper.logf(LogCategory.INCLUDE_LOCAL_DEBUG, logTag, "campaign --- %s", campaign);
        String key = Integer.toString(campaign.getInt("notificationId"));
        if (campaigns == null) {
            campaigns = new JSONObject();
        }
        JSONObject existingCampaign = campaigns.optJSONObject(key);
        boolean shown;
        int messageNo;
        if (existingCampaign != null) {
            shown = existingCampaign.optBoolean("shown", false);
            // A stored campaign without messageNo throws here and nothing is added.
            messageNo = existingCampaign.getInt("messageNo");
        } else {
            shown = false;
            // MIN_VALUE makes any incoming messageNo pass the check below when nothing is stored.
            messageNo = Integer.MIN_VALUE;
        }
        if (messageNo > campaign.getInt("messageNo")) {
            return;
        }
        campaign.put("shown", shown);

        try {
            downloadResources(campaign);
            campaigns.put(key, campaign);
            removeExpiredCampaigns();
        } catch (IOException e) {
            SdkHelper.logf(LogCategory.INCLUDE_LOCAL_DEBUG, logTag, "FetchingResourcesException - %s", e);
        }

    }

    /**
     * Drops campaigns whose endTime (seconds) is earlier than now; endTime equal to now is kept.
     * Keys are collected first and removed afterwards so the key iterator is not used while the
     * map changes. Ends by persisting the map.
     */
    private void removeExpiredCampaigns() throws JSONException {
        Iterator<String> iterator = campaigns.keys();
        List<String> expired = new ArrayList<String>();
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONObject campaign = campaigns.getJSONObject(key);
            if (campaign.getLong("endTime") < SdkHelper.currentTimeSeconds()) {
                expired.add(key);
            }
        }
        for (int i = 0; i < expired.size(); i++) {
            campaigns.remove(expired.get(i));
        }
        saveCampaigns();
    }


    private void addViewToActivity(Context context) {
        ViewGroup content = (ViewGroup) getContentView(context);
        content.addView(inAppView);
    }

    /**
     * Sets "shown" so show-once filtering in getMatchingCampaign skips the campaign later, records
     * it as the last notification with the event tracker, and writes it back into the map and
     * preferences.
     */
    private void markShown(JSONObject campaign) throws JSONException {
        campaign.put("shown", true);
        EventTracker.getInstance(appContext).setNotificationId(SdkConstants.LAST_NOTIFICATION_KEY, campaign.getInt("notificationId"));

        String key = Integer.toString(campaign.getInt("notificationId"));
        campaigns.put(key, campaign);
        saveCampaigns();
    }

    /**
     * Replaces the in-memory map with the one saved by saveCampaigns; a parse failure throws to
     * getInstance and leaves campaigns unchanged.
     */
    private void loadCampaigns() throws JSONException {
        String campaignJsonString = SdkHelper.getStringPrefOrEmpty(appContext, SdkConstants.CAMPAIGN_IDENTIFIER_KEY);
        campaigns = new JSONObject(campaignJsonString);
        SdkHelper.logf(LogCategory.INCLUDE_LOCAL_DEBUG, logTag, "Total campaigns - %s", campaigns.length());
        SdkHelper.logf(LogCategory.INCLUDE_LOCAL_DEBUG, logTag, "campaigns - %s", campaigns);
    }


    /**
     * Removes the view from any parent first, since a view that already has a parent cannot be
     * added to another ViewGroup.
     */
    private void attachView(Context context) {
        if (inAppView.getParent() != null) {
            ((ViewGroup) inAppView.getParent()).removeView(inAppView);
        }
        addViewToActivity(context);
    }

    /**
     * Prefetches the campaign icon and any image backgrounds of the hero, body and actions
     * sections of fbCreative.fb_push_card into the in-app image channel. Backgrounds whose _type
     * isn't "Image" (any case) are skipped.
     */
    private void downloadResources(JSONObject payload) throws IOException {
        String imageUrl = payload.optString("icon");
        ImageLoader.loadImage(appContext, imageUrl, SdkConstants.INAPP_CHANNEL);
        JSONObject fbCreative = payload.optJSONObject("fbCreative");
        if (fbCreative != null) {
            JSONObject fbCard = fbCreative.optJSONObject("fb_push_card");
            if (fbCard != null) {
                String[] parts = {"hero", "body", "actions"};
                for (String part : parts) {
                    JSONObject partJson = fbCard.optJSONObject(part);
                    if (partJson != null) {
                        JSONObject bgJson = partJson.optJSONObject("background");
                        if (bgJson != null) {
                            String type = bgJson.optString("_type");
                            if ("Image".equalsIgnoreCase(type)) {
                                String url = bgJson.optString("url");
                                ImageLoader.loadImage(appContext, url, SdkConstants.INAPP_CHANNEL);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Writes the whole campaign map as one JSON string under CAMPAIGN_IDENTIFIER_KEY, the key
     * loadCampaigns reads; failures are logged, not thrown.
     */
    private void saveCampaigns() {
        if (campaigns == null) {
            SdkHelper.log(LogCategory.INCLUDE_LOCAL_DEBUG, logTag, "`campaigns` are null");
        }
        SdkHelper.logf(LogCategory.INCLUDE_LOCAL_DEBUG, logTag,"campaigns --- %s", campaigns);
        try {
            SdkHelper.putStringPref(SdkConstants.CAMPAIGN_IDENTIFIER_KEY, campaigns.toString(), appContext);
        } catch (Exception e) {
            SdkHelper.logf(LogCategory.INCLUDE_LOCAL_DEBUG, logTag, "Exception - %s", e);
        }
    }


    /**
     * When the tracking preference (default true) is on, records the activity opening as an event
     * named "qg_a_" plus its local class name with dots turned into underscores, e.g.
     * "ui.CartActivity" becomes "qg_a_ui_CartActivity". Intent extras that are JSON primitives go
     * along as parameters, their keys also with dots replaced; an activity without extras is
     * tracked without parameters, one without an intent not at all.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity == null) {
            return;
        }

        boolean shouldTrackNdActivity = SdkHelper.getBooleanPref(activity.getApplicationContext(), SdkConstants.LAST_ACTIVITY_DATE_KEY, true);
        if (shouldTrackNdActivity) {
            if (activity.getIntent() != null) {
                Bundle bundle = activity.getIntent().getExtras();
                if (bundle != null) {
                    Set<String> keys = bundle.keySet();
                    JSONObject jsonObject = new JSONObject();
                    for (String key : keys) {
                        try {
                            // Non-primitive extras are skipped, and a failure on one key is logged
                            // without dropping the others.
                            if (SdkHelper.isJsonPrimitive(bundle.get(key))) {
                                jsonObject.put(key.replace(".", "_"), bundle.get(key));
                            }
                        } catch (Exception e) {
                            SdkHelper.logf(LogCategory.INCLUDE_LOCAL_DEBUG, SdkConstants.GCM_TAG, "Exception in converting bundle to json : %s", e);
                        }

                        SdkHelper.logf(LogCategory.INCLUDE_LOCAL_DEBUG, SdkConstants.GCM_TAG, "key : %s & value : %s", key, bundle.get(key));
                    }
                    EventTracker.getInstance(activity.getApplicationContext()).trackEventWithParams("qg_a_" + activity.getLocalClassName().replace(".", "_"), jsonObject);
                } else {
                    EventTracker.getInstance(activity.getApplicationContext()).trackSimpleEvent("qg_a_" + activity.getLocalClassName().replace(".", "_"));
                }
            }

        }
        SdkHelper.log(LogCategory.INCLUDE_LOCAL_DEBUG, logTag, "activity created - " + activity.getClass().getSimpleName());

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        SdkHelper.log(LogCategory.INCLUDE_LOCAL_DEBUG, logTag, "activity destroyed: " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {

        // A view the user hid has visibility GONE; remembering its id keeps onActivityResumed from
        // showing it again.
        if (inAppView != null && inAppView.getVisibility() == View.GONE && inAppView.payload != null) {
            hiddenIds.add(inAppView.payload.optInt("notificationId"));
        }
        SdkHelper.log(LogCategory.INCLUDE_LOCAL_DEBUG, logTag, "activity paused: " + activity.getClass().getSimpleName());
    }

    /**
     * Moves the current in-app view onto the resumed activity by showing a copy of its payload,
     * unless the activity is excluded or the id was hidden.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        this.currentActivity = activity;

        if (inAppView != null && isActivityAllowed(activity) && inAppView.payload != null && !hiddenIds.contains(inAppView.payload.optInt("notificationId"))) {
            try {
                // Works on a copy so the edits below don't change the bound view's payload.
                JSONObject jsonObject = new JSONObject(inAppView.payload.toString());
                // An expanded campaign is shown expanded on the first resume after it appears; its
                // id is then recorded and every later resume shows it collapsed.
                if (expandedIds.contains(jsonObject.optInt("notificationId"))) {
                    jsonObject.put("expanded", false);
                }
                if (jsonObject.optBoolean("expanded")) {
                    expandedIds.add(jsonObject.optInt("notificationId"));
                }
                if (inAppView.contentFrame != null) {
                    jsonObject.put("margin", inAppView.contentFrame.getY());
                }
                // showCampaign calls markShown, so re-showing also re-persists the campaign as
                // shown.
                showCampaign(activity, jsonObject);
            } catch (JSONException e) {
                SdkHelper.logf(LogCategory.INCLUDE_LOCAL_DEBUG, SdkConstants.GCM_TAG, "JSONException in displaying campaign: %s", e);
            }
        }
        SdkHelper.log(LogCategory.INCLUDE_LOCAL_DEBUG, logTag, "activity resumed: " + activity.getClass().getSimpleName());
        SdkHelper.log(LogCategory.INCLUDE_LOCAL_DEBUG, logTag, "build: 29");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Also updated here so triggerCampaign can target an activity that has started but not yet
        // resumed.
        this.currentActivity = activity;
        SdkHelper.log(LogCategory.INCLUDE_LOCAL_DEBUG, logTag, "activity started: " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        SdkHelper.log(LogCategory.INCLUDE_LOCAL_DEBUG, logTag, "activity stoped: " + activity.getClass().getSimpleName());
    }


}
