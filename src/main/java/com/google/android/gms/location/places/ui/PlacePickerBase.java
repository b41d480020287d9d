/*
 * Reads the place chosen in the picker out of the result intent's "selected_place" extra.
 */
package com.google.android.gms.location.places.ui;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.internal.PlaceEntity;

class PlacePickerBase {
    /**
     * Reads the chosen place from the result intent; both arguments must be non-null or the checks
     * throw.
     */
    public static Place getPlace(Context context, Intent intent) {
        Preconditions.checkNotNull(intent, "intent must not be null");
        Preconditions.checkNotNull(context, "context must not be null");
        // The extra holds a serialized PlaceEntity; PlaceEntity.CREATOR rebuilds it, and the
        // entity is returned as a Place.
        return SafeParcelableSerializer.deserializeFromIntentExtra(intent, "selected_place", PlaceEntity.CREATOR);
    }
}
