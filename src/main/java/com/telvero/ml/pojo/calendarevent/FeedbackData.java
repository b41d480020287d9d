/*
 * Gson maps one feedback window from JSON, each field with a getter and setter. The start and end
 * dates are strings, the submitted flag is a Boolean, and the id is an integer.
 */
package com.telvero.ml.pojo.calendarevent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FeedbackData {

    /**
     * The dates are kept as text; no ordering between start and end is enforced here.
     */
    @SerializedName("feedback_end_date")
    @Expose
    private String feedbackEndDate;
    @SerializedName("feedback_start_date")
    @Expose
    private String feedbackStartDate;
    /**
     * Null when absent; unboxing null into a boolean throws NullPointerException.
     */
    @SerializedName("is_submitted")
    @Expose
    private Boolean isSubmitted;
    /**
     * A boxed Integer, so it is null rather than 0 when missing.
     */
    @SerializedName("feedback_id")
    @Expose
    private Integer feedbackId;

    public String getFeedbackStartDate() {
        return feedbackStartDate;
    }

    public void setFeedbackStartDate(String feedbackStartDate) {
        this.feedbackStartDate = feedbackStartDate;
    }

    public Boolean getIsSubmitted() {
        return isSubmitted;
    }

    public void setIsSubmitted(Boolean isSubmitted) {
        this.isSubmitted = isSubmitted;
    }

    public Integer getFeedbackId() {
        return feedbackId;
    }

    public void setFeedbackId(Integer feedbackId) {
        this.feedbackId = feedbackId;
    }

    public String getFeedbackEndDate() {
        return feedbackEndDate;
    }

    public void setFeedbackEndDate(String feedbackEndDate) {
        this.feedbackEndDate = feedbackEndDate;
    }


}
