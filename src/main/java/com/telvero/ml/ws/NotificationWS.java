/*
 * Holds the JSON userdata array as a List<Object>. No method here assigns it, so only
 * deserialization fills it, and it is null if the key is absent.
 */
package com.telvero.ml.ws;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationWS {
    @SerializedName("userdata")
    @Expose
    private List<Object> userdata;

    public List<Object> getUserdata() {
        return userdata;
    }
}
