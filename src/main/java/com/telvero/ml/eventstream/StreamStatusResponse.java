/*
 * Gson model of a stream-status reply: a description, success text, a display time and a next
 * request interval. All are kept as strings for callers to parse.
 */
package com.telvero.ml.eventstream;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StreamStatusResponse {
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("success")
    private String success;
    @Expose
    @SerializedName("displayTime")
    private String displayTime;
    @Expose
    @SerializedName("nextReqInterval")
    private String nextReqInterval;
    /**
     * Reads the JSON key "stream" and stays an empty list when that key is absent.
     */
    @Expose
    @SerializedName("stream")
    private List<String> streams = new ArrayList<>();

    public String getDescription() {
        return description;
    }

    public String getSuccess() {
        return success;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public String getNextReqInterval() {
        return nextReqInterval;
    }

}
