/*
 * Gson model read through getters only. startTime and endTime are filled from the
 * exclusion_start_hours and exclusion_end_hours keys, not from keys of their own names. As strings
 * they reach callers unparsed, and they are null when absent.
 */
package com.telvero.ml.vo.dashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Flash card timing of the dashboard reply ("flash_card_settings"); all values arrive as text.
 */
public class FlashCardSettings2 {
    @SerializedName("exclusion_start_hours")
    @Expose
    private String startTime;
    @SerializedName("exclusion_end_hours")
    @Expose
    private String endTime;
    @SerializedName("snooze_time")
    @Expose
    private String snoozeTime;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getSnoozeTime() {
        return snoozeTime;
    }
}
