/*
 * Runs the learning home screen: a horizontal strip of course cards above a tab pager whose
 * updates, explore and leaderboard tabs appear only when their feature flags in AppPreferences are
 * 1. Course cards come either from the local session database through loadCoursesLocally or from
 * the my-page API through refreshMyCourses. The API response is written to preferences and the
 * database on a SyncTask thread by saveSyncData, processCourses and updateCourseDb. Both paths end
 * in displayCourses, which orders the cards and posts the adapter change to the UI thread. The
 * activity captured in onAttach, the static swipeRefresh and the tabKeys list built in setupTabs
 * are read throughout.
 */
package com.telvero.ml.fragments2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.activities.BrowseCoursesActivity;
import com.telvero.ml.activities.ExploreCoursesFilterActivity;
import com.telvero.ml.activities.WriteReviewActivity;
import com.telvero.ml.adapters2.CourseCardAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.GaEventKeys;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.customviews.CustomSwipeRefreshLayout;
import com.telvero.ml.customviews.FirstItemOffsetDecoration;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.dbpojo.CatalogItemPojo;
import com.telvero.ml.dbpojo.ProfileSummary;
import com.telvero.ml.pojo.CourseDetailNew;
import com.telvero.ml.pojo.SnippetSettingsPojo;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.CourseDatabase;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.utils.NonSwipeableViewPager;
import com.telvero.ml.vo.dashboard.CourseSections;
import com.telvero.ml.vo.dashboard.DashboardData;
import com.telvero.ml.vo.dashboard.FlashCardSettings2;
import com.telvero.ml.vo.dashboard.SessionKey;
import com.telvero.ml.vo.dashboard.SnippetDetail;
import com.telvero.ml.vo.dashboard.SnippetSettings2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnRefreshListener, but pull-to-refresh is routed through the anonymous listener set
 * in onCreateView, which posts refreshRunnable.
 */
