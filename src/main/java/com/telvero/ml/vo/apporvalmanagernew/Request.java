/*
 * Gson model of one request, built from nested parts: requester, summary, detail rows, comments
 * and actions. Nothing here checks that any part is present; each field is null when its key is
 * missing.
 */
package com.telvero.ml.vo.apporvalmanagernew;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * One travel or leave request awaiting the manager (viewType 1004). Java-serialized into intents and
 * fragment arguments, so every part is Serializable.
 */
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

    @SerializedName("createdAt")
    @Expose
    private String createdAt;

    @SerializedName("summary")
    @Expose
    private Summary summary;

    /**
     * botTitle is filled from the JSON key approvalTitle, not from a key of its own name.
     */
    @SerializedName("approvalTitle")
    @Expose
    private String botTitle;

    /**
     * The field itself is called getRequestUrl and holds a URL string, which is why its getter
     * reads getGetRequestUrl.
     */
    @SerializedName("getRequestUrl")
    @Expose
    private String getRequestUrl;

    @SerializedName("details")
    @Expose
    private List<Detail> details;

    /**
     * Comments and Action have to stay Serializable as well, or Java serialization of a Request
     * throws NotSerializableException.
     */
    @SerializedName("comments")
    @Expose
    private Comments comments;

    @SerializedName("actions")
    @Expose
    private List<Action> actions;

    public String getRequestId() {
        return requestId;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public String getSubject() {
        return subject;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Summary getSummary() {
        return summary;
    }

    public String getBotTitle() {
        return botTitle;
    }

    public List<Detail> getDetails() {
        return details;
    }

    public Comments getComments() {
        return comments;
    }

    public List<Action> getActions() {
        return actions;
    }

    public String getGetRequestUrl() {
        return getRequestUrl;
    }
}
