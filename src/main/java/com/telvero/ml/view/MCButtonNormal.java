/*
 * A button whose typeface is set once per construction: each constructor lets the base class build
 * the view, then passes its layout attributes to StyledFont.apply, with the regular asset as the
 * fallback.
 */
package com.telvero.ml.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Button with the Lato Regular font (or the one of the MCTextView font attribute)
 */
public class MCButtonNormal extends AppCompatButton {

    private static final String DEFAULT_FONT = "fonts/Lato_Regular.ttf";

    public MCButtonNormal(Context context) {
        super(context);
        // Built from code there is no attribute set to read, so this constructor always ends up
        // with the default asset.
        StyledFont.apply(this, null, DEFAULT_FONT);
    }

    public MCButtonNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
        StyledFont.apply(this, attrs, DEFAULT_FONT);
    }

    public MCButtonNormal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        StyledFont.apply(this, attrs, DEFAULT_FONT);
    }
}
