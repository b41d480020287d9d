/*
 * Holds the endpoint paths of one REST script. Each is built by appending a "switch" query
 * parameter, and often fixed parameters, to apiPath. The paths are relative: callers such as
 * ProfileNavigator put a server URL from AppPreferences in front and append a value at the end.
 * Many paths contain the key strings below as literal tokens where per-request values belong. All
 * fields are non-final statics that are built once, in declaration order, when the class
 * initializes. So a field must be declared below every field it concatenates, and reassigning
 * apiPath or a key later does not change URLs that are already built. Only routingUrl and otpUrl
 * are built at run time, by the two methods, which also save them in preferences.
 */
package com.telvero.ml.utils;

import com.telvero.ml.activities.SplashActvity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;

public class ApiConstants {
    /**
     * Relative script path that every URL here starts from; it has no scheme or host, so a server
     * URL must be put in front of it before any request.
     */
    public static String apiPath = "main/webservices/Allinone.rest.php";
    /**
     * These key strings are not parameter names; they are placed into URL values as placeholder
     * text (driveDetailsUrl contains "parent_id=PARENTID"), so changing a key's text changes the
     * token in every URL built from it.
     */
    public static String parentIdKey = "PARENTID";
    public static String nextLevelKey = "next_level";
    public static String prevParentIdKey = "pre_parent_id";
    public static String searchTextKey = "SEARCH_TXT";
    public static String limitKey = "LIMIT_NO";
    public static String offsetKey = "OFFSET_NO";
    public static String notificationOffsetKey = "NOTIFICATION_OFFSET";
    public static String searchParamKey = "SEARCH_PARAM";
    public static String skipKey = "SKIP";
    public static String searchPeopleOffsetKey = "search_people_offset";
    public static String courseIdKey = "COURSEID";
    public static String moduleIdKey = "MODULEID";
    public static String cardIdKey = "CARDID";
    public static String postIdKey = "POSTID";
    public static String commentIdKey = "COMMENTID";
    public static String replyIdKey = "REPLYID";
    /**
     * A query fragment rather than a URL; its leading "&" only forms a valid parameter when it
     * follows a URL that already has a query, with the count appended after "=".
     */
    public static String starCountParam = "&starcount=";
    /**
     * manager_id is fixed at 1 in the text, while skip and limit hold tokens, giving
     * "...&skip=SKIP&limit=LIMIT_NO".
     */
    public static String managerReporteeUrl = apiPath + "?switch=managerReportee&manager_id=1&skip=" + skipKey + "&limit=" + limitKey;
    /**
     * Ends at "modetype=", so the mode value is appended directly after it.
     */
    public static String editPrivacyUrl = apiPath + "?switch=editprivacy&modetype=";
    public static String myPageUrl = apiPath + "?switch=mypagev4";
    /**
     * Both values are literal text: notificationId carries the word requestId and ntype carries
     * NOTIFOCATION_TYPE, and neither comes from a key field above.
     */
    public static String appNotifyStatusUrl = apiPath + "?switch=appNotifyStatusV2&notificationId=requestId&ntype=NOTIFOCATION_TYPE";
    public static String reporteeUrl = apiPath + "?switch=getReporteev4";
    /**
     * Open-ended like most URLs here: the last parameter has an empty value, and its value is
     * concatenated on, e.g. notifyCourseUrl + "42" ends in "course_id=42".
     */
    public static String notifyCourseUrl = apiPath + "?switch=notifyCourse&course_id=";
    public static String snippetLikeUrl = apiPath + "?switch=snippetLike&course_id=";
    public static String snippetRedownloadUrl = apiPath + "?switch=snippetRedownload&course_id=";
    public static String exploreUrl = apiPath + "?switch=explore";
    public static String peerRecommendCourseNotifyUrl = apiPath + "?switch=peerRecommendCourseNotify&course_code=";
    public static String peerRecommendUsersUrl = apiPath + "?switch=getPeerRecommendUsers&course_code=";
    public static String courseClickDescUrl = apiPath + "?switch=courseClickDesc&course_id=";
    public static String snippetDetailsUrl = apiPath + "?switch=snippet_details_page&course_id=";
    public static String snippetEnrollUrl = apiPath + "?switch=snippet_enroll&course_id=";
    public static String notesBreakupUrl = apiPath + "?switch=notesBreakup&course_code=";
    public static String reporteeDetailsUrl = apiPath + "?switch=getReporteeDetailsByIdv1&user_id=";
    public static String applicationRatingUrl = apiPath + "?switch=applicationRating";
    /**
     * Same switch as appNotifyStatusUrl, but ntype is fixed at 2 and the notification id is
     * appended at the end instead of being held in a token.
     */
    public static String notificationStatusUrl = apiPath + "?switch=appNotifyStatusV2&ntype=2&notificationId=";
    /**
     * utc=1 is fixed; the course code is appended last.
     */
    public static String lpExportUrl = apiPath + "?switch=lpExportV7&utc=1&course_code=";
    public static String paymentHistoryUrl = apiPath + "?switch=payment_history&course_id=";
    public static String snippetDownloadStatusUrl = apiPath + "?switch=snippetDownloadStatus";
    /**
     * Same switch as applicationRatingUrl with a rating_id parameter added for the appended id.
     */
    public static String applicationRatingByIdUrl = apiPath + "?switch=applicationRating&rating_id=";
    /**
     * osType is fixed to Android; the registration id is appended as given, because nothing in
     * this class encodes it.
     */
    public static String saveRegistrationIdUrl = apiPath + "?switch=saveRegistrationID&osType=Android&registrationId=";
    public static String reviewsUrl = apiPath + "?switch=getReviews";
    public static String deleteReviewUrl = apiPath + "?switch=deleteReview";
    public static String analyticsUrl = apiPath + "?switch=analytics&course_id=";
    public static String saveFlashCardSettingsUrl = apiPath + "?switch=saveUserFlashCardSettings";
    /**
     * The AppHelper key values are copied in when the class loads. The course id goes in place of
     * the token "COURSE_ID".
     */
    public static String saveSnippetSettingsUrl = apiPath + "?switch=saveUserSnippetSettings&start_date=" + AppHelper.startDateKey + "&end_date=" + AppHelper.endDateKey + "&course_id=COURSE_ID&start_time=" + AppHelper.startTimeKey + "&end_time=" + AppHelper.endTimeKey + "&snooze=" + AppHelper.snoozeKey;
    public static String completedDataUrl = apiPath + "?switch=getDatabaseCompletedDataV2&page=1";
    /**
     * Differs from notesBookmarksTypeTwoUrl only in type; both always ask for page 1.
     */
    public static String notesBookmarksTypeOneUrl = apiPath + "?switch=get_notes_bookmarks_feedbacks&type=1&page=1";
    public static String notesBookmarksTypeTwoUrl = apiPath + "?switch=get_notes_bookmarks_feedbacks&type=2&page=1";
    public static String userCertificateUrl = apiPath + "?switch=getUserCertificate";
    public static String faqsUrl = apiPath + "?switch=getfaqs";
    public static String verifyTokenUrl = apiPath + "?switch=verify_token";
    public static String snippetRepositoryUrl = apiPath + "?switch=snippetRepository";
    public static String deactivateFlashCardSettingsUrl = apiPath + "?switch=deactiveFlashCardSettings";
    public static String deactivateSnippetSettingsUrl = apiPath + "?switch=deactiveSnippetSettings&course_id=";
    public static String wallOfFameUrl = apiPath + "?switch=wallOfFame&courses=";
    public static String peerUpdateStatusUrl = apiPath + "?switch=peerUpdateStatus&peerUpdateId=";
    public static String courseRedoUrl = apiPath + "?switch=course_redo_v2";
    /**
     * Uses a "{0}" placeholder, the positional syntax of java.text.MessageFormat, rather than a
     * key token or an open end.
     */
    public static String hideCourseScoreUrl = apiPath + "?switch=hide_course_score&course_code={0}";
    public static String groupMembersUrl = apiPath + "?switch=groupMembers&course_id=";
    public static String peerShareCardUrl = apiPath + "?switch=peerShareCard&course_id=";
    /**
     * Copies apiPath's value at load time, so it is the same relative path, not a host, and a
     * later change to apiPath leaves it unchanged.
     */
    public static String baseUrl = ApiConstants.apiPath;
    public static String notesUpdateUrl = apiPath + "?switch=notesUpdate";
    /**
     * Ends at "internet=" after the fixed utc=1, so the value is appended last; synchronizeUrl has
     * the same shape.
     */
    public static String synchronizeGamesUrl = apiPath + "?switch=synchronize_games&utc=1&internet=";
    public static String assessmentSyncUrl = apiPath + "?switch=Assessment_sync_v2&utc=1";
    public static String synchronizeUrl = apiPath + "?switch=synchronize_v4&utc=1&internet=";
    public static String profileUpdateUrl = apiPath + "?switch=profileUpdate";
    public static String syncLearningHoursUrl = apiPath + "?switch=sync_learning_hours&utc=1";
    public static String syncFlashCardStatusUrl = apiPath + "?switch=sync_flashcard_status&utc=1";
    public static String appVersionCheckUrl = apiPath + "?switch=app_version_check_v2&app_version=";
    public static String userMoodStatusUrl = apiPath + "?switch=getusermood&moodstatus=";
    public static String userMoodUrl = apiPath + "?switch=getusermood";
    public static String courseUnenrollUrl = apiPath + "?switch=courseunenroll&coursevalue=";
    /**
     * public_only is fixed at 0; the offset is appended at the end.
     */
    public static String userPostsUrl = apiPath + "?switch=getuserposts_V2&public_only=0&offset=";
    public static String userTagsUrl = apiPath + "?switch=getusertags_V2&offset=";
    /**
     * Mixes both styles: searchParam holds the SEARCH_PARAM token in the middle, while offset is
     * left open at the end.
     */
    public static String trendingPostsUrl = apiPath + "?switch=gettrendingposts_V2&searchParam=" + searchParamKey + "&offset=";
    public static String addPostUrl = apiPath + "?switch=addpost_V2";
    /**
     * Course, module and card ids are tokens (COURSEID, MODULEID, CARDID) rather than appended
     * values.
     */
    public static String addPostWithCardUrl = apiPath + "?switch=addpost_V2&course_id=" + courseIdKey + "&module_id=" + moduleIdKey + "&card_id=" + cardIdKey+"";
    public static String postDetailsUrl = apiPath + "?switch=showpostdetails_V2&post_id=";
    /**
     * The same getlikes_V2 switch serves three targets, chosen by type: 1 for a post, 2 adds
     * comment_id for a comment, 3 adds reply_id for a reply.
     */
    public static String postLikesUrl = apiPath + "?switch=getlikes_V2&post_id=" + postIdKey + "&type=1";
    public static String commentLikesUrl = apiPath + "?switch=getlikes_V2&post_id=" + postIdKey + "&comment_id=" + commentIdKey + "&type=2";
    public static String replyLikesUrl = apiPath + "?switch=getlikes_V2&post_id=" + postIdKey + "&comment_id=" + commentIdKey + "&reply_id=" + replyIdKey + "&type=3";
    public static String commentDetailsUrl = apiPath + "?switch=showcommentdetails&post_id=" + postIdKey + "&comment_id=" + commentIdKey;
    public static String targetGroupUrl = apiPath + "?switch=targetgroup&option_type=";
    public static String editPostUrl = apiPath + "?switch=editpost&post_id=";
    public static String addCommentUrl = apiPath + "?switch=addcomment_V2&post_id=";
    /**
     * Same switch as addCommentUrl, but post and comment ids are tokens here rather than an open
     * end.
     */
    public static String addReplyUrl = apiPath + "?switch=addcomment_V2&post_id=" + postIdKey + "&comment_id=" + commentIdKey;
    public static String deletePostUrl = apiPath + "?switch=deletepost&post_id=";
    public static String postUsersLikesUrl = apiPath + "?switch=get_users_likes&post_id=" + postIdKey;
    public static String starDetailsUrl = apiPath + "?switch=star_details&user_id=";
    public static String userContributionUrl = apiPath + "?switch=userContributionV2";
    public static String userPointsBreakupUrl = apiPath + "?switch=userCousrePointsBreakup";
    /**
     * type 2 targets a comment; the next URL, with reply_id, uses type 3 for a reply, as does
     * deleteReplyUrl.
     */
    public static String editCommentUrl = apiPath + "?switch=editCommentReply&post_id=" + postIdKey + "&comment_id=" + commentIdKey + "&type=2";
    public static String editReplyUrl = apiPath + "?switch=editCommentReply&post_id=" + postIdKey + "&comment_id=" + commentIdKey + "&reply_id=" + replyIdKey + "&type=3";
    public static String deleteReplyUrl = apiPath + "?switch=deleteCommentReply&post_id=" + postIdKey + "&comment_id=" + commentIdKey + "&reply_id=" + replyIdKey + "&type=3";
    /**
     * Holds LIMIT_NO and OFFSET_NO tokens, in that order.
     */
    public static String learningUpdatesUrl = apiPath + "?switch=getLearningUpdatesV2&limit=" + limitKey + "&offset=" + offsetKey;
    /**
     * category carries the SEARCH_PARAM token, next to the skip and limit tokens.
     */
    public static String engagementUpdatesUrl = apiPath + "?switch=getEngagementUpdates&skip=" + skipKey + "&limit=" + limitKey + "&category=" + searchParamKey;
    public static String saveStreamingQuestionsUrl = apiPath + "?switch=saveStreamingQuestions";
    /**
     * The only absolute URL among the fields: it reads SplashActvity.primaryServerUrl during this
     * class's initialization, so it keeps whatever that field held at that moment and never sees
     * later changes; requestEmailVerification builds the same switch against the main URL at run
     * time.
     */
    public static String routingDeviceUrl = SplashActvity.primaryServerUrl + apiPath + "?switch=get_routing_url_v6&deviceType=ANDROID";
    /**
     * Carries five tokens: PARENTID, next_level, pre_parent_id, LIMIT_NO and OFFSET_NO.
     */
    public static String driveDetailsUrl = apiPath + "?switch=drive_details_v2&parent_id=" + parentIdKey + "&level=" + nextLevelKey + "&prevParentId=" + prevParentIdKey + "&limit=" + limitKey + "&offset=" + offsetKey;
    /**
     * Same tokens as driveDetailsUrl, except that searchText with SEARCH_TXT replaces parent_id.
     */
    public static String searchDriveDetailsUrl = apiPath + "?switch=search_drive_details_v2&searchText=" + searchTextKey + "&level=" + nextLevelKey + "&prevParentId=" + prevParentIdKey + "&limit=" + limitKey + "&offset=" + offsetKey;
    public static String d2cRegisterUrl = apiPath + "?switch=d2c_register_user";
    public static String sendAlertUrl = apiPath + "?switch=sendAlert";
    public static String updateCardStatusUrl = apiPath + "?switch=updateCardStatus";
    public static String surveyListUrl = apiPath + "?switch=survey_list&skip=" + skipKey + "&limit=" + limitKey;
    public static String searchKeywordsUrl = apiPath + "?switch=search_keywords&searchParam=";
    public static String assignAutoCoursesUrl = apiPath + "?switch=assign_auto_courses";
    public static String infotainmentListUrl = apiPath + "?switch=infotainment_list";
    public static String ojeMappedStaffUrl = apiPath + "?switch=oje_mapped_staff_list";
    public static String ojtMappedStaffUrl = apiPath + "?switch=ojt_mapped_staff_list";
    public static String ojtCompletedListUrl = apiPath + "?switch=ojt_completed_list_for_learner";
    public static String ojeCompletedListUrl = apiPath + "?switch=oje_completed_list_for_learner";
    public static String ojeOjtDashboardUrl = apiPath + "?switch=oje_ojt_dashboard";
    /**
     * Differs from trackViewUrl only in action=click versus action=view; both end at "count=" for
     * the appended value.
     */
    public static String trackClickUrl = apiPath + "?switch=track_notification&action=click&count=";
    public static String trackViewUrl = apiPath + "?switch=track_notification&action=view&count=";
    public static String pushSuperIgnitorUrl = apiPath + "?switch=push_superignitor";
    public static String pullSuperIgnitorUrl = apiPath + "?switch=pull_superignitor";
    /**
     * Null until requestEmailVerification runs; after that it holds the URL built by the last
     * call.
     */
    public static String routingUrl;
    /**
     * Null until sendEmailOtp runs.
     */
    public static String otpUrl;

