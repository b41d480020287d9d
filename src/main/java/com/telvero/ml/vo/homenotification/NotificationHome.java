/*
 * Gson fills this from the whole reply: the authentication block, a list of Notification objects,
 * an integer count and a list of Subcategory entries, with no logic of its own.
 */
package com.telvero.ml.vo.homenotification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of getEngagementUpdates: one page of notifications of a category, their total count and the
 * sub-categories (tabs) that each category has.
 */
public class NotificationHome {
    @SerializedName("Authentication_status")
    @Expose
    private AuthenticationStatus authenticationStatus;
    /**
     * Null, not empty, when the reply omits the notifications key.
     */
    @SerializedName("notifications")
    @Expose
    private List<Notification> notifications;
    /**
     * A primitive int, so it is 0 when the key is missing. It is independent of
     * notifications.size() and may be larger when the list holds only one page.
     */
    @SerializedName("notificationsCount")
    @Expose
    private int notificationsCount;
    @SerializedName("subcategories")
    @Expose
    private List<Subcategory> subcategories;

    public AuthenticationStatus getAuthenticationStatus() {
        return authenticationStatus;
    }

    public void setAuthenticationStatus(AuthenticationStatus authenticationStatus) {
        this.authenticationStatus = authenticationStatus;
    }

    public List<Notification> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<Notification> notifications) {
        this.notifications = notifications;
    }

    public int getNotificationsCount() {
        return notificationsCount;
    }

    public void setNotificationsCount(int notificationsCount) {
        this.notificationsCount = notificationsCount;
    }

    public List<Subcategory> getSubcategories() {
        return subcategories;
    }

    public void setSubcategories(List<Subcategory> subcategories) {
        this.subcategories = subcategories;
    }
}
