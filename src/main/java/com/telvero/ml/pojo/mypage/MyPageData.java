/*
 * Top-level object that Gson builds from the my-page JSON response. It carries the authentication,
 * session and status sections, the user's name and image, a logo, the nested course lists in
 * CourseType, flash-card and snippet settings, and a switch value. Nested objects and lists are
 * null when their keys are absent, and every getter returns its field as is. Callers must
 * therefore check each level before going deeper, for example getCourseType() before
 * getCourseType().getAssignedCourses().
 */
package com.telvero.ml.pojo.mypage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyPageData {

    /**
     * Several keys here, this one included, start with a capital letter and must match the JSON
     * exactly for Gson to fill the field.
     */
    @SerializedName("Authentication_status")
    @Expose
    private AuthenticationStatus authenticationStatus;
    @SerializedName("Session_key")
    @Expose
    private SessionKey sessionKey;
    @SerializedName("Status")
    @Expose
    private Status status;
    @SerializedName("user_full_name")
    @Expose
    private String userFullName;
    @SerializedName("user_image_url")
    @Expose
    private String userImageUrl;
    @SerializedName("logo_url")
    @Expose
    private String logoUrl;
    @SerializedName("Course_type")
    @Expose
    private CourseType courseType;
    /**
     * The menu settings arrive as a single string, and any structure inside it is left to callers
     * to parse.
     */
    @SerializedName("menu_settings")
    @Expose
    private String menuSettings;
    @SerializedName("flash_card_settings")
    @Expose
    private FlashCardSettings flashCardSettings;
    @SerializedName("snippet_settings")
    @Expose
    private SnippetSettings snippetSettings;
    /**
     * The day count is held as text, so it needs parsing before numeric use and is null when
     * missing.
     */
    @SerializedName("engagement_info_days")
    @Expose
    private String engagementInfoDays;
    /**
     * Null rather than empty when "snippet_details" is absent.
     */
    @SerializedName("snippet_details")
    @Expose
    private List<SnippetDetail> snippetDetails = null;
    /**
     * Named with a leading underscore because switch is a Java keyword. The annotation still maps
     * it to the "switch" key, and the accessors drop the underscore.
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

    public SessionKey getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(SessionKey sessionKey) {
        this.sessionKey = sessionKey;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public CourseType getCourseType() {
        return courseType;
    }

    public void setCourseType(CourseType courseType) {
        this.courseType = courseType;
    }

    public String getMenuSettings() {
        return menuSettings;
    }

    public void setMenuSettings(String menuSettings) {
        this.menuSettings = menuSettings;
    }

    public FlashCardSettings getFlashCardSettings() {
        return flashCardSettings;
    }

    public void setFlashCardSettings(FlashCardSettings flashCardSettings) {
        this.flashCardSettings = flashCardSettings;
    }

    public SnippetSettings getSnippetSettings() {
        return snippetSettings;
    }

    public void setSnippetSettings(SnippetSettings snippetSettings) {
        this.snippetSettings = snippetSettings;
    }

    public String getEngagementInfoDays() {
        return engagementInfoDays;
    }

    public void setEngagementInfoDays(String engagementInfoDays) {
        this.engagementInfoDays = engagementInfoDays;
    }

    public List<SnippetDetail> getSnippetDetails() {
        return snippetDetails;
    }

    public void setSnippetDetails(List<SnippetDetail> snippetDetails) {
        this.snippetDetails = snippetDetails;
    }

    public String getSwitch() {
        return _switch;
    }

    public void setSwitch(String _switch) {
        this._switch = _switch;
    }

}
