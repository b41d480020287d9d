/*
 * Holds one travel request: source and destination location objects, a date string, an integer
 * time, a travel mode and a ticket id. The Gson annotations tie each field to its JSON key when
 * Gson reads or writes the object. toJson instead builds a JsonObject by hand with the same keys
 * and nests the output of each location's own toJson.
 */
package com.telvero.ml.travelbot.data;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TravelRequest2 implements Serializable {
    @SerializedName("sourceLocationDetails")
    @Expose
    private Location2 sourceLocationDetails = new Location2();
    @SerializedName("destinationLocationDetails")
    @Expose
    private Place destinationLocationDetails = new Place();
    @SerializedName("onDate")
    @Expose
    private String onDate;
    @SerializedName("travelMode")
    @Expose
    private String travelMode = "Air";
    @SerializedName("ticketId")
    @Expose
    private String ticketId = "0";

    @SerializedName("onTime")
    @Expose
    private int onTime;

    public TravelRequest2() {
    }

    public String getTicketId() {
        return ticketId;
    }

    public int getOnTime() {
        return onTime;
    }

    public void setOnTime(int onTime) {
        this.onTime = onTime;
    }

    /**
     * @return The sourceLocationDetails
     */
    public Location2 getSourceLocationDetails() {
        return sourceLocationDetails;
    }

    /**
     * @param sourceLocationDetails The sourceLocationDetails
     */
    public void setSourceLocationDetails(Location2 sourceLocationDetails) {
        this.sourceLocationDetails = sourceLocationDetails;
    }

    /**
     * @return The destinationLocationDetails
     */
    public Place getDestinationLocationDetails() {
        return destinationLocationDetails;
    }

    /**
     * @param destinationLocationDetails The destinationLocationDetails
     */
    public void setDestinationLocationDetails(Place destinationLocationDetails) {
        this.destinationLocationDetails = destinationLocationDetails;
    }

    /**
     * @return The onDate
     */
    public String getOnDate() {
        return onDate;
    }

    /**
     * @param onDate The onDate
     */
    public void setOnDate(String onDate) {
        this.onDate = onDate;
    }

    /**
     * @return The travelMode
     */
    public String getTravelMode() {
        return travelMode;
    }

    /**
     * @param travelMode The travelMode
     */
    public void setTravelMode(String travelMode) {
        this.travelMode = travelMode;
    }

    /**
     * onDate is added even when null, which JsonObject records as a JSON null, and onTime goes in
     * as a number.
     */
    public JsonObject toJson() {
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject.addProperty("travelMode", this.travelMode);
            jsonObject.addProperty("ticketId", this.ticketId);
            jsonObject.addProperty("onDate", this.onDate);
            jsonObject.addProperty("onTime", this.onTime);
            // A null location makes its toJson call throw; the exception is only printed and the
            // partly filled object is returned. A null source also leaves out the destination,
            // because its line never runs.
            jsonObject.add("sourceLocationDetails", this.sourceLocationDetails.toJson());
            jsonObject.add("destinationLocationDetails", this.destinationLocationDetails.toJson());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return jsonObject;
    }
}
