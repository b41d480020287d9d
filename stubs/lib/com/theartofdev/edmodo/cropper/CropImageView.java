/*
 * Stand-in for the CropImageView of the Android-Image-Cropper library
 * (com.theartofdev.edmodo.cropper), which is not served by a Maven registry. It shows a bitmap
 * fitted in the view with a crop window that the user drags by its inside (move) or near its
 * corners (resize), and gives the chosen rectangle in bitmap pixels.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    /** When the lines that cut the crop window in thirds are drawn. */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    private static final int NONE = 0, MOVE = 1, LEFT = 2, TOP = 4, RIGHT = 8, BOTTOM = 16;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    /** Where the bitmap is drawn, in view pixels. */
    private final RectF imageRect = new RectF();
    /** The crop window, in view pixels, always inside imageRect. */
    private final RectF cropRect = new RectF();
    private final float touchSlop;
    private final float minSize;
    private Bitmap bitmap;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private boolean fixAspectRatio;
    private int dragMode = NONE;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        // attrs reaches only View; the library's own crop attributes in it are not read here.
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = 24 * density;
        minSize = 40 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setColor(0xAAFFFFFF);
        guidePaint.setStrokeWidth(density);
        shadePaint.setColor(0xAA000000);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutImage();
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
        layoutImage();
        invalidate();
    }

    /** The crop window in the bitmap's pixels. */
    public Rect getCropRect() {
        if (bitmap == null || imageRect.width() <= 0) {
            return null;
        }
        float scale = bitmap.getWidth() / imageRect.width();
        Rect rect = new Rect(Math.round((cropRect.left - imageRect.left) * scale),
                Math.round((cropRect.top - imageRect.top) * scale),
                Math.round((cropRect.right - imageRect.left) * scale),
                Math.round((cropRect.bottom - imageRect.top) * scale));
        rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return rect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /** Fits the bitmap in the view and starts with the crop window over most of it. */
    private void layoutImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        float cw = w * 0.8f, ch = h * 0.8f;
        if (fixAspectRatio) {
            cw = ch = Math.min(cw, ch);
        }
        cropRect.set(imageRect.centerX() - cw / 2, imageRect.centerY() - ch / 2,
                imageRect.centerX() + cw / 2, imageRect.centerY() + ch / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, null);
        // The part outside the crop window is darkened.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, shadePaint);
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect, borderPaint);
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && dragMode != NONE)) {
            float dx = cropRect.width() / 3, dy = cropRect.height() / 3;
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(cropRect.left + dx * i, cropRect.top, cropRect.left + dx * i, cropRect.bottom, guidePaint);
                canvas.drawLine(cropRect.left, cropRect.top + dy * i, cropRect.right, cropRect.top + dy * i, guidePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = edgesAt(x, y);
                lastX = x;
                lastY = y;
                invalidate();
                return dragMode != NONE;
            case MotionEvent.ACTION_MOVE:
                drag(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = NONE;
                invalidate();
                return true;
            default:
                return false;
        }
    }

    /** Which edges a touch at (x, y) grabs, MOVE for the inside, NONE for outside. */
    private int edgesAt(float x, float y) {
        if (x < cropRect.left - touchSlop || x > cropRect.right + touchSlop
                || y < cropRect.top - touchSlop || y > cropRect.bottom + touchSlop) {
            return NONE;
        }
        int mode = NONE;
        if (Math.abs(x - cropRect.left) < touchSlop) mode |= LEFT;
        else if (Math.abs(x - cropRect.right) < touchSlop) mode |= RIGHT;
        if (Math.abs(y - cropRect.top) < touchSlop) mode |= TOP;
        else if (Math.abs(y - cropRect.bottom) < touchSlop) mode |= BOTTOM;
        boolean corner = (mode & (LEFT | RIGHT)) != 0 && (mode & (TOP | BOTTOM)) != 0;
        if (fixAspectRatio && !corner) {
            // A square window is resized by its corners only.
            mode = NONE;
        }
        if (mode == NONE && cropRect.contains(x, y)) {
            mode = MOVE;
        }
        return mode;
    }

    private void drag(float dx, float dy) {
        if (dragMode == MOVE) {
            dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
            dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
            cropRect.offset(dx, dy);
            return;
        }
        RectF next = new RectF(cropRect);
        if ((dragMode & LEFT) != 0) next.left = Math.max(imageRect.left, Math.min(next.right - minSize, next.left + dx));
        if ((dragMode & RIGHT) != 0) next.right = Math.min(imageRect.right, Math.max(next.left + minSize, next.right + dx));
        if ((dragMode & TOP) != 0) next.top = Math.max(imageRect.top, Math.min(next.bottom - minSize, next.top + dy));
        if ((dragMode & BOTTOM) != 0) next.bottom = Math.min(imageRect.bottom, Math.max(next.top + minSize, next.bottom + dy));
        if (fixAspectRatio) {
            // The shorter side wins, measured from the corner opposite the dragged one.
            float size = Math.min(next.width(), next.height());
            if ((dragMode & LEFT) != 0) next.left = next.right - size; else next.right = next.left + size;
            if ((dragMode & TOP) != 0) next.top = next.bottom - size; else next.bottom = next.top + size;
        }
        cropRect.set(next);
    }
}
