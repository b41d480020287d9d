/*
 * Passes every touch event to a GestureDetector whose handler turns double taps and mostly
 * horizontal flings into calls to three empty hooks that subclasses override. The left and right
 * swipes are each switched on or off by a flag given to the constructor. A fling in a direction
 * that is switched off returns false, so it is not reported as consumed.
 */
package com.telvero.ml.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class DirectionalTouchListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;
    private boolean leftEnabled;
    private boolean rightEnabled;

    public DirectionalTouchListener(Context context, boolean left, boolean right) {
        gestureDetector = new GestureDetector(context, new DirectionGestureHandler());
        this.leftEnabled = left;
        this.rightEnabled = right;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onDoubleTapAction() {
        // Abstract Usage
    }

    public void onSwipeLeft() {
        // Abstract Usage
    }

    public void onSwipeRight() {
        // Abstract Usage
    }

    private final class DirectionGestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false leaves the down event unclaimed by this handler.
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            onDoubleTapAction();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            // Only flings that move further sideways than vertically are considered; vertical
            // flings always fall through to false.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                // Needs more than 100 px of travel and 100 px/s of speed: diffX=-150, diffY=40,
                // velocityX=-300 calls onSwipeLeft if leftEnabled, while diffX=80 is ignored.
                if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                    //manage swipe left and right
                    if (diffX > 0) {
                        if (rightEnabled) {
                            onSwipeRight();
                            return true;
                        }
                    } else {
                        if (leftEnabled) {
                            onSwipeLeft();
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }
}
