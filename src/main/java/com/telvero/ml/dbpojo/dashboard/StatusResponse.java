/*
 * Gson model holding the single string read from the status key; it stays null when the key is
 * absent.
 */
package com.telvero.ml.dbpojo.dashboard;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the leaderboard reply authentication status.
 */
public class StatusResponse {
    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
