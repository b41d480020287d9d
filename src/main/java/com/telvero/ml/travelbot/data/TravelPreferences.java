/*
 * Keeps a traveller's standing preferences and identity data: seat and meal choice, nominee,
 * emergency contact and passport details, date of birth and mother's name. Gson fills the fields
 * from the "preferenceDetails" object of a travel request, and TravelRequest.toJson and
 * toUpdateJson embed what toJson returns. SummaryFragment passes the whole object as an Intent
 * extra to the preferences screen, which works because the class is Serializable and every field
 * is a String.
 */
package com.telvero.ml.travelbot.data;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Every field starts as null, so an object built with the no-argument constructor produces a JSON
 * object whose sixteen keys all hold null.
 */
public class TravelPreferences implements Serializable {

    /**
     * The key strings in these annotations must match the ones written in toJson, since the same
     * object is read by Gson and written by hand.
     */
    @Expose
    @SerializedName("seat")
    private String seat;
    @Expose
    @SerializedName("meal")
    private String meal;
    /**
     * The four nominee fields and the three emergency contact fields are independent strings; no
     * code here requires them to be filled together.
     */
    @Expose
    @SerializedName("nomineeName")
    private String nomineeName;
    @Expose
    @SerializedName("nomineeRelation")
    private String nomineeRelation;
    @Expose
    @SerializedName("nomineeAddress")
    private String nomineeAddress;
    @Expose
    @SerializedName("nomineeContactNo")
    private String nomineeContactNo;
    @Expose
    @SerializedName("emergencyContactName")
    private String emergencyContactName;
    @Expose
    @SerializedName("emergencyContactNo")
    private String emergencyContactNo;
    @Expose
    @SerializedName("emergencyContactAddress")
    private String emergencyContactAddress;
    /**
     * Dates here, like dateOfBirth below, are kept as the raw strings from the JSON; nothing in
     * this class parses or checks their format.
     */
    @Expose
    @SerializedName("passportIssueDate")
    private String passportIssueDate;
    @Expose
    @SerializedName("passportExpiry")
    private String passportExpiry;
    @Expose
    @SerializedName("passportName")
    private String passportName;
    @Expose
    @SerializedName("passportNo")
    private String passportNo;
    @Expose
    @SerializedName("passportIssuePlace")
    private String passportIssuePlace;
    @Expose
    @SerializedName("dateOfBirth")
    private String dateOfBirth;
    @Expose
    @SerializedName("motherName")
    private String motherName;

    public String getSeat() {
        return seat;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public String getMeal() {
        return meal;
    }

    public void setMeal(String meal) {
        this.meal = meal;
    }

    public String getNomineeName() {
        return nomineeName;
    }

    public void setNomineeName(String nomineeName) {
        this.nomineeName = nomineeName;
    }

    public String getNomineeRelation() {
        return nomineeRelation;
    }

    public void setNomineeRelation(String nomineeRelation) {
        this.nomineeRelation = nomineeRelation;
    }

    public String getNomineeAddress() {
        return nomineeAddress;
    }

    public void setNomineeAddress(String nomineeAddress) {
        this.nomineeAddress = nomineeAddress;
    }

    public String getNomineeContactNo() {
        return nomineeContactNo;
    }

    public void setNomineeContactNo(String nomineeContactNo) {
        this.nomineeContactNo = nomineeContactNo;
    }

    public String getEmergencyContactName() {
        return emergencyContactName;
    }

    public void setEmergencyContactName(String emergencyContactName) {
        this.emergencyContactName = emergencyContactName;
    }

    public String getEmergencyContactNo() {
        return emergencyContactNo;
    }

    public void setEmergencyContactNo(String emergencyContactNo) {
        this.emergencyContactNo = emergencyContactNo;
    }

    public String getEmergencyContactAddress() {
        return emergencyContactAddress;
    }

    public void setEmergencyContactAddress(String emergencyContactAddress) {
        this.emergencyContactAddress = emergencyContactAddress;
    }

    public String getPassportIssueDate() {
        return passportIssueDate;
    }

    public void setPassportIssueDate(String passportIssueDate) {
        this.passportIssueDate = passportIssueDate;
    }

    public String getPassportExpiry() {
        return passportExpiry;
    }

    public void setPassportExpiry(String passportExpiry) {
        this.passportExpiry = passportExpiry;
    }

    public String getPassportName() {
        return passportName;
    }

    public void setPassportName(String passportName) {
        this.passportName = passportName;
    }

    public String getPassportNo() {
        return passportNo;
    }

    public void setPassportNo(String passportNo) {
        this.passportNo = passportNo;
    }

    public String getPassportIssuePlace() {
        return passportIssuePlace;
    }

    public void setPassportIssuePlace(String passportIssuePlace) {
        this.passportIssuePlace = passportIssuePlace;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getMotherName() {
        return motherName;
    }

    public void setMotherName(String motherName) {
        this.motherName = motherName;
    }

    public JsonObject toJson() {

        JsonObject jsonData = new JsonObject();
        try {
            jsonData.addProperty("motherName", this.motherName);
            jsonData.addProperty("passportIssuePlace", this.passportIssuePlace);
            jsonData.addProperty("dateOfBirth", this.dateOfBirth);
            jsonData.addProperty("passportNo", this.passportNo);
            jsonData.addProperty("passportName", this.passportName);
            jsonData.addProperty("passportExpiry", this.passportExpiry);
            jsonData.addProperty("passportIssueDate", this.passportIssueDate);
            jsonData.addProperty("emergencyContactAddress", this.emergencyContactAddress);
            jsonData.addProperty("emergencyContactNo", this.emergencyContactNo);
            jsonData.addProperty("emergencyContactName", this.emergencyContactName);
            jsonData.addProperty("nomineeContactNo", this.nomineeContactNo);
            jsonData.addProperty("nomineeAddress", this.nomineeAddress);
            jsonData.addProperty("nomineeRelation", this.nomineeRelation);
            jsonData.addProperty("nomineeName", this.nomineeName);
            jsonData.addProperty("meal", this.meal);
            jsonData.addProperty("seat", this.seat);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return jsonData;
    }
}
