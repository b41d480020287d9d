/*
 * Gson model of one member with a getter and a setter for every field, so code can also change an
 * entry after Gson builds it, or build one by hand.
 */
package com.telvero.ml.vo.chatgroupHistorymessage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One member of a conversation, as the server lists them when a chat is opened.
 */
public class MemberDetail {

    /**
     * It has the same member fields and JSON keys as MemberAddedDetail, minus the event id,
     * creation time and group id.
     */
    @SerializedName("userId")
    @Expose
    private String userId;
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
    /**
     * Primitive booleans default to false, so a member whose reply omits isOnline or isAdmin
     * counts as offline and not an admin.
     */
    @SerializedName("isOnline")
    @Expose
    private boolean isOnline;
    @SerializedName("isAdmin")
    @Expose
    private boolean isAdmin;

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

    public boolean getIsOnline() {
        return isOnline;
    }

    /**
     * The setters keep the Is prefix to match the getters getIsOnline and getIsAdmin.
     */
    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public boolean getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }
}
