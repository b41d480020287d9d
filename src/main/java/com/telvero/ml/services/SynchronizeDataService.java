/*
 * Pushes locally stored learner data to the server and marks the local rows as synced when the
 * server reports success. The data covers course progress, assessments, game completions, course
 * reviews, snippet likes, notification preferences and peer update status. onHandleIntent copies
 * the intent extras into instance fields, then runs either one sync path chosen by syncType or,
 * when syncType is 0, every path through syncAll. Most uploads start as AsyncTasks or enqueued
 * Retrofit calls, so their responses arrive after the method that started them has returned. Those
 * response handlers write the shared dataSynced, mismatchedCourseIds and mismatchMessage fields.
 * Results reach the caller as Bundles sent through the ResultReceiver, built by reportSyncResult,
 * completeSync and sendSyncBundle.
 */
package com.telvero.ml.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.gson.JsonObject;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.dbpojo.LessonProgressPojo;
import com.telvero.ml.dbpojo.ProfileRecordPojo;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ContentParser;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.json.FormPostTask;
import com.telvero.ml.json.HttpHelper;
import com.telvero.ml.json.JsonPostTask;
import com.telvero.ml.pojo.CourseDetailNew;
import com.telvero.ml.pojo.GameSyncDataPojo;
import com.telvero.ml.pojo.ReadreviewPojo;
import com.telvero.ml.pojo.SnippetDetailsPojo;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.snippet.NotifyPrefsLoader;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.CourseDatabase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SynchronizeDataService extends IntentService {
	/**
	 * Replaced on every intent from the "receiverTagSynchronize" extra. syncGames,
	 * uploadAssessments and syncCourse copy it into a final local before starting async work, so
	 * their callbacks report to the receiver of the intent that started them.
	 */
	private ResultReceiver resultReceiver;
	/**
	 * Reset to false for each intent. It becomes true when the server confirms a game or course
	 * sync, or when completeSync finds nothing to send, and it is reported under the "dataSynced"
	 * key.
	 */
	private boolean dataSynced;
	/**
	 * Passed to getProgressDetails to choose which lessons are pending upload. It is only
	 * overwritten when the intent carries the "PercentageCheckRequired" extra.
	 */
	private boolean percentageCheckRequired;
	private boolean running = false;
	/**
	 * An empty string means no course was given. sendSyncBundle sends its mismatch bundle only
	 * when this is non-empty, and the 335 path uses it to look up the assessment.
	 */
	private String courseId = "";
	private String mismatchMessage ="";

	/**
	 * Appended directly to the synchronize URL in syncCourse, so by default the request goes to
	 * the base URL followed by "ON".
	 */
	private String internetKey = "ON";
	/**
	 * Stays null until a server response with a "course_mismatch" array is parsed. sendSyncBundle
	 * builds a different bundle depending on whether this is null.
	 */
	private int[] mismatchedCourseIds;

	/**
	 * 0 runs every sync; 333 and 336 sync one course; 334 syncs games; 335 uploads a single
	 * assessment. 336 also changes how results are reported.
	 */
	private int syncType;



	public SynchronizeDataService() {
		super("SynchronizeDataService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		resultReceiver = intent.getParcelableExtra("receiverTagSynchronize");
		dataSynced = false;
		// Cleared per intent so that sendSyncBundle does not report a mismatch list parsed for an
		// earlier intent.
		mismatchedCourseIds = null;
		if (intent.hasExtra("courseId")) {
			courseId = intent.getStringExtra("courseId");
		}
		if (intent.hasExtra("internet_key")) {
			internetKey = intent.getStringExtra("internet_key");
		}
		if (intent.hasExtra("PercentageCheckRequired")) {
			percentageCheckRequired = intent
					.getBooleanExtra("PercentageCheckRequired", false);
		}
		
		// A missing extra yields 0, which runs the full sync.
		syncType = intent.getIntExtra("syncType", 0);
		String moduleId = intent.getStringExtra("moduleId");
		String cardId = intent.getStringExtra("cardId");

		if (syncType == 0) {
			syncAll();
		} else {
			switch (syncType) {
				// 333 and 336 take the same upload path. They differ only in reportSyncResult and
				// completeSync, where 336 gets a bundle holding just the sync type.
				case 333:
				case 336:
					syncCourse(SynchronizeDataService.this, courseId);
					break;

				case 334:
					syncGames(SynchronizeDataService.this);
					break;

				case 335:
					// Looks up the one assessment for courseId, moduleId and cardId and wraps it
					// in a one-element list, so syncAssessments uploads it instead of reading
					// every unsynced assessment.
					CourseDatabase courseDatabase = new CourseDatabase(getApplicationContext());
					try {
						courseDatabase.open();
						ProfileRecordPojo profileRecordPojo = courseDatabase.getAssessment(courseId, moduleId, cardId);
						ArrayList<ProfileRecordPojo> arrayList = new ArrayList<>();
						arrayList.add(profileRecordPojo);

						syncAssessments(SynchronizeDataService.this, arrayList);

					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						courseDatabase.finishTransaction();
					}
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Each step only starts its uploads and returns, so responses from the different steps can
	 * arrive in any order after this method ends. LearningHourDataSyncService is started on every
	 * full sync. checkDeactivation runs only while the default-preferences flag "Deactive" is
	 * true.
	 */
	private void syncAll() {
		syncCourseReviews(SynchronizeDataService.this);
		syncCourse(SynchronizeDataService.this, courseId);
		syncAssessments(SynchronizeDataService.this, null);
		syncGames(SynchronizeDataService.this);
		syncSnippetLikes(SynchronizeDataService.this);
		syncNotifyPrefs(SynchronizeDataService.this);
		syncPeerUpdates(SynchronizeDataService.this);
		Context ctx = SynchronizeDataService.this;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		Boolean dactiveStatus = prefs.getBoolean("Deactive", false);
		Intent intentInject = new Intent(this,LearningHourDataSyncService.class);
		startService(intentInject);
		if(dactiveStatus){
			checkDeactivation();
		}
	}

	/**
	 * Sends one request per unsynced game record that has a course id. The body is the course
	 * completion JSON built from the database, posted to the games URL with "OFF" appended. Two
	 * records for the same course therefore post the same report twice. Each response is handled
	 * on its own, so the receiver can get several bundles from one call.
	 */
	private void syncGames(final SynchronizeDataService service) {
		final ResultReceiver resultReceiver = this.resultReceiver;
		final int syncType = this.syncType;
		// This connection is finished in the finally block once the loop has only started the
		// tasks. The success handler therefore opens its own connection to store the new status.
		final CourseDatabase db = new CourseDatabase(service);
		try {
			db.open();
			final List<GameSyncDataPojo> lpojos = db.getUnsyncedGames();
			Log.d("lpojos.size", "" + lpojos.size());
			String onlineUrl = AppPreferences
					.getUserCompanyUrl(MlearningApplication.getAppContext()) + ApiConstants.synchronizeGamesUrl;
			String offlineUrl = onlineUrl + "OFF";
			if(lpojos.size()>0){
				for (final GameSyncDataPojo pojo : lpojos) {
					if(AppHelper.isValidString(pojo.getGame_courseid())){
						// Integer.parseInt throws on a non-numeric course id. The outer catch then
						// stops the loop, and the remaining records are not posted.
						String courseReport = ContentParser
								.buildCourseCompletionJson(Integer.parseInt(pojo.getGame_courseid()), db);
						new JsonPostTask(offlineUrl, service, courseReport) {
							@Override
							protected void onPostExecute(final String taskResponse) {
								handleResponse(taskResponse);
							}

							protected void handleResponse(String response) {
								if(AppHelper.isValidString((response))){
									// The plain substring test screens out bodies without
									// "Success" before any JSON parsing. The parsed
									// "synchronize_response" value must then equal "Success"
									// ignoring case and surrounding spaces.
									if(response.contains("Success")){
										final JSONObject object;
										try {
											object = new JSONObject(response);
											if (object != null) {
												if (object.has("synchronize_response")) {
													if ("Success"
															.equalsIgnoreCase(object.getString("synchronize_response").trim())) {
														// "T" is the value written back through
														// updateGameSyncStatus for a confirmed record.
														pojo.setGame_sync_status("T"); // Marking sync status
														CourseDatabase db = null;
														try {
															db = new CourseDatabase(service);
															db.open();
															db.updateGameSyncStatus(pojo);
														}
														catch (Exception ex) {
															ex.printStackTrace();
														}
														finally {
															db.finishTransaction();
														}
														dataSynced = true;
														Bundle bundle = new Bundle();
														bundle.putInt("syncType", syncType);
														bundle.putBoolean("dataSynced", dataSynced);

														// On success the receiver gets this bundle and then
														// the one sent by reportSyncResult.
														if (resultReceiver != null)
															resultReceiver
																	.send(0, bundle);
														reportSyncResult(resultReceiver, syncType);
													}
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
											reportSyncResult(resultReceiver, syncType);
										}

									} else {
										reportSyncResult(resultReceiver, syncType);
									}
								}else {
									reportSyncResult(resultReceiver, syncType);
								}

							}
						}.execute(new String[0]);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}  finally {
			db.finishTransaction();
		}
	}

	/**
	 * For each peer update returned by getSyncedPeerUpdates, this requests the status URL with the
	 * peer id appended. A response body containing "Success" sets that peer's status to "F"
	 * through a fresh database connection. A successful HTTP response with an empty trimmed body
	 * shows a toast. A failed call is only logged.
	 */
	private void syncPeerUpdates(final SynchronizeDataService service) {

		final CourseDatabase db = new CourseDatabase(service);
		try {
			db.open();

			ArrayList<CourseDetailNew> courseDetails = new ArrayList<>();
			courseDetails = db.getSyncedPeerUpdates();
			if(courseDetails!=null&&courseDetails.size()>0) {
				for (int i = 0; i < courseDetails.size(); i++) {
					// Copied into a final local so the callback updates the peer this request was
					// made for, not whatever the loop index points to later.
					final String peerId = courseDetails.get(i).getmPeerId();
					try {
						Retrofit retrofit = RetrofitClient.createRetrofit();

						ApiInterface apiInterface = retrofit.create(ApiInterface.class);
						String url = ApiConstants.peerUpdateStatusUrl + peerId;
						Call<JsonObject> call= apiInterface.getDataCommon(url).clone();
						call.enqueue(new Callback<JsonObject>() {
							@Override
							public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

								AppPreferences.hideProgressDialog(service);
								if(response!=null&&response.isSuccessful()){
									String Response = StringUtils.trimmed(response.body().toString());
									if(AppHelper.isValidString(Response)){
										if(Response.contains("Success")){
											CourseDatabase db = null;
											try {
												db = new CourseDatabase(service);
												db.open();
												db.updatePeerStatus(peerId,"F");
											} catch (Exception e){
												e.printStackTrace();
											} finally {
												db.finishTransaction();
											}
										}
									}
									else {
										Toast.makeText(service,
												service.getString(R.string.something_wrong_msg),
												Toast.LENGTH_SHORT).show();
									}

								}

							}

							@Override
							public void onFailure(Call<JsonObject> call, Throwable t) {
								// The exception is classified into a code and mapped to a message.
								// An empty message falls back to the generic "something wrong"
								// string.
								String response_code = ExceptionTypeResolver.classifyException(t, service);
								String errorMessage = ErrorMessages.getErrorMessage(response_code, MlearningApplication.getInstance());
								AppPreferences.hideProgressDialog(service);
								if (!"".equals(errorMessage)) {
									AppLog.logError(errorMessage);
								} else {
									AppLog.logError(service.getString(R.string.something_wrong_msg));
								}
							}
						});
					} catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.finishTransaction();
		}

	}

	/**
	 * Reads the "notify" flag and "notify_cid" course id from the package-named preferences. When
	 * the flag is set and the device is online, it hands the notify URL to NotifyPrefsLoader. When
	 * offline, it writes the flag back as true so a later run tries again. A missing course id
	 * defaults to 0, so the URL ends in "0".
	 */
	private void syncNotifyPrefs(SynchronizeDataService service){
		SharedPreferences preferences = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);
		Integer cid = preferences.getInt("notify_cid", 0);
		boolean notify = preferences.getBoolean("notify", false);
		if (notify) {
			if (AppHelper.isNetworkAvailable(service)) {
				String  url = ApiConstants.notifyCourseUrl + cid;
				new NotifyPrefsLoader().loadCommonData(service, url, cid);
			}
			else {
				SharedPreferences.Editor editor = getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).edit();
				editor.putBoolean("notify", true);
				editor.commit();
			}
		}
	}

	/**
	 * Posts a like for every snippet whose course id and snippet id are both valid strings and
	 * that isDatabase reports as not yet liked. Both ids are parsed as integers, so a non-numeric
	 * id throws into the outer catch and the remaining snippets are skipped.
	 */
	private void syncSnippetLikes(final SynchronizeDataService service) {
		final CourseDatabase db = new CourseDatabase(service);
		try {
			db.open();

			ArrayList<SnippetDetailsPojo> snippetdetailsPojo = db.getAllSnippetDetails();

			if(snippetdetailsPojo != null && snippetdetailsPojo.size()>0){
				for (int i = 0; i < snippetdetailsPojo.size() ; i++) {
					if(AppHelper.isValidString(snippetdetailsPojo.get(i).getCourseid()) && AppHelper.isValidString(snippetdetailsPojo.get(i).getSnippetId())){
						if(!db.isLiked(Integer.parseInt(snippetdetailsPojo.get(i).getCourseid()),Integer.parseInt(snippetdetailsPojo.get(i).getSnippetId()))){
							postSnippetLike(snippetdetailsPojo.get(i).getCourseid(),snippetdetailsPojo.get(i).getSnippetId(),db,service);
						}
					}
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			db.finishTransaction();
		}
	}

	/**
	 * Does nothing while offline. Otherwise it sends a like request, for example courseId "12" and
	 * detailsId "7" give snippetLikeUrl + "12&details_id=7&like=1". A body containing "Success"
	 * stores like status "T" for that snippet.
	 */
	private void postSnippetLike(final String courseId, final String detailsId, final CourseDatabase db, final Context context){

		try{
			if (AppHelper.isNetworkAvailable(context)) {
				AppPreferences.showProgressDialog(context, "");
				Retrofit retrofit = RetrofitClient.createRetrofit();

				ApiInterface apiInterface = retrofit.create(ApiInterface.class);
				String url = ApiConstants.snippetLikeUrl + courseId
						+ "&details_id=" + detailsId + "&like=1";
				Call<JsonObject> call = apiInterface.getDataCommon(url).clone();
				call.enqueue(new Callback<JsonObject>() {
					@Override
					public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
						AppPreferences.hideProgressDialog(context);
						if(response!=null&&response.isSuccessful()){
							String Response = StringUtils.trimmed(response.body().toString());
							if(AppHelper.isValidString(Response)){
								if(Response.contains("Success")){
									try {
										// The connection passed in is reopened because the caller
										// finishes its transaction in finally as soon as its loop
										// has queued the requests.
										db.open();
										db.setLikeStatus(courseId,detailsId,"T");
									} catch (Exception e){
										e.printStackTrace();
									} finally {
										db.finishTransaction();
									}
								}
							}
							else {
								Toast.makeText(context,
										context.getString(R.string.something_wrong_msg),
										Toast.LENGTH_SHORT).show();
							}

						}
					}

					@Override
					public void onFailure(Call<JsonObject> call, Throwable t) {
						String response_code = ExceptionTypeResolver.classifyException(t, context);
						String errorMessage = ErrorMessages.getErrorMessage(response_code, MlearningApplication.getInstance());
						AppPreferences.hideProgressDialog(context);
						if (!"".equals(errorMessage)) {
							AppLog.logError(errorMessage);
						} else {
							AppLog.logError(context.getString(R.string.something_wrong_msg));
						}
					}
				});

			}

		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		running = false;
	}

	/**
	 * A null list means "upload everything unsynced" and is replaced by getUnsyncedAssessments. A
	 * given list is uploaded as is. The notifyUserKey preference is cleared right after the upload
	 * starts, whatever the server later answers.
	 */
	private void syncAssessments(Context context, ArrayList<ProfileRecordPojo> assessmentPojos) {
		CourseDatabase db = null;
		try {
			db = new CourseDatabase(context);
			db.open();
			ArrayList<ProfileRecordPojo> assessments = new ArrayList<>();
			if (assessmentPojos == null)
				assessments = db.getUnsyncedAssessments();
			else assessments = assessmentPojos;
			if (assessments != null && assessments.size() > 0) {
				uploadAssessments(context, assessments);
			}
			SharedPreferences preferences = getSharedPreferences(getPackageName(),Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(AppHelper.notifyUserKey, false).apply();


		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.finishTransaction();
		}

	}


	/**
	 * Sends all the assessments in one JSON POST. The reply must hold a "response" object with
	 * "mismatch_message", "message" and "course_mismatch". If any of these is missing, getString
	 * or getJSONArray throws, the catch swallows it, and the assessments stay unsynced. A bundle
	 * goes to the receiver only when the sync succeeded and at least one course mismatched.
	 */
	private void uploadAssessments(final Context context, final ArrayList<ProfileRecordPojo> assessments) {
		final ResultReceiver resultReceiver = this.resultReceiver;
		final int syncType = this.syncType;

		try {
			String onlineUrl = AppPreferences.getUserCompanyUrl(MlearningApplication.getAppContext()) + ApiConstants.assessmentSyncUrl;
			String data = ContentParser.buildAssessmentJson(assessments);
			Log.d("modules synsc", "module sync");

			new JsonPostTask(onlineUrl, context, data){
				@Override
				protected void onPostExecute(final String taskResponse) {
					handleResponse(taskResponse);
				}

				protected void handleResponse(String response) {
					if (AppHelper.isValidString(response)) {
						CourseDatabase db = null;
						try {
							final JSONObject object = new JSONObject(response);
							db = new CourseDatabase(context);
							db.open();
							JSONObject responseObject = object.getJSONObject("response");
							mismatchMessage = responseObject.getString("mismatch_message");
							String message = responseObject.getString("message");
							// The "syncsuccess" message is compared ignoring case. Only then are
							// the uploaded assessments marked synced.
							if (message != null && message.equalsIgnoreCase("syncsuccess")) {
								db.markAssessmentsSynced(assessments);
							}
							JSONArray assessmentMisMatchArr = responseObject.getJSONArray("course_mismatch");
							// For example, "course_mismatch": [4, 9] fills the field with {4, 9},
							// so isDataMismatched becomes true. An empty array leaves a
							// zero-length array and false.
							mismatchedCourseIds = new int[assessmentMisMatchArr.length()];
							for (int i = 0; i < assessmentMisMatchArr.length(); i++) {
								mismatchedCourseIds[i] = assessmentMisMatchArr
										.getInt(i);
							}
							boolean isDataMismatched = false;
							if (mismatchedCourseIds.length > 0) {
								isDataMismatched = true;
							}
							if ((message != null && message.equalsIgnoreCase("syncsuccess")) && (isDataMismatched)) {

								Bundle bundle = new Bundle();
								bundle.putInt("syncType", syncType);
								bundle.putBoolean("isDataMismatched", isDataMismatched);
								bundle.putIntArray("mismatchedCardIds", mismatchedCourseIds);
								bundle.putString("mismatchedMessage", mismatchMessage);

								if (resultReceiver!= null) {
									resultReceiver.send(0, bundle);
								}

								// Marks the mismatched courses in the database after the receiver
								// has been told, using the same field array.
								markCoursesUpdated(isDataMismatched);


							}
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							if (db != null)
								db.finishTransaction();
						}
					}
				}
			}.execute(new String[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	check for active course and remove from deactive condition
	 */

	public void checkDeactivation(){

		try {
			// Runs only when a network is available. If the response body contains "Success", it
			// clears the "Deactive" flag, so later full syncs stop calling this method.
			if (AppHelper.isNetworkAvailable(SynchronizeDataService.this)) {
				final Context ctx = SynchronizeDataService.this;
				Retrofit retrofit = RetrofitClient
						.createRetrofit();

				ApiInterface apiInterface = retrofit.create(ApiInterface.class);
				String url = ApiConstants.deactivateFlashCardSettingsUrl;
				Call<JsonObject> call = apiInterface.getDataCommon(url).clone();
				call.enqueue(new Callback<JsonObject>() {
					@Override
					public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
						if(response!=null&&response.isSuccessful()){
							String responseBody = StringUtils.trimmed(response.body().toString());
							if(AppHelper.isValidString(responseBody)){
								if(responseBody.contains("Success")){
									SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
									SharedPreferences.Editor editor = preferences.edit();
									editor.putBoolean("Deactive", false).apply();
								}
							}
						}

					}

					@Override
					public void onFailure(Call<JsonObject> call, Throwable t) {
						String response_code = ExceptionTypeResolver.classifyException(t, ctx);
						String errorMessage = ErrorMessages.getErrorMessage(response_code, MlearningApplication.getInstance());
						if (!"".equals(errorMessage)) {
							AppLog.logError(errorMessage);
						} else {
							AppLog.logError(ctx.getString(R.string.something_wrong_msg));
						}
					}
				});
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Sends each unsynced review as a form POST to the base URL with switch=courseReview, utc=1,
	 * the course code, the text, the four ratings and the completion date. The numeric fields are
	 * turned into strings by concatenating with "".
	 */
	private void syncCourseReviews(Context context) {

		final Context ctx = context;
		CourseDatabase db = new CourseDatabase(context);
		try {
			db.open();
			 List<ReadreviewPojo> reviews = db.getUnsyncedReviews();

			String onlineUrl = AppPreferences.getUserCompanyUrl(MlearningApplication
					.getAppContext()) + ApiConstants.baseUrl;
			for (int i = 0; i < reviews.size(); i++) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("switch", "courseReview"));
				nameValuePairs.add(new BasicNameValuePair("utc", "1"));
				nameValuePairs.add(new BasicNameValuePair("c_code", reviews.get(i).getCoursecode()));
				nameValuePairs.add(new BasicNameValuePair("review", reviews.get(i).getContent()));
				nameValuePairs.add(new BasicNameValuePair("overall_satisfaction", ""+ reviews.get(i).getRating()));
				nameValuePairs.add(new BasicNameValuePair("added_value", ""+ reviews.get(i).getAddedValue()));
				nameValuePairs.add(new BasicNameValuePair("maintained_engagement", ""+ reviews.get(i).getMaintained_engagement()));
				nameValuePairs.add(new BasicNameValuePair("methodology", ""+ reviews.get(i).getMethodology()));
				nameValuePairs.add(new BasicNameValuePair("content_quality", ""+ reviews.get(i).getContent_quality()));
				nameValuePairs.add(new BasicNameValuePair("completed_date", ""+ reviews.get(i).getDate()));
				Log.d("name value pair ", ""+nameValuePairs.size());
				// Copied into a final so the callback can find the review this request was made
				// for.
				final int position = i;
				new FormPostTask(onlineUrl, ctx, nameValuePairs){
					@Override
					protected void onPostExecute(final String taskResponse) {
						handleResponse(taskResponse);
					}

					protected void handleResponse(String response) {

						JSONObject object;
						try
						{
							object = new JSONObject(response);
							// A missing "Parameter_response" becomes "", which counts as not
							// successful.
							String courseReview_response = object.has("Parameter_response") ? object.getString("Parameter_response") : "";
							if ("Success".equalsIgnoreCase(courseReview_response))
							{
								String couresCode = reviews.get(position).getCoursecode();
								// Marks reviews synced by course code, so every local review with
								// that code is affected, not only the one just posted.
								db.markReviewsSynced(couresCode);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}.execute(new String[0]);
			}		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.finishTransaction();
		}

	}

	/**
	 * Loads pending lesson progress for the course through the session manager. If there is any,
	 * it builds one JSON body and posts it with WebServiceTask. With no lessons, or when building
	 * the request throws, completeSync reports immediately. On a "Success" synchronize_response,
	 * every lesson's course progress, module progress and items are marked synced.
	 */
	public void syncCourse(Context context, String courseId) {
		final ResultReceiver resultReceiver = this.resultReceiver;
		final int syncType = this.syncType;

		try {

			MlearningApplication application = (MlearningApplication) getApplicationContext();
			String url = AppPreferences.getUserCompanyUrl(MlearningApplication
					.getAppContext()) + ApiConstants.synchronizeUrl;
			url = url + internetKey;
			// The writable database is opened before the progress is read. The callback's sync
			// updates later go through the same session manager.
			application.getSessionManager().openWritableDatabase();
			final List<LessonProgressPojo> lessons = application.getSessionManager()
					.getProgressDetails(percentageCheckRequired, courseId);

			if (lessons != null && lessons.size() > 0) {
				String content = ContentParser.buildDbDataJson(context,
						application, courseId);
				// content holds the request data and the "-"-separated item ids, split by "~"
				String[] contentParts = content.split("~");
				final String data = contentParts[0];
				// For example, "{...}~11-12-15" gives the body "{...}" and the ids
				// ["11","12","15"]. Content with no "~" has no second part, so indexing it throws
				// into the outer catch and completeSync runs.
				final String[] itemIds = contentParts[1].split("-");

				if (itemIds.length > 0) {
					Log.d("modules synsc", "module sync");
					new WebServiceTask(context) {
						@Override
						protected void onPostExecute(
								final Object taskResponse) {
							handleResponse((String) taskResponse);
						}

						protected void handleResponse(String response) {
							if (response != null) {
								try {
									final JSONObject object = new JSONObject(
											response);
									if (object.has("synchronize_response")) {
										String syncResponse = object
												.getString("synchronize_response");
										// The mismatch fields are parsed before the success check,
										// so they are updated even when the sync itself fails. A
										// missing "course_mismatch" array throws JSONException and
										// goes straight to reportSyncResult.
										mismatchMessage = object.optString("mismatch_message");
										JSONArray assessmentMisMatchArr = object.getJSONArray("course_mismatch");
										mismatchedCourseIds = new int[assessmentMisMatchArr.length()];
										for (int i = 0; i < assessmentMisMatchArr.length(); i++) {
											mismatchedCourseIds[i] = assessmentMisMatchArr.getInt(i);
										}

										if ("Success"
												.equalsIgnoreCase(syncResponse
														.trim())) {
											dataSynced = true;

											try {
												if (lessons.size() > 0) {
													for (LessonProgressPojo lesson : lessons) {
														// The same itemIds from this request are marked
														// synced for every lesson in the list. An exception
														// part way through stops the marking, but the result
														// is still reported.
														application.getSessionManager().syncCourseProgress(+lesson.getCourseId() + "");
														application.getSessionManager().updateProgressSync(+lesson.getCourseId(), lesson.getModuleId());
														application.getSessionManager().markItemsSynced(lesson.getCourseId(), lesson.getModuleId(), itemIds);
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											reportSyncResult(resultReceiver, syncType);
										}
										else {
											reportSyncResult(resultReceiver, syncType);
										}
									}
									else {
										reportSyncResult(resultReceiver, syncType);
									}

								} catch (JSONException e) {
									e.printStackTrace();
									reportSyncResult(resultReceiver, syncType);
								}

							} else {
								reportSyncResult(resultReceiver, syncType);
							}
						}
					}.execute(new String[]{url, data});

				} else {
					completeSync();
				}
			} else {
				completeSync();
			}
		} catch (Exception e) {
			e.printStackTrace();
			completeSync();
		}

	}
	
	/**
	 * Used when no request is sent. For 336 it sends the bare sync-type bundle. For every other
	 * type it sets dataSynced to true, even on the exception path, and sends the full bundle.
	 */
	private void completeSync(){
		if(syncType == 336){
			reportSyncResult(resultReceiver, syncType);
		}
		else{
			dataSynced = true;
			sendSyncBundle(resultReceiver, syncType);
		}
	}
	
	/**
	 * For 336 the bundle carries only "syncType". Every other type goes through sendSyncBundle,
	 * which adds the sync and mismatch details.
	 */
	private void reportSyncResult(ResultReceiver resultReceiver, int syncType){
		if(syncType == 336){
			Bundle bundle = new Bundle();
			bundle.putInt("syncType", syncType);
			resultReceiver.send(0, bundle);
		}
		else{
			sendSyncBundle(resultReceiver, syncType);
		}
	}

	/**
	 * If no mismatch list was parsed, it sends a basic bundle with "fromLearningService" false,
	 * "dataSynced" and "syncType". If a list exists, the bundle is sent only when courseId is
	 * non-empty, and it adds the ids and message only when the list has entries. For example, with
	 * courseId "" and mismatches {4}, no bundle is sent but course 4 is still marked updated.
	 */
	private void sendSyncBundle(ResultReceiver resultReceiver, int syncType) {

		if (mismatchedCourseIds != null) {

			boolean isDataMismatched = false;
			if (mismatchedCourseIds.length > 0) {
				isDataMismatched = true;
			}
			if (!courseId.equals("")) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("fromLearningService", false);
				bundle.putBoolean("dataSynced", dataSynced);
				bundle.putInt("syncType", syncType);
				bundle.putBoolean("isDataMismatched", isDataMismatched);
				if (isDataMismatched) {
					bundle.putIntArray("mismatchedCardIds",
							mismatchedCourseIds);
					bundle.putString("mismatchedMessage", mismatchMessage);
				}
				if (resultReceiver != null)
					resultReceiver.send(
							0, bundle);
			}
			if (isDataMismatched) {

				markCoursesUpdated(isDataMismatched);


			}
		} else {
			Bundle bundle = new Bundle();
			bundle.putBoolean("fromLearningService", false);
			bundle.putBoolean("dataSynced", dataSynced);
			bundle.putInt("syncType", syncType);
			if (resultReceiver != null)
				resultReceiver.send(0, bundle);
		}
	}

	/**
	 * Hands the current mismatchedCourseIds field to the database, so it must be set before this
	 * is called.
	 */
	private void markCoursesUpdated(boolean isDataMismatched) {
		CourseDatabase db = new CourseDatabase(getApplicationContext());
		try {
			db.open();
			db.markCoursesUpdated(mismatchedCourseIds, isDataMismatched);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.finishTransaction();
		}
	}

	/**
	 * Raw AsyncTask that expects execute to be given a String array of URL then request body.
	 * doInBackground casts the parameters back to String[] and posts them through HttpHelper.
	 */
	private static class WebServiceTask extends AsyncTask {
		String response = "";
		Context context;
		MlearningApplication application;

		@Override
		protected Object doInBackground(Object[] params) {
			return postRequest((String[]) params);
		}

		WebServiceTask(Context context) {
			this.context = context;
			// The application context is cast to MlearningApplication because HttpHelper.postJson
			// takes the application object.
			this.application = (MlearningApplication) context.getApplicationContext();
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		// params[0] is the url, params[1] the request body
		protected String postRequest(String... params) {
			Log.v("webservice request", "request is:::::::" + params[1]);
			// The stored and returned response is handed to onPostExecute. The handler in
			// syncCourse treats a null response as a failed sync.
			response = HttpHelper.postJson(params[0], params[1], application);
			Log.v("webservice", "response is:::::::" + response);
			return response;
		}

	}
}
