package com.telvero.ml.listeners;

import com.telvero.ml.ws.Menu;

/**
 * Callback when a menu is selected.
 */
public interface MenuSelectionListener {
    /**
     * Called with the Menu the user picked; it returns no result.
     */
    void onMenuSelected(Menu menu);
}
