/*
 * Gson model for an authentication reply: each @SerializedName maps a field to its JSON key, and
 * the getters return the parsed values, with "Authentication_status" parsed into a nested
 * AuthStatus.
 */
package com.telvero.ml.dbpojo.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthResponse {

    @SerializedName("Authentication_status")
    @Expose
    private AuthStatus authenticationStatus;
    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("message")
    @Expose
    private String message;

    public AuthStatus getAuthenticationStatus() {
        return authenticationStatus;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

}
