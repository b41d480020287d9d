/*
 * Gson model of one labelled count: an id, a key naming the count, and its integer value.
 */
package com.telvero.ml.pojo.MyContributionData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One contribution count of the user (posts, comments, ...).
 */
public class Contribution implements Serializable {
    /**
     * The id has a getter but no setter, so only Gson fills it, by writing the field directly.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("key")
    @Expose
    private String key;
    /**
     * This is a primitive int, so a missing value reads as 0, not null.
     */
    @SerializedName("value")
    @Expose
    private int value;

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
