/*
 * Payload for an approval screen: a title, a style type, the ApprovalInfo entries, the available
 * Action objects, a total count and an update url.
 */
package com.telvero.ml.vo.approval;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.vo.apporvalmanagernew.Action;

import java.util.List;

public class ApprovalRequest {
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * Integer rather than int, so callers must check for null before unboxing when the key is
     * absent.
     */
    @SerializedName("styleType")
    @Expose
    private Integer styleType;
    @SerializedName("approvalInfo")
    @Expose
    private List<ApprovalInfo> approvalInfo;
    @SerializedName("actions")
    @Expose
    private List<Action> actions;
    /**
     * totalCount comes straight from the payload and is not derived from the size of approvalInfo.
     */
    @SerializedName("totalCount")
    @Expose
    private Integer totalCount;
    @SerializedName("onUpdateUrl")
    @Expose
    private String onUpdateUrl;

    public Integer getStyleType() {
        return styleType;
    }

    public String getTitle() {
        return title;
    }

    public List<ApprovalInfo> getApprovalInfo() {
        return approvalInfo;
    }

    public List<Action> getActions() {
        return actions;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public String getOnUpdateUrl() {
        return onUpdateUrl;
    }
}
