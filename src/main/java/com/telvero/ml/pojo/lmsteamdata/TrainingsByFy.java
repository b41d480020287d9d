/*
 * Pairs a fiscal-year id and name with that year's trainings, as Gson reads them from one element
 * of a "trainings_by_fy" array.
 */
package com.telvero.ml.pojo.lmsteamdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TrainingsByFy {

    @SerializedName("fy_id")
    @Expose
    private Integer fyId;
    @SerializedName("fy_name")
    @Expose
    private String fyName;
    /**
     * Declared with Object elements, so Gson fills it with generic values such as maps for JSON
     * objects and Double for numbers. Callers must cast or re-map each element.
     */
    @SerializedName("all_trainings")
    @Expose
    private List<Object> allTrainings = null;

    public Integer getFyId() {
        return fyId;
    }

    public void setFyId(Integer fyId) {
        this.fyId = fyId;
    }

    public List<Object> getAllTrainings() {
        return allTrainings;
    }

    public void setAllTrainings(List<Object> allTrainings) {
        this.allTrainings = allTrainings;
    }

    public String getFyName() {
        return fyName;
    }

    public void setFyName(String fyName) {
        this.fyName = fyName;
    }
}
