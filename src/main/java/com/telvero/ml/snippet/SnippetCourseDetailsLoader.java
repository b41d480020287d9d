/*
 * Fetches a course's status or details asynchronously with Retrofit and acts on the reply on the
 * callback thread. If the network is unavailable, it shows an error dialog and makes no call. A
 * successful reply containing a "course_status" object only produces a toast for deleted or
 * suspended courses. Any other successful reply is parsed into a SnippetCourseDetailsPojo and
 * opens SnippetCourseDetailsActivity with an "activity_name" extra. That extra is chosen from the
 * session manager's completed and ongoing state. Failures are turned into a message and shown in
 * an error dialog.
 */
package com.telvero.ml.snippet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.gson.JsonObject;
import com.telvero.ml.activities.SnippetCourseDetailsActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ContentParser;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.pojo.SnippetCourseDetailsPojo;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.AppPreferences;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SnippetCourseDetailsLoader {
	/**
	 * Static, so it is shared by all instances; it is reassigned on each requestCourseDetails call
	 * and read later inside the callback.
	 */
	private static MlearningApplication application;

	public void requestCourseDetails(final Activity activity, String cource_status_url, final String cid) {
		application = MlearningApplication.getInstance();
		try {
			if (AppHelper.isNetworkAvailable(activity)) {
				AppPreferences.showProgressDialog(activity, "");
				ApiInterface apiService = RetrofitClient.createRetrofit().create(ApiInterface.class);
				// A Retrofit Call can run only once, so enqueueing a clone always starts a fresh,
				// unexecuted call.
				Call<JsonObject> mService = apiService.getDataCommon(cource_status_url).clone();
				mService.enqueue(new Callback<JsonObject>() {
					@Override
					public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
						// The dialog is hidden before the response is examined, so every outcome
						// closes it, including an unsuccessful response that shows nothing else.
						AppPreferences.hideProgressDialog(activity);
						if (response != null && response.isSuccessful()) {
							if (AppHelper.isValidString(response.body().toString())) {
								String responseContext = StringUtils.trimmed(response.body().toString());
								// A body without "Success" is ignored with no message to the user.
								if (responseContext.contains("Success")) {
									try {
										JSONObject object = new JSONObject(responseContext);
										// A "course_status" object means the course cannot be
										// opened. Only "deleted" and "suspended" (any case)
										// produce a toast; any other status stays silent.
										if (object.has("course_status")) {
											JSONObject jsonObject = object.getJSONObject("course_status");
											if (jsonObject.has("status")) {
												if (jsonObject.getString("status").equalsIgnoreCase("deleted")) {
													Toast.makeText(activity, "Snippet course is deleted.", Toast.LENGTH_SHORT).show();
												} else if (jsonObject.getString("status").equalsIgnoreCase("suspended")) {
													Toast.makeText(activity, "Snippet course is Suspended.", Toast.LENGTH_SHORT).show();
												}
											}
										} else {
											SnippetCourseDetailsPojo snippetCourseDetailsPojo = new SnippetCourseDetailsPojo();
											snippetCourseDetailsPojo = ContentParser.parseCourseDetails(object);
											// A valid cid replaces the parsed course id. A
											// non-numeric cid makes parseInt throw, which the
											// catch below only logs, so nothing opens.
											if (AppHelper.isValidString(cid)) {
												snippetCourseDetailsPojo.setCourseid(Integer.parseInt(cid));
											}
											Bundle bundle = new Bundle();
											bundle.putSerializable("snippetDetails", snippetCourseDetailsPojo);
											Intent details = new Intent(activity, SnippetCourseDetailsActivity.class);
											boolean isRegister = application.getSessionManager().isCourseCompleted(cid);
											boolean isOngoing = application.getSessionManager().isCourseOngoing(cid);
											// Completed wins over ongoing. For example, a cid both
											// completed and ongoing gets "completedList". A course
											// that is only assigned ("T", any case) gets
											// "ongoingList".
											if (isRegister) {
												details.putExtra("activity_name", "completedList");
											} else if (isOngoing || snippetCourseDetailsPojo.getAssigned_status().equalsIgnoreCase("T")) {
												details.putExtra("activity_name", "ongoingList");
											} else {
												details.putExtra("activity_name", "");
											}
											details.putExtras(bundle);
											activity.startActivity(details);
										}
									} catch (Exception e) {
										// Covers JSON parsing and parseInt errors, which are only
										// logged, so the user sees no dialog.
										ThrowableExtension.printStackTrace(e);
									}
								}
							} else {
								Toast.makeText(activity, activity.getString(R.string.something_wrong_msg), Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(Call<JsonObject> call, Throwable t) {
						AppPreferences.hideProgressDialog(activity);
						// The throwable is first classified into a string, then mapped by
						// ErrorMessages. An empty mapping falls back to the generic error text.
						String errormessage = ExceptionTypeResolver.classifyException(t, activity);
						String errorMessage = ErrorMessages.getErrorMessage(errormessage, MlearningApplication.getInstance());
						if (!"".equals(errorMessage)) {
							AppHelper.showErrorDialog(activity, errorMessage);
						} else {
							AppHelper.showErrorDialog(activity, activity.getString(R.string.something_wrong_msg));
						}
					}
				});
			} else {
				AppHelper.showErrorDialog(activity, activity.getString(R.string.internet_connect_error));
			}
		} catch (Exception e) {
			// Catches failures thrown while building or enqueueing the call, such as from the
			// network check or Retrofit setup.
			ThrowableExtension.printStackTrace(e);
		}
	}
}
