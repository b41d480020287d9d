/*
 * Declares Retrofit endpoints for the chat, bot, approval, event, search and travel services,
 * whose addresses ApiUrls builds from separate preference keys. Every method takes its full target
 * as an @Url argument, so one Retrofit from RetrofitFactory can reach hosts other than its own
 * base URL. Request data goes as JsonObject bodies written by Gson, multipart parts or form
 * fields. Replies come back as raw JsonObject, unparsed ResponseBody, or typed classes that Gson
 * fills.
 */
package com.telvero.ml.retrofit;

import com.google.gson.JsonObject;
import com.telvero.ml.dbpojo.events.EventsData;
import com.telvero.ml.travelbot.Itinerary.model.ItineraryResponse;
import com.telvero.ml.travelbot.data.TravelResponse;
import com.telvero.ml.travelbot.preferences.response.PreferenceResponse;
import com.telvero.ml.vo.approval.ApprovalResponse;
import com.telvero.ml.vo.chat2.ChatHistoryResponse;
import com.telvero.ml.vo.activeusers.ActiveUsersResponse;
import com.telvero.ml.vo.comment.CommentEnvelope;
import com.telvero.ml.vo.event.EventDetails;
import com.telvero.ml.vo.approval2.BotButtonResponse;
import com.telvero.ml.vo.bots.SearchResponse;
import com.telvero.ml.ws.BotDetails;
import com.telvero.ml.ws.BotOptionsDataSet.BotOptionData;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiInterface {


    @GET
    Call<JsonObject> getAPIResponseInJson(@Url String mUrl);

    /**
     * Even without an explicit header, the Gson converter labels the body as JSON in UTF-8.
     */
    @POST
    Call<JsonObject> sendDataAsPOST(@Url String mUrl,@Body JsonObject dataObject);

    @PUT
    Call<JsonObject> sendDataAsPUT(@Url String mUrl,@Body JsonObject dataObject);

    @GET
    Call<ResponseBody> getAllMediaDownload(@Url String mUrl);

    @GET
    Call<ApprovalResponse> getApprovalBotData (@Url String mUrl);

    /**
     * botId is appended as a query parameter after any query the URL already carries.
     */
    @GET
    Call<BotDetails> getApplicationBotData (@Url String mUrl, @Query("botId") String id);

    @GET
    Call<BotButtonResponse> getHomePageData (@Url String mUrl);

    @Multipart
    @POST
    Call<JsonObject> createGroupForChat(@Url String mUrl, @Part MultipartBody.Part file, @PartMap Map<String, RequestBody> params);

    @Multipart
    @POST
    Call<JsonObject> sendMediaForChat(@Url String mUrl, @Part MultipartBody.Part file);

    @GET
    Call<BotDetails> getSurveyPollData (@Url String mUrl,@Query("id") String id);

    @GET
    Call<ChatHistoryResponse> getChatUserListWithHistory (@Url String mUrl);

    /**
     * Gson supplies no string converter, so Retrofit sends the JSONArray through toString(); an
     * array of "a" and "b" goes out as the URL-encoded text ["a","b"].
     */
    @GET
    Call<ActiveUsersResponse> getActiveUserList (@Url String mUrl, @Query("userIds") JSONArray array);

    @GET
    Call<BotOptionData> getBotMenuOptionsData (@Url String mUrl);

    @HTTP(method = "DELETE", hasBody = true)
    @Headers("Content-Type: application/json;charset=UTF-8")
    Call<JsonObject> leaveFromGroup(@Url String mUrl, @Body JsonObject pollSurveyData);

    @POST
    Call<JsonObject> postGoogleSignINData(@Url String mUrl, @Body JsonObject data);

    @POST
    Call<JsonObject> getUserSessionForCall(@Url String mUrl, @Body JsonObject data);

    @HTTP(method = "DELETE", hasBody = true)
    @Headers("Content-Type: application/json;charset=UTF-8")
    Call<JsonObject> deleteMemberFromGroup(@Url String mUrl, @Body JsonObject data);

    @HTTP(method = "DELETE", hasBody = true)
    @Headers("Content-Type: application/json;charset=UTF-8")
    Call<JsonObject> deleteGroup(@Url String mUrl, @Body JsonObject pollSurveyData);

    /**
     * Uses the same multipart layout as createGroupForChat, but sends it with PUT.
     */
    @Multipart
    @PUT
    Call<JsonObject> updateGroupDetails(@Url String mUrl, @Part MultipartBody.Part file, @PartMap Map<String, RequestBody> params);

    /**
     * The "language" form field is filled from the argument named baseurl.
     */
    @FormUrlEncoded
    @POST
    Call<JsonObject> getOtp(
            @Url String mUrl,
            @Field("userName") String userName,
            @Field("language") String baseurl
    );

    /**
     * Overloaded with the two-argument getEventDetails below; the two share a name but differ in
     * parameters and reply type.
     */
    @GET
    Call<EventsData> getEventDetails (@Url String mUrl);

    @GET
    Call<SearchResponse> getLMSEvents (@Url String mUrl);

    @GET
    Call<SearchResponse> getRequestSearch (@Url String mUrl);

    @GET
    Call<ItineraryResponse> getTravelCitySearch (@Url String regUrl);

    /**
     * Fully qualified because the simple name TravelResponse is already taken by the imported
     * class that getTravelRequestDetails returns.
     */
    @GET
    Call<com.telvero.ml.travelbot.purpose.response.TravelResponse> getTravelPINSearch (@Url String regUrl);

    @GET
    Call<PreferenceResponse> getTravelPreferences (@Url String regUrl);

    @GET
    Call<TravelResponse> getTravelRequestDetails (@Url String regUrl);

    @GET
    Call<EventDetails> getEventDetails (@Url String regUrl, @Query("eventId") String eventId);

    @PUT
    Call<JsonObject> putEventActionCode(@Url String mUrl);

    @PUT
    Call<JsonObject> callAcceptRejectAPI(@Url String mUrl, @Body JsonObject bodyData);

    @GET
    Call<CommentEnvelope> getApprovalApplicationComment (@Url String url, @Query("requestId") String requestId);

    @GET
    Call<JsonObject> getRequestToGetCatrgorydata(@Url String mUrl);

    @GET
    Call<JsonObject> getManagerApprovalsData (@Url String url, @Query("requestId") String requestId);

    @GET
    Call<JsonObject> getManagerApprovalsDataDirect (@Url String url);

    @PUT
    Call<JsonObject> sendCommentData (@Url String url, @Body JsonObject object);

    @PUT
    Call<JsonObject> sendApprovalData (@Url String url, @Body JsonObject object);
}
