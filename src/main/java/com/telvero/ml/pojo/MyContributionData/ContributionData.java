/*
 * Top-level Gson model for the contribution call. It holds a success flag, the list of
 * Contribution counts and a user status string.
 */
package com.telvero.ml.pojo.MyContributionData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model of the my-contribution response.
 */
public class ContributionData implements Serializable {
    /**
     * A primitive boolean defaults to false when the key is absent, which looks the same as an
     * explicit failure.
     */
    @SerializedName("status")
    @Expose
    private boolean status;
    /**
     * The list stays null, not empty, when the JSON has no contribution array, so check it before
     * iterating.
     */
    @SerializedName("contribution")
    @Expose
    private ArrayList<Contribution> contribution;
    @SerializedName("userStatus")
    @Expose
    private String userStatus;

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public ArrayList<Contribution> getContribution() {
        return contribution;
    }

    public void setContribution(ArrayList<Contribution> contribution) {
        this.contribution = contribution;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }
}
