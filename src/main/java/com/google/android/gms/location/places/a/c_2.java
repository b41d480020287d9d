package com.google.android.gms.location.places.a;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

/**
 * Builds an intent that only the "com.google.android.gms" package can receive.
 */
public class c_2 {
    protected final Intent a;

    protected Intent a(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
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

        // This runs after the extras are set and may throw either Play-services exception, in which case no intent is
        // returned.
        GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
        instance.verifyGooglePlayServicesIsAvailable(activity, 12451000);
        return this.a;
    }

    public c_2(String str) {
        this.a = new Intent(str);
        this.a.setPackage("com.google.android.gms");
    }
}
