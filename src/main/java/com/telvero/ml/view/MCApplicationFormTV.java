/*
 * Every constructor calls StyledFont.apply with the Lato Regular asset path as fallback, so the
 * font is applied whether the view is inflated from XML or built in code; the code-only
 * constructor passes null attributes.
 */
package com.telvero.ml.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView of the application form answers, with the Lato Regular font (or the one of the MCTextView font attribute)
 */
public class MCApplicationFormTV extends AppCompatTextView {

    private static final String DEFAULT_FONT = "fonts/Lato_Regular.ttf";

    public MCApplicationFormTV(Context context) {
        super(context);
        StyledFont.apply(this, null, DEFAULT_FONT);
    }

    public MCApplicationFormTV(Context context, AttributeSet attrs) {
        super(context, attrs);
        StyledFont.apply(this, attrs, DEFAULT_FONT);
    }

    public MCApplicationFormTV(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        StyledFont.apply(this, attrs, DEFAULT_FONT);
    }
}
