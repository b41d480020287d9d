/*
 * Mutable holder of one access record: course id and count are kept as strings, start and end as
 * java.util.Date. The getters return the same Date objects that were set, so changing one of them
 * after setting it changes the record too.
 */
package com.telvero.ml.dbpojo;

import java.util.Date;

/**
 * Course access row of mlearning_track_e_course_access.
 */
public class ScheduleRecordPojo {
    private String courseId;
    private String count;
    private Date startDate;
    private Date endDate;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
