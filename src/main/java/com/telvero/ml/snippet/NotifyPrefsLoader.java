/*
 * Sends one request to the server's common-data endpoint and records the outcome in the app's
 * shared preferences as a "notify" flag together with the course id. loadCommonData stores the
 * context and course id in fields so the Retrofit callback can reach them, shows a progress
 * dialog, and enqueues a clone of the call. The flag is written as false only when the response
 * body contains "Success"; a non-2xx status or a network failure writes true.
 */
package com.telvero.ml.snippet;

import android.content.Context;
import android.content.SharedPreferences;

import com.comviva.palmleaf.R;
import com.google.gson.JsonObject;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.utils.AppPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class NotifyPrefsLoader {
    /**
     * Overwritten on every call and read later by saveNotifyState, so a second call made before
     * the first callback replaces them.
     */
    Context context;
    Integer courseId;

    /**
     * Without a network, only an error dialog is shown, and the preferences are left untouched.
     */
    public void loadCommonData(Context context, String strServiceFormat, Integer courseId) {
        this.context = context;
        this.courseId = courseId;
        Call<JsonObject> callCommonData;
        try {
            if (AppHelper.isNetworkAvailable(context)) {
                AppPreferences.showProgressDialog(context, "");

                Retrofit retrofit = RetrofitClient.createRetrofit();
                ApiInterface apiService = retrofit.create(ApiInterface.class);
                callCommonData = apiService.getDataCommon(strServiceFormat);
                Call<JsonObject> responseCall = callCommonData.clone();
                responseCall.enqueue(new Callback<JsonObject>() {
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response != null && response.isSuccessful()) {
                            AppPreferences.hideProgressDialog(context);
                            String responseStr = StringUtils.trimmed(response.body().toString());
                            // A substring test on the trimmed body text, so "Success" anywhere in
                            // it counts.
                            if (responseStr.contains("Success"))
                                saveNotifyState(false);
                            else
                                saveNotifyState(true);
                        } else {
                            AppPreferences.hideProgressDialog(context);
                            saveNotifyState(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // The dialog is hidden first. After that, the same error dialog appears
                        // whether or not the message names a timeout.
                        AppPreferences.hideProgressDialog(context);
                        String exceptionType = ExceptionTypeResolver.classifyException(t, context);
                        String str = ErrorMessages.getErrorMessage(exceptionType, MlearningApplication.getInstance());
                        if (!"".equals(str)) {
                            if (str.equalsIgnoreCase("sockettimeout") || str.equalsIgnoreCase("connecttimeout")) {
                                AppHelper.showErrorDialog(context, str);
                            } else
                                AppHelper.showErrorDialog(context, str);
                            // Failures always store true, whether or not a message was found.
                            saveNotifyState(true);
                        } else
                            saveNotifyState(true);
                    }
                });
            } else {
                AppHelper.showErrorDialog(context, context.getString(R.string.internet_connect_error));
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }

    }

    /**
     * Writes "notify" together with "notify_cid", so the flag is tied to the course it was fetched
     * for. commit writes synchronously on the calling thread, and courseId is unboxed to an int.
     */
    private void saveNotifyState(boolean state) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("notify", state);
        editor.putInt("notify_cid", courseId);
        editor.commit();
    }


}
