/*
 * Course overlay screen with two tiles. The assigned tile logs an analytics event and opens the
 * course browse screen for the first course type, and the completed tile opens the
 * completed-courses screen. Like the home overlay, it keeps the pager and tab adapter in static
 * fields set by newInstance. Both tiles use one listener class that picks the action from the
 * clicked view's id.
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
import com.telvero.ml.activities.CompletedCoursesActvity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.GaEventKeys;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.utils.CourseDatabase;

public class VistaraMaskFragment extends BaseFragment {
    private static ViewPager pager;
    private static MainDrawerActivity.TabPagerAdapter tabs;
    private LinearLayout assignedLayout,completedLayout;
    private Activity activity;
    private CourseDatabase courseSearchHelper;

    public VistaraMaskFragment() {
    }

    public static VistaraMaskFragment newInstance(ViewPager pgr, MainDrawerActivity.TabPagerAdapter tpg) {
        pager=pgr;
        tabs=tpg;
        VistaraMaskFragment fragment = new VistaraMaskFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.vistara_mask_screen, container, false);
        bindViews(view);

        // Two instances of the same listener class are used; the view id, not the instance,
        // selects the branch, so a view with any other id is ignored.
        assignedLayout.setOnClickListener(new CourseClickListener());
        completedLayout.setOnClickListener(new CourseClickListener());
        courseSearchHelper = new CourseDatabase(activity.getApplicationContext());
        return view;
    }


    private class CourseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.assigned_course:
                    // Index 0 of the parallel key and label arrays, the first course type.
                    String type = AppHelper.courseTypeKeys[0];
                    String name = AppHelper.courseTypeLabels[0];

                    MlearningApplication.getInstance().trackEvent(GaEventKeys.exploreLabel, name);
                    openCourses(type, name, "vehicle");
                    break;
                case R.id.completed_course:
                    Intent completedIntent=new Intent(activity, CompletedCoursesActvity.class);
                    startActivity(completedIntent);
                    break;
            }
        }
    }

    private void bindViews(View view) {
        assignedLayout= (LinearLayout) view.findViewById(R.id.assigned_course);
        completedLayout=(LinearLayout) view.findViewById(R.id.completed_course);
    }

    /**
     * Opens the database, checks for browse results for the given type and code, and shows a
     * no-courses toast when there are none. finishTransaction then closes the pair after either
     * branch.
     */
    private void openCourses(String code, String name, String type) {
        courseSearchHelper.openWritableDatabase();
        if (courseSearchHelper.hasBrowseResults(type, code)) {
            Intent intent = new Intent(activity, BrowseCoursesActivity.class);
            intent.putExtra("SEARCH_TYPE", type);
            intent.putExtra("SEARCH_CODE", code);
            intent.putExtra("SEARCH_NAME", name);

        } else {
            Toast.makeText(activity, activity.getString(R.string.no_courses_for) + " " + name, Toast.LENGTH_SHORT).show();
        }
        courseSearchHelper.finishTransaction();

        // The browse screen is then started with the IS_COURSE_ACTION and isFromVistaraAssigned
        // flags set to true.
        Intent intent = new Intent(activity, BrowseCoursesActivity.class);
        intent.putExtra("IS_COURSE_ACTION", true);
        intent.putExtra("isFromVistaraAssigned", true);
        activity.startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }
}
