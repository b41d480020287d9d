/*
 * Carries a fiscal-year id and a "tni_status" flag that Gson reads from JSON.
 */
package com.telvero.ml.pojo.lmsteamdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProgramListData {

    @SerializedName("fy_id")
    @Expose
    private Integer fyId;
    /**
     * Primitive, so an absent "tni_status" key reads as false rather than null, unlike the boxed
     * fyId.
     */
    @SerializedName("tni_status")
    @Expose
    private boolean tniStatus;

    public Integer getFyId() {
        return fyId;
    }

    public void setFyId(Integer fyId) {
        this.fyId = fyId;
    }

    public boolean getTniStatus() {
        return tniStatus;
    }

    public void setTniStatus(boolean status) {
        this.tniStatus = status;
    }

}
