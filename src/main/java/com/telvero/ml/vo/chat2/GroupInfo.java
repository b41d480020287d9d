/*
 * Gson model of the group object inside a message: three strings read through getters, each null
 * when the reply leaves its key out.
 */
package com.telvero.ml.vo.chat2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The group a message was sent to. The id comes from the JSON key "_id", as in ChatUser.
 */
public class GroupInfo {

    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Kept as the string the reply sends; nothing here loads the picture.
     */
    @SerializedName("profilePicture")
    @Expose
    private String profilePicture;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProfilePicture() {
        return profilePicture;
    }
}
