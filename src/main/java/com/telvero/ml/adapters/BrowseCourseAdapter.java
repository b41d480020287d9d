/*
 * Backs an animated expandable list of courses grouped under named headings, where a collapsed
 * group shows only its first few rows. The constructor fixes the group order from the map's keys
 * and moves the manager-assigned heading to the top. It also sizes expandedStates to match that
 * order. getRealChildrenCount and getGroupView read expandedStates to decide how many rows show
 * and whether the header reads View More or View Less. getRealChildView fills a recycled row by
 * course type (snippet, survey or regular). When approval icons are on, each row tap toggles the
 * course code in approveList, while approvedCourses stays fixed.
 */
package com.telvero.ml.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.customviews.AnimatedExpandableListView;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.pojo.BrowseCoursePojo;
import com.telvero.ml.pojo.CourseDetailNew;
import com.telvero.ml.ui.ReviewsClickListener;
import com.telvero.ml.utils.AppPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * This class is used to group the course list
 */
public class BrowseCourseAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private Context context;
    private MlearningApplication application;
    /**
     * Course rows keyed by group heading. The map's iteration order gives the starting group
     * order, which groupNames then adjusts.
     */
    private LinkedHashMap<String, ArrayList<BrowseCoursePojo>> groups;
    /**
     * Group headings in display order. Every group position used by this adapter indexes this
     * list, not the map.
     */
    private ArrayList<String> groupNames;
    /**
     * One flag per group position, all false after construction. This class only reads the flags,
     * so a group shows its full list only when code holding this public array sets its entry.
     */
    public boolean[] expandedStates;
    private boolean managerView;
    private int peopleIcon;
    /**
     * Number of rows a collapsed group shows, unless the group is named recommended: 5 in manager
     * view, 3 otherwise.
     */
    private int collapsedLimit;
    private boolean showApprovalIcons;
    /**
     * Course codes already approved. Their rows show the approved icon and toggleApproval leaves
     * them unchanged.
     */
    public ArrayList<String> approvedCourses;
    public ArrayList<String> reviewedCourses;
    /**
     * Course codes picked on this screen. The list is created only when showApprovalIcons is true,
     * and that is the only case in which it is read or changed.
     */
    public ArrayList<String> approveList;
    /**
     * Row cap for a collapsed group whose heading equals recommended, ignoring case, in either
     * view mode.
     */
    private int recommendedLimit = 3;

    public BrowseCourseAdapter(Context context, LinkedHashMap<String, ArrayList<BrowseCoursePojo>> groups, boolean managerView, boolean showApprovalIcons, ArrayList<String> reviewedCourses, ArrayList<String> approvedCourses) {
        this.context = context;
        this.application = (MlearningApplication) ((Activity) this.context).getApplication();
        this.groups = groups;
        // Copied into a list so the headings can be reordered without touching the map.
        this.groupNames = new ArrayList<>(this.groups.keySet());
        String myCourseManager = MlearningApplication.getAppContext().getResources().getString(R.string.manager_assigned_title);
        // Moves the manager-assigned heading, when present, to position 0. For example, keys [A,
        // M, B], with M the manager-assigned title, become [M, A, B].
        if (groupNames.contains(myCourseManager)) {
            groupNames.remove(myCourseManager);
            groupNames.add(0, myCourseManager);
        }
        // Sized after the reorder, so index i of expandedStates describes groupNames.get(i).
        int count = groupNames.size();
        expandedStates = new boolean[count];
        this.managerView = managerView;
        this.peopleIcon = R.drawable.people;

        for (int i = 0; i < count; i++) {
            expandedStates[i] = false;
        }
        if (managerView) {
            collapsedLimit = 5;
        } else {
            collapsedLimit = 3;
        }

        this.showApprovalIcons = showApprovalIcons;
        this.approvedCourses = approvedCourses;
        this.reviewedCourses = reviewedCourses;
        if (this.showApprovalIcons) {
            this.approveList = new ArrayList<>();
        }
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Resolves the position through groupNames first, so the reordered heading order applies
        // to the children too.
        return this.groups.get(this.groupNames.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, in line with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getRealChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final BrowseCoursePojo courseInfo = (BrowseCoursePojo) getChild(groupPosition, childPosition);
        final String courseType = courseInfo.getVehicle_name();
        CourseViewHolder courseViewHolder;

        // Child views are inflated and looked up only for a fresh row. Recycled rows reuse the
        // holder stored as the tag.
        if (convertView == null) {
            courseViewHolder = new CourseViewHolder();
            convertView = inflater.inflate(R.layout.explore_child_view, null);
            courseViewHolder.courseName = (TextView) convertView.findViewById(R.id.courseName);
            courseViewHolder.usersTimeProgress = (TextView) convertView.findViewById(R.id.users_time_progress);
            courseViewHolder.reviewRating = (TextView) convertView.findViewById(R.id.review_rating);
            courseViewHolder.courseProgress = (ProgressBar) convertView.findViewById(R.id.course_progress);
            courseViewHolder.mainLayout = (LinearLayout) convertView.findViewById(R.id.main_layout);
            courseViewHolder.courseIcon = (ImageView) convertView.findViewById(R.id.courseIcon);
            courseViewHolder.reviewLayout = (LinearLayout) convertView.findViewById(R.id.review_layout);
            courseViewHolder.ratingParent = (LinearLayout) convertView.findViewById(R.id.rating_parent);
            courseViewHolder.courseLevel = (TextView) convertView.findViewById(R.id.course_level);
            courseViewHolder.progressCourse = (ProgressBar) convertView.findViewById(R.id.progress_course);
            courseViewHolder.stateIcon = (ImageView) convertView.findViewById(R.id.stateIcon);

            convertView.setTag(courseViewHolder);
        } else {
            courseViewHolder = (CourseViewHolder) convertView.getTag();
        }

        // This second progress bar is hidden on every bind; only courseProgress is ever made
        // visible.
        courseViewHolder.progressCourse.setVisibility(View.GONE);
        String courseCode = courseInfo.getCourse_code();
        String course_title = courseInfo.getCourse_title();
        String courseId = courseInfo.getCourse_id();
        // In manager view the level comes from the session manager for this course id; otherwise
        // it comes from the course itself.
        String course_level = application.getSessionManager().getCourseLevel(courseId);
        if (!this.managerView) {
            course_level = courseInfo.getCourseLevel();
        }
        // The last date and progress are looked up for every row, but only regular courses use
        // them.
        String lastDate = application.getSessionManager().getCourseLastDate(courseId);
        int progress = application.getSessionManager().getCourseProgress(courseId);

        // Snippet rows show a people count with the people icon, with no rating or progress bar.
        // They open through a listener keyed on the course id.
        if (courseType != null && courseType.equals(AppHelper.snippetsType)) {
            courseViewHolder.reviewLayout.setVisibility(View.VISIBLE);
            courseViewHolder.ratingParent.setVisibility(View.GONE);
            courseViewHolder.courseProgress.setVisibility(View.GONE);
            courseViewHolder.usersTimeProgress.setVisibility(View.VISIBLE);
            courseViewHolder.usersTimeProgress.setCompoundDrawablesWithIntrinsicBounds(this.peopleIcon, 0, 0, 0);
            setTextOrHide(courseInfo.getPeople(), courseViewHolder.usersTimeProgress);
            courseViewHolder.mainLayout.setOnClickListener(AppHelper.createStringClickListener(courseId, (Activity) this.context));
        } else if (courseType != null && courseType.equalsIgnoreCase("SURVEY")) {
            courseViewHolder.courseLevel.setVisibility(View.INVISIBLE);
            courseViewHolder.reviewLayout.setVisibility(View.INVISIBLE);
            CourseDetailNew courseDetailNew = new CourseDetailNew();
            courseDetailNew.setSurvey_name(courseInfo.getSurvey_name());
            courseDetailNew.setForm_id(courseInfo.getForm_id());
            courseDetailNew.setSurvey_id(courseInfo.getSurvey_id());
            courseDetailNew.setUrl(courseInfo.getUrl());
            courseViewHolder.mainLayout.setOnClickListener(AppHelper.createCourseDetailListener(courseDetailNew, this.context));
        } else {
            // For regular courses, a missing or empty rating is shown as "-".
            String course_rating = courseInfo.getCourse_rating();
            if (course_rating == null || course_rating.equals("")) {
                course_rating = "-";
            }
            // Three cases. Not assigned and not ongoing shows the rating and people count. Not
            // assigned but ongoing shows the progress bar and text such as 40%. Assigned shows the
            // rating and days since last access.
            if (courseInfo.getAssigned() == null || courseInfo.getAssigned().equals("")) {
                if (courseInfo.getOngoing() == null || courseInfo.getOngoing().equals("")) {
                    courseViewHolder.courseProgress.setVisibility(View.GONE);
                    courseViewHolder.ratingParent.setVisibility(View.VISIBLE);
                    courseViewHolder.ratingParent.setOnClickListener(new ReviewsClickListener(courseId, courseCode, "", this.context));
                    setTextOrHide(course_rating, courseViewHolder.reviewRating);
                    courseViewHolder.usersTimeProgress.setCompoundDrawablesWithIntrinsicBounds(this.peopleIcon, 0, 0, 0);
                    courseViewHolder.usersTimeProgress.setVisibility(View.VISIBLE);
                    setTextOrHide(courseInfo.getPeople(), courseViewHolder.usersTimeProgress);
                } else {
                    courseViewHolder.courseProgress.setVisibility(View.VISIBLE);
                    courseViewHolder.courseProgress.setProgress(progress);
                    courseViewHolder.ratingParent.setVisibility(View.GONE);
                    // Clears the left drawable so a recycled row does not keep the people icon
                    // next to the percentage.
                    courseViewHolder.usersTimeProgress.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    courseViewHolder.usersTimeProgress.setVisibility(View.VISIBLE);
                    setTextOrHide(progress + "%", courseViewHolder.usersTimeProgress);
                }
            } else {
                courseViewHolder.courseProgress.setVisibility(View.GONE);
                courseViewHolder.ratingParent.setVisibility(View.VISIBLE);
                courseViewHolder.ratingParent.setOnClickListener(new ReviewsClickListener(courseId, courseCode, "", this.context));
                setTextOrHide(course_rating, courseViewHolder.reviewRating);
                courseViewHolder.usersTimeProgress.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // With no last date the text view is hidden. Otherwise it shows the value from
                // DateUtils.daysSince followed by the days_ago string.
                if (lastDate != null && !lastDate.equals("")) {
                    courseViewHolder.usersTimeProgress.setVisibility(View.VISIBLE);
                    String daysAgo = DateUtils.daysSince(lastDate) + this.context.getString(R.string.days_ago);
                    setTextOrHide(daysAgo, courseViewHolder.usersTimeProgress);
                } else {
                    courseViewHolder.usersTimeProgress.setVisibility(View.GONE);
                }
            }
            courseViewHolder.reviewLayout.setVisibility(View.VISIBLE);
            String expireDate = courseInfo.getCourse_Expire_date();
            // Carries only the fields the course click handler needs from this row.
            CourseDetailNew courseDetailNew = new CourseDetailNew();
            courseDetailNew.setmCourseID(courseId);
            courseDetailNew.setmCourseExpireDate(expireDate);
            courseDetailNew.setmCourseCode(courseCode);
            courseDetailNew.setmVehicleType(courseType);
            courseDetailNew.setmCourseTitle(course_title);

            courseViewHolder.mainLayout.setOnClickListener(AppHelper.createCourseClickListener(courseDetailNew, "", this.context, this.application, ((Activity) this.context)));
        }
        // Snippet rows keep the level invisible even when one exists. INVISIBLE, unlike GONE,
        // keeps the level's space in the layout.
        if (course_level != null && !course_level.equals("")) {
            if (courseType != null && courseType.equals(AppHelper.snippetsType)) {
                courseViewHolder.courseLevel.setVisibility(View.INVISIBLE);
            } else {
                courseViewHolder.courseLevel.setVisibility(View.VISIBLE);
            }
            courseViewHolder.courseLevel.setText(course_level);
        } else {
            courseViewHolder.courseLevel.setVisibility(View.INVISIBLE);
        }

        // A null title leaves the previous text in place, because setTextOrHide never hides the
        // view.
        setTextOrHide(course_title, courseViewHolder.courseName);

        // Surveys get the fixed survey icon. Every other type gets a long-press dialog and an icon
        // chosen by course type.
        if (courseType != null && courseType.equalsIgnoreCase("SURVEY")) {
            Drawable feedBackSurvey = this.context.getResources().getDrawable(R.drawable.feedback_survey);
            courseViewHolder.courseIcon.setImageDrawable(feedBackSurvey);
        } else {
            DateUtils.attachLongClickDialog(courseViewHolder.mainLayout, courseCode, course_title, (Activity) this.context);
            AppHelper.setCourseTypeIcon(courseType, courseViewHolder.courseIcon, ((Activity) this.context));
        }


        // In approval mode the icon shows the approved, picked or empty state. The listener set
        // here replaces whichever click listener a branch above set, so rows toggle instead of
        // opening.
        if (this.showApprovalIcons) {
            courseViewHolder.stateIcon.setVisibility(View.VISIBLE);
            if (this.approvedCourses.contains(courseCode)) {
                Drawable check = this.context.getResources().getDrawable(R.drawable.approved);
                courseViewHolder.stateIcon.setImageDrawable(check);
            } else if (this.approveList.contains(courseCode)) {
                Drawable check = this.context.getResources().getDrawable(R.drawable.approve);
                courseViewHolder.stateIcon.setImageDrawable(check);
            } else {
                courseViewHolder.stateIcon.setImageDrawable(null);
            }
            // Captured so the listener updates the icon of the row bound here.
            final ImageView tick = courseViewHolder.stateIcon;
            courseViewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleApproval(tick, courseCode);
                }
            });

        } else {
            courseViewHolder.stateIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Example: a collapsed group of 7 shows 3 rows for a non-manager and 5 in manager view, or
        // 3 if the group is named recommended. Expanded, it shows all 7. An empty map yields 0.
        int fullChildCount = 0;
        if (this.groups.size() == 0) {
            fullChildCount = 0;
        } else {
            fullChildCount = this.groups.get(this.groupNames.get(groupPosition)).size();
        }
        String groupName = this.groupNames.get(groupPosition);
        if (this.expandedStates[groupPosition])
            return fullChildCount;
        else {
            if (groupName.equalsIgnoreCase("recommended")) {
                return Math.min(recommendedLimit, fullChildCount);
            }
            return Math.min(this.collapsedLimit, fullChildCount);
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groupNames.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groupNames.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String groupName = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.expandable_header, null);
        }
        TextView categoryTextView = (TextView) convertView.findViewById(R.id.category_id);
        TextView groupIndicator = (TextView) convertView.findViewById(R.id.help_group_indicator);
        // The theme colour preference is parsed as a colour string. An empty or malformed value
        // makes Color.parseColor throw, and the fixed purple is used instead.
        try {
            groupIndicator.setTextColor(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")));
        } catch (Exception e) {
            groupIndicator.setTextColor(this.context.getResources().getColor(R.color.darkish_purple));
        }
        // The header count is the full group size, not the rows currently shown. For example,
        // "Popular (7)" can appear while only 3 rows are listed.
        int countGroup = this.groups.get(this.groupNames.get(groupPosition)).size();
        categoryTextView.setText(groupName + " " + "(" + countGroup + ")");
        if (this.expandedStates[groupPosition]) {
            groupIndicator.setText("View Less");
        } else {
            groupIndicator.setText("View More");
        }

        // The View More/Less label is hidden when the whole group already fits within the
        // collapsed limit, for example 3 or fewer recommended courses.
        if (((String) getGroup(groupPosition)).equalsIgnoreCase("recommended")) {
            if (countGroup <= recommendedLimit) {
                groupIndicator.setVisibility(View.GONE);
            } else {
                groupIndicator.setVisibility(View.VISIBLE);
            }
        } else {
            if (countGroup <= collapsedLimit) {
                groupIndicator.setVisibility(View.GONE);
            } else {
                groupIndicator.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the row's view lookups so a recycled row skips the findViewById calls.
     */
    private class CourseViewHolder {
        private TextView courseName;
        private TextView usersTimeProgress;
        private TextView reviewRating;
        private ProgressBar courseProgress;
        private LinearLayout mainLayout;
        private ImageView courseIcon;
        private LinearLayout reviewLayout;
        private LinearLayout ratingParent;
        private TextView courseLevel;
        private ProgressBar progressCourse;
        private ImageView stateIcon;
    }

    /**
     * Sets the text only when it is non-null. A null leaves the view's existing text and
     * visibility unchanged.
     */
    private void setTextOrHide(String inputText, TextView textView) {
        if (inputText != null)
            textView.setText(inputText);
    }

    /**
     * Approved courses stay as they are on a tap. Any other tap adds the code to approveList and
     * shows the approve icon, or removes the code and clears the icon. Two taps therefore return a
     * row to its starting state.
     */
    private void toggleApproval(ImageView tick, String courseCode) {
        if (this.approvedCourses.contains(courseCode)) {
            return;
        } else if (this.approveList.contains(courseCode)) {
            this.approveList.remove(courseCode);
            tick.setImageDrawable(null);
        } else {
            Drawable check = this.context.getResources().getDrawable(R.drawable.approve);
            tick.setImageDrawable(check);
            this.approveList.add(courseCode);
        }
    }
}
