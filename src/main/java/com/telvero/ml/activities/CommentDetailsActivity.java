/*
 * Shows one discussion comment's replies and lets the user post a new reply. onCreate reads the
 * post id, comment id and row position from the intent. loadPostDetails then reads the comment row
 * from the content provider, and loadReplies shows any replies already stored locally. After that,
 * fetchReplies asks the server, bulk-inserts the answer and rebuilds the list from the database.
 * submitReply posts the typed text, then refetches and updates the stored reply count, and
 * finish() hands the reply count, like count and like status back to the caller.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.telvero.ml.adapters2.DiscussionReplyAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.dbpojo.DiscussionDbHelper;
import com.telvero.ml.discussionforum.DiscussionItem;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.listeners.ItemSelectionListener;
import com.telvero.ml.pojo.ReplyDataBean;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCEditText;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.view.SpacingItemDecoration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentDetailsActivity extends BaseActivity implements ItemSelectionListener {

    private RecyclerView recyclerView;
    private MCEditText commentInput;
    private ImageView sendButton;
    private String postId;
    private String commentId;
    private DiscussionReplyAdapter adapter;
    /**
     * Set to this in onCreate before initViews, because the layout manager, adapters, toasts and
     * dialogs below are all built with it.
     */
    private Activity activity;

    private MCTextView titleText;
    private String replyText;
    /**
     * Replies currently shown. loadReplies, fetchReplies and the server callback each replace the
     * whole list rather than appending to it.
     */
    private ArrayList<ReplyDataBean> replies;
    /**
     * Row count of the local reply cache at the last loadReplies; fetchReplies shows a blocking
     * progress dialog only when it is zero.
     */
    private int cursorCount;
    /**
     * Number of replies for this comment. It comes first from the stored comment row, then from
     * the length of the server's replies array, and finish returns it as "no_reply".
     */
    private int replyCount;
    /**
     * Row index received under AppHelper.childPositionKey, defaulting to 0, and passed back
     * unchanged in finish.
     */
    private int position;
    private DiscussionItem postDetails;

    /**
     * Like count and like status returned by finish. Both are loaded from the comment row and
     * overwritten through onItemSelected.
     */
    private String noOfLikes;
    private int likeStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_details_new);
        activity = this;
        // initViews must run first: it finds titleText, which is set a few lines below, and the
        // recycler view that loadReplies fills.
        initViews();
        CommentDetailsActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Intent intent = getIntent();
        postId = intent.getStringExtra("POSTID");
        commentId = intent.getStringExtra("COMMENTID");
        position = intent.getIntExtra(AppHelper.childPositionKey, 0);
        // Must precede loadReplies, because the adapter is built with postDetails; it also seeds
        // replyCount, noOfLikes and likeStatus.
        loadPostDetails();
        titleText.setText(postDetails.getDate());
        // Stored replies appear at once, and fetchReplies then refreshes them from the server in
        // the background.
        loadReplies();
        fetchReplies();
        commentInput.setHint(R.string.write_reply_here_);

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text, even only spaces, enables send; onAddCommentClick trims the
                // text and rejects blank replies.
                if (s.toString().length() > 0) {
                    sendButton.setEnabled(true);
                    sendButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.sendactive));
                } else {
                    sendButton.setEnabled(false);
                    sendButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.senddisabled));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void loadReplies() {
        Cursor repliesCursor = DiscussionDbHelper.queryReplies(activity, commentId);
        // Read before readReplies, which closes the cursor.
        cursorCount = repliesCursor.getCount();
        replies = readReplies(repliesCursor);
        showReplies();
    }

    private void showReplies() {
        setupAdapter(replies);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the comment's replies from the server, with the POSTID and COMMENTID placeholders in
     * commentDetailsUrl replaced by the ids. The call is enqueued on a clone. A "true" status
     * stores every returned reply in the local table and re-reads the list from there, so the
     * screen shows database rows, not the raw response.
     */
    private void fetchReplies() {

        try {
            if (cursorCount == 0)
                AppPreferences.showProgressDialog(activity, "");

            // The field gets a copy of the current list here, holding the same items. The adapter
            // keeps the list it was built with until showReplies rebinds it.
            replies = new ArrayList<>(replies);
            ApiInterface apiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);
            Call<JsonObject> repliesCall = apiInterface.getDiscussionForumData(ApiConstants.commentDetailsUrl.replace("POSTID", postId).replace("COMMENTID", commentId));
            repliesCall.clone().enqueue(new Callback<JsonObject>() {

                String status;

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                    // The dialog is hidden before any check, so an unsuccessful response just
                    // returns and leaves the local list on screen.
                    AppPreferences.hideProgressDialog(activity);

                    if (response == null || !response.isSuccessful()) {
                        return;
                    }
                    String json = StringUtils.trimmed(response.body().toString());
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (AppHelper.isValidString(jsonObject.toString())) {
                            // Status is compared as text, ignoring case; a missing key counts as
                            // "false" and leads to the error dialog.
                            status = jsonObject.optString("status", "false");

                            if (status.equalsIgnoreCase("true")) {
                                JSONArray repliesList = jsonObject.optJSONArray("replies");
                                // A missing "replies" array makes this throw, and the exception goes to
                                // ThrowableExtension.printStackTrace with the list unchanged. Otherwise
                                // replyCount becomes the server's count, which finish() returns and
                                // submitReply adds one to.
                                replyCount = repliesList.length();
                                ContentValues[] cvCommentReplies = new ContentValues[replyCount];

                                for (int reply = 0; reply < replyCount; reply++) {
                                    JSONObject jsonReply = repliesList.getJSONObject(reply);

                                    // Missing fields fall back to "0" or "NA", so each
                                    // ContentValues carries all thirteen columns.
                                    String reply_id = jsonReply.optString("reply_id", "0");
                                    String content = jsonReply.optString("content", "NA");
                                    String user_image = jsonReply.optString("image", "NA");
                                    String user_id = jsonReply.optString("user_id", "0");
                                    String username = jsonReply.optString("username", "NA");
                                    String date = jsonReply.optString("time", "0");
                                    String comment_id = jsonReply.optString("comment_id", "0");
                                    String type = jsonReply.optString("type", "0");

                                    String noOfLikes = jsonReply.optString("numoflikes", "0");
                                    int starCount = jsonReply.optInt("starcount", 0);
                                    int likeStatus = jsonReply.optInt("likeStatus", 0);

                                    ContentValues cvCommentReply = new ContentValues();
                                    cvCommentReply.put("DF_C_R_ID", reply_id);
                                    cvCommentReply.put("DF_C_R_CONTENT", content);
                                    cvCommentReply.put("DF_C_R_USER_ID", user_id);
                                    // The post id comes from the intent, not the response, so the
                                    // rows are stored under the post this screen was opened for.
                                    cvCommentReply.put("DF_C_R_POST_ID", postId);
                                    cvCommentReply.put("DF_C_R_COMMENT_ID", comment_id);
                                    cvCommentReply.put("DF_C_R_TIME", date);
                                    cvCommentReply.put("DF_C_R_TYPE", type);

                                    cvCommentReply.put("DF_C_R_NO_OF_LIKES", noOfLikes);
                                    cvCommentReply.put("DF_C_R_USER_IMAGE", user_image);
                                    cvCommentReply.put("DF_C_R_USER_NAME", username);
                                    cvCommentReply.put("DF_C_R_STAR_COUNT", starCount);
                                    cvCommentReply.put("DF_C_R_LIKE_STATUS", likeStatus);

                                    cvCommentReplies[reply] = cvCommentReply;
                                }
                                try {
                                    // A failed insert is only logged; the list is still re-read
                                    // below and shows whatever the table holds.
                                    getContentResolver().bulkInsert(PalmLeafContentProvider.discussionReplyUri, cvCommentReplies);
                                } catch (Exception e) {
                                    AppLog.logInfo("saveDFPostsReply ", e.getMessage());
                                }

                                replies = readReplies(DiscussionDbHelper.queryReplies(activity, commentId));
                                showReplies();
                            } else {
                                AppHelper.showErrorDialog(CommentDetailsActivity.this.activity, getString(R.string.something_wrong_msg));
                            }
                        } else {
                            AppHelper.showErrorDialog(CommentDetailsActivity.this.activity, getString(R.string.something_wrong_msg));
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    AppPreferences.hideProgressDialog(CommentDetailsActivity.this.activity);
                    // With no response, the list is rebuilt from the local table and cursorCount
                    // is refreshed.
                    loadReplies();
                }
            });
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Builds one ReplyDataBean per cursor row, reading each column by name, then closes the
     * cursor; a null cursor gives an empty list. DF_C_R_POST_ID is not read back into the bean.
     */
    private ArrayList<ReplyDataBean> readReplies(Cursor cursor) {

        ArrayList<ReplyDataBean> replies = new ArrayList<>();

        if (cursor != null) {
            ReplyDataBean reply;

            while (cursor.moveToNext()) {
                reply = new ReplyDataBean();
                reply.setReply_id(cursor.getString(cursor.getColumnIndex("DF_C_R_ID")));
                reply.setContent(cursor.getString(cursor
                        .getColumnIndex("DF_C_R_CONTENT")));
                reply.setUser_id(cursor.getString(cursor
                        .getColumnIndex("DF_C_R_USER_ID")));

                reply.setComment_id(cursor.getString(cursor
                        .getColumnIndex("DF_C_R_COMMENT_ID")));
                reply.setTime(cursor.getString(cursor
                        .getColumnIndex("DF_C_R_TIME")));
                reply.setType(cursor.getString(cursor
                        .getColumnIndex("DF_C_R_TYPE")));

                reply.setNoOfLikes(cursor.getString(cursor
                        .getColumnIndex("DF_C_R_NO_OF_LIKES")));
                reply.setUserImage(cursor.getString(cursor
                        .getColumnIndex("DF_C_R_USER_IMAGE")));
                reply.setUsername(cursor.getString(cursor
                        .getColumnIndex("DF_C_R_USER_NAME")));

                reply.setStarCount(cursor.getInt(cursor
                        .getColumnIndex("DF_C_R_STAR_COUNT")));
                reply.setLikeStatus(cursor.getInt(cursor
                        .getColumnIndex("DF_C_R_LIKE_STATUS")));

                replies.add(reply);

            }
            cursor.close();
        }
        return replies;
    }

    private void setupAdapter(ArrayList<ReplyDataBean> data) {
        // A new adapter is made on each refresh and receives the list object itself, so later
        // changes to its items appear after notifyDataSetChanged.
        adapter = new DiscussionReplyAdapter(activity, data, postId, commentId, postDetails, commentInput);
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.comment_list);
        commentInput = (MCEditText) findViewById(R.id.add_comment_text);
        sendButton = (ImageView) findViewById(R.id.add_comment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new SpacingItemDecoration(12));
        MlearningUtils.applyThemeColor(this, findViewById(R.id.toolbar));
        setupToolbar(toolbar);
        setSupportActionBar(toolbar);
    }

    private void setupToolbar(Toolbar toolbar) {

        ImageView backButton = (ImageView) toolbar
                .findViewById(R.id.backBtn);
        titleText = (MCTextView) toolbar
                .findViewById(R.id.title_bar);
        // Hides the toolbar's action view; titleText found above receives the comment's date in
        // onCreate.
        toolbar.findViewById(R.id.toolbar_action).setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Blank input shows an invalid-reply toast and no network shows a connection toast;
     * submitReply runs only otherwise. replyText keeps the trimmed text for the request body.
     */
    public void onAddCommentClick(View v) {

        Context context = getApplicationContext();
        replyText = commentInput.getText().toString().trim();

        if (replyText.trim().length() == 0) {
            Toast.makeText(context, getString(R.string.invalid_reply), Toast.LENGTH_SHORT).show();
        } else if (AppHelper.isNetworkAvailable(getApplicationContext())) {
            submitReply();
        } else {
            Toast.makeText(getApplicationContext(), activity.getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void submitReply() {

        ApiInterface apiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);

        // The body holds comment_id, a fixed type of 3 and the trimmed text; the same ids also
        // fill the URL placeholders.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("comment_id", commentId);
        jsonObject.addProperty("type", 3);
        jsonObject.addProperty("content", replyText);

        Call<JsonObject> jsonObjectCall = apiInterface.submitDataToServer(ApiConstants.addReplyUrl.replace("POSTID", postId).replace("COMMENTID", commentId), jsonObject);
        AppPreferences.showProgressDialog(activity, "");

        jsonObjectCall.clone().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                AppPreferences.hideProgressDialog(activity);

                if (response != null && response.isSuccessful()) {
                    if (AppHelper.isValidString(response.body().toString())) {
                        try {

                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            // getInt throws if status is missing or not numeric, and the catch
                            // below then only prints the stack trace, with no toast or dialog.
                            int status = jsonObject.getInt("status");

                            //0=failure
                            if (status == 0) {
                                Toast.makeText(activity, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            } else {
                                //success
                                Toast.makeText(activity, getString(R.string.reply_success), Toast.LENGTH_SHORT).show();
                                commentInput.setText("");
                                // fetchReplies is asynchronous, so replyCount on the next line
                                // still holds the count from before this refresh: with 4 replies
                                // known, the comment row gets "5".
                                fetchReplies();

                                AppHelper.updateCommentReplies(commentId, (replyCount + 1) + "", activity);
                                // Re-reads the local comment row, resetting replyCount, noOfLikes
                                // and likeStatus from it; when the fetch above answers later, its
                                // reply count replaces this one.
                                loadPostDetails();
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    } else {
                        AppHelper.showErrorDialog(CommentDetailsActivity.this.activity, getString(R.string.something_wrong_msg));
                    }

                } else {
                    AppHelper.showErrorDialog(CommentDetailsActivity.this.activity, getString(R.string.something_wrong_msg));
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                AppPreferences.hideProgressDialog(activity);
                // The failure is mapped to an error type and then to a message, and an empty
                // message falls back to the generic text. Both branches of the timeout check show
                // the same dialog.
                String errorType = ExceptionTypeResolver.classifyException(t, activity);
                String errorMsg = ErrorMessages.getErrorMessage(errorType, MlearningApplication.getInstance());

                if (!"".equals(errorMsg)) {
                    if (errorMsg.equalsIgnoreCase("sockettimeout") || errorMsg.equalsIgnoreCase("connecttimeout")) {
                        AppHelper.showErrorDialog(CommentDetailsActivity.this.activity, errorMsg);
                    } else {
                        AppHelper.showErrorDialog(CommentDetailsActivity.this.activity, errorMsg);
                    }
                } else {

                    AppHelper.showErrorDialog(CommentDetailsActivity.this.activity, getString(R.string.something_wrong_msg));
                }
            }
        });
    }

    @Override
    public void finish() {
        // Returns RESULT_OK with four extras, so the caller gets the reply count, position and
        // like values whichever way the screen is closed.
        Intent intent = new Intent();
        intent.putExtra("no_reply", replyCount);
        intent.putExtra(AppHelper.childPositionKey, position);
        intent.putExtra("no_likes", noOfLikes);
        intent.putExtra("like_status", likeStatus);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 1550 with RESULT_OK is handled. The returned position indexes replies,
        // whose items are the same objects the adapter holds, so notifyDataSetChanged shows the
        // edited content.
        if (requestCode == 1550 && resultCode == RESULT_OK) {

            int position = intent.getIntExtra(AppHelper.childPositionKey, 0);
            String content = intent.getStringExtra("EDIT_POST_CONTENT");

            replies.get(position).setContent(content);
            adapter.notifyDataSetChanged();
        }
    }

    private void loadPostDetails() {
        Cursor c;
        String[] args = new String[1];

        args[0] = commentId;

        // Selects the local comment row whose DF_C_ID equals commentId.
        c = getContentResolver().query(PalmLeafContentProvider.discussionCommentUri,
                null, "DF_C_ID = ?", args, null);

        ArrayList<?> item = PostDetailsActivityNew.parseComments(c);

        // Requires at least one row. The reply count is parsed as an integer from getFileUrl, the
        // like status comes from getLikeCount, and the like count comes from getContentUrl.
        postDetails = (DiscussionItem) item.get(0);
        replyCount = Integer.parseInt(postDetails.getFileUrl());
        likeStatus = postDetails.getLikeCount();
        noOfLikes = postDetails.getContentUrl();
    }

    @Override
    public void onItemSelected(String noOfLikes, int likeStatus) {
        // Stores the latest like values so that finish reports them to the caller.
        this.noOfLikes = noOfLikes;
        this.likeStatus = likeStatus;
    }

    @Override
    public void onItemSelected(int position, int postId) {

    }
}
