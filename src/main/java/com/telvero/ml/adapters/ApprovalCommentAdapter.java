/*
 * Binds a list of approval comments to RecyclerView rows. onCreateViewHolder inflates the comment
 * row layout and caches its four views in a CommentViewHolder, and onBindViewHolder casts the
 * holder back and fills those views from the comment at that position. Each row shows the comment
 * text, the author's name, the creation time and a circular profile photo that has a default icon.
 */
package com.telvero.ml.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.vo.comment.Comment;

import java.util.List;

/**
 * Adapter to show the comments of an approval.
 */
public class ApprovalCommentAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference from the constructor, not copied, so each count and bind reads the
     * caller's current list.
     */
    private List<Comment> comments;
    Activity activity;

    public ApprovalCommentAdapter(List<Comment> comments, Activity mAcitvity) {
        this.comments = comments;
        this.activity = mAcitvity;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup, i);
    }

    public CommentViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.approval_comment_list_item, parent, false);
        return new CommentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        fillHolder((CommentViewHolder) holder, i);
    }

    /**
     * Every comment must have non-null user details. The creation time is parsed as UTC and
     * formatted in local time before being set.
     */
    public void fillHolder(CommentViewHolder holder, int listPos) {
        Comment comment = comments.get(listPos);
        setTextIfPresent(comment.getText(), holder.commentText);
        setTextIfPresent(comment.getUserDetails().getName(), holder.employeeName);
        setTextIfPresent(DateUtils.formatLocalTime(DateUtils
                        .parseUtcDate(comment.getCreatedAt())),
                holder.time);
        // The photo is loaded through AppPreferences with the activity, and user_icon_128 is the
        // fallback drawable.
        AppPreferences.loadCircularImage(comment.getUserDetails()
                        .getProfilePictureUrl(),
                        holder.photo, activity, R.drawable.user_icon_128);
    }

    /**
     * A null value leaves the view's earlier text in place, and on a recycled row that text can
     * belong to another comment.
     */
    private void setTextIfPresent(String text, TextView view) {
        if (text != null) {
            view.setText(text);
        }
    }


    /**
     * Lookups run once per inflated row, and binds reuse the cached views.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {

        TextView time;
        TextView commentText;
        TextView employeeName;
        ImageView photo;

        public CommentViewHolder(View itemView) {
            super(itemView);

            time = (TextView) itemView.findViewById(R.id.comment_time);
            commentText = (TextView) itemView.findViewById(R.id.emp_comment);
            employeeName = (TextView) itemView.findViewById(R.id.emp_name);
            photo = (ImageView) itemView.findViewById(R.id.emp_pic);
        }
    }

}
