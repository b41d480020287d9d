/*
 * One bar of the team summary, bound by Gson. value and total are read as ints, so a missing key
 * leaves 0 rather than null. The colour arrives as a text code for the caller to parse.
 */
package com.telvero.ml.pojo.lmsteamdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One summary bar of the team's trainings.
 */
public class TeamSummaryDetail implements Serializable {
    @SerializedName("key")
    @Expose
    private String key;
    /**
     * Primitive int: absent in the JSON means 0, which a caller cannot tell from a real zero.
     */
    @SerializedName("value")
    @Expose
    private int value;
    @SerializedName("total")
    @Expose
    private int total;
    @SerializedName("color_code")
    @Expose
    private String colorCode;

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

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }
}
