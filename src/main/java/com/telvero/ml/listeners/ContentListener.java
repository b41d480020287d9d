package com.telvero.ml.listeners;

/**
 * Callback when content is ready.
 */
public interface ContentListener {
    /**
     * Passes all content fields in one call; no field is optional in this signature.
     */
    void onContentReady(int id, String title, String url, int type);
}
