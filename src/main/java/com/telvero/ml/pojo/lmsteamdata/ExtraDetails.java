/*
 * Groups the fiscal-year data that Gson reads from one JSON object: the list of all years, the
 * training lists for each year, and the single chosen year. Each field takes the key named in its
 * annotation.
 */
package com.telvero.ml.pojo.lmsteamdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExtraDetails {

    /**
     * Null, not empty, when "all_fy" is missing. The getter passes that null straight through, so
     * callers must check it.
     */
    @SerializedName("all_fy")
    @Expose
    private List<AllFy> allFy = null;
    @SerializedName("trainings_by_fy")
    @Expose
    private List<TrainingsByFy> trainingsByFy = null;
    @SerializedName("selected_fy")
    @Expose
    private SelectedFy selectedFy;

    public List<AllFy> getAllFy() {
        return allFy;
    }

    public void setAllFy(List<AllFy> allFy) {
        this.allFy = allFy;
    }

    public List<TrainingsByFy> getTrainingsByFy() {
        return trainingsByFy;
    }

    public void setTrainingsByFy(List<TrainingsByFy> trainingsByFy) {
        this.trainingsByFy = trainingsByFy;
    }

    public SelectedFy getSelectedFy() {
        return selectedFy;
    }

    public void setSelectedFy(SelectedFy selectedFy) {
        this.selectedFy = selectedFy;
    }

}
