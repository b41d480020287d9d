/*
 * Holds one chat message as exchanged in JSON. Gson binds each field to the key in its
 * @SerializedName, so the Java field names can change without changing the wire format. Gson fills
 * the nested sender, the recipient status list and the attachment data recursively into ChatUser,
 * SendToUser and FileType. Every member is a plain getter or setter with no checks, so any field
 * can be null when its key is missing from the JSON or was never set.
 */
package com.telvero.ml.vo.chat3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.vo.chat2.ChatUser;
import com.telvero.ml.vo.filetype.FileType;
import com.telvero.ml.vo.sentmessagestatus.SendToUser;

import java.util.List;

public class ChatMessage {


    @SerializedName("communicationType")
    @Expose
    private String communicationType;
    @SerializedName("profileURL")
    @Expose
    private String profileUrl;

    @SerializedName("userOrGroupName")
    @Expose
    private String userOrGroupName;


    @SerializedName("callSessionStatus")
    @Expose
    private String callSessionStatus;
    /**
     * The JSON key "_id" lands in serverId, so code that needs the server's id for a message must
     * read getServerId; there is no field named id.
     */
    @SerializedName("_id")
    @Expose
    private String serverId;

    @SerializedName("userOrGroupID")
    @Expose
    private String userOrGroupId;
    @SerializedName("sendByUser")
    @Expose
    private ChatUser sendByUser;
    @SerializedName("createdAt")
    @Expose
    private String createdAt;
    @SerializedName("chatType")
    @Expose
    private String chatType;
    @SerializedName("messageStatus")
    @Expose
    private String messageStatus;
    /**
     * isSelf, isAttachment, isLocalFile and isEventLog are boxed Boolean, so a missing key leaves
     * null rather than false. A caller that unboxes one directly, as in if (getIsSelf()), throws
     * NullPointerException in that case.
     */
    @SerializedName("isSelf")
    @Expose
    private Boolean isSelf;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("isAttachment")
    @Expose
    private Boolean isAttachment;

    @SerializedName("isLocalFile")
    @Expose
    private Boolean isLocalFile;
    /**
     * localUrl sits beside url, so a message can carry both values at once; nothing in this class
     * keeps them in step with isLocalFile.
     */
    @SerializedName("localUrl")
    @Expose
    private String localUrl;

    @SerializedName("url")
    @Expose
    private String url;
    /**
     * The explicit null initializer means an object built with new has no list until
     * setSendToUsers is called or Gson fills it. The getter returns the stored reference itself,
     * so a caller that adds to the returned list changes this message.
     */
    @SerializedName("sendToUsers")
    @Expose
    private List<SendToUser> sendToUsers = null;
    @SerializedName("attachmentDetails")
    @Expose
    private FileType attachmentDetails;

    @SerializedName("isEventLog")
    @Expose
    private Boolean isEventLog;


    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getUserOrGroupName() {
        return userOrGroupName;
    }

    public void setUserOrGroupName(String userOrGroupName) {
        this.userOrGroupName = userOrGroupName;
    }


    public String getUserOrGroupId() {
        return userOrGroupId;
    }

    public void setUserOrGroupId(String userOrGroupId) {
        this.userOrGroupId = userOrGroupId;
    }


    public String getCallSessionStatus() {
        return callSessionStatus;
    }

    public void setCallSessionStatus(String callSessionStatus) {
        this.callSessionStatus = callSessionStatus;
    }


    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Boolean getIsAttachment() {
        return isAttachment;
    }

    public void setIsAttachment(Boolean isAttachment) {
        this.isAttachment = isAttachment;
    }

    public List<SendToUser> getSendToUsers() {
        return sendToUsers;
    }

    public void setSendToUsers(List<SendToUser> sendToUsers) {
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public FileType getAttachmentDetails() {
        return attachmentDetails;
    }

    public void setAttachmentDetails(FileType attachmentDetails) {
        this.attachmentDetails = attachmentDetails;
    }

    public Boolean getIsLocalFile() {
        return isLocalFile;
    }

    public void setIsLocalFile(Boolean isLocalFile) {
        this.isLocalFile = isLocalFile;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public String getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(String messageStatus) {
        this.messageStatus = messageStatus;
    }

    public Boolean getIsEventLog() {
        return isEventLog;
    }

    public void setIsEventLog(Boolean isEventLog) {
        this.isEventLog = isEventLog;
    }
}