public class LearningTabFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in onAttach. It must be non-null before onCreate, which uses it to reach the application
     * object.
     */
    private Activity activity;
    private MlearningApplication application;
    private RecyclerView coursesList;
    private CourseCardAdapter courseAdapter;
    public List<CourseDetailNew> courses;
    /**
     * Static, so every instance shares the layout assigned by the most recent onCreateView. The
     * refresh runnable and the network callbacks all stop refreshing on this one object.
     */
    public static CustomSwipeRefreshLayout swipeRefresh;
    private TextView viewAll;
    private TextView cardPosition;
    private String[] tabTitles;
    private NonSwipeableViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private FloatingActionButton actionButton;

    private boolean tabLoaded;
    private LearningUpdatesFragment updatesFragment;
    private ExploreFragment exploreFragment;
    private LeaderboardFragment leaderboardFragment;
    /**
     * When false, the response callback of refreshMyCourses skips hiding the progress dialog.
     * loadCoursesLocally clears it around its own call to refreshMyCourses.
     */
    private boolean refreshing = true;
    private AppBarLayout appBar;
    /**
     * Buckets rebuilt on every displayCourses call. The "View all" click handler reads them later
     * to rebuild allCourses.
     */
    private ArrayList<CourseDetailNew> ongoingCourses, onDemandCourses, snippetCourses, surveyCourses;
    /**
     * The last merged survey, ongoing and assigned list from the server. onResume passes it to
     * updateCourseDb again when MlearningApplication.connectedFlag is set.
     */
    private ArrayList<CourseDetailNew> ongoingList = new ArrayList<CourseDetailNew>();
    /**
     * The ordered list handed to the card adapter. displayCourses replaces it, and the "View all"
     * click handler replaces it again.
     */
    private ArrayList allCourses;
    /**
     * False while the card strip is being dragged. The app bar offset listener then keeps
     * pull-to-refresh disabled, so a horizontal drag is not taken as a pull.
     */
    private boolean appBarExpandable = true;
    private Handler handler = new Handler();
    /**
     * Set by showExploreTab or showLeaderboardTab. The next setUserVisibleHint(true) selects
     * pendingTabIndex again, for the case where the switch was requested while this fragment was
     * hidden.
     */
    private Boolean pendingTabSwitch = false;
    private int pendingTabIndex;
    /**
     * Posted on each pull. If the indicator is spinning, it turns it off, reloads courses and the
     * current tab, and reschedules itself after one second. The rescheduled run normally finds the
     * indicator off, clears it again and stops rescheduling.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // A run that finds the indicator already off only clears it. That is how the
                // one-second repost ends.
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                    if (AppHelper.isNetworkAvailable(activity)) {
                        // Courses are refetched only when the assigned-and-ongoing feature is on.
                        // The current tab is reloaded either way.
                        if (AppPreferences.getPrefInt("ASSIGN_AND_ONGOING_STATUS") == 1)
                            refreshMyCourses();

                        // getCurrentTabKey returns "" when no tab exists, so none of the branches
                        // below match and only the course refresh happens.
                        String currFragment = getCurrentTabKey();
                        if (currFragment.contentEquals(tabTitles[0])) {
                            if (updatesFragment != null)
                                updatesFragment.loadPage(0, false, true);
                        } else if (currFragment.contentEquals(tabTitles[1])
                                && AppPreferences.getPrefInt("EXPLORE_STATUS") == 1) {
                            if (exploreFragment != null)
                                exploreFragment.fetchFromNetwork();
                        } else if (currFragment.contentEquals(tabTitles[2])
                                && AppPreferences.getPrefInt("LEADERBOARD_STATUS") == 1
                                && leaderboardFragment != null) {
                            leaderboardFragment.fetchLeaderboard();
                        }
                    } else {
                        AppHelper.stopRefreshing(swipeRefresh);
                        Toast.makeText(getActivity(), getString(R.string.internet_connect_error),
                                Toast.LENGTH_SHORT).show();
                    }
                    // Reposted even in the offline branch. The next run then sees the indicator
                    // off and ends the cycle.
                    handler.postDelayed(this, 1000);
                } else
                    swipeRefresh.setRefreshing(false);

            } catch (Exception ex1) {
                ThrowableExtension.printStackTrace(ex1);
            }
        }
    };
    /**
     * Holds tab titles in the same order the tabs were added to pagerAdapter, so indexOf(title)
     * gives that tab's pager position. The result is -1 for a tab whose feature is off.
     */
    private ArrayList<String> tabKeys = new ArrayList<>();

    /**
     * Fixes the three tab titles used as keys everywhere else, and creates an empty course list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The indexes are fixed: 0 is updates, 1 is explore and 2 is leaderboard. getCurrentTabKey
        // and each branch on the current tab rely on this order.
        tabTitles = new String[3];
        tabTitles[0] = getString(R.string.learning_updates);
        tabTitles[1] = getString(R.string.learning_explore);
        tabTitles[2] = getString(R.string.learning_leader);

        application = (MlearningApplication) activity.getApplication();
        courses = new ArrayList<>();

        // Offline start only: a section completion notice is raised from stored state through
        // AppPreferences.
        if (!AppHelper.isNetworkAvailable(activity)) {
            AppPreferences.notifyIfSectionCompleted(activity);
        }
    }

    /**
     * Builds the view and wires four listeners: the app bar offset, the swipe layout, the card
     * strip scroll and the pager page change. It then triggers the first load when this page is
     * the first tab page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_learning_tab, container, false);

        appBar = (AppBarLayout)view.findViewById(R.id.appbar);
        appBar.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int viz) {
            }

        });
        // Pull-to-refresh is allowed only when the offset is 0 (bar fully expanded), the strip is
        // not being dragged, and the current tab reports isAtTop. Any other offset disables it.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // Non zero means appBar isn't fully expanded
                if(i == 0 && appBarExpandable) {
                    // A null pagerAdapter enables refresh instead of asking isCurrentTabLoaded.
                    // setupTabs normally creates the adapter before the bar can move.
                    if(pagerAdapter != null && !isCurrentTabLoaded())
                        swipeRefresh.setEnabled(false);
                    else
                        swipeRefresh.setEnabled(true);
                } else
                    swipeRefresh.setEnabled(false);
            }
        });
        swipeRefresh = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Posting rather than calling directly lets the layout finish its refresh state
                // change before the runnable reads isRefreshing.
                handler.post(refreshRunnable);
            }
        });
        // Failures while tinting the refresh spinner are swallowed, leaving its default colours.
        try {
            applyThemeColors(swipeRefresh);
        } catch (Exception ex) {

        }
        coursesList = (RecyclerView) view.findViewById(R.id.learning_courses_list);

        actionButton = (FloatingActionButton) view.findViewById(R.id.btnFloatingAction);
        // An empty or unparsable THEME_COLOR makes Color.parseColor throw, and the catch falls
        // back to the darkish_purple resource. The tab layout below uses the same pattern.
        try {
            actionButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR"))));
        } catch (Exception e) {
            actionButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.darkish_purple)));
        }
        // The icon is tinted white_two with SRC_IN, so only its opaque pixels take the colour.
        Drawable drawable = actionButton.getDrawable();
        drawable.setColorFilter(getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        actionButton.setImageDrawable(drawable);

        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        coursesList.setLayoutManager(horizontalLayoutManagaer);
        // A 20 dp inset for the first card, converted to pixels. On a 3.0 density display this is
        // 60 px.
        int offsetPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        coursesList.addItemDecoration(new FirstItemOffsetDecoration(offsetPx));

        // Disable pull-to-refresh while the course list is being dragged
        coursesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any state other than DRAGGING, including SETTLING after a fling, re-allows app
                // bar driven refresh.
                boolean isDragging = newState == RecyclerView.SCROLL_STATE_DRAGGING;
                appBarExpandable = !isDragging;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        viewPager = (NonSwipeableViewPager) view.findViewById(R.id.viewpager);
        // Must run after actionButton is found, because setupTabs hides the button and sets its
        // click handler.
        setupTabs(appBar);

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        try {
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")));
            tabLayout.setTabTextColors(getResources().getColor(R.color.apply_tab_text_color), Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")));
        } catch (Exception e) {
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.darkish_purple));
            tabLayout.setTabTextColors(getResources().getColor(R.color.apply_tab_text_color), getResources().getColor(R.color.darkish_purple));
        }

        // Called after setupTabs has set the adapter, so the tabs are built from the adapter's
        // page titles.
        tabLayout.setupWithViewPager(viewPager);

        // On each tab change: the updates tab hides the action button and expands the bar. The
        // other tabs show the button and collapse the bar, unless the card strip is GONE, in which
        // case the bar is expanded.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                if (getCurrentTabKey().equals(tabTitles[0])) {
                    actionButton.setVisibility(View.GONE);
                    appBar.setExpanded(true, true);
                } else if (getCurrentTabKey().equals(tabTitles[1])) {
                    if(coursesList.getVisibility() == View.GONE)
                        appBar.setExpanded(true, true);
                    else
                        appBar.setExpanded(false, true);
                    actionButton.setVisibility(View.VISIBLE);
                } else {
                    if(coursesList.getVisibility() == View.GONE)
                        appBar.setExpanded(true, true);
                    else
                        appBar.setExpanded(false, true);
                    actionButton.setVisibility(View.VISIBLE);
                }
            }
        });

        cardPosition = (TextView) view.findViewById(R.id.card_position);
        cardPosition.setVisibility(View.GONE);

        viewAll = (TextView) view.findViewById(R.id.view_all);
        MlearningUtils.applyThemeColorToText(activity, viewAll);

        // When this page is the first tab page, the load starts here. Otherwise setUserVisibleHint
        // starts it once the page becomes visible.
        if (activity != null && AppPreferences.getMyFirstTabPage(activity)
                .equals("HomeTabLearningFragment")) {
            tabLoaded = false;
            loadIfVisible(true);
        }

        return view;
    }

    /**
     * Selects the leaderboard tab and collapses the bar now, and records the request so it is
     * applied again on the next show. If the tab is absent, the index is -1.
     */
    public void showLeaderboardTab() {
        pendingTabIndex = tabKeys.indexOf(tabTitles[2]);
        viewPager.setCurrentItem(pendingTabIndex);
        appBar.setExpanded(false);
        pendingTabSwitch = true;
    }


    /**
     * Same as showLeaderboardTab for the explore tab.
     */
    public void showExploreTab() {
        pendingTabIndex = tabKeys.indexOf(tabTitles[1]);
        viewPager.setCurrentItem(pendingTabIndex);
        appBar.setExpanded(false);
        pendingTabSwitch = true;

    }
    /**
     * Throws a NullPointerException if the matching tab fragment field is null. The offset
     * listener is the caller, and it checks pagerAdapter first.
     */
    private boolean isCurrentTabLoaded()
    {
        if(getCurrentTabKey().equals(tabTitles[0])) {
            return updatesFragment.isAtTop();
        } else if(getCurrentTabKey().equals(tabTitles[1])) {
            return exploreFragment.isAtTop();
        } else if(getCurrentTabKey().equals(tabTitles[2])) {
            return leaderboardFragment.isAtTop();
        }
        return false;
    }
    /**
     * Called by the pager that hosts this fragment. It can run before onAttach, so every step
     * checks activity or relies on pendingTabSwitch.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Skipped for the first tab page, which onCreateView already loaded.
        if (activity != null && isVisibleToUser && !AppPreferences.getMyFirstTabPage(activity)
                .equals("HomeTabLearningFragment")) {
            loadIfVisible(isVisibleToUser);
        }

        // A tab switch requested while hidden is applied on the next show and selects the
        // requested tab.
        if(isVisibleToUser && pendingTabSwitch) {
            pendingTabSwitch = false;
            viewPager.setCurrentItem(pendingTabIndex);
            appBar.setExpanded(false);
        }

    }

    /**
     * Keeps the host activity in a field for later calls, including those from background threads.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.activity = (Activity) context;
    }

    /**
     * Applies changes made in other screens: a submitted survey or an unenrolled course forces a
     * course refresh, and a restored connection reapplies the last server list. It also opens a
     * pending review and records which tab class sits first.
     */
    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences pref = activity.getSharedPreferences(activity.getPackageName(), activity.MODE_PRIVATE);
        boolean surveySubmitVal = pref.getBoolean(AppHelper.surveySubmitKey, false);
        boolean courseUnenrollVal = pref.getBoolean(AppHelper.courseUnenrollKey, false);
        SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName(), activity.MODE_PRIVATE).edit();
        // The survey flag is cleared only when the refresh actually runs. With the feature off, it
        // stays set.
        if (surveySubmitVal && AppPreferences.getPrefInt("ASSIGN_AND_ONGOING_STATUS") == 1) {
            refreshMyCourses();
            editor.putBoolean(AppHelper.surveySubmitKey, false);
            editor.apply();
        }
        MlearningApplication.getInstance().showMessage(QgEventKeys.myCoursesScreen);
        MlearningApplication.getInstance().trackScreenView(GaEventKeys.homeLabel);
        try {
            // connectedFlag is cleared before use, so one reconnection triggers only one update.
            if (MlearningApplication.connectedFlag) {
                MlearningApplication.connectedFlag = false;
                updateCourseDb(ongoingList);
            }
            if (courseUnenrollVal && AppPreferences.getPrefInt("ASSIGN_AND_ONGOING_STATUS") == 1) {
                refreshMyCourses();
                pref.edit().putBoolean(AppHelper.courseUnenrollKey, false).apply();
            }

        } catch (Exception ex1) {
            ThrowableExtension.printStackTrace(ex1);
        }

        // A completed course that has not been reviewed, with location "F", opens the review
        // screen.
        try {
            application.getSessionManager().openWritableDatabase();
            final ProfileSummary profileSummary = application.getSessionManager().findCompletedCourseNotReviewed();
            if (profileSummary != null) {
                if ("F".equals(profileSummary.getLocation())) {
                    openWriteReview(profileSummary.getEmail(), "" + profileSummary.getStartYear());
                }
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        // pagerAdapter is created in onCreateView, which runs before onResume. With no tabs,
        // getFragmentAt returns a plain Fragment and no preference is written.
        if (pagerAdapter.getFragmentAt(0) instanceof LearningUpdatesFragment)
            AppPreferences.setLearningFirstTab(activity, "learning_update_fragment");
        else if (pagerAdapter.getFragmentAt(0) instanceof ExploreFragment)
            AppPreferences.setLearningFirstTab(activity, "learning_explore_fragment");
        else if (pagerAdapter.getFragmentAt(0) instanceof LeaderboardFragment)
            AppPreferences.setLearningFirstTab(activity, "learning_leader_fragment");
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Runs the course load at most once while tabLoaded is true. The explore auto-select below
     * runs on every call.
     */
    private void loadIfVisible(boolean isVisible) {
        if (activity != null && isVisible && !tabLoaded) {
            courses = new ArrayList<>();
            // The first network sync of the first tab page happens once, tracked by isMyPageSync.
            // Later loads read the local database, which also refreshes when online.
            if (AppPreferences.getMyFirstTabPage(activity)
                    .equals("HomeTabLearningFragment") && !AppPreferences.isMyPageSync(activity)) {
                if (AppPreferences.getPrefInt("ASSIGN_AND_ONGOING_STATUS") == 1) {
                    refreshMyCourses();
                    AppPreferences.setMyPageSync(activity, true);
                } else
                    loadCoursesLocally();
            } else
                loadCoursesLocally();
            // Set even if the load failed, so a retry needs tabLoaded to be reset, as onCreateView
            // does.
            tabLoaded = true;
        }

        if(viewPager != null) {
            try {
                // With explore on and MASK_CODE equal to "1000", ignoring case, the explore tab is
                // selected after layout. The bar collapses when the card strip is visible.
                if (AppPreferences.getPrefInt("EXPLORE_STATUS") == 1 && AppPreferences.getPrefOrEmpty("MASK_CODE").equalsIgnoreCase("1000")) {
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(tabKeys.indexOf(tabTitles[1]));

                            if (coursesList.getVisibility() == View.VISIBLE)
                                appBar.setExpanded(false, true);
                            else
                                appBar.setExpanded(true, true);
                        }
                    });
                }
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }
    }

    /**
     * Adds one tab for each enabled feature, in the fixed order updates, explore, leaderboard, and
     * keeps tabKeys in step with the adapter. For example, with only explore and leaderboard
     * enabled, explore is position 0 and leaderboard is position 1.
     */
    private void setupTabs(AppBarLayout appBar) {


        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());

        if (hasPeerUpdatesEnabled()) {
            // Called through the field's type. The static factory result replaces the field.
            updatesFragment = updatesFragment.newInstance(activity);
            pagerAdapter.addTab(updatesFragment, tabTitles[0]);
            tabKeys.add(tabTitles[0]);
        }

        if (AppPreferences.getPrefInt("EXPLORE_STATUS") == 1) {
            exploreFragment = ExploreFragment.newInstance(activity);
            pagerAdapter.addTab(exploreFragment, tabTitles[1]);
            tabKeys.add(tabTitles[1]);
        }

        if (AppPreferences.getPrefInt("LEADERBOARD_STATUS") == 1) {
            leaderboardFragment = leaderboardFragment.newInstance(activity);
            pagerAdapter.addTab(leaderboardFragment, tabTitles[2]);
            tabKeys.add(tabTitles[2]);
        }

        viewPager.setAdapter(pagerAdapter);
        // Keeps every tab alive, so the fragment fields stay attached and their isAtTop and fetch
        // methods can be called at any time.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        // Same explore auto-select as loadIfVisible, posted so it runs after the adapter has
        // attached.
        if (AppPreferences.getPrefInt("EXPLORE_STATUS") == 1 && AppPreferences.getPrefOrEmpty("MASK_CODE").equalsIgnoreCase("1000")){
            viewPager.post(new Runnable()
            {
                @Override
                public void run()
                {
                    viewPager.setCurrentItem(tabKeys.indexOf(tabTitles[1]));
                }
            });
        }
        // The button starts hidden and only onPageSelected shows it. Its click acts on the current
        // tab: explore opens the filter screen, leaderboard opens the full leaderboard, and
        // updates does nothing.
        actionButton.setVisibility(View.GONE);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getCurrentTabKey().equals(tabTitles[1])) {
                    Intent intent = new Intent(activity, ExploreCoursesFilterActivity.class);
                    startActivity(intent);
                } else if (getCurrentTabKey().equals(tabTitles[2])) {
                    if (leaderboardFragment != null) {
                        leaderboardFragment.openLeaderboard();
                    }
                }
            }
        });
    }

    /**
     * The updates tab appears if any one of the peer updates, trending or recommended features is
     * on.
     */
    private boolean hasPeerUpdatesEnabled() {
        return AppPreferences.getPrefInt("PEER_UPDATES_STATUS") == 1
                || AppPreferences.getPrefInt("TRENDING_STATUS") == 1
                || AppPreferences.getPrefInt("RECOMMENDED_STATUS") == 1;
    }


    /**
     * Builds the card list from the local database and the stored survey file, shows it, and then
     * starts a network refresh when online.
     */
    private void loadCoursesLocally() {
        ArrayList<CourseDetailNew> ongoingCourses = new ArrayList<>();
        ArrayList<CourseDetailNew> assignedCourses = new ArrayList<>();
        try {
            ongoingCourses = application.getSessionManager().getOngoingCourses();
            // drop snippet courses whose end date has passed
            for (int i = 0; i < ongoingCourses.size(); i++) {
                // Expired snippet courses are removed in place and marked complete. The index is
                // stepped back after each removal so the next course is not skipped.
                if (ongoingCourses.get(i).getmCourseType().equalsIgnoreCase("ongoing_snippet")) {
                    ArrayList<SnippetSettingsPojo> snippetSettingsPojos = application.getSessionManager().getSnippetSettings(Integer.parseInt(ongoingCourses.get(i).getmCourseID()));
                    if (snippetSettingsPojos != null && snippetSettingsPojos.size() > 0) {
                        if (isExpired(snippetSettingsPojos.get(0).getEndDate() + " " + snippetSettingsPojos.get(0).getEndtime())) {
                            ongoingCourses.remove(i);
                            i--;
                            application.getSessionManager().saveCourseCompletion(snippetSettingsPojos.get(0).getCourseId());
                        }
                    }
                }
            }
            assignedCourses = application.getSessionManager().getAssignedCourses();
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        } finally {
            application.getSessionManager().finishTransaction();
        }
        // Assigned courses that share an ID with an ongoing course are dropped. For example,
        // ongoing IDs {5, 7} and assigned IDs {7, 9} leave assigned as {9}.
        List<CourseDetailNew> temp = new ArrayList<>();
        for (CourseDetailNew courseDetailNew : ongoingCourses) {
            for (CourseDetailNew courseDetailNew1 : assignedCourses)
                if (courseDetailNew.getmCourseID().equals(courseDetailNew1.getmCourseID())) {
                    temp.add(courseDetailNew1);
                }
        }

        assignedCourses.removeAll(temp);

        ArrayList<CourseDetailNew> allCourses = new ArrayList<>();

        // An ongoing course is hidden when its profile summary is "100" with location "T". A
        // course with no profile row is always kept. A database error skips only that course.
        for (int i = 0; i < ongoingCourses.size(); i++) {
            CourseDetailNew ongoingCourse = ongoingCourses.get(i);
            ProfileSummary courseProfile = null;
            try {
                application.getSessionManager().openWritableDatabase();
                courseProfile = application.getSessionManager().getLpView(Integer.valueOf(Integer.parseInt(ongoingCourse.getmCourseID())));
                if (courseProfile != null) {
                    if (!(("100".equals(courseProfile.getSummary()) && "T".equals(courseProfile.getLocation()))))
                        allCourses.add(ongoingCourse);
                } else
                    allCourses.add(ongoingCourse);
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }


        for (CourseDetailNew course : assignedCourses) {
            allCourses.add(course);
        }
        // Surveys saved by processCourses are re-typed as "SURVEY" and given the survey name as
        // title, so displayCourses buckets them like server surveys.
        List<CourseDetailNew> surveyCourseList = LocalContentStore.readCourseDetailList(activity);
        for(CourseDetailNew course: surveyCourseList) {
            course.setmCourseType("SURVEY");
            course.setmCourseTitle(course.getSurvey_name());
        }
        allCourses.addAll(surveyCourseList);

        displayCourses(allCourses);

        // The online refresh runs with refreshing false, so its response callback leaves the
        // progress dialog shown.
        if ((AppHelper.isNetworkAvailable(activity)) && AppPreferences.getPrefInt("ASSIGN_AND_ONGOING_STATUS") == 1) {
            refreshing = false;
            refreshMyCourses();
            refreshing = true;
        }
    }

    /**
     * Fetches the my-page dashboard. An active user's data is stored by SyncTask, and other
     * statuses show a dialog. Offline, it falls back to loadCoursesLocally, and each of the two
     * methods checks the network before calling the other.
     */
    public void refreshMyCourses() {
        if (AppHelper.isNetworkAvailable(activity)) {
            final String urlFragment = ApiConstants.myPageUrl;
            ApiInterface apiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);
            Call<DashboardData> dashboardCall = apiInterface.getMyCoursesData(urlFragment);
            // The dialog is shown before the request, and each callback path tries to stop the
            // refresh indicator.
            AppPreferences.showProgressDialog(activity, "");
            dashboardCall.clone().enqueue(new Callback<DashboardData>() {
                @Override
                public void onResponse(Call<DashboardData> call, Response<DashboardData> response) {
                    AppHelper.stopRefreshing(swipeRefresh);
                    // hideProgressDialog is skipped while refreshing is false.
                    if (refreshing)
                        AppPreferences.hideProgressDialog(activity);
                    try {
                        if (response != null && response.isSuccessful()) {
                            DashboardData dashboardData = response.body();
                            // Read before any null check. A missing status throws, and the catch
                            // below hides the card strip.
                            final String status = dashboardData.getStatus().getUserStatus();
                            if (dashboardData.getAuthenticationStatus().getStatus().equalsIgnoreCase("Success")) {
                                if (dashboardData.getStatus().getUserStatus() != null) {
                                    if (status.equals("active")) {
                                        new SyncTask().execute(dashboardData);
                                    } else {
                                        AppLog.logInfo("user status ", status);
                                        AppHelper.showUserStatusDialog(activity, status);

                                    }
                                }
                            } else {
                                AppHelper.showUserStatusDialog(activity, status);
                                AppLog.logInfo("user status ", status);

                            }
                        } else {
                            // A non-2xx response or a null response shows a server error and hides
                            // the card strip. The cards already shown are not cleared.
                            AppHelper.showErrorDialog(activity, getString(R.string.server_not_responding));
                            coursesList.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                        coursesList.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onFailure(Call<DashboardData> call, Throwable t) {
                    // A network failure hides the card strip without an error message.
                    AppHelper.stopRefreshing(swipeRefresh);
                    AppPreferences.hideProgressDialog(activity);
                    coursesList.setVisibility(View.GONE);
                }
            });


        } else {
            // Offline, a refresh shows whatever the database holds.
            loadCoursesLocally();
        }
    }

    /**
     * Runs saveSyncData off the main thread. That is why displayCourses posts its view changes to
     * the UI thread.
     */
    private class SyncTask extends AsyncTask<DashboardData, Void, Void> {

        @Override
        protected Void doInBackground(DashboardData... params) {
            saveSyncData(params[0]);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Stores each section of the dashboard that is present: reminder settings, profile values,
     * menu settings and snippet schedules. It then hands the course sections to processCourses.
     */
    private void saveSyncData(DashboardData dashboardData) {

        FlashCardSettings2 flashCardSettings2 = dashboardData.getFlashCardSettings();
        if (flashCardSettings2 != null) {
            try {
                SharedPreferences.Editor prefs = activity.getSharedPreferences(activity.getPackageName(), activity.MODE_PRIVATE).edit();
                // The snooze value is parsed before any value is applied. A non-numeric snooze
                // skips the whole flash-card block.
                prefs.putInt("snooze_flash", Integer.parseInt(flashCardSettings2.getSnoozeTime()));
                prefs.putString("start_flash", flashCardSettings2.getStartTime());
                prefs.putString("end_flash", flashCardSettings2.getEndTime());

                prefs.apply();
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }

        SnippetSettings2 snippetSettings2 = dashboardData.getSnippetSettings();
        if (snippetSettings2 != null) {
            try {
                // Snippet settings are saved only when the snooze text is valid. A non-numeric
                // snooze again skips the block.
                if (AppHelper.isValidString(snippetSettings2.getSnoozeTime())) {
                    SharedPreferences.Editor prefsSnippet = activity.getSharedPreferences(activity.getPackageName(), activity.MODE_PRIVATE).edit();
                    prefsSnippet.putString("start_time", snippetSettings2.getStartTime());
                    prefsSnippet.putString("end_time", snippetSettings2.getEndTime());
                    prefsSnippet.putInt("snooze_time", Integer.parseInt(snippetSettings2.getSnoozeTime()));
                    prefsSnippet.putString("deactivate", snippetSettings2.getDeactivate());
                    prefsSnippet.apply();
                }
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }
        String engagementDays = dashboardData.getEngagementInfoDays();
        if (engagementDays != null) {
            SharedPreferences.Editor prefseng = activity.getSharedPreferences(activity.getPackageName(), activity.MODE_PRIVATE).edit();
            prefseng.putString("engagement_info_days", engagementDays);
            prefseng.apply();
        }
        String userName = dashboardData.getUserFullName();
        if (userName != null) {
            // Name and image go to the "Profile" preferences file, not the package-named file used
            // above.
            SharedPreferences.Editor prefsUserName = activity.getSharedPreferences("Profile", activity.MODE_PRIVATE).edit();
            prefsUserName.putString("name", userName);
            prefsUserName.apply();
        }
        String userImage = dashboardData.getUserImageUrl();
        if (userImage != null) {
            SharedPreferences.Editor prefsUserImage = activity.getSharedPreferences("Profile", activity.MODE_PRIVATE).edit();
            prefsUserImage.putString("user_image", userImage);
            prefsUserImage.apply();
        }
        String logoUrl = dashboardData.getLogoUrl();
        if (logoUrl != null) {
            AppPreferences.setUserCompanyLogo(activity, logoUrl);
        }

        SessionKey sessionKey = dashboardData.getSessionKey();
        if (sessionKey != null) {
            // The session key value is stored as the application's profile name.
            MlearningApplication.getInstance().setProfileName(sessionKey.getSessionKey());
        }

        String menuSettings = dashboardData.getMenuSettings();

        // Kept in memory in MlearningApplication.cachedValue and saved through saveFeatureCode. An
        // SQLException here leaves the cached value set.
        if(menuSettings != null) {
            MlearningApplication.cachedValue = menuSettings;
            try {
                application.getSessionManager().openWritableDatabase();
                application.getSessionManager().saveFeatureCode(MlearningApplication.cachedValue);
            } catch (SQLException ex) {
                ThrowableExtension.printStackTrace(ex);
            }
            finally {
                application.getSessionManager().finishTransaction();
            }
        }
        //Snippet
        List<SnippetDetail> snippetDetails = dashboardData.getSnippetDetails();
        if(snippetDetails != null) {
            if(snippetDetails.size() > 0) {

                for (SnippetDetail snippetDetail: snippetDetails) {
                    if(snippetDetail == null)
                        continue;
                    String title = snippetDetail.getTitle();
                    String courseId = snippetDetail.getCourseId();
                    String startDate = snippetDetail.getStartDate();
                    String endDate = snippetDetail.getEndDate();
                    String startTime = snippetDetail.getStartTime();
                    String endTime = snippetDetail.getEndTime();
                    String startDateTime = snippetDetail.getStartDateTime();
                    String snoozeText = snippetDetail.getSnoozeTime();
                    // A missing course ID becomes 0 and a missing snooze becomes 10. A non-numeric
                    // value throws, which is not caught here.
                    int intCourseId = 0;
                    if(AppHelper.isValidString(courseId)) {
                        intCourseId = Integer.parseInt(courseId);
                    }
                    int snoozeTime = 10;
                    if(AppHelper.isValidString(snoozeText)) {
                        snoozeTime = Integer.parseInt(snoozeText);
                    }
                    try {
                        application.getSessionManager().openWritableDatabase();
                        ArrayList<SnippetSettingsPojo> snippetSettingsPojos =
                                application.getSessionManager().getSnippetSettings(intCourseId);
                        // Both branches insert the same row. An existing row is deleted first, so
                        // each course keeps one snippet setting.
                        if (snippetSettingsPojos != null && snippetSettingsPojos.size() > 0) {
                            application.getSessionManager().deleteSnippetSettings(intCourseId);
                            application.getSessionManager().insertSnippetSettings(intCourseId, startDate,
                                    endDate, null, title, snoozeTime, startTime, endTime);
                        }
                        else {
                            application.getSessionManager().insertSnippetSettings(intCourseId, startDate,
                                    endDate, null, title, snoozeTime, startTime, endTime);
                        }
                    }
                    catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                    }
                    finally {
                        application.getSessionManager().finishTransaction();
                    }
                }
            }
        }
        //End Snippet

        CourseSections courseSections = dashboardData.getCourseType();
        // Throws if the dashboard has no course sections.
        processCourses(courseSections);
    }

    /**
     * Tags every server course with the type displayCourses buckets on, refreshes the related
     * database rows, and merges surveys, ongoing and assigned courses into ongoingList for
     * updateCourseDb.
     */
    private void processCourses(CourseSections courseSections) {

        // Replaced rather than cleared, so a list passed earlier to updateCourseDb keeps its
        // contents.
        ongoingList = new ArrayList<>();

        // The survey list is also saved through LocalContentStore, which is where
        // loadCoursesLocally reads surveys when offline.
        List<CourseDetailNew> ongoingCourses = courseSections.getOngoingCourses();
        List<CourseDetailNew> assignedCourses = courseSections.getAssignedCourses();
        List<CourseDetailNew> surveyCourses = courseSections.getSurveyData();
        ArrayList<CourseDetailNew> recommendedCourses = courseSections.getRecommendedCourses();
        //save localFile.
        LocalContentStore.saveCourseDetailList(activity, surveyCourses);
        List<ProfileSummary> profileSummaryList = new ArrayList<ProfileSummary>();
        if (ongoingCourses != null) {
            if (ongoingCourses.size() > 0) {
                for (CourseDetailNew courseDetailNew : ongoingCourses) {
                    // Snippet-vehicle ongoing courses get a fresh course display row, tagged
                    // "ongoing_snippet" with the vehicle type in the file URL. That row lets
                    // updateCourseDb recognise them as displayed.
                    if (courseDetailNew.getmVehicleType().equalsIgnoreCase(AppHelper.snippetsType)) {
                        application.getSessionManager().openWritableDatabase();
                        int existing = application.getSessionManager().getCourseDisplayCount(Integer.parseInt(courseDetailNew.getmCourseID()));

                        // A completed profile is removed first, so a snippet sent again as ongoing
                        // is no longer treated as completed.
                        if (application.getSessionManager().isCourseCompleted(courseDetailNew.getmCourseID())) {
                            application.getSessionManager().deleteCompletedCourseProfile(courseDetailNew.getmCourseID());
                        }
                        CatalogItemPojo catalog = new CatalogItemPojo();

                        catalog.setCId(Integer.valueOf(Integer.parseInt(courseDetailNew.getmCourseID())));
                        catalog.setCourseTitle(courseDetailNew.getmCourseTitle());
                        catalog.setCode(courseDetailNew.getmCourseCode());
                        catalog.setFileUrl(courseDetailNew.getmVehicleType());
                        if (AppHelper.isValidString(courseDetailNew.getmCourseCompletedUsers()))
                            catalog.setCompletedUsers(Integer.valueOf(Integer.parseInt(courseDetailNew.getmCourseCompletedUsers())));
                        else
                            catalog.setCompletedUsers(Integer.valueOf(0));
                        catalog.setDeadline(courseDetailNew.getmCourseExpireDate());
                        catalog.setKeywords("ongoing_snippet");
                        // getCourseDisplayCount is non-zero when a row exists. It is deleted so
                        // the insert below does not duplicate it.
                        if (existing != 0) {
                            application.getSessionManager().deleteCourseDisplay(Integer.parseInt(courseDetailNew.getmCourseID()));
                        }
                        application.getSessionManager().insertCourseDisplay(catalog);
                        courseDetailNew.setmCourseType("ongoing_snippet");
                    } else
                        courseDetailNew.setmCourseType("Ongoing_courses");

                    // One progress row per ongoing course, with ID, zero, two empty strings and
                    // the server's progress percentage. All rows are saved together.
                    profileSummaryList.add(new ProfileSummary(
                            Integer.valueOf(Integer.parseInt(courseDetailNew.getmCourseID())), Integer.valueOf(0), "", "", courseDetailNew.getmProgressPercentage()));

                }
                // The false argument is passed to saveLpViews unchanged.
                application.getSessionManager().saveLpViews(profileSummaryList, false);
            }


        }

        if (recommendedCourses != null) {
            if (recommendedCourses.size() > 0) {
                // Stored recommended courses are replaced only when the server sends at least one.
                // An empty list keeps the old ones.
                application.getSessionManager().deleteTrendingCourse("RECOMMENDED_COURSE");
                application.getSessionManager().insertRecommendedCourses(recommendedCourses);
            }
        }

        if (assignedCourses != null) {
            if (assignedCourses.size() > 0) {
                for (CourseDetailNew courseDetailNew : assignedCourses) {
                    courseDetailNew.setmCourseType("Assigned_courses");
                }
            }
        }

        if (surveyCourses != null) {
            for (CourseDetailNew courseDetailNew : surveyCourses) {
                courseDetailNew.setmCourseType("SURVEY");
                courseDetailNew.setmCourseTitle(courseDetailNew.getSurvey_name());
            }
        }

        // This order (surveys, ongoing, assigned) is the list updateCourseDb filters.
        if (surveyCourses != null)
            ongoingList.addAll(surveyCourses);
        if (ongoingCourses != null)
            ongoingList.addAll(ongoingCourses);
        if (assignedCourses != null)
            ongoingList.addAll(assignedCourses);

        // ongoingList is passed and copied inside updateCourseDb, so the field keeps the full
        // merged list for the reconnection path in onResume.
        updateCourseDb(ongoingList);
    }

    /**
     * Takes the merged server list, removes courses already shown or ongoing locally, and saves
     * the rest as assigned courses. It shows surveys, then local ongoing courses, then the
     * remaining assigned ones.
     */
    private void updateCourseDb(ArrayList<CourseDetailNew> activitylist) {
        // A copy, so the removeAll calls below never change the caller's list.
        activitylist = new ArrayList<>(activitylist);

        ArrayList<CourseDetailNew> ongoingCourses = new ArrayList<>();
        ArrayList<CourseDetailNew> allCourses = new ArrayList<>();
        try {
            application.getSessionManager().openWritableDatabase();
            ongoingCourses = application.getSessionManager().getOngoingCourses();
            // Same expiry pruning as loadCoursesLocally: expired snippet courses leave the list
            // and are marked complete.
            for (int i = 0; i < ongoingCourses.size(); i++) {
                if (ongoingCourses.get(i).getmCourseType().equalsIgnoreCase("ongoing_snippet")) {
                    ArrayList<SnippetSettingsPojo> snippetSettingsPojos = application.getSessionManager().getSnippetSettings(Integer.parseInt(ongoingCourses.get(i).getmCourseID()));
                    if (snippetSettingsPojos != null && snippetSettingsPojos.size() > 0) {
                        if (isExpired(snippetSettingsPojos.get(0).getEndDate() + " " + snippetSettingsPojos.get(0).getEndtime())) {
                            ongoingCourses.remove(i);
                            i--;
                            application.getSessionManager().saveCourseCompletion(snippetSettingsPojos.get(0).getCourseId());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        } finally {
            application.getSessionManager().finishTransaction();
        }

        // Collects the incoming entries to drop from the assigned set.
        List<CourseDetailNew> checkring = new ArrayList<>();


        for (CourseDetailNew assignedCourse : activitylist) {
            String assignedCourseId = assignedCourse.getmCourseID();
            // A displayed, unfinished course is dropped. A displayed, completed course has its
            // profile, display row, course data, downloaded folder and content provider rows
            // deleted. It is not added here, so it stays in the list as assigned.
            if (application.getSessionManager().isCourseDisplayed(assignedCourseId)) {
                if (!application.getSessionManager().isCourseCompleted(assignedCourseId)) {
                    checkring.add(assignedCourse);
                } else {
                    application.getSessionManager().deleteCompletedCourseProfile(assignedCourseId);
                    application.getSessionManager().deleteCourseDisplay(Integer.parseInt(assignedCourseId));
                    application.getSessionManager().deleteCourseData(assignedCourseId);
                    AppHelper.deleteQuietly(AppHelper.getCourseDir(assignedCourse.getmCourseCode(), activity));
                    LocalContentStore.deleteRows(activity, PalmLeafContentProvider.courseDescriptionUri, "course_id=?", new String[]{String.valueOf(assignedCourseId)});
                    LocalContentStore.deleteRows(activity, PalmLeafContentProvider.lessonDetailsUri, "course_id=?", new String[]{String.valueOf(assignedCourseId)});
                }
            }
        }

        // Entries whose course code matches a local ongoing course are dropped. The card then
        // comes from the database copy.
        for (CourseDetailNew ongoing : ongoingCourses) {
            for (CourseDetailNew assign : activitylist) {
                if (ongoing.getmCourseCode().equals(assign.getmCourseCode())) {
                    checkring.add(assign);
                }
            }
        }

        // removing snippet course from list
        for (CourseDetailNew courseDetailNew : activitylist) {
            // Snippet-vehicle entries are always dropped, because processCourses already stored
            // them as course displays.
            if (AppHelper.snippetsType.equals(courseDetailNew.getmVehicleType())) {
                checkring.add(courseDetailNew);
            }
        }

        // A course added to checkring several times is still removed in one call.
        activitylist.removeAll(checkring);

        // Surveys are split out so they lead the card order and are not saved as assigned courses.
        List<CourseDetailNew> surveyClone = new ArrayList<>();
        if(activitylist.size() > 0) {
            for(CourseDetailNew elem: activitylist) {
                if(elem.getmCourseType().equals("SURVEY")) {
                    surveyClone.add(elem);
                }
            }
            activitylist.removeAll(surveyClone);
        }
        // For example, server entries [survey S, ongoing O, assigned A] with O also in the
        // database give [S, O (database copy), A].
        for (CourseDetailNew item: surveyClone) {
            allCourses.add(item);
        }
        for (CourseDetailNew item : ongoingCourses) {
            allCourses.add(item);
        }

        for (CourseDetailNew item : activitylist) {
            allCourses.add(item);
        }

        try {
            application.getSessionManager().openWritableDatabase();
            // The assigned table is cleared first, so after a successful save it holds exactly the
            // remaining entries.
            application.getSessionManager().clearAssignedCourses();

            application.getSessionManager().saveAssignedCourses(activitylist);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        } finally {
            application.getSessionManager().finishTransaction();
        }

        displayCourses(allCourses);

    }

    /**
     * Returns true only for a valid string parsed by CourseDatabase.parseDate to a moment before
     * now. An empty or invalid string counts as not expired.
     */
    private boolean isExpired(String snippetexpiry) {
        boolean expired = false;
        if (AppHelper.isValidString(snippetexpiry)) {
            Date courseExpiryDate = CourseDatabase.parseDate(snippetexpiry);
            Date currentDate = new Date();
            if (courseExpiryDate.compareTo(currentDate) < 0) {
                expired = true;
            }
        }
        return expired;
    }

    /**
     * Sorts the given courses into surveys, ongoing, snippets and on-demand, and hands the result
     * to the card adapter on the UI thread. Any type other than the three named ones, including
     * "Assigned_courses", lands in on-demand.
     */
    private void displayCourses(ArrayList<CourseDetailNew> activitylist) {
        onDemandCourses = new ArrayList<>();
        ongoingCourses = new ArrayList<>();
        snippetCourses = new ArrayList<>();
        surveyCourses = new ArrayList<>();
        allCourses = new ArrayList<>();

        for (int i = 0; i < activitylist.size(); i++) {
            CourseDetailNew courseDetailNew = activitylist.get(i);
            String type = courseDetailNew.getmCourseType();
            if (type.equals("Ongoing_courses")) {
                ongoingCourses.add(courseDetailNew);
            } else if (type.equals("ongoing_snippet")) {

                snippetCourses.add(courseDetailNew);
            } else if(type.equals("SURVEY")) {
                surveyCourses.add(courseDetailNew);
            } else {

                onDemandCourses.add(courseDetailNew);
            }
        }

        // Sorting Ongoing Courses According to Percentage
        try {
            // Sorted by progress, highest first. For "80%" and "45", the "%" is stripped, giving
            // 80 and 45, and the comparator returns 45 - 80 = -35, so the 80% course comes first.
            Collections.sort(ongoingCourses, new Comparator<CourseDetailNew>() {
                @Override
                public int compare(CourseDetailNew lhs, CourseDetailNew rhs) {
                    String progressPercentage_lhs = lhs.getmProgressPercentage();
                    String progressPercentage_rhs = rhs.getmProgressPercentage();
                    int lhsProgress = Integer.parseInt(progressPercentage_lhs.contains("%") ? progressPercentage_lhs.substring(0, progressPercentage_lhs.length() - 1) : progressPercentage_lhs);
                    int rhsProgress= Integer.parseInt(progressPercentage_rhs.contains("%") ? progressPercentage_rhs.substring(0, progressPercentage_rhs.length() - 1) : progressPercentage_rhs);

                    return rhsProgress - lhsProgress;
                }
            });

            // On-demand courses are ordered by their assigned or course time in the session
            // database, newest first.
            Collections.sort(onDemandCourses, new Comparator<CourseDetailNew>() {
                @Override
                public int compare(CourseDetailNew lhs, CourseDetailNew rhs) {
                    Date lhsDate = DateUtils.parseUtcDate(application.getSessionManager().getAssignedOrCourseTime(lhs.getmCourseID()));
                    return DateUtils.parseUtcDate(application.getSessionManager().getAssignedOrCourseTime(rhs.getmCourseID())).compareTo(lhsDate);
                }
            });
            // The final card order is surveys, ongoing, snippets, on-demand.
            allCourses.addAll(surveyCourses);
            allCourses.addAll(ongoingCourses);
            allCourses.addAll(snippetCourses);
            allCourses.addAll(onDemandCourses);
        } catch (Exception ex) {
            // Any failure, such as non-numeric progress or an unparsable date, falls back to the
            // unsorted input order.
            ThrowableExtension.printStackTrace(ex);
            allCourses = new ArrayList<>();
            allCourses.addAll(activitylist);
        }

        // The Thread is only used as a Runnable and is never started, so its body runs on the UI
        // thread. This is needed because SyncTask calls this method off the main thread.
        activity.runOnUiThread(new java.lang.Thread(new Runnable() {
            public void run() {

                if (allCourses.size() != 0 && !allCourses.isEmpty()) {
                    coursesList.setVisibility(View.VISIBLE);

                    // "View all" appears only for more than two cards. With two or fewer it is
                    // INVISIBLE, keeping its space; with none it is GONE.
                    if (allCourses.size() > 2) {
                        viewAll.setVisibility(View.VISIBLE);
                        viewAll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // On click, allCourses is rebuilt in a different order (ongoing,
                                // snippets, surveys, on-demand) before the browse screen opens.
                                // The adapter keeps the list it was given.
                                allCourses = new ArrayList<>();
                                allCourses.addAll(ongoingCourses);
                                allCourses.addAll(snippetCourses);
                                allCourses.addAll(surveyCourses);
                                allCourses.addAll(onDemandCourses);
                                Intent myIntent = new Intent(activity, BrowseCoursesActivity.class);
                                myIntent.putExtra("IS_ASSIGN_ONGOING", true);
                                activity.startActivity(myIntent);
                            }
                        });
                    } else {
                        viewAll.setVisibility(View.INVISIBLE);
                    }

                    // A new adapter is built on each call, holding the allCourses list that exists
                    // at this point.
                    courseAdapter = new CourseCardAdapter(allCourses, getActivity());
                    coursesList.setAdapter(courseAdapter);

                } else {
                    coursesList.setVisibility(View.GONE);
                    cardPosition.setVisibility(View.GONE);
                    viewAll.setVisibility(View.GONE);
                }
            }
        }));

        // Asks the updates tab to reload its local data after every course display. This happens
        // outside the UI runnable, on the caller's thread.
        if (updatesFragment != null) {
            updatesFragment.loadLocalData();
        }
    }


    /**
     * Opens the review screen with the back button hidden. onResume passes the summary's email and
     * start year as the code and ID.
     */
    private void openWriteReview(String course_coe, String course_id_data) {

        Intent myIntent = new Intent(activity, WriteReviewActivity.class);
        myIntent.putExtra("course_code", course_coe);
        myIntent.putExtra("hide_back_button",true);
        myIntent.putExtra("course_id", "" + course_id_data);
        myIntent.putExtra("from_review", "coursedetails");
        startActivity(myIntent);
    }

    /**
     * Maps the fragment at the current pager position to its tab title by class.
     */
    public String getCurrentTabKey() {
        int position = viewPager.getCurrentItem();
        Fragment frag = pagerAdapter.getFragmentAt(position);

        if (frag instanceof LearningUpdatesFragment)
            return tabTitles[0];
        else if (frag instanceof ExploreFragment)
            return tabTitles[1];
        else if (frag instanceof LeaderboardFragment)
            return tabTitles[2];

        // Returned when the pager has no tabs or holds an unknown fragment. Callers then match no
        // tab.
        return "";
    }

    /**
     * Holds the tab fragments and their titles in two parallel lists filled only by addTab.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The fragments are created in setupTabs and handed over here. getItem returns the same
         * instances, which is why the fields in the outer class point at the live tabs.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        public void addTab(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        /**
         * With no tabs it returns a new empty Fragment instead of throwing. The instanceof checks
         * in the callers then match nothing.
         */
        Fragment getFragmentAt(int position) {
            Fragment frag = fragments.size() > 0 ? fragments.get(position) : new Fragment();
            return frag;
        }
    }

    /**
     * The swipe layout uses its own listener set in onCreateView, so pulls go to refreshRunnable
     * rather than here.
     */
    @Override
    public void onRefresh() {

    }
}
