/*
 * A LinearLayout subclass whose setScaleBoth call only schedules a redraw through invalidate,
 * while onDraw reads the current size and then leaves all drawing to the parent layout.
 */
package com.telvero.ml.carousal;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout
{

public MyLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
}

public MyLinearLayout(Context context) {
    super(context);
}

public void setScaleBoth(float scale){
    this.invalidate();
}

@Override
protected void onDraw(Canvas canvas) {
    int w = this.getWidth();
    int h = this.getHeight();

    super.onDraw(canvas);
}
}
