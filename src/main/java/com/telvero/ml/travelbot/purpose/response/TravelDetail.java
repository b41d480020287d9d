/*
 * Gson model for one id/value pair: @SerializedName maps the JSON keys "id" and "value" onto the
 * private fields, which are read and written through plain accessors.
 */
package com.telvero.ml.travelbot.purpose.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TravelDetail {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("value")
    @Expose
    private String value;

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






}
