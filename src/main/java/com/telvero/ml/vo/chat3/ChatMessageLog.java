/*
 * Carries a flattened summary row for one chat entry: sender name and id, last message text,
 * status, timestamps and attachment details, all as plain Strings and ints with no Gson
 * annotations. messageId, readAt, deliveredAt, thumbnailUrl, fileName, fileType, isMedia,
 * isWelcomeMessage, actionPerformedByUser, callSessionStatus and communicationType have getters
 * but no setters in this class. messageCount has neither and appears only in toString, which
 * builds a one-line text dump of a subset of the fields.
 */
package com.telvero.ml.vo.chat3;

public class ChatMessageLog {

    /**
     * A primitive int, so an unset count reads 0 rather than null; nothing in this class changes
     * it.
     */
    private int messageCount;
    /**
     * isSelf, isMedia and isWelcomeMessage are ints, not booleans, so any integer can be stored in
     * them, and each reads 0 until assigned.
     */
    private int isSelf;
    private String profileUrl;
    /**
     * timeLog, deliveredAt and readAt are stored as the strings given; no parsing or time zone
     * handling happens here.
     */
    private String timeLog;
    private String sentByUserOrGroupName;
    private String chatType;
    private String lastMessage;
    private String sentByUserOrGroupId;
    private String messageStatus;

    private String attachmentUrl;
    private String thumbnailUrl;
    private String fileName;
    private String fileType;
    private String messageId;
    private String deliveredAt;
    private String readAt;

    private int isMedia;
    private int isWelcomeMessage;
    private String actionPerformedByUser;
    private String callSessionStatus;
    private String communicationType;


    public int getIsSelf() {
        return isSelf;
    }

    public void setIsSelf(int isSelf) {
        this.isSelf = isSelf;
    }

    public int getIsMedia() {
        return isMedia;
    }

    public int getIsWelcomeMessage() {
        return isWelcomeMessage;
    }

    public String getActionPerformedByUser() {
        return actionPerformedByUser;
    }

    public String getCallSessionStatus() {
        return callSessionStatus;
    }

    public String getCommunicationType() {
        return communicationType;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getReadAt() {
        return readAt;
    }

    public String getDeliveredAt() {
        return deliveredAt;
    }

    public String getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(String messageStatus) {
        this.messageStatus = messageStatus;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getTimeLog() {
        return timeLog;
    }

    public void setTimeLog(String timeLog) {
        this.timeLog = timeLog;
    }

    public String getSentByUserOrGroupName() {
        return sentByUserOrGroupName;
    }

    public void setSentByUserOrGroupName(String sentByUserOrGroupName) {
        this.sentByUserOrGroupName = sentByUserOrGroupName;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }


    public String getSentByUserOrGroupId() {
        return sentByUserOrGroupId;
    }

    public void setSentByUserOrGroupId(String sentByUserOrGroupId) {
        this.sentByUserOrGroupId = sentByUserOrGroupId;
    }


    /**
     * String concatenation turns each null field into the text "null". attachmentUrl,
     * thumbnailUrl, fileName, fileType, actionPerformedByUser, callSessionStatus and
     * communicationType are left out, so a line printed from this does not show them.
     */
    @Override
    public String toString() {
        return "ChatMessaageDBLog{" +
                "profileURL='" + profileUrl + '\'' +
                ", timeLog='" + timeLog + '\'' +
                ", isSelf=" + isSelf +
                ", isMedia=" + isMedia +
                ", isWelcomeMessage=" + isWelcomeMessage +
                ", messageId='" + messageId + '\'' +
                ", readAt='" + readAt + '\'' +
                ", deliveredAt='" + deliveredAt + '\'' +
                ", messageStatus='" + messageStatus + '\'' +
                ", sentByUserOrGroupName='" + sentByUserOrGroupName + '\'' +
                ", chatType='" + chatType + '\'' +
                ", lastMessage='" + lastMessage + '\'' +
                ", messageCount=" + messageCount +
                ", sentByuserOrGroupId='" + sentByUserOrGroupId + '\'' +
                '}';
    }


    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileType() {
        return fileType;
    }
}
