/*
 * Uses reflection to replace a static Typeface field, chosen by name, with a font loaded from the
 * app's assets. Any failure, such as a missing asset, an unknown field name or a non-static field,
 * is caught and only its stack trace printed.
 */
package com.telvero.ml.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Field;

public class FontInjector {
    public static void overrideTypefaceField(Context cntx,String fieldName, String fontAssetName) {
        try {
            Typeface customFontTypeface = Typeface.createFromAsset(
                    cntx.getAssets(), fontAssetName);
            final Field field = Typeface.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, customFontTypeface);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
