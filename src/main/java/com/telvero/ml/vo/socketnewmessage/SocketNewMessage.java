/*
 * Gson walks the class hierarchy and fills the inherited private fields of SentMessageWR as well
 * as sendByUser, so one parse gives both the message and its sender.
 */
package com.telvero.ml.vo.socketnewmessage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.vo.profile.UserProfile2;
import com.telvero.ml.vo.sentmessagestatus.SentMessageWR;

/**
 * The "new message" socket event: a stored message as in SentMessageWR, plus its sender.
 */
public class SocketNewMessage extends SentMessageWR {

    @SerializedName("sendByUser")
    @Expose
    private UserProfile2 sendByUser;

    public UserProfile2 getSendByUser() {
        return sendByUser;
    }
}
