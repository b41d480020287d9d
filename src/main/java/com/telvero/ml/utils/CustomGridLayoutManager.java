/*
 * Linear layout manager whose vertical scrolling is gated by the scrollEnabled flag.
 */
package com.telvero.ml.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class CustomGridLayoutManager extends LinearLayoutManager {
    private boolean scrollEnabled = true;

    public CustomGridLayoutManager(Context context) {
        super(context);
    }


    @Override
    public boolean canScrollVertically() {
        // Vertical scrolling needs both the flag and the parent's own vertical answer.
        return scrollEnabled && super.canScrollVertically();
    }
}
