/*
 * Pages left of center scroll normally, while pages at or right of center are held in place.
 */
package com.telvero.ml.customviews;

import android.view.View;

/**
 * View pager Page Transformation
 */
public class SlideTransformer extends BaseTransformer {
    @Override
    protected void onTransform(View view, float position) {

        view.setTranslationX(position < 0 ? 0 : -view.getWidth() * position);
    }
}
