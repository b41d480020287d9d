/*
 * Gson model of one event, filled from the annotated keys. It holds string fields for the id,
 * text, dates and banner link, a boxed response code, an editable flag and a list of Action
 * choices. Dates stay raw strings and are not parsed here, so any comparison or formatting is up
 * to the caller. Object fields missing from the reply stay null.
 */
package com.telvero.ml.dbpojo.events;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Gson model of one event of the event manager; also stored as JSON in the event cache.
 */
public class Event {
    @SerializedName("eventId")
    private String eventId;
    @SerializedName("title")
    private String title;
    @SerializedName("venue")
    private String venue;
    @SerializedName("location")
    private String location;
    @SerializedName("startDate")
    private String startDate;
    @SerializedName("endDate")
    private String endDate;
    /**
     * The JSON key is description while the Java field is eventDescription; the getter and setter
     * follow the field name.
     */
    @SerializedName("description")
    private String eventDescription;
    @SerializedName("bannerImageUrl")
    private String bannerImageUrl;
    /**
     * Boxed, so it is null when the reply carries no response code; callers that unbox it must
     * check first.
     */
    @SerializedName("responseCode")
    private Integer responseCode;
    /**
     * A primitive boolean, so it reads false when the key is missing. Its accessors are named
     * getIsResponseEditable and setIsResponseEditable rather than the usual isX form.
     */
    @SerializedName("isResponseEditable")
    private boolean isResponseEditable;
    /**
     * Null rather than an empty list when the reply has no actions key.
     */
    @SerializedName("actions")
    private List<Action> actions;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    public void setEventDescription(String eventDescription) {
        this.eventDescription = eventDescription;
    }

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public void setBannerImageUrl(String bannerImageUrl) {
        this.bannerImageUrl = bannerImageUrl;
    }

    public Integer getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
    }

    public boolean getIsResponseEditable() {
        return isResponseEditable;
    }

    public void setIsResponseEditable(boolean isResponseEditable) {
        this.isResponseEditable = isResponseEditable;
    }

    public List<Action> getActions() {
        return actions;
    }

    public void setActions(List<Action> actions) {
        this.actions = actions;
    }
}
