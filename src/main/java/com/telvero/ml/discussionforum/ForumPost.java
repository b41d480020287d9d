/*
 * Holds one discussion post, as parsed from the server's JSON and as passed between screens
 * through Java serialization. Each field's @SerializedName gives its JSON key, and @Expose marks
 * it for Gson configurations that include only annotated fields.
 * DiscussionForumFragment.savePostsToDb copies every field into its own database column through
 * the getters. The setters let result data from an opened post patch like and comment values in
 * place.
 */
package com.telvero.ml.discussionforum;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class ForumPost implements Serializable {
    /**
     * userName, time, updateTime, content, commentCount and likeCount start as empty strings, so a
     * key missing from the JSON leaves that default; string fields without an initializer stay
     * null.
     */
    @Expose
    @SerializedName("username")
    private String userName = "";

    @Expose
    @SerializedName("time")
    private String time = "";

    /**
     * Copied to DF_UPDATE_TIME, the column the cached list is sorted on, newest first.
     */
    @Expose
    @SerializedName("updation_time")
    private String updateTime = "";

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Expose
    @SerializedName("content")
    private String content = "";

    @Expose
    @SerializedName("user_id")
    private String userId;

    @Expose
    @SerializedName("post_id")
    private String postId;

    /**
     * A boxed Boolean; isCourse() returns it unboxed, and savePostsToDb stores it as 1 or 0.
     */
    @Expose
    @SerializedName("iscourse")
    private Boolean isCourse;

    @Expose
    @SerializedName("c_mastername")
    private String masterName;

    @Expose
    @SerializedName("modulename")
    private String moduleName;

    @Expose
    @SerializedName("coursetitle")
    private String courseTitle;

    @Expose
    @SerializedName("c_image")
    private String courseImage;

    /**
     * Counts arrive as strings and stay strings, so values returned from the post screen are set
     * exactly as received.
     */
    @Expose
    @SerializedName("numofcomments")
    private String commentCount = "";

    @Expose
    @SerializedName("numoflikes")
    private String likeCount = "";

    @Expose
    @SerializedName("option_type")
    private String optionType;

    @Expose
    @SerializedName("vehicle_name")
    private String vehicleName;

    @Expose
    @SerializedName("card_index")
    private String cardIndex;

    @Expose
    @SerializedName("image")
    private String image;

    /**
     * A primitive int, so it stays 0 when its key is absent from the JSON.
     */
    @Expose
    @SerializedName("starcount")
    private int starCount;

    /**
     * Overwritten from the likeStatus result extra when returning from an opened post.
     */
    @Expose
    @SerializedName("likeStatus")
    private int likeStatus;

    /**
     * Stored as DF_POST_TYPE, the column each tab's cache query filters on.
     */
    @Expose
    @SerializedName("postType")
    private int postType;

    public void setCourse(Boolean course) {
        isCourse = course;
    }

    public int getPostType() {
        return postType;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }

    public int getStarCount() {
        return starCount;
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }


    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getOptionType() {
        return optionType;
    }

    public void setOptionType(String optionType) {
        this.optionType = optionType;
    }

    public String getCardIndex() {
        return cardIndex;
    }

    public void setCardIndex(String cardIndex) {
        this.cardIndex = cardIndex;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public boolean isCourse() {
        return isCourse;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String getMasterName() {
        return masterName;
    }

    public void setMasterName(String masterName) {
        this.masterName = masterName;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public String getCourseImage() {
        return courseImage;
    }

    public void setCourseImage(String courseImage) {
        this.courseImage = courseImage;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
