package com.telvero.ml.listeners;

/**
 * Callback for completed actions.
 */
public interface CompletionListener {
    /**
     * Signals that an action finished; it carries no result and no error.
     */
    void onComplete();
}
