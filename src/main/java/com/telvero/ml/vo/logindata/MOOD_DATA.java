/*
 * Maps the start_time and end_time keys to strings with getters only, so the values come only from
 * JSON and stay null when absent.
 */
package com.telvero.ml.vo.logindata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The daily window in which the mood pop-up may show.
 */
public class MOOD_DATA {
    @SerializedName("start_time")
    @Expose
    private String start_time;
    @SerializedName("end_time")
    @Expose
    private String end_time;

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }
}
