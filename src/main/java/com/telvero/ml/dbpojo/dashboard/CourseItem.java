/*
 * Gson model of one course filter, filled from the JSON keys in the annotations. The Java field
 * names can change freely, but the annotation strings must match the reply. Every value, the id
 * included, stays a String, and a missing key leaves its field null.
 */
package com.telvero.ml.dbpojo.dashboard;

import com.google.gson.annotations.SerializedName;

/**
 * A course the leaderboard can be filtered by.
 */
public class CourseItem {
    @SerializedName("course_id")
    private String courseId;
    @SerializedName("course_code")
    private String courseCode;
    @SerializedName("title")
    private String title;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
