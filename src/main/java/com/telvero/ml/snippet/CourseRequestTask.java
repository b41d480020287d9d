/*
 * Runs the request string given to the constructor through HttpHelper.getText on a background
 * thread while a "processing" progress dialog is up. Back on the UI thread, it shows an error
 * dialog if ErrorMessages finds an error in the response. Otherwise it clears
 * ShareCourses.memberIndexes and finishes the activity, with a toast only when the reply contains
 * "Success".
 */
package com.telvero.ml.snippet;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telvero.ml.activities.ShareCourses;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.json.HttpHelper;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.utils.AppPreferences;

/**
 * AsyncTask that sends the share courses request and closes the activity when it completes
 *
 */
public class CourseRequestTask extends AsyncTask<String, String, String> {

	private static final String TAG = "g";
	private MlearningApplication application;
	Activity activity;

	String request;

	public CourseRequestTask(Activity activity, String request) {
		this.activity = activity;
		this.request = request;
		// The activity's Application must be an MlearningApplication, or this cast throws
		// ClassCastException when the task is built.
		application = (MlearningApplication) this.activity.getApplication();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Shown before doInBackground starts; the matching hide is at the end of handleResponse.
		AppPreferences.showProgressDialog(this.activity, "processing");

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
		// The response is trimmed before ErrorMessages inspects it and before the "Success" check.
		response = StringUtils.trimmed(response);
		String errormessage = ErrorMessages.getErrorMessage(response, application);
		// An empty string from getErrorMessage means no error was recognised.
		if (!"".equals(errormessage)) {
			AppHelper.showErrorDialog(this.activity, errormessage);
		} else {
			// The shared selection is cleared only on the non-error path, so an error leaves the
			// chosen members in place for another attempt.
			ShareCourses.memberIndexes.clear();
			if (response.contains("Success")) {
				Toast.makeText(activity, "Completed Successfully", Toast.LENGTH_SHORT).show();
				activity.finish();
			} else {
				activity.finish();
			}
		}
		// Runs after both branches, so the dialog closes whether or not an error was shown.
		AppPreferences.hideProgressDialog(activity);
	}

}
