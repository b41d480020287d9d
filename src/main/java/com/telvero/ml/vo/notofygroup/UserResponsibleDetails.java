/*
 * Maps the sender part of a chat push from JSON through Gson: a reference number, a first and last
 * name and a picture, each read from the key in its @SerializedName and exposed through plain
 * getters and setters.
 */
package com.telvero.ml.vo.notofygroup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The sender of a chat push.
 */
public class UserResponsibleDetails {
    @SerializedName("userRefNum")
    @Expose
    private String userRefNum;
    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    /**
     * Kept as the string the push carries; nothing here loads, checks or resolves it.
     */
    @SerializedName("profilePicture")
    @Expose
    private String profilePicture;

    public String getUserRefNum() {
        return userRefNum;
    }

    public void setUserRefNum(String userRefNum) {
        this.userRefNum = userRefNum;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }
}
