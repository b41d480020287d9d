/*
 * Opens the details screen for one course, first from locally stored rows and then from a fresh
 * server response that replaces those rows. loadCourseDetails reads the course description and
 * lesson rows for the id through the content provider. If any description rows exist, it starts
 * GamesDetailsActivity at once with the cached data. When the network is up, it then requests the
 * course details through Retrofit. The callback handles deleted, unpublished and expired courses
 * with a toast, sending the user to MainDrawerActivity for deleted and expired ones. Otherwise it
 * parses the new details, opens the screen if the cache did not, and rewrites the stored rows.
 */
package com.telvero.ml.snippet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.gson.JsonObject;
import com.telvero.ml.activities.GamesDetailsActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.CourseDescriptionDetailPojo;
import com.telvero.ml.json.ContentParser;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utils.AppPreferences;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CourseDetailsLoader {
    /**
     * Taken from the activity on each call so the callback can reach the session manager.
     */
    private MlearningApplication application;
    /**
     * Keeps the built call. Only a clone of it is enqueued, so this instance itself is never
     * executed here.
     */
    private Call<JsonObject> responseCall;

    /**
     * Returns as soon as the request is enqueued, and the rest happens in the callback. msg is
     * passed unchanged to getCourseDetailsData. courseViewMode and isRedownload are only forwarded
     * into the bundle as "vehicleType" and "redownload".
     */
    public void loadCourseDetails(Activity context, String msg, final String courseId, final String courseViewMode, final boolean isRedownload) {
        application = (MlearningApplication) context.getApplication();
        Cursor cursor = context.getContentResolver().query(PalmLeafContentProvider.courseDescriptionUri,
                null, "course_id=?",
                new String[] { String.valueOf(courseId) }, null);

        Cursor lessoncursor = context.getContentResolver().query(PalmLeafContentProvider.lessonDetailsUri,
                null, "course_id=?",
                new String[]{String.valueOf(courseId)}, null);

        // The number of cached description rows, for example 0 on a first visit. It decides
        // whether the screen opens now from cache or later from the callback, so that it is
        // started only once.
        final int showGameOption = cursor.getCount();
        // The same keys are written again in the callback's bundle, so both launch paths carry the
        // same extras.
        CourseDescriptionDetailPojo courseDescriptionDetailPojo = LocalContentStore.readCourseDetails(cursor, lessoncursor);
        Bundle bundle = new Bundle();
        // Course_id is added only when courseId passes isValidString; a value such as "42" becomes
        // the int 42.
        if (AppHelper.isValidString(courseId))
            bundle.putInt("Course_id", Integer.parseInt(courseId));
        bundle.putString("activity_name", context.toString());
        bundle.putString("vehicleType", courseViewMode);
        bundle.putBoolean("redownload", isRedownload);
        bundle.putSerializable(AppHelper.courseDetailRequestKey, courseDescriptionDetailPojo);
        Intent gamesDetails = new Intent(context, GamesDetailsActivity.class);
        gamesDetails.putExtras(bundle);
        if (showGameOption > 0) {
            context.startActivity(gamesDetails);
        }
        try {
            if (AppHelper.isNetworkAvailable(context)) {

                // A progress dialog is shown only when nothing was cached, because otherwise the
                // cached screen is already up. If showing it throws, the exception is printed and
                // the request is still sent.
                if (showGameOption == 0) {
                    try {
                    AppPreferences.showProgressDialog(context, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                Retrofit retrofit = RetrofitClient.createRetrofit();
                ApiInterface apiService = retrofit.create(ApiInterface.class);
                responseCall = apiService.getCourseDetailsData(msg);
                // Retrofit on Android delivers these callbacks on the main thread, which lets them
                // show toasts and start activities directly.
                responseCall.clone().enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // The dialog is hidden before the body is inspected. The body is then
                        // matched by substring on its JSON text, so "Success" anywhere in it
                        // counts. A valid body without "Success" produces no further action.
                        if (response != null && response.isSuccessful()) {
                            AppPreferences.hideProgressDialog(context);
                            String responseStr = StringUtils.trimmed(response.body().toString());
                            if (AppHelper.isValidString(responseStr)) {
                                if (responseStr.contains("Success")) {
                                    // Any occurrence of "course_deleted" leads to reading the
                                    // course_status object. Its status picks between the deleted
                                    // and unpublished branches, and any other status does nothing.
                                    if (responseStr.contains("course_deleted")) {
                                        try {
                                            String courseDeletedId = "", courseDeleted = "";
                                            JSONObject joCourseDeletedDetails = new JSONObject(responseStr);
                                            if (joCourseDeletedDetails.has("course_status")) {
                                                JSONObject jo = joCourseDeletedDetails.getJSONObject("course_status");
                                                if (jo != null) {
                                                    if (jo.has("status"))
                                                        courseDeleted = jo.getString("status");
                                                    if (jo.has("course_id"))
                                                        courseDeletedId = jo.getString("course_id");
                                                }
                                            }
                                            // Both values start as "", so a missing course_status
                                            // or a missing key leaves them empty and skips both
                                            // branches.
                                            if (courseDeletedId != null && courseDeleted != null && !courseDeletedId.isEmpty() && !courseDeleted.isEmpty()) {
                                                if (courseDeleted.equals("course_deleted")) {
                                                    try {
                                                        // The database is opened writable before the
                                                        // notification rows for that id are removed. The
                                                        // finally block ends the transaction even when a
                                                        // step here throws.
                                                        application.getSessionManager().openWritableDatabase();
                                                        application.getSessionManager().deleteNotificationDetails(courseDeletedId);
                                                        Intent refreshCoursesIntent = new Intent(context, MainDrawerActivity.class);
                                                        // adminAnnouncementKey serves as both the extra's
                                                        // name and its value.
                                                        refreshCoursesIntent.putExtra(AppHelper.adminAnnouncementKey, AppHelper.adminAnnouncementKey);
                                                        Toast.makeText(context, "Course deleted by admin please contact admin", Toast.LENGTH_SHORT).show();
                                                        context.startActivity(refreshCoursesIntent);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    } finally {
                                                        application.getSessionManager().finishTransaction();
                                                    }
                                                } else if (courseDeleted.equalsIgnoreCase("notpublished")) {

                                                    Toast.makeText(context, context.getString(R.string.course_is_unpublished), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } catch (Exception ee) {
                                            ee.printStackTrace();
                                        }
                                    } else if (responseStr.contains("course_expired")) {

                                        // An expired course sends the user back to
                                        // MainDrawerActivity with the same marker extra, after a
                                        // toast.
                                        Intent refreshCoursesIntent = new Intent(context, MainDrawerActivity.class);
                                        refreshCoursesIntent.putExtra(AppHelper.adminAnnouncementKey, AppHelper.adminAnnouncementKey);
                                        Toast.makeText(context, context.getString(R.string.course_is_expired), Toast.LENGTH_SHORT).show();
                                        context.startActivity(refreshCoursesIntent);

                                    } else {
                                        try {
                                            JSONObject courseDetailJsonObject = new JSONObject(responseStr);
                                            // Without "course_desc" the response is treated as
                                            // unusable, and only the server_wrong_msg toast is
                                            // shown.
                                            if (courseDetailJsonObject.has("course_desc")) {


                                                CourseDescriptionDetailPojo courseDescriptionDetailPojo = ContentParser.parseCourseDescription(responseStr);

                                                SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = prefs.edit();
                                                // Stores this activity's toString text under
                                                // expireStatusKey.
                                                editor.putString(AppHelper.expireStatusKey, context.toString());
                                                editor.apply();
                                                Bundle bundle = new Bundle();
                                                if (AppHelper.isValidString(courseId))
                                                    bundle.putInt("Course_id", Integer.parseInt(courseId));
                                                bundle.putString("activity_name", context.toString());
                                                bundle.putString("vehicleType", courseViewMode);
                                                bundle.putBoolean("redownload", isRedownload);
                                                bundle.putSerializable(AppHelper.courseDetailRequestKey, courseDescriptionDetailPojo);
                                                Intent gamesDetail = new Intent(context, GamesDetailsActivity.class);
                                                gamesDetail.putExtras(bundle);
                                                // Starts the screen only when it was not already
                                                // opened from cache.
                                                if (showGameOption == 0) {
                                                    context.startActivity(gamesDetail);
                                                }
                                                // Deleting and then saving replaces the cached rows
                                                // for this course, so the next call finds rows and
                                                // opens from cache immediately.
                                                LocalContentStore.deleteRows(context, PalmLeafContentProvider.courseDescriptionUri, "course_id=?", new String[] { String.valueOf(courseId) });
                                                LocalContentStore.deleteRows(context, PalmLeafContentProvider.lessonDetailsUri, "course_id=?", new String[]{String.valueOf(courseId)});

                                                LocalContentStore.saveCourseDetails(context, courseDescriptionDetailPojo, Integer.valueOf(courseId), null);

                                                // Relies on the activity's toString, which by
                                                // default begins with its class name.
                                                if (context.toString().contains("CourseDetailsFromGCMActivity"))
                                                    context.finish();
                                            } else
                                                Toast.makeText(context, R.string.server_wrong_msg, Toast.LENGTH_SHORT).show();
                                        } catch (Exception ee) {
                                            ee.printStackTrace();
                                        }

                                    }
                                }

                            } else
                                Toast.makeText(context, context.getString(R.string.something_wrong_msg), Toast.LENGTH_SHORT).show();

                        } else {
                            // Covers a null response and non-2xx statuses with a generic toast.
                            AppPreferences.hideProgressDialog(context);
                            Toast.makeText(context, context.getString(R.string.something_wrong_msg), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // The throwable is mapped to a message. When that message is empty,
                        // nothing is shown and the progress dialog is left as it is.
                        String exceptionType = ExceptionTypeResolver.classifyException(t, context);
                        String str = ErrorMessages.getErrorMessage(exceptionType, application);
                        if (!"".equals(str)) {
                            AppPreferences.hideProgressDialog(context);

                            AppHelper.showErrorDialog(context, str);

                        }
                    }
                });

            } else
                if (showGameOption == 0) {
                    // With no network, an error dialog appears only when nothing was cached; with
                    // a cache, the user already sees the stored details.
                    AppHelper.showErrorDialog(context, context.getString(R.string.internet_connect_error));
                }
        } catch (Exception ee) {
            // Exceptions from the network check and the call setup are printed and not rethrown.
            ee.printStackTrace();
        }
    }
}
