/*
 * Custom View that draws an audio level indicator as a circle centred on the view's top-right
 * corner, so only its lower-left quarter shows. setMeterValue turns a linear amplitude into
 * decibels, maps -40 to 0 dB onto 0 to 1 and invalidates. onDraw then draws a fixed background
 * circle and a gradient circle whose radius scales with that value. onSizeChanged rebuilds the
 * gradient shader for the new size.
 */
package com.telvero.ml.audiovideochat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.comviva.palmleaf.R;

public class AudioLevelView extends View {

  private float meterValue = 0;
  private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint levelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Rect bounds = new Rect();
  private boolean hidden = false;
  private Bitmap icon;
  private Context context;
  public AudioLevelView(Context context) {
    super(context);
    this.context=context;
    initPaints();
  }

  public AudioLevelView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context=context;
    initPaints();

  }

  private void initPaints() {
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setColor(getResources().getColor(R.color._grey));

    levelPaint.setStyle(Paint.Style.FILL);
    levelPaint.setColor(getResources().getColor(R.color.init_gradient));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The background circle has a fixed 250 pixel radius at (width, 0); the level circle below
    // uses 250 times meterValue, so a meterValue of 0.5 gives radius 125.
    canvas.drawCircle(getWidth(),0, 250F, fillPaint);

    if (!hidden) {
      if (icon != null) {
        canvas.drawBitmap(icon, getWidth()-icon.getWidth()-30, icon.getHeight() * 0.3f, fillPaint);
      }
      canvas.drawCircle(getWidth(),0, 250 * meterValue, levelPaint);
    }
  }

  public void setIcons(Bitmap activeIcon) {
    icon = activeIcon;
  }

  public void setMeterValue(float powerDB) {
    // Change level of meter to reflect new power in Db.
    float min = -40;
    float max = 0;

    // Worked values: 0.1 gives -20 dB and meterValue (-20 + 40) / 40 = 0.5; 1 gives 0 dB and 1.0;
    // 0 gives negative infinity and a negative input gives NaN, and both fail the comparison and
    // yield 0; inputs above 1 give values above 1.
    double absPowerDB = 20.0f * Math.log10(powerDB);
    if (absPowerDB > min)
      meterValue = ((float) absPowerDB - min) / (max - min);
    else
      meterValue = 0;

    invalidate();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    bounds.left = (int)(0 + (w * 0.1));
    bounds.top = (int)(0 + (h * 0.1));
    bounds.right = (int)(w  * 0.9);
    bounds.bottom = (int)(h  * 0.9);

    // The shader takes over from the colour set in initPaints; it is centred on the view centre
    // with radius h/2 and CLAMP holds the end colour beyond that radius.
    levelPaint.setShader(new RadialGradient(w/2, h/2, h/2, getResources().getColor(R.color.color0_gradient), getResources().getColor(R.color.color1_gradient),
      Shader.TileMode.CLAMP));
  }
}
