/*
 * Gson maps a target audience entry from JSON: a single string of email ids and a level string,
 * each with a getter and setter.
 */
package com.telvero.ml.pojo.calendarevent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TargetAudience {

    /**
     * All the ids stay in one String; this class does not split them.
     */
    @SerializedName("email_ids")
    @Expose
    private String emailIds;
    @SerializedName("level")
    @Expose
    private String level;

    public String getEmailIds() {
        return emailIds;
    }

    public void setEmailIds(String emailIds) {
        this.emailIds = emailIds;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

}
