/*
 * Holds the string names sent to Google Analytics for screen views, events and labels, kept as
 * static fields so every caller that logs the same action sends exactly the same name. Most values
 * start with GA_, but the course, card-setting, forum and label groups hold bare or human-readable
 * text. Many field names repeat in QgEventKeys with QG_ in place of GA_, so a caller can log one
 * action to both services by field name. The fields are static but not final: they are shared
 * variables read at run time, not constants built into callers, and an assignment anywhere changes
 * the name every later reader sends.
 */
package com.telvero.ml.common;

/**
 * This class contains keys used in google analytics for all events and screens used.
 */
public class GaEventKeys {

    //GA Events
    public static String likeCommentEvent = "GA_LIKE_ON_THE_COMMENT";
    /**
     * Distinct from likeCommentEvent, so likes on replies and likes on top-level comments are
     * reported under separate names.
     */
    public static String likeReplyEvent = "GA_LIKE_ON_THE_REPLY";

    //GA Screen Events
    public static String individualChatScreen = "GA_INDIVIDUAL_CHAT_SCREEN";
    public static String groupChatScreen = "GA_GROUP_CHAT_SCREEN";

    public static String notificationsScreen = "GA_NOTIFICATIONS_SCREEN";

    /**
     * Each bot flow in this group has its own screen name, so views of each are reported apart
     * rather than under the single botScreen value further down.
     */
    public static String leaveRequestBotScreen = "GA_LEAVE_REQUEST_BOT_SCREEN";
    public static String travelRequestBotScreen = "GA_TRAVEL_REQUEST_BOT_SCREEN";
    public static String eCabRequestBotScreen = "GA_E_CAB_REQUEST_BOT_SCREEN";
    public static String eSupportBotScreen = "GA_E_SUPPORT_BOT_SCREEN";
    public static String prfBotScreen = "GA_PRF_BOT_SCREEN";

    public static String approvalScreen = "GA_APPROVAL_SCREEN";
    public static String approvalClickedCategoryEvent = "GA_APPROVAL_CLICKED_EVENT_CATEGORY_WISE";
    public static String discardClickCategoryEvent = "GA_DISCARD_CLICK_EVENT_CATEGORY_WISE";
    public static String commentInRequestCategoryEvent = "GA_COMMENT_IN_REQUEST_CATEGORY_WISE";

    /**
     * Full and partial survey completion have separate names, as do poll completion here and
     * pollsPartiallyCompletedEvent below, so each outcome is counted on its own.
     */
    public static String surveyCompletedEvent = "GA_SURVEY_COMPLETED";
    public static String pollCompletedEvent = "GA_POLL_COMPLETED";
    public static String surveyPartiallyCompletedEvent = "GA_SURVEY_PARTIALLY_COMPLETED";

    /**
     * Changing any value here changes the name reported from then on, and reports built on the old
     * text stop receiving it.
     */
    public static String cardNotificationSource = "GA_CARD_NOTIFICATION_SOURCE";
    public static String cardNotificationId = "GA_CARD_NOTIFICATION_ID";
    public static String cardNotificationCategory = "GA_CARD_NOTIFICATION_CATEGORY";
    public static String pollsPartiallyCompletedEvent = "GA_POLLS_PARTIALLY_COMPLETED";

    public static String profileEditScreen = "GA_PROFILE_EDIT_SCREEN";

    public static String cardNotificationRequestComment = "GA_CARD_NOTIFICATION_REQUEST_COMMENT";
    public static String searchEvent = "GA_SEARCH_EVENT";
    public static String cardNotificationVidStr = "GA_CARD_NOTIFICATION_VID_STR";
    public static String buzzScreen = "GA_BUZZ_SCREEN";
    public static String cardNotificationRequestUpdate = "GA_CARD_NOTIFICATION_REQUEST_UPDATE";

    /**
     * Three separate names, so a click logged under one is never counted under either of the
     * others.
     */
    public static String homeTabClickEvent = "GA_HOME_TAB_CLICK_EVENT";
    public static String chatItemClickEvent = "GA_CHAT_ITEM_CLICK_EVENT";
    public static String homeTabChatClickEvent = "GA_HOME_TAB_CHAT_CLICK_EVENT";

    /**
     * The df-prefixed values differ from likePostEvent, commentPostEvent and the other forum keys
     * at the end of the class, so the two sets are reported apart.
     */
    public static String dfLikePostEvent = "GA_DF_LIKE_POST_EVENT";
    public static String dfCommentPostEvent = "GA_DF_COMMENT_POST_EVENT";
    public static String dfLikeCommentEvent = "GA_DF_LIKE_COMMENT_EVENT";

