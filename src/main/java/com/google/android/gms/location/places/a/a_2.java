package com.google.android.gms.location.places.a;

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
public class a_2 extends b_2 {
    public static class a_3 extends c_2 {
        @Override
        public Intent a(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return super.a(activity);
        }

        public a_3() {
            super("com.google.android.gms.location.places.ui.PICK_PLACE");
            // Sends the Play-services version code along with the request.
            this.a.putExtra("gmscore_client_jar_version", GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        }
    }

    @Deprecated
    public static Place a(Intent intent, Context context) {
        return b_2.a(context, intent);
    }
}
