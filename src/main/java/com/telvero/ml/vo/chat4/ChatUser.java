/*
 * Gson model with setters as well as getters, so the same object can be filled by Gson from a
 * search reply or set field by field from a cached row. Missing string keys leave null, and
 * missing flags leave 0.
 */
package com.telvero.ml.vo.chat4;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A person from the user search (searchUserByName) or the cached CHAT_USER_LIST rows, also used
 * for group members. online and admin are 0/1 flags; the group picker uses online as its
 * checked mark.
 */
public class ChatUser {

    /**
     * recordId, userRefId and chatUserId are three separate identifiers kept side by side; none is
     * derived from another here.
     */
    @SerializedName("recordId")
    @Expose
    private String recordId;
    @SerializedName("userRefId")
    @Expose
    private String userRefId;
    @SerializedName("chatUserId")
    @Expose
    private String chatUserId;
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("pictureUrl")
    @Expose
    private String pictureUrl;
    /**
     * An int rather than a boolean, so the reply has to send a number for isOnline; a JSON true or
     * false makes Gson fail to parse it. Any other number is kept as sent.
     */
    @SerializedName("isOnline")
    @Expose
    private int online;
    /**
     * admin follows the same rule: 0 when the key is absent, otherwise the number as sent.
     */
    @SerializedName("isAdmin")
    @Expose
    private int admin;

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getUserRefId() {
        return userRefId;
    }

    public void setUserRefId(String userRefId) {
        this.userRefId = userRefId;
    }

    public String getChatUserId() {
        return chatUserId;
    }

    public void setChatUserId(String chatUserId) {
        this.chatUserId = chatUserId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getAdmin() {
        return admin;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }
}
