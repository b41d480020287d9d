/*
 * Plain mutable holder for one location entry, filled through its setters; it does no validation
 * and derives no field from another.
 */
package com.telvero.ml.vo;

import com.telvero.ml.pojo.LocationDataPojo;

public class LocationInfo {

    /**
     * The setter keeps the given reference, so later changes to that object show through this
     * getter.
     */
    private LocationDataPojo locationData;

    /**
     * Independent of locationData; setting one does not update the other.
     */
    private String location;

    /**
     * Defaults to 0 until set, which reads the same as an explicit first position.
     */
    private int position;
    /**
     * String fields stay null until their setter is called, so readers must allow for null.
     */
    private String name;
    private  String subtitle;
    private String title;
    private String code;
    private String address;
    private String city;
    private String state;
    private String zipCode;
    /**
     * active and enabled are separate flags, both false until set, and neither setter changes the
     * other.
     */
    private boolean active;
    private boolean enabled;

    public LocationDataPojo getLocationData() {
        return locationData;
    }

    public void setLocationData(LocationDataPojo locationData) {
        this.locationData = locationData;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
