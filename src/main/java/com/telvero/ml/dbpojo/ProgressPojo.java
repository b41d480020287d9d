/*
 * Mutable holder of three int values and one string, read and written through plain getters and
 * setters. With no constructor of its own, the ints start at 0 and comment at null until set, so a
 * 0 here cannot be told apart from a value never set.
 */
package com.telvero.ml.dbpojo;

/**
 * The card a flash-card screen shows: total holds the course id, completed the card id, score the module id and comment the card path.
 */
public class ProgressPojo {
    private int total;
    private int completed;
    private int score;
    private String comment;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCompleted() {
        return completed;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
