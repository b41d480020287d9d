/*
 * Carries the block that Payload nests under "details". Gson fills each field from the JSON key
 * named in its annotation, and the setters let code build or change a block after parsing. Because
 * it implements Serializable, it is written out with a serialized Payload and Notification, so any
 * field added here needs a serializable type.
 */
package com.telvero.ml.vo.homenotification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Details of an approval, request, task or bot notification: its hashtag line, colour and the URLs
 * of the request it is about.
 */
public class Details implements Serializable {
    @SerializedName("subTitle")
    @Expose
    private String subTitle;
    @SerializedName("bgColor")
    @Expose
    private String bgColor;
    /**
     * The field is itself named getCommentsUrl, so its accessors are getGetCommentsUrl and
     * setGetCommentsUrl; the same holds for getRequestUrl.
     */
    @SerializedName("getCommentsUrl")
    @Expose
    private String getCommentsUrl;
    @SerializedName("getRequestUrl")
    @Expose
    private String getRequestUrl;
    @SerializedName("requestId")
    @Expose
    private String requestId;
    @SerializedName("onUpdateUrl")
    @Expose
    private String onUpdateUrl;
    @SerializedName("onUpdate")
    @Expose
    private String onUpdate;
    @SerializedName("botId")
    @Expose
    private String botId;
    /**
     * A primitive int: when the reply omits actionCode the value stays 0, so 0 cannot be told
     * apart from a missing code.
     */
    @SerializedName("actionCode")
    @Expose
    private int actionCode;
    @SerializedName("tag")
    @Expose
    private String tag;
    /**
     * Gson reads a JSON object of string values into this map, keyed by the object's property
     * names. It stays null when the key is absent, so callers must check for null before
     * iterating.
     */
    @SerializedName("autoPopulateData")
    @Expose
    private HashMap<String, String> autoPopulateData;

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getGetCommentsUrl() {
        return getCommentsUrl;
    }

    public void setGetCommentsUrl(String getCommentsUrl) {
        this.getCommentsUrl = getCommentsUrl;
    }

    public String getGetRequestUrl() {
        return getRequestUrl;
    }

    public void setGetRequestUrl(String getRequestUrl) {
        this.getRequestUrl = getRequestUrl;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getOnUpdateUrl() {
        return onUpdateUrl;
    }

    public void setOnUpdateUrl(String onUpdateUrl) {
        this.onUpdateUrl = onUpdateUrl;
    }

    public String getOnUpdate() {
        return onUpdate;
    }

    public void setOnUpdate(String onUpdate) {
        this.onUpdate = onUpdate;
    }

    public String getBotId() {
        return botId;
    }

    public void setBotId(String botId) {
        this.botId = botId;
    }

    public int getActionCode() {
        return actionCode;
    }

    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public HashMap<String, String> getAutoPopulateData() {
        return autoPopulateData;
    }

    /**
     * Stores the caller's map itself, so later changes to that map show through
     * getAutoPopulateData.
     */
    public void setAutoPopulateData(HashMap<String, String> autoPopulateData) {
        this.autoPopulateData = autoPopulateData;
    }
}
