/*
 * Carries one intent from construction to build. The constructor fixes its action and target
 * package, and subclasses add extras to the shared intent field. build(Activity) then fills in the
 * activity theme's primary colours and asks GoogleApiAvailability to verify Play services. build
 * mutates and returns the same intent object, so calling it again returns that object again, and
 * colour extras set earlier are left as they are.
 */
package com.google.android.gms.location.places.ui;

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
public class PlayServicesIntentBuilder {
    /**
     * Shared with subclasses, which add their extras here before build hands the same object out.
     */
    protected final Intent intent;

    protected Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
        // Both attributes are resolved with resolveRefs true, so a theme entry that references a
        // colour resource still ends up as the colour value in data.
        TypedValue colorPrimary = new TypedValue();
        TypedValue colorPrimaryDark = new TypedValue();
        Resources.Theme theme = activity.getTheme();
        // Copies theme colors only when the attribute resolves and no value was set before, so an
        // explicit color is kept.
        if (theme.resolveAttribute(android.R.attr.colorPrimary, colorPrimary, true) && !this.intent.hasExtra("primary_color")) {

            this.intent.putExtra("primary_color", colorPrimary.data);
        }

        if (theme.resolveAttribute(android.R.attr.colorPrimaryDark, colorPrimaryDark, true) && !this.intent.hasExtra("primary_color_dark")) {
            this.intent.putExtra("primary_color_dark", colorPrimaryDark.data);
        }

        // This runs after the extras are set and may throw either Play-services exception, in which case no intent is
        // returned.
        GoogleApiAvailability.getInstance().verifyGooglePlayServicesIsAvailable(activity, 12451000);
        return this.intent;
    }

    public PlayServicesIntentBuilder(String action) {
        this.intent = new Intent(action);
        this.intent.setPackage("com.google.android.gms");
    }
}
