/*
 * Gson fills the two status objects from the capitalised keys Authentication_status and Status.
 * Only getters exist, so the reply is not changed after parsing.
 */
package com.telvero.ml.vo.reportee;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.vo.dashboard.AuthenticationStatus2;
import com.telvero.ml.vo.dashboard.UserStatus;
import java.util.List;

/**
 * Reply of the manager reportee URL: one page of team members and the team size.
 */
public class ManagerReporteeResponse {

    @SerializedName("Authentication_status")
    @Expose
    private AuthenticationStatus2 authStatus;

    @SerializedName("Status")
    @Expose
    private UserStatus status;

    @SerializedName("reportees")
    @Expose
    private List<ManagerReportee> reportees;

    /**
     * An int that reads 0 when the key is missing. Comparing it with the size of reportees shows
     * whether the list is complete; for example, 20 rows with a totalCount of 45 means it is not.
     */
    @SerializedName("totalCount")
    @Expose
    private int totalCount;

    public AuthenticationStatus2 getAuthStatus() {
        return authStatus;
    }

    public UserStatus getStatus() {
        return status;
    }

    public List<ManagerReportee> getReportees() {
        return reportees;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
