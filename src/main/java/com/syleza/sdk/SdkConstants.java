/*
 * Holds the keys, tags, action names and defaults shared across the package: JSON field names for
 * data points and payloads, shared-preference keys, log tags and time windows in seconds. Every
 * field is static and non-final, so its value can be reassigned at runtime.
 */
package com.syleza.sdk;

public class SdkConstants {
    protected static String APP_SECRET_KEY = "appSecret";
    protected static String APP_ID_KEY = "appId";
    protected static String SENDER_ID_KEY = "senderId";
    protected static String USER_ID_KEY = "userId";
    protected static String MAX_STORED_NOTIFICATIONS_KEY = "maxNumStoredNotifications";
    protected static long DEFAULT_NOTIFICATION_LIMIT = 20;
    /**
     * Set by cacheEvent on each event to the current time in seconds when it is cached.
     */
    protected static String TIMESTAMP_KEY = "qgts";
    protected static String AD_ID_KEY = "aid";
    protected static String DEVICE_KEY = "device";
    protected static String PROFILES_KEY = "profiles";
    protected static String EVENTS_KEY = "events";
    protected static String USER_DETAILS_KEY = "user_details";
    /**
     * Read with the defaults "{}", "[]" and "{}" by loadCachedData and reset to those values by
     * clearCachedData.
     */
    protected static String PROFILE_PREF_KEY = "profileAsString";
    protected static String USER_DETAILS_PREF_KEY = "userDetailsAsString";
    protected static String EVENTS_PREF_KEY = "eventsAsString";
    protected static String KILL_ON_COLLAPSE_KEY = "killOnCollapse";
    protected static String KILL_ON_DEEP_LINK_CLICK_KEY = "killOnDeepLinkClick";
    protected static String LAST_ACTIVITY_DATE_KEY = "lad";
    protected static String IN_APP_FREQUENCY_KEY = "fic";
    protected static String LAST_VIEW_NOTIFICATION_KEY = "lvn";
    protected static String ACTIVE_CAMPAIGNS_URL = "https://users.analytics.example/android-inapp/get-active-campaigns";
    protected static String DEVICE_CONTEXT_KEY = "dcs";
    protected static String DEVICE_NAME_KEY = "dnm";
    public static String SETTINGS_TAG = "Settings";
    public static String EVENTS_TAG = "Events";
    public static String REQUESTS_TAG = "Requests";
    public static String CAMPAIGN_IDENTIFIER_KEY = "campaignIdentifier";
    protected static String GCM_TAG = "GCM";
    protected static String GCM_ID_KEY = "gcmId";
    protected static String GET_USER_DETAILS_ACTION = "get_user_details";
    /**
     * Stores the seconds timestamp of the last service start; restoreSettings skips a new start
     * within 86400 s of it.
     */
    protected static String LAST_USER_DETAILS_TIME_KEY = "lastGetUserDetailsTime";
    protected static String DISPLAY_FRAME_KEY = "displayCorrespondingFrame";
    protected static String GCM_REGISTER_ACTION = "qgGcmRegister";
    protected static String NOTIFICATION_LIST_KEY = "notificationList";
    protected static String QG_TAG = "QG";
    public static String NOTIFICATION_ID_KEY = "notificationId";
    public static String QG_PAYLOAD_KEY = "qgPayload";
    protected static String DEEP_LINK_KEY = "deepLink";
    /**
     * Key of the JSON object in an in-app payload whose pairs go as extras with the deep link.
     */
    protected static String EXTRA_PAYLOAD_KEY = "extraPayload";
    protected static String RESIZE_IMAGE_KEY = "resize_image";
    public static String INAPP_CHANNEL = "qginapp";
    protected static String CCS_ACTION = "com.syleza.sdk.QG.CCS";
    /**
     * Holds the tracker's syncCount, restored at load and reset to 0 on clear.
     */
    protected static String ERRORS_KEY = "errors";
    /**
     * Stores the id and time record written by setNotificationId; events carry its id until the
     * window below has passed.
     */
    protected static String LAST_NOTIFICATION_KEY = "lastNotification";
    protected static String ATTRIBUTION_WINDOW_KEY = "attributionWindow";
    /**
     * Default view attribution window of 3600 seconds, used when no value is stored under
     * ATTRIBUTION_WINDOW_KEY.
     */
    protected static long DEFAULT_ATTRIBUTION_WINDOW = 60 * 60;
    public static String LAST_CLICK_NOTIFICATION_KEY = "lastClickNotification";
    protected static String CLICK_ATTRIBUTION_WINDOW_KEY = "clickAttributionWindow";
    /**
     * Default click attribution window of 86400 seconds, one day.
     */
    protected static long DEFAULT_CLICK_ATTRIBUTION_WINDOW = 60 * 60 * 24;
}
