/*
 * A shared helper that the view constructors call once after super. It reads the font attribute
 * from the layout's attribute set against the current theme, then loads that asset, or the
 * caller's default, and sets it as the view's typeface.
 */
package com.telvero.ml.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Applies the font of the MCTextView layout attribute to the text-based views of this package,
 * falling back to the given Lato asset when the attribute is absent.
 */
final class StyledFont {

    private StyledFont() {
    }

    static void apply(TextView view, AttributeSet attrs, String defaultAsset) {
        Context context = view.getContext();
        String fontNameAttr = null;
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, com.comviva.palmleaf.R.styleable.MCTextView, 0, 0);
            // The first styled attribute holds the font asset path
            fontNameAttr = a.getString(0);
            // The TypedArray has to be recycled once read; the string has already been copied out.
            a.recycle();
        }
        // A new Typeface is loaded for every view built, with no cache here.
        view.setTypeface(Typeface.createFromAsset(context.getAssets(), fontNameAttr != null ? fontNameAttr : defaultAsset));
    }
}
