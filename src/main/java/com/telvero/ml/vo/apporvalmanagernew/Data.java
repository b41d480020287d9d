/*
 * Gson model of the object under the reply's data key. It is Serializable, as are the Request
 * objects it holds, so it can be Java-serialized whole; absent keys leave requests or onUpdate
 * null.
 */
package com.telvero.ml.vo.apporvalmanagernew;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * Requests of one approval category and the URL that takes their approve/reject actions.
 */
public class Data implements Serializable {

    @SerializedName("requests")
    @Expose
    private List<Request> requests;

    @SerializedName("onUpdate")
    @Expose
    private String onUpdate;

    public List<Request> getRequests() {
        return requests;
    }

    public String getOnUpdate() {
        return onUpdate;
    }
}
