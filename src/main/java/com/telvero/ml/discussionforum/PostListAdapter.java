/*
 * Binds each forum post to a recycled list row showing its author, relative time, text, star
 * rating, like count and comment count, and wires the row's actions. A tap opens the post's
 * details, falling back to the local database when offline. Tapping the like area sends a request
 * through sendPostAction, whose callback updates the row and the backing list. A long press lets
 * the post's author edit it or, after confirmation, delete it through deletePost. getView and the
 * callbacks share the fields likeStatus, rating, requestType and message rather than passing them,
 * so a response reads them as they stand when it arrives.
 */
package com.telvero.ml.discussionforum;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.telvero.ml.activities.DiscussionViewLikesActivity;
import com.telvero.ml.activities.PostDetailsActivityNew;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.dbpojo.DiscussionDbHelper;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ErrorMessages;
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
 * Adapter that lists the posts of a discussion forum.
 */
class PostListAdapter extends BaseAdapter {

    /**
     * Backing list shared with the caller; deletions remove entries from it directly and then call
     * notifyDataSetChanged.
     */
    private ArrayList<ForumPost> items;
    /**
     * Scratch values for the row being bound: getView sets rating and likeStatus from the post
     * before updateLikeView reads likeStatus, and a like response overwrites likeStatus with the
     * server's value.
     */
    private int likeStatus, rating, deleteStatus;
    private Context context;
    private LayoutInflater inflater;
    /**
     * requestType selects the branch taken in sendPostAction and is read again inside its
     * callbacks; message holds the text parsed from the last response.
     */
    private String message, deleteUrl, requestUrl, requestType;
    private Boolean rateStatus;
    /**
     * flag to determine the position of the clicked fragment
     */
    private int fragmentPosition;
    private boolean flag;
    private String sourceTag;

