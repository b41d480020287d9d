/*
 * Serializable wrapper whose single "data" field Gson fills with a TravelRequest; the class
 * exposes only a getter.
 */
package com.telvero.ml.travelbot.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TravelResponse implements Serializable {
    @SerializedName("data")
    @Expose
    private TravelRequest data;

    public TravelRequest getData() {
        return data;
    }

}
