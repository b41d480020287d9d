/*
 * Mutable holder for one progress row. Every field is read and written only through its getter and
 * setter, with no checks, conversions or derived values, so a caller gets back exactly what it
 * set. The two id-like fields are boxed Integers and stay null until set, while score is a
 * primitive int that reads 0 until setScore runs. Callers that fill the row field by field must
 * set every value they later read.
 */
package com.telvero.ml.dbpojo;

/**
 * Course progress row of mlearning_c_lp_view: startYear is c_id, endYear id_view_id, title view_count, subject last_item, summary progress, location review, status sync, phone completedate; email carries the course code when a query joins it in.
 * reviewFlag is "F" while a review of the completed course is due.
 */
public class ProfileSummary {
    /**
     * Boxed, so it can hold null; unboxing it while unset throws NullPointerException.
     */
    private Integer startYear;
    private Integer endYear;
    private String title;
    private String subject;
    private String summary;
    private String location;
    private String status;
    private String phone;
    private String psync;
    private String reviewScreenShown;
    private String reviewFlag;
    private String email;
    /**
     * Primitive, unlike the two Integer fields: it can never be null and reads 0 when no setter
     * has run.
     */
    private int score;

    /**
     * Leaves every object field null and score at 0; used when a query fills the row through the
     * setters.
     */
    public ProfileSummary() {
    }

    /**
     * Sets only the first five fields. location, status, phone, psync, both review fields and
     * email stay null, and score stays 0, until their setters run.
     */
    public ProfileSummary(Integer startYear, Integer endYear, String title, String subject, String summary) {
        this.startYear = startYear;
        this.endYear = endYear;
        this.title = title;
        this.subject = subject;
        this.summary = summary;
    }

    public Integer getStartYear() {
        return startYear;
    }

    public void setStartYear(Integer startYear) {
        this.startYear = startYear;
    }

    public Integer getEndYear() {
        return endYear;
    }

    public void setEndYear(Integer endYear) {
        this.endYear = endYear;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPsync() {
        return psync;
    }

    public void setPsync(String psync) {
        this.psync = psync;
    }

    public String getReviewScreenShown() {
        return reviewScreenShown;
    }

    public void setReviewScreenShown(String reviewScreenShown) {
        this.reviewScreenShown = reviewScreenShown;
    }

    public String getReviewFlag() {
        return reviewFlag;
    }

    public void setReviewFlag(String reviewFlag) {
        this.reviewFlag = reviewFlag;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
