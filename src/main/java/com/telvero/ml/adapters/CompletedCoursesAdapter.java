/*
 * Lists completed courses in a list view, each row showing the title, the formatted completion
 * date, a course-type icon and optional download and analytics icons. getView binds a row and
 * picks its tap behaviour from the course's snippet status: status "T" gets a listener AppHelper
 * builds from the course id, any other status gets one built from a CourseDetailNew copy of the
 * row data. A long press offers deletion only when the course file is already in the download
 * folder. All analytics icons share one listener, which reads the row position back from the
 * icon's tag and either replays the row's tap or launches analytics.
 */
package com.telvero.ml.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.CompletedCoursesActvity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.customviews.DeleteCourseDialog;
import com.telvero.ml.pojo.CompletedCourseDetailspojo;
import com.telvero.ml.pojo.CourseDetailNew;
import com.telvero.ml.utilites.AnalyticsLauncher;
import com.telvero.ml.utils.MlearningUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class CompletedCoursesAdapter extends BaseAdapter {
    private final Activity parentActivity;
    MlearningApplication application;
    ArrayList<CompletedCourseDetailspojo> courses;
    CompletedCoursesActvity courseActivity;
    /**
     * Overwritten on every getView call with the row being bound, so it tracks the latest bound
     * row rather than any user selection.
     */
    CompletedCourseDetailspojo selectedCourse;

    public CompletedCoursesAdapter(CompletedCoursesActvity a,
                                   ArrayList<CompletedCourseDetailspojo> m, Activity parentActivity) {
        courseActivity = a;
        this.parentActivity = parentActivity;
        courses = m;
        application = (MlearningApplication) a.getApplication();
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CourseViewHolder holder;
        selectedCourse = (CompletedCourseDetailspojo) getItem(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) courseActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.explore_course_view,
                    parent, false);
            holder = new CourseViewHolder();

            holder.courseName = (TextView) convertView
                    .findViewById(R.id.courseName);
            holder.noOfUsers = (TextView) convertView
                    .findViewById(R.id.noOfUsers);
            holder.downloadIcon = (ImageView) convertView
                    .findViewById(R.id.download_completed_icon);

            holder.analyticsIcon = (ImageView) convertView
                    .findViewById(R.id.analytics_completed_icon);
            holder.mainLayout = (RelativeLayout) convertView
                    .findViewById(R.id.main_layout);
            holder.courseIcon = (ImageView) convertView
                    .findViewById(R.id.courseIcon);
            holder.reviewLayout = (LinearLayout) convertView
                    .findViewById(R.id.review_layout);
            holder.analyticsLayout = (LinearLayout) convertView
                    .findViewById(R.id.analytics_layout);
            holder.titleLayout = (LinearLayout) convertView
                    .findViewById(R.id.title_layout);
            holder.progressBar = (ProgressBar) convertView
                    .findViewById(R.id.progress_course);
            convertView.setTag(holder);

        } else {
            holder = (CourseViewHolder) convertView.getTag();
        }
        // Each bind resets the shared row layout: the progress bar and review section are hidden,
        // the analytics section is shown, and the title is placed to its left.
        holder.progressBar.setVisibility(View.GONE);
        RelativeLayout.LayoutParams adjust = (RelativeLayout.LayoutParams) holder.titleLayout
                .getLayoutParams();
        adjust.addRule(RelativeLayout.LEFT_OF, holder.analyticsLayout.getId());
        holder.reviewLayout.setVisibility(View.GONE);
        holder.analyticsLayout.setVisibility(View.VISIBLE);
        // Clears all four compound drawables so the date text shows alone.
        holder.noOfUsers.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        CompletedCourseDetailspojo courseDetails = courses.get(position);
        holder.analyticsIcon
                .setOnClickListener(actionClickListener);

        String name = courseDetails.getCoursetitle();
        String date = AppHelper.formatDateDisplay(courseDetails
                .getCompletedon());
        holder.courseName.setText(name);
        holder.noOfUsers.setText(date);

        String coursecode = courseDetails.getCoursecode();
        String course_id = courseDetails.getCourseid();
        String courseStatus = courseDetails.getSnippet_Status();
        // The position is stored as a string tag so actionClickListener can find this row's
        // course, e.g. row 3 stores "3" and the listener parses it back to 3.
        holder.analyticsIcon.setTag(position + "");
        // Hidden here, then shown again at the end unless course_analytics is exactly "0".
        holder.analyticsIcon.setVisibility(View.GONE);

        MlearningUtils.applyThemeColor(parentActivity, holder.analyticsIcon);
        MlearningUtils.applyThemeColor(parentActivity, holder.downloadIcon);

        if (courseStatus.equalsIgnoreCase("T")) {
            holder.downloadIcon.setVisibility(View.GONE);
        }
        // A course whose file is already in the download folder hides its download icon and gets a
        // long-press delete; otherwise the icon shows and any long-press listener left on a
        // recycled row is removed.
        if (AppHelper.isFileDownloaded(AppHelper.downloadFolder, coursecode,
                courseActivity)) {

            holder.downloadIcon.setVisibility(View.GONE);

            holder.mainLayout
                    .setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            // The course is looked up again by the captured position when the
                            // press happens, and the dialog gets its title and code for the
                            // confirmation.
                            CompletedCourseDetailspojo courseDetails1 = courses
                                    .get(position);
                            String coursetitle1 = courseDetails1
                                    .getCoursetitle();
                            String coursecode1 = courseDetails1
                                    .getCoursecode();
                            DeleteCourseDialog deleteDialog = new DeleteCourseDialog(
                                    courseActivity, coursetitle1, coursecode1);
                            deleteDialog.showConfirmation();
                            // Returning true consumes the long press so no normal click follows
                            // it.
                            return true;
                        }
                    });
        } else {
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.mainLayout.setOnLongClickListener(null);
        }

        AppHelper.setCourseTypeIcon(courseDetails.getVehicleCode(),
                holder.courseIcon, parentActivity);

        // Status "T" rows open through a listener built from the course id alone.
        if (courseStatus.equalsIgnoreCase("T")) {

            holder.mainLayout.setOnClickListener(
                    AppHelper.createStringClickListener(course_id, parentActivity));
        } else {
            try {
                // The session manager is opened before the listener is built; any exception is
                // only printed and the row keeps whatever click listener it had.
                application.getSessionManager().open();
                CourseDetailNew courseDetails1 = new CourseDetailNew();
                courseDetails1.setmCourseID(course_id);
                // The completion date goes into the copy's expire-date field.
                courseDetails1.setmCourseExpireDate(courseDetails
                        .getCompletedon());
                courseDetails1.setmCourseCode(courseDetails
                        .getCoursecode());

                courseDetails1.setmVehicleType(courseDetails
                        .getVehicleCode());
                courseDetails1.setmCourseTitle(courseDetails
                        .getCoursetitle());
                // The listener receives the copy together with the label "completed" and both
                // activities.
                holder.mainLayout.setOnClickListener(
                        AppHelper.createCourseClickListener(courseDetails1, "completed",
                                courseActivity, application, parentActivity));
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        String course_analytics = courses.get(position).getCourse_analytics();
        // Only the exact string "0" hides analytics; null or any other value shows the icon.
        if (course_analytics != null && course_analytics.equals("0")) {
            holder.analyticsIcon.setVisibility(View.GONE);
        } else {
            holder.analyticsIcon.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    /**
     * Caches one row's views in the row's tag so recycled rows skip the findViewById lookups.
     */
    static class CourseViewHolder {
        private TextView courseName;
        private TextView noOfUsers;
        private ImageView downloadIcon;
        private RelativeLayout mainLayout;
        private ImageView courseIcon;
        public ImageView analyticsIcon;
        private LinearLayout reviewLayout;
        private LinearLayout analyticsLayout;
        private LinearLayout titleLayout;
        private ProgressBar progressBar;
    }

    /**
     * Shared by every row's analytics icon; the row is identified only by the string tag set in
     * getView.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Without a network connection only an error dialog is shown.
            if (AppHelper
                    .isNetworkAvailable(courseActivity)) {

                int tag = Integer.valueOf((String) v.getTag());
                boolean courseStatus = false;
                CompletedCourseDetailspojo courseDetails = courses
                        .get(tag);
                try {
                    application.getSessionManager().open();
                    // The course id must parse as an integer; if it does not, or the lookup fails,
                    // courseStatus stays false and analytics are launched.
                    String courseStatusString = application.getSessionManager()
                            .getCourseStatus(Integer.parseInt(courseDetails.getCourseid()));
                    // Only status "F" from the session manager counts as true.
                    courseStatus = courseStatusString.equals("F");
                } catch (Exception e1) {
                    ThrowableExtension.printStackTrace(e1);
                }

                if (courseStatus) {
                    try {
                        // A fresh row is built for the same position and the first child of its
                        // root is clicked, which runs the click listener getView just set; if the
                        // root or child has another type, the ClassCastException is printed and
                        // nothing happens.
                        LinearLayout ll = (LinearLayout) getView(tag,
                                null, null);
                        final RelativeLayout RLMain = (RelativeLayout) ll
                                .getChildAt(0);
                        RLMain.performClick();
                    } catch (ClassCastException e) {
                        ThrowableExtension.printStackTrace(e);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);

                    }
                } else {
                    // Any other status opens analytics with the course's vehicle code, id, code
                    // and title.
                    AnalyticsLauncher
                            .launchAnalytics(
                                    courseActivity, courseDetails
                                            .getVehicleCode(),
                                    courseDetails.getCourseid(),
                                    courseDetails.getCoursecode(),
                                    courseDetails.getCoursetitle());
                }
            } else {
                AppHelper.showErrorDialog(courseActivity,
                        courseActivity
                                .getString(R.string.internet_connect_error));
            }

        }
    };

}
