/*
 * Holds one progress record as boxed numbers and text, with no constructor but the default, so
 * every field starts null. resetScore is its only behavior.
 */
package com.telvero.ml.dbpojo;

/**
 * Module progress row of mlearning_lp_progress_details: cardNo completed cards of cardCount, progress in percent.
 */
public class LessonProgressPojo {
    private Integer courseId;
    private Integer moduleId;
    /**
     * All numbers are boxed Integers, so unboxing any of them while still null, for example in
     * arithmetic, throws NullPointerException.
     */
    private Integer cardNo;
    private Integer cardCount;
    private Integer progress;
    /**
     * Points are text, not a number, so resetScore writes the string 0 and callers must parse the
     * value before adding to it.
     */
    private String points;
    private String status;
    private String sync;

    public Integer getCourseId() {
        return courseId;
    }

    public void setCourseId(Integer courseId) {
        this.courseId = courseId;
    }

    public Integer getModuleId() {
        return moduleId;
    }

    public void setModuleId(Integer moduleId) {
        this.moduleId = moduleId;
    }

    public Integer getCardNo() {
        return cardNo;
    }

    public void setCardNo(Integer cardNo) {
        this.cardNo = cardNo;
    }

    public Integer getCardCount() {
        return cardCount;
    }

    public void setCardCount(Integer cardCount) {
        this.cardCount = cardCount;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSync() {
        return sync;
    }

    public void setSync(String sync) {
        this.sync = sync;
    }

    /**
     * Clears only points to the string 0; progress, card counts, status and sync keep their
     * values, so a reset record can still show earlier progress.
     */
    public void resetScore() {
        this.points = "0";
    }

}
