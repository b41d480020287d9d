/*
 * Maps one element of the "Ongoing_courses" JSON array through Gson. It uses the same keys as
 * AssignedCourse, but every field here is a String, rating and average included. Gson therefore
 * stores a JSON number as its text, and callers parse each value before numeric use. Missing keys
 * leave fields null.
 */
package com.telvero.ml.pojo.mypage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OngoingCourse {

    @SerializedName("course_id")
    @Expose
    private String courseId;
    /**
     * A percentage held as text, for example "75". Parse it before comparing or summing, and
     * expect null when the key is absent.
     */
    @SerializedName("progress_percentage")
    @Expose
    private String progressPercentage;
    /**
     * The count of users who completed the course is kept as text.
     */
    @SerializedName("course_completed_users")
    @Expose
    private String courseCompletedUsers;
    /**
     * A String here, whereas AssignedCourse holds "course_rating" as an Integer. Code shared by
     * both types must convert the two differently.
     */
    @SerializedName("course_rating")
    @Expose
    private String courseRating;
    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * Also a String, unlike the Integer "average" in AssignedCourse.
     */
    @SerializedName("average")
    @Expose
    private String average;
    @SerializedName("vehicle_type")
    @Expose
    private String vehicleType;
    @SerializedName("vehicle_image")
    @Expose
    private String vehicleImage;
    /**
     * A text count such as "12", which callers parse when they need a number.
     */
    @SerializedName("review_count")
    @Expose
    private String reviewCount;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getProgressPercentage() {
        return progressPercentage;
    }

    public void setProgressPercentage(String progressPercentage) {
        this.progressPercentage = progressPercentage;
    }

    public String getCourseCompletedUsers() {
        return courseCompletedUsers;
    }

    public void setCourseCompletedUsers(String courseCompletedUsers) {
        this.courseCompletedUsers = courseCompletedUsers;
    }

    public String getCourseRating() {
        return courseRating;
    }

    public void setCourseRating(String courseRating) {
        this.courseRating = courseRating;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAverage() {
        return average;
    }

    public void setAverage(String average) {
        this.average = average;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getVehicleImage() {
        return vehicleImage;
    }

    public void setVehicleImage(String vehicleImage) {
        this.vehicleImage = vehicleImage;
    }

    public String getReviewCount() {
        return reviewCount;
    }

    public void setReviewCount(String reviewCount) {
        this.reviewCount = reviewCount;
    }

}
