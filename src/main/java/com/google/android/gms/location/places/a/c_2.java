package com.google.android.gms.location.places.a;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;

import com.google.android.gms.common.g;
import com.google.android.gms.common.j;
import com.google.android.gms.common.k;

/**
 * Builds an intent that only the "com.google.android.gms" package can receive.
 */
public class c_2 {
    protected final Intent a;

    protected Intent a(Activity activity) throws k, j {
        TypedValue colorPrimary = new TypedValue();
        TypedValue colorPrimaryDark = new TypedValue();
        Resources.Theme theme = activity.getTheme();
        // Copies theme colors only when the attribute resolves and no value was set before, so an
        // explicit color is kept.
        if (theme.resolveAttribute(android.R.attr.colorPrimary, colorPrimary, true) && !this.a.hasExtra("primary_color")) {

            this.a.putExtra("primary_color", colorPrimary.data);
        }

        if (theme.resolveAttribute(android.R.attr.colorPrimaryDark, colorPrimaryDark, true) && !this.a.hasExtra("primary_color_dark")) {
            this.a.putExtra("primary_color_dark", colorPrimaryDark.data);
        }

        // This runs after the extras are set and may throw k or j, in which case no intent is
        // returned.
        g instance = g.a();
        instance.d(activity, 12451000);
        return this.a;
    }

    public c_2(String str) {
        this.a = new Intent(str);
        this.a.setPackage("com.google.android.gms");
    }
}
