/*
 * Builds the list for one discussion comment's detail screen. Position 0 is a head row drawn from
 * a DiscussionItem, and every later position shows one ReplyDataBean, so adapter position p maps
 * to replies index p - 1. Each ReplyViewHolder looks up only the views of its row type and binds
 * them, and click listeners on the rows start the like, edit and delete paths. The like and delete
 * paths send Retrofit requests built by filling POSTID, COMMENTID and REPLYID placeholders in URL
 * templates. On success, replies or forumData change in place, rows are rebound with
 * notifyDataSetChanged, values are stored through AppHelper or the content provider, and like
 * changes go to the host activity, which must implement ItemSelectionListener.
 */
package com.telvero.ml.adapters2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.gson.JsonObject;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.activities.DiscussionViewLikesActivity;
import com.telvero.ml.activities.EditCommentActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.discussionforum.DiscussionItem;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.listeners.ItemSelectionListener;
import com.telvero.ml.pojo.ReplyDataBean;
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

/**
 * This class is used for showing the comment detail of a post.
 */
public class DiscussionReplyAdapter extends RecyclerView.Adapter {

    /**
     * Host activity, used as the context for dialogs, toasts and started activities, and cast to
     * ItemSelectionListener to receive like updates.
     */
    private final Activity activity;
    /**
     * Post id that fills the POSTID placeholder in every request URL built here.
     */
    private final String postId;
    /**
     * Comment id of the head row, which likePost uses for COMMENTID; reply rows use the comment id
     * carried by their own ReplyDataBean.
     */
    private String commentId;
    /**
     * Data for the head row; likePost writes the new like count and like status back into it
     * before rebinding.
     */
    private DiscussionItem forumData;
    /**
     * Reply input owned by the host screen; tapping the head's comment area only moves focus to
     * it.
     */
    private EditText replyEditText;
    /**
     * Shared list of replies, changed in place by like and delete responses; its indexes are
     * adapter positions minus one.
     */
    private final ArrayList<ReplyDataBean> replies;
    /**
     * View type of the single head row at position 0.
     */
    private final int POST_HEAD = 101;
    /**
     * View type of every row after the head.
     */
    private final int POST_REPLY = 102;

    /**
     * Constructor to initialize the data
     * @param activity parent activity
     * @param replies list of replies
     * @param postId id of particular post
     * @param commentId id of particular comment
     * @param forumData forum data
     * @param replyEditText object of reply EditText
     */
    public DiscussionReplyAdapter(Activity activity, ArrayList<ReplyDataBean> replies, String postId, String commentId, DiscussionItem forumData, EditText replyEditText) {
        // The list is held by reference, so removals made by the delete path change the caller's
        // list too.
        this.activity = activity;
        this.replies = replies;
        this.postId = postId;
        this.commentId = commentId;
        this.forumData = forumData;
        this.replyEditText = replyEditText;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns a ReplyViewHolder.
        bindViewHolder((ReplyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so here it is POST_HEAD or POST_REPLY.
        return inflateViewHolder(parent, viewType);
    }

    /**
     * this method used to initialize the view holder based on view if type value
     * @param parent parent viewGroup
     * @param viewType view if type of which view is getting inflated
     * @return returns instance of view holder
     */
    public ReplyViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        int layoutID;
        // Unknown view types inflate the no_view layout, and the holder then hides its content, so
        // an odd type gives an empty row.
        switch (viewType) {
            case POST_HEAD:
                layoutID = R.layout.post_detail_content_head;
                break;
            case POST_REPLY:
                layoutID = R.layout.comment_list_row;
                break;
            default:
                layoutID = R.layout.no_view;
                break;
        }
        // attachToRoot is false so the RecyclerView adds the row itself; the view type goes to the
        // holder so it knows which ids to look up.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID, parent, false);
        return new ReplyViewHolder(itemView, viewType);
    }

    /**
     * this method bind the data to the view
     * @param holder object of view holder
     * @param position position of item
     */
    public void bindViewHolder(final ReplyViewHolder holder, int position) {
        // The view type depends only on the position, so position 0 is always the head and uses no
        // entry from replies.
        switch (getItemViewType(position)) {
            case POST_HEAD:
                holder.bindPostHead();
                break;
            case POST_REPLY:
                // Shift by one because the head takes position 0; for example, position 3 binds
                // replies.get(2), and the row's listeners receive index 2.
                ReplyDataBean bean = replies.get(position - 1);
                holder.bindReply(bean, position - 1);
                break;
        }

    }

    /**
     * this method returns the no. of comments item
     * @return returns size of replies + 1
     */
    @Override
    public int getItemCount() {
        // The extra 1 is the head row, so an empty replies list still shows the post head.
        return replies.size() + 1;
    }

    /**
     * this method sets the data to view if its not null
     * @param data data which needs to be set
     * @param view view on which data needs to be set
     */
    private void setTextIfNotNull(String data, TextView view) {
        // A null leaves the view's current text unchanged rather than clearing it.
        if (data != null) {
            view.setText(data);
        }
    }

    /**
     * this method deletes record of particular reply from content provider
     * @param replyId id of the reply to delete
     */
    private void deleteReply(String replyId) {
        // Removes the stored copy of the reply by matching the DF_C_R_ID column against replyId;
        // it is called only after the server reports a successful delete.
        activity.getContentResolver().delete(PalmLeafContentProvider.discussionReplyUri,
                "DF_C_R_ID= ?",
                new String[]{replyId});
    }

    /**
     * this method will identify which view to be inflated.
     * @param position position of items
     * @return returns view if id type
     */
    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the head; every other position is a reply, whatever the list size.
        if (position == 0)
            return POST_HEAD;
        return POST_REPLY;
    }

