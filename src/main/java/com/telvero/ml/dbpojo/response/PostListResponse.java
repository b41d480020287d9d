/*
 * Gson model of one page of forum posts, read into ForumPost objects under the posts key. success
 * is a boxed Boolean and can be null. has_next is a primitive that reads false when missing, so a
 * reply without it looks like the last page.
 */
package com.telvero.ml.dbpojo.response;

import com.google.gson.annotations.SerializedName;
import com.telvero.ml.discussionforum.ForumPost;
import java.util.ArrayList;

/**
 * Gson model of one page of forum posts.
 */
public class PostListResponse {
    @SerializedName("success")
    private Boolean success;
    /**
     * Declared as ArrayList rather than List, so the setter accepts only that class.
     */
    @SerializedName("posts")
    private ArrayList<ForumPost> posts;
    @SerializedName("has_next")
    private boolean hasNext;
    @SerializedName("user_status")
    private String userStatus;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public ArrayList<ForumPost> getPosts() {
        return posts;
    }

    public void setPosts(ArrayList<ForumPost> posts) {
        this.posts = posts;
    }

    public boolean getHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }
}
