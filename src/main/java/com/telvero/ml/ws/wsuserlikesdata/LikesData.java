/*
 * A Gson model of the likes reply: a status string and the list of UsersDatum entries, both with
 * plain getters and setters.
 */
package com.telvero.ml.ws.wsuserlikesdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of get_users_likes: the users who liked a post, comment or reply.
 */
public class LikesData {
    /**
     * Kept as the raw string; this class gives its values no meaning.
     */
    @SerializedName("userStatus")
    @Expose
    private String userStatus;
    @SerializedName("usersData")
    @Expose
    private List<UsersDatum> usersData;

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public List<UsersDatum> getUsersData() {
        return usersData;
    }

    public void setUsersData(List<UsersDatum> usersData) {
        this.usersData = usersData;
    }
}
