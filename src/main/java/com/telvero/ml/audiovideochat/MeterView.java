/*
 * Circular toggle button that also shows an audio level. onSizeChanged insets the drawing bounds
 * by 10% on each side and sets a radial gradient. onDraw paints a disc filling those bounds, then
 * either the normal icon with a level disc scaled by meterValue, or only the pressed icon. Each
 * touch down flips the pressed state and notifies the OnMeterClickListener. setMeterValue maps -40
 * to 0 dB onto 0 to 1 in the same way as AudioLevelView.
 */
package com.telvero.ml.audiovideochat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.comviva.palmleaf.R;

public class MeterView extends View {

  private float meterValue = 0;
  private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint levelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Rect bounds = new Rect();
  private boolean pressed = false;
  private Bitmap icon;
  private Bitmap pressedIcon;
  private OnMeterClickListener clickListener;
  private Context context;

  public MeterView(Context context) {
    super(context);
    this.context=context;
    initPaints();
  }

  public  MeterView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context=context;
    initPaints();

  }

  /**
   * Takes an OnMeterClickListener, so it is an overload rather than an override of
   * View.setOnClickListener; this listener is called from onTouchEvent.
   */
  public void setOnClickListener(OnMeterClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // For a 200 by 200 view the bounds run from 20 to 180, so this disc is centred at (100, 100)
    // with radius 80.
    canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() * 0.5f, fillPaint);

    if(!pressed) {
      if (icon != null) {
        canvas.drawBitmap(icon, bounds.centerX() - icon.getWidth() * 0.5f, bounds.centerY() - icon.getHeight() * 0.5f, fillPaint);
      }
      // The level disc shares the centre and scales the same radius, so a meterValue of 0.5 on
      // that view gives radius 40.
      canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() * 0.5f * meterValue, levelPaint);
    } else {
      if(pressedIcon != null) {
        canvas.drawBitmap(pressedIcon, bounds.centerX() - pressedIcon.getWidth() * 0.5f, bounds.centerY() - pressedIcon.getHeight() * 0.5f, fillPaint);
      }
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    bounds.left = (int)(0 + (w * 0.1));
    bounds.top = (int)(0 + (h * 0.1));
    bounds.right = (int)(w  * 0.9);
    bounds.bottom = (int)(h  * 0.9);

    // The two colours have the same RGB and differ only in alpha, FF at the centre and 80 at the
    // edge; the gradient is centred on the view centre with radius h/2.
    levelPaint.setShader(new RadialGradient(w/2, h/2, h/2, 0xFF98CE00, 0x8098CE00, Shader.TileMode.CLAMP));
  }

  private void initPaints() {
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setColor(context.getResources().getColor(R.color.pale_grey));

    levelPaint.setStyle(Paint.Style.FILL);
    // This solid colour is used only until onSizeChanged installs the gradient shader.
    levelPaint.setColor(0xFF98CE00);
  }

  public void setIcons(Bitmap activeIcon, Bitmap pressedIcon) {
    this.icon = activeIcon;
    this.pressedIcon = pressedIcon;
  }

  public void setMeterValue(float powerDB) {
    // Change level of meter to reflect new power in Db.
    float min = -40;
    float max = 0;

    // For example 0.01 gives exactly -40 dB, which is not above min, so meterValue is 0; 0.1 gives
    // -20 dB and 0.5.
    double absPowerDB = 20.0f * Math.log10(powerDB);
    if (absPowerDB > min)
      meterValue = ((float) absPowerDB - min) / (max - min);
    else
      meterValue = 0;

    invalidate();
  }

  @Override
  public boolean onTouchEvent(MotionEvent motionEvent) {
    switch (MotionEventCompat.getActionMasked(motionEvent)) {
      // Only ACTION_DOWN is consumed; returning true keeps the rest of the gesture coming to this
      // view, and the state flips on every press, not on release.
      case MotionEvent.ACTION_DOWN:
        pressed = !pressed;
        if(clickListener != null) {
          clickListener.onMeterClick(this);
        }
        return true;
    }
    return super.onTouchEvent(motionEvent);
  }


  /**
   * Callback for the touch-down toggle; it receives the view that was pressed.
   */
  public interface OnMeterClickListener {
    public void onMeterClick(MeterView meterView);
  }
}
