/*
 * Lets a user change the text of an existing comment or reply and save it on the server. onCreate
 * reads the mode, current text and ids from the launching intent, fills the matching URL template
 * with those ids, and pre-fills the text box. addNewPost checks the text and the network, then
 * submitEdit posts the content asynchronously and sets editSaved when the server answers status
 * "true". The overridden finish reads editSaved, postText and position to decide what result goes
 * back to the caller, so those fields link the request to the returned result.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.ApiConstants;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen where a user edits a comment or a reply
 */
public class EditCommentActivity extends BaseActivity {

    private EditText postEditText;
    /**
     * Starts empty and is set only in addNewPost, so finish sees the trimmed text of the last
     * submit attempt.
     */
    private String postText = "";
    private Activity activity;
    private Button submitButton;
    /**
     * Only the URL matching activityMode gets filled; the other stays unset and is never used in
     * that mode.
     */
    private String editCommentUrl, editReplyUrl, activityMode;

    private TextView headerTitle;

    /**
     * List position passed in by the caller and handed back unchanged on a saved edit.
     */
    private int position;

    /**
     * Becomes true only when the server reports status "true"; it is the sole gate for RESULT_OK
     * in finish.
     */
    private boolean editSaved;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_post);
        activity = this;

        // Must run before the mode branch below, because it assigns submitButton, whose label is
        // set there.
        setupEditText();

        if (getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflator = getLayoutInflater();
            View v = inflator.inflate(R.layout.discussionforum_actionbar, null);
            LinearLayout backPrevious = (LinearLayout) v.findViewById(R.id.backprev);
            ImageView postBackButton = (ImageView) v.findViewById(R.id.back_button);
            backPrevious.setOnClickListener(new BackButtonListener(postBackButton, this));
            // The header title view exists only inside the custom action bar view, so it is
            // assigned only in this branch.
            headerTitle = (TextView) v.findViewById(R.id.header_title);
            actionBar.setCustomView(v);
            actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
            //Setting up background color for navigation bar
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.white)));
        }

        Intent intent = getIntent();
        activityMode = intent.getStringExtra("ACTIVITY_MODE");

        String editPostContent = intent.getStringExtra("EDIT_POST_CONTENT");
        String editPostCommentId = intent.getStringExtra("COMMENTID");
        String editPostId = intent.getStringExtra("POSTID");

        // Falls back to 0 when the caller sends no position.
        position = intent.getIntExtra(AppHelper.childPositionKey, 0);

        // A mode other than the two handled here fills no URL and sets no labels, and addNewPost
        // then sends nothing.
        if (activityMode.equalsIgnoreCase("edit_comment_mode")) {

            // if mode is edit then set submit button text to 'edit comment'
            submitButton.setText(getString(R.string.edit_comment));
            editCommentUrl = ApiConstants.editCommentUrl;
            // String.replace swaps every occurrence of the token, so for a template like
            // a/POSTID/b/COMMENTID with post id 12 and comment id 5 the result is a/12/b/5.
            editCommentUrl = editCommentUrl.replace("POSTID", editPostId);
            editCommentUrl = editCommentUrl.replace("COMMENTID", editPostCommentId);

            headerTitle.setText(R.string.edit_comment);

        } else if (activityMode.equalsIgnoreCase("edit_reply_mode")) {
            String editPostReplyId = intent.getStringExtra("REPLYID");
            // if mode is edit then set submit button text to 'edit reply'
            submitButton.setText(getString(R.string.edit_reply));
            editReplyUrl = ApiConstants.editReplyUrl;
            editReplyUrl = editReplyUrl.replace("POSTID", editPostId);
            editReplyUrl = editReplyUrl.replace("COMMENTID", editPostCommentId);
            // Reply URLs need all three ids, so the reply id is read only in this branch.
            editReplyUrl = editReplyUrl.replace("REPLYID", editPostReplyId);

            headerTitle.setText(R.string.edit_reply);
        }
        //Setting the fetched post to edit text
        postEditText.setText(editPostContent);
        //to place the cursor at the end of the text
        postEditText.setSelection(editPostContent.length());
    }

    private void setupEditText() {
        //Initialising the UI Controls
        postEditText = (EditText) findViewById(R.id.post_edit_text);
        submitButton = (Button) findViewById(R.id.toolbar_action);
        // A Scroller, three max lines, a scroll bar and ScrollingMovementMethod together keep long
        // text scrollable inside a three-line box instead of growing the view.
        postEditText.setScroller(new Scroller(getApplicationContext()));
        postEditText.setMaxLines(3);
        postEditText.setVerticalScrollBarEnabled(true);
        postEditText.setMovementMethod(new ScrollingMovementMethod());
    }

    /**
     * Sends the edited post to the server
     */
    public void addNewPost(View view) {
        postText = postEditText.getText().toString();
        // Trimming happens before the length check, so input like "   " becomes empty, shows the
        // invalid_attempt toast and sends no request.
        postText = postText.trim();
        if (postText.length() == 0) {
            Toast.makeText(activity, getString(R.string.invalid_attempt), Toast.LENGTH_SHORT).show();
            return;
        }
        boolean networkState = AppHelper.isNetworkAvailable(getApplicationContext());

        if (networkState) {
            // The same mode string picks the URL built in onCreate.
            if (activityMode.equalsIgnoreCase("edit_comment_mode")) {
                submitEdit(editCommentUrl, postText);
            } else if (activityMode.equalsIgnoreCase("edit_reply_mode")) {
                submitEdit(editReplyUrl, postText);
            }
        } else {
            //Error Message to User when Internet Connection is not available
            Toast.makeText(getApplicationContext(), activity.getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void submitEdit(String editApiUrl, String postText) {
        JsonObject jsonObject = new JsonObject();
        // A new Retrofit service is built for every submit.
        ApiInterface apiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);
        try {
            // The server receives the edited text under the "content" key.
            jsonObject.addProperty("content", postText);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // The progress dialog is shown before the request, and both callbacks hide it before doing
        // anything else.
        AppPreferences.showProgressDialog(activity, "");
        // clone() gives a fresh Call object to enqueue; the callbacks arrive later, on the main
        // thread on Android.
        apiInterface.addPostToServer(editApiUrl, jsonObject).clone().enqueue(new Callback<JsonObject>() {

            String status, message;
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                AppPreferences.hideProgressDialog(activity);
                if (response != null && response.isSuccessful()) {
                    try{
                        // The Gson body is turned into a string and re-parsed with org.json so
                        // optString with defaults can be used.
                        JSONObject json = new JSONObject(response.body().toString());
                        // Check if the response body is valid.
                        if (AppHelper.isValidString(json.toString())) {
                            // A missing status counts as "false", so it is handled as a failed
                            // edit.
                            status = json.optString("status", "false");
                            if (status.equalsIgnoreCase("true")) {
                                editSaved = true;
                                if (activityMode.equalsIgnoreCase("edit_comment_mode")) {
                                    message = getString(R.string.comment_edited);
                                } else {
                                    message = getString(R.string.reply_edited);
                                }
                            } else {
                                // On a non-true status, the toast text comes from the
                                // "downloadFileUrl" field, or the generic error text when that
                                // field is absent.
                                message = json.optString("downloadFileUrl", getString(R.string.something_wrong_msg));
                            }
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            // The screen closes whether or not the status was true; editSaved
                            // alone decides RESULT_OK or RESULT_CANCELED.
                            finish();
                        } else {
                            // Here the screen stays open, so the user can retry.
                            AppHelper.showErrorDialog(activity, getString(R.string.something_wrong_msg));
                        }
                    }catch (Exception e){
                        ThrowableExtension.printStackTrace(e);
                    }

                } else {
                    AppHelper.showErrorDialog(activity, getString(R.string.something_wrong_msg));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                AppPreferences.hideProgressDialog(activity);
                // The throwable is classified into an error type and mapped to a user message; an
                // empty message falls through to the generic text.
                String errorMsg = ErrorMessages.getErrorMessage(ExceptionTypeResolver.classifyException(t, activity), MlearningApplication.getInstance());
                if (!"".equals(errorMsg)) {
                    // Timeout messages and any other non-empty message are both shown as they are
                    // in an error dialog.
                    if (errorMsg.equalsIgnoreCase("sockettimeout") || errorMsg.equalsIgnoreCase("connecttimeout")) {
                        AppHelper.showErrorDialog(activity, errorMsg);
                    } else {
                        AppHelper.showErrorDialog(activity, errorMsg);
                    }
                } else {
                    AppHelper.showErrorDialog(activity, getString(R.string.something_wrong_msg));
                }
            }
        });
    }

    @Override
    public void finish() {
        Intent returnIntent = new Intent();
        // Leaving before the server confirms the edit returns RESULT_CANCELED. Otherwise the
        // trimmed text and the list position go back to the caller.
        if (editSaved && AppHelper.isValidString(postText)) {
            if (activityMode.equals("edit_comment_mode")) {
                returnIntent.putExtra("EDIT_POST_CONTENT", postText);
                returnIntent.putExtra(AppHelper.childPositionKey, position);
                setResult(Activity.RESULT_OK, returnIntent);
            }
            else {
                returnIntent.putExtra("EDIT_POST_CONTENT", postText);
                returnIntent.putExtra(AppHelper.childPositionKey, position);
                setResult(Activity.RESULT_OK, returnIntent);
            }
        } else {
            // Every path that closes the screen, including the back button, reaches this override,
            // so an unsaved edit always returns RESULT_CANCELED with no data.
            setResult(Activity.RESULT_CANCELED, null);
        }
        super.finish();
    }

    /**
     * Closes the screen through the overridden finish, so the result is set the same way as after
     * a submit.
     */
    private class BackButtonListener implements View.OnClickListener {

        Context context;

        View backButton;

        BackButtonListener(View backBut, Context cont) {
            backButton = backBut;
            context = cont;
        }

        @Override
        public void onClick(View v) {
            // The check uses the stored back button view, not the clicked view v, so a click
            // anywhere on the backprev container finishes the screen.
            if (backButton.getId() == R.id.back_button) {
                finish();
            }
        }
    }
}
