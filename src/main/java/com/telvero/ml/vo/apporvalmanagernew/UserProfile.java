/*
 * Gson model of the userProfile object of a request: two text fields read through getters,
 * serialized with the request, and null when the reply leaves a key out.
 */
package com.telvero.ml.vo.apporvalmanagernew;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The requester shown on an approval card: name and picture.
 */
public class UserProfile implements Serializable {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("profilePictureUrl")
    @Expose
    private String profilePictureUrl;

    public String getName() {
        return name;
    }

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }
}
