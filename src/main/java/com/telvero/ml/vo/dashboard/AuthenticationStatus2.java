/*
 * Wraps the single "status" string of an authentication reply; with no setter, it is read-only
 * after deserialization.
 */
package com.telvero.ml.vo.dashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthenticationStatus2 {

    @SerializedName("status")
    @Expose
    private String status;

    public String getStatus() {
        return status;
    }
}
