/*
 * Keeps a capped, persisted list of received notifications as a JSON array string in an
 * app-specific SharedPreferences file. storeNotification loads the list, appends the new entry and
 * either prunes expired entries with removeExpired or trims the oldest to stay within a stored
 * limit, then commits it back.
 */
package com.syleza.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationStorage {

    private static final String logTag = "h";

    /**
     * Returns a new array holding only entries whose "expiry" is strictly later than currentTime;
     * the input is not modified, and entries that aren't objects or lack expiry are dropped and
     * logged. Example: expiries 100 and 200 with currentTime 150 keep only the second.
     */
    protected static JSONArray removeExpired(JSONArray notificationJsonArray, Long currentTime) {
        JSONArray notStalenotificationJsonArray = new JSONArray();

        for (int i = 0; i < notificationJsonArray.length(); i++) {
            try {
                JSONObject curObj = notificationJsonArray.getJSONObject(i);
                long expiryTime = curObj.getLong("expiry");
                if (expiryTime > currentTime) {
                    notStalenotificationJsonArray.put(curObj);
                }
            } catch (JSONException e) {
                SdkHelper.logf(LogCategory.INCLUDE_LOCAL_DEBUG, SdkConstants.GCM_TAG, "Error in loading notificationStorageJson in to array: %s", e);
            }
        }
        return notStalenotificationJsonArray;
    }

    //Saves the latest notificationStorageJson to SharedPreferences
    protected static void storeNotification(Context context, JSONObject jsonObject) {

        // The file name combines a fixed prefix with the package name; the limit below falls back
        // to DEFAULT_NOTIFICATION_LIMIT when none is stored.
        SharedPreferences preferences = context.getSharedPreferences("com.syleza.sdk.settings" + context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String notificationPropertiesJsonArrayString = preferences.getString("notificationStringArray", "[]");
        long maxStoredNotifications = preferences.getLong(SdkConstants.MAX_STORED_NOTIFICATIONS_KEY, SdkConstants.DEFAULT_NOTIFICATION_LIMIT);

        //Loads stored notificationStorageJson from shared preferences and then adds latest notificationStorageJson.
        //we check if it is full and if it is full we replace oldest notificationStorageJson else we directly add at the end
        JSONArray storeNotifications = null;
        try {
            storeNotifications = new JSONArray(notificationPropertiesJsonArrayString);

            if (storeNotifications.length() < maxStoredNotifications) {
                //Not-full
                storeNotifications = removeExpired(storeNotifications, SdkHelper.currentTimeSeconds());
                storeNotifications.put(jsonObject);
            } else {
                //If store full remove oldest notification and append new one and store
                JSONArray newStoreNotifications = new JSONArray();

                // Example: limit 3 with [a, b, c] stored: d is appended giving four entries,
                // removePosition is 1, and b, c, d are kept. Expired entries are not pruned on
                // this path.
                storeNotifications.put(jsonObject);

                //Remove oldest notifications
                int removePosition = storeNotifications.length() - (int) maxStoredNotifications;
                for (int j = removePosition; j < storeNotifications.length(); j++) {
                    newStoreNotifications.put(j - removePosition, storeNotifications.opt(j));
                }
                storeNotifications = new JSONArray(newStoreNotifications.toString());
            }

        } catch (JSONException e) {
            SdkHelper.logf(LogCategory.INCLUDE_LOCAL_DEBUG, SdkConstants.GCM_TAG, "Error in loading notificationStorageJson in to array: %s", e);
        }

        //Save latest notification.
        editor.putString("notificationStringArray", storeNotifications.toString());
        // commit writes synchronously on the calling thread.
        editor.commit();

        LogCategory category = LogCategory.INCLUDE_LOCAL_DEBUG;
        SdkHelper.log(category, logTag, "Stored Notifications");
        SdkHelper.logf(category, logTag, "Number of stored notifications: %s", storeNotifications.length());
        SdkHelper.log(category, logTag, "Notifications: " + storeNotifications.toString());
        SdkHelper.log(category, logTag, "Current time: %s" + SdkHelper.currentTimeSeconds());

    }

}
