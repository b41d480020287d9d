/*
 * Shows a three-tile mask screen. Two tiles open course categories, taken by index 0 and 1 from
 * AppHelper's key and label arrays, after checking the local course database for results. The
 * third starts the leaderboard activity when the network is available. newInstance stores the view
 * pager and adapter in static fields shared by every instance.
 */
package com.telvero.ml.fragments2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.BrowseCoursesActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.GaEventKeys;
import com.telvero.ml.engagement.LeaderBoardFilteredUserActivity;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.utils.CourseDatabase;

public class OtherMaskFragment extends BaseFragment {

    private Activity activity;
    private LinearLayout learningLayout, presentationLayout, processLayout;
    private static ViewPager pager;
    private static MainDrawerActivity.TabPagerAdapter pagerAdapter;
    private CourseDatabase courseSearcher;

    public OtherMaskFragment() {
    }

    public static OtherMaskFragment newInstance(final ViewPager v, final MainDrawerActivity.TabPagerAdapter p1) {
        pager = v;
        pagerAdapter = p1;
        return new OtherMaskFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already stored the host as an Activity before this runs; this reassigns it
        // from getActivity.
        activity = getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View mainView = inflater.inflate(R.layout.other_mask_screen, container, false);
        bindViews(mainView);
        // Positions 0 and 1 pick the first two entries of the parallel course arrays, so both
        // arrays need at least two entries.
        learningLayout.setOnClickListener(new CourseClickListener(0));
        presentationLayout.setOnClickListener(new CourseClickListener(1));
        processLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Without a network an error dialog appears and nothing starts.
                if (AppHelper
                        .isNetworkAvailable(activity)) {
                    final Intent activitySkiils = new Intent(
                            activity.getApplicationContext(),
                            LeaderBoardFilteredUserActivity.class);
                    // Passes the same Leader_board extra with value HomePage as the leaderboard
                    // tile in DemoMaskFragment.
                    activitySkiils.putExtra("Leader_board",
                            "HomePage");
                    activity.startActivity(activitySkiils);
                } else {
                    AppHelper
                            .showErrorDialog(activity,
                                    activity.getString(R.string.internet_connect_error));
                }
            }
        });
        // Built after the listeners are set, but they use it only at click time through
        // openCourses.
        courseSearcher = new CourseDatabase(activity.getApplicationContext());
        return mainView;
    }

    private void bindViews(final View v) {
        learningLayout = (LinearLayout) v.findViewById(R.id.learning_layout);
        presentationLayout = (LinearLayout) v.findViewById(R.id.presentation_layout);
        processLayout = (LinearLayout) v.findViewById(R.id.process_layout);
    }

    /**
     * Maps a tile to a course category by index: it reads the matching code and label, logs an
     * analytics event with the label, and opens the category with search type vehicle.
     */
    private class CourseClickListener implements View.OnClickListener {

        int position;

        CourseClickListener(final int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            final String searchCode = AppHelper.courseTypeKeys[position];
            final String searchName = AppHelper.courseTypeLabels[position];
            final String searchType = "vehicle";
            MlearningApplication.getInstance().trackEvent(GaEventKeys.exploreLabel, searchName);
            openCourses(searchCode, searchName, searchType);
        }
    }

    /**
     * Opens the database, asks whether browse results exist for the type and code, and either
     * starts BrowseCoursesActivity with the three values as extras or shows a short toast naming
     * the category. finishTransaction follows either branch, matching the earlier
     * openWritableDatabase.
     */
    private void openCourses(final String searchCode, final String searchName, final String searchType) {
        courseSearcher.openWritableDatabase();
        if (courseSearcher.hasBrowseResults(searchType, searchCode)) {
            final Intent intent = new Intent(activity, BrowseCoursesActivity.class);
            intent.putExtra("SEARCH_TYPE", searchType);
            intent.putExtra("SEARCH_CODE", searchCode);
            intent.putExtra("SEARCH_NAME", searchName);
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, activity.getString(R.string.no_courses_for) + " " + searchName, Toast.LENGTH_SHORT).show();
        }
        courseSearcher.finishTransaction();
    }

    @Override
    public void onAttach(final Context a) {
        super.onAttach(a);
        // Runs before onCreate, so activity is set from the start; a host Context that is not an
        // Activity throws ClassCastException here.
        activity = (Activity) a;
    }

}
