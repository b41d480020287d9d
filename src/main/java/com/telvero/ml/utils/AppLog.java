/*
 * Thin wrappers over android.util.Log that add the level and a fixed tag, and drop every message
 * while the static enabled flag is false.
 */
package com.telvero.ml.utils;

import android.util.Log;

/**
 * Handles easy logging
 */
public class AppLog {

    private static String tag = "palmLeaf";
    private static boolean enabled = true;

    public static void logDebug(String message) {

        if (enabled) {
            Log.d("debug : " + tag, "  --  " + message);
        }
    }

    public static void logError(String errorMessage) {
        if (enabled) {
            Log.e("error : " + tag, "  --  " + errorMessage);
        }
    }

    public static void logInfo(String key, String errorMessage) {
        if (enabled) {
            Log.i("info : " + tag, "  --  " + errorMessage);
        }
    }

}