    public static String botScreen = "GA_BOT_SCREEN";
    public static String botMenuItemEvent = "GA_BOT_MENU_ITEM_EVENT";
    public static String botScreenDiscard = "GA_BOT_SCREEN_DISCARD";

    public static String requestApprovedEvent = "GA_REQUEST_APPROVED";
    public static String requestRejectedEvent = "GA_REQUEST_REJECTED";
    public static String requestCommentEvent = "GA_REQUEST_COMMENT";
    /**
     * A value distinct from both surveyCompletedEvent and pollCompletedEvent, so logging it raises
     * neither of those counts.
     */
    public static String surveyOrPollCompletedEvent = "GA_SURVEY_OR_POLL_COMPLETED";


    //Course Details
    public static String courseDetailsLabel = "Course Details";
    public static String reDownloadLabel = "Re-download";
    public static String enrollLabel = "Enroll";
    public static String courseInfoLabel = "Course_Info";

    public static String addForumPostScreen = "ADD_FORUM_POST_SCREEN";
    public static String addCardPostEvent = "ADD_CARD_POST_EVENT";

    //Card settings
    public static String flashCardKey = "FLASH_CARD";
    public static String snoozedKey = "SNOOZED";

    //discussion forum
    public static String addForumPostEvent = "ADD_FORUM_POST_SCREEN";
    public static String detailForumPostScreen = "DETAIL_FORUM_POST_SCREEN";
    public static String forumPostCommentEvent = "FORUM_POST_COMMENT_EVENT";
    public static String forumPostLikeEvent = "FORUM_POST_LIKE_EVENT";
    /**
     * Holds the same string as addCardPostEvent above, so either field yields the same name.
     */
    public static String addCardPostKey = "ADD_CARD_POST_EVENT";

    //Labels
    public static String homeLabel = "Home";
    /**
     * The parentheses are part of the value and are sent as written.
     */
    public static String reviewsLabel = "Review(s)";
    public static String exploreLabel = "Explore";
    public static String notificationsLabel = "Notifications";
    public static String browseCourseLabel = "Browse Course";
    public static String snippetzLabel = "Snippetz";
    public static String backToHomeLabel = "Back to Home";
    public static String gameDetailsLabel = "Game Details";
    /**
     * Listed among the labels but holds an upper-case, underscore-separated value with no GA_
     * prefix.
     */
    public static String groupTagEvent = "GROUP_TAG_EVENT";
    public static String inAppContentLabel = "In App Content";



    public static String searchScreen = "GA_SEARCH_SCREEN";
    public static String profileScreen = "GA_PROFILE_SCREEN";
    public static String pushNotification = "GA_PUSH_NOTIFICATION";

    public static String cardNotificationIc = "GA_CARD_NOTIFICATION_IC";
    public static String cardNotificationApproval = "GA_CARD_NOTIFICATION_APPROVAL";
    public static String cardNotificationRequest = "GA_CARD_NOTIFICATION_REQUEST";
    public static String cardNotificationSurvey = "GA_CARD_NOTIFICATION_SURVEY";
    public static String cardNotificationPoll = "GA_CARD_NOTIFICATION_POLL";
    public static String cardActionTaken = "GA_CARD_ACTION_TAKEN";

    public static String buzzNotificationScreen = "GA_BUZZ_NOTIFICATION_SCREEN";
    public static String buzzNotificationClickedEvent = "GA_BUZZ_NOTIFICATION_CLICKED_EVENT";

    public static String favoritesScreen = "GA_FAVORITES_SCREEN";
    public static String addFavouritesEvent = "GA_ADD_FAVOURITES";

    public static String hashTagScreen = "GA_HASH_TAG_SCREEN";
    public static String hashTagItemsClickedEvent = "GA_HASH_TAG_ITEMS_CLICKED_EVENT";

    /**
     * The bulletin board values carry an IC segment after the prefix, matching the QG_ pair in
     * QgEventKeys.
     */
    public static String bulletinBoardHamburgerMenu = "GA_IC_BULLETIN_BOARD_HAMBURGER_MENU";
    public static String bulletinBoardLinkClicked = "GA_IC_BULLETIN_BOARD_LINK_CLICKED";

    public static String activeUsersScreen = "GA_ACTIVE_USERS_SCREEN";

    public static String chatScreen = "GA_CHAT_SCREEN";
    public static String createGroupEvent = "GA_CREATE_GROUP_EVENT";


    public static String discussionForumScreen = "GA_DISCUSSION_FORUM_SCREEN";
    public static String likePostEvent = "GA_LIKE_ON_THE_POST";
    public static String createDiscussionForumEvent = "GA_CREATE_DISCUSSION_FORUM";
    public static String commentPostEvent = "GA_COMMENT_ON_THE_POST";
    public static String replyCommentEvent = "GA_REPLY_ON_THE_COMMENT";

}
