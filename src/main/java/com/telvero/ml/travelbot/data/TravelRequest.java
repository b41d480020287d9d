/*
 * Represents one travel request as exchanged with the server: scalar fields such as purpose,
 * project and trip type, plus lists of itineraries, advance lines and accommodation entries and
 * one preferences object. Gson fills it through the @SerializedName keys, and SummaryAdapter reads
 * the lists to build its rows. SummaryFragment turns it into a request body with toJson for a PUT
 * in update mode, or with toUpdateJson for a POST otherwise. Each builder asks the nested objects
 * for their own toJson and then adds the scalar fields.
 */
package com.telvero.ml.travelbot.data;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.travelbot.accommodation.Accommodation;

import java.io.Serializable;
import java.util.List;

public class TravelRequest implements Serializable {

    @Expose
    @SerializedName("travelId")
    private String travelId;
    @Expose
    @SerializedName("travelType")
    private String travelType;
    @Expose
    @SerializedName("travelPurpose")
    private String travelPurpose;
    @Expose
    @SerializedName("businessReason")
    private String businessReason;
    @Expose
    @SerializedName("projectPin")
    private String projectPin;
    @Expose
    @SerializedName("projectName")
    private String projectName;
    /**
     * The flag fields are Strings holding whatever the server sends, and SummaryAdapter prints
     * them as they are. The key spelling "isAccomodationRequired" must be kept as written, since
     * toJson and toUpdateJson send the same key.
     */
    @Expose
    @SerializedName("isAccomodationRequired")
    private String isAccomodationRequired;
    @Expose
    @SerializedName("isAdvanceRequired")
    private String isAdvanceRequired;
    @Expose
    @SerializedName("tripType")
    private String tripType;
    /**
     * The three lists start as null and stay so unless Gson finds their keys or a setter is
     * called. SummaryAdapter calls size() on all three and both JSON builders loop over them, so
     * each must be set, at least to an empty list, before either is used.
     */
    @Expose
    @SerializedName("travelItineraries")
    private List<TravelRequest2> travelItineraries = null;
    @Expose
    @SerializedName("preferenceDetails")
    private TravelPreferences preferenceDetails;
    @Expose
    @SerializedName("advanceDetails")
    private List<AdvanceDetails> advanceDetails = null;
    /**
     * The Java name is spelled accommodationDetails, but the wire key is "accomodationDetails",
     * both here and in the two JSON builders.
     */
    @Expose
    @SerializedName("accomodationDetails")
    private List<Accommodation> accommodationDetails = null;


    public Boolean modified = false;

    /**
     * Files attached for an advance; emptied when no advance is asked for.
     */
    private List attachments;

    public void setAttachments(List attachments) {
        this.attachments = attachments;
    }

    public String getProjectPin() {
        return projectPin;
    }

