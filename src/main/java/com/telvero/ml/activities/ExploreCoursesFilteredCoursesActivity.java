/*
 * Shows the courses that match the method and topic codes chosen on the filter screen, grouped in
 * an expandable list. onCreate reads both code lists and the filter count from the intent.
 * loadCourses then turns each list into a quoted, comma-separated string and asks CourseDatabase
 * for the grouped courses. Groups start expanded, and a group click flips the adapter's own
 * expanded flag. The floating button sends the same lists back to the filter screen with
 * has_filter set, and the toolbar back button resets the filter screen's static lists.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.adapters.BrowseCourseAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.pojo.BrowseCoursePojo;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.CourseDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ExploreCoursesFilteredCoursesActivity extends BaseActivity {
    /**
     * Maps a group title to its courses and is filled by loadCourses. It stays null when both code
     * lists are empty, because no query runs then.
     */
    private LinkedHashMap<String, ArrayList<BrowseCoursePojo>> courseGroups;
    private BrowseCourseAdapter adapter;
    private ExpandableListView groupList;
    private MlearningApplication application;
    private FloatingActionButton floatingButton;
    private Activity activity;
    private TextView noCourseView;
    /**
     * Both lists start empty and are replaced only when the launch comes from the filter screen.
     */
    private ArrayList<String> checkedMethods = new ArrayList<>(), checkedTopics = new ArrayList<>();
    private TextView filterCountView;
    private CourseDatabase queryHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        application = (MlearningApplication) activity.getApplication();
        // queryHelper must exist before loadCourses, which opens the database through it.
        queryHelper = new CourseDatabase(getApplicationContext());
        setContentView(R.layout.explore_courses_filter_screen);
        initViews();
        if (getIntent() != null) {
            // Expects a from_activity extra. Only a launch tagged Filter loads the lists and the
            // count and wires the floating button.
            if (getIntent().getStringExtra("from_activity").equalsIgnoreCase("Filter")) {
                checkedMethods = (ArrayList<String>) getIntent().getSerializableExtra("checkedMethodList");
                checkedTopics = (ArrayList<String>) getIntent().getSerializableExtra("checkedTopicList");

                // no_filter is the total from the filter screen's getFilterCount, which counts the
                // GroupChecked preference too. So one method plus a set group shows 2 here.
                Integer no_of_filters = getIntent().getIntExtra("no_filter", 0);

                filterCountView.setText(no_of_filters.toString());
                floatingButton.setOnClickListener(new BackToFilterListener());
            }

        }
        loadCourses();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        floatingButton = findViewById(R.id.btnFloatingAction);
        try {
            // The THEME_COLOR preference tints the button. If Color.parseColor throws on that
            // value, the darkish_purple resource is used instead.
            floatingButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR"))));
        } catch (Exception e) {
            floatingButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.darkish_purple)));
        }
        groupList = findViewById(R.id.linearlayout_browse);
        Drawable drawable = floatingButton.getDrawable();
        // SRC_IN keeps only the icon's shape and fills it with white_two.
        drawable.setColorFilter(getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        floatingButton.setImageDrawable(drawable);
        noCourseView = findViewById(R.id.nocourse_tv_category);
        filterCountView = findViewById(R.id.filter_count);
    }

    private void setupToolbar(Toolbar toolbar) {
        ImageView backbtn = toolbar.findViewById(R.id.backBtn);
        final TextView titlebar = toolbar.findViewById(R.id.title_bar);
        titlebar.setText(R.string.explore_course);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the filter screen's static selections, so the next filter screen opens
                // empty unless it is launched with has_filter.
                ExploreCoursesFilterActivity.addCheckedMethod(null);
                ExploreCoursesFilterActivity.addCheckedTopic(null);
                finish();
            }
        });
    }

    private void setupGroupList() {
        adapter = new BrowseCourseAdapter(activity, courseGroups, false, false, null, null);
        groupList.setGroupIndicator(null);
        groupList.setAdapter(adapter);
        // Every group starts expanded.
        for (int position = 0; position < adapter.getGroupCount(); position++)
            groupList.expandGroup(position);
        groupList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int position, long l) {
                // Returning true consumes the click, so the list's own expand or collapse does not
                // run. Instead the adapter's expandedStates flag is flipped and the adapter
                // redraws.
                adapter.expandedStates[position] = !adapter.expandedStates[position];
                adapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    private void loadCourses() {
        // Builds strings such as 'A','O''B' from the codes A and O'B: each code is wrapped in
        // quotes, the codes are joined by commas, and the trailing comma is trimmed.
        StringBuilder commaseperatedHash_Methods = new StringBuilder();
        StringBuilder commaseperatedHash_Topics = new StringBuilder();

        if (!checkedMethods.isEmpty() && checkedMethods.size() > 0) {
            for (String methodCode : checkedMethods) {
                commaseperatedHash_Methods.append("'");
                // Quotes are doubled so a code cannot break out of the SQL literal.
                commaseperatedHash_Methods.append(methodCode != null ? methodCode.replace("'", "''") : null);
                commaseperatedHash_Methods.append("'");
                commaseperatedHash_Methods.append(",");
            }
            // Drops the last comma. The non-empty check above guarantees that one exists.
            commaseperatedHash_Methods.replace(commaseperatedHash_Methods.length() - 1, commaseperatedHash_Methods.length(), "");
        }

        if (!checkedTopics.isEmpty() && checkedTopics.size() > 0) {
            for (String topicCode : checkedTopics) {
                commaseperatedHash_Topics.append("'");
                commaseperatedHash_Topics.append(topicCode != null ? topicCode.replace("'", "''") : null);
                commaseperatedHash_Topics.append("'");
                commaseperatedHash_Topics.append(",");
            }
            commaseperatedHash_Topics.replace(commaseperatedHash_Topics.length() - 1, commaseperatedHash_Topics.length(), "");
        }

        try {
            queryHelper.openWritableDatabase();

            // With both lists empty no query runs. Each of the three cases passes both strings and
            // both lists to getBrowseCoursesByTopic.
            if (checkedMethods.size() != 0 || checkedTopics.size() != 0) {
                if (checkedMethods.size() != 0 && checkedTopics.size() == 0) {
                    courseGroups = queryHelper.getBrowseCoursesByTopic(commaseperatedHash_Methods.toString(), commaseperatedHash_Topics.toString(), checkedMethods, checkedTopics);
                } else if (checkedMethods.size() == 0 && checkedTopics.size() != 0) {
                    courseGroups = queryHelper.getBrowseCoursesByTopic(commaseperatedHash_Methods.toString(), commaseperatedHash_Topics.toString(), checkedMethods, checkedTopics);
                } else {
                    courseGroups = queryHelper.getBrowseCoursesByTopic(commaseperatedHash_Methods.toString(), commaseperatedHash_Topics.toString(), checkedMethods, checkedTopics);
                }
            }
            // An empty result shows a toast and skips building the list. Any other result goes to
            // setupGroupList.
            if (courseGroups != null && courseGroups.isEmpty()) {
                Toast.makeText(activity, R.string.no_courses_found, Toast.LENGTH_SHORT).show();
            } else {
                setupGroupList();
            }
        } catch (Exception e) {
            // A database error is only logged, and the list is left without an adapter.
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Reopens the filter screen with the current lists and has_filter, so it restores the ticks
     * and badges, then finishes this screen.
     */
    private class BackToFilterListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnFloatingAction:
                    Intent intent = new Intent(activity, ExploreCoursesFilterActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("checkedMethodList", checkedMethods);
                    bundle.putSerializable("checkedTopicList", checkedTopics);
                    intent.putExtra("has_filter", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    }
}
