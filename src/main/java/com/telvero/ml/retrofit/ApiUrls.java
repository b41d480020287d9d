/*
 * Holds the endpoint URLs for the bot, survey, poll, chat, event and LMS services, each made by
 * joining a base address from the app preferences with a fixed path and query. The strings are
 * computed once, when the single instance is constructed, so they reflect the preferences at that
 * moment. reset() drops the instance, and the next getInstance() rebuilds every URL from the
 * current values. Some URLs carry literal marker text in place of a value.
 */
package com.telvero.ml.retrofit;

import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.common.AppHelper;

public class ApiUrls {

  /**
   * Field initializers run top to bottom, so this must stay above chatHistoryUrl; if it were
   * declared below, it would still be null there and the URL would end in "boundDate=null".
   */
  public String boundDate = "BOUND_DATE_VALUE";


  public String approvalCountUrl = AppPreferences.getPrefOrEmpty("BOT_URL") + "/api/v1/user/approval/count?status=3040";
  public String botDetailsUrl = AppPreferences.getPrefOrEmpty("BOT_URL") + "/api/v1/user/bot/details";
  public String surveyUrl = AppPreferences.getPrefOrEmpty("SURVEY_URL")+"/api/v1/user/survey";
  public String pollUrl = AppPreferences.getPrefOrEmpty("POLL_URL")+"/api/v1/user/poll";
  public String surveySubmissionUrl = AppPreferences.getPrefOrEmpty("SURVEY_URL")+"/api/v1/user/survey/submission";
  public String pollSubmissionUrl = AppPreferences.getPrefOrEmpty("POLL_URL")+"/api/v1/user/poll/submission";

  /**
   * Both values are marker text joined into botSearchUrl and searchUserUrl, giving for example
   * "...searchText=search_word&skip=0&limit=30", so they too must be declared before those URLs.
   */
  public String searchPeopleOffset = "search_people_offset";
  public String searchWord = "search_word";

  //GROUP URLS

  public String groupV2Url = AppPreferences.getPrefOrEmpty("CHAT_URL") + "/api/v2/group";
  public String chatAttachmentUrl = AppPreferences.getPrefOrEmpty("CHAT_URL") + "/api/v1/chat/attachment";
  public String removeGroupUserUrl = AppPreferences.getPrefOrEmpty("CHAT_URL") + "/api/v1/group/user/remove";
  public String leaveGroupUrl = AppPreferences.getPrefOrEmpty("CHAT_URL") + "/api/v1/group/user/leave";
  public String groupUrl = AppPreferences.getPrefOrEmpty("CHAT_URL") + "/api/v1/group";
  public String addGroupUserUrl = AppPreferences.getPrefOrEmpty("CHAT_URL") + "/api/v1/group/user/add";

  // SEARCH
  public String activeUsersUrl = AppPreferences.getPrefOrEmpty("CHAT_URL")+"/api/v1/user/active";
  public String botSearchUrl = AppPreferences.getPrefOrEmpty("BOT_URL")+"/api/v1/user/bot/search?searchText="+searchWord+"&skip=0&limit=30";
  /**
   * Unlike the other URLs, the company URL is joined straight to "api/..." with no slash, so the
   * result is well formed only if the stored URL already ends with "/".
   */
  public String searchUserUrl = AppPreferences.getUserCompanyUrl(MlearningApplication.getAppContext())+"api/v1/searchUserByName?offset="+searchPeopleOffset+"&limit=10&search="+searchWord;

  // CHAT
  public String recentHistoryUrl = AppPreferences.getPrefOrEmpty("CHAT_URL")+ "/api/v1/chat/history/recent?limit=300&skip=0";
  public String chatHistoryUrl = AppPreferences.getPrefOrEmpty("CHAT_URL")+ "/api/v2/chat/history?limit=50&skip=0&boundDate="+boundDate;
  public String avCallUrl = AppPreferences.getPrefOrEmpty("CHAT_URL")+ "/api/v1/chat/av/call";

  //EVENTS
  public String eventDetailsUrl = AppPreferences.getPrefOrEmpty("EVENT_MANAGER_URL")+"/api/v1/user/eventdetails?skip=0&limit=20&isUser=true&eventId="+AppHelper.eventIdKey;

  /**
   * The AppHelper key constants are read once, when the instance is built, and joined into the
   * query as they stand.
   */
  public String eventResponseUrl = AppPreferences.getPrefOrEmpty("EVENT_MANAGER_URL")+"/api/v1/user/response?responseCode="+ AppHelper.responseCodeKey+"&eventId="+ AppHelper.eventIdKey;

  // LMS
  public String lmsEnrolledUrl = AppPreferences.getPrefOrEmpty("LMS_URL") + "/api/employee/fetch_event/palmleaf/?event_type=enrolled";
  public String lmsMissedUrl = AppPreferences.getPrefOrEmpty("LMS_URL") + "/api/employee/fetch_event/palmleaf/?event_type=missed";
  public String lmsCompletedUrl = AppPreferences.getPrefOrEmpty("LMS_URL") + "/api/employee/fetch_event/palmleaf/?event_type=completed";
  public String lmsTrendingUrl = AppPreferences.getPrefOrEmpty("LMS_URL") + "/api/employee/fetch_event/palmleaf/?event_type=trending";
  public String lmsRelevantUrl = AppPreferences.getPrefOrEmpty("LMS_URL") + "/api/employee/fetch_event/palmleaf/?event_type=relevant";
  public String lmsPalmleafUrl = AppPreferences.getPrefOrEmpty("LMS_URL") + "/api/employee/palmleaf";
  public String trainingDetailsUrl = AppPreferences.getPrefOrEmpty("LMS_URL") + "/api/manager_team/training_detailsv2/palmleaf";
  public String eventV2Url = AppPreferences.getPrefOrEmpty("LMS_URL") + "/api/employee/event_v2/palmleaf";

  // SINGLETON DESIGN PATTERN
  private static ApiUrls instance;
  /**
   * Creates the instance on the first call and returns the same one afterwards, so every URL stays
   * fixed until reset() is called.
   */
  public static ApiUrls getInstance(){
    if(instance== null){
      instance = new ApiUrls();
      return instance;
    }else{
      return instance;
    }
  }

  /**
   * Always returns null, so its result is no instance; call getInstance() afterwards to get
   * freshly built URLs.
   */
  public static ApiUrls reset(){
    instance = null;
    return instance;
  }

  private ApiUrls(){

  }

}
