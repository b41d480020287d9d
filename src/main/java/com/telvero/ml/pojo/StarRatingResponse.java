/*
 * Gson model for the star call, holding a success flag and a list of Star entries. It has no
 * setters, so only Gson fills it.
 */
package com.telvero.ml.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * Gson model of the star details response: a status flag and the seven stars of a user, each earned or not.
 */
public class StarRatingResponse implements Serializable {
    /**
     * A boxed Boolean is null when absent. The list is also null, not empty, if the stars key is
     * missing.
     */
    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("stars")
    @Expose
    private List<Star> stars;

    public Boolean getStatus() {
        return status;
    }

    public List<Star> getStars() {
        return stars;
    }
}
