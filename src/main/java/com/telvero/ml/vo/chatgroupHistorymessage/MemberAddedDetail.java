/*
 * Gson model of one event. It is read-only: every field is set by Gson and exposed through a
 * getter, with no setters.
 */
package com.telvero.ml.vo.chatgroupHistorymessage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "user join group" event: the group, the event id and time, and the member who joined.
 */
public class MemberAddedDetail {

    /**
     * eventId and createdAt describe the event itself; the other fields describe the member, and
     * userId and userRefNum are two separate identifiers.
     */
    @SerializedName("eventId")
    @Expose
    private String eventId;
    /**
     * Kept as the reply's raw text; nothing here parses a date.
     */
    @SerializedName("createdAt")
    @Expose
    private String createdAt;
    @SerializedName("groupId")
    @Expose
    private String groupId;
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
     * These flags are booleans, unlike the 0/1 ints of ChatUser, so the JSON has to send true or
     * false for these keys; a missing key reads as false.
     */
    @SerializedName("isOnline")
    @Expose
    private boolean isOnline;
    @SerializedName("isAdmin")
    @Expose
    private boolean isAdmin;

    public String getEventId() {
        return eventId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserRefNum() {
        return userRefNum;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public boolean getIsOnline() {
        return isOnline;
    }

    public boolean getIsAdmin() {
        return isAdmin;
    }
}
