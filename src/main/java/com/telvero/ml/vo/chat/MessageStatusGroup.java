/*
 * Carries a status update for several messages of one group and user: the group and user ids, the
 * list of message ids, a status string and a delivery time, all read or written by Gson under
 * their @SerializedName keys.
 */
package com.telvero.ml.vo.chat;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessageStatusGroup {

    @SerializedName("groupId")
    private String groupId;
    @SerializedName("messageIds")
    private List<String> messageIds;
    @SerializedName("userId")
    private String userId;
    @SerializedName("messageStatus")
    private String messageStatus;
    @SerializedName("deliveredAt")
    private String deliveredAt;

    public void setMessageStatus(String messageStatus) {
        this.messageStatus = messageStatus;
    }

    public String getMessageStatus() {
        return messageStatus;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setMessageIds(List<String> messageIds) {
        this.messageIds = messageIds;
    }

    public List<String> getMessageIds() {
        return messageIds;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setDeliveredAt(String deliveredAt) {
        this.deliveredAt = deliveredAt;
    }

    public String getDeliveredAt() {
        return deliveredAt;
    }
    @Override
    public String toString() {
        // Labels the output ReceivedMessageStatus and quotes every value, so ids a and b print as
        // messageIds = '[a, b]' and unset fields print as 'null'.
        return
                "ReceivedMessageStatus{" +
                        "messageStatus = '" + messageStatus + '\'' +
                        ",groupId = '" + groupId + '\'' +
                        ",messageIds = '" + messageIds + '\'' +
                        ",userId = '" + userId + '\'' +
                        ",deliveredAt = '" + deliveredAt + '\'' +
                        "}";
    }
}
