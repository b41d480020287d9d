package com.google.android.gms.location.places.a;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.internal.a.e;
import com.google.android.gms.common.internal.af;
import com.google.android.gms.location.places.internal.PlaceEntity;

class b_2 {
    /**
     * Reads the chosen place from the result intent; both arguments must be non-null or the checks
     * throw.
     */
    public static com.google.android.gms.location.places.a_2 a(Context context, Intent intent) {
        af.a(intent, "intent must not be null");
        af.a(context, "context must not be null");
        return e.a(intent, "selected_place", PlaceEntity.CREATOR);
    }
}
