/*
 * Builds a learning page with a horizontal strip of enrolled events above a tabbed, non-swipeable
 * pager of self, team, approval and calendar tabs, with pull-to-refresh. onCreateView finds the
 * views and wires the app bar, scroll and page listeners, then calls loadApprovals, whose outcome
 * (success, failure or offline) decides the tab layout through setupPages. Events come first from
 * the local cache and then from the network. Both paths write the shared events field and redraw
 * it through updateEventsView, and EventsSaver stores network results back to the cache.
 * pagerAdapter stays null until setupPages runs, so every method that reads the current tab
 * depends on the approvals request having finished.
 */
package com.telvero.ml.fragments2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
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
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.activities.LMSCalendarActivity;
import com.telvero.ml.adapters2.EventListAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.GaEventKeys;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.customviews.CustomSwipeRefreshLayout;
import com.telvero.ml.customviews.FirstItemOffsetDecoration;
import com.telvero.ml.pojo.LMSApprovalResponse;
import com.telvero.ml.pojo.lmsevent.EventList;
import com.telvero.ml.pojo.lmsevent.LMSEventPojo;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.retrofit.ApiUrls;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.NonSwipeableViewPager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The OnRefreshListener implemented here has an empty body; the refresh gesture is handled by the
 * anonymous listener set in onCreateView, which posts refreshRunnable.
 */
