/*
 * ScrollView that notifies an OnLayoutListener after every layout pass.
 */
package com.telvero.ml.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PagerView extends ScrollView {

    private OnLayoutListener layoutListener;

    public PagerView(Context context) {
        super(context);
    }

    public PagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The listener runs after super.onLayout, so the child is already positioned; with no
        // listener set, layout behaves like a plain ScrollView.
        if( layoutListener != null) {
            layoutListener.onLayoutDone();
        }
    }

    private interface OnLayoutListener {
        void onLayoutDone();
    }
}
