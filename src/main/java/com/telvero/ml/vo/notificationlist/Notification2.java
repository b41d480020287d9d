/*
 * Models one item of NotificationResponse's notifications list as Gson parses it, with a
 * NotificationPayload nested under "payload". getStatus turns its nullable read flag into a text
 * code.
 */
package com.telvero.ml.vo.notificationlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the notification list.
 */
public class Notification2 {
    @SerializedName("id")
    @Expose
    private String notificationId;
    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("createdAt")
    @Expose
    private String createdAt;
    @SerializedName("isRead")
    @Expose
    private Boolean read;
    /**
     * The field notificationType reads the outer customNotificationSubcategory key, not the
     * payload's notification_type, which NotificationPayload keeps separately.
     */
    @SerializedName("customNotificationSubcategory")
    @Expose
    private String notificationType;
    @SerializedName("payload")
    @Expose
    private NotificationPayload payload;

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public Boolean getRead() {
        return read;
    }

    /**
     * Takes a primitive boolean, so once this is called the flag cannot be null. Only a fresh
     * object or a reply without isRead leaves it null.
     */
    public void setRead(boolean read) {
        this.read = read;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public NotificationPayload getPayload() {
        return payload;
    }

    public void setPayload(NotificationPayload payload) {
        this.payload = payload;
    }

    /**
     * The stored read status: "1" once read, "0" while unread.
     */
    public String getStatus() {
        // Boolean.TRUE.equals treats null like false. read = true gives "1", while false and a
        // missing isRead both give "0", so this never throws on null.
        return Boolean.TRUE.equals(read) ? "1" : "0";
    }
}
