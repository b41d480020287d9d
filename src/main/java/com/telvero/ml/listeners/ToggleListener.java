package com.telvero.ml.listeners;

/**
 * Callback for a toggle-like action (on/off).
 */
public interface ToggleListener {
    /**
     * enabled carries the new state; onReset is a separate callback with no argument.
     */
    void onToggled(boolean enabled);

    void onReset();
}
