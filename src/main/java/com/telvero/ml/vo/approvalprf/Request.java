/*
 * A full approval request as deserialized from JSON: identifiers, requester profile, subject,
 * timestamp, summary, titles, a url for fetching it, plus detail rows, Comments and available
 * actions. Every field has a plain getter and setter, so the object can be built by Gson or filled
 * in by hand. It implements Serializable, and its Action and Comments members do too.
 */
package com.telvero.ml.vo.approvalprf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.vo.apporvalmanagernew.Action;
import com.telvero.ml.vo.apporvalmanagernew.Comments;
import com.telvero.ml.vo.apporvalmanagernew.Detail;
import com.telvero.ml.vo.apporvalmanagernew.UserProfile;

import java.io.Serializable;
import java.util.List;

public class Request implements Serializable {

    @SerializedName("requestId")
    @Expose
    private String requestId;
    @SerializedName("userProfile")
    @Expose
    private UserProfile userProfile;
    @SerializedName("subject")
    @Expose
    private String subject;
    /**
     * createdAt is kept as the raw string; no date parsing happens here.
     */
    @SerializedName("createdAt")
    @Expose
    private String createdAt;
    @SerializedName("summary")
    @Expose
    private Summary summary;
    @SerializedName("detailsTitle")
    @Expose
    private String detailsTitle;
    /**
     * The Java field name differs from the JSON key approvalTitle; Gson matches on the annotation,
     * so the payload must carry approvalTitle whatever the field is called.
     */
    @SerializedName("approvalTitle")
    @Expose
    private String botTitle;
    /**
     * Because the field is named getRequestUrl, its accessors become getGetRequestUrl and
     * setGetRequestUrl.
     */
    @SerializedName("getRequestUrl")
    @Expose
    private String getRequestUrl;

    public String getGetRequestUrl() {
        return getRequestUrl;
    }

    public void setGetRequestUrl(String getRequestUrl) {
        this.getRequestUrl = getRequestUrl;
    }

    public String getBotTitle() {
        return botTitle;
    }

    public void setBotTitle(String botTitle) {
        this.botTitle = botTitle;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public Summary getSummary() {
        return summary;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }

    public String getDetailsTitle() {
        return detailsTitle;
    }

    public void setDetailsTitle(String detailsTitle) {
        this.detailsTitle = detailsTitle;
    }

    /**
     * details, comments and actions are declared after the accessors but are mapped the same way,
     * since field order does not affect Gson.
     */
    @SerializedName("details")
    @Expose

    private List<Detail> details = null;
    @SerializedName("comments")
    @Expose
    private Comments comments;
    /**
     * The explicit null initializers match the default, so a missing key leaves these fields null,
     * not empty.
     */
    @SerializedName("actions")
    @Expose
    private List<Action> actions = null;

    public List<Detail> getDetails() {
        return details;
    }

    public void setDetails(List<Detail> details) {
        this.details = details;
    }

    public Comments getComments() {
        return comments;
    }

    /**
     * Replacing comments does not move observers registered on the previous Comments instance to
     * the new one.
     */
    public void setComments(Comments comments) {
        this.comments = comments;
    }

    public List<Action> getActions() {
        return actions;
    }

    public void setActions(List<Action> actions) {
        this.actions = actions;
    }

}
