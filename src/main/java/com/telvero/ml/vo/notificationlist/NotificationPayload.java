/*
 * Gson maps a Notification2's payload object into these fields, one per key named in the
 * annotations. Course, announcement and message keys sit side by side, and any key the reply omits
 * leaves its field null, or 0 for createdBy. Every field has a setter, so the object can be edited
 * after parsing.
 */
package com.telvero.ml.vo.notificationlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * What a notification of the list points at: a course, an announcement or a message.
 */
public class NotificationPayload {
    /**
     * The course identifiers are all kept as strings and compared as text; courseUrl further down
     * belongs to the same group.
     */
    @SerializedName("course_id")
    @Expose
    private String courseId;
    @SerializedName("course_code")
    @Expose
    private String courseCode;
    @SerializedName("course_type")
    @Expose
    private String courseType;
    @SerializedName("vehicle_type")
    @Expose
    private String vehicleType;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("role")
    @Expose
    private String role;
    /**
     * A string, not a boolean, so any flag it carries must be compared as text by the caller.
     */
    @SerializedName("admin_announcement")
    @Expose
    private String adminAnnouncement;
    @SerializedName("source")
    @Expose
    private String source;
    /**
     * Maps notification_type inside the payload. It is distinct from
     * Notification2.notificationType, which maps the outer customNotificationSubcategory key.
     */
    @SerializedName("notification_type")
    @Expose
    private String notificationType;
    @SerializedName("course_url")
    @Expose
    private String courseUrl;
    /**
     * The only numeric field. It is a primitive int, so a missing created_by reads as 0, and a
     * value with a fraction or outside the int range makes Gson fail the parse.
     */
    @SerializedName("created_by")
    @Expose
    private int createdBy;
    @SerializedName("terrific")
    @Expose
    private String terrific;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public String getCourseType() {
        return courseType;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getAdminAnnouncement() {
        return adminAnnouncement;
    }

    public void setAdminAnnouncement(String adminAnnouncement) {
        this.adminAnnouncement = adminAnnouncement;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getCourseUrl() {
        return courseUrl;
    }

    public void setCourseUrl(String courseUrl) {
        this.courseUrl = courseUrl;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    /**
     * Stores the given int as is; nothing checks its sign or range.
     */
    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public String getTerrific() {
        return terrific;
    }

    public void setTerrific(String terrific) {
        this.terrific = terrific;
    }
}
