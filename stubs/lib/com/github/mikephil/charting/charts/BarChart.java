/*
 * Stand-in for MPAndroidChart (com.github.philjay:MPAndroidChart 3.x), which no Maven repository here serves.
 * Only the members the app calls, under the library's real names; written from the app's calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * A bar chart view: keeps its data and settings and draws each bar as a plain rectangle with its
 * x-axis label below it. No animation, zoom or touch handling.
 */
public class BarChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    /**
     * These settings are only stored and never read: onDraw draws no grid background, bar shadows
     * or value labels, fits no bars and ignores the value-count limit, where MPAndroidChart
     * applies each of them.
     */
    private int maxVisibleValueCount = 100;
    private boolean scaleEnabled = true;
    private boolean pinchZoom = false;
    private boolean drawBarShadow = false;
    private boolean drawGridBackground = true;
    private boolean fitBars = false;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setFitBars(boolean enabled) {
        fitBars = enabled;
    }

    /** Draws the chart at once; the stand-in does not animate. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    /**
     * Draws no legend, description, axis lines or grid lines, whatever their settings, always puts
     * the x labels under the bars, and scales bar heights from zero to getYMax without the axis
     * minimum, unlike MPAndroidChart.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        int count = 0;
        for (IBarDataSet set : data.getDataSets()) {
            count += set.getEntryCount();
        }
        float max = data.getYMax();
        if (count == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float labelHeight = 40f;
        float slot = getWidth() / (float) count;
        float chartHeight = getHeight() - labelHeight;
        paint.setTextSize(28f);
        paint.setTextAlign(Paint.Align.CENTER);
        int index = 0;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++, index++) {
                float y = set.getEntryForIndex(i).getY();
                float top = max > 0 ? chartHeight * (1f - y / max) : chartHeight;
                paint.setColor(set.getColor(i));
                canvas.drawRect(index * slot + slot * 0.2f, top, (index + 1) * slot - slot * 0.2f, chartHeight, paint);
                paint.setColor(0xff444444);
                canvas.drawText(xAxis.getFormattedLabel(set.getEntryForIndex(i).getX()), index * slot + slot / 2,
                        getHeight() - 8f, paint);
            }
        }
    }
}
