/*
 * Holds one course record that Gson reads from JSON. Each field is bound to the JSON key named in
 * its @SerializedName annotation, and the key must match exactly, including case. Every value is
 * kept as the String received, with no parsing or checks. A key missing from the input leaves its
 * field null, and the getters return that null unchanged. The getters and setters only read and
 * write fields, so the order of calls does not matter.
 */
package com.telvero.ml.pojo.explore;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Course {
    @SerializedName("course_id")
    @Expose
    private String courseId;
    @SerializedName("course_code")
    @Expose
    private String courseCode;
    @SerializedName("course_rating")
    @Expose
    private String courseRating;
    @SerializedName("users")
    @Expose
    private String users;
    /**
     * This key starts with an upper-case E, unlike the other keys here. Gson matches names
     * exactly, so input spelled "expiry_date" would leave this field null.
     */
    @SerializedName("Expiry_date")
    @Expose
    private String expiryDate;
    @SerializedName("vehicle")
    @Expose
    private String vehicle;
    @SerializedName("topic")
    @Expose
    private String topic;

    @SerializedName("topic_name")
    @Expose
    private String topicName;

    /**
     * The JSON key "level" maps to a field with a different name. Renaming the field does not
     * change the mapping, but editing the annotation string changes which key is read and written.
     */
    @SerializedName("level")
    @Expose
    private String courseLevel;

    public String getCourseKeywords() {
        return courseKeywords;
    }

    public void setCourseKeywords(String courseKeywords) {
        this.courseKeywords = courseKeywords;
    }

    /**
     * This field is declared after its accessors. Gson binds by field, not by position in the
     * class, so where it is declared does not affect the mapping.
     */
    @SerializedName("course_keywords")
    @Expose

    private String courseKeywords;

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public String getDateDiff() {
        return dateDiff;
    }

    public void setDateDiff(String dateDiff) {
        this.dateDiff = dateDiff;
    }

    @SerializedName("course_title")
    @Expose

    private String courseTitle;
    /**
     * Stored as the raw string received; nothing in this class computes or checks it.
     */
    @SerializedName("date_diff")
    @Expose

    private String dateDiff;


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

    public String getCourseRating() {
        return courseRating;
    }

    public void setCourseRating(String courseRating) {
        this.courseRating = courseRating;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getCourseLevel() {
        return courseLevel;
    }

    public void setCourseLevel(String courseLevel) {
        this.courseLevel = courseLevel;
    }
}
