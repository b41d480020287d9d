/*
 * Wraps the JSON array stored under "training_managerapprovallist_Array"; the list stays null when
 * that key is absent, so callers must check it.
 */
package com.telvero.ml.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LMSApprovalResponse {

    @SerializedName("training_managerapprovallist_Array")
    @Expose
    private ArrayList<LMSApprovalPojo> approvalList = null;


    public ArrayList<LMSApprovalPojo> getApprovalList() {
        return approvalList;
    }
}
