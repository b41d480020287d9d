/*
 * Stand-in for com.crashlytics.android.Crashlytics (Fabric/Crashlytics is not served).
 * Reported exceptions are written to the log instead of being uploaded.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    /**
     * Only logged here; Crashlytics would record it for upload.
     */
    public static void logException(Throwable throwable) {
        Log.e(TAG, "non-fatal exception", throwable);
    }
}
