/*
 * Gson fills one employee's calendar summary from JSON: identity and profile fields, event counts,
 * credit totals, and two event lists. One list holds EventList items and the other holds
 * ElearningEventList items. Every field has a plain getter and setter that read or replace it
 * directly.
 */
package com.telvero.ml.pojo.calendarevent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.pojo.lmsevent.EventList;

import java.util.List;

public class CalendarEventData {

    /**
     * Kept as the String Gson reads from "emp_id"; no numeric parsing happens.
     */
    @SerializedName("emp_id")
    @Expose
    private String empId;
    @SerializedName("fullname")
    @Expose
    private String fullname;
    @SerializedName("emp_image")
    @Expose
    private String empImage;
    @SerializedName("email_id")
    @Expose
    private String emailId;
    /**
     * A boxed Boolean: null when absent, and unboxing null throws NullPointerException.
     */
    @SerializedName("is_manager")
    @Expose
    private Boolean isManager;
    @SerializedName("designation")
    @Expose
    private String designation;
    @SerializedName("unit_name")
    @Expose
    private String unitName;
    @SerializedName("location")
    @Expose
    private String location;
    /**
     * The counts use boxed Integer, so a missing key yields null rather than 0.
     */
    @SerializedName("event_applied")
    @Expose
    private Integer eventApplied;
    @SerializedName("event_attended")
    @Expose
    private Integer eventAttended;
    /**
     * The credit values are Double, so fractional amounts such as 1.5 are kept as read.
     */
    @SerializedName("credit_point")
    @Expose
    private Double creditPoint;
    @SerializedName("credit_hour")
    @Expose
    private Double creditHour;
    /**
     * Read as a Double; the JSON sets its scale, not this class.
     */
    @SerializedName("person_completed")
    @Expose
    private Double personCompleted;
    @SerializedName("missed_events")
    @Expose
    private Integer missedEvents;
    /**
     * Null until Gson finds "event_list" or the setter runs; the explicit null matches the field's
     * default.
     */
    @SerializedName("event_list")
    @Expose
    private List<EventList> eventList = null;
    /**
     * Same rule as eventList: null when "elearning_event_list" is missing, and empty only if the
     * JSON sends an empty array.
     */
    @SerializedName("elearning_event_list")
    @Expose
    private List<ElearningEventList> elearningEventList = null;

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

    public Boolean getIsManager() {
        return isManager;
    }

    public void setIsManager(Boolean isManager) {
        this.isManager = isManager;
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


    public Double getCreditPoint() {
        return creditPoint;
    }

    public void setCreditPoint(Double creditPoint) {
        this.creditPoint = creditPoint;
    }

    public Double getCreditHour() {
        return creditHour;
    }

    public void setCreditHour(Double creditHour) {
        this.creditHour = creditHour;
    }

    public String getEmpImage() {
        return empImage;
    }

    public void setEmpImage(String empImage) {
        this.empImage = empImage;
    }

    /**
     * Returns the stored list itself, so a caller's add or remove changes this object's list.
     */
    public List<EventList> getEventList() {
        return eventList;
    }

    /**
     * Stores the given reference as is, including null.
     */
    public void setEventList(List<EventList> eventList) {
        this.eventList = eventList;
    }

    public Integer getMissedEvents() {
        return missedEvents;
    }

    public void setMissedEvents(Integer missedEvents) {
        this.missedEvents = missedEvents;
    }

    /**
     * Also returns the stored list rather than a copy.
     */
    public List<ElearningEventList> getElearningEventList() {
        return elearningEventList;
    }

    public void setElearningEventList(List<ElearningEventList> elearningEventList) {
        this.elearningEventList = elearningEventList;
    }

    public Double getPersonCompleted() {
        return personCompleted;
    }

    public void setPersonCompleted(Double personCompleted) {
        this.personCompleted = personCompleted;
    }


}
