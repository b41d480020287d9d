/*
 * One chat message as read from history: id, text, sender, recipients, optional group target, chat
 * type, an attachment flag with its url and FileType details, and creation time. Only getters are
 * provided, so the values are fixed once Gson has filled them.
 */
package com.telvero.ml.vo.chat2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.vo.filetype.FileType;

import java.util.List;

public class ChatMessage {

    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("sendByUser")
    @Expose
    private ChatUser sendByUser;
    /**
     * Each recipient wraps its ChatUser inside a user key rather than appearing directly in the
     * list.
     */
    @SerializedName("sendToUsers")
    @Expose
    private List<ChatRecipient> sendToUsers;
    /**
     * Boolean wrapper, so isSelf may be null when absent; unboxing it in a condition without a
     * null check throws NullPointerException.
     */
    @SerializedName("isSelf")
    @Expose
    private Boolean isSelf;
    /**
     * sendToGroup sits alongside sendToUsers, and nothing here requires that only one of them is
     * filled.
     */
    @SerializedName("sendToGroup")
    @Expose
    private GroupInfo sendToGroup;
    @SerializedName("chatType")
    @Expose
    private String chatType;
    /**
     * isAttachment is also a nullable Boolean; nothing here checks that url and attachmentDetails
     * are set when it is true.
     */
    @SerializedName("isAttachment")
    @Expose
    private Boolean isAttachment;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("attachmentDetails")
    @Expose
    private FileType attachmentDetails;
    @SerializedName("createdAt")
    @Expose
    private String createdAt;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public ChatUser getSendByUser() {
        return sendByUser;
    }

    public List<ChatRecipient> getSendToUsers() {
        return sendToUsers;
    }

    public Boolean getIsSelf() {
        return isSelf;
    }

    public GroupInfo getSendToGroup() {
        return sendToGroup;
    }

    public String getChatType() {
        return chatType;
    }

    public Boolean getIsAttachment() {
        return isAttachment;
    }

    public String getUrl() {
        return url;
    }

    public FileType getAttachmentDetails() {
        return attachmentDetails;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