    public void setProjectPin(String projectPin) {
        this.projectPin = projectPin;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getBusinessReason() {
        return businessReason;
    }

    public void setBusinessReason(String businessReason) {
        this.businessReason = businessReason;
    }

    public List<Accommodation> getAccommodationDetails() {
        return accommodationDetails;
    }

    public void setAccommodationDetails(List<Accommodation> accommodationDetails) {
        this.accommodationDetails = accommodationDetails;
    }

    public String getTravelPurpose() {
        return travelPurpose;
    }

    public void setTravelPurpose(String travelPurpose) {
        this.travelPurpose = travelPurpose;
    }

    public String getTravelType() {
        return travelType;
    }

    public void setTravelType(String travelType) {
        this.travelType = travelType;
    }

    public String getIsAccomodationRequired() {
        return isAccomodationRequired;
    }

    public void setIsAccomodationRequired(String isAccomodationRequired) {
        this.isAccomodationRequired = isAccomodationRequired;
    }

    public String getIsAdvanceRequired() {
        return isAdvanceRequired;
    }

    public void setIsAdvanceRequired(String isAdvanceRequired) {
        this.isAdvanceRequired = isAdvanceRequired;
    }

    public String getTripType() {
        return tripType;
    }

    public void setTripType(String tripType) {
        this.tripType = tripType;
    }

    public List<TravelRequest2> getTravelItineraries() {
        return travelItineraries;
    }

    public void setTravelItineraries(List<TravelRequest2> travelItineraries) {
        this.travelItineraries = travelItineraries;
    }

    public TravelPreferences getPreferenceDetails() {
        return preferenceDetails;
    }

    public void setPreferenceDetails(TravelPreferences preferenceDetails) {
        this.preferenceDetails = preferenceDetails;
    }

    public List<AdvanceDetails> getAdvanceDetails() {
        return advanceDetails;
    }

    public void setAdvanceDetails(List<AdvanceDetails> advanceDetails) {
        this.advanceDetails = advanceDetails;
    }


    /**
     * Body used for PUT in update mode, where itinerary objects keep ticketId. If a list or
     * preferenceDetails is null, the exception goes to ThrowableExtension.printStackTrace and the returned
     * object holds only the keys added before that point.
     */
    public JsonObject toJson() {

        JsonObject jsonData = new JsonObject();

        // Example: with advanceDetails null, the first loop throws at once and the caller gets an
        // empty object. With only preferenceDetails null, both arrays are built, but only
        // "advanceDetails" and "travelItineraries" are in the object when the exception is caught.
        try {
            JsonArray advanceJsonArray = new JsonArray();
            for (AdvanceDetails element : this.advanceDetails) {
                advanceJsonArray.add(element.toJson());
            }
            jsonData.add("advanceDetails", advanceJsonArray);

            JsonArray travelItineraryJsonArray = new JsonArray();
            for (TravelRequest2 element : this.travelItineraries) {
                travelItineraryJsonArray.add(element.toJson());
            }

            JsonArray accommodationJsonArray = new JsonArray();
            for (Accommodation element : this.accommodationDetails) {
                accommodationJsonArray.add(element.toJson());

            }
            jsonData.add("travelItineraries", travelItineraryJsonArray);
            jsonData.add("preferenceDetails", preferenceDetails.toJson());
            jsonData.add("accomodationDetails", accommodationJsonArray);

            // The scalar values go in after the arrays and preferences, so they are missing from
            // the body whenever one of those earlier steps throws.
            jsonData.addProperty("isAccomodationRequired", this.isAccomodationRequired);
            jsonData.addProperty("isAdvanceRequired", this.isAdvanceRequired);
            jsonData.addProperty("travelPurpose", this.travelPurpose);
            jsonData.addProperty("projectName", this.projectName);
            jsonData.addProperty("projectPin", this.projectPin);
            jsonData.addProperty("tripType", this.tripType);
            jsonData.addProperty("travelId", this.travelId);
            jsonData.addProperty("travelType", this.travelType);
            jsonData.addProperty("businessReason", this.businessReason);

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);

        }
        return jsonData;
    }

    /**
     * Builds the same body as toJson except that "ticketId" is removed from each itinerary object;
     * SummaryFragment sends this form with POST when not in update mode. Null lists or preferences
     * are handled as in toJson, but here "accomodationDetails" is added before
     * "preferenceDetails", so a null preferences object leaves three keys in the result.
     */
    public JsonObject toUpdateJson() {

        JsonObject jsonData = new JsonObject();

        try {
            JsonArray advanceJsonArray = new JsonArray();
            for (AdvanceDetails element : this.advanceDetails) {
                advanceJsonArray.add(element.toJson());
            }
            jsonData.add("advanceDetails", advanceJsonArray);

            JsonArray travelItineraryJsonArray = new JsonArray();
            for (TravelRequest2 element : this.travelItineraries) {
                JsonObject obj = element.toJson();
                // JsonObject.remove does nothing when the itinerary JSON has no "ticketId" key.
                obj.remove("ticketId");
                travelItineraryJsonArray.add(obj);
            }

            JsonArray accommodationJsonArray = new JsonArray();
            for (Accommodation element : this.accommodationDetails) {
                accommodationJsonArray.add(element.toJson());

            }
            jsonData.add("travelItineraries", travelItineraryJsonArray);
            jsonData.add("accomodationDetails", accommodationJsonArray);
            jsonData.add("preferenceDetails", preferenceDetails.toJson());

            jsonData.addProperty("isAccomodationRequired", this.isAccomodationRequired);
            jsonData.addProperty("isAdvanceRequired", this.isAdvanceRequired);
            jsonData.addProperty("travelPurpose", this.travelPurpose);
            jsonData.addProperty("projectName", this.projectName);
            jsonData.addProperty("projectPin", this.projectPin);
            jsonData.addProperty("tripType", this.tripType);
            jsonData.addProperty("travelId", this.travelId);
            jsonData.addProperty("travelType", this.travelType);
            jsonData.addProperty("businessReason", this.businessReason);

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);

        }
        return jsonData;
    }
}
