/*
 * Serializable holder for one course title, used as a filter choice. The title stays null until it
 * is set.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;

/**
 * One course of the leaderboard filter.
 */
public class LeaderBoardCourseList implements Serializable {
    private String coursetitle;

    public String getCoursetitle() {
        return coursetitle;
    }

    public void setCoursetitle(String coursetitle) {
        this.coursetitle = coursetitle;
    }
}
