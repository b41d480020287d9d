/*
 * Gson fills these fields from the profile object of the sign-in reply, each from the key named in
 * its annotation. The keys mix capitalised names such as FirstName with lower-case ones such as
 * user_id. There are no setters, so the class offers no way to change a value after parsing.
 */
package com.telvero.ml.vo.logindata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user's profile of the sign-in reply ("Profile_data" / "profile_data"), with the
 * key names that the token check reads from the same reply.
 */
public class ProfileData {
    @SerializedName("FirstName")
    @Expose
    private String firstName;
    @SerializedName("LastName")
    @Expose
    private String lastName;
    /**
     * isManager arrives as a string, not a boolean, so callers compare its text.
     * isFeedbackRequired below is a primitive boolean that reads false when its key is missing.
     */
    @SerializedName("isManager")
    @Expose
    private String isManager;
    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("email_id")
    @Expose
    private String emailId;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("image_url")
    @Expose
    private String imageUrl;
    @SerializedName("Designation")
    @Expose
    private String designation;
    @SerializedName("Department")
    @Expose
    private String department;
    @SerializedName("isFeedbackRequired")
    @Expose
    private boolean isFeedbackRequired;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getIsManager() {
        return isManager;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getPhone() {
        return phone;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDesignation() {
        return designation;
    }

    public String getDepartment() {
        return department;
    }

    /**
     * The getter uses a get prefix rather than is for this boolean, matching the field name
     * isFeedbackRequired.
     */
    public boolean getIsFeedbackRequired() {
        return isFeedbackRequired;
    }
}
