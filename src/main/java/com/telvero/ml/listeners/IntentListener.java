package com.telvero.ml.listeners;

import android.content.Intent;

/**
 * Callback when an intent is available.
 */
public interface IntentListener {
    /**
     * Receives a ready Intent; this interface does not start it itself.
     */
    void onIntentReady(Intent intent);
}
