/*
 * Gson maps one assessment's JSON onto typed fields, each with a getter and setter. The start and
 * end dates are strings, the id and type are integers, and the taken flag is a Boolean.
 */
package com.telvero.ml.pojo.calendarevent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Assessment {

    @SerializedName("assessment_end_date")
    @Expose
    private String assessmentEndDate;
    /**
     * A boxed Integer, so it is null rather than 0 when the key is missing.
     */
    @SerializedName("assessment_id")
    @Expose
    private Integer assessmentId;
    /**
     * The start and end dates stay strings; no code here checks that the start comes before the
     * end.
     */
    @SerializedName("assessment_start_date")
    @Expose
    private String assessmentStartDate;
    /**
     * Null when absent; unboxing it then throws NullPointerException.
     */
    @SerializedName("is_assessment_taken")
    @Expose
    private Boolean isAssessmentTaken;
    /**
     * An Integer code kept as received; this class gives its values no meaning.
     */
    @SerializedName("type")
    @Expose
    private Integer type;

    public String getAssessmentEndDate() {
        return assessmentEndDate;
    }

    public void setAssessmentEndDate(String assessmentEndDate) {
        this.assessmentEndDate = assessmentEndDate;
    }

    public Integer getAssessmentId() {
        return assessmentId;
    }

    public void setAssessmentId(Integer assessmentId) {
        this.assessmentId = assessmentId;
    }

    public String getAssessmentStartDate() {
        return assessmentStartDate;
    }

    public void setAssessmentStartDate(String assessmentStartDate) {
        this.assessmentStartDate = assessmentStartDate;
    }

    public Boolean getIsAssessmentTaken() {
        return isAssessmentTaken;
    }

    public void setIsAssessmentTaken(Boolean isAssessmentTaken) {
        this.isAssessmentTaken = isAssessmentTaken;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

}
