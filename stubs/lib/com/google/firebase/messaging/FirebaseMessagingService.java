/*
 * Stand-in for firebase-messaging's FirebaseMessagingService (the library is not served here). It
 * does not connect to Firebase: a message reaches it the way the system delivers one, as an intent
 * (action com.google.firebase.MESSAGING_EVENT) whose extras are the sender ("from") and the data
 * pairs, and the service hands it to {@link #onMessageReceived(RemoteMessage)}.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        // The action is not checked, so any intent with extras becomes a message, while the
        // library routes deletions and send results to other callbacks.
        if (extras != null) {
            onMessageReceived(new RemoteMessage(extras));
        }
        stopSelfResult(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
