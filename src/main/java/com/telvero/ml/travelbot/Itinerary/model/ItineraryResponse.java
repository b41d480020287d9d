/*
 * Top-level Gson model whose "data" key holds an ItineraryDetails; null when the key is absent.
 */
package com.telvero.ml.travelbot.Itinerary.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ItineraryResponse {

    @SerializedName("data")
    @Expose
    private ItineraryDetails data;

    public ItineraryDetails getData() {
        return data;
    }
}
