package com.telvero.ml.vo.chatgroupHistorymessage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SentMessageLog {

    /**
     * The JSON key "sendByUser" fills this field of type SentMessage.
     */
    @SerializedName("sendByUser")
    @Expose
    private SentMessage sentMessage;

    public SentMessage getSentMessage() {
        return sentMessage;
    }

    public void setSentMessage(SentMessage sentMessage) {
        this.sentMessage = sentMessage;
    }
}
