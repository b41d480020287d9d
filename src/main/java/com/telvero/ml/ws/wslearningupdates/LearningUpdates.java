/*
 * Gson model of a learning-updates JSON response, with each field bound to its JSON key by
 * @SerializedName, since the keys are mixed-case and underscored and do not match the Java names.
 * The trending and recommended course lists and the peer updates all reuse CourseDetailNew, and
 * PeerUpdates wraps its own list and count. Keys missing from the JSON leave their fields null.
 */
package com.telvero.ml.ws.wslearningupdates;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.pojo.CourseDetailNew;
import com.telvero.ml.pojo.explore.AuthenticationStatus;
import com.telvero.ml.pojo.explore.Status;

import java.util.List;

public class LearningUpdates {

    @SerializedName("Authentication_status")
    @Expose
    private AuthenticationStatus authenticationStatus;
    @SerializedName("Status")
    @Expose
    private Status status;
    @SerializedName("trending_courses")
    @Expose
    private List<CourseDetailNew> trendingCourses = null;
    @SerializedName("recommended_courses")
    @Expose
    private List<CourseDetailNew> recommendedCourses = null;
    @SerializedName("peer_updates")
    @Expose
    private PeerUpdates peerUpdates;
    /**
     * The JSON key is switch, which is a Java keyword, so the field is named _switch and is
     * reached through getSwitch and setSwitch.
     */
    @SerializedName("switch")
    @Expose
    private String _switch;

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

    public List<CourseDetailNew> getTrendingCourses() {
        return trendingCourses;
    }

    public void setTrendingCourses(List<CourseDetailNew> trendingCourses) {
        this.trendingCourses = trendingCourses;
    }

    public List<CourseDetailNew> getRecommendedCourses() {
        return recommendedCourses;
    }

    public void setRecommendedCourses(List<CourseDetailNew> recommendedCourses) {
        this.recommendedCourses = recommendedCourses;
    }

    public PeerUpdates getPeerUpdates() {
        return peerUpdates;
    }

    public void setPeerUpdates(PeerUpdates peerUpdates) {
        this.peerUpdates = peerUpdates;
    }

    public String getSwitch() {
        return _switch;
    }

    public void setSwitch(String _switch) {
        this._switch = _switch;
    }
}
