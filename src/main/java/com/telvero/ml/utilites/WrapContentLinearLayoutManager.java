/*
 * Offers only the three-argument constructor, passed straight to LinearLayoutManager. The one
 * override lets the normal layout run and, when it throws IndexOutOfBoundsException, logs the
 * message at debug level and returns. The views then stay as last laid out until the next pass.
 */
package com.telvero.ml.utilites;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.telvero.ml.utils.AppLog;

/**
 * LinearLayoutManager that survives the list's data changing between a notify and the next layout
 * (RecyclerView's "Inconsistency detected" IndexOutOfBoundsException) by skipping that layout pass.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            AppLog.logDebug("WrapContentLinearLayoutManager: " + e.getMessage());
        }
    }
}
