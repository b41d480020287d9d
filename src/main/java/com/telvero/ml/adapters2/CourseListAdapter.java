/*
 * Shows a list of course summaries in a RecyclerView, one row per entry in the list given to the
 * constructor. onCreateViewHolder inflates a row and CourseViewHolder looks up its child views
 * once. onBindViewHolder fills in the title, rating and completed-user count, then uses the course
 * type string to decide three things: whether the reviews link is shown, which icon appears, and
 * which click listener the row gets. The list is kept by reference, so a caller that changes it
 * must notify the adapter itself.
 */
package com.telvero.ml.adapters2;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.pojo.CourseDetailNew;
import com.telvero.ml.ui.ReviewsClickListener;
import com.telvero.ml.utils.AppPreferences;

import java.util.ArrayList;

public class CourseListAdapter extends RecyclerView.Adapter<CourseListAdapter.CourseViewHolder> {

    private Activity activity;
    private ArrayList<CourseDetailNew> courses;
    /**
     * Obtained by casting activity.getApplication(), so the constructor throws ClassCastException
     * unless the activity's Application is an MlearningApplication.
     */
    private MlearningApplication application;

    /**
     * Caches the row's child views so binding does not repeat findViewById for each course.
     */
    class CourseViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView usersView;
        private final TextView ratingView;
        private final ImageView iconView;
        private final RelativeLayout mainLayout;
        private final LinearLayout reviewLayout;
        private final TextView reviewText;
        private ProgressBar progressBar;

        public CourseViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.courseName);
            usersView = (TextView) itemView.findViewById(R.id.noOfUsers);
            ratingView = (TextView) itemView.findViewById(R.id.review_rating);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.main_layout);
            iconView = (ImageView) itemView.findViewById(R.id.courseIcon);
            reviewLayout = (LinearLayout) itemView.findViewById(R.id.review_layout);
            reviewText = (TextView) itemView.findViewById(R.id.review_text);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_course);
            // The progress bar is hidden when each holder is created, and bindView never changes
            // its visibility.
            progressBar.setVisibility(View.GONE);
        }
    }

    public CourseListAdapter(Activity activity, ArrayList<CourseDetailNew> courses) {
        this.activity = activity;
        this.courses = courses;
        this.application = (MlearningApplication) activity.getApplication();
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CourseViewHolder holder, int position) {
        bindView(holder, position);
    }

    /**
     * attachToRoot is false so the RecyclerView attaches the row itself, while passing parent
     * keeps the layout params declared in the XML.
     */
    public CourseViewHolder createView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.explore_course_view, parent, false);
        return new CourseViewHolder(view);
    }

    /**
     * Binding order matters: text fields first, then the reviews link, then the icon and
     * long-press dialog, then the row click listener chosen by course type.
     */
    public void bindView(CourseViewHolder holder, int position) {
        CourseDetailNew courseData = courses.get(position);
        String rating = courseData.getmCourseRating();
        courseData.getReviewCount();
        String completedUsers = courseData.getmCourseCompletedUsers();
        String category = courseData.getmVehicleType();
        String courseType = courseData.getmCourseType();

        // A null title leaves whatever text the view already holds, which on a recycled holder
        // comes from an earlier course.
        setTextOrNull(courseData.getmCourseTitle(), holder.titleView);
        // Any rating or user count that AppHelper.isValidString rejects is shown as "0".
        holder.ratingView.setText(!AppHelper.isValidString(rating) ? "0" : rating);
        holder.usersView.setText(!AppHelper.isValidString(completedUsers) ? "0" : completedUsers);

        // Snippets and surveys get no reviews link; every other type shows it and opens reviews
        // with this course's ID, code and type. This check is case-sensitive, unlike the survey
        // check further down.
        if (courseType.equals("ongoing_snippet") || courseType.equals("SURVEY")) {
            holder.reviewLayout.setVisibility(View.GONE);
        } else {
            holder.reviewLayout.setVisibility(View.VISIBLE);
            String courseId = courseData.getmCourseID();
            String courseCode = courseData.getmCourseCode();
            holder.reviewText.setOnClickListener(new ReviewsClickListener(courseId, courseCode, courseType, activity));
            // If Color.parseColor throws on the stored theme color, for example because it is
            // malformed or empty, the catch falls back to the darkish_purple color resource.
            try {
                String mColor = AppPreferences.getPrefOrEmpty("THEME_COLOR");
                holder.reviewText.setTextColor(Color.parseColor(mColor));
            } catch (Exception e) {
                holder.reviewText.setTextColor(activity.getResources().getColor(R.color.darkish_purple));
            }
        }

        // Surveys, matched ignoring case, get a fixed feedback icon and no long-press dialog.
        // Other types get an icon chosen from the vehicle type and a long-press dialog keyed by
        // course code and title.
        if (!courseType.equalsIgnoreCase("SURVEY")) {
            AppHelper.setCourseTypeIcon(category, holder.iconView, activity);
            DateUtils.attachLongClickDialog(holder.mainLayout, courseData.getmCourseCode(), courseData.getmCourseTitle(), activity);
        } else {
            Drawable drawable = activity.getResources().getDrawable(R.drawable.feedback_survey);
            holder.iconView.setImageDrawable(drawable);
        }

        // The string switch is case-sensitive. A type that matches no case sets no listener here,
        // so the row keeps any listener it had from an earlier bind.
        switch (courseType) {
            case "ongoing_snippet":
                // Snippets open from the course ID alone, while assigned and ongoing courses pass
                // the whole course object along with their type label.
                holder.mainLayout.setOnClickListener(AppHelper.createStringClickListener(courseData.getmCourseID(),activity));
                break;
            case "Assigned_courses":
                holder.mainLayout.setOnClickListener(AppHelper.createCourseClickListener(courseData, "Assigned_courses",activity, application,activity));
                break;
            case "Ongoing_courses":
                holder.mainLayout.setOnClickListener(AppHelper.createCourseClickListener(courseData, "Ongoing_courses",activity, application,activity));
                break;
            case "SURVEY":
                holder.mainLayout.setOnClickListener(AppHelper.createCourseDetailListener(courseData, activity));
                break;
            default:
                break;

        }
    }
    private void setTextOrNull(String text, TextView view) {
        if (text != null)
            view.setText(text);
    }
    @Override
    public int getItemCount() {
        // Read on each call, so the row count follows the current size of the shared list.
        return courses.size();
    }
}
