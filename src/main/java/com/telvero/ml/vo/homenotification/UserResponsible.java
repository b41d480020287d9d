/*
 * Holds a Notification's userResponsible object: a reference number, first and last name and a
 * profile picture, all as strings. It must stay Serializable, since a serialized Notification
 * writes it as a field.
 */
package com.telvero.ml.vo.homenotification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user a notification is about or comes from.
 */
public class UserResponsible implements Serializable {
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
     * Holds whatever string the reply sends under this key; nothing here checks that it is a valid
     * URL.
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
