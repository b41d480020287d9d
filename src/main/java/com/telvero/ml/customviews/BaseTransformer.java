/*
 * Adapts ViewPager's page transformer callback into an abstract onTransform hook, passing each
 * page and its offset on unchanged for every page the pager lays out, so subclasses only implement
 * onTransform.
 */
package com.telvero.ml.customviews;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Base of the view pager page transformations: each page's transformation is done in onTransform.
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

    /**
     * @param view     the page
     * @param position the page's position from the centre: 0 shown, -1 one page left, 1 one page right
     */
    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View page, float position) {
        onTransform(page, position);
    }
}
