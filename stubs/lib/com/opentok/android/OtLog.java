/*
 * Stand-in for OpenTok's com.opentok.android.OtLog: the SDK's debug log, written to logcat.
 */
package com.opentok.android;

import android.util.Log;

class OtLog {

    static void d(String message, Object... args) {
        Log.d("opentok", String.format(message, args));
    }
}
