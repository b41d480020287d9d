/*
 * Home overlay screen with four tiles that send the user elsewhere. One opens a course browse
 * screen for the first course type, one opens the leaderboard when online, and two switch the host
 * ViewPager to the chat or learning tab. The pager and its adapter are kept in static fields
 * filled by newInstance, so all instances share them and they must be set before any tile is
 * tapped. A CourseDatabase created in onCreateView checks whether the chosen type has courses
 * before the browse screen is started.
 */
package com.telvero.ml.fragments2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class HomeMaskFragment extends BaseFragment {
    private LinearLayout learningLayout,botLayout,leaderboardLayout,taskLayout;
    /**
     * Static, so the most recent newInstance call decides the pager and adapter for every instance
     * of this fragment.
     */
    private static ViewPager pager;
    private static MainDrawerActivity.TabPagerAdapter tabs;

    private Activity activity;
    private CourseDatabase courseSearchHelper;

    public HomeMaskFragment() {
    }

    public static HomeMaskFragment newInstance(ViewPager pgr,MainDrawerActivity.TabPagerAdapter tpg) {
        pager=pgr;
        tabs=tpg;
        HomeMaskFragment fragment = new HomeMaskFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already assigned this field from the context before onCreate runs.
        activity=getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.demo_mask_screen_up, container, false);
        bindViews(view);
        // Index 0 picks the first entry of the parallel AppHelper.courseTypeKeys and
        // courseTypeLabels arrays.
        botLayout.setOnClickListener(new IndexClickListener(0));
        leaderboardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppHelper.isNetworkAvailable(activity)) {
                    Intent intent;
                    intent=new Intent(activity.getApplicationContext(), LeaderBoardFilteredUserActivity.class);
                    intent.putExtra("Leader_board","HomePage");
                    activity.startActivity(intent);
                } else {
                    AppHelper.showErrorDialog(activity,activity.getString(R.string.internet_connect_error));
                }
            }
        });
        taskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loop does not stop at the first match. If several tabs hold a
                // HomeTabChatFragment the pager ends on the last one, and with none the tap does
                // nothing.
                for (int i = 0; i < tabs.getCount(); i++) {
                    Fragment fragment = tabs.getFragmentAt(i);
                    if(fragment instanceof HomeTabChatFragment) {
                        pager.setCurrentItem(i);
                    }
                }
            }
        });
        learningLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same search as the task tile, but for a LearningTabFragment, with the same
                // last-match behaviour.
                for (int i = 0; i < tabs.getCount(); i++) {
                    Fragment fragment = tabs.getFragmentAt(i);
                    if(fragment instanceof LearningTabFragment) {
                        pager.setCurrentItem(i);
                    }
                }
            }
        });

        courseSearchHelper = new CourseDatabase(activity.getApplicationContext());
        return view;
    }

    private void bindViews(View view) {
        learningLayout= (LinearLayout) view.findViewById(R.id.learning_layout);
        botLayout=(LinearLayout) view.findViewById(R.id.bot_layout);
        leaderboardLayout=(LinearLayout) view.findViewById(R.id.leaderboard_layout);
        taskLayout=(LinearLayout) view.findViewById(R.id.task_layout);
    }

    /**
     * Holds an index into the parallel courseTypeKeys and courseTypeLabels arrays, so it must be
     * within the bounds of both.
     */
    private class IndexClickListener implements View.OnClickListener {
        int index;

        IndexClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            String type = AppHelper.courseTypeKeys[index];
            String name = AppHelper.courseTypeLabels[index];

            MlearningApplication.getInstance().trackEvent(GaEventKeys.exploreLabel, name);
            openCourses(type, name, "vehicle");
        }
    }

    /**
     * Callers pass the course type key as code and the literal "vehicle" as type. The database is
     * opened before the lookup and finishTransaction runs after either branch, so the pair stays
     * balanced whether the screen starts or the toast shows.
     */
    private void openCourses(String code, String name, String type) {
        courseSearchHelper.openWritableDatabase();
        if (courseSearchHelper.hasBrowseResults(type, code)) {
            Intent intent = new Intent(activity, BrowseCoursesActivity.class);
            intent.putExtra("SEARCH_TYPE", type);
            intent.putExtra("SEARCH_CODE", code);
            intent.putExtra("SEARCH_NAME", name);
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, activity.getString(R.string.no_courses_for) + " " + name, Toast.LENGTH_SHORT).show();
        }
        courseSearchHelper.finishTransaction();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }
}
