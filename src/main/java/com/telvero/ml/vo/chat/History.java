/*
 * Holds one chat-list entry as Gson reads it from JSON: the latest message text and id, the sender
 * as a ChatUser, the target group as a GroupInfo, the chat type, a timestamp and an unread count.
 * Each field is filled from its @SerializedName key and read back through plain getters and
 * setters, with no checks or conversion in between.
 */
package com.telvero.ml.vo.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.vo.chat2.ChatUser;
import com.telvero.ml.vo.chat2.GroupInfo;

public class History {

    @SerializedName("lastMessage")
    @Expose
    private String lastMessage;
    @SerializedName("messageId")
    @Expose
    private String messageId;
    @SerializedName("sendByUser")
    @Expose
    private ChatUser sendByUser;
    @SerializedName("chatType")
    @Expose
    private String chatType;
    @SerializedName("sendToGroup")
    @Expose
    private GroupInfo sendToGroup;
    /**
     * Kept as the raw JSON string; nothing here parses or orders it, so callers sorting by time
     * have to parse it themselves.
     */
    @SerializedName("timestamp")
    @Expose
    private String timestamp;
    /**
     * A wrapper Integer, so it stays null when the key is absent, and unboxing it into an int
     * would then throw.
     */
    @SerializedName("totalUnreadCount")
    @Expose
    private Integer totalUnreadCount;

    public Integer getTotalUnreadCount() {
        return totalUnreadCount;
    }

    public void setTotalUnreadCount(Integer totalUnreadCount) {
        this.totalUnreadCount = totalUnreadCount;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public ChatUser getSendByUser() {
        return sendByUser;
    }

    public void setSendByUser(ChatUser sendByUser) {
        this.sendByUser = sendByUser;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public GroupInfo getSendToGroup() {
        return sendToGroup;
    }

    public void setSendToGroup(GroupInfo sendToGroup) {
        this.sendToGroup = sendToGroup;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

}
