/*
 * serialize writes the object into a pooled Parcel and returns its raw bytes, and unmarshall loads
 * such bytes into a fresh Parcel and hands it to the given creator. Both recycle the Parcel in
 * finally, even when writing or reading throws.
 */
package com.telvero.ml.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Turns a Parcelable into bytes and back, so that it can travel as a byte-array extra (alarms and
 * notifications keep such extras where a custom Parcelable class would not be readable).
 */
public final class ParcelHelper {

    private ParcelHelper() {
    }

    public static byte[] serialize(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    /** Rebuilds the object from serialize's bytes; null bytes give null. */
    public static <T> T unmarshall(byte[] bytes, Parcelable.Creator<T> creator) {
        if (bytes == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // After unmarshall the position sits at the end of the data, so rewinding to 0 lets
            // the creator read from the first field.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
