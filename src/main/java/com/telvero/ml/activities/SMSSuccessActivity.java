/*
 * After SMS verification, this screen collects the user's consent and sends them on. onCreate
 * wipes local data if a different user had logged out. It then starts three background loads
 * (completed courses, explore data, FAQs) that write into the application's session manager. It
 * shows either a web consent form with a cancel button, or a text consent with no cancel. Get
 * Started proceeds at once when there is no consent URL; with one, it first calls the
 * auto-course-assignment endpoint and proceeds only on success. Proceeding calls resetSession,
 * then syncAndProceed, which ends in CompanyLogoActivity.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.pojo.CompletedCourseData;
import com.telvero.ml.pojo.CompletedCoursesList;
import com.telvero.ml.pojo.Data;
import com.telvero.ml.pojo.FaqPojo;
import com.telvero.ml.pojo.explore.AuthenticationStatus;
import com.telvero.ml.pojo.explore.Course;
import com.telvero.ml.pojo.explore.ExplorePageData;
import com.telvero.ml.pojo.explore.Topic;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.retrofit.ApiUrls;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class SMSSuccessActivity extends BaseActivity {

    private Button getStartedButton, cancelButton;
    private Activity activity;
    private MlearningApplication application;
    private int counter = 0;
    private WebView consentWebView;
    private TextView consentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_success_layout);
        consentWebView = (WebView) findViewById(R.id.webviewConsentForm);
        consentText = (TextView) findViewById(R.id.textualConsentForm);
        activity = this;
        application = (MlearningApplication) getApplication();
        // After a user change the previous user's data is wiped before the loads below store this
        // user's first data.
        String loggedOutEmail = AppPreferences.getLoggedOutEmail(activity);
        // The wipe needs a remembered logged-out email, plus either a different email or a
        // different company identifier. For example, remembered "a@x" and company "ACME" against
        // current "a@x" and "acme" keeps the data, while current "b@x" wipes it. An empty
        // remembered email never wipes.
        if (!loggedOutEmail.equals("") && !(loggedOutEmail.equals(AppPreferences.getUserEmail(activity))
                && AppPreferences.getLoggedOutCompany(activity).equalsIgnoreCase(AppPreferences.getCompIdentifier(activity))))
            AppHelper.clearAppData(activity);
        // Each load only enqueues a request and returns at once, so setup continues while they
        // run; their results land in the session manager whenever the responses arrive.
        loadCompletedCourses();
        loadExploreData();
        loadFaqs();
        // The launching intent must carry this extra, even as an empty string, because the check
        // below calls equals on it; an empty value shows no dialog.
        String deviceMsg = getIntent().getStringExtra("device_message_key");

        if (!deviceMsg.equals(""))
            AppHelper.showErrorDialog(activity, deviceMsg);

        // A null or empty URL means there is no consent form; this one value decides both the
        // click behaviour and the layout chosen below.
        final String consentFormUrl = getIntent().getStringExtra("CONSENT_FORM_URL");
        try {

            getStartedButton = findViewById(R.id.getstarted);
            getStartedButton.setBackgroundResource(R.drawable.customborder_rounded_focusable_button);
            try{
                // Color.parseColor throws on an empty or malformed THEME_COLOR, which falls
                // through to the default colour. SRC mode paints the button's background entirely
                // in that colour.
                getStartedButton.getBackground().setColorFilter(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")), PorterDuff.Mode.SRC);
            }
            catch (Exception e){
                getStartedButton.getBackground().setColorFilter(getResources().getColor(R.color.darkish_purple), PorterDuff.Mode.SRC);
            }
            getStartedButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (consentFormUrl == null || consentFormUrl.isEmpty()) {
                        resetSession();
                        syncAndProceed();
                    } else {
                        // With a consent form, accepting it means calling the auto-assign endpoint
                        // first. A failed or non-2xx result only hides the progress dialog,
                        // leaving the user here to tap again.
                        if (AppHelper.isNetworkAvailable(SMSSuccessActivity.this)) {
                            AppPreferences.showProgressDialog(activity, "");
                            ApiInterface apiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);
                            String apiurl = ApiConstants.assignAutoCoursesUrl;
                            Call<JsonObject> call = apiInterface.getDataCommon(apiurl);
                            // Enqueuing a clone runs a fresh copy of the call asynchronously; the
                            // callbacks then run on the main thread, so they can touch the UI
                            // directly.
                            call.clone().enqueue(new Callback<JsonObject>() {
                                @Override
                                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                    AppPreferences.hideProgressDialog(activity);
                                    if (response != null && response.isSuccessful()) {
                                        // resetSession must run before syncAndProceed, so the
                                        // cached Retrofit field and ApiUrls are reset and the
                                        // logged-in flags are set before the next screen starts.
                                        resetSession();
                                        syncAndProceed();
                                    }
                                }

                                @Override
                                public void onFailure(Call<JsonObject> call, Throwable t) {
                                    AppPreferences.hideProgressDialog(activity);
                                }
                            });
                        } else
                            AppHelper.showErrorDialog(activity, getString(R.string.internet_connect_error));
                    }
                }
            });

            cancelButton = findViewById(R.id.cancelBtn);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel returns to the email screen. CLEAR_TOP drops any activities above an
                    // existing instance in the task, and finish removes this screen so Back cannot
                    // reach it.
                    Intent emilScreenIntent = new Intent(getApplicationContext(),
                            EmailSendActivity.class);
                    emilScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(emilScreenIntent);
                    finish();
                }
            });

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Tells any local receiver registered for the finishEmailScreen action that this screen is
        // up.
        Intent intent = new Intent();
        intent.setAction(AppHelper.finishEmailScreen);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // With auto-login, the click handler runs here, before the consent layout below is set up.
        // Without a consent URL this navigates away at once; with one, it starts the assignment
        // request.
        if (AppPreferences.isAutoLogin(activity))
            getStartedButton.performClick();

        if (consentFormUrl != null && !consentFormUrl.isEmpty()) {
            consentWebView.setVisibility(View.VISIBLE);
            consentText.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            consentWebView.loadUrl(consentFormUrl);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Both sides of the form container are set to 80% of the screen, truncated to int; a
            // 1080x1920 display gives 864x1536. The cast below requires the container's parent to
            // be a LinearLayout.
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;

            RelativeLayout webViewLayout = findViewById(R.id.webViewLayout);
            LinearLayout.LayoutParams pp = (LinearLayout.LayoutParams) webViewLayout.getLayoutParams();
            pp.height = (int) (height * 0.80);
            pp.width = (int) (width * 0.80);
            webViewLayout.setLayoutParams(pp);

            // The cancel button's background must be a shape drawable, or this cast throws. If the
            // grey lookup throws, the fill falls back to the purple colour.
            GradientDrawable bgShape = (GradientDrawable) cancelButton.getBackground();
            try {
                bgShape.setColor(getResources().getColor(R.color._grey));
            } catch (Exception e) {
                bgShape.setColor(activity.getResources().getColor(R.color.darkish_purple));
            }
        } else {
            // Without a consent form only the text and Get Started remain, so the user cannot go
            // back to the email screen from here.
            consentText.setVisibility(View.VISIBLE);
            consentWebView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Local data is kept when there is no remembered logged-out email. It is also kept when the
     * email and company match the current user; the company is compared case-insensitively.
     * Otherwise the stored dates and sync markers are reset first; onCreate has wiped the app data.
     */
    private void syncAndProceed() {
        String loggedOutEmail = AppPreferences.getLoggedOutEmail(activity);
        String loggedOutCompId = AppPreferences.getLoggedOutCompany(activity);
        if (loggedOutEmail.equals(""))
            goToCompanyLogo();
        else if (loggedOutEmail.equals(AppPreferences.getUserEmail(activity)) && loggedOutCompId.equalsIgnoreCase(AppPreferences.getCompIdentifier(activity))) {
            goToCompanyLogo();
        } else {
            // The resets run off the main thread. Navigation happens in onPostExecute, so the next
            // screen starts only after they have finished.
            new AsyncTask<Void, Void, Void>() {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                AlertDialog progressDialog = null;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialogBuilder.setMessage("Wait till we finish with setup");
                    dialogBuilder.setCancelable(false);
                    progressDialog = dialogBuilder.create();
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    AppPreferences.setTodayDate(activity, null);
                    AppPreferences.setMoodPopupDate(activity, null);
                    AppPreferences.setPrefInt("INFOTAINMENT_VIEW_SYNC", 0);
                    AppPreferences.setPrefInt("INFOTAINMENT_CLICK_SYNC", 0);
                    AppPreferences.setPrefValue("CITY_SYNC_KEY", "");
                    AppPreferences.setPrefValue("INFOTAINMENT_SYNC_DATE_KEY", "");
                    return null;
                }

                @Override
                protected void onPostExecute(Void integer) {
                    super.onPostExecute(integer);
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    goToCompanyLogo();
                }
            }.execute();
        }
    }

    /**
     * Replaces the stored completed courses only when the response succeeded and has a body, a
     * status, data and at least one course. An empty or missing list, or a failed request, leaves
     * the previously stored list untouched.
     */
    private void loadCompletedCourses() {
        String courseDataUrl = ApiConstants.completedDataUrl;
        ApiInterface apiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);
        Call<CompletedCourseData> call = apiInterface.getCompletedCourseData(courseDataUrl);
        call.clone().enqueue(new Callback<CompletedCourseData>() {
            @Override
            public void onResponse(retrofit2.Call<CompletedCourseData> call, Response<CompletedCourseData> response) {

                if (response != null && response.isSuccessful() && response.body() != null) {
                    if (AppHelper.isValidString(response.body().toString())) {
                        CompletedCourseData completedCourseData = response.body();
                        if (completedCourseData.getStatus() != null) {
                            Data data = completedCourseData.getData();
                            if (data != null) {
                                List<CompletedCoursesList> courseList = data.getCompletedCoursesList();
                                int courseCount = courseList != null ? courseList.size() : 0;
                                if (courseList != null && courseCount > 0) {
                                    // Clearing before saving makes the stored set equal the
                                    // server's list instead of a merge with older entries.
                                    application.getSessionManager().clearCompletedCourses();
                                    application.getSessionManager().saveCompletedCourses(courseList);
                                }
                            }
                        }
                    }

                }

            }

            @Override
            public void onFailure(Call<CompletedCourseData> call, Throwable t) {

            }
        });
    }

    /** The help screen's questions and answers, stored for HelpActivity. */
    private void loadFaqs() {
        ApiInterface apiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);
        Call<JsonObject> call = apiInterface.getDataCommon(ApiConstants.faqsUrl);
        call.clone().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Nothing is stored unless the body has a "faqs" key. A failure, or a response
                // without the key, leaves the stored FAQs as they were.
                if (response != null && response.isSuccessful() && response.body() != null && response.body().has("faqs")) {
                    // The TypeToken carries the full List<FaqPojo> type, which Gson needs because
                    // a plain List.class would lose the element type.
                    List<FaqPojo> faqs = new Gson().fromJson(response.body().get("faqs"), new TypeToken<List<FaqPojo>>() {
                    }.getType());
                    application.getSessionManager().saveFaqs(faqs);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Nulls the shared static Retrofit field and resets ApiUrls when an instance exists, then sets
     * the status and logged-in flags to true. System.gc is only a request to the runtime.
     */
    private void resetSession() {
        RetrofitClient.retrofit = null;
        AppPreferences.setStatusVal(this, true);
        AppPreferences.setUserLoggedIn(getApplicationContext(), true);
        if (ApiUrls.getInstance() != null)
            ApiUrls.reset();
        System.gc();
    }

    private void goToCompanyLogo() {
        Intent home = new Intent(getApplicationContext(),
                CompanyLogoActivity.class);
        // NEW_TASK is needed because the intent is started from the application context rather
        // than this activity; finish keeps Back from returning here.
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
        finish();
    }

    /**
     * Does nothing offline. Stored explore data is replaced only when authentication status is
     * "Success" and the user status is "active" (both case-insensitive). Any other non-null user
     * status shows a status dialog instead, and a non-2xx response is ignored.
     */
    public void loadExploreData() {
        try {
            if (AppHelper.isNetworkAvailable(activity)) {
                String exploreurl = ApiConstants.exploreUrl;
                ApiInterface apiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);
                Call<ExplorePageData> call = apiInterface.getExploreData(exploreurl);
                call.clone().enqueue(new retrofit2.Callback<ExplorePageData>() {
                    @Override
                    public void onResponse(Call<ExplorePageData> call, Response<ExplorePageData> response) {
                        if (response != null && response.isSuccessful()) {
                            ExplorePageData explorePageData = response.body();
                            if (explorePageData != null) {
                                AuthenticationStatus authenticationStatus = explorePageData.getAuthenticationStatus();
                                String userStatus = explorePageData.getStatus() != null ? explorePageData.getStatus().getUserStatus() : null;
                                if (userStatus != null && authenticationStatus != null && authenticationStatus.getStatus().equalsIgnoreCase("Success")) {
                                    if (userStatus.equalsIgnoreCase("active")) {
                                        List<Course> courses = explorePageData.getCourses();
                                        List<Topic> topics = explorePageData.getTopics();
                                        // The order matters: ExploreSyncTask reads courses from
                                        // index 0 and topics from index 1.
                                        new ExploreSyncTask().execute(courses, topics);
                                    } else {
                                        AppLog.logInfo("user status ", userStatus);
                                        AppHelper.showUserStatusDialog(activity, userStatus);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ExplorePageData> call, Throwable t) {
                        // The throwable is classified and mapped to a message. Every non-empty
                        // message is shown as it is, whether or not it is a timeout, and an empty
                        // one falls back to the generic error text.
                        String errorMessage = ErrorMessages.getErrorMessage(ExceptionTypeResolver.classifyException(t, activity), MlearningApplication.getInstance());
                        if (!"".equals(errorMessage)) {
                            if (errorMessage.equalsIgnoreCase("sockettimeout") || errorMessage.equalsIgnoreCase("connecttimeout")) {
                                AppHelper.showErrorDialog(activity, errorMessage);
                            } else {
                                AppHelper.showErrorDialog(activity, errorMessage);
                            }
                        } else {
                            AppHelper.showErrorDialog(activity, getString(R.string.something_wrong_msg));
                        }
                    }
                });
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * A raw AsyncTask, so its parameters arrive as an Object array and are cast back to lists;
     * this keeps the session-manager writes off the main thread.
     */
    public class ExploreSyncTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return syncExploreData(params);
        }

        protected Void syncExploreData(Object[] courseData) {
            try {
                // The store is cleared first, then each non-empty list is saved. A null or empty
                // list from the server is simply not saved, so nothing from before the clear is
                // put back for it.
                application.getSessionManager().clearData();
                List<Course> courses = (List<Course>) courseData[0];
                List<Topic> topicList = (List<Topic>) courseData[1];
                if (courses != null && !courses.isEmpty()) {
                    application.getSessionManager().saveCourses(courses);
                }
                if (topicList != null && !topicList.isEmpty()) {
                    application.getSessionManager().saveTopics(topicList);
                }
            } catch (Exception e) {
                // Any failure, including a bad cast, is printed and swallowed, so the task always
                // completes with null.
                ThrowableExtension.printStackTrace(e);
            }
            return null;
        }
    }


}
