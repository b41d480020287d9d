/*
 * Shows a horizontal, paged list of home notification cards above an optional tabbed pager of buzz
 * subcategories, fed by a Retrofit endpoint and cached in a content provider. onCreateView binds
 * the views, shows any cached cards, and loads right away only when the first-tab preference names
 * this fragment; otherwise setUserVisibleHint loads it when it becomes visible. fetchCards
 * requests one page at the current offset, then either replaces or appends to the shared
 * notifications list, advances offset, rebuilds tabs on a first page and passes the page to
 * SaveCardsTask, which rewrites the cache and chains CacheLoadTask to redisplay. Scroll-to-end
 * paging, pull-to-refresh and the app bar listener coordinate through the shared canLoadMore,
 * offset, appending and isIdle fields.
 */
package com.telvero.ml.fragments2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.adapters2.NotificationAdapter3;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.customviews.CustomSwipeRefreshLayout;
import com.telvero.ml.customviews.FirstItemOffsetDecoration;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.NonSwipeableViewPager;
import com.telvero.ml.vo.homenotification.AuthenticationStatus;
import com.telvero.ml.vo.homenotification.Notification;
import com.telvero.ml.vo.homenotification.NotificationHome;
import com.telvero.ml.vo.homenotification.Subcategory;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends BaseFragment {
    private RecyclerView cardList;
    private TextView positionText;
    private TabLayout tabLayout;
    /**
     * Holds the append flag of the most recent fetchCards call; restoreCache and CacheLoadTask
     * skip rebuilding the adapter while it is true, so an appended page is not replaced by a fresh
     * list.
     */
    private boolean appending;
    /**
     * currentPosition is the 1-based index of the first completely visible card, shown as
     * "current/total"; the other three are snapshots taken in onScrolled to detect the end of the
     * list.
     */
    private int currentPosition, visibleCount, itemCount, firstVisiblePosition;
    /**
     * A LIKE filter on NOTIFICATION_CATEGORY, assigned in onCreateView; cache queries and the
     * SaveCardsTask delete all pair it with a pattern argument.
     */
    private String selection;
    /**
     * Lets only one next-page request run at a time: cleared when scrolling starts a load, set
     * again in onResponse, onFailure and by refreshTask.
     */
    private boolean canLoadMore;
    private Activity activity;
    private Handler handler=new Handler();
    /**
     * Backing list handed to NotificationAdapter3; while an append is pending its last entry is a
     * null footer.
     */
    private List<Notification> notifications;
    /**
     * Static, so every instance shares whichever layout bindViews assigned most recently.
     */
    public static CustomSwipeRefreshLayout swipeRefresh;
    /**
     * Skip count for the next request; advanced by pageSize on each non-empty HOME_CARD page,
     * reset to 0 by refresh and when the fragment becomes visible.
     */
    private int offset;
    private int pageSize;
    /**
     * Server-reported notificationsCount from the last page; scroll paging stops requesting once
     * offset reaches it.
     */
    private int totalCount;
    private String[] pageTitles;
    private NonSwipeableViewPager viewPager;
    private BuzzPagerAdapter pagerAdapter;
    private AppBarLayout appBar;
    /**
     * False while the card list is being dragged; the app bar listener enables pull-to-refresh
     * only while this is true.
     */
    private boolean isIdle = true;
    private List<String> bufferTitles = new ArrayList<>();
    private NotificationAdapter3 adapter;
    /**
     * Latest request, replaced by each fetchCards call and cancelled in onDetach.
     */
    private Call<NotificationHome> homeCall;

    public HomeFragment() {
        // Required empty public constructor
        pageSize=20;
        canLoadMore=true;
        notifications = new ArrayList<>();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        activity = getActivity();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set here before restoreCache and loadData below, which both query with it.
        selection = "NOTIFICATION_CATEGORY LIKE ?";
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        bindViews(view);
        viewPager = (NonSwipeableViewPager) view.findViewById(R.id.viewpager);
        cardList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // 20dp converted to pixels for the current screen, e.g. 60 px at density 3.0.
        final int decorationSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        cardList.addItemDecoration(new FirstItemOffsetDecoration(decorationSize));
        cardList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Returns -1 when no card is fully on screen, such as midway between two wide
                // cards; the position text then keeps its old value.
                int firstVisibleItemPosition = ((LinearLayoutManager) cardList.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                if (firstVisibleItemPosition != -1) {
                    // Example: with the third card (index 2) fully visible and 25 cards loaded,
                    // the text reads "3/25".
                    currentPosition = firstVisibleItemPosition + 1;
                    positionText.setText(currentPosition + "/" + notifications.size());
                }


                // Only forward horizontal scrolling checks whether another page is needed.
                if (dx > 0) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) cardList.getLayoutManager();

                    visibleCount = layoutManager.getChildCount();
                    itemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    // End test: with 20 items, 2 children laid out and the first fully visible at
                    // 18, 2 + 18 >= 20 triggers a load, provided the network is up.
                    if (canLoadMore && AppHelper.isNetworkAvailable(activity) && (visibleCount + firstVisiblePosition >= itemCount)) {
                        // Cleared before the offset check, so once offset reaches totalCount it
                        // stays false and scrolling requests nothing more until refreshTask sets
                        // it again.
                        canLoadMore = false;
                        // Example: with totalCount 45, a request is made at offset 40 but none at
                        // 60.
                        if (offset < totalCount) {
                            if (adapter != null) {
                                // a null entry acts as the loading footer until the next page arrives
                                notifications.add(null);
                                adapter.notifyItemInserted(notifications.size() - 1);
                                // append is true, so onResponse removes the null footer before
                                // adding the new page.
                                fetchCards("HOME_CARD", new String[]{"%HOME_CARD%"}, offset, true);
                            }
                        }

                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Idle and settling both count as idle; only an active finger drag clears isIdle.
                boolean dragging = newState == RecyclerView.SCROLL_STATE_DRAGGING;
                isIdle = !dragging;
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);

        // Shows cached cards at once, before any network result arrives.
        restoreCache();
        appBar = (AppBarLayout) view.findViewById(R.id.appbar);
        appBar.setOnSystemUiVisibilityChangeListener((visibility) -> {
        });

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // Offset 0 means the app bar is fully expanded; refresh is enabled only then, when
                // the card list is not being dragged, and when the current buzz page, if any,
                // reports isAtTop, so a pull on a scrolled page scrolls that page instead.
                if (offset == 0 && isIdle) {
                    if (pagerAdapter != null) {
                        HomeBuzzFragment frag = (HomeBuzzFragment) pagerAdapter.getPrimaryItem();
                        if (frag != null && !frag.isAtTop()) {
                            swipeRefresh.setEnabled(false);
                        } else {
                            swipeRefresh.setEnabled(true);
                        }
                    } else {
                        swipeRefresh.setEnabled(true);
                    }
                } else {
                    swipeRefresh.setEnabled(false);
                }
            }
        });
        swipeRefresh.setOnRefreshListener(() -> {
            // The pull only posts refreshTask, which does the request and dialog handling on the
            // handler's thread.
            handler.post(refreshTask);

        });
        // Loads now only when the stored first tab is this fragment; in every other case
        // setUserVisibleHint triggers the load.
        if(AppPreferences.getMyFirstTabPage(activity).equals("HomeFragment"))
        {
            loadData();
        }


        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // activity is null until onAttach, so a visibility hint that arrives before attach
            // loads nothing.
            if(activity != null)
            {
                if(!AppPreferences.getMyFirstTabPage(activity).equals("HomeFragment"))
                {
                    // Restarts paging from the first page; fetchCards with append false then
                    // replaces the whole list.
                    offset=0;
                    loadData();
                }
            }
        }
    }

    private void loadData() {
        // Online, the first page comes from the server; offline, only the tabs are rebuilt, from
        // the distinct cached HOME_BUZZ subcategories, newest first, since restoreCache already
        // showed cached cards.
        if (AppHelper.isNetworkAvailable(activity)) {

            fetchCards("HOME_CARD", new String[]{"%HOME_CARD%"}, offset, false);

        } else {
            String[] args = new String[]{"%HOME_BUZZ%"};
            String[] columns = new String[]{"DISTINCT NOTIFICATION_SUBCATEGORY"};
            try {
                ContentResolver contentResolver = activity.getContentResolver();
                Cursor cursor = contentResolver.query(PalmLeafContentProvider.homeCardBuzzUri, columns, selection, args, "createdAt DESC");
                buildTabs(LocalContentStore.readNotificationSubcategories(cursor));
            } catch (Exception e) {
                // Any error in the query or while reading leaves the tabs as they were and is only
                // logged.
                ThrowableExtension.printStackTrace(e);
            }

        }
    }

    /**
     * Does work only while the swipe spinner is showing; it swaps the spinner for a progress
     * dialog, which onResponse or onFailure hides.
     */
    private final Runnable refreshTask = new Runnable() {
        String types[];
        public void run() {
            try {
                if (swipeRefresh.isRefreshing()) {
                    AppPreferences.showProgressDialog(activity, "");
                    swipeRefresh.setRefreshing(false);
                    if (AppHelper.isNetworkAvailable(activity)) {
                        // Resets paging so scroll loading can resume even after it stopped at
                        // totalCount.
                        offset = 0;
                        canLoadMore = true;
                        types = new String[]{"%HOME_CARD%"};
                        fetchCards("HOME_CARD", types, offset, false);
                    } else {
                        AppHelper.stopRefreshing(swipeRefresh);
                        AppPreferences.hideProgressDialog(activity);
                        Toast.makeText(activity, getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();
                    }
                    // The repost runs one second later, but since refreshing was just cleared it
                    // returns at once unless a new pull started in between, which ends the chain.
                    handler.postDelayed(refreshTask, 1000);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };
    private void restoreCache() {
        // Checks for any cached row at all; the actual read below is filtered to HOME_CARD rows,
        // newest first.
        if (LocalContentStore.queryRows(activity, PalmLeafContentProvider.homeCardBuzzUri).moveToNext()) {
            String[] args = new String[]{"%HOME_CARD%"};
            Cursor cursor = null;
            if (activity != null) {
                try {
                    ContentResolver contentResolver = activity.getContentResolver();
                    cursor = contentResolver.query(PalmLeafContentProvider.homeCardBuzzUri, null, selection, args, "createdAt DESC");
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            // While an append request is the latest one, the list is left alone so the pending
            // page is not overwritten.
            if (!appending) {
                notifications = new ArrayList<>();
                // A new list object, so showCards must create a new adapter over it rather than
                // notify the old one.
                notifications.addAll(LocalContentStore.readNotifications(cursor));
                showCards();
            }
        }
    }


    private void bindViews(View view) {
        cardList = (RecyclerView) view.findViewById(R.id.home_card_list);
        positionText = (TextView) view.findViewById(R.id.card_position);
        tabLayout = (TabLayout) view.findViewById(R.id.home_tab);
        swipeRefresh = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        applyThemeColors(swipeRefresh);
        // The position text starts hidden; onScrolled and onResponse only update its text.
        positionText.setVisibility(View.GONE);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume with any cached row, CacheLoadTask runs, which on completion rebuilds
        // the adapter unless an append is in progress.
        Cursor cursor = LocalContentStore.queryRows(activity,PalmLeafContentProvider.homeCardBuzzUri);
        if(cursor.moveToNext())
        {
            new CacheLoadTask().execute();
        }

    }

    /**
     * Builds the request URL by replacing placeholder keys with the category, the skip and the
     * page size, e.g. skip 20 and limit 20 for the second page. The offset parameter shadows the
     * field, so the field is updated through HomeFragment.this.
     */
    private void fetchCards(String categoryName, String[] args, int offset, final boolean append) {
        appending = append;
        String urlnew = ApiConstants.engagementUpdatesUrl;
        String deviceId = AppHelper.getDeviceId(activity);
        AppLog.logDebug("urlbearer " + deviceId);
        String callServiceUrl = urlnew.replace(ApiConstants.searchParamKey, categoryName).replace(ApiConstants.skipKey, offset + "").replace(ApiConstants.limitKey, pageSize + "");
        ApiInterface homeNotificationApi = RetrofitClient.createRetrofit().create(ApiInterface.class);
         // Replaces the previous call reference, so onDetach cancels only the newest request.
         homeCall = homeNotificationApi.getHomeNotificationListData(callServiceUrl);
        homeCall.enqueue(new Callback<NotificationHome>() {
            @Override
            public void onResponse(Call<NotificationHome> call, Response<NotificationHome> response) {
                // Restored on any response, including non-200 codes and failed statuses.
                canLoadMore = true;
                if (append) {
                    int currentItemCount = notifications.size();
                    // Removes the null footer that onScrolled appended: with 20 cards plus the
                    // footer the list has 21 entries and index 20 is removed.
                    notifications.remove(currentItemCount - 1);
                    if (adapter != null) {
                        adapter.notifyItemRemoved(currentItemCount - 1);
                    }
                }

                AppPreferences.hideProgressDialog(activity);
                AppHelper.stopRefreshing(swipeRefresh);
                if (response != null) {
                    // The body is read only for a successful 200 response; other codes just end
                    // the loading UI.
                    if (response.isSuccessful() && response.code() == 200) {
                        NotificationHome notificationHome = response.body();
                        String responseJson = response.body().toString();
                        if (AppHelper.isValidString(responseJson)) {
                            AuthenticationStatus authenticationStatus1 = notificationHome.getAuthenticationStatus();
                            // Any status other than "Success" is passed to the user status dialog
                            // instead.
                            if (authenticationStatus1.getStatus().equalsIgnoreCase("Success")) {
                                List<Notification> notifications = notificationHome.getNotifications();
                                // An empty or missing page changes nothing: offset is not advanced
                                // and the cache is not rewritten.
                                if (notifications != null && notifications.size() > 0) {
                                    switch (categoryName) {
                                        case "HOME_CARD":
                                            // Advances by pageSize, not by the number returned, so
                                            // a last page of 5 still moves offset from 40 to 60.
                                            HomeFragment.this.offset = HomeFragment.this.offset + pageSize;
                                            totalCount = notificationHome.getNotificationsCount();
                                            if (!append) {
                                                // A first page replaces the list, and showCards
                                                // builds a new adapter over it.
                                                HomeFragment.this.notifications = new ArrayList<>();
                                                HomeFragment.this.notifications.addAll(notifications);
                                                showCards();
                                            } else {
                                                // Appending keeps the same list object the adapter
                                                // already holds, so notifyDataSetChanged is enough
                                                // to show the new cards.
                                                HomeFragment.this.notifications.addAll(notifications);
                                                positionText.setText(HomeFragment.this.currentPosition + "/" + HomeFragment.this.notifications.size());
                                                if (cardList.getAdapter() != null) {
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                            break;
                                    }
                                    // Tabs are rebuilt only on a first page, from the first
                                    // HOME_BUZZ entry; each entry before it hides the tabs, so
                                    // with no HOME_BUZZ entry they end up hidden, and an empty
                                    // list leaves them untouched.
                                    if (!append) {
                                        List<Subcategory> subcategories = notificationHome.getSubcategories();
                                        if (subcategories != null) {
                                            for (int i = 0; i < subcategories.size(); i++) {
                                                Subcategory subcategory = subcategories.get(i);
                                                String category = subcategory.getNotificationCategory();
                                                if (category.equals("HOME_BUZZ")) {
                                                    buildTabs(subcategory.getCustomSubcategories());
                                                    break;
                                                } else {
                                                    hideTabs();
                                                }
                                            }
                                        }
                                    }
                                    if (!append) {
                                        String[] buzzArgs = new String[]{"HOME_BUZZ"};
                                        // Deletes cached HOME_BUZZ rows on the main thread before
                                        // the new page is saved in the background.
                                        LocalContentStore.deleteRows(activity, PalmLeafContentProvider.homeCardBuzzUri, "NOTIFICATION_CATEGORY=?", buzzArgs);
                                    }


                                    // args carries the HOME_CARD pattern, so a first page deletes
                                    // the old cached cards before saving; an appended page only
                                    // adds rows.
                                    new SaveCardsTask(args, append).execute(notifications);

                                }
                            } else {
                                // Reading the status inside try means a body without these fields
                                // only logs.
                                try {
                                    AuthenticationStatus authenticationStatus = notificationHome.getAuthenticationStatus();
                                    if (authenticationStatus != null) {
                                        String status = authenticationStatus.getStatus();
                                        if (status != null) {
                                            AppHelper.showUserStatusDialog(activity, status);
                                        }
                                    }
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                }


                            }
                        }
                    }

                }


            }

            @Override
            public void onFailure(Call<NotificationHome> call, Throwable t) {
                canLoadMore = true;
                AppPreferences.hideProgressDialog(activity);
                AppHelper.stopRefreshing(swipeRefresh);
                // Retrofit reports a cancelled enqueued call through onFailure, so a cancel from
                // onDetach also ends here and is logged.
                if (call.isCanceled()) {
                    AppLog.logError("Home card request was cancelled");
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling stops the pending callback from touching views of a detached fragment through
        // onResponse.
        if (homeCall != null) {
            homeCall.cancel();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Taken from the attach context so it is set before onCreate and before any visibility
        // hint.
        activity = (Activity) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }


    private void showCards() {
        // An empty list hides the cards and the position text. A non-empty one shows the cards
        // and gets a fresh adapter over the current list.
        if (notifications.size() == 0 || notifications.isEmpty()) {
            cardList.setVisibility(View.GONE);
            positionText.setVisibility(View.GONE);
        } else {
            cardList.setVisibility(View.VISIBLE);
            adapter = new NotificationAdapter3(notifications, activity);
            cardList.setAdapter(adapter);

        }
    }

    /**
     * Builds one HomeBuzzFragment per title, each given its title and index as arguments; a null
     * or empty list hides the tab area instead.
     */
    private void buildTabs(List<String> titles) {
        if (titles != null && titles.size() > 0) {
            showTabs();

            pageTitles = titles.toArray(new String[0]);
            pagerAdapter = new BuzzPagerAdapter(getChildFragmentManager());
            for (int i = 0; i < titles.size(); i++) {
                String title = titles.get(i);
                HomeBuzzFragment fragment = HomeBuzzFragment.newInstance();

                Bundle bundle = new Bundle();
                bundle.putString("BUZZ_TITLE", title);
                bundle.putInt("BUZZ_FRAG_POS", i);
                fragment.setArguments(bundle);
                pagerAdapter.addPage(fragment, title);
            }


            viewPager.post(new Runnable() {
                @Override
                public void run() {
                }
            });
            viewPager.setAdapter(pagerAdapter);
            // A limit equal to the page count, e.g. 4 for four tabs, keeps every buzz page alive
            // instead of letting the adapter destroy off-screen ones.
            viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
            // Creates one tab per page, labelled through BuzzPagerAdapter.getPageTitle.
            tabLayout.setupWithViewPager(viewPager);

        } else {
            hideTabs();
        }
    }

    /**
     * Installs a new app bar behavior whose drag callback refuses drags, so the app bar can't be
     * collapsed by dragging on it while there are no tabs; showTabs installs one that allows it.
     */
    private void hideTabs() {
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        if (appBar.getLayoutParams() != null) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
            AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(AppBarLayout appBarLayout) {
                    return false;
                }
            });
            layoutParams.setBehavior(behavior);
        }
    }

    private void showTabs() {
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);

        if (appBar.getLayoutParams() != null) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
            AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(AppBarLayout appBarLayout) {
                    return true;
                }
            });
            layoutParams.setBehavior(behavior);
        }
    }

    /**
     * Saves a fetched page to the cache on a background thread: a first page first deletes rows
     * matching the fragment's selection and the given pattern, while an appended page is only
     * added. When done it chains CacheLoadTask.
     */
    private class SaveCardsTask extends AsyncTask<List<Notification>, Void, Void> {
        private String[] selectionArgs;
        private boolean appendMode;

        @Override
        protected Void doInBackground(List<Notification>... lists) {

            return saveCards(lists);
        }

        private SaveCardsTask(String[] selectionArgs, boolean appendMode) {
            this.selectionArgs = selectionArgs;
            this.appendMode = appendMode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SafeVarargs
        protected final Void saveCards(List<Notification>... lists) {
            if (!appendMode) {
                LocalContentStore.deleteRows(activity, PalmLeafContentProvider.homeCardBuzzUri, selection, selectionArgs);
            }
            // lists[0] is the single page passed to execute.
            if (lists[0] != null) {
                LocalContentStore.saveNotifications(activity, lists[0], null);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onCardsSaved(aVoid);
        }

        protected void onCardsSaved(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after the save, so the cache reload follows the write.
            new CacheLoadTask().execute();
        }
    }

    /**
     * Its background step returns without work; on completion, on the main thread, it calls
     * showCards unless the fragment has no activity or an append is in progress.
     */
    private class CacheLoadTask extends AsyncTask<List<Notification>, Void, Void> {
        @Override
        protected Void doInBackground(List<Notification>... lists) {
            return loadCache(lists);
        }

        @SafeVarargs
        protected final Void loadCache(List<Notification>... lists) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onCacheLoaded(aVoid);
        }

        protected void onCacheLoaded(Void aVoid) {
            if (activity != null) {
                if (!appending) {
                    showCards();
                }
            }
        }
    }

    /**
     * Pages are prebuilt and added with addPage before the adapter is set, and getItem returns
     * those same fragment instances by index.
     */
    class BuzzPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();
        private Fragment primaryItem;

        public BuzzPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Remembers the page on screen so the app bar listener can ask it isAtTop.
            if (primaryItem != object) {
                primaryItem = (Fragment) object;
            }

            super.setPrimaryItem(container, position, object);
        }

        public Fragment getPrimaryItem() {
            return primaryItem;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // For these two company identifiers, a "bulletin" page gets a fixed styled label and
            // every other page the fixed label "Manage Task"; all other identifiers use the stored
            // titles.
            if (AppPreferences.getCompIdentifier(activity).equalsIgnoreCase("COM322FA96") || AppPreferences.getCompIdentifier(activity).equalsIgnoreCase("COM819VZ9C")) {
                if (titles.get(position).equalsIgnoreCase("bulletin")) {
                    SpannableString s = new SpannableString("ComUpdate.");
                    // Spans 9 to 10 cover only the last character of the 10-character string,
                    // styling it superscript, red, bold and 18dip.
                    s.setSpan(new SuperscriptSpan(), 9, 10, 0);
                    s.setSpan(new ForegroundColorSpan(Color.RED), 9, 10, 0);
                    s.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 9, 10, 0);
                    s.setSpan(new AbsoluteSizeSpan(18, true), 9, 10, 0);
                    return s;
                } else {
                    return "Manage Task";
                }
            } else {
                return titles.get(position);
            }

        }
    }
}
