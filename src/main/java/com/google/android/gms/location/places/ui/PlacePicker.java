/*
 * Builds the pick-place intent and reads the picked place back from the result. IntentBuilder
 * fixes the action and attaches the client's Play-services version code as an extra, then relies
 * on the inherited build for theme colours and the availability check. The static getPlace takes
 * its arguments in the opposite order and forwards them to the reader in PlacePickerBase.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;

/**
 * Builder for the place-picker intent; the base class adds theme colors and runs the Play-services check
 * before handing the intent out.
 */
public class PlacePicker extends PlacePickerBase {
    public static class IntentBuilder extends PlayServicesIntentBuilder {
        @Override
        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // Overriding only widens access: the inherited build is protected, and this makes the
            // same behaviour public.
            return super.build(activity);
        }

        public IntentBuilder() {
            super("com.google.android.gms.location.places.ui.PICK_PLACE");
            // Sends the Play-services version code along with the request.
            this.intent.putExtra("gmscore_client_jar_version", GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        }
    }

    @Deprecated
    public static Place getPlace(Intent intent, Context context) {
        // Takes the intent first and hands both arguments to PlacePickerBase.getPlace(Context,
        // Intent), so the same null checks apply.
        return getPlace(context, intent);
    }
}
