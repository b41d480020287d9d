/*
 * Receives Firebase Cloud Messaging data messages and turns each one into a screen or a system
 * notification. The data map is read as JSON, and if the user is logged in the message is
 * dispatched on its "source" field. Some sources start an activity straight away: flash cards,
 * incoming calls, alert surveys, typed bulletins and snippet courses. The rest call
 * showNotification, which picks the Intent through a prepare helper plus course-type overrides and
 * posts the notice. Per-message values live in instance fields that must be set before
 * showNotification runs, while static counters and chatSenders persist across messages to build
 * running counts.
 */
package com.telvero.ml.fcmservices;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.telvero.ml.activities.ApprovalActivity;
import com.telvero.ml.activities.ApprovalCommentActivity;
import com.telvero.ml.activities.ApprovalManagerActivity;
import com.telvero.ml.activities.ApprovalRequestDescriptionActivity;
import com.telvero.ml.activities.BotActionActivity;
import com.telvero.ml.activities.BulletinGCMActivity;
import com.telvero.ml.activities.CourseDetailsFromGCMActivity;
import com.telvero.ml.activities.EventDetailsActivity;
import com.telvero.ml.activities.NewFlashScreenActivity;
import com.telvero.ml.activities.PostDetailsActivityNew;
import com.telvero.ml.activities.PushNotificationReporteeDetails;
import com.telvero.ml.activities.SnippetNotification;
import com.telvero.ml.activities.StreamGCMActivity;
import com.telvero.ml.activities.SurveyFormActivity;
import com.telvero.ml.activities.TaskManagerAction;
import com.telvero.ml.activities.WriteChatGCMActivity;
import com.telvero.ml.activities.WriteReviewActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.audiovideochat.IncomingAudioVideoGCMActivity;
import com.telvero.ml.audiovideochat.VideoChatScreen;
import com.telvero.ml.audiovideochat.VoiceOnlyActivity;
import com.telvero.ml.chatutil.ChatHistoryManager;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.dbpojo.ParcelableRecord;
import com.telvero.ml.dbpojo.ProfileSummary;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.pojo.flash.FlashData;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.CourseDatabase;
import com.telvero.ml.utils.JsonUtils;
import com.telvero.ml.utils.ParcelHelper;
import com.telvero.ml.vo.homenotification.Details;
import com.telvero.ml.vo.homenotification.Payload;
import com.telvero.ml.vo.notificationevent.ResponseEvent;
import com.telvero.ml.vo.notofygroup.UserResponsibleDetails;

import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields are written by onMessageReceived and read by showNotification and the helper
 * methods, so every branch must fill the fields its helper reads before calling it.
 */
public class ComvivaFirebaseMessagingService extends FirebaseMessagingService {
	/**
	 * Counters for repeated notices of one source. This class only increments them, so from the
	 * second message of a source on, that notice shows a running count.
	 */
	public static int approvalCount;
	public static int requestUpdateCount;
	/**
	 * Ids of chat senders or groups seen so far. Once it holds more than one id, chat notices open
	 * the main screen and show a summary text.
	 */
	public static HashSet<String> chatSenders = new HashSet<String>();
	public static int chatNotificationCount;
	public static int commentCount;
	public static int taskCount;
	public static int pendingCount;
	/**
	 * Set from the clock on each message. It is the PendingIntent request code, and the
	 * notification id for sources without a fixed id.
	 */
	public int notificationId;
	/**
	 * The Intent that showNotification wraps in a PendingIntent; whichever step assigns it last
	 * decides what a tap opens.
	 */
	private Intent intent;

	final int smallIconRes = R.drawable.app_icon;

	/**
	 * Payload values filled only by the branch for their source; other branches leave them as they
	 * were.
	 */
	private String streamIp, streamId, message, mediaUrl, publishType, title, botId, customUrl,
			customUrlCaption, campaignUrl, notificationTitle;

	String source;

