/*
 * Holds one saved note together with the card it belongs to. The five-value constructor fills the
 * note itself, while course code, course title and vehicle type can only be added later through
 * setters, so they stay null until the caller fills them.
 */
package com.telvero.ml.dbpojo;

/**
 * Note row of mlearning_c_notebook.
 */
public class CourseCard {
    /**
     * Boxed, unlike the card and notebook ids, so a note can carry no course at all (null) rather
     * than 0.
     */
    private Integer courseId;
    private int cardId;
    private int notebookId;
    private String cardTitle;
    private String description;
    private String courseCode;
    private String courseTitle;
    private String vehicleType;

    /**
     * Leaves every field at its default: null for text and courseId, 0 for the two int ids.
     */
    public CourseCard() {
    }

    /**
     * Arguments are stored as given; nothing checks that the ids are positive or that the texts
     * are non-null.
     */
    public CourseCard(Integer courseId, int cardId, int notebookId, String cardTitle, String description) {
        this.courseId = courseId;
        this.cardId = cardId;
        this.notebookId = notebookId;
        this.cardTitle = cardTitle;
        this.description = description;
    }

    public Integer getCourseId() {
        return courseId;
    }

    public void setCourseId(Integer courseId) {
        this.courseId = courseId;
    }

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public int getNotebookId() {
        return notebookId;
    }

    public void setNotebookId(int notebookId) {
        this.notebookId = notebookId;
    }

    public String getCardTitle() {
        return cardTitle;
    }

    public void setCardTitle(String cardTitle) {
        this.cardTitle = cardTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }
}
