/*
 * Handles the activity opened by a tap on a push. processIntent first cancels the notification
 * with the given id. It then reads the bundle stored in the activity's intent under
 * SdkConstants.QG_PAYLOAD_KEY. From that payload it records the notification id with EventTracker,
 * both as the last clicked id and as a notification_clicked event, and then starts the payload's
 * deep link. An intent without a payload gets only the cancel.
 */
package com.syleza.sdk;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the tap on a push that the SDK showed: the notification goes away, the click is recorded
 * for attribution and as an event, and the push's deep link, if any, opens.
 */
public class NotificationIntentProcessor {
    /**
     * The id under which GcmNotificationIntentService shows its notification.
     */
    protected static final int NOTIFICATION_ID = 281739;

    protected static void processIntent(Activity activity, int notificationId) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // The cancel comes before the payload check, so the notification is removed even when
            // the intent carries no payload.
            manager.cancel(notificationId);
        }
        Intent intent = activity.getIntent();
        Bundle payload = intent == null ? null : intent.getBundleExtra(SdkConstants.QG_PAYLOAD_KEY);
        if (payload == null) {
            return;
        }
        EventTracker eventTracker = EventTracker.getInstance(activity);
        try {
            // String.valueOf accepts an id stored as a string or as a number; a missing id becomes
            // "null", which fails parseLong and skips both the attribution and the event, but not
            // the deep link below.
            long id = Long.parseLong(String.valueOf(payload.get(SdkConstants.NOTIFICATION_ID_KEY)));
            eventTracker.setNotificationId(SdkConstants.LAST_CLICK_NOTIFICATION_KEY, id);
            JSONObject params = new JSONObject();
            params.put(SdkConstants.NOTIFICATION_ID_KEY, id);
            eventTracker.trackEventWithParams("notification_clicked", params);
        } catch (NumberFormatException | JSONException e) {
            SdkHelper.logf(LogCategory.DEVELOPER_ERRORS, SdkConstants.GCM_TAG, "Push without a notification id: %s", e);
        }
        // getString gives null when the key is absent or holds a non-string value, and an empty
        // string also counts as no link.
        String deepLink = payload.getString(SdkConstants.DEEP_LINK_KEY);
        if (deepLink != null && !deepLink.equals("")) {
            Intent deepLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            deepLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // Any failure to start the link, such as no app handling the URI, is logged rather
                // than thrown, so the tap handling does not crash the activity.
                activity.startActivity(deepLinkIntent);
            } catch (Exception e) {
                SdkHelper.logf(LogCategory.DEVELOPER_ERRORS, SdkConstants.GCM_TAG, "Cannot open deep link: %s", e);
            }
        }
    }
}
