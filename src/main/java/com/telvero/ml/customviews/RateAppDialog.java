/*
 * Asks the user to rate the app and handles three answers. Yes opens the app's store page, posts a
 * "yes" rating to the rating endpoint and closes. No opens FeedbackDialog with this dialog as its
 * CompletionListener, so this dialog stays open until that one gets a response. Remind later only
 * saves the last feedback date. A server reply with a true status stops future prompts, and every
 * other outcome saves the date so the prompt can come back; cancelling also saves it.
 */
package com.telvero.ml.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.gson.JsonObject;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.listeners.CompletionListener;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.MlearningUtils;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This dialog is to take user rating of application
 */
public class RateAppDialog extends Dialog implements CompletionListener {

    private Context context;
    private TextView yesButton, noButton, remindLaterButton;
    private Call<JsonObject> call;
    private JsonObject feedbackBody;

    public RateAppDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_rating_dialog);

        bindViews();

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStore();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeedbackDialog();
            }
        });

        remindLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.saveLastFeedbackDate(context);
                dismiss();
            }
        });
    }

    /**
     * method to bind the views
     */
    private void bindViews() {
        yesButton = (TextView) findViewById(R.id.rate_yes);
        noButton = (TextView) findViewById(R.id.rate_no);
        // Both casts require an Activity context.
        MlearningUtils.applyThemeColor((Activity) context, yesButton);
        MlearningUtils.applyThemeColor((Activity) context, noButton);
        remindLaterButton = (TextView) findViewById(R.id.rate_remind_me_later);
    }

    /**
     * method to open the playstore for user rating
     */
    private void openPlayStore() {
        // The market scheme needs an installed store app to handle it. When none is present the
        // toast below appears, and the rating is still posted.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.app_not_found, Toast.LENGTH_SHORT).show();
        }

        feedbackBody = new JsonObject();
        feedbackBody.addProperty(AppHelper.KEY_USER_ID, AppPreferences.getUserId(context));
        feedbackBody.addProperty(AppHelper.KEY_COMMENTS, "");
        feedbackBody.addProperty(AppHelper.KEY_RATED, "yes");
        // No flags are sent for a positive rating. FeedbackDialog fills this key only on the "no"
        // path.
        feedbackBody.add(AppHelper.KEY_FEEDBACK_FLAGS, null);

        submitRating();
        // Closes straight after enqueuing, so the response is handled after the dialog is already
        // gone.
        dismiss();
    }

    /**
     * rating submitting method
     */
    private void submitRating() {
        call = RetrofitClient.createRetrofit().create(ApiInterface.class).submitAppRatingFeedback(ApiConstants.applicationRatingUrl, feedbackBody);
        // A clone is enqueued, leaving the stored call unused, and the callbacks arrive
        // asynchronously.
        call.clone().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response != null && response.isSuccessful()) {

                    if (AppHelper.isValidString(response.body().toString())) { // if response is received discard the flag
                        try {
                            JSONObject object = new JSONObject(response.body().toString());

                            // A true status means the rating was recorded, so the prompt is
                            // switched off. A false status, a parse error or an empty body only
                            // store the date.
                            if (object.getBoolean("status")) {
                                AppHelper.setFeedbackRequired(context, false);
                            } else {
                                AppHelper.saveLastFeedbackDate(context);
                            }
                        } catch (Exception e) {
                            AppHelper.saveLastFeedbackDate(context);
                        }
                    } else {
                        AppHelper.saveLastFeedbackDate(context);
                    }
                } else {
                    AppHelper.saveLastFeedbackDate(context);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                AppHelper.saveLastFeedbackDate(context);
            }
        });
    }

    /**
     * method to call feedback dialog
     */
    private void showFeedbackDialog() {
        // Passes this dialog as the listener so FeedbackDialog can close it through onComplete.
        FeedbackDialog feedbackDialog = new FeedbackDialog(context, this);
        feedbackDialog.show();
    }

    @Override
    public void onComplete() {
        // Called by FeedbackDialog after its server reply, closing this dialog behind it.
        dismiss();
    }


    @Override
    public void cancel() {
        // Runs when the dialog is cancelled, for example by back press. Plain dismiss calls do not
        // pass through here, so the yes and no paths do not save the date at this point.
        super.cancel();
        AppHelper.saveLastFeedbackDate(context);
    }
}