    /**
     * This class is used as a view holder.
     */
    public class ReplyViewHolder extends RecyclerView.ViewHolder {

        /**
         * The constructor looks up views per view type, so fields that type does not use stay
         * null; for example, likeLayout is set only for reply rows and postLikeLayout only for the
         * head.
         */
        private LinearLayout postLikeLayout;
        private LinearLayout noViewLayout;
        private RelativeLayout likeLayout;
        private LinearLayout postCommentLayout;
        private LinearLayout mainView;
        private ImageView profileImage;
        private ImageView likeButton;
        private TextView usernameText;
        private TextView timeText;
        private MCTextView contentText;
        private TextView likeText;
        private TextView commentText;
        private TextView replyText;
        private TextView commentButton;
        /**
         * Appended after ApiConstants.starCountParam when likePost runs with isLike true.
         */
        private int pageIndex;
        /**
         * Like status last bound or received from the server; 0 means not liked, and any other
         * value means liked.
         */
        private int likeStatus;
        /**
         * Raw like count of the head, without the localized suffix; likePost overwrites it with
         * the server value.
         */
        private String likesCount;

        /**
         * Constructor for initializing the views
         *
         * @param itemView view which needed to be set
         * @param viewType item view type
         */
        public ReplyViewHolder(View itemView, int viewType) {
            // Each case matches the ids of the layout inflateViewHolder chose for the same view
            // type; the head and reply layouts use different ids for the username and content
            // views.
            super(itemView);
            switch (viewType) {
                case POST_HEAD:
                    profileImage = itemView.findViewById(R.id.profile_image);
                    usernameText = itemView.findViewById(R.id.username_text);
                    timeText = itemView.findViewById(R.id.time_text);
                    contentText = itemView.findViewById(R.id.post_content);
                    likeText = itemView.findViewById(R.id.like_text);
                    commentText = itemView.findViewById(R.id.comment_text);
                    likeButton = itemView.findViewById(R.id.like_btn);
                    postLikeLayout = itemView.findViewById(R.id.post_like_layout);
                    commentButton = itemView.findViewById(R.id.comment_btn);
                    postCommentLayout = itemView.findViewById(R.id.post_comment_layout);
                    break;
                case POST_REPLY:
                    profileImage = itemView.findViewById(R.id.profile_image);
                    usernameText = itemView.findViewById(R.id.username);
                    timeText = itemView.findViewById(R.id.time_text);
                    contentText = itemView.findViewById(R.id.content_text);
                    likeLayout = itemView.findViewById(R.id.like_layout);
                    likeText = itemView.findViewById(R.id.like_text);
                    likeButton = itemView.findViewById(R.id.like_btn);
                    mainView = itemView.findViewById(R.id.main_view);
                    replyText = itemView.findViewById(R.id.reply_text);
                    // Reply rows in this list hide the nested reply label.
                    replyText.setVisibility(View.GONE);
                    break;
                default:
                    noViewLayout = itemView.findViewById(R.id.no_view);
                    // The placeholder row for unknown types is hidden, so nothing shows.
                    noViewLayout.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * This method is used to set post head.
         */
        private void bindPostHead() {
            // The head reads DiscussionItem getters in a fixed mapping: category gives the avatar
            // URL, title the timestamp, content URL the like count, file URL the reply count, like
            // count the like status, summary the user name and date the body text.
            String userImageUrl = forumData.getCategory();
            String timeStamp = forumData.getTitle();
            String likesCount = forumData.getContentUrl();
            // Keeps the bare count before the suffix is appended below.
            this.likesCount = likesCount;
            if (likesCount != null) {
                // The localized suffix follows the number, so a count of "5" shows as "5" plus the
                // comment_likes string.
                likesCount = likesCount + activity.getString(R.string.comment_likes);
            }
            String repliesCount = forumData.getFileUrl();
            if (repliesCount != null) {
                repliesCount = repliesCount + activity.getString(R.string.post_replies);
            }
            // This value is a like status, not a count; 0 draws the inactive like button.
            int likeStatus = forumData.getLikeCount();

            setTextIfNotNull(forumData.getSummary(), usernameText);
            String time = AppHelper.getRelativeTime(timeStamp, activity);
            setTextIfNotNull(time, timeText);
            // The body text is set only when it is non-empty, so an empty value leaves the earlier
            // text.
            if (AppHelper.isNotEmpty(forumData.getDate())) {
                contentText.setText(forumData.getDate());
            }
            setTextIfNotNull(likesCount, likeText);
            setTextIfNotNull(repliesCount, commentText);

            setLikeState(likeStatus);

            AppPreferences.loadImageWithPlaceholder(userImageUrl, profileImage, activity, R.drawable.user_icon_128);
            // The no-argument listener carries no reply ids; its onClick reaches likePost(false)
            // because this view's id is post_like_layout.
            postLikeLayout.setOnClickListener(new ReplyClickListener());
            commentButton.setText(R.string.reply);
            // Tapping the like count opens DiscussionViewLikesActivity with like_type 2, and the
            // POSTID and COMMENTID extras come from the item's description and location.
            likeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent viewItemIntent = new Intent(activity, DiscussionViewLikesActivity.class);
                    viewItemIntent.putExtra("POSTID", forumData.getDescription());
                    viewItemIntent.putExtra("like_type", 2);
                    viewItemIntent.putExtra("COMMENTID", forumData.getLocation());
                    activity.startActivity(viewItemIntent);
                }
            });

