/*
 * Mutable bean for one bookmark. The six-argument constructor fills the identifying and display
 * fields, while courseCode, courseTitle and vehicleType are set only through their setters and
 * stay null until then. The no-argument constructor leaves every int at 0 and every string null,
 * so callers that fill a bookmark field by field must set each one they later read.
 */
package com.telvero.ml.dbpojo;

/**
 * Bookmark row of mlearning_course_bookmark; label is its URL.
 */
public class BookmarkPojo {
    /**
     * Because the name starts with a single lower-case letter, its accessors are getCId and
     * setCId.
     */
    private int cId;
    private int cardId;
    private String bookmarkName;
    /**
     * label holds the bookmark's URL as free text; it is not checked or parsed here.
     */
    private String label;
    private String cardTitle;
    private int moduleId;
    /**
     * courseCode, courseTitle and vehicleType are left out of the six-argument constructor, so
     * code that builds a bookmark that way must call their setters to fill the course fields.
     */
    private String courseCode;
    private String courseTitle;
    private String vehicleType;

    public BookmarkPojo() {
    }

    public BookmarkPojo(int cId, int cardId, String bookmarkName, String label, String cardTitle, int moduleId) {
        this.cId = cId;
        this.cardId = cardId;
        this.bookmarkName = bookmarkName;
        this.label = label;
        this.cardTitle = cardTitle;
        this.moduleId = moduleId;
    }

    public int getCId() {
        return cId;
    }

    public void setCId(int cId) {
        this.cId = cId;
    }

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public String getBookmarkName() {
        return bookmarkName;
    }

    public void setBookmarkName(String bookmarkName) {
        this.bookmarkName = bookmarkName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCardTitle() {
        return cardTitle;
    }

    public void setCardTitle(String cardTitle) {
        this.cardTitle = cardTitle;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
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
