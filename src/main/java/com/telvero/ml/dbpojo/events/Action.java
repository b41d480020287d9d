/*
 * Gson model of one choice: a boxed integer code paired with a string value. Both are read from
 * their annotated keys and are null when absent.
 */
package com.telvero.ml.dbpojo.events;

import com.google.gson.annotations.SerializedName;

/**
 * One RSVP choice of an event.
 */
public class Action {
    @SerializedName("actionCode")
    private Integer actionCode;
    @SerializedName("value")
    private String value;

    public Integer getActionCode() {
        return actionCode;
    }

    public void setActionCode(Integer actionCode) {
        this.actionCode = actionCode;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
