/*
 * Serializable record tying a card id to its course id and a tracking date. All three are Strings
 * with plain setters and no checks.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;

/**
 * One flash-card tracking row of a course: which card was shown to the user and when.
 */
public class FlashCardTrackingPojo implements Serializable {
    private String courseId;
    private String cardId;
    /**
     * The date is kept as raw text. Its format is whatever the writer supplied, since nothing here
     * parses or checks it.
     */
    private String trackingDate;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getTrackingDate() {
        return trackingDate;
    }

    public void setTrackingDate(String trackingDate) {
        this.trackingDate = trackingDate;
    }
}
