/*
 * Gson model of one search reply. totalCount is a boxed Integer, so it is null when the key is
 * missing; compare it with the size of users only after a null check.
 */
package com.telvero.ml.vo.chat4;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the user search: the users and the total number of matches.
 */
public class ChatUserResponse {

    @SerializedName("totalCount")
    @Expose
    private Integer totalCount;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("users")
    @Expose
    private List<ChatUser> users;

    public Integer getTotalCount() {
        return totalCount;
    }

    public String getMessage() {
        return message;
    }

    public List<ChatUser> getUsers() {
        return users;
    }
}
