/*
 * Collects extra feedback when the user declines to rate the app. Four issue checkboxes and a
 * free-text comment are posted to the rating endpoint with the rated field set to "no". The send
 * button trims the comment, rebuilds the flag object, validates, and submits only when the network
 * is available. On any server response the dialog dismisses itself and tells its
 * CompletionListener, which lets the rating dialog close too. The reply's status decides whether
 * feedback is no longer required or only postponed by saving the last feedback date.
 */
package com.telvero.ml.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.gson.JsonObject;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.listeners.CompletionListener;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * this dialog is to provide the additional feedback
 * If user is not satisfied with rating
 */
public class FeedbackDialog extends Dialog {

    private TextView sendButton;
    private CheckBox appNavCheck, appPerCheck, uiCheck, contentQualityCheck;
    private EditText commentsEdit;
    /**
     * Notified once a server response arrives, so the dialog that opened this one can close as
     * well.
     */
    private CompletionListener closeListener;
    private Context context;
    /**
     * Rebuilt on every send press and always holds all four flag keys, so isValid can read each
     * key without a missing entry.
     */
    private JsonObject feedbackFlags;
    private String comments;
    private JsonObject requestBody;
    private Call<JsonObject> call;

    public FeedbackDialog(Context context, CompletionListener closeListener) {
        super(context);
        this.context = context;
        this.closeListener = closeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_feedback_dialog);

        // Views must be bound before the listeners below are attached, since those calls use the
        // fields set here.
        bindViews();

        appNavCheck.setOnCheckedChangeListener(checkChangeListener);
        appPerCheck.setOnCheckedChangeListener(checkChangeListener);
        uiCheck.setOnCheckedChangeListener(checkChangeListener);
        contentQualityCheck.setOnCheckedChangeListener(checkChangeListener);

        // The cast requires the dialog to be created with an Activity context.
        MlearningUtils.applyThemeColor((Activity) context, sendButton);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a comment of only spaces count as empty in isValid.
                comments = commentsEdit.getText().toString().trim();
                // Must run before isValid, which reads the flags object this builds.
                collectFlags();
                if (isValid()) {

                    requestBody = new JsonObject();
                    requestBody.addProperty(AppHelper.KEY_USER_ID, AppPreferences.getUserId(context));
                    requestBody.addProperty(AppHelper.KEY_COMMENTS, comments);
                    // Marks this as the "did not rate" path. RateAppDialog sends "yes" with no
                    // flags instead.
                    requestBody.addProperty(AppHelper.KEY_RATED, "no");
                    requestBody.add(AppHelper.KEY_FEEDBACK_FLAGS, feedbackFlags);

                    if (AppHelper.isNetworkAvailable(context)) {
                        submitFeedback();
                    } else {
                        AppHelper.showErrorDialog(context, context.getString(R.string.internet_connect_error));
                    }
                } else {
                    Toast.makeText(context, R.string.enter_comments, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * this method is to submit the feedback
     */
    private void submitFeedback() {

        // The call is built from the request body that the send handler prepares, so this method
        // relies on that body already existing.
        call = RetrofitClient.createRetrofit().create(ApiInterface.class).submitAppRatingFeedback(ApiConstants.applicationRatingUrl, requestBody);
        // Shown while the request runs; onResponse and onFailure hide it.
        AppPreferences.showProgressDialog(context, " ");
        // Enqueuing a clone leaves the stored call unexecuted, and the callbacks run
        // asynchronously.
        call.clone().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                AppPreferences.hideProgressDialog(context);
                // Both dialogs close on any response, successful or not, before the status is
                // examined.
                dismiss();//feed back dialog
                closeListener.onComplete(); //rating dialog
                if (response != null && response.isSuccessful()) {

                    if (AppHelper.isValidString(response.body().toString())) { // if response is received discard the flag
                        try {
                            JSONObject object = new JSONObject(response.body().toString());
                            // A true status means the server recorded the feedback, so the prompt
                            // is switched off. A false status or an unparsable body only saves the
                            // date, so the prompt can return later.
                            if (object.getBoolean("status")) {
                                AppHelper.setFeedbackRequired(context, false);
                            } else {
                                AppHelper.saveLastFeedbackDate(context);
                            }
                        } catch (Exception e) {
                            AppHelper.saveLastFeedbackDate(context);
                        }
                    } else {
                        AppPreferences.hideProgressDialog(context);
                        AppHelper.saveLastFeedbackDate(context);
                    }
                } else {
                    AppPreferences.hideProgressDialog(context);
                    AppHelper.saveLastFeedbackDate(context);
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On a network failure the progress is hidden, the date is saved, and both dialogs stay open.
                AppPreferences.hideProgressDialog(context);
                AppHelper.saveLastFeedbackDate(context);
            }
        });
    }

