/*
 * Launch logic for the course screen, combining the locally stored copy from the content provider
 * with a Retrofit request keyed by a search string. launchCourse first reads the course and lesson
 * rows for the id; for course-list launches with rows present, it starts the screen before any
 * network call. The asynchronous response then either acts on a server status (deleted, not
 * published, not assigned, expired) or parses the description, starts the screen where needed and
 * rewrites the stored rows. Error dialogs for HTTP failures or a missing network appear only when
 * no rows were stored. Afterwards, an activity whose toString contains
 * courseDetailsGcmActivityName is finished, and is routed to MainDrawerActivity when blocked is
 * set.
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
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.telvero.ml.activities.CourseDetailsActvity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.bookaudiovideo.AudioVideoBooksDescription;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.json.ContentParser;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.pojo.CourseDescriptionDetailPojo;
import com.telvero.ml.pojo.CourseDetail;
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

/**
 * Opens a course's details screen. When called from the course list, it opens at once from cached
 * data. It then fetches fresh details, refreshes the cache, and opens the screen itself unless
 * it was already opened from the cache.
 */
public class CourseLauncher {
    /**
     * Vehicle code of the course being opened: the audioVideoType and bookSummariesType codes lead
     * to AudioVideoBooksDescription, and every other code leads to CourseDetailsActvity.
     */
    private String vehicleCode;
    /**
     * Replaced by the description parsed from the response; that object goes into the bundle and
     * is saved to the local store.
     */
    private CourseDescriptionDetailPojo courseDescription = new CourseDescriptionDetailPojo();
    private CourseDetail courseDetail = new CourseDetail();
    private MlearningApplication app;
    /**
     * Set when the server refuses the course (not published, not assigned, expired, or no
     * course_desc); it is read only for activities that match the GCM activity name.
     */
    private boolean blocked = false;

