/*
 * Gson model under the reply's data key, serialized together with the requests it holds.
 */
package com.telvero.ml.vo.approvalprf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * PRF requests awaiting the user, the URL that takes their actions, and their total count.
 */
public class Data implements Serializable {

    @SerializedName("requests")
    @Expose
    private List<Request> requests;

    @SerializedName("onUpdate")
    @Expose
    private String onUpdate;

    /**
     * A primitive int, so it reads 0 when absent; it is taken as sent, not computed from
     * requests.size(), and the two can differ.
     */
    @SerializedName("totalCount")
    @Expose
    private int totalCount;

    public List<Request> getRequests() {
        return requests;
    }

    public String getOnUpdate() {
        return onUpdate;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
