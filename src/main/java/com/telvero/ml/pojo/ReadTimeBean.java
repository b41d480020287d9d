/*
 * Records a read time as a long for a course id and card id pair, both strings. The only
 * constructor needs all three values, the setters can change each one afterwards, and nothing here
 * converts or checks the unit of readTime.
 */
package com.telvero.ml.pojo;

public class ReadTimeBean {
    private String courseID;
    private String cardID;
    private long readTime;

    public ReadTimeBean(String courseID, String cardID, long readTime) {
        this.courseID = courseID;
        this.cardID = cardID;
        this.readTime = readTime;
    }

    public String getCourseID() {
        return courseID;
    }

    public void setCourseID(String courseID) {
        this.courseID = courseID;
    }

    public String getCardID() {
        return cardID;
    }

    public void setCardID(String cardID) {
        this.cardID = cardID;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }
}
