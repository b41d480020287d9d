/*
 * Lists feedback surveys in a RecyclerView, one row per entry in the owning activity's courses
 * list. The adapter keeps no copy and reads activity.courses on every count and bind, so that list
 * must stay in step with the change notifications the adapter receives. Each row shows only the
 * survey name with the survey icon. A tap opens the survey detail through AppHelper.
 */
package com.telvero.ml.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.FeedbackListingActivity;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.CourseDetailNew;

public class FeedbackListingAdapter extends RecyclerView.Adapter {

    /**
     * Owner of the data list, and the context used for inflating and for resources.
     */
    FeedbackListingActivity activity;

    // Constructor.
    public FeedbackListingAdapter(FeedbackListingActivity activity) {
        this.activity = activity;
    }
    @Override
    public int getItemCount() {
        return  activity.courses.size();
    }

    /**
     * This method is invoked by the layout manager
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // The view type is passed along but not used; every row uses the same layout.
        return createFeedbackViewHolder(parent, i);
    }

    /**
     * Invoked by the layout manager to replace the contents of the views. Simply retrieve the view
     * with information for the view and replace the contents with the updated information.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindCourse((FeedbackViewHolder) viewHolder, i);
    }

    public FeedbackViewHolder createFeedbackViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inf.inflate(R.layout.explore_course_view, null);

        FeedbackViewHolder courseViewHolder = new FeedbackViewHolder(view);
        return courseViewHolder;
    }

    public void bindCourse(FeedbackViewHolder holder, int p) {
        // The review area, progress bar and user count are hidden on every bind so recycled rows
        // match. Only the name and the click listener vary by position.
        CourseDetailNew course = activity.courses.get(p);
        holder.reviewLayout.setVisibility(View.GONE);
        holder.progressCourse.setVisibility(View.GONE);
        holder.noOfUsers.setVisibility(View.GONE);
        holder.courseName.setText(course.getSurvey_name());
        holder.mainLayout.setOnClickListener(AppHelper.createCourseDetailListener(course, activity));
    }


    class FeedbackViewHolder extends RecyclerView.ViewHolder {
        private final TextView courseName;
        private final TextView noOfUsers;
        private final TextView reviewRating;
        private final RelativeLayout mainLayout;
        private final ImageView courseIcon;
        private final LinearLayout reviewLayout;
        private final TextView reviewText;
        private ProgressBar progressCourse;

        /**
         * The icon and the hidden progress bar are set once here because they are the same for
         * every row.
         */
        private FeedbackViewHolder(View view) {
            super(view);
            this.courseName = (TextView) view.findViewById(R.id.courseName);
            this.noOfUsers = (TextView) view.findViewById(R.id.noOfUsers);
            this.reviewRating = (TextView) view.findViewById(R.id.review_rating);
            this.mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
            this.courseIcon = (ImageView) view.findViewById(R.id.courseIcon);
            this.reviewLayout = (LinearLayout) view.findViewById(R.id.review_layout);
            this.reviewText = (TextView) view.findViewById(R.id.review_text);
            this.progressCourse= (ProgressBar) view.findViewById(R.id.progress_course);
            progressCourse.setVisibility(View.GONE);
            courseIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.feedback_survey));
        }
    }

}
