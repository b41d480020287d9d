/*
 * Holds one comment as Gson reads it: its text, the author as a CommentUser and a creation time,
 * each exposed through plain getters and setters.
 */
package com.telvero.ml.vo.comment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Comment {

    @Expose
    @SerializedName("text")
    private String text;
    @Expose
    @SerializedName("userDetails")
    private CommentUser userDetails;

    /**
     * Stored as the raw string from the JSON; no date parsing happens here.
     */
    @Expose
    @SerializedName("createdAt")
    private String createdAt;

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public CommentUser getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(CommentUser userDetails) {
        this.userDetails = userDetails;
    }

}
