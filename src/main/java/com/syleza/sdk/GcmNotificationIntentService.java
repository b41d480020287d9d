/*
 * Handles the SDK's intents one at a time on the IntentService worker thread, choosing the work by
 * action. Registration and user-details actions delegate to SdkHelper and EventTracker. A push
 * action with extras is stored, recorded and shown as a notification that reopens the app.
 */
package com.syleza.sdk;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's background work: registering for pushes (GCM_REGISTER_ACTION), sending the user details
 * (GET_USER_DETAILS_ACTION) and showing a received push (QG_TAG, the push's data as extras).
 */
public class GcmNotificationIntentService extends IntentService {
    /**
     * Serves as both the channel's id and its visible name.
     */
    private static final String CHANNEL_ID = "qg_push";

    public GcmNotificationIntentService() {
        super("GcmNotificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents and intents without an action are ignored.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        if (action.equals(SdkConstants.GCM_REGISTER_ACTION)) {
            SdkHelper.registerGcm(this, SdkHelper.getStoredInstanceId(this));
        } else if (action.equals(SdkConstants.GET_USER_DETAILS_ACTION)) {
            EventTracker.getInstance(this).addUserDetails(SdkHelper.buildUserDetails(this));
        } else if (action.equals(SdkConstants.QG_TAG) && intent.getExtras() != null) {
            showPush(intent.getExtras());
        }
    }

    /**
     * Stores the push (kept for a day), records it for attribution and shows it; a tap opens the
     * app with the push as its QG_PAYLOAD_KEY bundle.
     */
    private void showPush(Bundle data) {
        JSONObject push = new JSONObject();
        try {
            for (String key : data.keySet()) {
                // Every value is stored in its string form, so numbers and nested bundles become
                // text.
                push.put(key, String.valueOf(data.get(key)));
            }
            // 24 * 60 * 60 is 86,400 seconds after now, in the seconds unit that
            // SdkHelper.currentTimeSeconds returns.
            push.put("expiry", SdkHelper.currentTimeSeconds() + 24 * 60 * 60);
            NotificationStorage.storeNotification(this, push);
            // A push without an id records 0; a failure anywhere in this block is logged, and the
            // notification is still shown below.
            EventTracker.getInstance(this).setNotificationId(SdkConstants.LAST_NOTIFICATION_KEY,
                    Long.parseLong(data.getString(SdkConstants.NOTIFICATION_ID_KEY, "0")));
        } catch (JSONException | NumberFormatException e) {
            SdkHelper.logf(LogCategory.DEVELOPER_ERRORS, SdkConstants.GCM_TAG, "Bad push: %s", e);
        }

        // With no launch activity nothing is shown, although the push has already been stored.
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (open == null) {
            return;
        }
        open.putExtra(SdkConstants.QG_PAYLOAD_KEY, data);
        // The fixed request code together with FLAG_UPDATE_CURRENT makes each new push replace the
        // extras of the earlier pending intent; FLAG_IMMUTABLE stops other apps from filling them
        // in.
        PendingIntent contentIntent = PendingIntent.getActivity(this, NotificationIntentProcessor.NOTIFICATION_ID, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; re-creating the channel on each push keeps an existing
        // channel's importance.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(data.getString("title"))
                .setContentText(data.getString("message"))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        // The fixed id means each new push replaces the previous notification instead of adding
        // another.
        manager.notify(NotificationIntentProcessor.NOTIFICATION_ID, builder.build());
    }
}
