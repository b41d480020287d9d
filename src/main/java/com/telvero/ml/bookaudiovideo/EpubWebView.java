/*
 * Supplies the web view that EpubActivity pages through. The constructor fixes settings for paged
 * HTML: JavaScript and DOM storage on, scroll bars and zoom controls off, no cache.
 * getContentWidth exposes the horizontal scroll range, which the activity compares with scrollX
 * plus the view width to find page edges. scrollOffset mirrors the last horizontal position
 * reported by onScrollChanged.
 */
package com.telvero.ml.bookaudiovideo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * An extended WebView to add some functionality needed for rendering e-pub html content
 *
 */
public final class EpubWebView extends WebView {

    public EpubWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
        }
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportMultipleWindows(true);
        // Remote debugging of page contents is enabled only for debuggable builds on API levels
        // above JELLY_BEAN_MR2.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        scrollOffset = 0;

    }

    public float scrollOffset;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the horizontal offset is kept; vertical scrolling is ignored.
        scrollOffset = l;
    }

    /**
     * returns html content's  width
     */
    public int getContentWidth() {
        // The full scrollable width in pixels, including the part off screen.
        return computeHorizontalScrollRange();
    }
}
