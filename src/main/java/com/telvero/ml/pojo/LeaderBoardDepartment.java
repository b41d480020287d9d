/*
 * Serializable holder for one department name, used as a filter choice. The name stays null until
 * it is set.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;

/**
 * One department of the leaderboard filter.
 */
public class LeaderBoardDepartment implements Serializable {
    private String departmentName;

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }
}
