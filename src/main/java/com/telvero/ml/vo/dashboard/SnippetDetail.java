/*
 * Gson model of one snippet, read through getters. Each camelCase field maps to the snake_case
 * JSON key beside it, so only the @SerializedName values tie it to the reply.
 */
package com.telvero.ml.vo.dashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One scheduled snippet of the dashboard reply ("snippet_details"); all values arrive as text.
 */
public class SnippetDetail {
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("course_id")
    @Expose
    private String courseId;
    @SerializedName("start_date")
    @Expose
    private String startDate;
    @SerializedName("end_date")
    @Expose
    private String endDate;
    @SerializedName("start_time")
    @Expose
    private String startTime;
    @SerializedName("end_time")
    @Expose
    private String endTime;
    /**
     * startDateTime comes from its own key, separate from start_date and start_time; nothing here
     * combines or checks these values, so they can disagree if the reply sends them that way.
     */
    @SerializedName("start_date_time")
    @Expose
    private String startDateTime;
    /**
     * This snooze value belongs to a single snippet, separate from the one in FlashCardSettings2.
     */
    @SerializedName("snooze_time")
    @Expose
    private String snoozeTime;

    public String getTitle() {
        return title;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public String getSnoozeTime() {
        return snoozeTime;
    }
}
