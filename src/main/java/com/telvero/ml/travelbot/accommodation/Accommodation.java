/*
 * Holds one accommodation stay of a travel request: a check-in place, check-in and check-out dates
 * kept as strings, and check-in and check-out times kept as ints. Gson reads and writes it through
 * the annotated keys, while toJson builds the same keys by hand, so a key renamed in one place
 * must be renamed in the other.
 */
package com.telvero.ml.travelbot.accommodation;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.travelbot.data.Location2;

import java.io.Serializable;

public class Accommodation implements Serializable {

    @SerializedName("checkInLocationDetails")
    @Expose
    private Location2 checkInLocation;

    @SerializedName("checkInDate")
    @Expose
    private String checkInDate;

    @SerializedName("checkInTime")
    @Expose
    private int checkInTime;

    @SerializedName("checkOutTime")
    @Expose
    private int checkOutTime;

    @SerializedName("checkOutDate")
    @Expose
    private String checkOutDate;

    /**
     * The JSON key is spelled accomodationId both here and in toJson, and the two must match.
     */
    @SerializedName("accomodationId")
    @Expose
    private String accommodationId;



    /**
     * A new stay starts with an empty location, id "0" and both times 0; the adapter treats an id
     * of "0", empty or null as not yet stored and lets it be edited.
     */
    public Accommodation() {
        this.checkInLocation = new Location2();
        this.accommodationId = "0";
        this.checkInTime = 0;
        this.checkOutTime = 0;
    }

    public Location2 getCheckInLocation() {
        return checkInLocation;
    }

    public void setCheckInLocation(Location2 checkInLocation) {
        this.checkInLocation = checkInLocation;
    }

    public String getAccommodationId() {
        return accommodationId;
    }

    public String getCheckInDate() {
        return checkInDate;
    }

    public void setCheckInDate(String checkInDate) {
        this.checkInDate = checkInDate;
    }

    public void setCheckInTime(int checkInTime) {
        this.checkInTime = checkInTime;
    }

    public String getCheckOutDate() {
        return checkOutDate;
    }

    public void setCheckOutDate(String checkOutDate) {
        this.checkOutDate = checkOutDate;
    }

    public void setCheckOutTime(int checkOutTime) {
        this.checkOutTime = checkOutTime;
    }

    /**
     * Any exception while building stops the remaining puts and is only logged, so the returned
     * object may lack later keys such as checkInLocationDetails.
     */
    public JsonObject toJson() {
        JsonObject accommodationObject = new JsonObject();

        try {
            accommodationObject.addProperty("accomodationId", this.accommodationId);
            accommodationObject.addProperty("checkInDate", checkInDate);
            accommodationObject.addProperty("checkInTime", checkInTime);

            accommodationObject.addProperty("checkOutDate", checkOutDate);
            accommodationObject.addProperty("checkOutTime", checkOutTime);

            accommodationObject.add("checkInLocationDetails", checkInLocation.toJson());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return accommodationObject;
    }
}
