/*
 * Gson model for the object under an authentication reply's "Authentication_status" key, holding
 * its "status" string.
 */
package com.telvero.ml.dbpojo.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthStatus {

    @SerializedName("status")
    @Expose
    private String status;

    public String getStatus()
    {
        return status;
    }

}
