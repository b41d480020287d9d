/*
 * Gson-mapped response wrapper that holds a status flag, a user status string and the list of
 * PointsBreakup entries, each exposed through a getter and setter.
 */
package com.telvero.ml.pojo.pointsbreakup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PointsData {

    @SerializedName("status")
    @Expose
    private Boolean status;


    /**
     * Stays null when the JSON has no "pointsBreakup" key, so callers must null-check before
     * iterating.
     */
    @SerializedName("pointsBreakup")
    @Expose
    private List<PointsBreakup> pointsBreakup = null;
    @SerializedName("userStatus")
    @Expose
    private String userStatus;

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public List<PointsBreakup> getPointsBreakup() {
        return pointsBreakup;
    }

    public void setPointsBreakup(List<PointsBreakup> pointsBreakup) {
        this.pointsBreakup = pointsBreakup;
    }
}
