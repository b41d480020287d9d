/*
 * Unwraps the nested "session_key" string of the dashboard's Session_key object; it is read-only
 * after deserialization.
 */
package com.telvero.ml.vo.dashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SessionKey {

    @SerializedName("session_key")
    @Expose
    private String sessionKey;

    public String getSessionKey() {
        return sessionKey;
    }
}
