/*
 * Holds the string names reported to the QG analytics service for screens, events and event
 * attributes, kept as static fields so callers share one spelling. Many field names repeat those
 * in GaEventKeys with QG_ in place of GA_, so a caller can log one action to both services by
 * field name. Some keys, such as courseCodeKey here or likeCommentEvent there, exist in only one
 * of the two classes. Screens, events and attribute keys sit together in one flat class and are
 * told apart only by their text. The fields are static but not final, so an assignment anywhere
 * changes what every later caller sends.
 */
package com.telvero.ml.common;

/**
 * This class contains keys used in QG analytics for all events and screens used.
 */
public class QgEventKeys {

    //Screen Names
    public static String notesDetailScreen = "QG_NOTES_DETAIL_SCREEN";
    public static String flashcardScreen = "QG_FLASHCARD_SCREEN";
    public static String snippetScreen = "QG_SNIPPET_SCREEN";
    public static String snippetDetailScreen = "QG_SNIPPET_DETAIL_SCREEN";
    //Event Names
    public static String snippetEnrollEvent = "QG_SNIPPET_ENROLL_EVENT";
    public static String snippetRepoEvent = "QG_SNIPPET_REPO_EVENT";
    public static String exploreMethodologyEvent = "QG_EXPLORE_METHODOLOGY_EVENT";
    public static String exploreTopicEvent = "QG_EXPLORE_TOPIC_EVENT";
    /**
     * Same field name as GaEventKeys.searchEvent but a different value, so switching classes
     * changes the name sent.
     */
    public static String searchEvent = "QG_SEARCH_EVENT";
    /**
     * Sits under the event-names heading but holds a screen name, like the other fields whose
     * names end in Screen.
     */
    public static String courseDetailScreen = "QG_COURSE_DETAIL_SCREEN";
    public static String courseDownloadEvent = "QG_COURSE_DOWNLOAD_EVENT";
    public static String moduleViewEvent = "QG_MODULE_VIEW_EVENT";
    public static String cardScreen = "QG_CARD_SCREEN";
    public static String courseAnalyticsScreen = "QG_COURSE_ANALYTICS_SCREEN";
    public static String courseFeedbackScreen = "QG_COURSE_FEEDBACK_SCREEN";
    public static String courseReviewsScreen = "QG_COURSE_REVIEWS_SCREEN";
    public static String privacyPolicyScreen = "QG_PRIVACY_POLICY_SCREEN";
    public static String aboutScreen = "QG_ABOUT_SCREEN";

    public static String termsConditionsScreen = "QG_TERMS_CONDITIONS_SCREEN";
    public static String faqScreen = "QG_FAQ_SCREEN";
    public static String snippetSettingsScreen = "QG_SNIPPET_SETTINGS_SCREEN";
    public static String helpCenterScreen = "QG_HELP_CENTER_SCREEN";


    public static String logoutEvent = "QG_LOGOUT_EVENT";
    /**
     * The fl and snpt settings keys keep update and deactivate apart; the snpt deactivate key
     * appears further down as snptSettingsDeactivateEvent.
     */
    public static String flSettingsUpdateEvent = "QG_FL_SETTINGS_UPDATE_EVENT";
    public static String flSettingsDeactivateEvent = "QG_FL_SETTINGS_DEACTIVATE_EVENT";
    public static String snptSettingsUpdateEvent = "QG_SNPT_SETTINGS_UPDATE_EVENT";
    //Key Names
    public static String courseCodeKey = "COURSE_CODE";
    /**
     * These key-name values carry no QG_ prefix, unlike the screen and event values around them,
     * and courseIdKey, cardIdKey, moduleIdKey, courseMethodKey, courseTopicKey, userIdKey and
     * userOtpKey below follow the same bare style.
     */
    public static String courseTitleKey = "COURSE_TITLE";
    public static String courseWareKey = "COURSE_WARE";

    /**
     * These four keys match GaEventKeys field for field, with QG_ in place of GA_ in each value.
     */
    public static String hashTagScreen = "QG_HASH_TAG_SCREEN";
    public static String hashTagItemsClickedEvent = "QG_HASH_TAG_ITEMS_CLICKED_EVENT";
    public static String bulletinBoardHamburgerMenu = "QG_IC_BULLETIN_BOARD_HAMBURGER_MENU";
    public static String bulletinBoardLinkClicked = "QG_IC_BULLETIN_BOARD_LINK_CLICKED";

    public static String activeUsersScreen = "QG_ACTIVE_USERS_SCREEN";

