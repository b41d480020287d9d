/*
 * One page of chat history: the list of ChatMessage entries plus a totalCount that is reported
 * separately from the list's size.
 */
package com.telvero.ml.vo.chat2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatHistory {
    /**
     * Plain int, so an absent totalCount reads as 0.
     */
    @SerializedName("totalCount")
    @Expose
    private int totalCount;
    @SerializedName("history")
    @Expose
    private List<ChatMessage> history;

    public int getTotalCount() {
        return totalCount;
    }

    public List<ChatMessage> getHistory() {
        return history;
    }
}
