/*
 * Models a new-chat notification as Gson reads it from JSON: the message id, text, creation time,
 * sender and recipients, the group id, name and icon, the chat and communication types, and any
 * attachment with its url and FileType. Accessors return and replace fields directly, with no
 * conversion; two field names differ from their JSON keys, _id and isAttachment.
 */
package com.telvero.ml.vo.chatnewnotification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.vo.filetype.FileType;
import com.telvero.ml.vo.profile.UserProfile2;

import java.util.List;

/**
 * Gson model of a new-chat notification.
 */
public class Payload {

    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("groupName")
    @Expose
    private String groupName;
    @SerializedName("communicationType")
    @Expose
    private String communicationType;
    @SerializedName("icon")
    @Expose
    private String icon;
    /**
     * A primitive, so an absent key leaves it false, where Message keeps a Boolean that would stay
     * null.
     */
    @SerializedName("isSelf")
    @Expose
    private boolean isSelf;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("attachmentDetails")
    @Expose
    private FileType attachmentDetails;
    @SerializedName("createdAt")
    @Expose
    private String createdAt;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("sendByUser")
    @Expose
    private UserProfile2 sendByUser;
    @SerializedName("groupId")
    @Expose
    private String groupId;
    @SerializedName("chatType")
    @Expose
    private String chatType;
    /**
     * Starts null, so a notification with no sendToUsers key yields a null list, not an empty one.
     */
    @SerializedName("sendToUsers")
    @Expose
    private List<com.telvero.ml.vo.sentmessagestatus.SendToUser> sendToUsers = null;
    /**
     * Filled from the isAttachment key, so the attachment flag is read through getIsMedia and
     * setIsMedia; as a Boolean it may be null.
     */
    @SerializedName("isAttachment")
    @Expose
    private Boolean isMedia;

    public String getCommunicationType() {
        return communicationType;
    }

    public void setCommunicationType(String communicationType) {
        this.communicationType = communicationType;
    }

    /**
     * Follows boolean bean naming, isSelf and setSelf, unlike the getIsSelf style used in Message.
     */
    public boolean isSelf() {
        return isSelf;
    }

    public void setSelf(boolean self) {
        isSelf = self;
    }

    public UserProfile2 getSendByUser() {
        return sendByUser;
    }

    public void setSendByUser(UserProfile2 sendByUser) {
        this.sendByUser = sendByUser;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<com.telvero.ml.vo.sentmessagestatus.SendToUser> getSendToUsers() {
        return sendToUsers;
    }

    public void setSendToUsers(List<com.telvero.ml.vo.sentmessagestatus.SendToUser> sendToUsers) {
        this.sendToUsers = sendToUsers;
    }

    /**
     * Returns the isAttachment value, which may be null; comparing with Boolean.TRUE avoids
     * unboxing a null.
     */
    public Boolean getIsMedia() {
        return isMedia;
    }

    public void setIsMedia(Boolean isMedia) {
        this.isMedia = isMedia;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public FileType getAttachmentDetails() {
        return attachmentDetails;
    }

    public void setAttachmentDetails(FileType attachmentDetails) {
        this.attachmentDetails = attachmentDetails;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
