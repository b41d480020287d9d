/*
 * A ViewPager that can limit paging to one swipe direction or block it entirely. onTouchEvent and
 * onInterceptTouchEvent pass an event to the parent only when isSwipeAllowed approves it.
 * isSwipeAllowed stores the x of the last ACTION_DOWN in touchDownX and judges later moves against
 * it.
 */
package com.telvero.ml.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class CustomViewPager extends ViewPager {

    private SwipeDirection allowedSwipeDirection = SwipeDirection.all;
    private float touchDownX;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isSwipeAllowed(event)) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isSwipeAllowed(event)) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    private boolean isSwipeAllowed(MotionEvent event) {
        if (allowedSwipeDirection == SwipeDirection.all) return true;

        if (allowedSwipeDirection == SwipeDirection.none) return false;

        // The down event always passes, so the gesture can start. Its x becomes the reference for
        // every move that follows in the same gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            try {
                // The sign of the offset gives the direction. E.g. down at x=100 then move to
                // x=140 gives +40, blocked when the setting is right. A move to x=60 gives -40,
                // blocked when it is left. Zero offsets, and events other than down or move, pass
                // through.
                if (event.getX() - touchDownX > 0 && allowedSwipeDirection == SwipeDirection.right) {
                    return false;
                } else if (event.getX() - touchDownX < 0 && allowedSwipeDirection == SwipeDirection.left) {
                    return false;
                }

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);

            }
        }

        return true;
    }

    public void setAllowedSwipeDirection(SwipeDirection direction) {
        allowedSwipeDirection = direction;
    }


}
