/*
 * Maps one approval entry from JSON through Gson: each @SerializedName gives the JSON key, and
 * @Expose keeps the field when Gson is built with excludeFieldsWithoutExposeAnnotation.
 */
package com.telvero.ml.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LMSApprovalPojo {
    @SerializedName("userid")
    @Expose
    private String userid;

    @SerializedName("event_title")
    @Expose
    private String eventTitle;

    @SerializedName("firstname")
    @Expose
    private String firstName;

    @SerializedName("duration")
    @Expose
    private String duration;

    @SerializedName("start_date")
    @Expose
    private String startDate;

    @SerializedName("end_date")
    @Expose
    private String endDate;

    @SerializedName("event_id")
    @Expose
    private String eventId;

    /**
     * There are only getters, so values arrive solely through Gson filling the fields by
     * reflection, and a key missing from the JSON leaves its field null; dates and duration stay
     * unparsed strings.
     */
    public String getDuration() {
        return duration;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEventId() {
        return eventId;
    }

    public String getUserid() {
        return userid;
    }
}
