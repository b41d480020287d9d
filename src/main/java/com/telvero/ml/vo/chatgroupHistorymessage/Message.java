/*
 * Models one message from a group's history as Gson maps it from JSON: its id from the _id key,
 * the sender profile, creation time and text, an optional attachment with its url and FileType,
 * the SendToUser recipients, and flags for attachment and self-sent messages. Fields are only
 * stored and returned; nothing is derived or validated.
 */
package com.telvero.ml.vo.chatgroupHistorymessage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.vo.filetype.FileType;
import com.telvero.ml.vo.profile.UserProfile2;

import java.util.List;

/**
 * Gson model of one message in group history.
 */
public class Message {

    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("sendByUser")
    @Expose
    private UserProfile2 sendByUser;
    @SerializedName("createdAt")
    @Expose
    private String createdAt;
    @SerializedName("url")
    @Expose
    private String url;
    /**
     * A Boolean wrapper that is null when the key is absent, so check for null before using it in
     * a condition, since auto-unboxing null throws.
     */
    @SerializedName("isAttachment")
    @Expose
    private Boolean isAttachment;
    @SerializedName("attachmentDetails")
    @Expose
    private FileType attachmentDetails;
    /**
     * Uses SendToUser from the sentmessagestatus package, written fully qualified; the explicit
     * null matches the default, so an absent key leaves the list null rather than empty.
     */
    @SerializedName("sendToUsers")
    @Expose
    private List<com.telvero.ml.vo.sentmessagestatus.SendToUser> sendToUsers = null;
    @SerializedName("communicationType")
    @Expose
    private String communicationType;
    /**
     * Like isAttachment, a wrapper that may be null, unlike the primitive isSelf in the
     * notification Payload.
     */
    @SerializedName("isSelf")
    @Expose
    private Boolean isSelf;
    @SerializedName("message")
    @Expose
    private String message;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public UserProfile2 getSendByUser() {
        return sendByUser;
    }

    public void setSendByUser(UserProfile2 sendByUser) {
        this.sendByUser = sendByUser;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Boolean getIsAttachment() {
        return isAttachment;
    }

    public void setIsAttachment(Boolean isAttachment) {
        this.isAttachment = isAttachment;
    }

    public FileType getAttachmentDetails() {
        return attachmentDetails;
    }

    public void setAttachmentDetails(FileType attachmentDetails) {
        this.attachmentDetails = attachmentDetails;
    }

    public List<com.telvero.ml.vo.sentmessagestatus.SendToUser> getSendToUsers() {
        return sendToUsers;
    }

    public void setSendToUsers(List<com.telvero.ml.vo.sentmessagestatus.SendToUser> sendToUsers) {
        this.sendToUsers = sendToUsers;
    }

    public String getCommunicationType() {
        return communicationType;
    }

    public void setCommunicationType(String communicationType) {
        this.communicationType = communicationType;
    }

    public Boolean getIsSelf() {
        return isSelf;
    }

    public void setIsSelf(Boolean isSelf) {
        this.isSelf = isSelf;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
