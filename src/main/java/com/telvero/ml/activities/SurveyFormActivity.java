/*
 * Shows a web survey form inside a WebView and reacts to the status messages the form page sends
 * back. onCreate reads the survey name, form id, survey id and base URL from either notification
 * extras or a serialized CourseDetailNew, appends form_id and survey_id to the URL, and loads it
 * with an authorization header through setupWebView and loadSurveyUrl. The page reports progress
 * and errors by navigating to "js" URLs carrying JSON, which the WebViewClient intercepts. An
 * error code then either shows the progress dialog again, reloads the form with a reload flag, or
 * ends the survey. Ending it saves a submitted flag in shared preferences, opens the main drawer
 * for notification launches, and closes the screen.
 */
package com.telvero.ml.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.pojo.CourseDetailNew;
import com.telvero.ml.utils.AppPreferences;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activity for survey form
 */
public final class SurveyFormActivity extends BaseActivity {
    /**
     * These start as empty strings, and onCreate overwrites them from the intent; they feed the
     * action bar title and the query that is appended to the form URL.
     */
    private String surveyName = "";
    private String formId = "";
    private String surveyId = "";
    /**
     * The full address that is actually loaded; an error-102 retry appends "&reload=1" to it
     * before loading it again.
     */
    private String surveyUrl;
    /**
     * Launch source, compared with AppHelper.notificationKey twice: here to choose where the
     * survey data is read from, and in openDashboard to decide whether finishing opens the main
     * drawer.
     */
    private String from;
    private Activity activity;
    private WebView webView;
    private String formUrl = "";
    private String formQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_form);
        webView = findViewById(R.id.survey_web_view);
        this.activity = this;
        Intent intent = getIntent();
        CourseDetailNew courseDetails = new CourseDetailNew();
        if (intent != null) {
            from = intent.getStringExtra("from");
            // Notification launches carry the four values as separate extras, and other launches
            // carry them inside one serialized object.
            if (from.equalsIgnoreCase(AppHelper.notificationKey)) {

                Bundle bundle = intent.getExtras();
                formUrl = bundle.getString("form_url");
                surveyName = bundle.getString("survey_name");
                formId = bundle.getString("form_id");
                surveyId = bundle.getString("survey_id");

            } else {

                // The cast needs the "survey_data" extra to be a CourseDetailNew, and its url
                // becomes the base form address.
                courseDetails = (CourseDetailNew) intent.getSerializableExtra("survey_data");
                surveyName = courseDetails.getSurvey_name();
                formId = courseDetails.getForm_id();
                surveyId = courseDetails.getSurvey_id();
                formUrl = courseDetails.getUrl();
            }

        }

        /**
         * this is to show custom action bar with backbtn and labe name
         */

        if (getSupportActionBar() != null) {

            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater mInflater = getLayoutInflater();

            View mCustomView = mInflater.inflate(R.layout.custom_actionbar_white, null);
            ImageView mTitleTextView = mCustomView.findViewById(R.id.back_button);
            TextView tv = mCustomView.findViewById(R.id.header_title);
            tv.setText(surveyName);

            mTitleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SurveyFormActivity.this.finish();
                }
            });
            actionBar.setCustomView(mCustomView);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.white_two)));
        }


        try {
            // Example: with formId 7 and surveyId 9, a formUrl of "form?a=1" becomes
            // "form?a=1&form_id=7&survey_id=9", and "form" becomes "form?&form_id=7&survey_id=9".
            formQuery = "form_id=" + formId + "&survey_id=" + surveyId;

            if (formUrl.contains("?")) {
                surveyUrl = formUrl + "&" + formQuery;
            } else {
                surveyUrl = formUrl + "?" + "&" + formQuery;
            }

            // Without a network only the error dialog appears, and the WebView is never configured
            // or loaded.
            if (!AppHelper.isNetworkAvailable(activity)) {
                AppHelper.showErrorDialog(activity,activity.getString(R.string.internet_connect_error));
            } else {
                // The progress dialog opened here stays up until onPageFinished or a non-101 js
                // message hides it.
                AppPreferences.showProgressDialog(activity, "");
                setupWebView(surveyUrl, webView);
            }


        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "NewApi"})
    private void setupWebView(String webUrl, WebView webView) {

        // Together with setJavaScriptCanOpenWindowsAutomatically, this lets page script open new
        // windows, and those requests reach onCreateWindow below.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

                // Each popup gets a new WebView with a default client and is handed back through
                // the transport message; the view is never added to the layout.
                WebView newWebView = new WebView(view.getContext());
                newWebView.setWebViewClient(new WebViewClient());
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                return true;
            }

        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppPreferences.logInfo("INSIDE OVERRIDED URL: ", url);

                // the form page reports its state through "js" URLs that carry a JSON payload
                if (url.startsWith("js")) {
                    JSONObject jsonObject;
                    // Drops the first three characters, so a URL "js:{...}" yields "{...}" for
                    // JSON parsing.
                    String json = url.substring(3);
                    System.out.println("JSON is : " + json);
                    if (AppHelper.isValidString(json)) {
                        try {
                            jsonObject = new JSONObject(json);
                            if (AppHelper.isValidString(jsonObject.toString())) {
                                // A missing errorCode reads as 0, so it falls into the
                                // error-dialog branch and is not treated as progress.
                                int errorCode = jsonObject.optInt("errorCode");
                                String message = jsonObject.optString("message", activity.getString(R.string.something_wrong_msg));

                                // Code 101 means the form is still working, so the progress dialog
                                // is shown again without any dialog.
                                if (errorCode == 101) {
                                    AppPreferences.showProgressDialog(activity, "");
                                } else {
                                    // Every other code ends the wait and asks the user, and
                                    // showErrorDialog decides on OK between reloading (102) and
                                    // finishing.
                                    AppPreferences.hideProgressDialog(activity);
                                    showErrorDialog(message,errorCode,url);
                                }
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    } else {
                        AppHelper.showErrorDialog(activity,activity.getString(R.string.something_wrong_msg));
                    }
                }
                // Returning true for every URL keeps the WebView from navigating anywhere itself;
                // only the initial loadUrl and the reload load pages.
                return true;
            }


            @Override
            public void onPageFinished(WebView view, String url) {

                // Hides the progress dialog that onCreate or a 101 message opened.
                AppPreferences.hideProgressDialog(activity);
            }


        });

        try {
            loadSurveyUrl(webUrl, webView);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * A non-cancelable, title-less dialog with its cancel button hidden, so the OK button is the
     * only way out and its handler decides what happens next.
     */
    private void showErrorDialog(String message, final int errorCode, final String url) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom);
        dialog.setCancelable(false);
        TextView cancelTV = dialog.findViewById(R.id.cancel);
        cancelTV.setVisibility(View.GONE);
        TextView okTV = dialog.findViewById(R.id.tv_ok);
        TextView displayTV = dialog.findViewById(R.id.display_tv);
        // Any server message mentioning "Internet" is replaced by the app's own localized
        // connectivity text.
        if (message.contains("Internet")) {
            displayTV.setText(activity.getString(R.string.internet_connect_error));
        } else {
            displayTV.setText(message);
        }

        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 102 reloads the form with "&reload=1" added, and any other code is treated as
                // the end of the survey.
                if (errorCode == 102) {
                    AppPreferences.hideProgressDialog(activity);
                    surveyUrl = surveyUrl + "&reload=1";
                    loadSurveyUrl(surveyUrl, webView);
                } else {
                    onSurveyFinished();
                }
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    private void onSurveyFinished() {

        // The preferences file is named after the package, and apply() writes the flag
        // asynchronously, so the screen closes without waiting for the disk.
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(AppHelper.surveySubmitKey, true);
        editor.apply();
        openDashboard();
        finish();

    }

    private void openDashboard() {
        // Only notification launches open the main drawer, with the announcement extra set; other
        // launches simply return to the previous screen when finish() runs.
        if (from.equalsIgnoreCase(AppHelper.notificationKey)) {

            Intent i = new Intent(this, MainDrawerActivity.class);
            i.putExtra(AppHelper.adminAnnouncementKey, AppHelper.notificationKey);
            startActivity(i);
        }


    }

    private void loadSurveyUrl(String webUrl, WebView webView) {

        if (AppHelper.isNetworkAvailable(activity)) {
            // Only spaces are percent-encoded; every other character in the URL is passed through
            // unchanged.
            String encodedUrl = webUrl.replaceAll(" ", "%20");
            AppPreferences.logInfo("Survey_url", encodedUrl);
            webView.setVisibility(View.VISIBLE);
            Map<String, String> extraHeaders = new LinkedHashMap<>();
            // Each load, including a reload, sends the app's current auth header so the form
            // server can identify the user.
            extraHeaders.put("authorization", AppHelper.getAuthHeader(MlearningApplication.getAppContext()));
            webView.loadUrl(encodedUrl, extraHeaders);

        } else {
            AppHelper.showErrorDialog(activity,activity.getString(R.string.internet_connect_error));
        }

    }

}
