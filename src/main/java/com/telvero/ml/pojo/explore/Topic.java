/*
 * One topic entry of the explore reply, bound by Gson. CourseDatabase.saveTopics writes code, name
 * and count to mlearning_explore_topic_search (nulls as "") and getTopics rebuilds these objects
 * from that table.
 */
package com.telvero.ml.pojo.explore;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One explore topic with the number of its courses.
 */
public class Topic implements Serializable {
    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Kept as text, as the JSON sends it and as topic_course_count stores it. Callers that need a
     * number must parse it.
     */
    @SerializedName("course_count")
    @Expose
    private String courseCount;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCourseCount() {
        return courseCount;
    }

    public void setCourseCount(String courseCount) {
        this.courseCount = courseCount;
    }
}