    /**
     * this method is to validate feedback flags
     * @return
     */
    private boolean isValid() {
        boolean valid = false;
        // True only when all four flags are false, that is, when no checkbox is ticked.
        boolean validFlag = !feedbackFlags.get(AppHelper.KEY_APP_NAVIGATION).getAsBoolean() &&
                !feedbackFlags.get(AppHelper.KEY_UI).getAsBoolean() &&
                !feedbackFlags.get(AppHelper.KEY_APP_PERFORMANCE).getAsBoolean() &&
                !feedbackFlags.get(AppHelper.KEY_CONTENT_QUALITY).getAsBoolean();

        // For example, an empty comment with no boxes ticked fails. An empty comment with the UI
        // box ticked passes, and so does any non-empty comment.
        if (comments.equals("") && validFlag) {
            valid = false;
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * Shared by all four checkboxes, it only recolours the label: white when ticked, the purple
     * shade when not. It does not touch the flags, which are read at send time.
     */
    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CheckBox check = (CheckBox) buttonView;
            if (check.isChecked()) {
                check.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                check.setTextColor(context.getResources().getColor(R.color.forum_button_purple_color));
            }
        }
    };

    /**
     * this method is to bind the views
     */
    private void bindViews() {
        sendButton = (TextView) findViewById(R.id.send);
        commentsEdit = (EditText) findViewById(R.id.comments);

        appNavCheck = (CheckBox) findViewById(R.id.app_nav);
        appPerCheck = (CheckBox) findViewById(R.id.app_per);
        uiCheck = (CheckBox) findViewById(R.id.ui);
        contentQualityCheck = (CheckBox) findViewById(R.id.content_quality);
    }

    /**
     * this method is use to collect feedback flags
     * @return
     */
    private JsonObject collectFlags() {

        // A fresh object is made each time, so flags from an earlier press do not carry over.
        feedbackFlags = new JsonObject();

        if (appNavCheck.isChecked()) {
            feedbackFlags.addProperty(AppHelper.KEY_APP_NAVIGATION, true);
        } else {
            feedbackFlags.addProperty(AppHelper.KEY_APP_NAVIGATION, false);
        }

        if (appPerCheck.isChecked()) {
            feedbackFlags.addProperty(AppHelper.KEY_APP_PERFORMANCE, true);
        } else {
            feedbackFlags.addProperty(AppHelper.KEY_APP_PERFORMANCE, false);
        }

        if (uiCheck.isChecked()) {
            feedbackFlags.addProperty(AppHelper.KEY_UI, true);
        } else {
            feedbackFlags.addProperty(AppHelper.KEY_UI, false);
        }

        if (contentQualityCheck.isChecked()) {
            feedbackFlags.addProperty(AppHelper.KEY_CONTENT_QUALITY, true);
        } else {
            feedbackFlags.addProperty(AppHelper.KEY_CONTENT_QUALITY, false);
        }
        return feedbackFlags;
    }

    /**
     * The date is saved when a cancel listener is registered, not when the dialog is later
     * cancelled.
     */
    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        super.setOnCancelListener(listener);
        AppHelper.saveLastFeedbackDate(context);
    }

}
