/*
 * The reply Gson builds for the notification list: the shared AuthenticationStatus block under
 * "Authentication_status", a total count and a list of Notification2 items. It parallels
 * NotificationHome but uses a different item type and has no subcategories.
 */
package com.telvero.ml.vo.notificationlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.vo.homenotification.AuthenticationStatus;

import java.util.List;

/**
 * Reply of getEngagementUpdates for the notification list: one page and the total count.
 */
public class NotificationResponse {
    @SerializedName("Authentication_status")
    @Expose
    private AuthenticationStatus authStatus;
    /**
     * A primitive int, 0 when the key is missing. It counts all notifications, so it may exceed
     * the size of the one page in notifications.
     */
    @SerializedName("notificationsCount")
    @Expose
    private int notificationsCount;
    @SerializedName("notifications")
    @Expose
    private List<Notification2> notifications;

    public AuthenticationStatus getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(AuthenticationStatus authStatus) {
        this.authStatus = authStatus;
    }

    public int getNotificationsCount() {
        return notificationsCount;
    }

    public void setNotificationsCount(int notificationsCount) {
        this.notificationsCount = notificationsCount;
    }

    public List<Notification2> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<Notification2> notifications) {
        this.notifications = notifications;
    }
}
