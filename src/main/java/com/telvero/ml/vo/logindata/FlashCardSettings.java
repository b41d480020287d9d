/*
 * Carries flash card timing settings that Gson reads from three JSON keys, all kept as strings
 * with plain getters and setters.
 */
package com.telvero.ml.vo.logindata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FlashCardSettings {
    /**
     * The exclusion window bounds are stored exactly as received; nothing here parses them into
     * times or checks that the start comes before the end.
     */
    @SerializedName("exclusion_start_hours")
    @Expose
    private String exclusionStartHours;
    @SerializedName("exclusion_end_hours")
    @Expose
    private String exclusionEndHours;
    @SerializedName("snooze_time")
    @Expose
    private String snoozeTime;
    public String getExclusionStartHours() {
        return exclusionStartHours;
    }

    public void setExclusionStartHours(String exclusionStartHours) {
        this.exclusionStartHours = exclusionStartHours;
    }

    public String getExclusionEndHours() {
        return exclusionEndHours;
    }

    public void setExclusionEndHours(String exclusionEndHours) {
        this.exclusionEndHours = exclusionEndHours;
    }

    public String getSnoozeTime() {
        return snoozeTime;
    }

    public void setSnoozeTime(String snoozeTime) {
        this.snoozeTime = snoozeTime;
    }
}
