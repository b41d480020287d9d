/*
 * Stand-in for PlaceEntity of play-services-places, which no Maven repository here serves.
 * A plain parcelable place (address, latitude, longitude) that the picker's result intent carries
 * under "selected_place"; written from the app's calls.
 */
package com.google.android.gms.location.places.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/** The parcelled form of a picked place. */
public final class PlaceEntity extends AbstractSafeParcelable implements Place {

    public static final Parcelable.Creator<PlaceEntity> CREATOR = new Parcelable.Creator<PlaceEntity>() {
        @Override
        public PlaceEntity createFromParcel(Parcel in) {
            return new PlaceEntity(in.readString(), new LatLng(in.readDouble(), in.readDouble()));
        }

        @Override
        public PlaceEntity[] newArray(int size) {
            return new PlaceEntity[size];
        }
    };

    private final String address;

    private final LatLng latLng;

    public PlaceEntity(String address, LatLng latLng) {
        this.address = address;
        this.latLng = latLng;
    }

    @Override
    public CharSequence getAddress() {
        return address;
    }

    @Override
    public LatLng getLatLng() {
        return latLng;
    }

    /**
     * The parcel holds only the address and the two coordinates in that order, not the library's
     * layout, so only this class's CREATOR reads it back.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(address);
        out.writeDouble(latLng.latitude);
        out.writeDouble(latLng.longitude);
    }
}
