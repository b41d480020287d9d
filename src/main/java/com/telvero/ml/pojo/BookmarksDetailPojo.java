/*
 * Plain serializable holder for one row of the bookmarks list. It stores the course's id, code,
 * image and title, plus a bookmark title and a card count. Every field is a String with a bare
 * getter and setter. Nothing is validated or defaulted, so any field not set stays null.
 * Implementing Serializable lets a whole row be placed in an Intent or Bundle extra.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;

/**
 * One course row of the bookmarks list: the course and how many of its cards are bookmarked.
 */
public class BookmarksDetailPojo implements Serializable {
    private String course_id;
    private String course_code;
    private String course_image;
    private String title;
    private String bookmark_title;
    /**
     * The bookmarked card count is stored as text. Callers must parse it and handle a null or
     * non-numeric value themselves.
     */
    private String bookmark_total_cards;

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public String getCourse_code() {
        return course_code;
    }

    public void setCourse_code(String course_code) {
        this.course_code = course_code;
    }

    public String getCourse_image() {
        return course_image;
    }

    public void setCourse_image(String course_image) {
        this.course_image = course_image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBookmark_title() {
        return bookmark_title;
    }

    public void setBookmark_title(String bookmark_title) {
        this.bookmark_title = bookmark_title;
    }

    public String getBookmark_total_cards() {
        return bookmark_total_cards;
    }

    public void setBookmark_total_cards(String bookmark_total_cards) {
        this.bookmark_total_cards = bookmark_total_cards;
    }
}
