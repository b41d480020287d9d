/*
 * Adds a left inset, in pixels, before the first item of a RecyclerView and no inset before any
 * other item.
 */
package com.telvero.ml.customviews;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Decorations added to RecyclerView
 */




public class FirstItemOffsetDecoration extends RecyclerView.ItemDecoration{

    private int leftOffset;

    public FirstItemOffsetDecoration(int leftOffset) {
        this.leftOffset = leftOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With leftOffset 24, the view laid out at position 0 gets outRect.left 24, and every
        // other view gets 0.
        if(parent.getChildLayoutPosition(view) == 0) {
            outRect.left = leftOffset;
        }else {
            outRect.left = 0;
        }
    }
}
