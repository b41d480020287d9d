/*
 * Gson maps a user's star data onto string fields: an id, seven separate star values, a star count
 * and a last-updated date, each with a plain getter and setter.
 */
package com.telvero.ml.pojo.ProfileRefreshData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Stardetails {

    /**
     * The Java name userId differs from the JSON key "user_id"; while the annotation stays,
     * renaming the field does not change which key it reads.
     */
    @SerializedName("user_id")
    @Expose
    private String userId;
    /**
     * Each of the seven star fields keeps the raw string from its own key; none is parsed or
     * checked here.
     */
    @SerializedName("firststar")
    @Expose
    private String firststar;
    @SerializedName("secondstar")
    @Expose
    private String secondstar;
    @SerializedName("thirdstar")
    @Expose
    private String thirdstar;
    @SerializedName("fourthstar")
    @Expose
    private String fourthstar;
    @SerializedName("fifthstar")
    @Expose
    private String fifthstar;
    @SerializedName("sixthstar")
    @Expose
    private String sixthstar;
    @SerializedName("seventhstar")
    @Expose
    private String seventhstar;
    /**
     * Held apart from the seven star fields; nothing in this class recounts it when a star value
     * changes.
     */
    @SerializedName("star_count")
    @Expose
    private String starCount;
    /**
     * Stored as text in whatever format the JSON gives; no date parsing happens here.
     */
    @SerializedName("lastupdateddate")
    @Expose
    private String lastupdateddate;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFirststar() {
        return firststar;
    }

    public void setFirststar(String firststar) {
        this.firststar = firststar;
    }

    public String getSecondstar() {
        return secondstar;
    }

    public void setSecondstar(String secondstar) {
        this.secondstar = secondstar;
    }

    public String getThirdstar() {
        return thirdstar;
    }

    public void setThirdstar(String thirdstar) {
        this.thirdstar = thirdstar;
    }

    public String getFourthstar() {
        return fourthstar;
    }

    public void setFourthstar(String fourthstar) {
        this.fourthstar = fourthstar;
    }

    public String getFifthstar() {
        return fifthstar;
    }

    public void setFifthstar(String fifthstar) {
        this.fifthstar = fifthstar;
    }

    public String getSixthstar() {
        return sixthstar;
    }

    public void setSixthstar(String sixthstar) {
        this.sixthstar = sixthstar;
    }

    public String getSeventhstar() {
        return seventhstar;
    }

    public void setSeventhstar(String seventhstar) {
        this.seventhstar = seventhstar;
    }

    public String getStarCount() {
        return starCount;
    }

    /**
     * Updates only this field; the star values keep their old contents.
     */
    public void setStarCount(String starCount) {
        this.starCount = starCount;
    }

    public String getLastupdateddate() {
        return lastupdateddate;
    }

    public void setLastupdateddate(String lastupdateddate) {
        this.lastupdateddate = lastupdateddate;
    }

}