    /**
     * Builds the OTP verification URL and saves it in preferences
     */
    public static void sendEmailOtp(String emailId, boolean isNewurl) {
        // isNewurl picks both the base and the switch: true uses the company URL with
        // verify_otp_v2 and no open parameter, while false uses the main URL with verify_email_otp
        // ending at "email=".
        if(isNewurl){
            otpUrl = AppPreferences.getUserCompanyUrl(MlearningApplication.getAppContext()) + apiPath + "?switch=verify_otp_v2";
        }else {
            otpUrl = AppPreferences.getMainUrl() + apiPath
                    + "?switch=verify_email_otp&email=";
        }
        // Saves the URL in preferences under "send_email_otp_key", in addition to keeping it in
        // the static otpUrl.
        AppPreferences.savePref("send_email_otp_key",otpUrl);
    }

    /**
     * Sets Main URL based on given company URL, then builds the routing or
     * email verification URL and saves it in preferences
     */
    public static void requestEmailVerification(String companyUrl, boolean isNewurl) {
        // The branches below read getMainUrl only after companyUrl has been set here, so this call
        // has to stay first.
        AppPreferences.setMainUrl(companyUrl);
        // true builds the get_routing_url_v6 routing URL against the main URL now; false builds
        // the email_verification_v2 URL.
        if(isNewurl) {
            routingUrl = AppPreferences.getMainUrl() + apiPath + "?switch=get_routing_url_v6&deviceType=ANDROID";

        }else {
            routingUrl = AppPreferences.getMainUrl() + apiPath + "?switch=email_verification_v2";
        }
        // Saves the result in preferences under "send_email_key", in addition to keeping it in
        // routingUrl.
        AppPreferences.savePref("send_email_key",routingUrl);
    }
}
