/*
 * Asks the server to verify this device's registration token and applies what comes back.
 * verifyToken sends app version, location, platform, package name, time and screen density in one
 * asynchronous request. The callback either forces an update dialog and stops, or stores profile
 * data, server URLs, the company identifier, the learning hour and any changed company
 * configuration. A non-success body may instead trigger a user-status dialog. showUpdateDialog
 * blocks the screen with a non-cancelable prompt and turns analytics off until the user taps it.
 */
package com.telvero.ml.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.vo.logindata.CompanyConfig;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppStartupChecker {

    static String verifyToken_response = "";

    public static void verifyToken(final Activity activity) {
        String apiMainUrl = AppPreferences.getUserCompanyUrl(activity) + ApiConstants.verifyTokenUrl;
        SharedPreferences sp = activity.getSharedPreferences("MLearning",
                Context.MODE_PRIVATE);
        // An empty string is sent as the identity token when no registration id has been saved
        // yet.
        String regId = sp.getString("regId", "");
        ApiInterface apiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);
        String app_version = AppHelper.getAppVersion(activity);
        String deviceLocation = DeviceInfo.getDeviceLocationInfo(activity);
        String devicePlatform = "Android";
        String identityToken = regId;
        String packageName = activity.getPackageName();
        String requestTime = "" + System.currentTimeMillis();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Only the density is sent, suffixed with X; a density of 2.0 becomes "2.0X".
        String resolution = metrics.density + "X";
        final Call<JsonObject> verifyToken = apiInterface.calVerifyToken(apiMainUrl, app_version, deviceLocation, devicePlatform, identityToken, packageName, requestTime, resolution);

        // A clone is enqueued, so the prepared call object itself is never executed.
        verifyToken.clone().enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable error) {
                AppPreferences.hideProgressDialog(activity);
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(error);
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Both callbacks hide the progress dialog, so it is dismissed whether the request
                // succeeds or fails.
                AppPreferences.hideProgressDialog(activity);
                // Recorded on every response, before the body is checked, including error
                // statuses.
                AppHelper.saveLastFeedbackDate(activity);
                if (null != response) {
                    try {
                        if (response.isSuccessful()) {
                            // A null body throws here, and the outer catch absorbs it.
                            String responseString = response.body().toString();
                            JSONObject verifyToken_response_json_obj = new JSONObject(responseString);
                            if (AppHelper.isValidString(responseString)) {
                                // Matches "Success" anywhere in the body text, not in one
                                // particular field.
                                if (responseString.contains("Success")) {

                                    if (verifyToken_response_json_obj.has("app_version")) {

                                        JSONObject app_version_OJbect = verifyToken_response_json_obj.getJSONObject("app_version");
                                        boolean upToDate = app_version_OJbect.optBoolean("status");

                                        // An outdated app stops processing here, so profile data,
                                        // URLs and config are left unsaved until a later check
                                        // passes.
                                        if (!upToDate) {
                                            String updateMsg = app_version_OJbect.optString("message");
                                            String updateUrl = app_version_OJbect.optString("location");
                                            showUpdateDialog(activity, updateUrl, updateMsg);
                                            return;
                                        }
                                    }

                                    JSONObject profileDataObject = verifyToken_response_json_obj.optJSONObject("profile_data");
                                    if (profileDataObject != null) {
                                        String profileDataList = profileDataObject.toString();
                                        AppPreferences.setPrefValue("USER_PROFILE_DATA", profileDataList);
                                    }

                                    // The null default leaves the stored URLs untouched when the
                                    // server omits these keys.
                                    String serverUrl = verifyToken_response_json_obj.optString("server_url", null);
                                    String mainServerUrl = verifyToken_response_json_obj.optString("main_server_url", null);
                                    if (null != serverUrl) {
                                        AppPreferences.setUserCompanyUrl(activity, serverUrl);
                                    }
                                    if (mainServerUrl != null) {
                                        AppPreferences.setMainUrl(mainServerUrl);
                                    }

                                    // optString yields an empty string when the key is missing,
                                    // which overwrites any stored identifier.
                                    String compIdentifier = verifyToken_response_json_obj.optString("companyIdentifier");
                                    AppPreferences.setCompIdentifier(activity, compIdentifier);

                                    // -1 is stored when the server sends no preferred hour.
                                    long prefLearningHour = verifyToken_response_json_obj.optLong("preferredLearningHour", -1L);
                                    AppPreferences.setLearningHour(activity, prefLearningHour);

                                    if (verifyToken_response_json_obj.has("company_config")) {
                                        JSONObject config_OJbect = verifyToken_response_json_obj.getJSONObject("company_config");
                                        // A missing date reads as 0. Any difference from the
                                        // stored date, not only a newer one, counts as a change.
                                        long lastConfigUpdateDate = config_OJbect.optLong("last_updated_date");
                                        long currentDate = AppPreferences.getLastConfigDate(activity);
                                        if (lastConfigUpdateDate != currentDate) {
                                            AppPreferences.setLastConfigDate(activity, lastConfigUpdateDate);
                                            Gson gson = new Gson();

                                            // The config JSON is mapped onto CompanyConfig with
                                            // Gson and saved before the user is asked to restart.
                                            CompanyConfig companyConfig = gson.fromJson(String.valueOf(config_OJbect), CompanyConfig.class);
                                            MlearningUtils.saveCompanyConfig(companyConfig);

                                            // Relaunches the app so the new configuration takes effect
                                            View.OnClickListener okClickListener = new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    PackageManager packageManager = activity.getPackageManager();
                                                    // CLEAR_TOP on the launch intent drops the
                                                    // activities above the launcher entry, so the app
                                                    // restarts from its start screen.
                                                    Intent intent = packageManager.getLaunchIntentForPackage(activity.getPackageName());
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    activity.startActivity(intent);
                                                }
                                            };

                                            String message = config_OJbect.optString("config_message");
                                            // A stored date of -1 skips the dialog, so the new
                                            // config is saved silently in that case.
                                            if (currentDate != -1) {
                                                AppHelper.createAlertDialog(activity, message, okClickListener, null, true,
                                                        activity.getString(R.string.ok), activity.getString(R.string.cancel));
                                            }
                                        }
                                        // Returns whether or not the config changed, so nothing
                                        // else runs after a company_config block.
                                        return;
                                    }

                                } else {
                                    // On a non-success body, the nested Status.user_status value
                                    // decides which dialog the user sees.
                                    if (verifyToken_response_json_obj.has("Status")) {
                                        JSONObject statOBject = verifyToken_response_json_obj.getJSONObject("Status");
                                        if (statOBject != null && statOBject.has("user_status")) {
                                            String userStatus = statOBject.getString("user_status");
                                            AppHelper.showUserStatusDialog(activity, userStatus);
                                        }
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }
            }

        });
    }

    /**
     * Shows a modal update prompt with one UPDATE button. Tapping it opens updateUrl in a viewer
     * when the URL is a valid string, then closes the dialog.
     */
    public static void showUpdateDialog(final Context context, final String updateUrl, String updateMsg) {
        AlertDialog dialog;
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.alertdialog_singletext, null);
            TextView display_txt = (TextView) dialogView.findViewById(R.id.display_tv);
            TextView tv_ok = (TextView) dialogView.findViewById(R.id.tv_ok);

            display_txt.setText(updateMsg);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(dialogView);
            // Neither the back key nor an outside touch dismisses it, so the button is the only
            // way out.
            builder.setCancelable(false);
            dialog = builder.create();
            tv_ok.setText("UPDATE");

            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppHelper.isValidString(updateUrl)) {
                        final Intent viewIntent =
                                new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(updateUrl));
                        context.startActivity(viewIntent);
                    }
                    dialog.cancel();
                    // Analytics resume only after the button is tapped; they are switched off
                    // below as soon as the dialog is shown.
                    MlearningApplication.analyticsEnabled = true;
                }
            });
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
            dialog.setCanceledOnTouchOutside(false);
            MlearningApplication.analyticsEnabled = false;

        } catch (NullPointerException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

}
