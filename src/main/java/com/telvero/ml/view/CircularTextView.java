/*
 * Draws a disc behind the text. onDraw paints a circle in the stroke colour, then a smaller circle
 * in the solid colour over it, leaving a ring strokeWidth wide as the border. The TextView draws
 * its text last so it sits on top. Each setter stores its value and invalidates.
 */
package com.telvero.ml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView drawn on a filled circle with a stroked border (an unread-count badge).
 */
public class CircularTextView extends AppCompatTextView {

    private final Paint solidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float strokeWidth;

    public CircularTextView(Context context) {
        super(context);
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Border width in dp. */
    public void setStrokeWidth(int dp) {
        // strokeWidth starts at 0, so no border shows until this is called; 2 dp at density 3
        // gives 6 px.
        strokeWidth = dp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    /** Border colour as a "#rrggbb" string. */
    public void setStrokeColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        strokePaint.setColor(Color.parseColor(color));
        invalidate();
    }

    public void setSolidColor(int color) {
        solidPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Using the smaller side keeps the circle inside the view; in a 40×30 view it is centred
        // at (20, 15) with radius 15.
        float diameter = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, diameter / 2, strokePaint);
        canvas.drawCircle(cx, cy, diameter / 2 - strokeWidth, solidPaint);
        super.onDraw(canvas);
    }
}
