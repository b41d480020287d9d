/*
 * Serializable row of points earned in one course. It holds the course id, course code and points
 * as plain Strings.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;

/**
 * Points earned in one course, as stored in the points breakup table.
 */
public class PointsBreakupsInnerPojo implements Serializable {
    private String course_id;
    private String course_code;
    /**
     * Points are text, so they must be parsed before summing, and a null or non-numeric value must
     * be handled.
     */
    private String points;

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public String getCourse_code() {
        return course_code;
    }

    public void setCourse_code(String course_code) {
        this.course_code = course_code;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }
}
