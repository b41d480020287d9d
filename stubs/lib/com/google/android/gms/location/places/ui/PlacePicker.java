/*
 * Stand-in for PlacePicker of play-services-places, which no Maven repository here serves.
 * Joined to the picker's builder that the app's sources carry under scrambled names
 * (com.google.android.gms.location.places.a.a_2, b_2, c_2); only the members the app calls.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.a.a_2;

/** Opens the place picker of Google Play services and reads the place it returns. */
public class PlacePicker extends a_2 {

    /** Builds the intent that starts the picker. */
    public static class IntentBuilder extends a_2.a_3 {

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return a(activity);
        }
    }

    public static Place getPlace(Context context, Intent intent) {
        return a(intent, context);
    }

    @Deprecated
    public static Place getPlace(Intent intent, Context context) {
        return a(intent, context);
    }
}
