/*
 * Serializable holder for one course review. It carries the course code, date, author name and
 * image, overall rating, review text and review id, plus four separately stored criterion values.
 * Every field is a String with a plain getter and setter, so ratings and flags are not parsed or
 * range-checked here. A review filled from the server and one built locally share this same shape.
 * Any field never set stays null.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;

/**
 * One course review (ContentParser.parseReviews, or the user's own review kept offline).
 */
public class ReadreviewPojo implements Serializable {
    private String coursecode;
    private String date;
    /**
     * The delete flag is kept as text. Its accepted values are decided by whoever reads it, not by
     * this class.
     */
    private String delete;
    private String name;
    private String image;
    /**
     * The rating is a String, so callers must parse it before showing stars or averaging. A null
     * or non-numeric value is possible.
     */
    private String rating;
    private String content;
    /**
     * The review id is the key for acting on this specific review, unlike the course code, which
     * many reviews share.
     */
    private String reviewid;
    /**
     * These four criterion scores are independent Strings. Nothing here ties them to the overall
     * rating or checks their range.
     */
    private String addedValue;
    private String maintained_engagement;
    private String methodology;
    private String content_quality;

    public String getCoursecode() {
        return coursecode;
    }

    public void setCoursecode(String coursecode) {
        this.coursecode = coursecode;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDelete() {
        return delete;
    }

    public void setDelete(String delete) {
        this.delete = delete;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReviewid() {
        return reviewid;
    }

    public void setReviewid(String reviewid) {
        this.reviewid = reviewid;
    }

    public String getAddedValue() {
        return addedValue;
    }

    public void setAddedValue(String addedValue) {
        this.addedValue = addedValue;
    }

    public String getMaintained_engagement() {
        return maintained_engagement;
    }

    public void setMaintained_engagement(String maintained_engagement) {
        this.maintained_engagement = maintained_engagement;
    }

    public String getMethodology() {
        return methodology;
    }

    public void setMethodology(String methodology) {
        this.methodology = methodology;
    }

    public String getContent_quality() {
        return content_quality;
    }

    public void setContent_quality(String content_quality) {
        this.content_quality = content_quality;
    }
}
