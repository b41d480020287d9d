/*
 * Wraps a single sender profile that Gson reads from a JSON object.
 */
package com.telvero.ml.vo.chatgroupHistorymessage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.vo.profile.UserProfile2;

public class SentMessageLog {

    /**
     * The JSON key "sendByUser" fills this field with the sender.
     */
    @SerializedName("sendByUser")
    @Expose
    private UserProfile2 sentMessage;

    /**
     * Returns the sender's UserProfile2, or null when the sendByUser key was missing.
     */
    public UserProfile2 getSentMessage() {
        return sentMessage;
    }

    public void setSentMessage(UserProfile2 sentMessage) {
        this.sentMessage = sentMessage;
    }
}
