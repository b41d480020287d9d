/*
 * Holds one recipient's delivery record as Gson reads it from JSON: each field is bound by
 * @SerializedName to the JSON key of the same name, and the getters and setters only read and
 * write those fields. The timestamps are kept as the raw strings from the payload, with no parsing
 * or ordering checks. A caller that compares them must parse them itself.
 */
package com.telvero.ml.vo.sentmessagestatus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SendToUser {
    /**
     * Boxed Boolean, so it has three states: true, false, or null when the key is missing from the
     * JSON. Unboxing it to boolean without a null check throws NullPointerException.
     */
    @SerializedName("isDeleted")
    @Expose
    private Boolean isDeleted;
    /**
     * Each *At field is null unless the JSON carries that key. Gson does not check the text
     * against any date format.
     */
    @SerializedName("rejectedAt")
    @Expose
    private String rejectedAt;
    @SerializedName("callSessionStatus")
    @Expose
    private String callSessionStatus;
    @SerializedName("cancelledAt")
    @Expose
    private String cancelledAt;
    @SerializedName("messageStatus")
    @Expose
    private String messageStatus;
    @SerializedName("deliveredAt")
    @Expose
    private String deliveredAt;
    @SerializedName("readAt")
    @Expose
    private String readAt;
    @SerializedName("acceptedAt")
    @Expose
    private String acceptedAt;
    @SerializedName("completedAt")
    @Expose
    private String completedAt;
    @SerializedName("user")
    @Expose
    private String user;
    @SerializedName("profilePicture")
    @Expose
    private String profilePicture;

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getCallSessionStatus() {
        return callSessionStatus;
    }

    public void setCallSessionStatus(String callSessionStatus) {
        this.callSessionStatus = callSessionStatus;
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getRejectedAt() {
        return rejectedAt;
    }

    public void setRejectedAt(String rejectedAt) {
        this.rejectedAt = rejectedAt;
    }

    public String getCancelledAt() {
        return cancelledAt;
    }

    public void setCancelledAt(String cancelledAt) {
        this.cancelledAt = cancelledAt;
    }

    public String getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(String messageStatus) {
        this.messageStatus = messageStatus;
    }

    public String getDeliveredAt() {
        return deliveredAt;
    }

    public void setDeliveredAt(String deliveredAt) {
        this.deliveredAt = deliveredAt;
    }

    public String getReadAt() {
        return readAt;
    }

    public void setReadAt(String readAt) {
        this.readAt = readAt;
    }

    public String getAcceptedAt() {
        return acceptedAt;
    }

    public void setAcceptedAt(String acceptedAt) {
        this.acceptedAt = acceptedAt;
    }

    public String getCompletedAt() {
        return completedAt;
    }

    public void setCompletedAt(String completedAt) {
        this.completedAt = completedAt;
    }
}
