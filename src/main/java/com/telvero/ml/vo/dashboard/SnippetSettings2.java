/*
 * Maps the four snippet keys of the reply to strings. There are getters only, so the values come
 * only from JSON parsing and stay null for any key the reply leaves out.
 */
package com.telvero.ml.vo.dashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Snippet reminder settings of the dashboard reply ("snippet_settings"); all values arrive as text.
 */
public class SnippetSettings2 {
    /**
     * Times are kept as text, so any caller that compares them must parse them itself.
     */
    @SerializedName("start_time")
    @Expose
    private String startTime;
    @SerializedName("end_time")
    @Expose
    private String endTime;
    @SerializedName("snooze_time")
    @Expose
    private String snoozeTime;
    @SerializedName("deactivate")
    @Expose
    private String deactivate;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getSnoozeTime() {
        return snoozeTime;
    }

    public String getDeactivate() {
        return deactivate;
    }
}
