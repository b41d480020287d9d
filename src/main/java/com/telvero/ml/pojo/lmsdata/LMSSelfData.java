/*
 * Holds one employee's learning summary that Gson decodes from JSON: profile Strings, Integer
 * counters, and lists of EventList entries for missed and completed events. Several counter
 * getters replace a missing value with 0, so callers can do arithmetic on them, while the other
 * getters return fields as stored and may return null. The defaulting happens only in the getters
 * and the fields themselves stay null. Gson serialization reads fields, so its output reflects the
 * stored nulls, not the zeros.
 */
package com.telvero.ml.pojo.lmsdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.pojo.lmsevent.EventList;

import java.util.List;

public class LMSSelfData {
    @SerializedName("emp_id")
    @Expose
    private String empId;
    @SerializedName("fullname")
    @Expose
    private String fullname;
    @SerializedName("email_id")
    @Expose
    private String emailId;
    @SerializedName("designation")
    @Expose
    private String designation;
    @SerializedName("unit_name")
    @Expose
    private String unitName;
    @SerializedName("location")
    @Expose
    private String location;
    @SerializedName("emp_image")
    @Expose
    private String empImage;

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Returns the stored value as is, so an absent event_applied gives null; the same holds for
     * getEventAttended.
     */
    public Integer getEventApplied() {
        return eventApplied;
    }

    public void setEventApplied(Integer eventApplied) {
        this.eventApplied = eventApplied;
    }

    public Integer getEventAttended() {
        return eventAttended;
    }

    public void setEventAttended(Integer eventAttended) {
        this.eventAttended = eventAttended;
    }

    @SerializedName("event_applied")
    @Expose
    private Integer eventApplied;
    @SerializedName("event_attended")
    @Expose
    private Integer eventAttended;
    @SerializedName("credit_point")
    @Expose
    private Integer creditPoint;
    @SerializedName("credit_hour")
    @Expose
    private Integer creditHour;

    /**
     * Returns 0 when credit_point was absent or null, so a caller cannot tell a missing value from
     * a real 0. For example, input without the key gives 0, and {"credit_point": 5} gives 5.
     */
    public Integer getCreditPoint() {
        return creditPoint!=null?creditPoint:0;
    }

    public void setCreditPoint(Integer creditPoint) {
        this.creditPoint = creditPoint;
    }

    public Integer getCreditHour() {
        return creditHour!=null?creditHour:0;
    }

    public void setCreditHour(Integer creditHour) {
        this.creditHour = creditHour;
    }

    /**
     * Returns the list object that Gson built, or null when missed_events was absent. This code
     * returns the field itself, so changes a caller makes to the list are visible through this
     * object.
     */
    public List<EventList> getMissedEvents() {
        return missedEvents;
    }

    public void setMissedEvents(List<EventList> missedEvents) {
        this.missedEvents = missedEvents;
    }

    public List<EventList> getCompletedEvents() {
        return completedEvents;
    }

    public void setCompletedEvents(List<EventList> completedEvents) {
        this.completedEvents = completedEvents;
    }

    /**
     * Explicitly set to null, which matches the default. Gson replaces it with a list only when
     * the key is present with a JSON array.
     */
    @SerializedName("missed_events")
    @Expose
    private List<EventList> missedEvents = null;

    @SerializedName("completed_events")
    @Expose
    private List<EventList> completedEvents = null;

    public String getEmpImage() {
        return empImage;
    }

    public void setEmpImage(String empImage) {
        this.empImage = empImage;
    }

    /**
     * Uses the same null-to-0 rule as the credit getters, so an absent person_completed reads as
     * 0.
     */
    public Integer getPersonCompleted() {
        return personCompleted!=null?personCompleted:0;
    }

    public void setPersonCompleted(Integer personCompleted) {
        this.personCompleted = personCompleted;
    }

    @SerializedName("person_completed")
    @Expose
    private Integer personCompleted;

    public Integer getMissedCount() {
        return missedCount !=null?missedCount:0;
    }

    public void setMissedCount(Integer missedCount) {
        this.missedCount = missedCount;
    }

    /**
     * Unlike getMissedCount, this returns the field as stored. An absent completed_events_count
     * yields null, and unboxing that to int throws NullPointerException.
     */
    public Integer getCompletedCount() {
        return completedCount;
    }

    public void setCompletedCount(Integer completedCount) {
        this.completedCount = completedCount;
    }

    /**
     * The counts come from their own keys, separate from the lists. Nothing here checks that
     * missedCount equals missedEvents.size() or that completedCount equals completedEvents.size().
     */
    @SerializedName("missed_events_count")
    @Expose
    private Integer missedCount;

    @SerializedName("completed_events_count")
    @Expose
    private Integer completedCount;

}
