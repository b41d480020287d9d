/*
 * Adds pinch zoom and one-finger pan to an image view by moving it from its fitted scale type to a
 * matrix it drives itself. Every touch goes to the ScaleGestureDetector first; onScale clamps the
 * running scale and scales zoomMatrix around the pinch centre, while onTouchEvent translates that
 * same matrix for single-finger moves. Returning to 1x resets the matrix and restores FIT_CENTER,
 * so panning works only while zoomed.
 */
package com.telvero.ml.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * ImageView that the user can zoom with two fingers (1x to 4x around the pinch) and pan with one.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final Matrix zoomMatrix = new Matrix();
    private final PointF last = new PointF();
    private ScaleGestureDetector scaleDetector;
    private float scale = MIN_SCALE;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                // The step is recomputed from the clamped value so the matrix never passes the
                // limits: at scale 3.5 a factor of 1.5 would give 5.25, is clamped to 4, and the
                // applied factor becomes 4 / 3.5, about 1.14.
                factor = newScale / scale;
                scale = newScale;
                startZoom();
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Back at 1x the image returns to its fitted layout with no leftover offset, and
                // pan stays off until the next zoom in.
                if (scale == MIN_SCALE) {
                    zoomMatrix.reset();
                    setScaleType(ScaleType.FIT_CENTER);
                } else {
                    setImageMatrix(zoomMatrix);
                }
                return true;
            }
        });
    }

    /** Switches to matrix drawing, starting from the fitted image as it is shown. */
    private void startZoom() {
        if (getScaleType() != ScaleType.MATRIX) {
            // At this point getImageMatrix holds the fit-center transform, so zooming starts from
            // the image as drawn instead of jumping.
            zoomMatrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (scale > MIN_SCALE && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    zoomMatrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    setImageMatrix(zoomMatrix);
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Panning goes on from the finger that stays down.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(remaining), event.getY(remaining));
                break;
            default:
                break;
        }
        // Consuming every event keeps the whole gesture stream coming to this view.
        return true;
    }
}
