/*
 * Controls when the pull-to-refresh gesture may start by overriding canChildScrollUp. Once
 * setSwipeableChildren has stored the views, a pull refreshes only when none of the shown ones can
 * scroll further up; before that call, or with no ids, the base behaviour applies.
 */
package com.telvero.ml.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * SwipeRefreshLayout whose pull gesture is blocked while any of the given children can still
 * scroll up, so several scrollable children (a list and its empty/retry views) can share it.
 */
public class MCMultiSwipeRefreshLayout extends SwipeRefreshLayout {

    private View[] swipeableChildren;

    public MCMultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MCMultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The ids must be of views inside this layout.
     */
    public void setSwipeableChildren(final int... ids) {
        // Call this after the children exist; an id not found below this layout leaves a null
        // entry, which canChildScrollUp skips. Each call replaces the earlier array.
        swipeableChildren = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            swipeableChildren[i] = findViewById(ids[i]);
        }
    }

    @Override
    public boolean canChildScrollUp() {
        if (swipeableChildren == null || swipeableChildren.length == 0) {
            return super.canChildScrollUp();
        }
        for (View view : swipeableChildren) {
            // Only a shown child counts; a child that can scroll up takes the gesture.
            if (view != null && view.isShown() && view.canScrollVertically(-1)) {
                return true;
            }
        }
        // Every shown child is at its top, or none is shown, so the pull may start a refresh.
        return false;
    }
}
