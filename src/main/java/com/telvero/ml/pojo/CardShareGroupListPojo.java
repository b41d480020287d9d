/*
 * Serializable holder for one selectable group member. It keeps the id, display name, picture,
 * designation and team as Strings with plain accessors and no checks, and fields not set stay
 * null.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;

/**
 * One member of the course group a card can be shared with (ContentParser.parseGroupMembers).
 */
public class CardShareGroupListPojo implements Serializable {
    /**
     * This String is the member's identifier, so it is the value to match or send when selecting
     * or sharing.
     */
    private String userid;
    private String user_name;
    private String user_picture;
    private String user_designation;
    private String user_team;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_picture() {
        return user_picture;
    }

    public void setUser_picture(String user_picture) {
        this.user_picture = user_picture;
    }

    public String getUser_designation() {
        return user_designation;
    }

    public void setUser_designation(String user_designation) {
        this.user_designation = user_designation;
    }

    public String getUser_team() {
        return user_team;
    }

    public void setUser_team(String user_team) {
        this.user_team = user_team;
    }
}
