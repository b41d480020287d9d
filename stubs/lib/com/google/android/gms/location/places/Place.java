/*
 * Stand-in for Place of play-services-places, which no Maven repository here serves.
 * Only the members the app calls, under the library's real names; written from the app's calls.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/** A place the user picked: its address and position. */
public interface Place {

    CharSequence getAddress();

    LatLng getLatLng();
}
