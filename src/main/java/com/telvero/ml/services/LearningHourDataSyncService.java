/*
 * Runs on the IntentService worker thread and uploads locally stored learning-hour records,
 * optionally limited to the intent's course id, as a JSON array POST to the user's company URL.
 * The sent rows are deleted only when the server answers with "status" true. It then posts the
 * stored flash-card status JSON and clears it on the same kind of success. The ResultReceiver is
 * notified through sendResult, which also hides the progress dialog, after the learning-hour step
 * and again after a parsed flash-card response. Without a network it only notifies.
 */
package com.telvero.ml.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.LearningHourBean;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.CourseDatabase;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearningHourDataSyncService extends IntentService {

	/**
	 * These are reset from each intent; they are fields because sendResult reads the receiver.
	 */
	private ResultReceiver resultReceiver;
	/**
	 * The service itself serves as the context for the database, preferences, dialogs and auth
	 * header.
	 */
	private Context context = LearningHourDataSyncService.this;
	private CourseDatabase database;
	private String courseId;

	public LearningHourDataSyncService() {
		super("LearningHourDataSyncService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		resultReceiver = intent.getParcelableExtra("receiverTagLearning");
		courseId = intent.getStringExtra("courseId");

		if (AppHelper.isNetworkAvailable(context)) {

			// The progress dialog is shown only for a course-specific sync.
			if (courseId != null) {
				AppPreferences.showProgressDialog(context, "");
			}

			database = new CourseDatabase(context);
			database.openWritableDatabase();

			try {
				ArrayList<LearningHourBean> learningHourArrayList = database
						.getLearningHours(courseId);

				JSONArray learningArray = new JSONArray();

				// sbf collects the ids of all fetched rows as a comma-separated list: ids 4, 7 and
				// 9 give "4,7,9", with no trailing comma.
				StringBuffer sbf = new StringBuffer();
				if (!learningHourArrayList.isEmpty()) {
					for (int i = 0; i < learningHourArrayList.size(); i++) {

						LearningHourBean pBean = learningHourArrayList.get(i);

						sbf.append(pBean.getId());
						String comma = ",";
						sbf.append(i == learningHourArrayList.size() - 1 ? ""
								: comma);

						JSONObject learningObject = new JSONObject();

						// A record whose JSON fails to build is left out of the upload, but its id
						// stays in sbf and is deleted on success.
						try {
							learningObject.put("c_id", pBean.getCourseId());
							learningObject.put("c_code",
									pBean.getCourseCode());
							learningObject.put("module_id", pBean.getModuleId());
							learningObject.put("lp_item_id",
									pBean.getLpItemId());
							learningObject.put("start_time",
									pBean.getStartTime());
							learningObject.put("end_time", pBean.getEndTime());
							learningArray.put(learningObject);
						} catch (JSONException e) {
							ThrowableExtension.printStackTrace(e);
						}
					}

					// The target is the stored company base URL with the learning-hours sync path
					// appended.
					String learningUpdateUrl = AppPreferences
							.getUserCompanyUrl(MlearningApplication
									.getAppContext())
							+ ApiConstants.syncLearningHoursUrl;

					HttpParams httpParams = new BasicHttpParams();
					HttpClient httpclient = new DefaultHttpClient(httpParams);

					HttpResponse response = null;
					HttpPost request = null;
					HttpEntity entity = null;

					String learningArr = learningArray.toString();

					try {
						request = new HttpPost(learningUpdateUrl);
						request.setHeader("Content-type", "application/json");
						request.setHeader("authorization",
								AppHelper.getAuthHeader(context));
						StringEntity postingString = new StringEntity(
								learningArr);
						postingString.setContentEncoding(new BasicHeader(
								HTTP.CONTENT_TYPE, "application/json"));
						request.setEntity(postingString);
						response = httpclient.execute(request);

						entity = response.getEntity();

						String result = EntityUtils.toString(entity);
						JSONObject jsonObject = new JSONObject(result);
						// getBoolean throws JSONException when "status" is missing or not boolean;
						// that is caught below and still notifies the receiver.
						boolean status = jsonObject.getBoolean("status");

						if (status) {
							// Rows are removed only after the server confirms, so a failed upload
							// leaves them to be sent on a later run.
							database.deleteLearningHours(sbf.toString());
							String learningString = courseId;
						}
						// The receiver is notified after this step whether the status is true or
						// false, and each catch below does the same.
						sendResult();

					} catch (ClientProtocolException e) {
						ThrowableExtension.printStackTrace(e);
						sendResult();
					} catch (IOException e) {
						ThrowableExtension.printStackTrace(e);
						sendResult();
					} catch (JSONException e) {
						ThrowableExtension.printStackTrace(e);
						sendResult();
					}
				} else {
					sendResult();
				}

				/** Flash card status sync **/
				String flashCards = database.getFlashCardsJson();

				if (!flashCards.equals("")) {

					String flashCardsUpdateUrl = AppPreferences
							.getUserCompanyUrl(MlearningApplication
									.getAppContext())
							+ ApiConstants.syncFlashCardStatusUrl;

					HttpParams httpParams = new BasicHttpParams();
					HttpClient httpclient = new DefaultHttpClient(httpParams);

					HttpResponse response = null;
					HttpPost request = null;
					HttpEntity entity = null;

					try {
						request = new HttpPost(flashCardsUpdateUrl);
						request.setHeader("Content-type", "application/json");
						request.setHeader("authorization",
								AppHelper.getAuthHeader(context));
						StringEntity postingString = new StringEntity(
								flashCards);
						postingString.setContentEncoding(new BasicHeader(
								HTTP.CONTENT_TYPE, "application/json"));
						request.setEntity(postingString);
						response = httpclient.execute(request);

						entity = response.getEntity();

						String result = EntityUtils.toString(entity);
						JSONObject jsonObject = new JSONObject(result);
						boolean status = jsonObject.getBoolean("status");

						if (status) {
							database.clearFlashCards();
						}
						// Unlike the learning-hour step, an exception here sends no second result.
						sendResult();

					} catch (ClientProtocolException e) {
						ThrowableExtension.printStackTrace(e);
					} catch (IOException e) {
						ThrowableExtension.printStackTrace(e);
					} catch (JSONException e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			} finally {
				// finishTransaction runs even when a runtime exception escapes the uploads.
				database.finishTransaction();
			}

		} else {
			// Without a network nothing is sent, but the caller is still notified.
			sendResult();
		}

	}

	/**
	 * Every call reports result code 0 with "fromLearningService" set to true. The dialog is
	 * hidden even when none was shown, because the dialog appears only when a course id is given.
	 */
	private void sendResult() {
		AppPreferences.hideProgressDialog(context);
		Bundle bundle = new Bundle();
		bundle.putBoolean("fromLearningService", true);
		if (resultReceiver != null) {
			resultReceiver.send(0, bundle);
		}
	}
}
