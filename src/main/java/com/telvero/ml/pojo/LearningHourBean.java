/*
 * Serializable record of time spent on one learning path item. It holds the course id and code,
 * the module and item ids, and the start and end of the session. All values are Strings with plain
 * accessors and no validation. Any duration has to be worked out by the caller from the two times.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;

/**
 * One learning-hour record: the time a user spent on a card of a module, uploaded by LearningHourDataSyncService.
 */
public class LearningHourBean implements Serializable {
    /**
     * This is a local record id, kept separate from the course, module and item ids.
     */
    private String id;
    private String courseId;
    private String courseCode;
    private String moduleId;
    private String lpItemId;
    /**
     * The start and end times are unparsed Strings. Their format and order are not checked here,
     * so an end before the start is accepted.
     */
    private String startTime;
    private String endTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getLpItemId() {
        return lpItemId;
    }

    public void setLpItemId(String lpItemId) {
        this.lpItemId = lpItemId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
