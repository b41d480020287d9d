/*
 * Maps a course list reply: the totalCount key and the data array of CourseDetailNew items. Both
 * are read-only once Gson has filled them.
 */
package com.telvero.ml.vo.course;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.pojo.CourseDetailNew;

import java.util.List;

public class CourseListResponse {

    @SerializedName("totalCount")
    @Expose
    private int totalCount;
    @SerializedName("data")
    @Expose
    private List<CourseDetailNew> data = null;

    public int getTotalCount() {
        return totalCount;
    }

    public List<CourseDetailNew> getData() {
        return data;
    }

    @Override
    public String toString() {
        // Relies on each CourseDetailNew's own toString for the list part; a missing data key
        // prints as "null".
        return "ClassPojo [totalCount = " + totalCount + ", data = " + data + "]";
    }
}
