/*
 * Carries the data part of a response as Gson reads it: a list of bots, a single survey and a
 * single details entry, all of type Bot, plus a total count. Any of them is null when its key is
 * absent, and nothing here checks totalCount against the size of bots.
 */
package com.telvero.ml.ws;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Data {

    @SerializedName("bots")
    @Expose
    private List<Bot> bots = null;

    @SerializedName("survey")
    @Expose
    private Bot survey;

    @SerializedName("totalCount")
    @Expose
    private Integer totalCount;

    @SerializedName("details")
    @Expose
    private Bot details = null;

    public Bot getSurvey() {
        return survey;
    }

    public void setSurvey(Bot survey) {
        this.survey = survey;
    }

    public List<Bot> getBots() {
        return bots;
    }

    public void setBots(List<Bot> bots) {
        this.bots = bots;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public Bot getDetails() {
        return details;
    }

    public void setDetails(Bot details) {
        this.details = details;
    }
}
