/*
 * Gson model of one category entry, read only through getters.
 */
package com.telvero.ml.vo.approval2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One approval category of the "#Approvals" bot: its title, the URL listing its requests, whether
 * several can be approved at once, the pending count (99999 = no number shown) and the colour.
 * Passed between screens as a Serializable list.
 */
public class BotButton implements Serializable {

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("url")
    @Expose
    private String url;

    /**
     * A boxed Boolean, so a missing key leaves it null; callers check for null before unboxing
     * getMultiApprovalAllowed() in a condition.
     */
    @SerializedName("multiApprovalAllowed")
    @Expose
    private Boolean multiApprovalAllowed;

    /**
     * A primitive int, so a missing key reads as 0 rather than null.
     */
    @SerializedName("count")
    @Expose
    private int count;

    /**
     * Kept as the raw string from the reply; nothing here parses it into a colour.
     */
    @SerializedName("colorCode")
    @Expose
    private String colorCode;

    @SerializedName("botId")
    @Expose
    private String botId;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public Boolean getMultiApprovalAllowed() {
        return multiApprovalAllowed;
    }

    public int getCount() {
        return count;
    }

    public String getColorCode() {
        return colorCode;
    }

    public String getBotId() {
        return botId;
    }
}
