package com.telvero.ml.customviews;

/**
 * Listener called when an ObservableScrollView is scrolled
 */

public interface ScrollListener {
    /**
     * x and y are the new scroll offsets; oldx and oldy are the offsets before this change.
     */
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
