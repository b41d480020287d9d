/*
 * Wraps the reply's data object, which Gson builds as Data; getData returns null when the key is
 * absent.
 */
package com.telvero.ml.ws;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the bot details, survey and poll URLs.
 */
public class BotDetails {

    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }
}
