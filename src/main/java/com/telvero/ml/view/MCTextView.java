package com.telvero.ml.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * This class is set default font style to Lato Light.ttf and also gives access to other font types
 */
public final class MCTextView extends AppCompatTextView {

    /**
     * TypeFace
     */
    final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato_Light.ttf");
    /**
     * Constructor to call parent constructor for TextView with required parameter
     * @param context
     */
    public MCTextView(Context context) {
        // Field initializers run after super(context) returns, so typeface is ready here and
        // replaces any font the base constructor applied.
        super(context);
        //Setting default font to any TextView
        setTypeface(typeface);
    }

    /**
     * Constructor to set Custom font to textview if required custom
     * @param context
     * @param attrs
     */
    public MCTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated views take their font from the layout attribute and fall back to Lato Light.
        applyStyledFont(context, attrs);
    }

    /**
     * Constructor to set Custom font to textview if required custom
     * @param context
     * @param attrs
     * @param defStyle
     */
    public MCTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // defStyle is given to the base class only; the font lookup below ignores it.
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
        // Null means the attribute is absent. A present value is passed to createFromAsset without
        // the "fonts/" check used by setTypeFaceFromAssets.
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
