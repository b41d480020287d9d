/*
 * Binds the nested "user_status" key of the reply as text. It is null when the key is absent, and
 * callers compare the string themselves.
 */
package com.telvero.ml.pojo.explore;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The user status of a response ("active" for a normal user).
 */
public class Status implements Serializable {
    @SerializedName("user_status")
    @Expose
    private String userStatus;

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }
}
