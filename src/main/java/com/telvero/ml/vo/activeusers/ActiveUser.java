/*
 * Gson model of one user entry: Gson sets the private fields from the JSON keys named in
 * @SerializedName, so the class offers only getters, and any key absent from the reply leaves its
 * field null.
 */
package com.telvero.ml.vo.activeusers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One online user of the active-user list. The id comes from the JSON key "_id".
 */
public class ActiveUser {

    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    @SerializedName("profileImage")
    @Expose
    private String profileImage;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getProfileImage() {
        return profileImage;
    }
}
