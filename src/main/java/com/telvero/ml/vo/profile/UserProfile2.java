/*
 * A Gson model of a chat user profile with an id, a reference number, names and a picture. Besides
 * the plain accessors, it derives one display string from the two name fields.
 */
package com.telvero.ml.vo.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The sender of a chat message, attachment or notification.
 */
public class UserProfile2 {

    @SerializedName("userId")
    @Expose
    private String userId;
    /**
     * A separate key from userId; the class keeps both and never derives one from the other.
     */
    @SerializedName("userRefNum")
    @Expose
    private String userRefNum;
    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    @SerializedName("profilePicture")
    @Expose
    private String profilePicture;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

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

    /**
     * First and last name joined by a space, as the chat shows a sender.
     */
    public String getDisplayName() {
        // Joins whatever the two fields hold, with no trimming; for example, "Sam" and "Lee" give
        // "Sam Lee".
        return firstName + " " + lastName;
    }
}
