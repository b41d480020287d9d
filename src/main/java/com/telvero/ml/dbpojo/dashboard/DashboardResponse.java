/*
 * Top-level Gson model of the leaderboard reply. Gson reads the status object into StatusResponse
 * and the four arrays into RankItem, CourseItem, DepartmentItem and GroupItem lists, each by its
 * annotated key. A list whose key is absent stays null rather than empty, so code reading the
 * reply must check before iterating.
 */
package com.telvero.ml.dbpojo.dashboard;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Gson model of the leaderboard (wall of fame) reply with its filter lists.
 */
public class DashboardResponse {
    /**
     * The key is matched exactly as written, capital A included; a key with any other case leaves
     * this field null.
     */
    @SerializedName("Authentication_status")
    private StatusResponse authenticationStatus;
    @SerializedName("wall_of_fame")
    private List<RankItem> wallOfFame;
    @SerializedName("courses")
    private List<CourseItem> courses;
    @SerializedName("departments")
    private List<DepartmentItem> departments;
    @SerializedName("groups")
    private List<GroupItem> groups;

    public StatusResponse getAuthenticationStatus() {
        return authenticationStatus;
    }

    public void setAuthenticationStatus(StatusResponse authenticationStatus) {
        this.authenticationStatus = authenticationStatus;
    }

    public List<RankItem> getWallOfFame() {
        return wallOfFame;
    }

    public void setWallOfFame(List<RankItem> wallOfFame) {
        this.wallOfFame = wallOfFame;
    }

    public List<CourseItem> getCourses() {
        return courses;
    }

    public void setCourses(List<CourseItem> courses) {
        this.courses = courses;
    }

    public List<DepartmentItem> getDepartments() {
        return departments;
    }

    public void setDepartments(List<DepartmentItem> departments) {
        this.departments = departments;
    }

    public List<GroupItem> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupItem> groups) {
        this.groups = groups;
    }
}
