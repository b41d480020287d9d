/*
 * A WebView that reports each scroll change to one registered callback, passing the new horizontal
 * and vertical offsets, and destroys itself when detached from its window.
 */
package com.telvero.ml.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * This custom webview to find out where the scroll changes
 */
public class ObservableWebView extends WebView {
    private OnScrollChangedCallback onScrollChangedCallback;

    /**
     * Constructors
     **/

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the new offsets are passed on and the old ones are dropped. Nothing is sent while
        // no callback is set.
        if (onScrollChangedCallback != null) onScrollChangedCallback.onScroll(l, t);
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return onScrollChangedCallback;
    }

    public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
        this.onScrollChangedCallback = onScrollChangedCallback;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Destroying on detach means a detached instance cannot be attached again and reused.
        destroy();
    }

    /**
     * Scroll callBack Interface
     */
    public interface OnScrollChangedCallback {
        void onScroll(int l, int t);
    }

}
