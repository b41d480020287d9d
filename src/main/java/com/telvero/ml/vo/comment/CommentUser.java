/*
 * Holds the author of a comment, its display name and profile picture url, as Gson reads them from
 * the userDetails object of each Comment.
 */
package com.telvero.ml.vo.comment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommentUser {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("profilePictureUrl")
    private String profilePictureUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    public void setProfilePictureUrl(String profilePictureUrl) {
        this.profilePictureUrl = profilePictureUrl;
    }
}
