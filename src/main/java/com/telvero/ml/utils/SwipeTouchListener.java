/*
 * Sorts flings into four swipe directions, plus single and double taps, and calls empty hooks that
 * subclasses override. A fling uses whichever axis moved further, then needs more than 100 px of
 * travel and 100 px/s of speed along that axis.
 */
package com.telvero.ml.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {
    private static final String TAG = "com.telvero.ml.utils.s";
    /**
     * Protected so that subclasses can pass events to the same detector.
     */
    protected final GestureDetector gestureDetector;

    public SwipeTouchListener() {
        gestureDetector = new GestureDetector(new SwipeGestureHandler());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void swipeLeft() {
    }

    public void handleDoubleTap(MotionEvent e) {
    }

    public void swipeRight() {
    }

    public void handleSingleTap(MotionEvent e) {
    }

    public void swipeUp() {
    }

    public void swipeDown() {
    }

    private final class SwipeGestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                        if (diffX > 0) {
                            swipeRight();
                        } else {
                            swipeLeft();
                        }
                    }
                } else if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                    if (diffY > 0) {
                        swipeDown();
                    } else {
                        swipeUp();
                    }
                }
            } catch (Exception e) {

                // Exceptions from the fling math or the hooks are only logged, so a failing hook
                // does not stop touch handling.
                AppPreferences.logSafely(TAG, "Message is======:" + e.getMessage() + "Cause is ===========:" + e.getCause() + "StackTrace is :" + e.getStackTrace());
            }
            // Returns false even after calling a swipe hook, so the fling is never reported as
            // consumed.
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            handleDoubleTap(e);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            handleSingleTap(e);
            return true;
        }
    }
}
