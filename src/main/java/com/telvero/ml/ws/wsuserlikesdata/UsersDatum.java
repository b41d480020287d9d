/*
 * A Gson model of one user who liked something, read from the fullName and imageUrl keys, with
 * getters and setters only; any key the reply leaves out is null.
 */
package com.telvero.ml.ws.wsuserlikesdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A user who liked something: name and picture.
 */
public class UsersDatum {
    @SerializedName("fullName")
    @Expose
    private String fullName;
    @SerializedName("imageUrl")
    @Expose
    private String imageUrl;

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
