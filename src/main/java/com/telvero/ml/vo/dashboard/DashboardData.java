/*
 * Models the dashboard reply as one Gson-bound object. It holds the nested authentication status,
 * session key and user status wrappers, the user's name and image, the logo, the course lists in
 * CourseSections, feature settings and snippet details. Every member is a getter, so the object is
 * read-only once Gson has filled it, and a missing key leaves its field null.
 */
package com.telvero.ml.vo.dashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DashboardData {

    @SerializedName("Authentication_status")
    @Expose
    private AuthenticationStatus2 authenticationStatus;
    @SerializedName("Session_key")
    @Expose
    private SessionKey sessionKey;
    @SerializedName("Status")
    @Expose
    private UserStatus status;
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
    private CourseSections courseType;
    /**
     * menuSettings and engagementInfoDays come through as raw strings; any parsing of them happens
     * in callers.
     */
    @SerializedName("menu_settings")
    @Expose
    private String menuSettings;
    @SerializedName("flash_card_settings")
    @Expose
    private FlashCardSettings2 flashCardSettings;
    @SerializedName("snippet_settings")
    @Expose
    private SnippetSettings2 snippetSettings;
    @SerializedName("engagement_info_days")
    @Expose
    private String engagementInfoDays;
    @SerializedName("snippet_details")
    @Expose
    private List<SnippetDetail> snippetDetails = null;

    public AuthenticationStatus2 getAuthenticationStatus() {
        return authenticationStatus;
    }

    public SessionKey getSessionKey() {
        return sessionKey;
    }

    public UserStatus getStatus() {
        return status;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public CourseSections getCourseType() {
        return courseType;
    }

    public String getMenuSettings() {
        return menuSettings;
    }

    public FlashCardSettings2 getFlashCardSettings() {
        return flashCardSettings;
    }

    public SnippetSettings2 getSnippetSettings() {
        return snippetSettings;
    }

    public String getEngagementInfoDays() {
        return engagementInfoDays;
    }

    public List<SnippetDetail> getSnippetDetails() {
        return snippetDetails;
    }
}
