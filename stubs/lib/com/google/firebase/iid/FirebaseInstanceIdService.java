/*
 * Stand-in for firebase-iid's FirebaseInstanceIdService (no support-library version of firebase-iid
 * is served here). The system's token-refresh event, an intent with the action
 * com.google.firebase.INSTANCE_ID_EVENT, calls {@link #onTokenRefresh()}.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.INSTANCE_ID_EVENT".equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelfResult(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
