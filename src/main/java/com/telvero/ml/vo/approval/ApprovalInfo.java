/*
 * One approval entry: its id, urls for fetching and updating the request, untyped profiles, a
 * Comments counter and a list of ApprovalDetail rows.
 */
package com.telvero.ml.vo.approval;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.vo.apporvalmanagernew.Comments;

import java.util.List;

public class ApprovalInfo {

    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("requestDetailUrl")
    @Expose
    private String requestDetailUrl = null;
    @SerializedName("requestUpdateUrl")
    @Expose
    private String requestUpdateUrl =null;
    /**
     * Element type Object makes Gson build its default representations, such as maps, lists,
     * strings and doubles, rather than typed profiles.
     */
    @SerializedName("profiles")
    @Expose
    private List<Object> profiles = null;
    /**
     * The same Observable Comments type as Request, so observers attached to it can follow changes
     * to the total.
     */
    @SerializedName("comments")
    @Expose
    private Comments comments = null;
    @SerializedName("details")
    @Expose
    private List<ApprovalDetail> details = null;

    public String getRequestDetailUrl() {
        return requestDetailUrl;
    }

    public String getRequestUpdateUrl() {
        return requestUpdateUrl;
    }

    public List<ApprovalDetail> getDetails() {
        return details;
    }

    public String getId() {
        return id;
    }

    public Comments getComments() {
        return comments;
    }

    public List<Object> getProfiles() {
        return profiles;
    }
}
