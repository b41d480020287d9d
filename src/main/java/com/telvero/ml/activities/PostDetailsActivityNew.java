/*
 * Shows one discussion-forum post with its comments and lets the user add a comment. onCreate
 * reads the post id and the calling tab index, then shows whatever post and comments the content
 * provider already holds. It then fetches the post from the server, writes the post and its
 * comments back through the provider and rereads them, so the list always reflects the database. A
 * successfully posted comment triggers the same fetch. Like state and comment count gathered along
 * the way return to the caller through finish; tag text is kept in a static field shared by
 * parseComments and the fetch.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.telvero.ml.adapters2.DiscussionAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.GaEventKeys;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.dbpojo.DiscussionDbHelper;
import com.telvero.ml.discussionforum.DiscussionForumFragment;
import com.telvero.ml.discussionforum.DiscussionItem;
import com.telvero.ml.discussionforum.ForumPost;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.listeners.ItemSelectionListener;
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
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostDetailsActivityNew extends BaseActivity implements ItemSelectionListener {
    private String postId;

    private MCEditText commentInput;
    private ImageView sendButton;
    private MCTextView titleView;
    private Activity activity;
    /**
     * Number of comments in the latest server response.
     */
    private int commentTotal;
    private RecyclerView commentList;
    private DiscussionAdapter commentAdapter;
    private ForumPost post;
    private ArrayList<DiscussionItem> comments = new ArrayList<DiscussionItem>();
    private ImageView backButton;
    private ViewGroup rootView;
    /**
     * Rows in the cached comment cursor at the last loadPostFromDb. fetchComments shows its
     * progress dialog only when this is 0.
     */
    private int commentCount;
    /**
     * Returned by finish. They start from the cached post and are updated by onItemSelected and
     * the server fetch.
     */
    private String likesFromServer, noOfComments;
    private int likeStatus;
    /**
     * Static, so it is shared by every instance. Whatever value parseComments or fetchComments
     * last wrote is stored with each comment inserted.
     */
    private static String tags = "";
    /**
     * Index of the calling tab (default 0); it selects the post type used for reading and saving.
     */
    private int fragPos;
    /**
     * Kept so finish can echo the launch intent's "position" extra back to the caller.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_details_new);
        activity = this;
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        intent = getIntent();
        postId = intent.getStringExtra("POSTID");
        fragPos = intent.getIntExtra("fragPos", 0);

        bindViews();
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text, including only spaces, enables send; onAddCommentClick
                // rejects blank text afterwards.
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
        // Shows cached data first and sets commentCount, which fetchComments reads next, so this
        // order matters.
        loadPostFromDb();

        fetchComments();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void bindViews() {

        commentList = (RecyclerView) findViewById(R.id.comment_list);
        commentInput = (MCEditText) findViewById(R.id.add_comment_text);
        sendButton = (ImageView) findViewById(R.id.add_comment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        MlearningUtils.applyThemeColor(activity, findViewById(R.id.toolbar));

        commentList.setLayoutManager(new LinearLayoutManager(activity));
        rootView = (ViewGroup) findViewById(R.id.main_activity_root_view);
        commentList.addItemDecoration(new SpacingItemDecoration(14));

        setupToolbar(toolbar);

        setSupportActionBar(toolbar);

    }

    private void setupToolbar(Toolbar toolbar) {


        backButton = (ImageView) toolbar.findViewById(R.id.backBtn);
        titleView = (MCTextView) toolbar.findViewById(R.id.title_bar);

        // The toolbar's action view is hidden on this screen.
        TextView mtest = (TextView) toolbar.findViewById(R.id.toolbar_action);

        mtest.setVisibility(View.GONE);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Queries the cached post by id and post type. The type comes from fragPos: 0 maps to "1", 1
     * maps to "3", and any other value to "2" (for example fragPos 2 queries type "2"). With no
     * matching row, nothing changes and post stays as it was, which is null on the first call.
     */
    private void loadPostFromDb() {
        String selection = "DF_POST_ID = ? AND DF_POST_TYPE = ?";
        String tab = fragPos == 0 ? "1" : fragPos == 1 ? "3" : "2";
        String[] selectionArgs = {postId, tab};

        Cursor cursor = getContentResolver().query(PalmLeafContentProvider.discussionPostsUri, null, selection, selectionArgs, null);

        ArrayList<ForumPost> forumPosts = DiscussionDbHelper.parsePosts(cursor);

        if (forumPosts.size() > 0) {
            post = forumPosts.get(0);
            likesFromServer = post.getLikeCount();
            noOfComments = post.getCommentCount();
            likeStatus = post.getLikeStatus();
            Cursor commentCursor = DiscussionDbHelper.queryCommentsForPost(activity, postId);

            // The count is read before parseComments walks and closes the cursor.
            commentCount = commentCursor.getCount();
            comments = parseComments(commentCursor);

            refreshAdapter();
        }

    }

    /**
     * The first call creates the adapter, bound to the comment input. Later calls swap in the
     * current post and comment list and notify. post must already be set.
     */
    private void refreshAdapter() {
        titleView.setText(post.getContent());
        if (commentAdapter == null) {
            commentAdapter = new DiscussionAdapter(activity, comments, postId, commentInput);
            commentAdapter.post = post;
            commentList.setAdapter(commentAdapter);
        } else {
            commentAdapter.post = post;
            commentAdapter.comments = comments;
            commentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyBackIcon(backButton);
    }

    private void fetchComments() {
        try {
            if (commentCount == 0) {
                // A blocking dialog appears only when nothing is cached; otherwise the cached list
                // stays usable while the fetch runs.
                AppPreferences.showProgressDialog(activity, "");
            }
            ApiInterface api_service = RetrofitClient.createRetrofit().create(ApiInterface.class);

            Call<JsonObject> call = api_service.getDiscussionForumData(ApiConstants.postDetailsUrl + postId);
            // A clone of the call is enqueued asynchronously. On Android, Retrofit delivers these
            // callbacks on the main thread by default, so they can touch views and start toasts.
            call.clone().enqueue(new Callback<JsonObject>() {
                private int status;
                private String message = "";

                @Override
                public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {
                    // Hidden first, so the dialog closes for every response, successful or not.
                    AppPreferences.hideProgressDialog(activity);

                    if (response != null && response.isSuccessful()) {
                        String result = StringUtils.trimmed(response.body().toString());
                        if (AppHelper.isValidString(result)) {

                            try {
                                final JSONObject jso = new JSONObject(result);
                                status = jso.optInt("status", 0);
                                // Status 1 means success. Any other value shows a message and
                                // closes the screen.
                                if (status == 1) {


                                    // For group posts, usertype is parsed as a JSON array and tags
                                    // keeps only its last element; for example ["a","b"] leaves
                                    // "b". For other option types, tags keeps its previous static
                                    // value.
                                    if (jso.optString("optiontype").equals(AppHelper.groupType)) {

                                        String types = jso.optString("usertype", "NA");

                                        JSONArray typearray = new JSONArray(types);

                                        for (int i = 0; i < typearray.length(); i++) {
                                            tags = typearray.getString(i);
                                        }
                                    }



                                    // getString and the JSONArray constructor throw JSONException
                                    // on a missing key or bad text. The catch below then stops the
                                    // rest of the processing.
                                    String commentNode = jso.getString("comment");
                                    final JSONArray commentArray = new JSONArray(commentNode);
                                    commentTotal = commentArray.length();

                                    // The post is rebuilt from the response. Fields the response
                                    // lacks are set to "", and the comment count comes from the
                                    // array length, not from a server field.
                                    ForumPost modPost = new ForumPost();
                                    modPost.setUserId(jso.getString("userid"));
                                    modPost.setUserName(jso.getString("username"));
                                    modPost.setPostId(postId);
                                    modPost.setTime(jso.getString("time"));
                                    modPost.setUpdateTime("");
                                    modPost.setContent(jso.getString("content"));
                                    modPost.setCommentCount("" + commentTotal);
                                    modPost.setLikeCount(jso.getString("numoflikes"));
                                    modPost.setOptionType(jso.getString("optiontype"));
                                    modPost.setImage(jso.getString("image"));
                                    modPost.setModuleName(jso.getString("modulename"));
                                    modPost.setVehicleName("");
                                    modPost.setMasterName("");
                                    modPost.setCourseTitle(jso.getString("coursetitle"));
                                    modPost.setCourseImage("");
                                    modPost.setCourse(jso.getBoolean("iscourse"));
                                    modPost.setCardIndex(jso.getString("card_index"));
                                    // Integer.parseInt throws NumberFormatException for
                                    // non-numeric text, which the catch below also handles.
                                    modPost.setStarCount(Integer.parseInt(jso.getString("starcount")));
                                    modPost.setLikeStatus(Integer.parseInt(jso.getString("likeStatus")));
                                    // Stored under the calling tab's post type, the one
                                    // loadPostFromDb reads back.
                                    modPost.setPostType(fragPos == 0 ? 1 : fragPos == 1 ? 3 : 2);
                                    ArrayList<ForumPost> newPost = new ArrayList<>();
                                    newPost.add(modPost);
                                    // The post is saved before the comments so that the
                                    // loadPostFromDb call at the end finds it.
                                    DiscussionForumFragment.savePostsToDb(activity, newPost);


                                    // With zero comments nothing is inserted and noOfComments
                                    // keeps its earlier value.
                                    if (commentTotal > 0) {
                                        noOfComments = "" + commentArray.length();
                                        ContentValues[] commentvalues = new ContentValues[commentTotal];

                                        for (int i = 0; i < commentTotal; i++) {
                                            JSONObject commentObject = commentArray.getJSONObject(i);
                                            String comment = commentObject.optString("post_comment", "NA");
                                            String image = commentObject.optString("image", "NA");
                                            String userId = commentObject.optString("user_id", "NA");
                                            String userName = commentObject.optString("username", "NA");
                                            String commentTime = commentObject.optString("comment_time", "NA");
                                            String commentId = commentObject.optString("id", "0");
                                            String parentId = commentObject.optString("parent_id", "0");
                                            String type = commentObject.optString("type", "0");
                                            String noOfLikes = commentObject.optString("nooflikes", "0");
                                            String noOfReplies = commentObject.optString("noofreplies", "0");
                                            int starCount = commentObject.optInt("starcount", 0);
                                            int likeStatus = commentObject.optInt("likeStatus", 0);
                                            ContentValues commentValue = new ContentValues();
                                            commentValue.put("DF_C_ID", commentId);
                                            commentValue.put("DF_C_COMMENT", comment);
                                            commentValue.put("DF_C_USER_ID", userId);
                                            // The comment's parent_id, not this screen's postId,
                                            // is stored in DF_C_POST_ID.
                                            commentValue.put("DF_C_POST_ID", parentId);
                                            commentValue.put("DF_C_TIME", commentTime);
                                            commentValue.put("DF_C_TYPE", type);
                                            commentValue.put("DF_C_NO_OF_REPLIES", noOfReplies);
                                            commentValue.put("DF_C_NO_OF_LIKES", noOfLikes);
                                            commentValue.put("DF_C_USER_IMAGE", image);
                                            commentValue.put("DF_C_USER_NAME", userName);
                                            commentValue.put("DF_C_STAR_COUNT", starCount);
                                            commentValue.put("DF_C_LIKE_STATUS", likeStatus);
                                            // Every inserted comment row gets the current static
                                            // tags value.
                                            commentValue.put("DF_C_TAGS", tags);

                                            commentvalues[i] = commentValue;

                                        }
                                        try {
                                            // A failed insert is only logged; processing continues
                                            // to the reread below.
                                            getContentResolver().bulkInsert(PalmLeafContentProvider.discussionCommentUri, commentvalues);
                                        } catch (Exception e) {
                                            AppLog.logInfo("saveDFPosts ", e.getMessage());
                                        }

                                        if (commentTotal > 0) {
                                            // update list of comments
                                            comments.clear();
                                            Cursor c2 = DiscussionDbHelper.queryCommentsForPost(activity, postId);
                                            comments.addAll(parseComments(c2));
                                        }
                                    }
                                    // Rereads the post and comments, resets commentCount and hands
                                    // the fresh list to the adapter.
                                    loadPostFromDb();


                                } else {
                                    // The failure text is read from the "downloadFileUrl" field,
                                    // falling back to a generic string. finish then returns the
                                    // current result to the caller.
                                    message = jso.optString("downloadFileUrl", getString(R.string.something_wrong_msg));
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            } catch (JSONException | NumberFormatException e) {
                                // Processing stops at the failing step; anything already saved
                                // before it stays in the database.
                                ThrowableExtension.printStackTrace(e);
                            }
                        }

                    }


                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // On network failure only the dialog is hidden; the cached data stay on
                    // screen.
                    AppPreferences.hideProgressDialog(activity);
                }


            });
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Turns each comment row into a DiscussionItem using setters not named after the columns. Id
     * goes to location, text to date, user id to author, parent post id to description, time to
     * title, type to imageUrl, and reply count to fileUrl. Like count goes to contentUrl, user
     * image to category, user name to summary, star count to replyCount and like status to
     * likeCount. A null cursor gives an empty list; otherwise the cursor is closed after the last
     * row.
     */
    public static ArrayList<DiscussionItem> parseComments(Cursor cursor) {
        ArrayList<DiscussionItem> comments = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DiscussionItem comment = new DiscussionItem();
                comment.setLocation(cursor.getString(cursor.getColumnIndex("DF_C_ID")));
                comment.setDate(cursor.getString(cursor.getColumnIndex("DF_C_COMMENT")));
                comment.setAuthor(cursor.getString(cursor.getColumnIndex("DF_C_USER_ID")));
                comment.setDescription(cursor.getString(cursor.getColumnIndex("DF_C_POST_ID")));
                comment.setTitle(cursor.getString(cursor.getColumnIndex("DF_C_TIME")));
                comment.setImageUrl(cursor.getString(cursor.getColumnIndex("DF_C_TYPE")));
                comment.setFileUrl(cursor.getString(cursor.getColumnIndex("DF_C_NO_OF_REPLIES")));
                comment.setContentUrl(cursor.getString(cursor.getColumnIndex("DF_C_NO_OF_LIKES")));
                comment.setCategory(cursor.getString(cursor.getColumnIndex("DF_C_USER_IMAGE")));
                comment.setSummary(cursor.getString(cursor.getColumnIndex("DF_C_USER_NAME")));
                comment.setReplyCount(cursor.getInt(cursor.getColumnIndex("DF_C_STAR_COUNT")));
                comment.setLikeCount(cursor.getInt(cursor.getColumnIndex("DF_C_LIKE_STATUS")));
                // Overwritten on every row, so tags ends as the last row's value.
                tags = cursor.getString(cursor.getColumnIndex("DF_C_TAGS"));
                comments.add(comment);

            }

            cursor.close();
        }

        return comments;
    }


    /**
     * Records analytics events first, then checks the network before checking for blank text; for
     * example, "  " with a connection shows the invalid-comment toast.
     */
    public void onAddCommentClick(View v) {

        MlearningApplication.getInstance().showMessage(QgEventKeys.dfCommentPostEvent);
        MlearningApplication.getInstance().trackEvent(GaEventKeys.detailForumPostScreen, GaEventKeys.forumPostCommentEvent);

        String comment = commentInput.getText().toString();

        if (AppHelper.isNetworkAvailable(activity)) {
            if (comment.trim().length() == 0) {

                Toast.makeText(activity, getString(R.string.inavlid_comment), Toast.LENGTH_SHORT).show();
            } else {
                submitComment(comment);
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends user_id taken from the loaded post, a type of 2 and the comment text to addCommentUrl
     * plus the post id. post must already be loaded.
     */
    private void submitComment(String comment) {
        ApiInterface api_service = RetrofitClient.createRetrofit().create(ApiInterface.class);
        JsonObject commentPostData = new JsonObject();
        commentPostData.addProperty("user_id", post.getUserId());
        commentPostData.addProperty("type", 2);
        commentPostData.addProperty("content", comment);

        Call<JsonObject> call = api_service.submitDataToServer(ApiConstants.addCommentUrl + postId, commentPostData);
        AppPreferences.showProgressDialog(activity, "");
        call.clone().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                AppPreferences.hideProgressDialog(activity);

                if (response != null && response.isSuccessful()) {
                    if (AppHelper.isValidString(response.body().toString())) {
                        try {
                            JSONObject jso = new JSONObject(response.body().toString());
                            // A missing status key throws, and the catch below swallows it. Status
                            // 0 shows the server's message; any other value counts as success.
                            if (jso.getInt("status") == 0) {
                                Toast.makeText(activity, jso.optString("downloadFileUrl", getString(R.string.something_wrong_msg)), Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(activity, getString(R.string.comment_success), Toast.LENGTH_SHORT).show();

                                // Refetching reloads the list with the new comment. Clearing the
                                // input fires the TextWatcher, which disables the send button
                                // again.
                                fetchComments();
                                commentInput.setText("");


                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }

                    }
                } else {
                    // A non-successful HTTP response shows an error dialog instead of a toast.
                    AppHelper.showErrorDialog(activity, getString(R.string.something_wrong_msg));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                AppPreferences.hideProgressDialog(activity);
                AppHelper.showErrorDialog(activity, getString(R.string.something_wrong_msg));
            }


        });


    }

    @Override
    public void finish() {
        Intent i = new Intent();
        i.putExtra("position", intent.getIntExtra("position", 0));
        i.putExtra("fragPos", fragPos);
        i.putExtra("likeStatus", likeStatus);
        i.putExtra("likesFromServer", likesFromServer);
        i.putExtra("noOfComments", noOfComments);
        setResult(RESULT_OK, i);
        super.finish();
    }

    @Override
    public void onItemSelected(String likes, int likeStatus) {
        this.likeStatus = likeStatus;
        likesFromServer = likes;
    }

    @Override
    public void onItemSelected(int position, int likeStatus) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1009) {
            if (resultCode == Activity.RESULT_OK) {
                int childPosition = data.getIntExtra(AppHelper.childPositionKey, 0);
                int replyCount = data.getIntExtra("no_reply", 0);
                String likeCount = data.getStringExtra("no_likes");
                int likeStatus = data.getIntExtra("like_status", 0);
                comments.get(childPosition).setFileUrl(replyCount + "");
                comments.get(childPosition).setContentUrl(likeCount);
                comments.get(childPosition).setLikeCount(likeStatus);

                commentList.getAdapter().notifyDataSetChanged();


            }
        }
    }


}
