/*
 * Holds the Comment entries of a response's data object; with no comments key the getter returns
 * null rather than an empty list.
 */
package com.telvero.ml.vo.comment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommentList {
    @Expose
    @SerializedName("comments")
    private List<Comment> comments;

    public List<Comment> getComments() {
        return comments;
    }

}
