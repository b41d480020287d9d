/*
 * Each constructor calls StyledFont.apply with the Lato Light asset path as fallback, so inflated
 * and code-built buttons get the same treatment; the code-only constructor passes null attributes.
 */
package com.telvero.ml.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Button with the Lato Light font (or the one of the MCTextView font attribute)
 */
public class MCButton extends AppCompatButton {

    private static final String DEFAULT_FONT = "fonts/Lato_Light.ttf";

    public MCButton(Context context) {
        super(context);
        StyledFont.apply(this, null, DEFAULT_FONT);
    }

    public MCButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        StyledFont.apply(this, attrs, DEFAULT_FONT);
    }

    public MCButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        StyledFont.apply(this, attrs, DEFAULT_FONT);
    }
}
