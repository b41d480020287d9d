/*
 * Gson-mapped wrapper whose JSON "data" object becomes a TravelPreferences, read through getData;
 * there is no setter, so only deserialization fills it.
 */
package com.telvero.ml.travelbot.preferences.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.travelbot.data.TravelPreferences;

import java.io.Serializable;

public class PreferenceResponse implements Serializable {

    @Expose
    @SerializedName("data")
    private TravelPreferences data;

    public TravelPreferences getData() {
        return data;
    }
}
