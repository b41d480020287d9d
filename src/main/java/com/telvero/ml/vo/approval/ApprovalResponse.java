/*
 * Wraps an ApprovalRequest under the data key; getData is null when the response omits it.
 */
package com.telvero.ml.vo.approval;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApprovalResponse {

    @SerializedName("data")
    @Expose
    private ApprovalRequest data;

    public ApprovalRequest getData() {
        return data;
    }

}
