/*
 * A RelativeLayout that consumes every touch it receives, so touches on its empty area go no
 * further to views drawn below it.
 */
package com.telvero.ml.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Used to stop user from clicking underlying RelativeLayout Views
 */
public class RelativeLayoutClickable extends RelativeLayout {

    public RelativeLayoutClickable(Context context) {
        super(context);
    }

    public RelativeLayoutClickable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutClickable(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RelativeLayoutClickable(Context context, AttributeSet attrs, int defStyleAttr,
                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Stop user from clicking underlying RelativeLayout Views
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for the first down event makes this view the target for the rest of that
        // gesture, while children that handle a touch still get it first.
        return true;
    }
}
