/*
 * Holds four string fields with plain getters and setters and no validation or defaults, so every
 * field is null until its setter runs.
 */
package com.telvero.ml.dbpojo;

/**
 * One geofence transition: state is the place, street ENTER or EXIT, zip the sync flag and city the time.
 */
public class AddressPojo {
    private String state;
    private String street;
    /**
     * Kept as a String, so the sync flag is whatever text the caller stores; nothing here parses
     * it or limits its values.
     */
    private String zip;
    private String city;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
