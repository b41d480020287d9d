/*
 * Serializable holder for a picked location. It stores the full address text, the coordinates and
 * the split-out country, city, state and zip code. Every part is an independent String, and
 * nothing keeps the parts consistent with the full address or the coordinates.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;

/**
 * An address picked for a form field, with its coordinates.
 */
public class LocationDataPojo implements Serializable {
    private String fullAddress;
    /**
     * Latitude and longitude are text, not doubles. Parse them before any map or distance use, and
     * expect null when unset.
     */
    private String latitude;
    private String longitude;
    private String country;
    private String city;
    private String state;
    private String zipCode;

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