    /**
     * mSearchString is the argument of the details request, and courseId must parse as an int
     * because it is put in bundles through Integer.parseInt. courseType is a fallback course type
     * and is also passed when saving, and fromActivity decides whether the stored copy is launched
     * at once.
     */
    public void launchCourse(final Activity activity, String mSearchString, final String courseId, final int childType, final String courseType, final String fromActivity) {
        app = (MlearningApplication) activity.getApplication();

        Cursor lessonCursor;
        CourseDescriptionDetailPojo mcourseDetail;

        // The course row and its lesson rows are read before any network work. Their count decides
        // whether a cached launch happens, whether a progress dialog is shown, and whether errors
        // are shown later.
        final Cursor cursor = AppHelper.queryCourseById(activity, courseId);
        lessonCursor = activity.getContentResolver().query(PalmLeafContentProvider.lessonDetailsUri,
                null, "course_id=?",
                new
                        String[]{String.valueOf(courseId)}, null);

        final int count = cursor.getCount();
        // Builds the description from both cursors; the same object goes into the bundle under
        // courseDetailRequestKey.
        mcourseDetail = LocalContentStore.readCourseDetails(cursor, lessonCursor);
        if (cursor != null && count > 0) {
            Bundle courseDetailsBundle = new Bundle();
            courseDetailsBundle.putInt("childType", childType);
            courseDetailsBundle.putInt("course_id", Integer.parseInt(courseId));
            courseDetailsBundle.putString("Course_type", courseType);
            courseDetailsBundle.putSerializable(AppHelper.courseDetailRequestKey, mcourseDetail);
            courseDetailsBundle.putString("from_activity", fromActivity);
            courseDetailsBundle.putString("activity_name", activity.toString());
            // Only course-list launches open immediately from the local copy; other callers wait
            // for the server response.
            if ("from_courselist_activity".equalsIgnoreCase(fromActivity)) {
                courseDetailsBundle.putSerializable(AppHelper.courseListRequestKey, courseDetail);
                vehicleCode = mcourseDetail.getVehicle_code();
                Intent intent;
                if (vehicleCode.equalsIgnoreCase(AppHelper.audioVideoType)  ||
                        vehicleCode.equalsIgnoreCase(AppHelper.bookSummariesType)) {
                    intent = new Intent(activity, AudioVideoBooksDescription.class);
                } else {
                    intent = new Intent(activity, CourseDetailsActvity.class);
                }
                intent.putExtras(courseDetailsBundle);
                activity.startActivity(intent);
            }
        }

        try {

            // With no local rows nothing is on screen yet, so a progress dialog covers the wait.
            if (count == 0) {
                AppPreferences.showProgressDialog(activity, "");
            }
            if (AppHelper.isNetworkAvailable(activity)) {

                Retrofit retrofit = RetrofitClient.createRetrofit();
                ApiInterface apiInterface = retrofit.create(ApiInterface.class);
                Call<JsonObject> detailsCall = apiInterface.getCourseDetailsData(mSearchString);
                // The clone is enqueued, so the request runs asynchronously and the callbacks
                // below run after launchCourse has returned.
                Call<JsonObject> detailsCloneCall = detailsCall.clone();
                detailsCloneCall.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response != null && response.isSuccessful()) {
                            AppPreferences.hideProgressDialog(activity);
                            // The JSON body is turned back into text and checked by plain
                            // substring search before any parsing.
                            String obj = StringUtils.trimmed(response.body().toString());
                            if (AppHelper.isValidString(obj)) {
                                // Any body containing "course_deleted" lands here. The action
                                // taken follows course_status.status, and the id used is the one
                                // from the response, not the method argument.
                                if (obj.contains("course_deleted")) {
                                    String status = "";
                                    try {
                                        String courseId = "";
                                        JSONObject requestJsonObject = new JSONObject(obj);
                                        if (requestJsonObject.has("course_status")) {
                                            JSONObject courseStatusJsonObject = requestJsonObject.getJSONObject("course_status");
                                            if (null != courseStatusJsonObject) {
                                                if (courseStatusJsonObject.has("status"))
                                                    status = courseStatusJsonObject.getString("status");

                                                if (courseStatusJsonObject.has("course_id"))
                                                    courseId = courseStatusJsonObject.getString("course_id");
                                            }

                                        }
                                        // Nothing is done unless both the id and the status were
                                        // found and are non-empty.
                                        if (null != courseId && null != status)
                                            if (!courseId.isEmpty() && !status.isEmpty()) {
                                                if (status.equals("course_deleted")) {
                                                    try {
                                                        String selection = "course_id=?";
                                                        String[] selectionArgs = new String[]{courseId};
                                                        // Removes the course's rows from the notification,
                                                        // description and lesson tables before telling the
                                                        // user the admin deleted it.
                                                        LocalContentStore.deleteRows(activity, PalmLeafContentProvider.notificationDetailsUri, selection, selectionArgs);
                                                        LocalContentStore.deleteRows(activity, PalmLeafContentProvider.courseDescriptionUri, selection, selectionArgs);
                                                        LocalContentStore.deleteRows(activity, PalmLeafContentProvider.lessonDetailsUri, selection, selectionArgs);
                                                        Toast.makeText(activity, activity.getString(R.string.course_deleted_admin), Toast.LENGTH_SHORT).show();
                                                    } catch (Exception e) {
                                                        ThrowableExtension.printStackTrace(e);
                                                    }
                                                }
                                                else if (status.equalsIgnoreCase("notpublished")){
                                                    // Unpublished and unassigned courses keep their
                                                    // local rows; these cases only set blocked and show
                                                    // a toast.
                                                    blocked = true;
                                                    Toast.makeText(activity, R.string.course_unpublished_admin_alert, Toast.LENGTH_SHORT).show();
                                                }
                                                else if (status.equalsIgnoreCase("notassigned")){
                                                    blocked = true;
                                                    Toast.makeText(activity, R.string.course_unassigned_admin_alert, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                    } catch (Exception e) {
                                        ThrowableExtension.printStackTrace(e);
                                    }
                                } else if (obj.contains("course_expired")) {
                                    // Expiry is also detected by substring; it only blocks the
                                    // course and shows a toast, and the stored rows stay.
                                    blocked = true;
                                    Toast.makeText(activity, activity.getString(R.string.course_is_expired), Toast.LENGTH_SHORT).show();
                                } else {
                                    try {
                                        JSONObject requestJsonObject = new JSONObject(obj);
                                        if (requestJsonObject.has("course_desc")) {
                                            // A body with course_desc is a usable course, and the
                                            // parsed description replaces the field's empty
                                            // default.
                                            courseDescription = ContentParser.parseCourseDescription(obj);

                                            SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = prefs.edit();

                                            // Records the launching activity's toString under
                                            // expireStatusKey; commit writes it synchronously
                                            // before the screen starts.
                                            editor.putString(AppHelper.expireStatusKey, activity.toString());
                                            editor.commit();

                                            Bundle courseDetailsBundle = new Bundle();
                                            courseDetailsBundle.putInt("childType", childType);
                                            courseDetailsBundle.putInt("course_id", Integer.parseInt(courseId));
                                            // A status of "ongoing" is replaced by the caller's
                                            // courseType, or by "Ongoing_courses" when courseType
                                            // is empty; any other status is passed through as the
                                            // course type.
                                            String courseTypeValue = courseDescription.getCourseStatus();
                                            if (courseTypeValue.equals("ongoing")) {
                                                if (!courseType.equals("")) {
                                                    courseTypeValue = (courseType);
                                                } else {
                                                    courseTypeValue = "Ongoing_courses";
                                                }
                                            }
                                            courseDetailsBundle.putString("Course_type", courseTypeValue == null ? courseType : courseTypeValue);
                                            // The size and export URL fields are copied only when
                                            // present and neither empty nor the text "null";
                                            // otherwise the values from parseCourseDescription are
                                            // kept.
                                            if (requestJsonObject.has("course_zip_Size")) {
                                                String course_zip_Size = requestJsonObject.getString("course_zip_Size");
                                                if (null != course_zip_Size)
                                                    if (!"null".equals(course_zip_Size) && !"".equals(course_zip_Size)) {
                                                        courseDescription.setCourse_zip_Size(course_zip_Size);
                                                    }

                                            }
                                            if (requestJsonObject.has("course_unzip_Size")) {
                                                String course_unzip_Size = requestJsonObject.getString("course_unzip_Size");
                                                if (null != course_unzip_Size)
                                                    if (!"null".equals(course_unzip_Size) && !"".equals(course_unzip_Size)) {
                                                        courseDescription.setCourse_unzip_Size(course_unzip_Size);
                                                    }
                                            }
                                            if (requestJsonObject.has("Export_URL")) {
                                                String export_URL = requestJsonObject.getString("Export_URL");
                                                if (null != export_URL)
                                                    if (!"null".equals(export_URL) && !"".equals(export_URL)) {
                                                        courseDescription.setExport_url(requestJsonObject.getString("Export_URL"));
                                                    }
                                            }
                                            courseDetailsBundle.putString("from_activity", fromActivity);

                                            courseDetailsBundle.putSerializable(AppHelper.courseDetailRequestKey, courseDescription);
                                            courseDetailsBundle.putString("activity_name", activity.toString());

                                            if ("from_courselist_activity".equalsIgnoreCase(fromActivity))
                                                courseDetailsBundle.putSerializable(AppHelper.courseListRequestKey, courseDetail);

                                            // Routing by vehicle code repeats the choice made for
                                            // the cached launch, now using the server's value.
                                            vehicleCode = courseDescription.getVehicle_code();

                                            Intent intent;
                                            if (vehicleCode.equalsIgnoreCase(AppHelper.audioVideoType)  ||
                                                    vehicleCode.equalsIgnoreCase(AppHelper.bookSummariesType)) {
                                                intent = new Intent(activity, AudioVideoBooksDescription.class);
                                            } else {
                                                intent = new Intent(activity, CourseDetailsActvity.class);
                                            }
                                            intent.putExtras(courseDetailsBundle);
                                            // When a cached copy existed and the course-list launch
                                            // above already opened the screen, this call does not.
                                            if (count == 0 || !"from_courselist_activity".equalsIgnoreCase(fromActivity))
                                                activity.startActivity(intent);

                                            // Old description and lesson rows are deleted before
                                            // the new description is saved, so the store holds
                                            // only the fresh copy for this id.
                                            LocalContentStore.deleteRows(activity, PalmLeafContentProvider.courseDescriptionUri, "course_id=?", new String[]{String.valueOf(courseId)});
                                            LocalContentStore.deleteRows(activity, PalmLeafContentProvider.lessonDetailsUri, "course_id=?", new String[]{String.valueOf(courseId)});
                                            LocalContentStore.saveCourseDetails(activity, courseDescription, Integer.valueOf(courseId), courseType);
                                        } else {
                                            blocked = true;
                                            Toast.makeText(activity, activity.getString(R.string.course_is_unpublished), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        ThrowableExtension.printStackTrace(e);

                                    }
                                }
                                // Runs after every non-empty body, whichever branch handled it. A
                                // matching activity is finished in every case, and when the course
                                // was blocked the main drawer is started first with the
                                // FlashScreen extra.
                                if (activity.toString().contains(AppHelper.courseDetailsGcmActivityName)) {
                                    if(blocked){
                                        Intent intent = new Intent(activity, MainDrawerActivity.class);
                                        intent.putExtra(AppHelper.adminAnnouncementKey, "FlashScreen");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        activity.startActivity(intent);
                                    }
                                    activity.finish();
                                }

                            }
                        } else {
                            // An unsuccessful response hides the dialog; the code and message are
                            // shown only when there was no local copy to fall back on.
                            AppPreferences.hideProgressDialog(activity);
                            if (count == 0 && response != null)
                                AppHelper.showErrorDialog(activity, response.code() + " " + response.message());
                        }
                    }


                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // Failures are classified and mapped to a message; the dialog is hidden
                        // and the error shown only when that message is non-empty.
                        String obj = ExceptionTypeResolver.classifyException(t, activity);
                        String errorMessage = ErrorMessages.getErrorMessage(obj, app);
                        if (!"".equals(errorMessage)) {
                            AppPreferences.hideProgressDialog(activity);
                            AppHelper.showErrorDialog(activity, errorMessage);
                        }
                    }
                });
            } else if (count == 0) {
                AppHelper.showErrorDialog(activity, activity.getString(R.string.internet_connect_error));
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
