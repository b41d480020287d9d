/*
 * Describes a group event as Gson-bound JSON: an eventId, the GroupInfo the event is sent to, the
 * ChatUser who sent it and its creation time as a string. Its plain getters and setters make no
 * checks, so any field may be null when its key is absent.
 */
package com.telvero.ml.vo.memberaddedingroup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.vo.chat2.ChatUser;
import com.telvero.ml.vo.chat2.GroupInfo;

public class MemberAddedInGroup {

    @SerializedName("eventId")
    @Expose
    private String eventId;
    /**
     * sendToGroup and sendByUser are nested objects that Gson parses recursively into GroupInfo
     * and ChatUser. A plain string in either place makes the parse fail with an exception.
     */
    @SerializedName("sendToGroup")
    @Expose
    private GroupInfo sendToGroup;
    @SerializedName("sendByUser")
    @Expose
    private ChatUser sendByUser;
    @SerializedName("createdAt")
    @Expose
    private String createdAt;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public GroupInfo getSendToGroup() {
        return sendToGroup;
    }

    public void setSendToGroup(GroupInfo sendToGroup) {
        this.sendToGroup = sendToGroup;
    }

    public ChatUser getSendByUser() {
        return sendByUser;
    }

    public void setSendByUser(ChatUser sendByUser) {
        this.sendByUser = sendByUser;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

}
