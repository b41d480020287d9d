/*
 * Gathers the device's account email addresses as profile attributes, asking for GET_ACCOUNTS
 * first if it has not been granted. When the permission is already held, onCreate does the work
 * directly. Otherwise onRequestPermissionsResult finishes the flow once the user answers. Both
 * paths then hand the intent to NotificationIntentProcessor with code 281739 and close the
 * activity.
 */
package com.syleza.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.HashSet;
import java.util.Set;

public class QGEmailActivity extends Activity {

    /**
     * Looks resources up by name in the host app's package at runtime; getIdentifier returns 0
     * when the name is not found.
     */
    private int findResourceId(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    private void saveEmailAddresses() {
        String emails[] = AccountUtils.getAccountEmails(this);
        if (emails == null) {
            return;
        }
        if (emails.length == 0) {
            return;
        }
        // The first account email always goes under the plain key "qgEmail".
        EventTracker.getInstance(QGEmailActivity.this).addProfile("qgEmail", (Object) emails[0]);
        Set<String> emailsSet = new HashSet<String>();
        emailsSet.add(emails[0]);
        // The set skips repeated addresses, and each key reuses the array index. So [a, b, a, c]
        // stores qgEmail=a, qgEmail1=b and qgEmail3=c, leaving a gap at index 2.
        for (int i = 1; i < emails.length; i++) {
            if (emailsSet.add(emails[i])) {
                EventTracker.getInstance(QGEmailActivity.this).addProfile("qgEmail" + i, (Object) emails[i]);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = findResourceId("activity_qgemail", "layout");
        setContentView(layoutId);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED) {
            // The request code 654321 must match the check in onRequestPermissionsResult, or the
            // answer is ignored.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.GET_ACCOUNTS},
                    654321);
        } else {
            saveEmailAddresses();
            NotificationIntentProcessor.processIntent(QGEmailActivity.this, 281739);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 654321) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveEmailAddresses();
            }
            // This runs whether the permission was granted or denied, so the notification flow
            // continues without emails on denial.
            NotificationIntentProcessor.processIntent(QGEmailActivity.this, 281739);
            finish();
        }
    }
}
