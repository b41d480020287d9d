/*
 * Wraps the single "status" string of a reply's authentication block; NotificationHome and
 * NotificationResponse both hold one under the "Authentication_status" key.
 */
package com.telvero.ml.vo.homenotification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Authentication status of a reply: "Success" when the request was accepted.
 */
public class AuthenticationStatus implements Serializable {
    @SerializedName("status")
    @Expose
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
