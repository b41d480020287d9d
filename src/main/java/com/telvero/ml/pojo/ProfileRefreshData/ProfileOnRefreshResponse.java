/*
 * Gson fills this refresh response from JSON: follower and following counts as strings, a nested
 * Stardetails object, a message and a status flag, each with a getter and setter.
 */
package com.telvero.ml.pojo.ProfileRefreshData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfileOnRefreshResponse {

    /**
     * The counts arrive and stay as text; any arithmetic needs parsing first, and this class does
     * none.
     */
    @SerializedName("followerscount")
    @Expose
    private String followerscount;
    @SerializedName("followingscount")
    @Expose
    private String followingscount;
    /**
     * Null when the response has no "stardetails" object.
     */
    @SerializedName("stardetails")
    @Expose
    private Stardetails stardetails;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null when the key is absent; unboxing a null Boolean into a boolean throws
     * NullPointerException.
     */
    @SerializedName("status")
    @Expose
    private Boolean status;
    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }


    public String getFollowerscount() {
        return followerscount;
    }

    public void setFollowerscount(String followerscount) {
        this.followerscount = followerscount;
    }

    public String getFollowingscount() {
        return followingscount;
    }

    public void setFollowingscount(String followingscount) {
        this.followingscount = followingscount;
    }

    public Stardetails getStardetails() {
        return stardetails;
    }

    public void setStardetails(Stardetails stardetails) {
        this.stardetails = stardetails;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
