/*
 * A ScrollView subclass whose two touch overrides only pass each call on to ScrollView, so
 * scrolling, interception and a child's request to block interception behave exactly as in the
 * base class.
 */
package com.telvero.ml.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MCScrollViewChildClick extends ScrollView {

    public MCScrollViewChildClick(Context context) {
        super(context);
    }

    public MCScrollViewChildClick(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MCScrollViewChildClick(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Keeps the base behaviour: a child passing true stops this view from taking over the current
     * gesture.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }
}
