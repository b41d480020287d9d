/*
 * Groups the course lists found under "Course_type" in the my-page JSON: ongoing, assigned,
 * recommended and survey entries. Gson matches the keys exactly, including their capital first
 * letters and their spelling, so changing a key string breaks the mapping. Each list is null, not
 * empty, when its key is absent, and every getter returns the field unchanged.
 */
package com.telvero.ml.pojo.mypage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CourseType {

    @SerializedName("Ongoing_courses")
    @Expose
    private List<OngoingCourse> ongoingCourses = null;
    @SerializedName("Assigned_courses")
    @Expose
    private List<AssignedCourse> assignedCourses = null;
    /**
     * Object elements come back as Gson's generic values: maps, lists, strings, Double numbers or
     * booleans.
     */
    @SerializedName("Recommand_courses")
    @Expose
    private List<Object> recommandCourses = null;
    @SerializedName("survey_data")
    @Expose
    private List<SurveyDatum> surveyData = null;

    public List<OngoingCourse> getOngoingCourses() {
        return ongoingCourses;
    }

    public void setOngoingCourses(List<OngoingCourse> ongoingCourses) {
        this.ongoingCourses = ongoingCourses;
    }

    public List<AssignedCourse> getAssignedCourses() {
        return assignedCourses;
    }

    public void setAssignedCourses(List<AssignedCourse> assignedCourses) {
        this.assignedCourses = assignedCourses;
    }

    public List<Object> getRecommandCourses() {
        return recommandCourses;
    }

    public void setRecommandCourses(List<Object> recommandCourses) {
        this.recommandCourses = recommandCourses;
    }

    public List<SurveyDatum> getSurveyData() {
        return surveyData;
    }

    public void setSurveyData(List<SurveyDatum> surveyData) {
        this.surveyData = surveyData;
    }

}
