/*
 * Stand-in for play-services-gcm's GcmListenerService (the library is not served here). A message
 * reaches it the way the system delivers one, as an intent (action
 * com.google.android.c2dm.intent.RECEIVE) whose extras are the sender ("from") and the data; the
 * sender is taken out of the bundle and both go to {@link #onMessageReceived(String, Bundle)}.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null && "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            String from = extras.getString("from");
            extras.remove("from");
            // message_type is dropped and not read, so every RECEIVE reaches onMessageReceived,
            // where the library routes deleted-message and send-status types to onDeletedMessages,
            // onMessageSent and onSendError.
            extras.remove("message_type");
            onMessageReceived(from, extras);
        }
        stopSelfResult(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
