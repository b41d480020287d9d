/*
 * Declares the Retrofit endpoints of the main learning service. Each method becomes an HTTP call
 * through the Retrofit instance that RetrofitClient builds, which adds the authorization header
 * and parses replies with a lenient Gson. Most methods take their target as an @Url argument, so
 * the caller builds the full path and query string and Retrofit only resolves it against the base
 * URL. Replies come back either as raw JsonObject or JsonArray trees for the caller to walk, or as
 * typed objects that Gson fills from the body. Each returned Call can run once, by execute or
 * enqueue; running it again needs clone().
 */
package com.telvero.ml.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvero.ml.dbpojo.dashboard.DashboardResponse;
import com.telvero.ml.dbpojo.response.PostListResponse;
import com.telvero.ml.infotainment.InfotainmentResponse;
import com.telvero.ml.pojo.Certificate.CertificateData;
import com.telvero.ml.pojo.CompletedCourseData;
import com.telvero.ml.pojo.LMSApprovalResponse;
import com.telvero.ml.pojo.MyContributionData.ContributionData;
import com.telvero.ml.pojo.OJE.OJEResponsePojo;
import com.telvero.ml.pojo.ProfileRefreshData.ProfileOnRefreshResponse;
import com.telvero.ml.pojo.StarRatingResponse;
import com.telvero.ml.pojo.bookmarks.BookmarksData;
import com.telvero.ml.pojo.calendarevent.CalendarEventData;
import com.telvero.ml.pojo.explore.ExplorePageData;
import com.telvero.ml.pojo.lmsdata.LMSSelfData;
import com.telvero.ml.pojo.lmsevent.LMSEventPojo;
import com.telvero.ml.pojo.lmsteamdata.LMSTeamData;
import com.telvero.ml.pojo.memberMessage.MemberMessagePojo;
import com.telvero.ml.pojo.notes.NotesData;
import com.telvero.ml.pojo.pointsbreakup.PointsData;
import com.telvero.ml.vo.IgniterInfo;
import com.telvero.ml.vo.chat4.ChatUserResponse;
import com.telvero.ml.vo.homenotification.NotificationHome;
import com.telvero.ml.vo.notificationlist.NotificationResponse;
import com.telvero.ml.vo.dashboard.DashboardData;
import com.telvero.ml.ws.drivecontent.DriveMain;
import com.telvero.ml.ws.wslearningupdates.LearningUpdates;
import com.telvero.ml.ws.wsuserlikesdata.LikesData;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiInterface {

    /**
     * The fixed Content-Type header goes with a body that the Gson converter writes from the
     * JsonObject as JSON text.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST
    Call<JsonObject> addPostToServer(@Url String mUrl,@Body JsonObject data);


    // Leaderboard
    @GET
    Call<DashboardResponse> getLeaderBoardData(@Url String mUrl);

    @GET("/main/{subPath}/Allinone.rest.php?=")
    Call<JsonObject> getExploreDataJSON(@Path("subPath") String subPath,
                                 @Query("switch") String switchId,
                                 @Query("session_key") String session_key);

    /**
     * Overloaded with the GET version below. Retrofit reads each method's own annotations, so this
     * one posts the array as a JSON body and the other sends a plain GET with no body.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST
    Call<JsonObject> getDataCommon(@Url String mUrl,@Body JsonArray jsonArray);

    @GET
    Call<JsonObject> getDataCommon(@Url String mUrl);

    @FormUrlEncoded
    @POST
    Call<JsonObject> calVerifyToken(@Url String mUrl,
                               @Field("version") String versionName,
                               @Field("deviceName") String manufactureid,
                               @Field("deviceType") String devicetype,
                               @Field("deviceToken") String tokenId,
                               @Field("packageId") String bundleId,
                               @Field("loginTime") String loginTime,
                               @Field("resolution") String resolution);


    /**
     * The file is sent as one ready-made part carrying its own name and content type, and each map
     * entry becomes a further part named by its key; a null key or value in the map makes Retrofit
     * throw while building the request.
     */
    @Multipart
    @POST
    Call<JsonObject> submitPostUpdatesMultiPartProfile(@Url String mUrl,
                                                @Part MultipartBody.Part file,
                                                @PartMap Map<String, RequestBody> params);

    @POST
    Call<JsonObject> submitPostUpdatesProfile(
            @Url String mUrl,
            @Body Map<String, RequestBody> params);


    @GET
    Call<JsonObject> getProfilePageData(
            @Url String url
    );


    @FormUrlEncoded
    @POST
    Call<JsonObject> getOtp(
            @Url String mUrl,
            @Field("userName") String userName,
            @Field("language") String language,
            @Field("resend") String resend
    );

    /**
     * The wire names are what the server matches, not the Java parameter names: the "imei" field
     * carries otherParams and "deviceName" carries manufactureid.
     */
    @FormUrlEncoded
    @POST
    Call<JsonObject> verifyOtp(
            @Url String mUrl,
            @Field("userName") String userName,
            @Field("otp") String otp,
            @Field("imei") String otherParams,
            @Field("identifier") String identifier,
            @Field("version") String versionName,
            @Field("deviceName") String manufactureid,
            @Field("deviceType") String devicetype,
            @Field("deviceToken") String tokenId,
            @Field("packageId") String bundleId
    );


    @GET
    Call<CertificateData> getCertificatesData(@Url String mUrl);

    @GET
    Call<JsonObject> getNotifications(@Url String mUrl);

    /**
     * Several field names differ from their parameters: "countryName" takes country,
     * "custContactNo" takes mobile and "optDetails" takes optDetail.
     */
    @FormUrlEncoded
    @POST
    Call<JsonObject> SaveSuperIgniterData(@Url String mUrl,
                                     @Field("customerName") String customerName,
                                     @Field("countryName") String country,
                                     @Field("custContactNo") String mobile,
                                     @Field("custContactDetails") String details,
                                     @Field("optDetails") String optDetail
    );

    @GET
    Call<IgniterInfo> getSuperIgniterData(@Url String mURL);

    /**
     * The "pUpdate" form field is filled from the buzzCount argument.
     */
    @FormUrlEncoded
    @POST
    Call<JsonObject> setFlashRead(@Url String mUrl,
                                  @Field("courseID") String courseID,
                                  @Field("cardID") String cardId,
                                  @Field("pUpdate") String buzzCount
    );

    @GET
    Call<StarRatingResponse> getStarRatingData(@Url String mUrl);

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST
    Call<JsonObject> submitDataToServer(@Url String mURl, @Body JsonObject data);

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST
    Call<JsonObject> submitAppRatingFeedback(@Url String mURl, @Body JsonObject data);

    /**
     * With Call<Void>, Retrofit discards the response body and only the status and headers reach
     * the caller, unlike updateRequest below, which parses the body into a JsonObject.
     */
    @GET
    Call<Void> updateRequest1(@Url String mUrl);

    @GET
    Call<JsonObject> updateRequest(@Url String mUrl);

    /**
     * With Object as the target type, Gson builds generic structures: objects become maps, arrays
     * become lists and numbers become Double, so the caller has to cast.
     */
    @GET
    Call<Object> getBoatListData(@Url String url);

    @GET
    Call<LMSSelfData> getLMSSelfData(@Url String regUrl);

    @GET
    Call<LMSTeamData> getLMSTeamData(@Url String regUrl);

    @GET
    Call<LMSEventPojo> getLMSEvents(@Url String regUrl);

    @GET
    Call<CalendarEventData> getLMSCalendarData(@Url String regUrl);


    /**
     * The reply must be a top-level JSON array; a top-level object fails conversion and reaches
     * the caller as a failure instead of a response.
     */
    @GET
    Call<JsonArray> getTargetGroupData(@Url String url);

    /**
     * The "stream_question" field is filled from the isSave argument.
     */
    @FormUrlEncoded
    @POST
    Call<com.telvero.ml.dbpojo.auth.AuthResponse> getStreamQN(@Url String url,
                                              @Field("stream_id") String streamID,
                                              @Field("stream_question") String isSave);


    @GET
    Call<LMSApprovalResponse> getLMSApprovals(@Url String getApprovalUrl);

    @GET
    Call<com.telvero.ml.vo.course.CourseListResponse> getSurveyListingData(@Url String path);

    @GET
    Call<JsonObject> getOjeLearnerList(@Url String  ojeLearnerListPath);

    @GET
    Call<OJEResponsePojo> getOjes(@Url String  getOjesPath);

    @GET
    Call<InfotainmentResponse> getInfotainments(@Url String  getInfotainmentPath);

    @GET
    Call<com.telvero.ml.vo.reportee.ManagerReporteeResponse> getManageReporteeData(@Url String  getInfotainmentPath);


    @GET
    Call<DriveMain> getAllDriveData(@Url String url);

    @GET
    Call<BookmarksData> getBookmarksData(@Url String url);

    @GET
    Call<PostListResponse> getPostData(@Url String url);

    @GET
    Call<NotesData> getNotesData(@Url String url);

    @GET
    Call<ExplorePageData> getExploreData(@Url String url);

    @GET
    Call<DashboardData> getMyCoursesData(@Url String url);

    @GET
    Call<ChatUserResponse> getActiveUserListData(@Url String mUrl);

    @GET
    Call<CompletedCourseData> getCompletedCourseData(@Url String mUrl);

    @GET
    Call<JsonObject> getCourseDetailsData(@Url String mUrl);

    @GET
    Call<JsonObject> getDiscussionForumData(@Url String mUrl);

    @GET
    Call<NotificationHome> getHomeNotificationListData(@Url String mUrl);

    @GET
    Call<NotificationResponse> getHomeNotificationTabListData(@Url String mUrl);

    @GET
    Call<ContributionData> getMyContriData(@Url String mUrl);

    @GET
    Call<LearningUpdates> getPeerUpdateData(@Url String mUrl);

    @GET
    Call<PointsData> getPointsBreakUpData(@Url String mUrl);

    @GET
    Call<ProfileOnRefreshResponse> getProfileOnRefreshData(@Url String mUrl);

    @GET
    Call<LikesData> getUserLikesData(@Url String mUrl);

    /**
     * Sends "user_id" and "message" as form fields and parses the reply into MemberMessagePojo.
     */
    @FormUrlEncoded
    @POST
    Call<MemberMessagePojo> sendMessageToMember(@Url String mUrl,
                                                @Field("user_id") String userId,
                                                @Field("message") String message);
}
