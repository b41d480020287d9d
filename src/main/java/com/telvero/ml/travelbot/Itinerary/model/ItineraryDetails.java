/*
 * Gson model for the object under "data", whose "details" key holds a list of ItineraryOption
 * entries.
 */
package com.telvero.ml.travelbot.Itinerary.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ItineraryDetails {

    @SerializedName("details")
    @Expose
    private List<ItineraryOption> details;

    public List<ItineraryOption> getDetails() {
        return details;
    }
}
