/*
 * Gson model that reads the "details" JSON array into a list of TravelDetail; getDetails returns
 * null until Gson fills the field.
 */
package com.telvero.ml.travelbot.purpose.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TravelDetails {


    @SerializedName("details")
    @Expose
    private List<TravelDetail> details = null;

    public List<TravelDetail> getDetails() {
        return details;
    }

}
