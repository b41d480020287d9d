/*
 * Maps one element of the "Assigned_courses" JSON array onto course fields through Gson. Most
 * values are kept as raw text, so callers parse numbers such as the progress percentage or review
 * count themselves. The keys match OngoingCourse, but here the rating and average are Integer.
 * Code that handles both course kinds in the same way must therefore convert them differently.
 */
package com.telvero.ml.pojo.mypage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AssignedCourse {

    @SerializedName("course_id")
    @Expose
    private String courseId;
    /**
     * Stored as text, not a number: a value such as "45" must be parsed before any arithmetic, and
     * a missing key leaves null.
     */
    @SerializedName("progress_percentage")
    @Expose
    private String progressPercentage;
    @SerializedName("course_completed_users")
    @Expose
    private String courseCompletedUsers;
    /**
     * Boxed Integer, so it is null when the key is absent. OngoingCourse holds the same key as a
     * String.
     */
    @SerializedName("course_rating")
    @Expose
    private Integer courseRating;
    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * Integer here, while OngoingCourse stores "average" as a String.
     */
    @SerializedName("average")
    @Expose
    private Integer average;
    @SerializedName("vehicle_type")
    @Expose
    private String vehicleType;
    @SerializedName("vehicle_image")
    @Expose
    private String vehicleImage;
    /**
     * The count arrives as text and needs parsing before numeric use.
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

    public Integer getCourseRating() {
        return courseRating;
    }

    public void setCourseRating(Integer courseRating) {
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

    public Integer getAverage() {
        return average;
    }

    public void setAverage(Integer average) {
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
