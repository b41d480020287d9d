/*
 * Opens the analytics screen for a course after fetching that course's analytics from the server.
 * launchAnalytics checks connectivity and then calls fetchAndLaunchAnalytics, which builds the
 * request URL and runs a ContentFetchTask. The task's onPreExecute shows a progress dialog, and
 * its onPostExecute hands the string result to handleResponse. handleResponse hides the dialog and
 * parses only a response containing "Success" into an AnalyticsPojo. That pojo goes to
 * startAnalyticsActivity, which packs it with the course fields into an Intent.
 */
package com.telvero.ml.utilites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.AnalyticsActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ContentParser;
import com.telvero.ml.pojo.AnalyticsPojo;
import com.telvero.ml.snippet.ContentFetchTask;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;

/**
 * Helper class to launch analytics activity from any context
 */
public class AnalyticsLauncher {

    /**
     * Launches analytics activity with the given course information
     */
    public static void launchAnalytics(final Activity activity,
                                      final String vehicleCode,
                                      final String courseId,
                                      final String courseType,
                                      final String courseName) {

        // Without a network the fetch is never started, and the user sees an error dialog instead.
        if(AppHelper.isNetworkAvailable(activity)) {
            fetchAndLaunchAnalytics(activity, vehicleCode, courseId, courseType, courseName);
        } else {
            AppHelper.showErrorDialog(activity, activity.getString(R.string.internet_connect_error));
        }
    }

    public static void fetchAndLaunchAnalytics(final Activity activity,
                                               final String vehicleCode,
                                               final String courseId,
                                               final String courseType,
                                               final String courseName) {

        // The request URL is the stored company base URL, then the analytics path, then the raw
        // courseId with nothing between; the base URL is read through the application context
        // rather than the activity.
        String path = AppPreferences.getUserCompanyUrl(MlearningApplication.getAppContext())
                + ApiConstants.analyticsUrl
                + courseId;

        try {
            new ContentFetchTask(activity, StringUtils.encodeSpaces(path)) {
                protected void handleResponse(String response) {

                    response = StringUtils.trimmed(response);

                    // The dialog is hidden before any check on the body, so it is cleared whether
                    // or not the response is usable.
                    AppPreferences.hideProgressDialog(activity);

                    if (response != null) {
                        AnalyticsPojo analyticsDetails = new AnalyticsPojo();

                        // A null body, or one without "Success", is dropped silently: no activity
                        // starts and no error is shown. The empty pojo created above is replaced
                        // by the parsed one before it is used.
                        if (response.contains("Success")) {
                            analyticsDetails = ContentParser.parseAnalytics(response);

                            startAnalyticsActivity(
                                    activity,
                                    analyticsDetails,
                                    vehicleCode,
                                    courseId,
                                    courseType,
                                    courseName);
                        }
                    }
                }

                @Override
                protected void onPreExecute() {
                    AppPreferences.showProgressDialog(activity, "");
                }

                @Override
                protected void onPostExecute(Object result) {
                    // The task's result is cast to String and handled here once the fetch
                    // completes.
                    handleResponse((String) result);
                }
            }.execute();
        } catch (Exception e) {
        }
    }

    /**
     * Starts the analytics activity with provided details
     */
    public static void startAnalyticsActivity(Context context,
                                              AnalyticsPojo analyticsDetails,
                                              String vehicleCode,
                                              String courseId,
                                              String courseType,
                                              String courseName) {

        // The Intent is built from the application context. Putting the pojo as an extra requires
        // AnalyticsPojo to be Serializable or Parcelable.
        Intent i = new Intent(context.getApplicationContext(), AnalyticsActivity.class);
        i.putExtra("pojo_data", analyticsDetails);
        i.putExtra("course_id", courseId);
        i.putExtra("Course_type", courseType);
        i.putExtra("course_name", courseName);
        i.putExtra(AppHelper.vehicleCodeKey, vehicleCode);
        // The notification status extra gets the same fixed value on every launch, whichever path
        // called this method.
        i.putExtra(AppHelper.notificationStatusKey, "fromNotification");
        
        context.startActivity(i);
    }
}
