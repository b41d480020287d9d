/*
 * Holds the chosen fiscal year from the "selected_fy" object. It has the same two keys as AllFy
 * but is a separate type, so values must be copied across, not assigned.
 */
package com.telvero.ml.pojo.lmsteamdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SelectedFy {

    @SerializedName("fy")
    @Expose
    private String fy;
    @SerializedName("id")
    @Expose
    private Integer id;

    public String getFy() {
        return fy;
    }

    public void setFy(String fy) {
        this.fy = fy;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

}
