/*
 * Shows a four-tile mask screen where each tile leads somewhere else. One tile opens a course
 * category after checking the local course database. One starts the leaderboard activity when the
 * network is up. Two switch the host view pager to the page holding a HashTagFragment. The pager
 * and its adapter live in static fields filled by newInstance, so that factory must run before any
 * tile is clicked, and its values are shared by every instance.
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

public class DemoMaskFragment extends BaseFragment {

    private Activity activity;
    private LinearLayout learningLayout, leaderboardLayout, taskLayout, botLayout;
    /**
     * Static, so the most recent newInstance call decides which pager every instance of this class
     * switches; the task and bot handlers read it directly.
     */
    private static ViewPager pager;
    private static MainDrawerActivity.TabPagerAdapter pagerAdapter;
    private CourseDatabase courseSearcher;

    public DemoMaskFragment() {
    }

    /**
     * Keeps both arguments in the static fields; the returned fragment itself carries no
     * arguments.
     */
    public static DemoMaskFragment newInstance(final ViewPager v, final MainDrawerActivity.TabPagerAdapter p1) {
        pager = v;
        pagerAdapter = p1;
        return new DemoMaskFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach, which the framework calls before onCreate, has already stored the host; this
        // reassigns it from getActivity.
        activity = getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View mainView = inflater.inflate(R.layout.demo_mask_screen, container, false);
        bindViews(mainView);
        // Index 1 picks the second entry of AppHelper's parallel course key and label arrays, so
        // both must hold at least two entries.
        learningLayout.setOnClickListener(new CourseClickListener(1));
        leaderboardLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Without a network only an error dialog with the internet error string appears
                // and no activity starts.
                if (AppHelper
                        .isNetworkAvailable(activity)) {
                    final Intent activitySkiils = new Intent(
                            activity.getApplicationContext(),
                            LeaderBoardFilteredUserActivity.class);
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
        taskLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // The loop keeps going after a match, so if several pages hold a HashTagFragment
                // the last one ends up selected; with none, the pager stays where it is.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    if (pagerAdapter.getFragmentAt(i) instanceof HashTagFragment) {
                        pager.setCurrentItem(i);
                    }
                }
            }
        });

        // Selects the same HashTagFragment page as the task tile.
        botLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    if (pagerAdapter.getFragmentAt(i) instanceof HashTagFragment) {
                        pager.setCurrentItem(i);
                    }
                }
            }
        });

        // Built after the listeners, but only openCourses uses it, and that runs at click time,
        // when it is already set.
        courseSearcher = new CourseDatabase(activity.getApplicationContext());
        return mainView;
    }

    private void bindViews(final View v) {
        learningLayout = (LinearLayout) v.findViewById(R.id.learning_layout);
        botLayout = (LinearLayout) v.findViewById(R.id.bot_layout);
        leaderboardLayout = (LinearLayout) v.findViewById(R.id.leaderboard_layout);
        taskLayout = (LinearLayout) v.findViewById(R.id.task_layout);
    }

    /**
     * Turns a fixed index into a course category: it reads the code and label at that index, logs
     * an analytics event with the label, then opens the category with search type vehicle.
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
     * Opens the database, then asks whether browse results exist for the type and code. It either
     * starts BrowseCoursesActivity with the three values as extras or shows a short toast of the
     * no-courses text plus the name. finishTransaction runs after both branches, so it stays
     * paired with openWritableDatabase; an exception before it would skip it.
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
        // The cast requires the host context to be an Activity; any other Context throws
        // ClassCastException.
        activity = (Activity) a;
    }

}
