/*
 * Gson copies the reply's "status" string into one field. The value is plain text, so callers
 * compare it with the expected word themselves, and it is null when the key is absent.
 */
package com.telvero.ml.pojo.explore;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The authentication status of a response ("Success" when the session is valid).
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
