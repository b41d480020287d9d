/*
 * Top-level Gson model that only wraps this package's data object; data is null when the reply has
 * no data key.
 */
package com.telvero.ml.vo.approvalprf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Reply of an approval URL whose data.viewType is 1005 or 1008 (PRF approvals and tasks).
 */
public class ApprovalPRF implements Serializable {

    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }
}
