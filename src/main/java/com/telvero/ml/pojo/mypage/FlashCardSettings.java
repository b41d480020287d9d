/*
 * Holds flash-card timing settings that Gson reads from "flash_card_settings": the start and end
 * of an exclusion window, and a snooze time. All three are raw strings whose format comes from the
 * JSON source. Nothing here parses or checks them, so callers convert the values and handle null
 * when a key is missing.
 */
package com.telvero.ml.pojo.mypage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FlashCardSettings {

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
