/*
 * Describes one team member as the reportee reply lists it. Gson reads mostly snake_case keys,
 * plus two camelCase ones, into camelCase fields. The class is Serializable so the same object can
 * be written to the team cache. Points come as three figures (total, completed and in progress),
 * while course progress and the assigned course ids come as strings. Every field has a public
 * getter and setter, so an entry can be changed in place after parsing.
 */
package com.telvero.ml.vo.reportee;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One member of the manager's team with points and course progress, as the reportee URL lists
 * it and the team cache stores it.
 */
public class ManagerReportee implements Serializable {

    @SerializedName("user_id")
    @Expose
    private String userId;

    @SerializedName("name")
    @Expose
    private String userName;

    @SerializedName("image_url")
    @Expose
    private String imageUrl;

    /**
     * points is an Integer, so a missing key gives null, while completedPoints and
     * inprogressPoints are ints and give 0. For example, a row with only completed_points 40 reads
     * as points null, completed 40 and in progress 0.
     */
    @SerializedName("points")
    @Expose
    private Integer points;

    @SerializedName("completed_points")
    @Expose
    private int completedPoints;

    @SerializedName("inprogress_points")
    @Expose
    private int inprogressPoints;

    @SerializedName("designation")
    @Expose
    private String designation;

    @SerializedName("team")
    @Expose
    private String team;

    @SerializedName("completed_course")
    @Expose
    private String completedCourse;

    @SerializedName("ongoing_course")
    @Expose
    private String ongoingCourse;

    /**
     * Both assigned-course fields are kept as single strings exactly as sent; nothing here splits
     * them into separate ids.
     */
    @SerializedName("managerAssignedCourseIds")
    @Expose
    private String managerAssignedCourseIds;

    @SerializedName("totalAssignedCourseIds")
    @Expose
    private String totalAssignedCourseIds;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Returns the boxed value, so a caller that unboxes it to an int throws a NullPointerException
     * on a row without points.
     */
    public Integer getPoints() {
        return points;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    public int getCompletedPoints() {
        return completedPoints;
    }

    public void setCompletedPoints(int completedPoints) {
        this.completedPoints = completedPoints;
    }

    public int getInprogressPoints() {
        return inprogressPoints;
    }

    public void setInprogressPoints(int inprogressPoints) {
        this.inprogressPoints = inprogressPoints;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public String getCompletedCourse() {
        return completedCourse;
    }

    public void setCompletedCourse(String completedCourse) {
        this.completedCourse = completedCourse;
    }

    public String getOngoingCourse() {
        return ongoingCourse;
    }

    public void setOngoingCourse(String ongoingCourse) {
        this.ongoingCourse = ongoingCourse;
    }

    public String getManagerAssignedCourseIds() {
        return managerAssignedCourseIds;
    }

    public void setManagerAssignedCourseIds(String managerAssignedCourseIds) {
        this.managerAssignedCourseIds = managerAssignedCourseIds;
    }

    public String getTotalAssignedCourseIds() {
        return totalAssignedCourseIds;
    }

    public void setTotalAssignedCourseIds(String totalAssignedCourseIds) {
        this.totalAssignedCourseIds = totalAssignedCourseIds;
    }
}
