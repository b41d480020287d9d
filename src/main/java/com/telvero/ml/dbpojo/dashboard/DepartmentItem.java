/*
 * Gson model of one department filter. The id and the name are both read as strings from dept_id
 * and dept_name, and each stays null when its key is missing.
 */
package com.telvero.ml.dbpojo.dashboard;

import com.google.gson.annotations.SerializedName;

/**
 * A department the leaderboard can be filtered by.
 */
public class DepartmentItem {
    @SerializedName("dept_id")
    private String deptId;
    @SerializedName("dept_name")
    private String deptName;

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }
}
