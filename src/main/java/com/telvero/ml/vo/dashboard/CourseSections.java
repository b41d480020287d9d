/*
 * Groups the course lists of a dashboard reply under the keys Ongoing_courses, Assigned_courses,
 * Recommended_courses and survey_data. Each is a CourseDetailNew list exposed through a getter
 * only.
 */
package com.telvero.ml.vo.dashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.pojo.CourseDetailNew;

import java.util.ArrayList;
import java.util.List;

public class CourseSections {

    @SerializedName("Ongoing_courses")
    @Expose
    private List<CourseDetailNew> ongoingCourses = null;
    @SerializedName("Assigned_courses")
    @Expose
    private List<CourseDetailNew> assignedCourses = null;
    /**
     * Declared as ArrayList rather than List. Gson creates an ArrayList for List fields too, so
     * the declared type only changes what the getter promises callers. Any missing key leaves its
     * list null, not empty.
     */
    @SerializedName("Recommended_courses")
    @Expose
    private ArrayList<CourseDetailNew> recommendedCourses = null;

    @SerializedName("survey_data")
    @Expose
    private List<CourseDetailNew> surveyData = null;


    public List<CourseDetailNew> getOngoingCourses() {
        return ongoingCourses;
    }

    public List<CourseDetailNew> getAssignedCourses() {
        return assignedCourses;
    }

    public ArrayList<CourseDetailNew> getRecommendedCourses() {
        return recommendedCourses;
    }

    public List<CourseDetailNew> getSurveyData() {
        return surveyData;
    }
}
