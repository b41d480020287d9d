/*
 * Gson model of one leaderboard row. Rank and points are boxed Longs read from JSON numbers, so
 * they stay null when absent. mine, stars_count and privacy_mode are kept as raw strings with no
 * parsing here, so callers compare or convert them themselves.
 */
package com.telvero.ml.dbpojo.dashboard;

import com.google.gson.annotations.SerializedName;

/**
 * One leaderboard entry (Gson model of a wall-of-fame row, also cached by LocalContentStore).
 */
public class RankItem {
    /**
     * Long rather than long, so a missing rank is null; sorting or display code that unboxes it
     * throws NullPointerException in that case.
     */
    @SerializedName("rank")
    private Long rank;
    @SerializedName("points")
    private Long points;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("mine")
    private String mine;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("image_url")
    private String imageUrl;
    /**
     * A String even though it holds a count; any arithmetic or comparison needs the caller to
     * parse it first.
     */
    @SerializedName("stars_count")
    private String starsCount;
    @SerializedName("privacy_mode")
    private String privacyMode;

    public Long getRank() {
        return rank;
    }

    public void setRank(Long rank) {
        this.rank = rank;
    }

    public Long getPoints() {
        return points;
    }

    public void setPoints(Long points) {
        this.points = points;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMine() {
        return mine;
    }

    public void setMine(String mine) {
        this.mine = mine;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getStarsCount() {
        return starsCount;
    }

    public void setStarsCount(String starsCount) {
        this.starsCount = starsCount;
    }

    public String getPrivacyMode() {
        return privacyMode;
    }

    public void setPrivacyMode(String privacyMode) {
        this.privacyMode = privacyMode;
    }
}
