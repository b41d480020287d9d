package com.telvero.ml.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * This class is to override the onScrollChanged() of ScrollView to know the change of Y
 */
public class ObservableScrollView extends ScrollView {

    /**
     * Stays null until set. While it is null, scroll changes reach no listener.
     */
    private ScrollListener scrollViewListener = null;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Register the callback
     *
     * @param scrollViewListener - The scroll listener object
     */
    public void setScrollViewListener(ScrollListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first. The listener then gets the new (l, t) and old (oldl, oldt)
        // scroll offsets with this view as the source.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

}
