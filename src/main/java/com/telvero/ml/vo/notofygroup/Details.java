/*
 * Holds the details part of a chat push, which Gson fills from JSON with one field per key named
 * in each @SerializedName. A call push uses the call fields: init time, status, session id and
 * token. A message push uses the chat type, group name and id, icon and sender. The class does not
 * check which of the two sets is filled, so communicationType is the only field that tells them
 * apart. Every field has a plain getter and setter, and nothing is derived or validated here.
 */
package com.telvero.ml.vo.notofygroup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The details of a chat push: a message (personal or group) or a call and its state.
 */
public class Details {
    /**
     * Kept as the raw string from the push; this class gives its values no meaning and does not
     * restrict them.
     */
    @SerializedName("communicationType")
    @Expose
    private String communicationType;
    /**
     * A primitive long, so a push without this key leaves 0 rather than null, and 0 cannot be told
     * apart from a time actually sent as 0.
     */
    @SerializedName("callInitTime")
    @Expose
    private long callInitTime;
    @SerializedName("callStatus")
    @Expose
    private String callStatus;
    @SerializedName("callSessionId")
    @Expose
    private String callSessionId;
    @SerializedName("callToken")
    @Expose
    private String callToken;
    @SerializedName("chatType")
    @Expose
    private String chatType;
    @SerializedName("groupName")
    @Expose
    private String groupName;
    @SerializedName("groupId")
    @Expose
    private String groupId;
    @SerializedName("icon")
    @Expose
    private String icon;
    @SerializedName("sendBy")
    @Expose
    private String sendBy;

    public String getCommunicationType() {
        return communicationType;
    }

    public void setCommunicationType(String communicationType) {
        this.communicationType = communicationType;
    }

    public long getCallInitTime() {
        return callInitTime;
    }

    public void setCallInitTime(long callInitTime) {
        this.callInitTime = callInitTime;
    }

    public String getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(String callStatus) {
        this.callStatus = callStatus;
    }

    public String getCallSessionId() {
        return callSessionId;
    }

    public void setCallSessionId(String callSessionId) {
        this.callSessionId = callSessionId;
    }

    public String getCallToken() {
        return callToken;
    }

    public void setCallToken(String callToken) {
        this.callToken = callToken;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSendBy() {
        return sendBy;
    }

    public void setSendBy(String sendBy) {
        this.sendBy = sendBy;
    }
}
