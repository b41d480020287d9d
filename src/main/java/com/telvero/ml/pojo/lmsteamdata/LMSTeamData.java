/*
 * Maps a team record from JSON through Gson: an employee id, a manager flag and two lists of team
 * details. Both list getters return a non-null list even when their key was absent.
 */
package com.telvero.ml.pojo.lmsteamdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LMSTeamData {

    @SerializedName("emp_id")
    @Expose
    private String empId;
    /**
     * Boxed Boolean, so an absent "is_manager" key leaves it null, and unboxing it to a plain
     * boolean would then throw.
     */
    @SerializedName("is_manager")
    @Expose
    private Boolean isManager;
    @SerializedName("team_training_details")
    @Expose
    private List<TeamTrainingDetail> teamTrainingDetails = null;
    @SerializedName("team_summary_details")
    @Expose
    private List<TeamSummaryDetail> teamSummaryDetails = null;

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public Boolean getIsManager() {
        return isManager;
    }

    public void setIsManager(Boolean isManager) {
        this.isManager = isManager;
    }

    /**
     * Returns a new empty list when the field is null but does not store it. Each such call gives
     * a different instance, and items added to it are lost. The same holds for the summary getter
     * below.
     */
    public List<TeamTrainingDetail> getTeamTrainingDetails() {
        return teamTrainingDetails != null ? teamTrainingDetails : new ArrayList<>();
    }

    public void setTeamTrainingDetails(List<TeamTrainingDetail> teamTrainingDetails) {
        this.teamTrainingDetails = teamTrainingDetails;
    }

    public List<TeamSummaryDetail> getTeamSummaryDetails() {
        return teamSummaryDetails != null ? teamSummaryDetails : new ArrayList<>();
    }

    public void setTeamSummaryDetails(List<TeamSummaryDetail> teamSummaryDetails) {
        this.teamSummaryDetails = teamSummaryDetails;
    }

}
