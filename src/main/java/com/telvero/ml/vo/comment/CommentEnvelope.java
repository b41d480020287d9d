/*
 * Outer wrapper of a comments response: its data key holds a CommentList, which in turn holds the
 * Comment entries.
 */
package com.telvero.ml.vo.comment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommentEnvelope {

    @Expose
    @SerializedName("data")
    private CommentList data;

    public CommentList getData() {
        return data;
    }

}
