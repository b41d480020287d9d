/*
 * A read-only Gson model of a stored message: its id, text, creation time and one SendToUser entry
 * per recipient. SocketNewMessage extends it to add the sender, so the fields here are shared by
 * both replies.
 */
package com.telvero.ml.vo.sentmessagestatus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's answer to "send message": the stored message with its id, time and the status per
 * recipient. The id comes from the JSON key "_id".
 */
public class SentMessageWR {

    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Stays the server's string; nothing here parses it into a time.
     */
    @SerializedName("createdAt")
    @Expose
    private String createdAt;
    @SerializedName("sendToUsers")
    @Expose
    private List<SendToUser> sendToUsers;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public List<SendToUser> getSendToUsers() {
        return sendToUsers;
    }
}
