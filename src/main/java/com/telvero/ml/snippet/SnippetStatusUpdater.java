/*
 * Sends the snippet schedule settings for one course (start and end date and time, and snooze) to
 * the server and mirrors the reply into the local database through the application's session
 * manager. updateSnippetStatus fills a URL template, shows a progress dialog and queues the
 * request. Its callback hides the dialog, reads Parameter_response, writes the status and snooze
 * values, and shows a toast. The courseId field is shared between the method and the callback, so
 * the callback uses whatever id was parsed last.
 */
package com.telvero.ml.snippet;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.ApiConstants;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SnippetStatusUpdater {

    private MlearningApplication application;
    /**
     * Parsed from the caller's string; it keeps its old value, 0 at first, when that string is not
     * valid.
     */
    private int courseId;

    /**
     * The activity's application context must be an MlearningApplication, or the cast throws. When
     * offline, only an error dialog is shown and no request is sent.
     */
    public void updateSnippetStatus(final Activity activity, String startDate, String endDate, String courseId, String startTime, String endTime, final int snoozeTime) {
        application = (MlearningApplication) activity.getApplicationContext();
        try {
            if (AppHelper.isNetworkAvailable((Context) activity)) {
                AppPreferences.showProgressDialog(activity, "");
                // Each placeholder key in the template is replaced by its value, everywhere it
                // occurs and in this order.
                String statusUpdateUrl = ApiConstants.saveSnippetSettingsUrl.replace(AppHelper.startDateKey, startDate).replace(AppHelper.endDateKey, endDate).replace("COURSE_ID", courseId).replace(AppHelper.startTimeKey, startTime).replace(AppHelper.endTimeKey, endTime).replace(AppHelper.snoozeKey, "" + snoozeTime);
                // A non-numeric id throws here, before the request is queued, and the outer catch
                // only logs it.
                if (AppHelper.isValidString(courseId)) {
                    this.courseId = Integer.parseInt(courseId);
                }
                RetrofitClient.createRetrofit().create(ApiInterface.class).getDataCommon(statusUpdateUrl).clone().enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response != null && response.isSuccessful()) {
                            AppPreferences.hideProgressDialog(activity);
                            String resp = StringUtils.trimmed(response.body().toString());
                            if (AppHelper.isValidString(resp)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(resp);
                                    // getString throws JSONException when the key is missing,
                                    // which skips the database writes and the toast.
                                    String res = jsonObject.getString("Parameter_response");
                                    if (res != null) {
                                        // "Success" in any letter case writes "F" for this course
                                        // id; any other value writes "T" with id 0. Both branches
                                        // store the same snooze values for this course.
                                        if (res.equalsIgnoreCase("Success")) {
                                            try {
                                                // The writable database is opened first, and
                                                // finishTransaction runs in finally, so the
                                                // transaction is closed even if one of the updates
                                                // throws.
                                                application.getSessionManager().openWritableDatabase();
                                                application.getSessionManager().updateSnippetStatus("F", SnippetStatusUpdater.this.courseId);
                                                application.getSessionManager().updateSnippetSnooze(snoozeTime + "", SnippetStatusUpdater.this.courseId);
                                                application.getSessionManager().updateRegistrationSnooze(snoozeTime + "", SnippetStatusUpdater.this.courseId);
                                            } catch (Exception e) {
                                                ThrowableExtension.printStackTrace(e);
                                            } finally {
                                                application.getSessionManager().finishTransaction();
                                            }
                                        } else {
                                            try {
                                                application.getSessionManager().openWritableDatabase();
                                                application.getSessionManager().updateSnippetStatus("T", 0);
                                                application.getSessionManager().updateSnippetSnooze(snoozeTime + "", SnippetStatusUpdater.this.courseId);
                                                application.getSessionManager().updateRegistrationSnooze(snoozeTime + "", SnippetStatusUpdater.this.courseId);
                                            } catch (Exception e) {
                                                ThrowableExtension.printStackTrace(e);
                                            } finally {
                                                application.getSessionManager().finishTransaction();
                                            }
                                        }
                                        // The same settings-saved toast appears whichever branch
                                        // ran.
                                        Toast.makeText(activity, activity.getString(R.string.snippet_setting_success), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            } else {
                                // An empty body shows the generic error; the dialog was already
                                // hidden above.
                                Toast.makeText(activity, activity.getString(R.string.something_wrong_msg), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            AppPreferences.hideProgressDialog(activity);
                            Toast.makeText(activity, activity.getString(R.string.something_wrong_msg), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        AppPreferences.hideProgressDialog(activity);
                        String errorMessageKey = ExceptionTypeResolver.classifyException(t, activity);
                        String message = ErrorMessages.getErrorMessage(errorMessageKey, application);
                        // An error dialog appears only when the mapped message is non-empty;
                        // otherwise the failure ends with just the dialog hidden.
                        if (!"".equals(message)) {
                            AppPreferences.hideProgressDialog(activity);
                            AppHelper.showErrorDialog((Context) activity, message);
                        }
                    }
                });
            } else {
                AppHelper.showErrorDialog((Context) activity, activity.getString(R.string.internet_connect_error));
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
