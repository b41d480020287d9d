/*
 * A chat participant with id, reference number, names and profile picture, used for both the
 * sender and the recipients of a ChatMessage.
 */
package com.telvero.ml.vo.chat2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChatUser {
    @SerializedName("_id")
    @Expose
    private String id;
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


    public String getId() {
        return id;
    }

    /**
     * The id, reference number and first name have setters, so callers can change them after
     * deserialization.
     */
    public void setId(String id) {
        this.id = id;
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

    /**
     * lastName and profilePicture have getters only, so Gson can fill them but callers cannot
     * change them.
     */
    public String getLastName() {
        return lastName;
    }


    public String getProfilePicture() {
        return profilePicture;
    }

}
