/*
 * Top-level Gson model of a drive-content response: a boolean status, a user status string and the
 * nested Data object, which holds the count and drive details.
 */
package com.telvero.ml.ws.drivecontent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DriveMain {

    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("userStatus")
    @Expose
    private String userStatus;
    @SerializedName("data")
    @Expose
    private Data data;

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

}
