/*
 * Maps the snippet keys of the sign-in reply to strings with getters only, matching
 * SnippetSettings2's keys one for one.
 */
package com.telvero.ml.vo.logindata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Snippet reminder settings of the sign-in reply ("snippet_settings"); all values arrive as text.
 */
public class SnippetSettings {
    /**
     * The field is named startDate but reads the start_time key, so getStartDate returns the
     * start_time value.
     */
    @SerializedName("start_time")
    @Expose
    private String startDate;
    @SerializedName("end_time")
    @Expose
    private String endTime;
    @SerializedName("snooze_time")
    @Expose
    private String snoozeTime;
    @SerializedName("deactivate")
    @Expose
    private String deactivate;

    public String getStartDate() {
        return startDate;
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
