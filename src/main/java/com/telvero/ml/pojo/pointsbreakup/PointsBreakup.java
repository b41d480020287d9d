/*
 * Gson-mapped record for one entry of a points breakup: the course identifiers, course name,
 * secured score and points are all kept as strings exactly as the JSON carries them, and each
 * field pairs its serialized key with a plain getter and setter.
 */
package com.telvero.ml.pojo.pointsbreakup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PointsBreakup {

    /**
     * Gson binds this field through the annotation's "c_id" key, not through the Java field name
     * or the CId spelling of its accessors.
     */
    @SerializedName("c_id")
    @Expose
    private String cId;


    @SerializedName("user_secured_score")
    @Expose
    private String userSecuredScore;


    @SerializedName("course_vehicle_id")
    @Expose
    private String courseVehicleId;

    @SerializedName("courseName")
    @Expose
    private String courseName;

    /**
     * Points arrive as a String, so any arithmetic on them needs the caller to parse the value
     * first.
     */
    @SerializedName("points")
    @Expose
    private String points;

    public String getCId() {
        return cId;
    }

    public void setCId(String cId) {
        this.cId = cId;
    }

    public String getUserSecuredScore() {
        return userSecuredScore;
    }

    public void setUserSecuredScore(String userSecuredScore) {
        this.userSecuredScore = userSecuredScore;
    }


    public String getCourseVehicleId() {
        return courseVehicleId;
    }

    public void setCourseVehicleId(String courseVehicleId) {
        this.courseVehicleId = courseVehicleId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }


}
