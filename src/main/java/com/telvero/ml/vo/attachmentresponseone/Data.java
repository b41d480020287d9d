/*
 * Describes one sent attachment: its id, icon, file type details, url, creation time, file name,
 * the sender as UserProfile2 and the recipients as SendToUser entries. Gson maps the fields from
 * their serialized names, and each has a getter and setter, so the object can also be put together
 * locally. The sender and the recipients use two different types, so code reading one cannot
 * assume the shape of the other.
 */
package com.telvero.ml.vo.attachmentresponseone;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.vo.filetype.FileType;
import com.telvero.ml.vo.profile.UserProfile2;
import com.telvero.ml.vo.sentmessagestatus.SendToUser;

import java.util.List;

public class Data {
    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("icon")
    @Expose
    private String icon;
    /**
     * FileType is the same type ChatMessage uses for attachmentDetails, so attachment and chat
     * payloads describe files the same way.
     */
    @SerializedName("attachmentDetails")
    @Expose
    private FileType attachmentDetails;
    @SerializedName("url")
    @Expose
    private String url;
    /**
     * createdAt stays a raw string, with no parsing here.
     */
    @SerializedName("createdAt")
    @Expose
    private String createdAt;
    @SerializedName("fileName")
    @Expose
    private String fileName;
    /**
     * Null when sendToUsers is absent, not an empty list, so check before iterating.
     */
    @SerializedName("sendToUsers")
    @Expose
    private List<SendToUser> sendToUsers = null;
    @SerializedName("sendByUser")
    @Expose
    private UserProfile2 sendByUser;
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public List<SendToUser> getSendToUsers() {
        return sendToUsers;
    }

    public void setSendToUsers(List<SendToUser> sendToUsers) {
        this.sendToUsers = sendToUsers;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public UserProfile2 getSendByUser() {
        return sendByUser;
    }

    public void setSendByUser(UserProfile2 sendByUser) {
        this.sendByUser = sendByUser;
    }
}