public class LmsPageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    public CoordinatorLayout coordinatorLayout;
    /**
     * Static, so it holds the layout from whichever instance last ran onCreateView; the network
     * callbacks and refreshRunnable all stop refreshing on this shared reference.
     */
    public static CustomSwipeRefreshLayout swipeRefreshLayout;
    public AppBarLayout appBarLayout;
    WebView backWebview;
    /**
     * Raw list filled by the approvals response; when it is non-empty, setupPages uses the
     * four-title layout with an Approvals tab.
     */
    List approvalList;
    /**
     * Set in onAttach, which runs before onCreate, so onCreate can already read the manager flag
     * and application from it.
     */
    private Activity activity;
    private RecyclerView coursesList;
    private MlearningApplication application;
    private TextView cardPosition;
    private EventListAdapter adapter;
    private String[] tabTitles;
    private NonSwipeableViewPager viewPager;
    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    private LmsSelfFragment selfFragment;
    private LmsTeamFragment teamFragment;
    private LMSApprovalFragment approvalFragment;
    private TeamFragment calendarFragment;
    /**
     * Ensures loadEvents is started once per instance, either from onCreateView or from
     * setUserVisibleHint.
     */
    private boolean dataRequested;
    private boolean showProgress = true;
    private ArrayList<EventList> events = new ArrayList<>();
    /**
     * False while the user is dragging the events strip; the app bar offset listener then keeps
     * pull-to-refresh disabled so a horizontal drag does not trigger it.
     */
    private boolean scrollIdle = true;
    /**
     * Created when the fragment is constructed on the main thread, so refreshRunnable posted here
     * runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Titles are appended in the same order as pages are added in setupPages; nothing removes
     * them.
     */
    private ArrayList<String> tabNames = new ArrayList<>();

    public static LmsPageFragment newInstance() {
        LmsPageFragment fragment = new LmsPageFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Managers get three titles {self, team, calendar} and others two {self, calendar}.
        // setupPages indexes this array by position, so with no approvals a manager's calendar tab
        // uses tabTitles[2] and a non-manager's uses tabTitles[1].
        if (AppPreferences.isUserManager(activity)) {
            tabTitles = new String[]{getString(R.string.lms_self), getString(R.string.lms_team), getString(R.string.lms_calendar)};
        } else {
            tabTitles = new String[]{getString(R.string.lms_self), getString(R.string.lms_calendar)};
        }
        application = (MlearningApplication) activity.getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up before any listener that touches them is registered, except
        // swipeRefreshLayout, which the offset listener reads only when it fires.
        View view = inflater.inflate(R.layout.lms_page_fragment, container, false);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.co_layout);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
        backWebview = (WebView) view.findViewById(R.id.backWebview);
        appBarLayout.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(final int visibility) {
                //don't do anything
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {

                // Refresh is allowed only when the app bar is fully expanded (offset 0) and the
                // strip is not being dragged. Once tabs exist, the current tab's list must also be
                // at its top. Before pagerAdapter exists, while approvals are still loading,
                // refresh is allowed.
                if (offset == 0 && scrollIdle) {
                    if (pagerAdapter != null) {
                        if (isCurrentListAtTop()) {
                            swipeRefreshLayout.setEnabled(true);
                        } else {
                            swipeRefreshLayout.setEnabled(false);
                        }
                    } else {
                        swipeRefreshLayout.setEnabled(true);
                    }

                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });

        swipeRefreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Posting instead of running inline lets the runnable see the layout already in
                // its refreshing state.
                handler.post(refreshRunnable);
            }
        });
        // Any failure while theming the spinner is ignored, so the default colors stay.
        try {
            applyThemeColors(swipeRefreshLayout);
        } catch (Exception e) {
        }

        coursesList = (RecyclerView) view.findViewById(R.id.learning_courses_list);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        coursesList.setLayoutManager(llm);
        // 20dp converted to pixels for the current density, for example 40 px at density 2.0, and
        // applied as the leading offset of the first card.
        final int spacingInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources()
                        .getDisplayMetrics());
        coursesList.addItemDecoration(new FirstItemOffsetDecoration(spacingInPixels));
        coursesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                final boolean isDragging = newState == RecyclerView.SCROLL_STATE_DRAGGING;

                // Idle and settling both count as idle here; only an active finger drag blocks
                // refresh.
                scrollIdle = !isDragging;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });


        viewPager = (NonSwipeableViewPager) view.findViewById(R.id.viewpager);
        // Offline, setupPages runs synchronously here and the pager gets its adapter before the
        // tab layout is set up. Online, the adapter is attached later inside the response or
        // failure callback.
        loadApprovals();

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);

        try {
            // If the stored theme color cannot be parsed, parseColor throws and the catch applies
            // the purple defaults to both the indicator and the selected text.
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")));
            tabLayout.setTabTextColors(getResources().getColor(R.color.apply_tab_text_color), Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")));
        } catch (Exception e) {
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.darkish_purple));
            tabLayout.setTabTextColors(getResources().getColor(R.color.apply_tab_text_color), getResources().getColor(R.color.darkish_purple));
        }

        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // This listener can only fire after setupPages has attached an adapter, so
                // getCurrentFragment has a non-null pagerAdapter here.
                Fragment fragment = getCurrentFragment();

                if (fragment instanceof LmsSelfFragment) {
                    appBarLayout.setExpanded(true, true);
                } else if (fragment instanceof LmsTeamFragment) {
                    // On the team tab the app bar expands only when the events strip is hidden;
                    // otherwise it collapses to give the list more room. Other tabs leave the app
                    // bar unchanged.
                    if (coursesList.getVisibility() == View.GONE)
                        appBarLayout.setExpanded(true, true);
                    else
                        appBarLayout.setExpanded(false, true);
                }
            }
        });


        cardPosition = (TextView) view.findViewById(R.id.card_position);
        cardPosition.setVisibility(View.GONE);
        // When this page is the configured first tab, events load right away. Otherwise loading
        // waits for setUserVisibleHint, and dataRequested stops either path from repeating it.
        if (activity != null) {
            if (AppPreferences.getMyFirstTabPage(activity).equals("LMSHomeFragment")) {
                dataRequested = true;
                loadEvents();
            }
        }
        // Runs on every view creation regardless of dataRequested: it reads the cache and fetches
        // from the network only when the cache is empty.
        new EventsLoader().execute();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can be called before onAttach, hence the activity check. The
        // first-tab case is skipped because onCreateView already loaded it.
        if (activity != null)
            if (isVisibleToUser && !dataRequested) {
                if (!AppPreferences.getMyFirstTabPage(activity).equals("LMSHomeFragment")) {
                    dataRequested = true;
                    loadEvents();
                }
            }
    }

    /**
     * Acts only while the spinner is showing. It stops the spinner and, when online, reloads
     * events if the LMS_STATUS preference equals 1 and asks the current tab to refetch. It then
     * reposts itself after 1000 ms, and that rerun finds isRefreshing false and ends the loop
     * unless a new refresh began in between.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                    if (AppHelper.isNetworkAvailable(activity)) {

                        if (AppPreferences.getPrefInt("LMS_STATUS") == 1) {
                            loadEvents();
                        }
                        Fragment fragment = getCurrentFragment();
                        if (fragment instanceof LmsSelfFragment) {
                            if (selfFragment != null)
                                selfFragment.fetchFromNetwork();
                        } else if (fragment instanceof LmsTeamFragment) {
                            if (teamFragment != null)
                                teamFragment.fetchFromNetwork();
                        } else if (fragment instanceof LMSApprovalFragment) {
                            if (approvalFragment != null)
                                approvalFragment.fetchApprovals();
                        }


                    } else {
                        // Offline, the spinner is stopped and a toast is shown, but the runnable
                        // still reposts itself once below.
                        AppHelper.stopRefreshing(swipeRefreshLayout);
                        Toast.makeText(getActivity(), getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();
                    }
                    handler.postDelayed(this, 1000);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            } catch (Exception exception) {
                // Exceptions such as getString on a detached fragment are only logged, so a late
                // run cannot crash the page.
                ThrowableExtension.printStackTrace(exception);
            }

        }
    };

    /**
     * Reports whether the current tab's content is scrolled to the top: the self and team tabs ask
     * their lists, and approvals uses its swipeEnabled field. The calendar tab falls through to
     * false, so refresh stays off there. Callers check pagerAdapter first, because
     * getCurrentFragment reads it.
     */
    private boolean isCurrentListAtTop() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof LmsSelfFragment)
            return selfFragment.isAtTop();
        else if (fragment instanceof LmsTeamFragment)
            return teamFragment.isAtTop();
        else if (fragment instanceof LMSApprovalFragment)
            return approvalFragment.swipeEnabled;

        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host context is an Activity; the cast throws otherwise.
        activity = (Activity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        MlearningApplication.getInstance().showMessage(QgEventKeys.myCoursesScreen);
        MlearningApplication.getInstance().trackScreenView(GaEventKeys.homeLabel);
        // On the first resume the approvals request may still be pending, so there are no tabs to
        // act on yet.
        if (pagerAdapter == null) {
            return;
        }

        // Records which kind of fragment sits at position 0. When a manager has approvals,
        // position 0 is the approval tab, neither branch matches and the stored key is left as it
        // was.
        if (pagerAdapter.getFragment(0) instanceof LmsSelfFragment)
            AppPreferences.setLearningTabKey(activity, "lms_self_fragment");
        else if (pagerAdapter.getFragment(0) instanceof LmsTeamFragment)
            AppPreferences.setLearningTabKey(activity, "lms_team_fragment");

        // Each resume moves the pager back to the first tab.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Builds the adapter in one of four orders. Manager with approvals: Approvals, Team, Calendar,
     * Self. Non-manager with approvals: Self, Calendar. Manager without approvals: Team, Self,
     * Calendar. Non-manager without approvals: Self, Calendar.
     */
    private void setupPages() {
        if (approvalList != null && approvalList.size() > 0) {
            // This array replaces the onCreate titles, so the indices shift: here 2 is self and 3
            // is calendar, which is why the branches below use tabTitles[2] and addPage(3).
            tabTitles = new String[]{"Approvals", getString(R.string.lms_team), getString(R.string.lms_self), getString(R.string.lms_calendar)};
            pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
            if (AppPreferences.isUserManager(activity)) {
                approvalFragment = LMSApprovalFragment.newInstance(activity);
                pagerAdapter.addFragment(approvalFragment, tabTitles[0]);

                teamFragment = LmsTeamFragment.newInstance(activity);
                pagerAdapter.addFragment(teamFragment, tabTitles[1]);
                tabNames.add(tabTitles[1]);

                // The calendar page is inserted at pager position 2, before self, so the position
                // check in onPageSelected below still matches.
                addPage(3);

                selfFragment = LmsSelfFragment.newInstance(activity);
                pagerAdapter.addFragment(selfFragment, tabTitles[2]);
                tabNames.add(tabTitles[2]);
            } else {
                selfFragment = LmsSelfFragment.newInstance(activity);
                pagerAdapter.addFragment(selfFragment, tabTitles[2]);
                tabNames.add(tabTitles[2]);

                addPage(3);


            }
        } else {
            pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
            if (AppPreferences.isUserManager(activity)) {

                teamFragment = LmsTeamFragment.newInstance(activity);
                pagerAdapter.addFragment(teamFragment, tabTitles[1]);
                tabNames.add(tabTitles[1]);

                selfFragment = LmsSelfFragment.newInstance(activity);
                pagerAdapter.addFragment(selfFragment, tabTitles[0]);
                tabNames.add(tabTitles[0]);

                addPage(2);
            } else {
                selfFragment = LmsSelfFragment.newInstance(activity);
                pagerAdapter.addFragment(selfFragment, tabTitles[0]);
                tabNames.add(tabTitles[0]);

                addPage(1);
            }
        }
        viewPager.setAdapter(pagerAdapter);
        // With the limit equal to the page count, every tab fragment stays alive, so the
        // selfFragment, teamFragment and approvalFragment references stay usable.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());

        // Selecting the calendar tab opens the calendar activity. By the traced orders, calendar
        // sits at position 2 for managers and 1 for others in both the approval and no-approval
        // layouts.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                if (AppPreferences.isUserManager(activity)) {
                    if (pos == 2) {
                        Intent i = new Intent(activity, LMSCalendarActivity.class);
                        startActivity(i);
                    }
                } else {
                    if (pos == 1) {
                        Intent i = new Intent(activity, LMSCalendarActivity.class);
                        startActivity(i);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The calendar page is a TeamFragment titled tabTitles[pos]; pos must be a valid index into
     * whichever tabTitles array is current.
     */
    private void addPage(int pos) {
        calendarFragment = TeamFragment.newInstance(activity);
        pagerAdapter.addFragment(calendarFragment, tabTitles[pos]);
        tabNames.add(tabTitles[pos]);
    }

    /**
     * Each path ends in exactly one setupPages call: immediately when offline, otherwise from the
     * response or failure callback. approvalList is replaced only on a successful response, so an
     * error response leads to the no-approvals layout.
     */
    private void loadApprovals() {
        if (AppHelper.isNetworkAvailable(activity)) {
            ApiInterface apiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);
            String url = "?switch=get_training_managerapprovallist";
            Call<LMSApprovalResponse> approvalResponseCall = apiInterface.getLMSApprovals(url);
            // clone() enqueues a fresh copy of the call; Retrofit on Android delivers these
            // callbacks on the main thread.
            approvalResponseCall.clone().enqueue(new Callback<LMSApprovalResponse>() {
                @Override
                public void onResponse(Call<LMSApprovalResponse> call, Response<LMSApprovalResponse> response) {
                    AppHelper.stopRefreshing(swipeRefreshLayout);
                    if (showProgress)
                        AppPreferences.hideProgressDialog(activity);
                    try {
                        if (response != null) {
                            if (response.isSuccessful()) {
                                LMSApprovalResponse responsePojo = response.body();
                                approvalList = responsePojo.getApprovalList();
                            }
                        }
                        setupPages();
                    } catch (Exception exception) {
                        ThrowableExtension.printStackTrace(exception);
                    }

                }

                @Override
                public void onFailure(Call<LMSApprovalResponse> call, Throwable t) {
                    AppHelper.stopRefreshing(swipeRefreshLayout);
                    AppPreferences.hideProgressDialog(activity);
                    setupPages();
                }
            });
        } else {
            setupPages();
        }
    }


    /**
     * Shows cached events at once through CachedEventsLoader, then, if online, fetches them from
     * the network, showing a progress dialog only when the cache is empty. A successful response
     * replaces the list, redraws it and saves it in the background. An unsuccessful one shows an
     * error and hides the strip, and a transport failure reloads the cache.
     */
    public void loadEvents() {
        loadCachedEvents();
        if (AppHelper.isNetworkAvailable(activity)) {
            String url = ApiUrls.getInstance().lmsEnrolledUrl;
            Call<LMSEventPojo> eventsCall = RetrofitClient.createRetrofit().create(ApiInterface.class).getLMSEvents(url);
            if (!hasCachedEvents())
                AppPreferences.showProgressDialog(activity, "");
            eventsCall.clone().enqueue(new Callback<LMSEventPojo>() {
                @Override
                public void onResponse(Call<LMSEventPojo> call, Response<LMSEventPojo> response) {
                    AppHelper.stopRefreshing(swipeRefreshLayout);
                    if (showProgress)
                        AppPreferences.hideProgressDialog(activity);
                    try {
                        if (response != null && response.isSuccessful()) {
                            // A new list is assigned to the field rather than clearing the old
                            // one, and updateEventsView builds a new adapter from it.
                            events = new ArrayList<>();
                            LMSEventPojo responsePojo = response.body();
                            List<EventList> eventsResp = responsePojo.getEventList();
                            if (responsePojo != null && eventsResp != null) {
                                events.addAll(eventsResp);
                            }
                            updateEventsView();
                            // Saving runs off the main thread so the database write does not block
                            // the UI.
                            new EventsSaver().execute(events);
                        } else {
                            AppHelper.showErrorDialog(activity, getString(R.string.server_not_responding));
                            coursesList.setVisibility(View.GONE);
                        }
                    } catch (Exception exception) {
                        ThrowableExtension.printStackTrace(exception);
                        coursesList.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<LMSEventPojo> call, Throwable t) {
                    loadCachedEvents();
                    AppHelper.stopRefreshing(swipeRefreshLayout);
                    AppPreferences.hideProgressDialog(activity);
                }
            });
        }
    }

    private void loadCachedEvents() {
        CachedEventsLoader eventsLoader = new CachedEventsLoader();
        eventsLoader.execute();
    }

    /**
     * Maps the pager's current index to the adapter's fragment list; pagerAdapter must already be
     * set.
     */
    public Fragment getCurrentFragment() {
        return pagerAdapter.getItem(viewPager.getCurrentItem());
    }

    /**
     * Keeps the fragments and titles in two parallel lists that addFragment keeps at the same
     * length, and getItem returns the stored instance instead of creating one.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {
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

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        Fragment getFragment(int position) {
            // Returns a blank Fragment when no page has been added, instead of throwing; a
            // non-empty list still throws for an out-of-range position.
            return fragments.size() > 0 ? fragments.get(position) : new Fragment();
        }
    }

    /**
     * Called from Retrofit callbacks and onPostExecute, so the update is posted to the UI thread.
     * The Thread object is used only as a Runnable here: runOnUiThread calls its run() and no new
     * thread is started.
     */
    private void updateEventsView() {
        activity.runOnUiThread(new Thread(new Runnable() {
            public void run() {

                // An empty list hides both the strip and the position label. Otherwise a new
                // adapter is built over the current events field each time.
                if (events.size() == 0 || events.isEmpty()) {
                    coursesList.setVisibility(View.GONE);
                    cardPosition.setVisibility(View.GONE);
                } else {
                    coursesList.setVisibility(View.VISIBLE);

                    adapter = new EventListAdapter(events, getActivity());
                    coursesList.setAdapter(adapter);
                }
            }

        }));
    }

    /**
     * Async task to save events in the database in background
     */
    public class EventsSaver extends AsyncTask<ArrayList<EventList>, Void, Void> {
        @Override
        protected Void doInBackground(ArrayList<EventList>... loadedCourses) {
            // Writes the list passed as the first argument to the enrolled-events content URI, in
            // the background thread.
            ArrayList<EventList> eventsList = loadedCourses[0];
            if (loadedCourses != null) {
                LocalContentStore.saveEvents(activity, eventsList, PalmLeafContentProvider.enrolledEventsUri);
            }
            return null;
        }
    }

    /**
     * Queries every row of the enrolled-events URI with no projection or filter and is true when
     * at least one row exists. It runs on the caller's thread: the UI thread from loadEvents and
     * the worker thread from EventsLoader.
     */
    private boolean hasCachedEvents() {
        ContentResolver contentResolver = activity.getContentResolver();
        Cursor cursor = contentResolver.query(PalmLeafContentProvider.enrolledEventsUri, null, null, null, null);
        return cursor.getCount() > 0;
    }

    /**
     * Reads the cache in the background into the shared events field, then redraws in
     * onPostExecute on the UI thread.
     */
    public class CachedEventsLoader extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            List<EventList> eventsList = LocalContentStore.readEvents(activity, PalmLeafContentProvider.enrolledEventsUri, "-1", "");
            events = new ArrayList<>();
            if (eventsList != null) {
                events.addAll(eventsList);
            }
            return null;
        }


        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            updateEventsView();
        }
    }

    public class EventsLoader extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The local list declared below shadows the events field, so this task does not change
            // what updateEventsView draws.
            List<EventList> eventsList = LocalContentStore.readEvents(activity, PalmLeafContentProvider.enrolledEventsUri, "-1", "");
            ArrayList<EventList> events = new ArrayList<>();
            if (eventsList != null) {
                events.addAll(eventsList);
            }

            // An empty cache triggers a network fetch whose first event goes to openEvent. A
            // non-empty cache hands its first cached event over directly.
            if (eventsList.size() == 0) {
                if (AppHelper.isNetworkAvailable(activity)) {
                    String url = ApiUrls.getInstance().lmsEnrolledUrl;
                    Call<LMSEventPojo> eventsCall = RetrofitClient.createRetrofit().create(ApiInterface.class).getLMSEvents(url);
                    // doInBackground runs off the UI thread, so the progress dialog has to be
                    // shown through runOnUiThread.
                    if (!hasCachedEvents())
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                AppPreferences.showProgressDialog(activity, "");
                            }
                        });
                    eventsCall.clone().enqueue(new Callback<LMSEventPojo>() {
                        @Override
                        public void onResponse(Call<LMSEventPojo> call, Response<LMSEventPojo> response) {
                            AppHelper.stopRefreshing(swipeRefreshLayout);
                            if (showProgress)
                                AppPreferences.hideProgressDialog(activity);
                            try {
                                if (response != null) {
                                    if (response.isSuccessful()) {
                                        // This list is local to the callback and is not stored in
                                        // the field or saved to the cache.
                                        ArrayList<EventList> events = new ArrayList<>();
                                        LMSEventPojo responsePojo = response.body();
                                        List<EventList> eventsResp = responsePojo.getEventList();
                                        if (responsePojo != null && eventsResp != null) {
                                            events.addAll(eventsResp);
                                        }
                                        openEvent(events.get(0));
                                    }
                                }
                            } catch (Exception exception) {
                                ThrowableExtension.printStackTrace(exception);
                                coursesList.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailure(Call<LMSEventPojo> call, Throwable t) {
                            // On a transport failure the cache loader runs again, which refreshes
                            // the field and redraws the strip.
                            loadCachedEvents();
                            AppHelper.stopRefreshing(swipeRefreshLayout);
                            AppPreferences.hideProgressDialog(activity);
                        }
                    });
                }
            } else {
                openEvent(events.get(0));
            }
            return null;
        }

        void openEvent(EventList event) {
        }

        /**
         * Runs as soon as doInBackground returns, which can be before the network callback
         * arrives, so it redraws whatever the events field holds at that moment.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            updateEventsView();
        }
    }
}
