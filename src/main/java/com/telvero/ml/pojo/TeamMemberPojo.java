/*
 * Serializable holder for one team member. It keeps the user id, name, image URL, designation,
 * team name and a course status, each as a plain String with no validation. Fields not set stay
 * null. The user id is the value that identifies the member when sharing or assigning.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;

/**
 * One team member a course can be shared with or assigned to (ContentParser.parseTeamMembers).
 */
public class TeamMemberPojo implements Serializable {
    private String user_id;
    private String name;
    private String image_url;
    private String designation;
    private String teamName;
    /**
     * The course status is free text. Its possible values are decided where it is filled and read,
     * not here.
     */
    private String courseStatus;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getCourseStatus() {
        return courseStatus;
    }

    public void setCourseStatus(String courseStatus) {
        this.courseStatus = courseStatus;
    }
}
