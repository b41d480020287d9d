package com.telvero.ml.listeners;

/**
 * Callback when an item is selected.
 */
public interface ItemSelectionListener {
    /**
     * Implementers must provide both overloads, because the interface declares no default methods.
     */
    void onItemSelected(int position, int type);

    void onItemSelected(String tag, int position);

}
