/*
 * Started service that reads the inline-reply results of a notification action and answers with
 * toasts: "Comment" for non-empty reply text, and "Approve" or "Decline" when the intent action
 * matches AppHelper.twoValue or AppHelper.oneValue. It returns START_STICKY so the system may
 * recreate it after killing it, and it refuses binding by returning null from onBind.
 */
package com.telvero.ml.pushnotifications;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.RemoteInput;
import android.widget.Toast;

import com.telvero.ml.common.AppHelper;

public class NotificationSendRequest extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Extract the input from the Intent
        Bundle results = intent != null ? RemoteInput.getResultsFromIntent(intent) : null;
        if (results != null) {
            String input = results.getCharSequence("key_text_reply").toString();
            /* If this is a valid input, you can reply accordingly*/
            if (input != null && !input.isEmpty()) {
                Toast.makeText(this, "Comment", Toast.LENGTH_LONG).show();
            }

            // The action comparisons ignore case and are independent of each other, so a reply
            // with text can show both "Comment" and one of the action toasts.
            if (intent.getAction().equalsIgnoreCase(AppHelper.twoValue)) {
                Toast.makeText(this, "Approve", Toast.LENGTH_LONG).show();
            }

            if (intent.getAction().equalsIgnoreCase(AppHelper.oneValue)) {
                Toast.makeText(this, "Decline", Toast.LENGTH_LONG).show();
            }

        }
        return Service.START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
