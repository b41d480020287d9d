/*
 * Gson model whose only field is the wrapped message; getPayload returns null when the event has
 * no payload key.
 */
package com.telvero.ml.vo.chatnewnotification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "new notification" socket event, which wraps the message in "payload".
 */
public class RecivedNewMessage {

    @SerializedName("payload")
    @Expose
    private Payload payload;

    public Payload getPayload() {
        return payload;
    }
}
