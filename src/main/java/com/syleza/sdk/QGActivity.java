/*
 * A short-lived activity that starts the host app's own launch activity and then opens the "url"
 * extra from its intent in a custom tab through SdkHelper. It finishes itself in onStart, so it
 * never stays on screen.
 */
package com.syleza.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class QGActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getApplication().getPackageName());

        if (launchIntent != null) {
            startActivity(launchIntent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // If the intent carries no extras, the resulting exception is caught and logged, and
            // the activity still finishes.
            SdkHelper.openCustomTab(this, getIntent().getExtras().getString("url"));
        } catch (Exception e) {
            SdkHelper.logf(LogCategory.INCLUDE_LOCAL_DEBUG, SdkConstants.GCM_TAG, "Exception is : %s", e);
        }
        finish();
    }

}