    /**
     * Keeps the given list without copying it, so removals made here are seen by the caller;
     * context must be an Activity, since rows cast it to launch screens, query the database and
     * load images.
     */
    PostListAdapter(Context context, ArrayList<ForumPost> items,
                    int fragmentPosition, boolean flag, String sourceTag) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.fragmentPosition = fragmentPosition;
        this.flag = flag;
        this.sourceTag = sourceTag;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they shift when a post is removed and do not follow a post.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PostViewHolder viewHolder;
        // Inflates and looks up child views only for a fresh row; recycled rows reuse the holder
        // stored in their tag and are fully rebound below.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.post_list_row_new, null);
            convertView.setLongClickable(true);
            viewHolder = new PostViewHolder();
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.time_text);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.content_text);
            viewHolder.usernameText = (TextView) convertView.findViewById(R.id.username_text);
            viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
            viewHolder.likeCountText = (MCTextView) convertView.findViewById(R.id.like_no);
            viewHolder.likeLabel = (MCTextView) convertView.findViewById(R.id.like_text);
            viewHolder.likeLayout = (LinearLayout) convertView.findViewById(R.id.like_layout);
            viewHolder.likeButton = (ImageView) convertView.findViewById(R.id.like_btn);
            viewHolder.commentCountText = (TextView) convertView.findViewById(R.id.comment_no);
            viewHolder.profileImage = (ImageView) convertView.findViewById(R.id.profile_image);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (PostViewHolder) convertView.getTag();
        }
        // Every listener below captures this post and position, so reattaching them on each bind
        // keeps a recycled row pointing at its current post.
        final ForumPost post = items.get(position);
        final String time = post.getTime();
        final String postId = post.getPostId();
        final String optionType = post.getOptionType();
        final String picUrl = post.getImage();
        rating = post.getStarCount();
        likeStatus = post.getLikeStatus();
        viewHolder.ratingBar.setRating(rating);
        String convDate = AppHelper.getRelativeTime(time, context);
        viewHolder.timeText.setText(convDate);
        viewHolder.usernameText.setText(post.getUserName());
        final String content = post.getContent();
        viewHolder.contentText.setText(content);
        // Count and label are joined with no added separator, e.g. a like count of 5 gives "5"
        // followed directly by the comment_likes string.
        viewHolder.likeCountText.setText(post.getLikeCount() + context.getString(R.string.comment_likes));
        viewHolder.commentCountText.setText(post.getCommentCount() + context.getString(R.string.post_comments));
        final PostViewHolder finalViewHolder = viewHolder;
        viewHolder.likeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The request type must be set before sendPostAction, because its callbacks branch
                // on this field; the URL is the like template with its POSTID placeholder
                // replaced, e.g. post 42 puts 42 in that place.
                requestType = "addLike";
                requestUrl = ApiConstants.postLikesUrl;
                requestUrl = requestUrl.replace("POSTID", postId);
                sendPostAction(finalViewHolder, post, requestUrl, position);
            }
        });

        viewHolder.likeCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the likes screen for this post; like_type 1 is passed through unchanged.
                Intent intent = new Intent(context, DiscussionViewLikesActivity.class);
                intent.putExtra("POSTID", postId);
                intent.putExtra("like_type", 1);
                context.startActivity(intent);
            }
        });
        // Runs after likeStatus was set from this post above, so the icon and label match the post
        // being bound.
        updateLikeView(viewHolder);
        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Online, the details screen opens directly; offline, it opens only when the local
                // query for this post returns a non-empty cursor.
                if (AppHelper.isNetworkAvailable(context)) {
                    openPostDetails(position, post.getPostId());
                } else {
                    Cursor cursor = DiscussionDbHelper.queryPostById((Activity) context, post.getPostId());
                    if (cursor.getCount() > 0)
                        openPostDetails(position, post.getPostId());
                    else
                        Toast.makeText(context, context.getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Returning true from the long-click handler consumes the press, so the row's tap listener
        // does not also fire.
        convertView.setOnLongClickListener(new PostLongClickListener(position));

        AppPreferences.loadCircularImage(picUrl, viewHolder.profileImage, (Activity) context, R.drawable.user_icon_128);
        return convertView;
    }

    /**
     * Starts the details screen for a result with request code 101; fragPos and position let the
     * caller match the result to the fragment and row it came from.
     */
    private void openPostDetails(int position, String postId) {
        Intent intent = new Intent(context, PostDetailsActivityNew.class);
        intent.putExtra("fragPos", fragmentPosition);
        intent.putExtra("POSTID", postId);
        intent.putExtra("position", position);
        ((Activity) context).startActivityForResult(intent, 101);
    }

    /**
     * Any non-zero like status counts as liked, showing the active icon and darkish_purple label;
     * zero shows the plain icon and greyish_brown label.
     */
    private void updateLikeView(PostViewHolder viewHolder) {
        if (likeStatus == 0) {
            viewHolder.likeButton.setImageResource(R.drawable.like);
            viewHolder.likeLabel.setTextColor(ContextCompat.getColor(context,R.color.greyish_brown));
        } else {
            viewHolder.likeButton.setImageResource(R.drawable.like_active);
            viewHolder.likeLabel.setTextColor(ContextCompat.getColor(context, R.color.darkish_purple));
        }
    }

    /**
     * Sends the request for requestUrl and applies the reply according to requestType; the
     * progress dialog is shown and later hidden for every type except ratePost. Offline, only a
     * toast appears and nothing is sent; exceptions raised while building the call are caught and
     * printed.
     */
    private void sendPostAction(final PostViewHolder viewHolder, final ForumPost post, final String requestUrl, final int position) {
        try {
            if (AppHelper.isNetworkAvailable(context)) {

                if (!requestType.equals("ratePost"))
                    AppPreferences.showProgressDialog(context, "");

                ApiInterface apiService =
                        RetrofitClient.createRetrofit().create(ApiInterface.class);
                // A clone of the call is enqueued, and Retrofit delivers its callbacks on the
                // Android main thread, which lets them update views directly.
                Call<JsonObject> call = apiService.getDiscussionForumData(requestUrl);
                call.clone().enqueue(new Callback<JsonObject>() {

                    // Last parsed like count and status of this callback's response.
                    public String likes;
                    public boolean success;

                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // A null response or a non-2xx status shows the generic error message.
                        if (response != null && response.isSuccessful()) {
                            if (!requestType.equals("ratePost"))
                                AppPreferences.hideProgressDialog(context);
                            JSONObject jsonObj;

                            // The JSON body is turned back into text and trimmed so org.json can
                            // parse it; when AppHelper rejects that string, an error dialog
                            // appears and parsing stops.
                            String res = StringUtils.trimmed(response.body().toString());

                            if (!AppHelper.isValidString(res)) {
                                AppHelper.showErrorDialog(context, context.getString(R.string.something_wrong_msg));
                                return;
                            }
                            try {

                                // For a like, status false leaves the row untouched; on true the
                                // count text, the backing post, and AppHelper's updatePostLikes
                                // and updatePostLike all take the server's numoflikes and
                                // likeStatus, e.g. "6" and 1 show 6 likes with the active icon.
                                if (requestType.equals("addLike")) {
                                    jsonObj = new JSONObject(res);
                                    success = jsonObj.optBoolean("status", false);
                                    likes = jsonObj.optString("numoflikes", "0");
                                    if (success) {
                                        viewHolder.likeCountText.setText(likes + context.getString(R.string.comment_likes));
                                        items.get(position).setLikeCount(likes);
                                        likeStatus = jsonObj.optInt("likeStatus");
                                        items.get(position).setLikeStatus(likeStatus);
                                        updateLikeView(viewHolder);
                                        AppHelper.updatePostLikes(post.getPostId(), likes, context);
                                        AppHelper.updatePostLike(post.getPostId(), likeStatus, context);
                                    }
                                    // message is read from the downloadFileUrl key, falling back
                                    // to the generic error text, but is not shown in this branch.
                                    message = jsonObj.optString("downloadFileUrl", context.getString(R.string.something_wrong_msg));
                                } else if (requestType.equals("deletePost")) {
                                    jsonObj = new JSONObject(res);
                                    // getInt throws when status is missing or not a number; that
                                    // JSONException is caught below and only printed.
                                    deleteStatus = jsonObj.getInt("status");
                                    if (deleteStatus == 1) {
                                        message = "Success";
                                    } else if (deleteStatus == 0) {
                                        if (jsonObj.has("downloadFileUrl")) {
                                            message = jsonObj.getString("downloadFileUrl");
                                        } else {
                                            message = context.getString(R.string.server_error);
                                        }
                                    }

                                    // Only status 1 removes the post from the list; status 0 keeps
                                    // it and shows the server's text or the server-error string.
                                    if (deleteStatus == 1) {
                                        items.remove(post);
                                        notifyDataSetChanged();
                                    }
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                } else if (requestType.equals("ratePost")) {
                                    jsonObj = new JSONObject(res);
                                    rateStatus = jsonObj.optBoolean("status", false);
                                    if(rateStatus) {
                                        // On success the star count stored on the post is set from
                                        // the shared rating field, then the list redraws.
                                        items.get(position).setStarCount(rating);
                                        notifyDataSetChanged();
                                    }
                                    message = jsonObj.optString("downloadFileUrl", context.getString(R.string.something_wrong_msg));
                                }
                            } catch (Exception e) {
                                // Any parsing error is only printed; the progress dialog was
                                // already hidden above, so nothing stays on screen.
                                ThrowableExtension.printStackTrace(e);
                            }
                        } else {
                            // Hides the progress dialog before the error dialog for every type but
                            // ratePost, matching where it was shown.
                            if (!requestType.equals("ratePost"))
                                AppPreferences.hideProgressDialog(context);
                            AppHelper.showErrorDialog(context, context.getString(R.string.something_wrong_msg));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (!requestType.equals("ratePost"))
                            AppPreferences.hideProgressDialog(context);

                        // The throwable is mapped to an error type and then to a message; an empty
                        // message falls back to the generic error text.
                        String excptnType = ExceptionTypeResolver.classifyException(t, context);
                        String errorMessage = ErrorMessages.getErrorMessage(excptnType, MlearningApplication.getInstance());

                        if (!"".equals(errorMessage)) {

                            if (errorMessage.equalsIgnoreCase("sockettimeout") || errorMessage.equalsIgnoreCase("connecttimeout")) {
                                AppHelper.showErrorDialog(context, errorMessage);
                            } else {
                                AppHelper.showErrorDialog(context, errorMessage);
                            }
                        } else {
                            AppHelper.showErrorDialog(context, context.getString(R.string.something_wrong_msg));
                        }

                    }
                });

            } else {
                // Offline like actions show only a toast; no progress dialog was shown, so none
                // needs hiding.
                Toast.makeText(context, context.getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private class PostLongClickListener implements OnLongClickListener {
        /**
         * Bind-time position of the row; the post is looked up again from items when a press
         * happens.
         */
        private final int position;

        PostLongClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View view) {
            final ForumPost fPost = items.get(position);
            final String usrId = fPost.getUserId();
            // The current user's id is read from the package-named private preferences, and the
            // edit and delete dialog opens only when it matches the post's author id, ignoring
            // case; other users' long presses still return true but show nothing.
            SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            String myUserid = pref.getString("MYUSER_ID", "");
            String canEdit = "NO";
            if (myUserid.equalsIgnoreCase(usrId))
                canEdit = "YES";

            if (canEdit.equalsIgnoreCase("YES"))
                showEditDeleteDialog();

            return true;
        }

        /**
         * Opens a title-less dialog with edit and delete options; delete opens a second
         * confirmation dialog, and this first dialog stays open until an edit tap or a successful
         * delete closes it.
         */
        private void showEditDeleteDialog() {
            final Dialog editDialog = new Dialog(context);
            editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            editDialog.setContentView(R.layout.edit_del_view);
            TextView editView = (TextView) editDialog.findViewById(R.id.post_edit);
            TextView delView = (TextView) editDialog.findViewById(R.id.post_del);

            editView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    MlearningApplication.getInstance().showMessage(QgEventKeys.dfEditPostScreen);
                    // Editing needs a connection; AddPostActivity is started in edit mode with the
                    // post text, ids and this adapter's fragment position, and the dialog closes
                    // whether or not it was started.
                    if (AppHelper.isNetworkAvailable(context)) {
                        ForumPost pPost = items.get(position);
                        Intent intent = new Intent(context, AddPostActivity.class);
                        intent.putExtra(AppHelper.childPositionKey, fragmentPosition);
                        intent.putExtra("editContent", pPost.getContent());
                        intent.putExtra("ACTIVITY_MODE", "mode_edit_post");
                        intent.putExtra("from_activity", "fromDiscuss");
                        intent.putExtra("POSTID", pPost.getPostId());
                        intent.putExtra("user_id", pPost.getUserId());
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, context.getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();
                    }
                    editDialog.dismiss();
                }
            });


            delView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.delete_dialog);
                    TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
                    TextView ok = (TextView) dialog.findViewById(R.id.ok);
                    cancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    ok.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The delete URL is the base delete URL with the post id appended; the
                            // options dialog is handed to deletePost so it closes only when the
                            // server reports success.
                            String postId = items.get(position).getPostId();
                            deleteUrl = ApiConstants.deletePostUrl + postId;
                            deletePost(deleteUrl, editDialog, position, postId);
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
     * Deletes a post on the server and, when the reply's status is 1, removes its locally stored
     * post, comments and replies, closes the options dialog and drops the row. Any other status
     * keeps everything and shows the server's downloadFileUrl text or the generic error; offline,
     * an error dialog appears and nothing is sent.
     */
    private void deletePost(final String url, final Dialog dialog, final int position, final String postId) {
        try {
            if (AppHelper.isNetworkAvailable(context)) {
                AppPreferences.showProgressDialog(context, "");

                ApiInterface apiService =
                        RetrofitClient.createRetrofit().create(ApiInterface.class);
                Call<JsonObject> call = apiService.getDiscussionForumData(url);
                call.clone().enqueue(new Callback<JsonObject>() {

                    int statusCode;
                    String message = "";

                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response != null && response.isSuccessful()) {
                            AppPreferences.hideProgressDialog(context);
                            JSONObject jsonObj;
                            String res = StringUtils.trimmed(response.body().toString());

                            if(!AppHelper.isValidString(res)) {
                                Toast.makeText(context, context.getString(R.string.something_wrong_msg), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            try {

                                jsonObj = new JSONObject(res);

                                // A missing or non-numeric status throws JSONException, which is
                                // caught and printed before any toast, leaving the options dialog
                                // open.
                                statusCode = jsonObj.getInt("status");
                                if (statusCode == 1) {
                                    deletePostRecords(postId);
                                    dialog.dismiss();
                                    message = context.getString(R.string.deleted_success);
                                } else {

                                    if (jsonObj.has("downloadFileUrl")) {
                                        message = jsonObj.getString("downloadFileUrl");

                                    } else {
                                        message = context.getString(R.string.something_wrong_msg);
                                    }
                                }

                                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                // The row is removed by looking up the bind-time position again
                                // and removing that post object from the list.
                                if (statusCode == 1) {
                                    ForumPost fPost = items.get(position);
                                    items.remove(fPost);
                                    notifyDataSetChanged();
                                }

                            } catch (JSONException je) {
                                ThrowableExtension.printStackTrace(je);
                            }
                        } else {
                            AppPreferences.hideProgressDialog(context);
                            AppHelper.showErrorDialog(context, context.getString(R.string.something_wrong_msg));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {

                        String excptnType = ExceptionTypeResolver.classifyException(t, context);
                        String errorMessage = ErrorMessages.getErrorMessage(excptnType, MlearningApplication.getInstance());
                        /**
                         * Hide ProgressBar
                         */
                        AppPreferences.hideProgressDialog(context);
                        if (!"".equals(errorMessage)) {

                            if (errorMessage.equalsIgnoreCase("sockettimeout") || errorMessage.equalsIgnoreCase("connecttimeout")) {
                                AppHelper.showErrorDialog(context, errorMessage);
                            } else {
                                AppHelper.showErrorDialog(context, errorMessage);
                            }
                        } else {
                            AppHelper.showErrorDialog(context, context.getString(R.string.something_wrong_msg));
                        }

                    }
                });

            } else {
                // Unlike the like action, an offline delete reports through an error dialog rather
                // than a toast.
                AppHelper.showErrorDialog(context, context.getString(R.string.internet_connect_error));
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * Method to delete records of Post with POST_ID Id
     *
     * @param postID id of the post whose records are deleted
     */
    private void deletePostRecords(String postID) {
		/* delete Posts */
        context.getContentResolver().delete(PalmLeafContentProvider.discussionPostsUri, "DF_POST_ID= ?",
                new String[]{postID});

		/*Delete Comments */
        context.getContentResolver().delete(PalmLeafContentProvider.discussionCommentUri, "DF_C_POST_ID= ?",
                new String[]{postID});

         /* Delete Replies */
        context.getContentResolver().delete(PalmLeafContentProvider.discussionReplyUri, "DF_C_R_POST_ID= ?",
                new String[]{postID});
    }

    /**
     * Holds the looked-up child views of one row, stored as the row's tag so findViewById runs
     * only when a row is first inflated.
     */
    private static class PostViewHolder {
        ImageView profileImage;
        TextView timeText;
        TextView contentText;
        TextView usernameText;
        ImageView likeButton;
        LinearLayout likeLayout;
        MCTextView likeLabel;
        MCTextView likeCountText;
        TextView commentCountText;
        RatingBar ratingBar;
    }
}
