package com.telvero.ml.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Star {

    /**
     * A boxed Boolean, so a missing key leaves it null, and unboxing getIsEarned() into a boolean
     * would then throw NullPointerException.
     */
    @SerializedName("isEarned")
    @Expose
    private Boolean isEarned;
    @SerializedName("description")
    @Expose
    private String description;


    private int starId;
    public int getStarId() {
        return starId;
    }

    public void setStarId(int starId) {
        this.starId = starId;
    }

    public Boolean getIsEarned() {
        return isEarned;
    }

    public void setIsEarned(Boolean isEarned) {
        this.isEarned = isEarned;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
