/*
 * Asks GcmNotificationIntentService to register again with GCM_REGISTER_ACTION whenever the
 * instance token is refreshed.
 */
package com.syleza.sdk;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class QGInstanceIdListener extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(getApplicationContext(), GcmNotificationIntentService.class);
        intent.setAction(SdkConstants.GCM_REGISTER_ACTION);
        getApplicationContext().startService(intent);
    }
}
