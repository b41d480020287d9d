/*
 * Top-level Gson model: the JSON "data" object is read into a TravelDetails, which getDetails
 * returns.
 */
package com.telvero.ml.travelbot.purpose.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TravelResponse {

    @SerializedName("data")
    @Expose

    private TravelDetails travelDetails;

    public TravelDetails getDetails() {
        return travelDetails;
    }

}