    public static String chatScreen = "QG_CHAT_SCREEN";
    public static String createGroupEvent = "QG_CREATE_GROUP_EVENT";
    public static String discussionForumScreen = "QG_DISCUSSION_FORUM_SCREEN";
    public static String likePostEvent = "QG_LIKE_ON_THE_POST";
    public static String createDiscussionForumEvent = "QG_CREATE_DISCUSSION_FORUM";
    public static String commentPostEvent = "QG_COMMENT_ON_THE_POST";
    public static String replyCommentEvent = "QG_REPLY_ON_THE_COMMENT";
    public static String likeReplyEvent = "QG_LIKE_ON_THE_REPLY";

    public static String individualChatScreen = "QG_INDIVIDUAL_CHAT_SCREEN";
    public static String groupChatScreen = "QG_GROUP_CHAT_SCREEN";

    public static String approvalScreen = "QG_APPROVAL_SCREEN";
    public static String approvalClickedCategoryEvent = "QG_APPROVAL_CLICKED_EVENT_CATEGORY_WISE";
    public static String discardClickCategoryEvent = "QG_DISCARD_CLICK_EVENT_CATEGORY_WISE";
    public static String commentInRequestCategoryEvent = "QG_COMMENT_IN_REQUEST_CATEGORY_WISE";

    public static String surveyPartiallyCompletedEvent = "QG_SURVEY_PARTIALLY_COMPLETED";

    /**
     * Of these two, only cardNotificationId has a counterpart in GaEventKeys; cardNotificationText
     * exists only here.
     */
    public static String cardNotificationText = "QG_CARD_NOTIFICATION_TEXT";
    public static String cardNotificationId = "QG_CARD_NOTIFICATION_ID";

    /**
     * Values like these name an attribute, not an event; the data recorded under them comes from
     * the caller.
     */
    public static String chatType = "QG_CHAT_TYPE";
    public static String chatSenderId = "QG_CHAT_SENDER_ID";
    public static String notificationSubcategory = "QG_NOTIFICATION_SUBCATEGORY";

    public static String pollsPartiallyCompletedEvent = "QG_POLLS_PARTIALLY_COMPLETED";
    public static String snptSettingsDeactivateEvent = "QG_SNPT_SETTINGS_DEACTIVATE_EVENT";
    public static String notificationEvent = "QG_NOTIFICATION_EVENT";
    public static String memberProfileScreen = "QG_MEMBER_PROFILE_SCREEN";

    public static String dfMyPostsScreen = "QG_DF_MY_POSTS_SCREEN";
    public static String dfTaggedPostsScreen = "QG_DF_TAGGED_POSTS_SCREEN";
    public static String dfPublicPostsScreen = "QG_DF_PUBLIC_POSTS_SCREEN";
    public static String dfDetailScreen = "QG_DF_DETAIL_SCREEN";
    public static String dfAddPostScreen = "QG_DF_ADD_POST_SCREEN";
    public static String dfEditPostScreen = "QG_DF_EDIT_POST_SCREEN";

    public static String dfCommentPostEvent = "QG_DF_COMMENT_POST_EVENT";
    public static String dfLikePostEvent = "QG_DF_LIKE_POST_EVENT";

    public static String searchScreen = "QG_SEARCH_SCREEN";
    public static String profileScreen = "QG_PROFILE_SCREEN";
    public static String pushNotification = "QG_PUSH_NOTIFICATION";

    public static String cardNotificationIc = "QG_CARD_NOTIFICATION_IC";
    public static String cardNotificationApproval = "QG_CARD_NOTIFICATION_APPROVAL";
    public static String cardNotificationRequestComment = "QG_CARD_NOTIFICATION_REQUEST_COMMENT";
    public static String cardNotificationRequestUpdate = "QG_CARD_NOTIFICATION_REQUEST_UPDATE";
    public static String cardNotificationSurvey = "QG_CARD_NOTIFICATION_SURVEY";
    public static String cardNotificationPoll = "QG_CARD_NOTIFICATION_POLL";
    public static String cardNotificationVidStr = "QG_CARD_NOTIFICATION_VID_STR";
    public static String cardActionTaken = "QG_CARD_ACTION_TAKEN";

    /**
     * Has no counterpart in GaEventKeys, which holds buzzNotificationScreen in its place.
     */
    public static String buzzNotificationCategory = "QG_BUZZ_NOTIFICATION_CATEGORY";
    public static String buzzNotificationClickedEvent = "QG_BUZZ_NOTIFICATION_CLICKED_EVENT";

    public static String favoritesScreen = "QG_FAVORITES_SCREEN";
    public static String addFavouritesEvent = "QG_ADD_FAVOURITES";

