/*
 * One team member's entry, bound by Gson. It holds name, image reference and employee id as text,
 * plus a list of SummaryDetail counts. Every field is null when its key is missing, including the
 * list, so a member with no "summary_details" key has null rather than an empty list.
 */
package com.telvero.ml.pojo.lmsteamdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * The trainings of one team member.
 */
public class TeamTrainingDetail implements Serializable {
    @SerializedName("fullname")
    @Expose
    private String fullname;
    @SerializedName("emp_image")
    @Expose
    private String empImage;
    @SerializedName("emp_id")
    @Expose
    private String empId;
    /**
     * Each element keeps its counts as strings, see SummaryDetail.
     */
    @SerializedName("summary_details")
    @Expose
    private List<SummaryDetail> summaryDetails;

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getEmpImage() {
        return empImage;
    }

    public void setEmpImage(String empImage) {
        this.empImage = empImage;
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public List<SummaryDetail> getSummaryDetails() {
        return summaryDetails;
    }

    public void setSummaryDetails(List<SummaryDetail> summaryDetails) {
        this.summaryDetails = summaryDetails;
    }
}
