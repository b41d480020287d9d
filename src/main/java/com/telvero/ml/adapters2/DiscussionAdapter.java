/*
 * Drives a RecyclerView that shows one forum post as a header row followed by its comments, and
 * turns taps on those rows into like requests, navigation and analytics events. Adapter position 0
 * always binds the adapter's post and every later position binds comment position-1, so the list
 * is offset by one throughout. The header and comment rows share one holder class whose bind
 * methods set click listeners, and those listeners run the network calls. Each like response
 * writes the new count and status into the post or comment model, stores them through AppHelper,
 * rebinds every row and then reports to the host activity as an ItemSelectionListener.
 */
package com.telvero.ml.adapters2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.telvero.ml.activities.CommentDetailsActivity;
import com.telvero.ml.activities.DiscussionViewLikesActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.GaEventKeys;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.dbpojo.DiscussionDbHelper;
import com.telvero.ml.discussionforum.DiscussionItem;
import com.telvero.ml.discussionforum.ForumPost;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.listeners.ItemSelectionListener;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCTextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DiscussionAdapter
        extends RecyclerView.Adapter {

    /**
     * Shared with the caller, not copied; comment index i appears at adapter position i+1, and a
     * successful comment like writes the new count and status back into the entry here.
     */
    public ArrayList<DiscussionItem> comments;

    /**
     * Has to be set before position 0 is bound, because bindPost reads it with no null check;
     * analytics events use its post id, while URLs and intents use the postId field instead.
     */
    public ForumPost post;

    private Activity activity;

    /**
     * Fills the POSTID placeholder in both like URLs and is sent as the POSTID extra to the likes
     * and comment-details screens.
     */
    private final String postId;

    /**
     * Gets focus when the header's comment area is tapped, so the user can start typing a comment.
     */
    private EditText commentEditText;

    public DiscussionAdapter(Activity activity, ArrayList<DiscussionItem> comments, String postId, EditText commentEditText) {

        this.activity = activity;

        this.comments = comments;

        this.postId = postId;

        this.commentEditText = commentEditText;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {

        // The viewType passed here comes from getItemViewType, so it is always 101 or 102.
        return inflateRow(parent, viewType);

    }


    /**
     * Picks the layout for the view type, for example 102 inflates comment_list_row, and passes
     * the same type to the holder so it looks up that layout's views.
     */
    public ItemViewHolder inflateRow(ViewGroup parent,
                                     final int viewType) {

        int resourceId;

        switch (viewType) {

            case 101:
                resourceId = R.layout.post_detail_content_head;
                break;

            case 102:
                resourceId = R.layout.comment_list_row;
                break;

            default:
                resourceId = R.layout.no_view;
                break;

        }

        final View rowView = LayoutInflater.from(parent.getContext())
                .inflate(
                        resourceId,
                        parent,
                        false);

        // The holder needs the same viewType as the inflate call, because view ids differ between
        // the two layouts.
        return new ItemViewHolder(rowView, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only ever returns ItemViewHolder instances.
        fillRow((ItemViewHolder) holder, position);

    }

    public void fillRow(final ItemViewHolder holder, int position) {

        // Recomputed from the position rather than read from the holder, so the header check stays
        // tied to position 0.
        int viewType = getItemViewType(position);

        switch (viewType) {

            case 101:
                holder.bindPost();
                break;

            case 102:
                // row 0 is the post header, so comments are shifted by one
                holder.bindComment(comments.get(position-1), position-1);
                break;

        }

    }

    @Override
    public int getItemCount() {

        // One extra row for the post header: with 4 comments there are 5 rows, the last at
        // position 4 showing comments.get(3); with no comments only the header is shown.
        return comments.size() + 1;

    }

    @Override
    public int getItemViewType(int position) {

        // Only the first row is the post header; every other position is a comment row.
        if (position == 0) {

            return 101;

        } else {

            return 102;

        }

    }

    /**
     * Item Holder
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView profileImage;

        /**
         * Only the views of the holder's own layout get assigned; the rest stay null, so
         * header-only views such as postLikeLayout must not be used from a comment row.
         */
        private TextView usernameText, postTimeText, likeCountText, commentCountText, replyText,
                commentTimeText, isLikeText;
        private TextView cardText;
        private MCTextView postContentText;
        private MCTextView contentText;
        private LinearLayout noViewLayout, mainView, postLikeLayout, postCommentLayout;
        private RelativeLayout likeLayout;
        private ImageView likeButton;

        /**
         * action is read by the response callbacks, so it is set before every request; numOfLikes
         * and likeStatus are overwritten by responses; page is appended only when a request is a
         * load-more.
         */
        private String action, numOfLikes;
        private int likeStatus, page;

        public ItemViewHolder(View parent, int viewType) {

            super(parent);

            // The view ids differ by layout, for example the user name is username_text in the
            // header but username in a comment row.
            switch (viewType) {

                case 101:

                    profileImage = parent.findViewById(R.id.profile_image);
                    usernameText = parent.findViewById(R.id.username_text);
                    postTimeText = parent.findViewById(R.id.time_text);
                    postContentText = parent.findViewById(R.id.post_content);
                    likeCountText = parent.findViewById(R.id.like_text);
                    commentCountText = parent.findViewById(R.id.comment_text);
                    likeButton = parent.findViewById(R.id.like_btn);
                    postLikeLayout = parent.findViewById(R.id.post_like_layout);
                    postCommentLayout = parent.findViewById(R.id.post_comment_layout);
                    isLikeText = parent.findViewById(R.id.islike_text);
                    cardText = parent.findViewById(R.id.card_text);

                    break;

                case 102:

                    profileImage = parent.findViewById(R.id.profile_image);

                    usernameText = parent.findViewById(R.id.username);
                    commentTimeText = parent.findViewById(R.id.time_text);
                    contentText = parent.findViewById(R.id.content_text);
                    likeLayout = parent.findViewById(R.id.like_layout);
                    likeCountText = parent.findViewById(R.id.like_text);
                    likeButton = parent.findViewById(R.id.like_btn);
                    mainView = parent.findViewById(R.id.main_view);

                    replyText = parent.findViewById(R.id.reply_text);
                    // The reply label is forced visible on every comment row at creation time, not
                    // per bind.
                    replyText.setVisibility(View.VISIBLE);
                    // In a comment row this is the same view as likeCountText, so updateLikeIcon
                    // recolours the like count itself rather than a separate label.
                    isLikeText = parent.findViewById(R.id.like_text);

                    break;

                default:

                    noViewLayout = parent.findViewById(R.id.no_view);

                    noViewLayout.setVisibility(View.GONE);
                    break;

            }

        }

        /**
         * Fills the header from the post, attaches its listeners and sends analytics events, and
         * runs again every time notifyDataSetChanged rebinds position 0.
         */
        private void bindPost() {

            String image = post.getImage();
            String name = post.getUserName();
            String itemTime = post.getTime();
            String contentText = post.getContent();


            String likeCount = post.getLikeCount();

            // A non-null count becomes the count followed by the comment_likes resource text, and
            // a like-post event with the post id is sent to both analytics channels on each bind.
            if (likeCount != null) {

                likeCount += DiscussionAdapter.this.activity.getString(R.string.comment_likes);

                JSONObject jsonObject = AppHelper.buildJsonWithDeviceInfo(
                        new String[]{
                                QgEventKeys.postId
                        },

                        new String[]{
                                post.getPostId()
                        },

                        activity

                );

                MlearningApplication.getInstance().handleEvent(QgEventKeys.dfLikePostEvent, jsonObject);
                MlearningApplication.getInstance().trackEvent(GaEventKeys.dfLikePostEvent,
                        post.getPostId());
            }


            String commentcount = post.getCommentCount();

            // Same pattern for the comment count: the post_comments resource text is appended and
            // a comment-post event is reported.
            if (commentcount != null) {

                commentcount += DiscussionAdapter.this.activity.getString(R.string.post_comments);

                JSONObject jsonObject = AppHelper.buildJsonWithDeviceInfo(
                        new String[]{
                                QgEventKeys.postId
                        },
                        new String[]{
                                post.getPostId()
                        },
                        activity
                );

                MlearningApplication.getInstance().handleEvent(QgEventKeys.dfCommentPostEvent,
                        jsonObject);
                MlearningApplication.getInstance().trackEvent(GaEventKeys.dfCommentPostEvent,
                        post.getPostId());
            }

            if (post.isCourse()) {
                cardText.setVisibility(View.VISIBLE);

                cardText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

            } else {
                cardText.setVisibility(View.GONE);
                cardText.setOnClickListener(null);
            }

            cardText.setVisibility(View.GONE); //Hide card always

            // Local variable that shadows the holder's likeStatus field; the field is left alone
            // here.
            int likeStatus = post.getLikeStatus();

            setTextIfPresent(name, usernameText);
            setTextIfPresent(AppHelper.getRelativeTime(itemTime, DiscussionAdapter.this.activity),
                    postTimeText);

            // Content is only replaced when it passes isValidString, so otherwise the view keeps
            // whatever text it had before.
            if (AppHelper.isValidString(contentText)) {
                postContentText.setText(contentText);
            }

            setTextIfPresent(likeCount, likeCountText);
            setTextIfPresent(commentcount, commentCountText);

            // 0 shows the plain like icon, any other value the active one.
            updateLikeIcon(likeStatus);

            // Falls back to user_icon_128 as the placeholder image for the profile picture.
            AppPreferences.loadCircularImage(
                    image, profileImage,
                    DiscussionAdapter.this.activity,
                    R.drawable.user_icon_128);

            // The no-argument listener leaves commentId null and position 0; that is fine here
            // because the click is routed by view id to the post-like request, which uses neither.
            postLikeLayout.setOnClickListener(new ActionClickListener());

            likeCountText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // like_type 1 is sent together with the adapter's postId to the likes list
                    // screen.
                    Intent intent = new Intent(activity, DiscussionViewLikesActivity.class);
                    intent.putExtra("POSTID", postId);
                    intent.putExtra("like_type", 1);
                    activity.startActivity(intent);
                }

            });

            postCommentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Only moves focus to the comment box; it does not submit anything.
                    commentEditText.requestFocus();
                }

            });

        }

        /**
         * Reads the item's fields under their own getter names but uses them differently: the
         * title is the timestamp, the date is the comment body, the category is the avatar URL,
         * the summary is the user name, the content URL is the like count, the location is the
         * comment id and the like count is the like status.
         */
        private void bindComment(DiscussionItem item, final int position) {

            String name = item.getTitle();
            item.getAuthor();
            String isPost = item.getDate();
            String userImage = item.getCategory();
            String commentText = item.getSummary();
            String likeCount = item.getContentUrl();
            item.getFileUrl();
            final String commentId = item.getLocation();
            // Stored in the holder field, which the like response later overwrites.
            likeStatus = item.getLikeCount();

            // Each bind makes a new listener carrying this row's comment id and comment index
            // (adapter position minus one), which likeComment uses to update the right entry.
            likeLayout.setOnClickListener(new ActionClickListener(commentId, position));
            // Tapping the row opens the comment details; a long press is enabled but no long-click
            // listener is set here.
            mainView.setLongClickable(true);
            mainView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    openComment(commentId, position);
                }

            });

            // The title is passed through getRelativeTime and shown in the time view.
            setTextIfPresent(AppHelper.getRelativeTime(name, activity), commentTimeText);

            if (AppHelper.isValidString(isPost)) {

                contentText.setText(isPost);

            }

            // The summary goes into the user name view.
            setTextIfPresent(commentText, usernameText);

            // Same pattern as in the header: the suffix is appended and a like-comment event is
            // sent with both the post id and the comment id.
            if (likeCount != null) {

                likeCount += activity.getString(R.string.comment_likes);

                JSONObject jsonObject = AppHelper.buildJsonWithDeviceInfo(
                        new String[]{
                                QgEventKeys.postId,
                                QgEventKeys.commentId
                        },
                        new String[]{
                                post.getPostId(),
                                commentId
                        },
                        activity
                );

                MlearningApplication.getInstance().handleEvent(QgEventKeys.dfLikeCommentEvent,
                        jsonObject);
                MlearningApplication.getInstance().trackEvent(GaEventKeys.dfLikeCommentEvent,
                        post.getPostId());
            }

            setTextIfPresent(likeCount, likeCountText);

            // Colours likeCountText, because in this layout isLikeText points to the same view.
            updateLikeIcon(likeStatus);

            AppPreferences.loadCircularImage(
                    userImage,
                    profileImage,
                    activity,
                    R.drawable.user_icon_128);

        }

        /**
         * Sends a like request chosen by the clicked view's id; the stored comment id and index
         * matter only for the comment branch.
         */
        private class ActionClickListener implements View.OnClickListener {

            private String commentId;
            private int position;


            private ActionClickListener(String commentId, int position) {

                this.commentId = commentId;
                this.position = position;

            }

            private ActionClickListener() {

            }

            @Override
            public void onClick(View v) {

                // Dispatch uses the clicked view's id, not the constructor used, so this listener
                // only does anything when attached to like_layout or post_like_layout.
                int clickId = v.getId();

                switch (clickId) {

                    case R.id.like_layout:

                        // action has to be set before the request, because onResponse calls
                        // action.equals and would fail on null.
                        action = "addLike";

                        likeComment(commentId, position, false);

                        break;

                    case R.id.post_like_layout:

                        MlearningApplication.getInstance().trackEvent(
                                GaEventKeys.detailForumPostScreen,
                                GaEventKeys.forumPostLikeEvent);
                        // The post-like event key is passed to showMessage as its argument.
                        MlearningApplication.getInstance().showMessage(QgEventKeys.dfLikePostEvent);
                        action = "addLike";
                        loadPostLikes(false);

                        break;

                }

            }

        }

        /**
         * Online, it reports a reply-comment event and opens the details screen; offline, it opens
         * the screen only when replies for this comment are in the local database, and otherwise
         * shows a toast.
         */
        private void openComment(String commentId, final int position) {

            if (AppHelper.isNetworkAvailable(activity)) {

                JSONObject jsonObject = AppHelper.buildJsonWithDeviceInfo(
                        new String[]{
                                QgEventKeys.postId,
                                QgEventKeys.commentId
                        },
                        new String[]{
                                post.getPostId(),
                                commentId
                        },
                        activity
                );

                MlearningApplication.getInstance().handleEvent(QgEventKeys.replyCommentEvent,
                        jsonObject);
                MlearningApplication.getInstance().trackEvent(GaEventKeys.replyCommentEvent,
                        post.getPostId());
                openCommentDetails(commentId, position);

            } else {

                // offline: open only if replies are cached locally
                Cursor sqCursor = DiscussionDbHelper.queryReplies(activity, commentId);

                // Any cached reply row at all is enough to open the screen offline.
                if (sqCursor.getCount() > 0) {
                    openCommentDetails(commentId, position);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();
                }

            }

        }

        /**
         * Passes the comment id, the adapter's post id and the comment index under
         * AppHelper.childPositionKey.
         */
        private void openCommentDetails(String commentId, int position) {

            Intent intent = new Intent(
                    activity,
                    CommentDetailsActivity.class);

            intent.putExtra("COMMENTID", commentId);
            intent.putExtra("POSTID", postId);
            intent.putExtra(AppHelper.childPositionKey, position);

            // The result comes back to the host activity's onActivityResult under request code
            // 1009.
            activity.startActivityForResult(intent, 1009);

        }

        /**
         * Sends the post-like request to the post likes URL and, on a successful status, updates
         * the post's like count and status, stores both through AppHelper, rebinds all rows and
         * tells the host activity.
         */
        private void loadPostLikes(boolean isLoadMore) {

            try {

                if (AppHelper.isNetworkAvailable(activity)) {

                    ApiInterface api = RetrofitClient.createRetrofit().
                            create(ApiInterface.class);

                    // The POSTID placeholder is replaced with this adapter's post id.
                    String URL = (ApiConstants.postLikesUrl).replace("POSTID", postId);

                    // With isLoadMore the starCountParam plus page is appended; the only call in
                    // this class passes false.
                    if (isLoadMore) {
                        URL = URL + ApiConstants.starCountParam + page;
                    }

                    Call<JsonObject> call = api.getDiscussionForumData(URL);

                    // The clone is what gets enqueued; the response is delivered through
                    // Retrofit's asynchronous Callback.
                    Call<JsonObject> call2 = call.clone();

                    call2.enqueue(new Callback<JsonObject>() {

                        boolean status = false;
                        String downloadFileUrl = "";

                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                            // Non-2xx responses and a null response are ignored silently: no
                            // dialog and no update.
                            if (response != null && response.isSuccessful()) {

                                // The body is turned back into a string and trimmed, then parsed
                                // again with org.json below.
                                String dummyJSON = StringUtils.trimmed(response.body().toString());

                                if (AppHelper.isValidString(dummyJSON)) {

                                    // Only the addLike action is handled, and it is the only value
                                    // set in this class.
                                    if (action.equals("addLike")) {

                                        try {

                                            JSONObject jsonObject = new JSONObject(dummyJSON);
                                            // A missing or non-boolean status counts as false, and
                                            // then nothing is updated.
                                            status = jsonObject.optBoolean("status", false);

                                            if (status) {

                                                // A missing count becomes "0"; a missing likeStatus
                                                // becomes 0 through optInt, which shows as not
                                                // liked.
                                                numOfLikes = jsonObject.optString("numoflikes",
                                                        "0");

                                                likeStatus = jsonObject.optInt("likeStatus");

                                                // The post model is updated first so that the rebind
                                                // below shows the new values, then AppHelper stores
                                                // the same values under postId.
                                                post.setLikeCount(numOfLikes);
                                                post.setLikeStatus(likeStatus);

                                                AppHelper.updatePostLikes(
                                                        postId,
                                                        numOfLikes,
                                                        activity);

                                                AppHelper.updatePostLike(
                                                        postId,
                                                        likeStatus,
                                                        activity);

                                                // Rebinds every row, which also runs bindPost's
                                                // analytics events again.
                                                DiscussionAdapter.this.notifyDataSetChanged();

                                                // The host activity has to implement
                                                // ItemSelectionListener; otherwise this cast throws
                                                // a ClassCastException, and only JSONException is
                                                // caught here.
                                                ItemSelectionListener listener = (ItemSelectionListener) activity;

                                                if (listener != null) {
                                                    listener.onItemSelected(numOfLikes, likeStatus);
                                                }

                                            }

                                            downloadFileUrl = jsonObject.optString(
                                                    "downloadFileUrl",
                                                    activity.getString(R.string.something_wrong_msg));

                                        } catch (JSONException e) {
                                            ThrowableExtension.printStackTrace(e);
                                        }

                                    }
                                }
                            }

                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {

                            // The throwable is mapped to a type and then to a message through
                            // ErrorMessages.
                            String exceptionType = ExceptionTypeResolver.classifyException(t,
                                    activity);
                            String errorMessage = ErrorMessages.getErrorMessage(exceptionType,
                                    MlearningApplication.getInstance());

                            // A non-empty message is shown in an error dialog as it is, and an
                            // empty one is replaced by something_wrong_msg.
                            if (!"".equals(errorMessage)) {

                                if (errorMessage.equalsIgnoreCase("sockettimeout") || errorMessage
                                        .equalsIgnoreCase("connecttimeout")) {

                                    AppHelper.showErrorDialog(activity, errorMessage);

                                } else {

                                    AppHelper.showErrorDialog(activity, errorMessage);
                                }

                            } else {
                                AppHelper.showErrorDialog(activity,
                                        activity.getString(R.string.something_wrong_msg));
                            }

                        }

                    });

                } else {

                    // When offline, post likes show a toast, while comment likes show an error
                    // dialog.
                    Toast.makeText(activity, activity.getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();

                }

            } catch (Exception e) {

                // Only exceptions thrown while building or enqueuing the request land here;
                // failures inside callbacks do not.
                ThrowableExtension.printStackTrace(e);

            }

        }

        /**
         * Does the same request and update cycle as loadPostLikes but for one comment, holding a
         * progress dialog while it runs and writing the result into comments at the given index.
         */
        private void likeComment(final String commentId, final int position, boolean isLoadMore) {

            try {

                if (AppHelper.isNetworkAvailable(activity)) {

                    // Hidden again in onResponse and in onFailure.
                    AppPreferences.showProgressDialog(activity, "");

                    ApiInterface api = RetrofitClient.createRetrofit().
                            create(ApiInterface.class);

                    // Both the POSTID and COMMENTID placeholders are replaced; a null commentId
                    // would make replace throw, which the outer catch only prints.
                    String URL = (ApiConstants.commentLikesUrl)
                            .replace("POSTID", postId)
                            .replace("COMMENTID", commentId);

                    if (isLoadMore) {
                        URL = URL + ApiConstants.starCountParam + page;
                    }

                    Call<JsonObject> call = api.getDiscussionForumData(URL);

                    Call<JsonObject> call2 = call.clone();

                    call2.enqueue(new Callback<JsonObject>() {

                        boolean status = false;
                        String downloadFileUrl = "";

                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                            // The dialog is dismissed before any checks, so it closes on every
                            // response, successful or not.
                            AppPreferences.hideProgressDialog(activity);

                            if (response != null && response.isSuccessful()) {

                                String dummyJSON = StringUtils.trimmed(response.body().toString());

                                if (AppHelper.isValidString(dummyJSON)) {

                                    if (action.equals("addLike")) {

                                        try {

                                            JSONObject jsonObject = new JSONObject(dummyJSON);
                                            status = jsonObject.optBoolean("status", false);
                                            // Both holder fields are updated from the body even
                                            // when status is false; the model and storage only
                                            // change when status is true.
                                            numOfLikes = jsonObject.optString("numoflikes",
                                                    "0");
                                            likeStatus = jsonObject.optInt("likeStatus");

                                            if (status) {

                                                // These setters mirror what bindComment reads: the
                                                // content URL holds the like count and the like
                                                // count holds the status. So after a reply with
                                                // numoflikes "5" and likeStatus 1, the rebind of row
                                                // position+1 shows 5 with the active icon.
                                                comments.get(position).setContentUrl(numOfLikes);

                                                // The status is read a second time from the same
                                                // object, so it gives the same value as above.
                                                likeStatus = jsonObject.optInt("likeStatus");
                                                comments.get(position).setLikeCount(likeStatus);

                                                AppHelper.updateCommentLikes(
                                                        commentId,
                                                        numOfLikes,
                                                        activity
                                                );

                                                AppHelper.updateCommentLikeStatus(
                                                        commentId,
                                                        likeStatus,
                                                        activity);

                                                // Rebinding all rows redraws the changed comment,
                                                // whose adapter position is one more than its index.
                                                DiscussionAdapter.this.notifyDataSetChanged();

                                                // Here the int overload of onItemSelected receives
                                                // the comment index, whereas the post path passes
                                                // the like count string.
                                                ItemSelectionListener listener = (ItemSelectionListener) activity;

                                                if (listener != null) {
                                                    listener.
                                                            onItemSelected(
                                                                    position,
                                                                    likeStatus);
                                                }

                                            }

                                            downloadFileUrl = jsonObject.optString(
                                                    "downloadFileUrl",
                                                    activity.getString(R.string.something_wrong_msg));

                                        } catch (JSONException e) {
                                            ThrowableExtension.printStackTrace(e);
                                        }

                                    }
                                }
                            }

                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {

                            AppPreferences.hideProgressDialog(activity);

                            String exceptionType = ExceptionTypeResolver.classifyException(t,
                                    activity);
                            String errorMessage = ErrorMessages.getErrorMessage(exceptionType,
                                    MlearningApplication.getInstance());

                            if (!"".equals(errorMessage)) {

                                if (errorMessage.equalsIgnoreCase("sockettimeout") || errorMessage
                                        .equalsIgnoreCase("connecttimeout")) {

                                    AppHelper.showErrorDialog(activity, errorMessage);

                                } else {

                                    AppHelper.showErrorDialog(activity, errorMessage);
                                }

                            } else {
                                AppHelper.showErrorDialog(activity,
                                        activity.getString(R.string.something_wrong_msg));
                            }

                        }

                    });

                } else {

                    // Offline, no progress dialog has been shown yet, so there is nothing to hide.
                    AppHelper.showErrorDialog(activity, activity.getString(R.string.internet_connect_error));

                }

            } catch (Exception e) {

                ThrowableExtension.printStackTrace(e);

            }

        }

        /**
         * When the value is null the view keeps its current text, which in a recycled holder is
         * the text of the row bound earlier.
         */
        private void setTextIfPresent(String textValue, TextView textView) {

            if (textValue != null) {

                textView.setText(textValue);

            }

        }

        /**
         * Only 0 means not liked; any other status, negative ones included, shows the active icon
         * and the purple text colour.
         */
        private void updateLikeIcon(int isLiked) {

            if (isLiked == 0) {

                likeButton.setImageResource(R.drawable.like);
                isLikeText.setTextColor(ContextCompat.getColor(
                        activity,
                        R.color.greyish_brown));

            } else {

                likeButton.setImageResource(R.drawable.like_active);
                isLikeText.setTextColor(ContextCompat.getColor(
                        activity,
                        R.color.darkish_purple));

            }

        }

    }

}
