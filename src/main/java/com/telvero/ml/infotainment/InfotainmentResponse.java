/*
 * Gson wrapper for the server's infotainmentArray list; getItems returns null when that key is
 * absent.
 */
package com.telvero.ml.infotainment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InfotainmentResponse {

    @SerializedName("infotainmentArray")
    @Expose
    private List<InfotainmentItem> items = null;

    public List<InfotainmentItem> getItems() {
        return items;
    }


}
