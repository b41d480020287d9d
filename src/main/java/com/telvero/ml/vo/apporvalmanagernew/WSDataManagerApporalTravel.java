/*
 * Top-level Gson model of the reply; it only wraps the data object, which is null when the reply
 * has no data key.
 */
package com.telvero.ml.vo.apporvalmanagernew;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Reply of an approval category URL whose data.viewType is 1004 (travel and leave).
 */
public class WSDataManagerApporalTravel implements Serializable {

    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }
}
