/*
 * Maps one completed-course JSON object to Java fields through Gson, where each @SerializedName
 * gives the JSON key and @Expose marks the field for Gson setups that include only exposed fields.
 * Most values stay as strings, while course rating, feedback flag and isMajorORMinorUpdate are
 * boxed Integers, so a missing key leaves them null. Getters and setters do no conversion, so what
 * Gson reads is what callers get.
 */
package com.telvero.ml.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CompletedCoursesList {
    /**
     * The Java name differs from the JSON key, so renaming the Java field keeps the JSON mapping,
     * while editing the SerializedName string changes which key is read and written.
     */
    @SerializedName("assessment_analytics")
    @Expose
    private String assessmentAnalytics;
    /**
     * Held as a String; Gson reads a JSON number here as its text, so arithmetic needs the caller
     * to parse it.
     */
    @SerializedName("assigned_users_count")
    @Expose
    private String assignedUsersCount;
    @SerializedName("course_analytics")
    @Expose
    private String courseAnalytics;
    @SerializedName("course_code")
    @Expose
    private String courseCode;
    @SerializedName("course_id")
    @Expose
    private String courseId;
    @SerializedName("course_name")
    @Expose
    private String courseName;
    /**
     * Boxed Integer: a JSON null or absent key leaves it null, so unboxing the getter result into
     * an int throws NullPointerException.
     */
    @SerializedName("course_rating")
    @Expose
    private Integer courseRating;

    @SerializedName("feedback_exist")
    @Expose
    private Integer feedbackExist;

    @SerializedName("topic")
    @Expose
    private String topic;

    @SerializedName("topic_name")
    @Expose
    private String topicName;

    /**
     * Starts as ""; because the class has only the implicit no-argument constructor, Gson runs
     * this initialiser, so a JSON object without completed_on keeps "" while an explicit null sets
     * null.
     */
    @SerializedName("completed_on")
    @Expose
    private String completedON="";

    @SerializedName("module_analytics")
    @Expose
    private String moduleAnalytics;
    /**
     * vehicle and vehicle_code map to two separate fields, each read from its own key.
     */
    @SerializedName("vehicle")
    @Expose

    private String vehicle;
    @SerializedName("vehicle_code")
    @Expose

    private String vehicleCode;

    /**
     * Here the JSON key matches the Java name exactly, unlike the snake_case keys above.
     */
    @SerializedName("isMajorORMinorUpdate")
    @Expose
    private Integer isMajorORMinorUpdate;

    @SerializedName("courseUpdatedDate")
    @Expose
    private String courseUpdatedDate;

    public String getCourseUpdatedDate() {
        return courseUpdatedDate;
    }

    public void setCourseUpdatedDate(String courseUpdatedDate) {
        this.courseUpdatedDate = courseUpdatedDate;
    }

    public Integer getIsMajorORMinorUpdate() {
        return isMajorORMinorUpdate;
    }

    public void setIsMajorORMinorUpdate(Integer isMajorORMinorUpdate) {
        this.isMajorORMinorUpdate = isMajorORMinorUpdate;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }
    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getVehicleCode() {
        return vehicleCode;
    }

    public void setVehicleCode(String vehicleCode) {
        this.vehicleCode = vehicleCode;
    }
    public String getModuleAnalytics() {
        return moduleAnalytics;
    }

    public void setModuleAnalytics(String moduleAnalytics) {
        this.moduleAnalytics = moduleAnalytics;
    }

    public String getAssessmentAnalytics() {
        return assessmentAnalytics;
    }

    public void setAssessmentAnalytics(String assessmentAnalytics) {
        this.assessmentAnalytics = assessmentAnalytics;
    }

    public String getCourseAnalytics() {
        return courseAnalytics;
    }

    public void setCourseAnalytics(String courseAnalytics) {
        this.courseAnalytics = courseAnalytics;
    }

    public String getCompletedON() {
        return completedON;
    }

    public void setCompletedON(String completedON) {
        this.completedON = completedON;
    }

    public Integer getCourseRating() {
        return courseRating;
    }

    public void setCourseRating(Integer courseRating) {
        this.courseRating = courseRating;
    }


    public String getAssignedUsersCount() {
        return assignedUsersCount;
    }

    public void setAssignedUsersCount(String assignedUsersCount) {
        this.assignedUsersCount = assignedUsersCount;
    }

    public Integer getFeedbackExist() {
        return feedbackExist;
    }

    public void setFeedbackExist(Integer feedbackExist) {
        this.feedbackExist = feedbackExist;
    }
}
