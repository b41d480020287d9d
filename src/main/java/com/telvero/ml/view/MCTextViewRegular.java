package com.telvero.ml.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * This class is set default font style to Lato Regular.ttf and also gives access to other font types
 */
public final class MCTextViewRegular extends TextView {

    /**
     * TypeFace
     */
    final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato_Regular.ttf");

    /**
     * Constructor to call parent constructor for TextView with required parameter
     * @param context
     */
    public MCTextViewRegular(Context context) {
        // Field initializers run after super(context) returns, so typeface is already loaded and
        // replaces any font the TextView constructor set.
        super(context);
        //Setting default font to any TextView
        setTypeface(typeface);
    }

    /**
     * Constructor to set Custom font to textview if required custom
     * @param context
     * @param attrs
     */
    public MCTextViewRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This reads the same styleable as MCTextView, so one layout attribute picks the font for
        // all of these views.
        applyStyledFont(context, attrs);
    }

    /**
     * Constructor to set Custom font to textview if required custom
     * @param context
     * @param attrs
     * @param defStyle
     */
    public MCTextViewRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // defStyle is given to TextView only; the font lookup below ignores it.
        applyStyledFont(context, attrs);
    }

    /**
     * Method to apply styled font from attrs
     * @param context
     * @param attrs
     */
    private void applyStyledFont(Context context, AttributeSet attrs) {
        // With no default style attribute or resource, only values from the layout or the theme
        // are read.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, com.comviva.palmleaf.R.styleable.MCTextView, 0, 0);
        // The first styled attribute holds the font asset path
        String fontNameAttr = a.getString(0);
        // Null means the attribute is absent and Lato Regular is used. A present path is passed on
        // with no "fonts/" check.
        if (fontNameAttr != null) {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontNameAttr));
        } else {
            setTypeface(typeface);
        }
    }

    /**
     * Method to set Custom font to TextView
     * @param assetPath
     */
    public void setTypeFaceFromAssets(String assetPath) {
        //Checking whether the path provided for font is valid or not
        if (assetPath == null || assetPath.isEmpty() || !assetPath.contains("fonts/")) {
            //since the asset path  is invalid throw exception
            throw new IllegalArgumentException("Asset path is invalid; Please make sure to pass proper font file");
        }
        //Setting the required Font to TextView
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), assetPath));
    }
}
