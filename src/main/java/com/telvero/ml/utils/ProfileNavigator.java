/*
 * Opens the profile screen for a user id. It checks the id and the network, then asynchronously
 * requests reportee details from the company server through Retrofit. It parses the JSON body into
 * UserProfileDetailsPojo and starts ProfileActivityNew with it in a bundle. A progress dialog is
 * shown before the request and hidden first in both callbacks. The calling activity is finished
 * after the launch unless it is a WriteChatActivity.
 */
package com.telvero.ml.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.telvero.ml.activities.WriteChatActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.engagement.ProfileActivityNew;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ContentParser;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.pojo.UserProfileDetailsPojo;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Navigation manager to go to user profile from any screen
 */
public class ProfileNavigator {
    /**
     * Opens profile activity for the given user id
     */
    public static void openProfile(final Activity context, String userId) {
        // An invalid id only shows a toast, and no request is made.
        if (AppHelper.isValidString(userId)) {
            if(AppHelper.isNetworkAvailable((Context) context)) {
                String url = AppPreferences.getUserCompanyUrl(
                        MlearningApplication.getAppContext()) + ApiConstants.reporteeDetailsUrl;
                // reporteeDetailsUrl ends at "user_id=", so the id is appended as is; the whole
                // URL then has its spaces encoded.
                String finalurl = url + userId;
                fetchProfile(context, StringUtils.encodeSpaces(finalurl), userId);
            } else {
                AppHelper.showErrorDialog((Context) context,
                        context.getString(R.string.internet_connect_error));
            }
        } else {
            Toast.makeText(context, context.getString(R.string.User_isnot_present),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private static void fetchProfile(final Activity activity, final String url, final String userId) {
        // Every callback path hides this dialog, so any new path added to either callback must
        // hide it too.
        AppPreferences.showProgressDialog(activity, "");
        ApiInterface apis = RetrofitClient.createRetrofit()
                .create(ApiInterface.class);
        // clone() gives a fresh Retrofit Call, because a Call instance can be enqueued only once.
        apis.getDataCommon(url).clone()
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        AppPreferences.hideProgressDialog(activity);
                        // An unsuccessful HTTP response only hides the dialog; the user sees no
                        // message.
                        if (response != null && response.isSuccessful()) {
                            String profileresponse = StringUtils.trimmed(response.body().toString());
                            if (AppHelper.isValidString(profileresponse)) {
                                try {
                                    UserProfileDetailsPojo userProfile = ContentParser
                                            .parseUserDetails(profileresponse);
                                    // Sets the requested id on the parsed profile, overwriting any
                                    // id that the parser set.
                                    userProfile.setUserid(userId);
                                    Bundle b = new Bundle();
                                    b.putSerializable(AppHelper.memberResponseKey, userProfile);
                                    Intent intent = new Intent(activity, ProfileActivityNew.class);
                                    intent.putExtras(b);
                                    activity.startActivity(intent);
                                    // The caller stays open only when it is a WriteChatActivity,
                                    // so back navigation returns there; any other activity is
                                    // closed.
                                    if (!(activity instanceof WriteChatActivity)) {
                                        activity.finish();
                                    }
                                } catch (Exception e) {
                                    // Parsing or launch failures are only printed, so the user
                                    // stays on the current screen with no message.
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        AppPreferences.hideProgressDialog(activity);
                        String tag = ExceptionTypeResolver.classifyException(t, activity);
                        String msg = ErrorMessages.getErrorMessage(tag,
                                MlearningApplication.getInstance());
                        // An empty message means no error dialog is shown.
                        if(!"".equals(msg))
                            AppHelper.showErrorDialog((Context) activity, msg);
                    }
                });
    }
}
