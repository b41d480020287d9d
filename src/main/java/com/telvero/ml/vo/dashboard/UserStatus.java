/*
 * Unwraps the "user_status" string from the dashboard's Status object; with no setter, it is
 * read-only after deserialization.
 */
package com.telvero.ml.vo.dashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserStatus {
    @SerializedName("user_status")
    @Expose
    private String userStatus;
    public String getUserStatus() {
        return userStatus;
    }
}