    public static String profileEditScreen = "QG_PROFILE_EDIT_SCREEN";
    public static String enteredSearchText = "QG_ENTERED_SEARCH_TEXT";
    /**
     * These hold key names only; the email, mobile and name values logged under them are supplied
     * by the calling code, not stored in this class.
     */
    public static String userEmailId = "QG_USER_EMAIL_ID";
    public static String userMobile = "QG_USER_MOBILE";
    public static String userName = "QG_USER_NAME";
    /**
     * Like the user keys above, these name a field; the request, vid and hash tag values come from
     * the caller.
     */
    public static String approvalRequestId = "QG_APPROVAL_REQUEST_ID";
    public static String vidStrId = "QG_VID_STR_ID";
    public static String vidStrIp = "QG_VID_STR_IP";
    public static String hashTagItemName = "QG_HASH_TAG_ITEM_NAME";

    public static String buzzScreen = "QG_BUZZ_SCREEN";

    public static String chatItemClickEvent = "QG_CHAT_ITEM_CLICK_EVENT";
    public static String homeTabChatItem = "QG_HOME_TAB_CHAT_ITEM";
    public static String homeTabChatClickEvent = "QG_HOME_TAB_CHAT_CLICK_EVENT";

    /**
     * Post and comment id key names; the identifiers themselves are passed by callers.
     */
    public static String postId = "QG_POST_ID";
    public static String commentId = "QG_COMMENT_ID";
    public static String dfLikeCommentEvent = "QG_DF_LIKE_COMMENT_EVENT";
    public static String botScreen = "QG_BOT_SCREEN";
    /**
     * botTitle and menuItemName have no counterpart in GaEventKeys, while botScreen,
     * botMenuItemEvent and botScreenDiscard do.
     */
    public static String botTitle = "QG_BOT_TITLE";
    public static String menuItemName = "QG_MENU_ITEM_NAME";
    public static String botMenuItemEvent = "QG_BOT_MENU_ITEM_EVENT";
    public static String botScreenDiscard = "QG_BOT_SCREEN_DISCARD";

    public static String requestApprovedEvent = "QG_REQUEST_APPROVED";
    public static String requestRejectedEvent = "QG_REQUEST_REJECTED";
    public static String requestCommentEvent = "QG_REQUEST_COMMENT";
    /**
     * Distinct from surveyPartiallyCompletedEvent and pollsPartiallyCompletedEvent, so a full
     * completion and a partial one are reported under different names.
     */
    public static String surveyOrPollCompletedEvent = "QG_SURVEY_OR_POLL_COMPLETED";
    public static String sourceId = "QG_SOURCE_ID";

    public static String courseIdKey = "COURSE_ID";
    public static String cardIdKey = "CARD_ID";
    public static String moduleIdKey = "MODULE_ID";
    public static String courseMethodKey = "COURSE_METHOD";
    public static String courseTopicKey = "COURSE_TOPIC";

    public static String userIdKey = "USER_ID";
    /**
     * Holds only the name USER_OTP; the value logged under it comes from the caller.
     */
    public static String userOtpKey = "USER_OTP";
    /**
     * Unlike the bare key names just above, this value keeps the QG_ prefix and adds a _KEY
     * suffix.
     */
    public static String memberProfileIdKey = "QG_MEMBER_PROFILE_ID_KEY";

    public static String loginEvent = "QG_LOGIN_EVENT";
    public static String otpEvent = "QG_OTP_EVENT";

    /**
     * Screen names for the main sections, each reported separately.
     */
    public static String myCoursesScreen = "QG_MY_COURSES_SCREEN";
    public static String menuScreen = "QG_MENU_SCREEN";
    public static String notificationScreen = "QG_NOTIFICATION_SCREEN";
    public static String exploreScreen = "QG_EXPLORE_SCREEN";
    public static String leaderboardScreen = "QG_LEADERBOARD_SCREEN";
    public static String announcementsScreen = "QG_ANNOUNCEMENTS_SCREEN";

    /**
     * Four separate event names, so a tap logged under one never counts toward another.
     */
    public static String trendingMoreEvent = "QG_TRENDING_MORE_EVENT";
    public static String assignedMoreEvent = "QG_ASSIGNED_MORE_EVENT";
    public static String peerUpdateMoreEvent = "QG_PEER_UPDATE_MORE_EVENT";
    public static String profileNeedsMoreEvent = "QG_PROFILE_NEEDS_MORE_EVENT";
    /**
     * Listed with the "more" events but holds a screen name.
     */
    public static String completedCoursesScreen = "QG_COMPLETED_COURSES_SCREEN";

    /**
     * Bookmarks, notes and bookmark detail each get their own screen name.
     */
    public static String bookmarksScreen = "QG_BOOKMARKS_SCREEN";
    public static String notesScreen = "QG_NOTES_SCREEN";
    public static String bookmarksDetailScreen = "QG_BOOKMARKS_DETAIL_SCREEN";



}