	String vehicleType, courseId, courseCode, managerMessage, userId,
			courseType, formId, formUrl, surveyName, surveyId, postId;
	private String showRating;
	private CourseDatabase databaseHelper;
	private ProfileSummary courseRecord;
	private Details details;
	/**
	 * Call start time in epoch milliseconds from the payload, compared with receivedTime to drop
	 * stale call invites.
	 */
	private long callInitTime;
	private long receivedTime;
	private String callStatus;
	private String callSessionId;
	private String callToken;
	private String callerName;
	private String callerPicture, communicationType;
	/**
	 * Raw JSON of a FLASHCARD message, kept for showFlashCard to parse.
	 */
	private String flashJson;

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage){
		// The cast keeps the low 32 bits of the millisecond clock, so the value may be negative
		// but differs between messages received in different milliseconds.
		notificationId = (int) System.currentTimeMillis();
		try {
			Log.d("fcm notification", "From: " + remoteMessage.getFrom());
		} catch (Exception e){
			ThrowableExtension.printStackTrace(e);
		}
		try {
			// Only messages with a data payload are handled; a notification-only message does
			// nothing here.
			if (remoteMessage.getData().size() > 0) {
				AppLog.logDebug("Message data payload: " + remoteMessage.getData());
				Map<String, String> dataMap = remoteMessage.getData();
				// Every value in the map is a string, so nested objects such as "details" arrive
				// as JSON text and are parsed again with Gson below.
				JSONObject jObj = new JSONObject(dataMap);
				Log.e("JSON_OBJECT", jObj.toString());
				AppLog.logDebug("Message data payload: " + jObj.toString());
				// Read before the login check; a non-empty value replaces the app name as the
				// notification title.
				notificationTitle = JsonUtils.getStringOrEmpty(jObj,
						"notificationTitle");
				if (AppPreferences.isUserLoggedIn(getApplicationContext())) {
					courseType = JsonUtils.getStringOrEmpty(jObj, "course_type");
					// Cleared so an earlier message's post id cannot redirect this one; only the
					// fallback branch reads it again.
					postId = null;

					message = JsonUtils.getStringOrEmpty(jObj, "message");
					source = JsonUtils.getStringOrEmpty(jObj, "source");
					receivedTime = System.currentTimeMillis();
					// This check is separate from the chain below, so an EVENT_MANAGER message
					// also reaches the final fallback branch. There, with no valid course_type and
					// no post_id, showNotification keeps this event Intent; a valid course_type
					// replaces it.
					if(source.equalsIgnoreCase("EVENT_MANAGER")){

						Gson gson = new Gson();
						ResponseEvent data = gson.fromJson(jObj.toString(),
								ResponseEvent.class);

						intent = new Intent(this, EventDetailsActivity.class);
						intent.putExtra("EVENT_ID", data.getId());
						intent.putExtra("EVENT_NAME", data.getTitle());
						intent.putExtra("RESPONSE_CODE", -1);

					}
					if (source.equalsIgnoreCase("FLASHCARD")){
						flashJson = jObj.toString();
						showFlashCard();
					} else if (source.equalsIgnoreCase("CHAT")) {
						try {

							Gson gson = new Gson();
							com.telvero.ml.vo.notofygroup.Details data = gson
									.fromJson(
											JsonUtils.getStringOrEmpty(jObj,
													"details"),
											com.telvero.ml.vo.notofygroup.Details.class);
							UserResponsibleDetails usDetails = gson
									.fromJson(
											JsonUtils
													.getStringOrEmpty(
															jObj,
															"userResponsibleDetails"),
											UserResponsibleDetails.class);
							if (data != null) {
								communicationType = data.getCommunicationType();

								// Call invites never produce a notification; they either open the
								// incoming-call screen, auto-reject, or close open call screens.
								if (communicationType.equals("VIDEO_CALL") || communicationType.equals("AUDIO_CALL")) {
									callInitTime = data.getCallInitTime();
									callStatus = data.getCallStatus();
									if (callStatus != null) {
										if (callStatus.equals("INIT")) {
											// Integer division truncates: a gap of 12,400 ms gives
											// 12 and rings, while a gap of 20,000 ms gives 20 and
											// the invite is treated as expired.
											long diffSeconds = (receivedTime - callInitTime) / 1000;
											if (diffSeconds <= 15) {
												callSessionId = data.getCallSessionId();
												// If another call is already active, the invite is
												// answered with REJECTED and nothing is shown.
												if (!isCallInProgress()) {
													callToken = data.getCallToken();
													callerName = usDetails.getFirstName() + " " + usDetails.getLastName();
													callerPicture = usDetails.getProfilePicture();
													prepareCallIntent(communicationType);
												} else {
													AppHelper.sendCallResponse(getApplicationContext(), callSessionId, "REJECTED");
												}
											} else {
												finishIncomingCall();
											}
										} else {
											finishIncomingCall();
										}
									}
								} else {
									// Plain chat messages use one fixed notification id, so each
									// new chat notice replaces the previous one.
									showNotification(message, data, null, usDetails, 6681);
								}
							}
						} catch (JsonSyntaxException e) {
							ThrowableExtension.printStackTrace(e);
						}
					} else if (source.equalsIgnoreCase("APPROVAL")) {

						Gson gson = new Gson();
						details = gson.fromJson(
								JsonUtils.getStringOrEmpty(jObj, "details"),
								Details.class);

						// The first approval shows the server text and then sets the count to 1.
						// The second pre-increments to 2 and shows "2 " plus the string resource,
						// replacing the first notice because id 6674 is fixed.
						if (approvalCount >= 1) {
							showNotification((++approvalCount) + " "
									+ getString(R.string.aproval_pending_notification_message), null, details, null, 6674);
						} else {
							showNotification(message, null, details, null, 6674);
							approvalCount++;
						}
					}
					else if (source.equalsIgnoreCase("REQUEST_COMMENT")) {

						Gson gson = new Gson();
						details = gson.fromJson(
								JsonUtils.getStringOrEmpty(jObj, "details"),
								Details.class);

						// Same counting scheme as approvals, but the server message text is reused
						// with the count in front.
						if (commentCount >= 1) {
							showNotification((++commentCount) + " " + message, null, details, null, 6677);
						} else {
							showNotification(message, null, details, null, 6677);
							commentCount++;
						}
					}

					else if (source.equalsIgnoreCase("REQUEST_UPDATE")) {
						Gson gson = new Gson();
						details = gson.fromJson(
								JsonUtils.getStringOrEmpty(jObj, "details"),
								Details.class);

						// Same counting scheme; here the count is joined straight onto the
						// resource text.
						if (requestUpdateCount >= 1) {
							showNotification(++requestUpdateCount + getString(R.string.notification_request_update), null, details, null, 6676);
						} else {
							showNotification(message, null, details, null, 6676);
							requestUpdateCount++;
						}
					} else if (source.equalsIgnoreCase("TASK_MANAGER") || source.equalsIgnoreCase("SALES_TASK")) {
						Gson gson = new Gson();
						details = gson.fromJson(
								JsonUtils.getStringOrEmpty(jObj, "details"),
								Details.class);

						if (taskCount >= 1) {
							showNotification((++taskCount) + " " + getString(R.string.message_task_assign), null, details, null, 6675);
						} else {
							showNotification(message, null, details, null, 6675);
							taskCount++;
						}
					} else if (source.equalsIgnoreCase("VIDEO_STREAM")) {

						streamIp = JsonUtils.getStringOrEmpty(jObj, "stream_ip");
						streamId = JsonUtils.getStringOrEmpty(jObj, "stream_id");

						// The stream screen is built from streamIp and streamId; the details
						// argument is not used for this source.
						showNotification(message, null, details, null, notificationId);
					} else if (source.equalsIgnoreCase("BULLETIN")) {
						mediaUrl = JsonUtils.getStringOrEmpty(jObj, "mediaUrl");
						publishType = JsonUtils.getStringOrEmpty(jObj, "type");
						customUrl = JsonUtils.getStringOrEmpty(jObj, "customUrl");
						customUrlCaption = JsonUtils.getStringOrEmpty(jObj, "customUrlCaption");
						title = JsonUtils.getStringOrEmpty(jObj, "title");
						campaignUrl = JsonUtils.getStringOrEmpty(jObj, "getCampaignByIdUrl");
						// A non-empty "type" opens the bulletin screen at once in flash mode; an
						// empty one posts a notification carrying the full bulletin payload
						// instead.
						if (!publishType.equals("")) {
							launchBulletin();
						} else {

							showNotification(message, null, details, null, notificationId);
						}
					} else if (source.equalsIgnoreCase("SURVEY")
							|| source.equalsIgnoreCase("POLL")) {
						botId = JsonUtils.getStringOrEmpty(jObj, "id");
						publishType = JsonUtils.getStringOrEmpty(jObj, "publishType");
						title = JsonUtils.getStringOrEmpty(jObj, "title");

						// ALERT opens the bot screen immediately with no notification; any other
						// publish type posts a notification that opens it.
						if (publishType != null
								&& publishType.equalsIgnoreCase("ALERT")) {
							prepareAlertIntent();
						} else {
							showNotification(message, null, details, null, notificationId);
						}

					} else if (!source.equalsIgnoreCase("PALMLEAF_SUPPORT")
							&& !source.equalsIgnoreCase(AppHelper.lmsApprovalType)) {

						courseId = JsonUtils
								.getStringOrEmpty(jObj, "course_id");
						vehicleType = JsonUtils.getStringOrEmpty(jObj,
								"vehicle_type");
						managerMessage = JsonUtils.getStringOrEmpty(jObj, "manager_message");
						userId = JsonUtils.getStringOrEmpty(jObj, "user_id");
						showRating = JsonUtils
								.getStringOrEmpty(jObj, "show_rating");
						courseCode = JsonUtils.getStringOrEmpty(jObj,
								"course_code");
						// Saves the course type as an app preference, where code outside this
						// service can read it.
						MlearningApplication.getInstance().setPreference(
								"course_type", courseType);
						postId = JsonUtils.getStringOrEmpty(jObj, "post_id");
						formId = JsonUtils.getStringOrEmpty(jObj, "form_id");
						surveyId = JsonUtils.getStringOrEmpty(jObj, "survey_id");
						formUrl = JsonUtils.getStringOrEmpty(jObj, "form_url");
						surveyName = JsonUtils.getStringOrEmpty(jObj,
								"survey_name");
						if (AppHelper.isValidString(courseType)) {
							// Snippet-type messages open the snippet screen directly, with the
							// payload's file and course fields copied into a Bundle.
							if (courseType.equalsIgnoreCase(AppHelper.snippetzType)) {
								Intent intent = new Intent(this,
										SnippetNotification.class);
								intent.addFlags(
										PendingIntent.FLAG_UPDATE_CURRENT);
								// NEW_TASK is needed because the activity is started from a
								// service context.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								Bundle data = new Bundle();

								data.putString(
										"details_id",
										JsonUtils.getStringOrEmpty(jObj,
												"details_id"));
								data.putString("course_id", courseId);
								data.putString("document_name",
										JsonUtils.getStringOrEmpty(jObj,
												"document_name"));
								data.putString("date",
										JsonUtils.getStringOrEmpty(jObj, "date"));
								data.putString(
										"display_order",
										JsonUtils.getStringOrEmpty(jObj,
												"display_order"));

								data.putString(
										"zip_file_size",
										JsonUtils.getStringOrEmpty(jObj,
												"zip_file_size"));
								data.putString(
										"unzip_file_size",
										JsonUtils.getStringOrEmpty(jObj,
												"unzip_file_size"));
								data.putString("course_code", courseCode);
								data.putString(
										"download_url",
										JsonUtils.getStringOrEmpty(jObj,
												"download_url"));
								data.putString(
										"course_title",
										JsonUtils.getStringOrEmpty(jObj,
												"course_title"));

								intent.putExtras(data);
								startActivity(intent);
							} else {
								showNotification(message, null, details, null, notificationId);
							}

						} else {
							showNotification(message, null, details, null, notificationId);
						}
					}
				}

			}

		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		remoteMessage.getNotification();
	}

	/**
	 * A non-empty session key on either call screen means a call is active; both getters must
	 * return non-null for this check to work.
	 */
	private boolean isCallInProgress() {
		return !VideoChatScreen.getSessionKey().equals("") || !VoiceOnlyActivity.getCallSessionKey().equals("");
	}

	private static int defaultRequestCode = 101;

	/**
	 * Builds the tap Intent in three passes: first a source-specific helper, then post_id and
	 * course_type overrides, then the LMS-approval source. A later pass overwrites an earlier one.
	 * notiId decides whether the notice replaces an earlier one, and any exception drops the
	 * notice after printing its stack trace.
	 */
	public void showNotification(String message, com.telvero.ml.vo.notofygroup.Details record, Details details, UserResponsibleDetails usrDet, int notiId) {
		try {

			// PERSONAL chats are keyed by sender. A null chat type is first saved to local history
			// as a group record and then routed like a group chat.
			if (source.equalsIgnoreCase("CHAT") && record != null && usrDet != null) {

				if (record.getChatType() != null && record.getChatType().equalsIgnoreCase("PERSONAL")) {
					preparePersonalChatIntent(record, usrDet);
				} else if (record.getChatType() == null) {
					// save in local database
					ChatHistoryManager.getInstance().saveChatRecord(MlearningApplication.getInstance().getApplicationContext(),
							message, record.getGroupName(), record.getGroupId()
							, null, null, "GROUP",
							"SENT", 0, null);
					prepareChatIntent(record);
				} else {
					prepareChatIntent(record);
				}

			}

			if (source.equalsIgnoreCase("APPROVAL")) {
				prepareApprovalIntent(details);
			}

			if (source.equalsIgnoreCase("REQUEST_UPDATE")) {
				prepareRequestUpdateIntent(details);
			}

            if (source.equalsIgnoreCase("TASK_MANAGER") || source.equalsIgnoreCase("SALES_TASK")) {
                prepareTaskIntent(details);
            }

			// Both API branches call the same helper.
			if (source.equalsIgnoreCase("REQUEST_COMMENT")) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					prepareCommentIntent(details);
				} else {
					prepareCommentIntent(details);
				}
			}

			if (source.equalsIgnoreCase("VIDEO_STREAM")) {
				prepareStreamIntent();
			}

			if (source.equalsIgnoreCase("BULLETIN")) {
				prepareBulletinIntent();
			}

			if (source.equalsIgnoreCase("SURVEY") || source.equalsIgnoreCase("POLL")) {
				prepareSurveyIntent();
			}

			if (source.equalsIgnoreCase("PALMLEAF_SUPPORT")) {
				handlePalmleafSupport();
			}

			NotificationManager mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);

			// API 26 and above require a channel; calling this for an existing id leaves that
			// channel unchanged.
			if (android.os.Build.VERSION.SDK_INT >= 26) {
				String CHANNEL_ID = "Palmleaf_Channel";
				String name = getString(com.comviva.palmleaf.R.string.app_name);
				NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
				mNotificationManager.createNotificationChannel(mChannel);
			}

			// A post id overrides any source Intent; only fallback-branch messages can set it.
			if (postId != null && !postId.isEmpty()) {
				intent = new Intent(this, PostDetailsActivityNew.class);
				intent.putExtra("POSTID", postId);
			} else if (AppHelper.isValidString(courseType)
					&& courseType.equalsIgnoreCase("SURVEY")) {
				intent = new Intent(this, SurveyFormActivity.class);
				Bundle extras = new Bundle();
				extras.putString("form_id", formId);
				extras.putString("form_url", formUrl);
				extras.putString("survey_name", surveyName);
				extras.putString("survey_id", surveyId);
				intent.putExtra("from", AppHelper.notificationKey);
				intent.putExtras(extras);

			} else if (AppHelper.isValidString(courseType)) {
				if (AppHelper.profileNotificationType
						.equalsIgnoreCase(courseType)) {
					intent = new Intent(this, MainDrawerActivity.class);
					intent.putExtra(AppHelper.adminAnnouncementKey,
							"EditProfile");
					intent.putExtra("NotificationData", message);
				} else if (AppHelper.reminderOngoingType
						.equalsIgnoreCase(courseType)) {
					intent = new Intent(this, MainDrawerActivity.class);
					intent.putExtra(AppHelper.adminAnnouncementKey,
							AppHelper.adminAnnouncementKey);
					intent.putExtra("isShowAssignOngoing", message);
				} else if (AppHelper.reminderExploreType
						.equalsIgnoreCase(courseType)) {// Go To Explore
					intent = new Intent(this, MainDrawerActivity.class);
					intent.putExtra(AppHelper.adminAnnouncementKey,
							AppHelper.adminAnnouncementKey);
					intent.putExtra("isGoToExplore", message);
				} else if (AppHelper.peerAlertsType
						.equalsIgnoreCase(courseType)
						|| AppHelper.courseProgressAlertType
								.equalsIgnoreCase(courseType)) {
					intent = new Intent(this,
							PushNotificationReporteeDetails.class);
					intent.putExtra("peer_message", managerMessage);
					intent.putExtra("peer_userid", userId);

				} else if (courseId == null || courseId.isEmpty()) {
					intent = new Intent(this, MainDrawerActivity.class);
					intent.putExtra(AppHelper.adminAnnouncementKey,
							AppHelper.adminAnnouncementKey);
					intent.putExtra("NotificationData", message);
					intent.putExtra("FROM_CALLED", source);
				} else if (showRating != null && showRating.equals("1")) {

					try {
						databaseHelper = new CourseDatabase(
								getApplicationContext());
						databaseHelper.openWritableDatabase();
						courseRecord = databaseHelper.getLpView(Integer
								.valueOf(courseId));
						if (courseRecord != null) {
							String location = courseRecord.getLocation();
							if ("F".equals(location)) {
								prepareReviewIntent();
							} else {
								prepareCourseIntent();
							}

						} else {
							prepareReviewIntent();
						}
					} finally {

						// Runs even when the lookup throws, so the transaction opened above is
						// always ended.
						databaseHelper.finishTransaction();
					}
				} else {
					prepareCourseIntent();

				}
			}

			if (source.equalsIgnoreCase(AppHelper.lmsApprovalType)) {
				intent = new Intent(this, MainDrawerActivity.class);
				intent.putExtra(AppHelper.lmsApprovalType, true);
			}

           // For chat with more than one sender, the text becomes a summary: senders {a, b} with
           // the counter at 0 give "1 new Message from 2 user". For other sources record is null,
           // the check throws and is caught, and the plain message stays.
           String notificationMessage = message;
			try{
				if(record.getChatType() != null && source.equalsIgnoreCase("CHAT") && chatSenders.size() > 1)
				notificationMessage = (++chatNotificationCount)+" new Message from "+(chatSenders.size())+" user";
			}catch(Exception e){
				ThrowableExtension.printStackTrace(e);
			}
			long when = System.currentTimeMillis();
			String appTitle = getString(com.comviva.palmleaf.R.string.app_name);

			if(notificationTitle!=null && !notificationTitle.isEmpty()) {
				appTitle = notificationTitle;
			}

			// Tapping starts the target in a fresh task, clearing any existing task stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// notificationId as the request code gives each message its own PendingIntent, so
			// earlier notices keep their own extras.
			PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			// The support source delivers its Intent as a broadcast with a fixed request code
			// instead of starting an activity.
			if (source.equalsIgnoreCase("PALMLEAF_SUPPORT")) {
				contentIntent = PendingIntent.getBroadcast(getApplicationContext(), 10000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			Notification notification = new NotificationCompat.Builder(this, "Palmleaf_Channel")
					.setSmallIcon(R.drawable.app_small_icon)
					.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
							R.drawable.app_icon))
					.setColor(getResources().getColor(R.color.darkish_purple))
					.setTicker(notificationMessage)
					.setWhen(when)
					.setAutoCancel(true)
					.setContentTitle(appTitle)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
					.setContentIntent(contentIntent)
					.setContentText(notificationMessage).build();

			// Fixed ids make a source's new notice replace its old one; notificationId gives each
			// notice its own slot.
			mNotificationManager.notify(notiId, notification);
			// Settings the flags of notification

			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}catch (Exception e){
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * approvalCount is incremented after the first notice but before later ones. So the first
	 * approval opens the single-request screen (count 0), and the second (count 2) opens the
	 * manager list.
	 */
	private void prepareApprovalIntent(Details details) {
		if (approvalCount > 1) {
			intent = new Intent(getApplicationContext(),
					ApprovalManagerActivity.class);
		} else {
			intent = new Intent(getApplicationContext(),
					ApprovalRequestDescriptionActivity.class);

		}

		// The comments URL is preferred; the request URL is used only when it is null.
		String getNotificationUrl = details.getGetCommentsUrl();
		if (getNotificationUrl == null) {
			getNotificationUrl = details.getGetRequestUrl();
		}
		intent.putExtra("getRequestUrl", getNotificationUrl)
		.putExtra("request_id", details.getRequestId())
		.putExtra("onUpdateUrl", details.getOnUpdateUrl());

		AppPreferences.setPrefBoolean("CALLED_FROM_FCM", true);
	}

	/**
	 * A null details leaves intent as it was.
	 */
	private void prepareRequestUpdateIntent(Details details) {
		if (details != null) {

			intent = new Intent(getApplicationContext(), ApprovalActivity.class);
			intent.putExtra("getRequestUrl", details.getGetRequestUrl())
			.putExtra("request_id", details.getRequestId())
			.putExtra("INIT_COLOR", details.getBgColor())
			.putExtra("onUpdateUrl", details.getOnUpdateUrl());
			
			AppPreferences.setPrefBoolean("CALLED_FROM_FCM", true);
		}

	}

    private void prepareTaskIntent(Details details) {
        if (details != null) {

            intent = new Intent(getApplicationContext(), TaskManagerAction.class);
            intent.putExtra("getRequestUrl", details.getGetRequestUrl())
                    .putExtra("request_id", details.getRequestId())
                    .putExtra("onUpdateUrl", details.getOnUpdateUrl());

            // The flag records that the next screen was opened from a push message.
            AppPreferences.setPrefBoolean("CALLED_FROM_FCM", true);
        }

    }

	/**
	 * onUpdateUrl falls back to the onUpdate field when it is null.
	 */
	private void prepareCommentIntent(Details details) {
		intent = new Intent(getApplicationContext(),
				ApprovalCommentActivity.class);

		String updateUrl=details.getOnUpdateUrl();
		if(updateUrl==null){
			updateUrl=details.getOnUpdate();
		}

		intent.putExtra("getNotificationUrl", details.getGetCommentsUrl())
		.putExtra("request_id", details.getRequestId())
		.putExtra("onUpdateUrl", updateUrl);
		AppPreferences.setPrefBoolean("CALLED_FROM_FCM", true);
	}

	private void prepareReviewIntent() {
		intent = new Intent(getApplicationContext(), WriteReviewActivity.class);
		intent.putExtra("course_code", courseCode);
		// Concatenation turns the id into a string, giving "null" when courseId is null.
		intent.putExtra("course_id", courseId + "");
		intent.putExtra("from_review", "coursedetails");
	}

	/**
	 * Only a GROUP chat type contributes its group id to chatSenders. A null type adds "" instead,
	 * so all such messages count as one sender; the extras still carry the group id and type
	 * "GROUP".
	 */
	private void prepareChatIntent(com.telvero.ml.vo.notofygroup.Details details) {
		if (details != null) {
			AppPreferences.setPrefBoolean("CALLED_FROM_FCM_CHAT", true);
            String id = "";
            String type = "GROUP";
            if(details.getChatType() != null && details.getChatType().equals("GROUP")){
                id = details.getGroupId();
            }
			chatSenders.add(id);
			// A second distinct sender switches taps from the single conversation to the main
			// screen.
			if (chatSenders.size() > 1) {

				intent = new Intent(getApplicationContext(),
						MainDrawerActivity.class);
			} else {
				intent = new Intent(getApplicationContext(),
						WriteChatGCMActivity.class);
			}
            if (details.getChatType() != null) {
                type = details.getChatType();
            } else {
                id = details.getGroupId();
            }
			intent.putExtra("USER_GROUP_ID", id)
            .putExtra("CHAT_TYPE", type).putExtra(
					"PICTURE_URL",
					details.getIcon()).putExtra("USER_OR_GROUP_NAME",
							details.getGroupName());

		}
	}

	/**
	 * Personal chats are keyed by the sender id, with the display name built from the sender's
	 * first and last names.
	 */
	private void preparePersonalChatIntent(com.telvero.ml.vo.notofygroup.Details details, UserResponsibleDetails usDetails) {

		if (usDetails != null) {
			String id = details.getSendBy();
			chatSenders.add(id);
			if (chatSenders.size() > 1) {

				intent = new Intent(getApplicationContext(),
						MainDrawerActivity.class);
			} else {
				intent = new Intent(getApplicationContext(),
						WriteChatGCMActivity.class);
			}

			intent.putExtra("USER_GROUP_ID",id)
					.putExtra("USER_REF_ID",usDetails.getUserRefNum())
					.putExtra("CHAT_TYPE", details.getChatType()).putExtra(
					"PICTURE_URL",
							usDetails.getProfilePicture())
					.putExtra("USER_OR_GROUP_NAME",
							usDetails.getFirstName()+" "+usDetails.getLastName());

		}
	}

	private void prepareStreamIntent() {


		intent = new Intent(getApplicationContext(), StreamGCMActivity.class);
		intent.putExtra("intent_stream_url", streamIp);
		intent.putExtra("intent_stream_id", streamId);
	}

	/**
	 * The bulletin fields are packed into a notification value object passed as "pojo_data", with
	 * an empty creation time.
	 */
	private void prepareBulletinIntent() {
		intent = new Intent(getApplicationContext(), BulletinGCMActivity.class);
		intent.putExtra("intent_stream_url", mediaUrl);
		intent.putExtra("IS_FLASH", false);
		com.telvero.ml.vo.homenotification.Notification notif = new com.telvero.ml.vo.homenotification.Notification();
		notif.setText(message);
		notif.setCreatedAt("");
		Payload payload = new Payload();
		payload.setMediaUrl(mediaUrl);
		payload.setCustomUrl(customUrl);
		payload.setCustomUrlCaption(customUrlCaption);
		payload.setTitle(title);
		payload.setcampaignByIdUrl(campaignUrl);
		notif.setPayload(payload);
		intent.putExtra("pojo_data", notif);

	}

	/**
	 * Flash mode opens the bulletin screen straight away from the service, hence NEW_TASK.
	 */
	private void launchBulletin() {
		intent = new Intent(getApplicationContext(), BulletinGCMActivity.class);
		intent.putExtra("intent_stream_url", mediaUrl);
		intent.putExtra("IS_FLASH", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Unlike prepareAlertIntent, this only prepares the Intent for a notification and marks it as
	 * coming from a push message.
	 */
	private void prepareSurveyIntent() {
		intent = new Intent(getApplicationContext(), BotActionActivity.class);
		AppPreferences.setPrefBoolean("CALLED_FROM_FCM", true);
		addBotExtras();
	}

	private void prepareAlertIntent() {
		intent = new Intent(getApplicationContext(), BotActionActivity.class);
		addBotExtras();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(intent);
	}

	/**
	 * Opens the incoming-call screen with the session, token, caller name and picture gathered
	 * from the chat payload.
	 */
	private void prepareCallIntent(String communicationType) {

		intent = new Intent(getApplicationContext(), IncomingAudioVideoGCMActivity.class);
		intent.putExtra("gcm_message", message);
		intent.putExtra("chat_session_key", callSessionId);
		intent.putExtra("chat_token", callToken);
		intent.putExtra("comm_type", communicationType);
		intent.putExtra("incoming_user_name", callerName);
		intent.putExtra("user_pic", callerPicture);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Must run after intent has been assigned; it adds the bot id, title and source read from the
	 * survey or poll payload.
	 */
	private void addBotExtras() {
		intent.putExtra("is_survey_poll", true);
		intent.putExtra("source", source);
		intent.putExtra("BOT_ID", botId);
		intent.putExtra("Application", title);
	}

	private void prepareCourseIntent() {
		intent = new Intent(this, CourseDetailsFromGCMActivity.class);
		intent.putExtra("Course_type", courseType);
		intent.putExtra("Vehicle_type", vehicleType);
		intent.putExtra("course_id", courseId);

	}

	/**
	 * Two broadcasts: one closes the ringing screen, the other closes the screen of the active
	 * call type.
	 */
	private void finishIncomingCall() {
		finishIncomingScreen();
		finishCallScreen();
	}

	private void finishIncomingScreen() {
		Intent i = new Intent("finish_incoming_screen");
		sendBroadcast(i);
	}

	/**
	 * The broadcast action is chosen from communicationType, and the call status is passed so the
	 * receiver knows why the call ended.
	 */
	private void finishCallScreen() {
		Intent i = null;
		if (communicationType.equals("VIDEO_CALL")) {
			i = new Intent("finish_video_screen");
		} else if (communicationType.equals("AUDIO_CALL")) {
			i = new Intent("finish_audio_screen");
		}
		i.putExtra("call_status_type", callStatus);
		sendBroadcast(i);
	}

	/**
	 * Copies flash-card fields into ParcelableRecord slots: sortOrder from parentItemId, count
	 * from points, type from imageNames and link from courseName. The record is then serialized
	 * into "trackingdetails". Course id, item id, parent id and points must be decimal integer
	 * strings for the parsing to succeed.
	 */
	private void showFlashCard() {
		Gson gson = new Gson();
		FlashData flash = gson.fromJson(flashJson,
				FlashData.class);
		ParcelableRecord flashData = new ParcelableRecord(Integer.parseInt(flash.getCourseId()), 0, Integer.parseInt(flash.getIdItemDetails()), "");
		flashData.setSortOrder(Integer.valueOf(flash.getParentItemId()));
		flashData.setCount(Integer.valueOf(flash.getPoints()));
		flashData.setImageUrl(flash.getDirectUrl());
		flashData.setDescription(flash.getCardType());
		flashData.setCode("");
		flashData.setType(flash.getImageNames());

		flashData.setLabel(flash.getImageEmbedUrl());
		flashData.setNote(flash.getVehicle());
		flashData.setLink(flash.getCourseName());
		Intent intent = new Intent(this, NewFlashScreenActivity.class);
		intent.putExtra("trackingdetails", ParcelHelper.serialize(flashData));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void handlePalmleafSupport() {
	}
}
