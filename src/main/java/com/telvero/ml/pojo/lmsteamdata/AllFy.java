/*
 * Holds one entry of a JSON "all_fy" array, which Gson maps onto a text label and a numeric id.
 * Both fields stay null when their key is absent.
 */
package com.telvero.ml.pojo.lmsteamdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AllFy {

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
