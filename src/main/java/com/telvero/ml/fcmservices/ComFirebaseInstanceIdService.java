/*
 * Receives Firebase token refreshes, stores the new token with the app's version code in the
 * "MLearning" shared preferences, and then reports it to the backend. onTokenRefresh reads the
 * current token and hands it to saveAndSendToken. That method saves first and sends second, so the
 * stored value is in place even when the send is skipped or fails. The send runs only when a
 * network is available. It appends the token to a fixed URL and enqueues an asynchronous call
 * whose callbacks hide the progress dialog and report problems to the user.
 */
package com.telvero.ml.fcmservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.gson.JsonObject;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * <p>
 *     Class uses to handle firebase instance
 * </p>
 */
public class ComFirebaseInstanceIdService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        // The callback carries no token, so it is read back from the FirebaseInstanceId singleton.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("Register Activity", "Refreshed token received");
        saveAndSendToken(refreshedToken);
    }

    private void saveAndSendToken(String refreshedToken){
        saveRegistrationId(getApplicationContext(),refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Pairs the id with the version code of the build that saved it, in private-mode (0)
     * preferences named "MLearning".
     */
    private void saveRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = context.getSharedPreferences("MLearning", 0);

        int appVersion = getAppVersion(context);
        Log.i("Register Activity", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("regId", regId);
        editor.putInt("appVersion", appVersion);
        // commit() writes synchronously on the calling thread, unlike apply(), and its boolean
        // result is not checked.
        editor.commit();
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        // A missing own package becomes an unchecked RuntimeException. It propagates out of
        // saveRegistrationId and onTokenRefresh, so the token is then never sent.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            Log.d("RegisterActivity", "I never expected this! Going down, going down!" + e);
            throw new RuntimeException(e);
        }
    }

    private void sendRegistrationToServer(String token) {
        try{
            // With no network nothing is sent and no error is shown, and the token stays only in
            // preferences.
            if (AppHelper.isNetworkAvailable(getApplicationContext())) {
                AppPreferences.showProgressDialog(getApplicationContext(),"");
                ApiInterface apiService =
                        RetrofitClient.createRetrofit().create(ApiInterface.class);
                // The token travels as part of the URL, concatenated to saveRegistrationIdUrl.
                // clone() gives a fresh Call, because a Retrofit Call may be executed only once.
                apiService.getDataCommon(ApiConstants.saveRegistrationIdUrl + token).clone().enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        try{
                            AppPreferences.hideProgressDialog(getApplicationContext());
                            // A response that is null or not successful is dropped silently. Only
                            // a successful body that fails AppHelper.isValidString after trimming
                            // produces the toast.
                            if (response != null && response.isSuccessful()) {
                                String jsonresponse = StringUtils.trimmed(response.body().toString());
                                if (AppHelper.isValidString(jsonresponse)) {
                                    AppPreferences.logInfo("the response for regid update is", jsonresponse);
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.something_wrong_msg), Toast.LENGTH_SHORT).show();
                                }
                            }

                        }catch (Exception e){
                            ThrowableExtension.printStackTrace(e);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        try{
                            // The throwable is mapped to a type key and then to a localized
                            // message. An empty message falls back to the generic something-wrong
                            // text.
                            String exceptionType = ExceptionTypeResolver.classifyException(t, getApplicationContext());
                            String userMessage = ErrorMessages.getErrorMessage(exceptionType, MlearningApplication.getInstance());
                            AppPreferences.hideProgressDialog(getApplicationContext());
                            if(!"".equals(userMessage)) {
                                AppHelper.showErrorDialog(getApplicationContext(),userMessage);
                            } else {
                                AppHelper.showErrorDialog(getApplicationContext(),getString(R.string.something_wrong_msg));
                            }
                        }catch (Exception e){
                            ThrowableExtension.printStackTrace(e);
                        }

                    }
                });

            }
        }catch (Exception e){
            // Any exception while building or enqueuing the call is printed and swallowed, so the
            // send step cannot make the refresh callback throw.
            ThrowableExtension.printStackTrace(e);
        }
    }
}
