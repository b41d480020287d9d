package com.telvero.ml.listeners;

/**
 * Callback for string-based results.
 */
public interface StringResultListener {
    /**
     * Delivers a single String result; how null is handled is up to the implementer.
     */
    void onResult(String value);
}