            // Replies are typed in the host's EditText, so this only gives it focus.
            postCommentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    replyEditText.requestFocus();
                }
            });

        }

        /**
         * This method is used to set comment replies.
         * @param bean object of reply bean
         * @param position position of the reply.
         */
        private void bindReply(ReplyDataBean bean, int position) {
            String time = bean.getTime();
            String content = bean.getContent();
            String userImage = bean.getUserImage();
            String username = bean.getUsername();
            String likesCount = bean.getNoOfLikes();
            // The comment and reply ids are captured into this row's listener, so a like sends the
            // ids of the reply bound here.
            String commentId = bean.getComment_id();
            String replyId = bean.getReply_id();
            // Also kept on the holder so the response in likeReply can overwrite it.
            likeStatus = bean.getLikeStatus();

            // position is the replies index (adapter position minus one), used later to update the
            // matching bean.
            likeLayout.setOnClickListener(new ReplyClickListener(commentId, replyId, position));

            timeText.setText(AppHelper.getRelativeTime(time, activity));
            if(AppHelper.isNotEmpty(content)) {
                contentText.setText(content);
            }
            usernameText.setText(username);
            // With a null count, setText receives null and the TextView shows empty text.
            if (likesCount != null) {
                likesCount = likesCount + activity.getString(R.string.comment_likes);
            }
            likeText.setText(likesCount);

            setLikeState(likeStatus);

            AppPreferences.loadImageWithPlaceholder(userImage, profileImage, activity, R.drawable.user_icon_128);
            // A long press lets the author of a reply reach the edit and delete menu.
            mainView.setLongClickable(true);
            mainView.setOnLongClickListener(new ReplyLongClickListener(position));
        }

        /**
         * this method is used for updating state of like, dislike button and text color
         * @param likeStatus like status of the item, 0 when not liked
         */
        private void setLikeState(int likeStatus) {
            // Any non-zero status counts as liked.
            if (likeStatus == 0) {
                likeButton.setImageResource(R.drawable.like);
                likeText.setTextColor(ContextCompat.getColor(activity,
                        R.color.greyish_brown));
            } else {
                likeButton.setImageResource(R.drawable.like_active);
                likeText.setTextColor(ContextCompat.getColor(activity,
                        R.color.darkish_purple));
            }
        }

        /**
         * This method is used to like reply.
         * @param commentId commentId
         * @param replyId replyId
         * @param position position of the reply.
         */
        private void likeReply(final String commentId, final String replyId, final int position) {
            try {

                // Without a network, only a toast is shown and no request is made.
                if (AppHelper.isNetworkAvailable(activity)) {

                    // The progress dialog shown here is hidden at the start of both callbacks.
                    AppPreferences.showProgressDialog(activity, "");

                    // A new Retrofit instance and API proxy are created for each like request.
                    ApiInterface apiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);
                    String Url = ApiConstants.replyLikesUrl;
                    // Fills the POSTID, COMMENTID and REPLYID placeholders of the reply-like URL
                    // template.
                    Call<JsonObject> callPostCommentLike = apiInterface.getDiscussionForumData(Url.replace("POSTID",
                            DiscussionReplyAdapter.this.postId).replace("COMMENTID", commentId).replace("REPLYID", replyId));
                    // clone() enqueues a fresh copy of the call; the callback runs after this
                    // method has returned, so the surrounding try does not catch its exceptions.
                    callPostCommentLike.clone().enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            boolean status;
                            String numoflikes = "";
                            String downloadUrl = "";
                            AppPreferences.hideProgressDialog(activity);
                            if (response != null && response.isSuccessful()) {

                                // The Gson body is turned back into text and parsed again with
                                // org.json.
                                String replyString = StringUtils.trimmed(response.body().toString());

                                if (AppHelper.isNotEmpty(replyString)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(replyString);
                                        // A missing status counts as false and a missing
                                        // numoflikes as "0"; only status true changes anything.
                                        status = jsonObject.optBoolean("status", false);
                                        numoflikes = jsonObject.optString("numoflikes", "0");
                                        if (status) {
                                            // position is the replies index captured at bind time;
                                            // the bean, the holder field and the stored values all
                                            // take the server's count and status.
                                            replies.get(position).setNoOfLikes (numoflikes);
                                            likeStatus = jsonObject.getInt("likeStatus");
                                            replies.get(position).setLikeStatus(likeStatus);
                                            // Rebinding every row redraws the button and the count
                                            // from the updated bean.
                                            notifyDataSetChanged();
                                            AppHelper.saveReplyLikeStatus(replyId, likeStatus, activity);
                                            AppHelper.saveReplyLikeCount(replyId, numoflikes, activity);

                                            // The cast requires the host activity to implement
                                            // ItemSelectionListener; this overload receives the
                                            // replies index and the count, which Integer.parseInt
                                            // requires to be numeric.
                                            ItemSelectionListener itemSelectionListener = (ItemSelectionListener) activity;
                                            if (itemSelectionListener != null) {
                                                itemSelectionListener.onItemSelected(position, Integer.parseInt(numoflikes));
                                            }
                                        }
                                        downloadUrl = jsonObject.optString("downloadFileUrl", activity.getString(R.string.something_wrong_msg));
                                    } catch (JSONException e) {
                                        ThrowableExtension.printStackTrace(e);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            AppPreferences.hideProgressDialog(activity);
                            // The failure is mapped to a code and then to a message; an empty
                            // message falls back to the generic error string.
                            String exceptionCode = ExceptionTypeResolver.classifyException(t, activity);
                            String errorMessage = ErrorMessages.getErrorMessage(exceptionCode, MlearningApplication.getInstance());
                            if (!"".equals(errorMessage)) {
                                if (errorMessage.equalsIgnoreCase("sockettimeout") || errorMessage.equalsIgnoreCase("connecttimeout")) {
                                    AppPreferences.showToast(activity, errorMessage);
                                } else {
                                    AppPreferences.showToast(activity, errorMessage);
                                }
                            } else {
                                AppPreferences.showToast(activity, activity.getString(R.string.something_wrong_msg));
                            }
                        }
                    });
                } else {
                    // No request is sent; the user only sees the connection error toast.
                    AppPreferences.showToast(activity, (activity.getString(R.string.internet_connect_error)));
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        /**
         * This method is used to like post.
         * @param isLike whether the page index is appended to the request url.
         */
        private void likePost(final boolean isLike) {
            try {
                if (AppHelper.isNetworkAvailable(activity)) {

                    // Unlike likeReply, this request shows no progress dialog.
                    ApiInterface apiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);
                    // The comment-like URL has only POSTID and COMMENTID placeholders, filled from
                    // the adapter's fields rather than from a reply.
                    String Url = ApiConstants.commentLikesUrl;
                    String clone = Url.replace("POSTID", postId).
                            replace("COMMENTID", commentId);
                    String formattedUrl;

                    // With isLike true, the star count parameter and pageIndex are appended and
                    // the response is read only for downloadFileUrl; with false, the plain URL is
                    // requested and the head is updated. The click listener in this file passes
                    // false.
                    if (isLike) {
                        formattedUrl = clone+ApiConstants.starCountParam+pageIndex;
                    } else {
                        formattedUrl = clone;
                    }

                    Call<JsonObject> callPostDiscussionForum = apiInterface.getDiscussionForumData(formattedUrl);
                    callPostDiscussionForum.clone().enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                            String downloadUrl = "";
                            boolean status;
                            if (response != null && response.isSuccessful()) {
                                String replyString = StringUtils.trimmed(response.body().toString());
                                if (AppHelper.isNotEmpty(replyString)) {
                                    if (!isLike) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(replyString);
                                            status = jsonObject.optBoolean("status", false);
                                            // The count goes into the holder field and into
                                            // forumData's content URL, where bindPostHead reads it
                                            // on the rebind.
                                            likesCount = jsonObject.optString("numoflikes", "0");
                                            if (status) {
                                                forumData.setContentUrl(likesCount);
                                                // optInt gives 0 when likeStatus is missing, and the
                                                // head draws that as not liked.
                                                likeStatus = jsonObject.optInt("likeStatus");
                                                forumData.setLikeCount(likeStatus);
                                                notifyDataSetChanged();
                                                // Stores the new count and status locally under the
                                                // comment id.
                                                AppHelper.updateCommentLikes(commentId, likesCount, activity);
                                                AppHelper.updateCommentLikeStatus(commentId, likeStatus, activity);

                                                ItemSelectionListener itemSelectionListener = (ItemSelectionListener) activity;
                                                if (itemSelectionListener != null) {
                                                    // This overload receives the count string and the
                                                    // status, while the reply path's overload receives
                                                    // an index and a count.
                                                    itemSelectionListener.onItemSelected(likesCount, likeStatus);
                                                }
                                            }
                                            downloadUrl = jsonObject.optString("downloadFileUrl", activity.getString(R.string.something_wrong_msg));
                                        } catch (JSONException e) {
                                            ThrowableExtension.printStackTrace(e);
                                        }
                                    } else {
                                        try {
                                            JSONObject jsonObject = new JSONObject(replyString);
                                            downloadUrl = jsonObject.optString("downloadFileUrl", activity.getString(R.string.something_wrong_msg));
                                        } catch (Exception e) {
                                            ThrowableExtension.printStackTrace(e);
                                        }
                                    }
                                } else {
                                    // A successful but empty body shows the generic error toast.
                                    AppPreferences.showToast(activity, activity.getString(R.string.something_wrong_msg));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            String exceptionCode = ExceptionTypeResolver.classifyException(t, activity);
                            String errorMessage = ErrorMessages.getErrorMessage(exceptionCode, MlearningApplication.getInstance());
                            if (!"".equals(errorMessage)) {
                                if (errorMessage.equalsIgnoreCase("sockettimeout") || errorMessage.equalsIgnoreCase("connecttimeout")) {
                                    AppPreferences.showToast(activity, errorMessage);
                                } else {
                                    AppPreferences.showToast(activity, errorMessage);
                                }
                            } else {
                                AppPreferences.showToast(activity, activity.getString(R.string.something_wrong_msg));
                            }
                        }
                    });
                } else {
                    Toast.makeText(activity, activity.getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

        }

        /**
         * This method is used to delete the reply.
         * @param url url of the delete request.
         * @param commentId commentId
         * @param replyId replyId
         * @param position position of the reply
         * @param dialog object of dialog
         */
        private void confirmDeleteReply(final String url, final String commentId, final String replyId, final int position, final Dialog dialog) {

            try {
                if (AppHelper.isNetworkAvailable(activity)) {
                    // The progress dialog is hidden at the start of both callbacks.
                    AppPreferences.showProgressDialog(activity, "");
                    ApiInterface apiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);
                    String Url = url;
                    // The caller passes ApiConstants.deleteReplyUrl, and its placeholders are
                    // filled the same way as in likeReply.
                    Call<JsonObject> callDeleteDiscussionForumComment = apiInterface.getDiscussionForumData(Url.replace("POSTID", DiscussionReplyAdapter.this.postId).replace("COMMENTID", commentId).replace("REPLYID", replyId));
                    callDeleteDiscussionForumComment.clone().enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            String status;
                            String message = "";

                            AppPreferences.hideProgressDialog(activity);
                            if (response != null && response.isSuccessful()) {
                                String replyString = StringUtils.trimmed(response.body().toString());
                                if (AppHelper.isNotEmpty(replyString)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(replyString);
                                        if (AppHelper.isNotEmpty(jsonObject.toString())) {
                                            // A missing status throws JSONException, which the
                                            // catch below handles without a toast; success
                                            // requires the value to read "true", ignoring case.
                                            status = jsonObject.getString("status");
                                            if (status.equalsIgnoreCase("true")) {
                                                // On success, the local copy is deleted first and
                                                // then the dialog passed in (the edit/delete menu)
                                                // is closed. The reply is then removed from the
                                                // shared list and the rows are rebound, so later
                                                // replies shift down one index.
                                                deleteReply(replyId);
                                                dialog.dismiss();
                                                message = activity.getString(R.string.deleted_reply);
                                                ReplyDataBean bean = replies.get(position);
                                                replies.remove(bean);
                                                int remainingPosts = replies.size();
                                                notifyDataSetChanged();
                                            } else {
                                                // When the server reports failure, its
                                                // downloadFileUrl field becomes the toast text if
                                                // present.
                                                message = jsonObject.has("downloadFileUrl") ? jsonObject.getString("downloadFileUrl") : activity.getString(R.string.something_wrong_msg);
                                            }
                                            Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        ThrowableExtension.printStackTrace(e);
                                    }
                                } else {
                                    Toast.makeText(activity, activity.getString(R.string.something_wrong_msg), Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                // HTTP responses that are not successful also end in the generic
                                // error toast.
                                Toast.makeText(activity, activity.getString(R.string.something_wrong_msg), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {

                            String exceptionCode = ExceptionTypeResolver.classifyException(t, activity);
                            String errorMessage = ErrorMessages.getErrorMessage(exceptionCode, MlearningApplication.getInstance());
                            AppPreferences.hideProgressDialog(activity);
                            if (!"".equals(errorMessage)) {
                                if (errorMessage.equalsIgnoreCase("sockettimeout") || errorMessage.equalsIgnoreCase("connecttimeout")) {
                                    AppPreferences.showToast(activity, errorMessage);
                                } else {
                                    AppPreferences.showToast(activity, errorMessage);
                                }
                            } else {
                                AppPreferences.showToast(activity, activity.getString(R.string.something_wrong_msg));
                            }

                        }
                    });
                } else {
                    Toast.makeText(activity, activity.getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

        }

        /**
         * This class is used for showing edit/delete dialog
         */
        private class ReplyLongClickListener implements View.OnLongClickListener {

            /**
             * Replies index captured when the row was bound; each delete rebinds rows through
             * notifyDataSetChanged, which gives them new listeners with updated indexes.
             */
            private int position;

            private ReplyLongClickListener(int position) {
                this.position = position;
            }

            @Override
            public boolean onLongClick(View view) {
                ReplyDataBean bean = replies.get(position);
                String userId = bean.getUser_id();
                String commentId = bean.getComment_id();
                String replyId = bean.getReply_id();
                SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                // The signed-in user's id is read from the app's private preferences under
                // MYUSER_ID.
                String myUserId = preferences.getString("MYUSER_ID", "");

                // The menu opens only when that id equals the reply's author id, ignoring case.
                String checkUserId = myUserId.equalsIgnoreCase(userId) ? "YES" : "NO";

                if (checkUserId.equalsIgnoreCase("YES")) {
                    showEditDeleteDialog(commentId, replyId);
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }

            /**
             * Shows a title-less menu with edit and delete choices for one reply. The edit choice
             * passes the reply to EditCommentActivity, and the delete choice asks for confirmation
             * before calling confirmDeleteReply.
             */
            private void showEditDeleteDialog(final String commentId, final String replyId) {
                final Dialog editDialog = new Dialog(activity);
                editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                editDialog.setContentView(R.layout.edit_del_view);
                final TextView editText = editDialog.findViewById(R.id.post_edit);
                final TextView deleteText = editDialog.findViewById(R.id.post_del);

                editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AppHelper.isNetworkAvailable(activity)) {
                            ReplyDataBean bean = replies.get(position);
                            // The edit screen gets the current text, the edit_reply_mode flag, the
                            // ids and the replies index, and is started with request code 1550 so
                            // its result returns to the host activity's onActivityResult.
                            Intent editCommentIntent = new Intent(activity, EditCommentActivity.class);
                            editCommentIntent.putExtra("EDIT_POST_CONTENT", bean.getContent());
                            editCommentIntent.putExtra("ACTIVITY_MODE", "edit_reply_mode");
                            editCommentIntent.putExtra("COMMENTID", commentId);
                            editCommentIntent.putExtra("POSTID", postId);
                            editCommentIntent.putExtra("REPLYID", bean.getReply_id());
                            editCommentIntent.putExtra(AppHelper.childPositionKey, position);
                            activity.startActivityForResult(editCommentIntent, 1550);
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();
                        }
                        // The menu closes after the edit choice whether or not a network was
                        // found.
                        editDialog.dismiss();
                    }
                });

                deleteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A second dialog asks for confirmation; cancel only closes it.
                        final Dialog dialog = new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.delete_dialog);
                        TextView cancel = dialog.findViewById(R.id.cancel);
                        TextView ok = dialog.findViewById(R.id.ok);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        ok.setOnClickListener(new View.OnClickListener() {

                            private String deleteUrl;

                            @Override
                            public void onClick(View view) {
                                this.deleteUrl = ApiConstants.deleteReplyUrl;
                                // editDialog is passed instead of the confirmation dialog, so the
                                // menu stays open until the server confirms the delete, while the
                                // confirmation dialog closes right away.
                                confirmDeleteReply(this.deleteUrl, commentId, replyId, position, editDialog);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });

                editDialog.show();
            }
        }

        /**
         * This class is used for handling like clicks on the post head and on replies.
         */
        private class ReplyClickListener implements View.OnClickListener {

            /**
             * Set only by the three-argument constructor; the no-argument form used by the head
             * leaves these null and 0.
             */
            private String replyId;
            private String commentId;
            private int position;

            private ReplyClickListener(String commentId, String replyId, int position) {
                this.commentId = commentId;
                this.replyId = replyId;
                this.position = position;
            }

            private ReplyClickListener() {
            }

            @Override
            public void onClick(View view) {
                // Dispatches on the id of the clicked view: reply rows attach this listener to
                // like_layout, and the head attaches it to post_like_layout; any other id does
                // nothing.
                switch (view.getId()) {
                    case R.id.like_layout:
                        likeReply(commentId, replyId, position);
                        break;
                    case R.id.post_like_layout:
                        likePost(false);
                        break;
                }
            }
        }
    }
}
