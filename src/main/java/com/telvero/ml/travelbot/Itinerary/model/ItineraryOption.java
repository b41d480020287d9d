/*
 * Gson model of one option entry: four strings, region, id, value and subValue, each mapped to the
 * JSON key of the same name. It has plain getters and setters and no checks, so any field is null
 * when its key is absent.
 */
package com.telvero.ml.travelbot.Itinerary.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ItineraryOption {

    @SerializedName("region")
    @Expose
    private String region;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("value")
    @Expose
    private String value;
    @SerializedName("subValue")
    @Expose
    private String subValue;

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSubValue() {
        return subValue;
    }

    public void setSubValue(String subValue) {
        this.subValue = subValue;
    }
}
