/*
 * Receives GCM messages and forwards them for handling. A message is dropped unless its sender
 * equals the instance id stored by SdkHelper. Accepted payloads are passed to
 * GcmNotificationIntentService.
 */
package com.syleza.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

public class QGGcmListenerService extends GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        Context context = getApplicationContext();
        if (from == null) {
            return;
        }
        if (context == null) {
            return;
        }
        String registeredIid = SdkHelper.getStoredInstanceId(context);
        // A sender that differs from the stored instance id, including when none is stored, ends
        // processing here.
        if (!from.equals(registeredIid)) {
            return;
        }
        Intent intent = new Intent(context, GcmNotificationIntentService.class);
        intent.setAction(SdkConstants.QG_TAG);
        // The whole message bundle is copied into the service intent under the QG_TAG action.
        intent.putExtras(bundle);
        context.startService(intent);
    }
}
