/*
 * A ListView that can size itself to its items so it fits inside another scrolling container. When
 * the parent does not fix its height, onMeasure adds up the measured heights of at most the first
 * 99 items plus one divider each. It uses that sum as the view's height, capped by any upper
 * bound. The same 99-item limit gates one-pixel scroll nudges in onScroll and onTouch, which act
 * only while the stored scroll state equals the fling state.
 */
package com.telvero.ml.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class NestedListView extends ListView implements View.OnTouchListener, AbsListView.OnScrollListener {
    private int scrollState = -1;

    public NestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnScrollListener(this);
        this.setOnTouchListener(this);
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (getAdapter() != null && getAdapter().getCount() > 99) {
            if (this.scrollState == SCROLL_STATE_FLING) {

                this.scrollBy(0, -1);
            }
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // An exact height from the parent is kept as super measured it.
        if (heightMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        } else {
            int totalHeight = 0;

            ListAdapter listAdapter = getAdapter();
            if (listAdapter == null || listAdapter.isEmpty()) {
                totalHeight = 0;
            } else {
                int i = 0;
                for (; i < listAdapter.getCount() && i < 99; i++) {
                    // Passing null asks the adapter for a fresh item view at each position, used
                    // here only for measuring.
                    View listItem = listAdapter.getView(i, null, NestedListView.this);
                    if (listItem instanceof ViewGroup) {
                        listItem.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    }
                    // i ends equal to the number of items measured, which sets the divider count
                    // below.
                    listItem.measure(widthMeasureSpec, heightMeasureSpec);
                    totalHeight += listItem.getMeasuredHeight();
                }

                // one divider per measured item
                totalHeight += (getDividerHeight() * i);
            }

            // For example, three 40-pixel items with a 2-pixel divider give 120 + 6 = 126. An
            // upper bound of 100 caps this to 100, while an unspecified spec keeps 126.
            if (heightMode == MeasureSpec.AT_MOST) {
                if (totalHeight > heightSize) {
                    if (totalHeight > heightSize) {
                        totalHeight = heightSize;
                    }
                }
            }
            setMeasuredDimension(getMeasuredWidth(), totalHeight);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (getAdapter() != null && getAdapter().getCount() > 99) {
            if (this.scrollState == SCROLL_STATE_FLING) {

                this.scrollBy(0, 1);
            }
        }
        // Returning false leaves the touch to the list's normal handling.
        return false;
    }
}
