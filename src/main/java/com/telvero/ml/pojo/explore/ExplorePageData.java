/*
 * Gson maps the explore reply's four top-level keys onto one object each. The two status objects
 * describe the session and the user. The topic and course lists are in the shape
 * CourseDatabase.saveTopics and saveCourses take, so the lists can go straight to the explore
 * tables. Any key missing from the JSON leaves its field null, including the lists, which are not
 * replaced with empty ones.
 */
package com.telvero.ml.pojo.explore;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * Gson model of the explore response: authentication and user status, topics and courses.
 */
public class ExplorePageData implements Serializable {
    /**
     * The JSON key is capitalised with an underscore, so the annotation is needed for Gson to find
     * it.
     */
    @SerializedName("Authentication_status")
    @Expose
    private AuthenticationStatus authenticationStatus;
    @SerializedName("Status")
    @Expose
    private Status status;
    @SerializedName("topics")
    @Expose
    private List<Topic> topics;
    @SerializedName("courses")
    @Expose
    private List<Course> courses;

    public AuthenticationStatus getAuthenticationStatus() {
        return authenticationStatus;
    }

    public void setAuthenticationStatus(AuthenticationStatus authenticationStatus) {
        this.authenticationStatus = authenticationStatus;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    public void setTopics(List<Topic> topics) {
        this.topics = topics;
    }

    public List<Course> getCourses() {
        return courses;
    }

    public void setCourses(List<Course> courses) {
        this.courses = courses;
    }
}
