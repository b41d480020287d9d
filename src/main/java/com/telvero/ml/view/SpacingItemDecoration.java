/*
 * Adds a fixed gap under every RecyclerView item by setting only the bottom offset.
 */
package com.telvero.ml.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item decoration that adds bottom spacing to each RecyclerView item
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // Other sides stay as passed in, and the last item gets the gap too.
        outRect.bottom = spacing;
    }
}
