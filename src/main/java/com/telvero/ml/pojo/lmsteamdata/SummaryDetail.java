/*
 * One key/value/total triple of a member's summary, bound by Gson. All three stay text as
 * received, unlike TeamSummaryDetail whose numbers are ints, so callers parse value and total
 * before any arithmetic.
 */
package com.telvero.ml.pojo.lmsteamdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One summary count of a team member's trainings.
 */
public class SummaryDetail implements Serializable {
    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("value")
    @Expose
    private String value;
    @SerializedName("total")
    @Expose
    private String total;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
