/*
 * A button styled entirely in code: every constructor funnels into init, which first sets the
 * typeface from the layout attribute or the regular fallback, then tints the background purple.
 */
package com.telvero.ml.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.comviva.palmleaf.R;

/**
 * Purple button with the Lato Regular font (or the one of the MCTextView font attribute)
 */
public class MCButtonParple extends AppCompatButton {

    private static final String DEFAULT_FONT = "fonts/Lato_Regular.ttf";

    public MCButtonParple(Context context) {
        super(context);
        init(null);
    }

    public MCButtonParple(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MCButtonParple(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        StyledFont.apply(this, attrs, DEFAULT_FONT);
        // ColorStateList.valueOf gives one colour for every state, so pressed and disabled look
        // the same purple; since init runs after super, this replaces any background tint given in
        // the layout.
        setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.color_purple)));
    }
}
