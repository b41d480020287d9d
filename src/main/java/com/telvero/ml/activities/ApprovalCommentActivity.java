/*
 * Shows and posts comments on one approval request. onCreate reads the request id, the list URL
 * and the post URL from the launching intent, starts loadComments, and wires up the list, input
 * box, send button and back button. loadComments replaces the shared comments list with the
 * server's list, while postComment appends a locally built Comment after the server accepts the
 * text, so both feed the same adapter. Pull-to-refresh goes through refreshRunnable on the handler
 * and calls loadComments again. The comment count goes back to the caller as an activity result
 * or, for a decision screen, as a broadcast.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.gson.JsonObject;
import com.telvero.ml.adapters.ApprovalCommentAdapter;
import com.telvero.ml.customviews.CustomSwipeRefreshLayout;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.retrofit.ApiInterface;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCEditText;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.comment.Comment;
import com.telvero.ml.vo.comment.CommentEnvelope;
import com.telvero.ml.vo.comment.CommentUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApprovalCommentActivity extends BaseActivity {
    /**
     * Main-thread handler that runs refreshRunnable, both when the user pulls to refresh and when
     * the runnable reposts itself one second later.
     */
    private Handler handler = new Handler();
    private MCEditText messageInput;
    private ApprovalCommentAdapter commentAdapter;
    /**
     * Backing list shared with commentAdapter by reference; every change must be followed by
     * notifyDataSetChanged so the RecyclerView matches it.
     */
    private List<Comment> comments;
    /**
     * Both positions default to -1 when the intent lacks them; postComment broadcasts only when
     * decisionFragPos is not -1.
     */
    private int decisionFragPos;
    private int approvalFragPos;
    /**
     * Endpoint for posting a comment; when it is null, pressing send shows an incorrect-URL toast
     * instead of sending.
     */
    private String updateUrl;
    private String notificationUrl;
    private String requestId;
    private Activity activity;
    private CustomSwipeRefreshLayout swipeRefreshLayout;
    public ApprovalCommentActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_approval_comment);

        swipeRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_purple,
                R.color.accentColorOfTheme);
        swipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The refresh work is posted rather than run inline, so refreshRunnable
                        // can check isRefreshing and reschedule itself on the same handler.
                        handler.post(refreshRunnable);
                    }
                });

        Intent intent = getIntent();
        comments = new ArrayList<>();
        updateUrl = getIntent().getStringExtra("onUpdateUrl");
        // Without the list URL extra nothing loads and a connection-error toast is shown, though
        // the rest of the screen is still built below.
        if (intent.hasExtra("getNotificationUrl")) {
            notificationUrl = getIntent().getStringExtra("getNotificationUrl");
            requestId = getIntent().getStringExtra("request_id");
            Integer commentcount = getIntent().getIntExtra("commentSize", 0);
            decisionFragPos = getIntent().getIntExtra("approval_dec_frag_pos", -1);
            approvalFragPos = getIntent().getIntExtra("approval_frag_pos", -1);
            if (notificationUrl != null) {
                // The request is asynchronous, so its callback runs after onCreate has finished
                // and uses whatever comments and commentAdapter hold at that time.
                loadComments(notificationUrl, requestId);
            }
        } else {
            MlearningUtils.showToast(this, getString(R.string.internet_connect_error));
        }

        RecyclerView commentList = (RecyclerView) findViewById(R.id.comments_list);
        messageInput = (MCEditText) findViewById(R.id.message_input);

        commentList.setLayoutManager(new LinearLayoutManager(this));

        ImageView backBtn = findViewById(R.id.backBtn);
        MCTextView commentText = findViewById(R.id.title_text);
        commentText.setText(R.string.comments);
        commentText.setTextColor(getResources().getColor(R.color.black_two));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CALLED_FROM_FCM marks a launch from a push notification. In that case no caller
                // is waiting for a result, so the main drawer screen is started instead and the
                // flag is cleared so later launches take the normal path.
                if (!AppPreferences.getPrefBoolean("CALLED_FROM_FCM")) {
                    Intent in = new Intent();
                    // The caller receives the current list size, which includes comments posted on
                    // this screen; for example, 3 loaded plus 1 sent returns 4.
                    in.putExtra("commentSize", comments.size());
                    setResult(RESULT_OK, in);
                    finish();
                } else {
                    startActivity(new Intent(ApprovalCommentActivity.this, MainDrawerActivity.class));
                    AppPreferences.setPrefBoolean("CALLED_FROM_FCM", false);
                    finish();
                }

            }
        });
        // The adapter is built on this list, so the load callback, which runs later, fills the
        // same list the RecyclerView shows.
        comments = new ArrayList<>();
        commentAdapter = new ApprovalCommentAdapter(comments, this);

        commentList.setAdapter(commentAdapter);
        final ImageView sendBtn = (ImageView) findViewById(R.id.send_button);

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters inserted by this edit, not the text length.
                // Typing one letter gives 1 and the active icon, while a backspace gives 0 and the
                // disabled icon.
                if (count > 0) {
                    sendBtn.setImageDrawable(getResources().getDrawable(R.drawable.sendactive));
                } else {
                    sendBtn.setImageDrawable(getResources().getDrawable(R.drawable.senddisabled));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateUrl != null) {
                    // Posts with action code 2010 and the request id taken from the intent.
                    sendComment(requestId, 2010, updateUrl);
                } else {
                    Toast.makeText(ApprovalCommentActivity.this, R.string.incorrect_url, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Trims the input first, so text made only of spaces counts as empty and is rejected with a
     * toast rather than sent.
     */
    private void sendComment(String requestId, Integer actionCode, String updateUrl) {

        String comment = messageInput.getText().toString().trim();
        if (!comment.isEmpty()) {
            JsonObject payload = new JsonObject();
            payload.addProperty("requestId", requestId);
            payload.addProperty("actionCode", actionCode);
            payload.addProperty("text", comment);
            postComment(payload, updateUrl);
        } else {
            Toast.makeText(this, R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Splits updateUrl into a base path for Retrofit and a final segment passed to
     * sendCommentData, so the URL needs both a parent path and a file name. A progress dialog
     * stays up until one of the callbacks hides it.
     */
    private void postComment(final JsonObject payload, String updateUrl) {
        AppPreferences.showProgressDialog(this, "");
        AppLog.logDebug(updateUrl + " updateUrl");
        // The interface call is cloned before enqueue, giving a fresh Call on every post.
        RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(updateUrl))
                .create(ApiInterface.class)
                .sendCommentData(MlearningUtils.getFileName(updateUrl), payload)
                .clone()
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        AppPreferences.hideProgressDialog(ApprovalCommentActivity.this);
                        if (response != null && response.isSuccessful()) {
                            // On success the reply's fields are not read; only a non-empty body is
                            // needed before the comment is shown.
                            if (!response.body().toString().isEmpty()) {
                                try {
                                    // The new row is built on the device, not from the server
                                    // reply. It uses the sent text, the stored full name and
                                    // profile image URL, and the current time in ISO UTC form.
                                    Comment newComment = new Comment();
                                    CommentUser userDetails = new CommentUser();
                                    userDetails.setName(AppPreferences.getFullName(activity));
                                    userDetails.setProfilePictureUrl(AppPreferences.getPrefOrEmpty("USER_PROFILE_IMAGE_URL"));
                                    newComment.setText(payload.get("text").getAsString());
                                    newComment.setCreatedAt(DateUtils.formatIsoUtc(new Date()));
                                    newComment.setUserDetails(userDetails);
                                    // Appending at index size() puts the newest comment last,
                                    // matching the order in which the list is shown.
                                    comments.add(comments.size(), newComment);
                                    commentAdapter.notifyDataSetChanged();
                                    // Clearing the input also triggers onTextChanged with count 0,
                                    // which switches the send icon back to disabled.
                                    messageInput.setText("");
                                    Toast.makeText(ApprovalCommentActivity.this, getString(R.string.sucess), Toast.LENGTH_SHORT).show();
                                    // A decision screen listens for this broadcast to update its
                                    // count. Receivers must register the exact action string,
                                    // including its trailing space, and the two positions tell
                                    // them which page and item to update.
                                    if (decisionFragPos != -1) {
                                        Intent in = new Intent("COMMENTS_INTENT ");
                                        in.putExtra("commentSize", comments.size());
                                        in.putExtra("approval_dec_frag_pos", decisionFragPos);
                                        in.putExtra("approval_frag_pos", approvalFragPos);
                                        sendBroadcast(in);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } else if (response != null && response.errorBody() != null) {
                            try {
                                // The error body is expected to be a JSON object with a message
                                // field; any other shape is only logged and no toast appears.
                                JSONObject jObjError = new JSONObject(response.errorBody().string());
                                String message = jObjError.getString("message");
                                Toast.makeText(ApprovalCommentActivity.this, message, Toast.LENGTH_SHORT).show();

                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        AppPreferences.hideProgressDialog(ApprovalCommentActivity.this);
                        // A network failure closes the screen, so the toast appears over whatever
                        // screen lies beneath.
                        finish();
                        Toast.makeText(ApprovalCommentActivity.this, R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Fetches the comments for requestId from url, split into base path and file name as in
     * postComment. On success it replaces the whole list, so a refresh never duplicates rows.
     */
    private void loadComments(String url, String requestId) {
        AppPreferences.showProgressDialog(this, "");
        RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(url))
                .create(ApiInterface.class)
                .getApprovalApplicationComment(MlearningUtils.getFileName(url), requestId)
                .clone()
                .enqueue(new Callback<CommentEnvelope>() {
                    @Override
                    public void onResponse(Call<CommentEnvelope> call, Response<CommentEnvelope> response) {
                        // Both the swipe spinner and the progress dialog are cleared before the
                        // result is checked, so neither stays visible whatever the outcome.
                        AppHelper.stopRefreshing(swipeRefreshLayout);
                        AppPreferences.hideProgressDialog(ApprovalCommentActivity.this);
                        if (response != null && response.isSuccessful()) {
                            // A null comments field shows the no-comments toast and leaves the
                            // current list unchanged.
                            if (!response.body().toString().equals("")
                                    && response.body().getData().getComments() != null) {
                                try {
                                    comments.clear();
                                    comments.addAll(response.body().getData().getComments());
                                    commentAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(ApprovalCommentActivity.this, R.string.no_comment_show, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            try {
                                // For an unsuccessful reply, the raw error body text is shown as
                                // the toast message.
                                Toast.makeText(ApprovalCommentActivity.this, response.errorBody().string(), Toast.LENGTH_SHORT).show();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<CommentEnvelope> call, Throwable t) {
                        AppHelper.stopRefreshing(swipeRefreshLayout);
                        AppPreferences.hideProgressDialog(ApprovalCommentActivity.this);
                        Toast.makeText(ApprovalCommentActivity.this, R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Runs one load cycle per pull. While refreshing, it stops the spinner, shows the dialog,
     * reloads and reposts itself after 1000 ms; on that second run isRefreshing is false, so it
     * only resets the spinner and the chain ends.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (swipeRefreshLayout.isRefreshing()) {

                    // When offline, no request is made; the spinner is stopped and a
                    // connection-error toast is shown.
                    if (AppHelper.isNetworkAvailable(activity)) {
                        AppPreferences.showProgressDialog(activity, "");
                        swipeRefreshLayout.setRefreshing(false);
                        loadComments(notificationUrl, requestId);
                    } else {
                        AppHelper.stopRefreshing(swipeRefreshLayout);
                        Toast.makeText(activity, getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();
                    }
                    handler.postDelayed(this, 1000);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Same push-launch handling as the toolbar back button. Otherwise the default back runs,
        // which sets no result, so the caller gets no comment count on this path.
        if (AppPreferences.getPrefBoolean("CALLED_FROM_FCM")) {
            startActivity(new Intent(this, MainDrawerActivity.class));
            AppPreferences.setPrefBoolean("CALLED_FROM_FCM", false);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
