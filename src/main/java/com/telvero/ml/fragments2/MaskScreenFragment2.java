/*
 * Shows a four-tile menu whose labels, icons and click targets depend on three static mode flags:
 * leelaMode, classroomMode and assignedMode. newInstance sets these flags together with the host
 * pager and adapter. Each tile either opens a course category after checking the local course
 * database, starts an activity, or switches the shared pager to a page holding a given fragment
 * type, sometimes also choosing a sub-tab there. With every flag false, the layout's own styling
 * is kept and the tiles go to the learning explore tab, the LMS page, the OJE home and the work
 * screen. Because this state is static, newInstance must run before the view is built, and the
 * flags apply to every instance.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.BrowseCoursesActivity;
import com.telvero.ml.activities.MyWorkActivity;
import com.telvero.ml.activities.OJEHomeActivity;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.utils.CourseDatabase;
import com.telvero.ml.view.MCTextViewLatoBlack;

public class MaskScreenFragment2 extends BaseFragment {

    private Activity activity;
    private LinearLayout digitalLibLayout, trainingCalLayout, ojeLayout, myPerfLayout;
    private static ViewPager pager;
    private static MainDrawerActivity.TabPagerAdapter pagerAdapter;
    private CourseDatabase courseSearcher;

    /**
     * Defaults to true, so a fragment built without newInstance acts as in leela mode. The flags
     * are boxed, so a null passed to newInstance throws NullPointerException wherever bindViews or
     * a handler unboxes it.
     */
    private static Boolean leelaMode = true;
    private static Boolean classroomMode = false;
    private static Boolean assignedMode = false;

    public MaskScreenFragment2() {
    }

    public static MaskScreenFragment2 newInstance(final ViewPager v, final MainDrawerActivity.TabPagerAdapter p1, final Boolean leelaModeLocal,
                                                  final Boolean classroomModeLocal, final Boolean assignedModeLocal) {
        // Stored in static fields shared by all instances; the returned fragment holds no
        // arguments of its own.
        pager = v;
        pagerAdapter = p1;
        leelaMode = leelaModeLocal;
        classroomMode = classroomModeLocal;
        assignedMode = assignedModeLocal;
        return new MaskScreenFragment2();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View mainView = inflater.inflate(R.layout.fragment_mask_screen_tf, container, false);
        bindViews(mainView);

        digitalLibLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // assignedMode is tested before leelaMode here, while applyMenuStyle tests
                // leelaMode first. For example, with both true this tile opens the COURSES
                // category while the menu shows the leela labels.
                if (assignedMode) {
                    openCourses("COURSES", "CourseWare", "vehicle");
                } else if (leelaMode){
                    openCourses("AUDIO_VIDEO", "AuDO-VDO", "vehicle");
                }else {
                    // No mode set: selects the LearningTabFragment page and opens its explore tab;
                    // the loop does not stop at a match, so the last matching page wins.
                    for (int i = 0; i < pagerAdapter.getCount(); i++) {
                        if (pagerAdapter.getFragmentAt(i) instanceof LearningTabFragment){
                            pager.setCurrentItem(i);
                            ((LearningTabFragment)pagerAdapter.getFragmentAt(i)).showExploreTab();
                        }
                    }
                }
            }
        });

        trainingCalLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // In leela or assigned mode this tile leads to the learning explore tab, the same
                // target the first tile uses with no mode. Otherwise it selects the
                // LmsPageFragment page.
                if (leelaMode || assignedMode) {
                    for (int i = 0; i < pagerAdapter.getCount(); i++) {
                        if (pagerAdapter.getFragmentAt(i) instanceof LearningTabFragment){
                            pager.setCurrentItem(i);
                            ((LearningTabFragment)pagerAdapter.getFragmentAt(i)).showExploreTab();
                        }
                    }
                }else {
                    for (int i = 0; i < pagerAdapter.getCount(); i++) {
                        if (pagerAdapter.getFragmentAt(i) instanceof LmsPageFragment) {
                            pager.setCurrentItem(i);
                        }
                    }
                }
            }
        });

        ojeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Branch order decides the target. Leela or classroom mode shows the leaderboard
                // sub-tab, assigned mode alone starts MyWorkActivity, and no mode starts the OJE
                // home activity. For example, classroomMode and assignedMode both true take the
                // first branch.
                if (leelaMode || classroomMode){
                    for (int i = 0; i < pagerAdapter.getCount(); i++) {
                        if (pagerAdapter.getFragmentAt(i) instanceof LearningTabFragment){
                            pager.setCurrentItem(i);
                            ((LearningTabFragment)pagerAdapter.getFragmentAt(i)).showLeaderboardTab();
                        }
                    }
                } else if (assignedMode){
                 activity.startActivity(new Intent(activity , MyWorkActivity.class));
                }else {
                    final Intent ojeActivity = new Intent(activity.getApplicationContext(), OJEHomeActivity.class);
                    activity.startActivity(ojeActivity);
                }
            }
        });

        myPerfLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any set flag moves to the HomeTabChatFragment page; only with all three false
                // does this tile start MyWorkActivity.
                if (leelaMode || classroomMode || assignedMode){
                    for (int i = 0; i < pagerAdapter.getCount(); i++) {
                        if (pagerAdapter.getFragmentAt(i) instanceof HomeTabChatFragment){
                            pager.setCurrentItem(i);
                        }
                    }
                } else {
                    activity.startActivity(new Intent(activity , MyWorkActivity.class));
                }
            }
        });

        return mainView;
    }

    private void bindViews(final View v) {
        digitalLibLayout = (LinearLayout) v.findViewById(R.id.digital_lib_layout);
        trainingCalLayout = (LinearLayout) v.findViewById(R.id.training_cal_layout);
        ojeLayout = (LinearLayout) v.findViewById(R.id.oje_layout);
        myPerfLayout = (LinearLayout)v.findViewById(R.id.my_perf_layout);
        // Restyling happens only when a flag is set; otherwise the texts, images and backgrounds
        // stay as the layout defines them.
        if (leelaMode || classroomMode || assignedMode){
            applyMenuStyle(v);
        }
        // activity is already non-null here because onCreate, the only place this class assigns
        // it, runs before onCreateView.
        courseSearcher = new CourseDatabase(activity.getApplicationContext());
    }

    /**
     * The first true flag, checked in the order leelaMode, classroomMode, assignedMode, picks the
     * branch. Each branch changes only some views: classroom mode keeps the first title and first
     * two images from the layout, and assigned mode keeps the first image and every background.
     * The layout must contain all eight ids with these view types, or the casts fail.
     */
    void applyMenuStyle(final View v){
        MCTextViewLatoBlack menuTitle1, menuTitle2, menuTitle3, menuTitle4;
        ImageView menuImage1, menuImage2, menuImage3, menuImage4;
        menuTitle1 = (MCTextViewLatoBlack) v.findViewById(R.id.menuTitle1);
        menuTitle2 = (MCTextViewLatoBlack) v.findViewById(R.id.menuTitle2);
        menuTitle3 = (MCTextViewLatoBlack) v.findViewById(R.id.menuTitle3);
        menuTitle4 = (MCTextViewLatoBlack) v.findViewById(R.id.menuTitle4);

        menuImage1 = (ImageView) v.findViewById(R.id.menuImage1);
        menuImage2 = (ImageView) v.findViewById(R.id.menuImage2);
        menuImage3 = (ImageView) v.findViewById(R.id.menuImage3);
        menuImage4 = (ImageView) v.findViewById(R.id.menuImage4);

        if (leelaMode){
            menuTitle1.setText("Velmora Content");
            menuTitle2.setText("Quillon Standard Content");
            menuTitle3.setText("Leader Board");
            menuTitle4.setText("Disscussion Form");

            menuImage1.setImageResource(R.drawable.leela_content);
            menuImage2.setImageResource(R.drawable.leela_library);
            menuImage3.setImageResource(R.drawable.leela_leader_borad);
            menuImage4.setImageResource(R.drawable.leela_discussion_forum);
            // Leela mode paints all four tiles black; classroom mode below uses a theme color
            // resource instead.
            digitalLibLayout.setBackgroundColor(getResources().getColor(R.color.black));
            trainingCalLayout.setBackgroundColor(getResources().getColor(R.color.black));
            ojeLayout.setBackgroundColor(getResources().getColor(R.color.black));
            myPerfLayout.setBackgroundColor(getResources().getColor(R.color.black));
        } else if (classroomMode){
            menuTitle2.setText("Classroom Training");
            menuTitle3.setText("Leader Board");
            menuTitle4.setText("Disscussion Form");

            menuImage3.setImageResource(R.drawable.leela_leader_borad);
            menuImage4.setImageResource(R.drawable.leela_discussion_forum);
            digitalLibLayout.setBackgroundColor(getResources().getColor(R.color.brandix_theme_color));
            trainingCalLayout.setBackgroundColor(getResources().getColor(R.color.brandix_theme_color));
            ojeLayout.setBackgroundColor(getResources().getColor(R.color.brandix_theme_color));
            myPerfLayout.setBackgroundColor(getResources().getColor(R.color.brandix_theme_color));
        } else if (assignedMode){
            menuTitle1.setText("Assigned & Ongoing");
            menuTitle2.setText("Explore");
            menuTitle3.setText("Completed Courses");
            menuTitle4.setText("Disscussion Form");

            menuImage2.setImageResource(R.drawable.leela_library);
            menuImage3.setImageResource(R.drawable.compelete_course_white);
            menuImage4.setImageResource(R.drawable.leela_discussion_forum);
        }
    }

    /**
     * Checks the database for browse results of the type and code, then starts
     * BrowseCoursesActivity with them as extras or shows a toast naming the category.
     * finishTransaction follows both branches to close what openWritableDatabase began.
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
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Only calls super; unlike the other mask fragments the host is not stored here, so activity
     * stays null until onCreate.
     */
    @Override
    public void onAttach(final Context a) {
        super.onAttach(a);
    }

}
