/*
 * Fetches a snippet record for a course in the background, with no progress dialog. On the UI
 * thread it shows an error dialog if ErrorMessages recognises one. Otherwise a "Success" reply is
 * parsed as JSON, and the course is removed from the session store's course list, which is cleared
 * entirely once no ids remain. Fields under "data" are copied into a SnippetDetailsPojo, which
 * replaces any stored snippet with the same course and snippet id. If a non-empty "download_url"
 * is present, AppHelper.downloadSnippet starts the download with that pojo.
 */
package com.telvero.ml.snippet;

import android.app.Activity;
import android.os.AsyncTask;

import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.json.HttpHelper;
import com.telvero.ml.pojo.SnippetDetailsPojo;
import com.telvero.ml.utils.AppPreferences;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * AsyncTask that fetches snippet details, stores them and starts the snippet download
 */
public class SnippetDetailsTask extends AsyncTask<String, String, String> {

	private static final String TAG = "i";
	MlearningApplication application;
	Activity activity;
	/**
	 * Used only to drop this course from the stored course list once a successful reply arrives.
	 */
	int courseId = 0;
	String request;

	public SnippetDetailsTask(Activity activity, String request, int courseId) {
		this.activity = activity;
		this.request = request;
		// The application context must be an MlearningApplication, or the cast throws when the
		// task is built.
		this.application = (MlearningApplication) this.activity.getApplicationContext();
		this.courseId = courseId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		return fetchResponse(params);
	}

	protected String fetchResponse(String... params) {
		AppPreferences.logInfo(TAG, "Web Service Request@@@@@@@@@@@@@@@@@@@@" + request);
		String response = HttpHelper.getText(request, application);
		AppPreferences.logInfo(TAG, "Web Service Response@@@@@@@@@@@@@@@@@@@@@@@" + response);
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		handleResponse(result);
	}

	protected void handleResponse(String response) {
		super.onPostExecute(response);
		response = StringUtils.trimmed(response);
		String errormessage = ErrorMessages.getErrorMessage(response, application);
		if (!"".equals(errormessage)) {
			AppHelper.showErrorDialog(this.activity, errormessage);
		} else {
			// Responses that are empty or lack "Success" end here silently, with no dialog or
			// message.
			if (AppHelper.isValidString(response) && response.contains("Success")) {
				JSONObject object;
				try {
					object = new JSONObject(response);
					// Runs before "data" is examined, so the course is removed even when the reply
					// carries no snippet data.
					refreshCourseList(courseId);
					if (object != null) {
						SnippetDetailsPojo snippetDetailsPojo = new SnippetDetailsPojo();
						if (object.has("data")) {
							JSONObject snippetData = object.getJSONObject("data");
							if (snippetData != null) {
								// Each field is copied only if its key exists; missing keys leave
								// the pojo's default value.
								if (snippetData.has("c_id")) {
									snippetDetailsPojo.setCourseid(snippetData.getString("c_id"));
								}
								if (snippetData.has("details_id")) {
									snippetDetailsPojo.setSnippetId(snippetData.getString("details_id"));
								}

								if (snippetData.has("document_name")) {
									snippetDetailsPojo.setDocumentpath(snippetData.getString("document_name"));
								}
								if (snippetData.has("display_order")) {
									snippetDetailsPojo.setOrderid(snippetData.getString("display_order"));
								}
								if (snippetData.has("date")) {
									snippetDetailsPojo.setDate(snippetData.getString("date"));
								}
								if (snippetData.has("zip_file_size")) {
									snippetDetailsPojo.setSnippet_ZipFileSize(snippetData.getString("zip_file_size"));
								}
								if (snippetData.has("unzip_file_size")) {
									snippetDetailsPojo.setSnippet_UnzipFileSize(snippetData.getString("unzip_file_size"));
								}
								if (snippetData.has("course_code")) {
									snippetDetailsPojo.setCoursecode(snippetData.getString("course_code"));
								}
								// A "like_status" of 0 maps to "F" and any other integer, such as
								// 3, maps to "T". A missing key gives an empty string, so parseInt
								// throws, and the catch below then skips both the save and the
								// download.
								if (Integer.parseInt(snippetData.optString("like_status")) == 0) {
									snippetDetailsPojo.setLike_status("F");
								} else {
									snippetDetailsPojo.setLike_status("T");
								}
								// Saving happens only when a "data" object was present.
								saveSnippetDetails(snippetDetailsPojo);
							}
						}

						// The download uses the pojo as filled so far, which is still unpopulated
						// if the reply had no "data".
						if (object.has("download_url")) {
							String url = object.getString("download_url");
							AppPreferences.logInfo("file url", url);
							if (AppHelper.isValidString(url)) {
								AppHelper.downloadSnippet(snippetDetailsPojo, url, activity, application);
							}
						}
					}
				} catch (Exception e) {
					// JSON and number-format errors are only logged; the user gets no message.
					ThrowableExtension.printStackTrace(e);
				}

			}
		}
	}

	private void refreshCourseList(int courseId) {

		try {
			// The session store is opened before use and closed in the finally block, even if a
			// call throws.
			application.getSessionManager().open();
			application.getSessionManager().removeCourse(courseId);

			ArrayList<Integer> courseids = application.getSessionManager().getCourseIds();
			// A null or empty id list after removal causes every stored course to be cleared.
			if (courseids == null || courseids.size() <= 0) {
				application.getSessionManager().clearCourses();
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);

		} finally {
			application.getSessionManager().close();
		}
	}

	private void saveSnippetDetails(SnippetDetailsPojo snippetDetails) {
		try {
			application.getSessionManager().open();
			// An existing row for this course and snippet id is deleted before inserting, so the
			// pair keeps a single entry. Both paths insert with status "register".
			if (application.getSessionManager().hasSnippet(snippetDetails.getCourseid(), snippetDetails.getSnippetId())) {
				application.getSessionManager().deleteSnippet(snippetDetails.getCourseid(), snippetDetails.getSnippetId());
				application.getSessionManager().insertSnippet(snippetDetails, "register");
			} else {
				application.getSessionManager().insertSnippet(snippetDetails, "register");
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

	}

}
