/*
 * Stand-in for LatLng of play-services-maps, which no Maven repository here serves.
 * Only the members the app calls, under the library's real names; written from the app's calls.
 */
package com.google.android.gms.maps.model;

/** A latitude and longitude in degrees. */
public final class LatLng {

    public final double latitude;

    public final double longitude;

    /**
     * Values are kept as given, while the library clamps latitude to -90..90 and wraps longitude
     * into -180..180.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
