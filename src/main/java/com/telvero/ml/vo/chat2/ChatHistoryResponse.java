/*
 * Wraps ChatHistory under the data key; getData returns null when the payload has no data.
 */
package com.telvero.ml.vo.chat2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChatHistoryResponse {
    @SerializedName("data")
    @Expose
    private ChatHistory data;

    public ChatHistory getData() {
        return data;
    }
}
