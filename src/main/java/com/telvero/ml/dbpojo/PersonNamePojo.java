/*
 * Four text fields with accessors and only the default constructor, so each starts null. The score
 * and the selected option are kept as strings and must be parsed before any arithmetic.
 */
package com.telvero.ml.dbpojo;

/**
 * Secured marks of one assessment (mlearning_assesments_mark_secured).
 */
public class PersonNamePojo {
    private String courseId;
    private String moduleId;
    /**
     * Text like the ids, so a value such as 7.5, or an empty one, is passed on unchanged.
     */
    private String scoreSecured;
    private String optionSelected;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getScoreSecured() {
        return scoreSecured;
    }

    public void setScoreSecured(String scoreSecured) {
        this.scoreSecured = scoreSecured;
    }

    public String getOptionSelected() {
        return optionSelected;
    }

    public void setOptionSelected(String optionSelected) {
        this.optionSelected = optionSelected;
    }
}
