/*
 * Wraps a ChatUser under the user key, matching how recipients are nested in a message's
 * sendToUsers.
 */
package com.telvero.ml.vo.chat2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChatRecipient {
    @SerializedName("user")
    @Expose
    private ChatUser user;

    public ChatUser getUser() {
        return user;
    }
}
