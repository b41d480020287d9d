/*
 * Models one notification as Gson parses it from the notifications array of NotificationHome. It
 * has flat fields for id, text, category, read flag and creation time, plus a nested
 * UserResponsible and Payload. Java serialization writes the whole graph, so UserResponsible,
 * Payload and Payload's Details must all stay Serializable, as they are here.
 */
package com.telvero.ml.vo.homenotification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One engagement notification (home card, buzz, bulletin, event ...). Serializable, since it travels
 * in intent extras.
 */
public class Notification implements Serializable {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("notificationCategory")
    @Expose
    private String notificationCategory;
    @SerializedName("customNotificationSubcategory")
    @Expose
    private String customNotificationSubcategory;
    /**
     * A Boolean object rather than a primitive, so a reply without isRead leaves it null and
     * callers must handle three states, not two.
     */
    @SerializedName("isRead")
    @Expose
    private Boolean isRead;
    /**
     * The creation time stays as the reply's string; nothing here parses or checks its format.
     */
    @SerializedName("createdAt")
    @Expose
    private String createdAt;
    /**
     * Null when the reply has no userResponsible object; the nested fields are filled in the same
     * Gson pass.
     */
    @SerializedName("userResponsible")
    @Expose
    private UserResponsible userResponsible;
    @SerializedName("payload")
    @Expose
    private Payload payload;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getNotificationCategory() {
        return notificationCategory;
    }

    public void setNotificationCategory(String notificationCategory) {
        this.notificationCategory = notificationCategory;
    }

    public String getCustomNotificationSubcategory() {
        return customNotificationSubcategory;
    }

    public void setCustomNotificationSubcategory(String customNotificationSubcategory) {
        this.customNotificationSubcategory = customNotificationSubcategory;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public UserResponsible getUserResponsible() {
        return userResponsible;
    }

    public void setUserResponsible(UserResponsible userResponsible) {
        this.userResponsible = userResponsible;
    }

    public Payload getPayload() {
        return payload;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }
}
