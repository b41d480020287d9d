/*
 * Gson reads the JSON userdata array into this List<Object>, giving object elements as maps and
 * numbers as Double; the list stays null if the key is absent.
 */
package com.telvero.ml.ws;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatWS {
    @SerializedName("userdata")
    @Expose
    private List<Object> userdata = null;

    public List<Object> getUserdata() {
        return userdata;
    }

    public void setUserdata(List<Object> userdata) {
        this.userdata = userdata;
    }
}
