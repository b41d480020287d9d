/*
 * Shows a paged list of home buzz notifications for one subcategory, or for one source when an
 * extra URL parameter is passed, drawing first on the content-provider cache and then on the
 * network. onCreateView builds one selection that serves for reading and deleting cached rows,
 * shows the cached rows, then starts loadPage for the first tab or once the tab is visible. Each
 * successful response goes to SaveBuzzTask, which writes the rows and then starts LoadBuzzTask to
 * re-read the cache on a worker thread and redisplay it. Scrolling near the end adds a null
 * placeholder row and requests the next page. offset, canLoadMore and loadingMore are shared by
 * the scroll listener, the pull-to-refresh runnable and the Retrofit callbacks.
 */
package com.telvero.ml.fragments2;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.adapters2.NotificationAdapter2;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.customviews.CustomSwipeRefreshLayout;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.homenotification.AuthenticationStatus;
import com.telvero.ml.vo.homenotification.Notification;
import com.telvero.ml.vo.homenotification.NotificationHome;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeBuzzFragment extends BaseFragment {
    private Activity activity;

    private LinearLayoutManager layoutManager;

    /**
     * Set by the scroll listener, and true only when item 0 is the first visible item and its top
     * edge sits at 0; isAtTop reads it and the parent's refresh gesture follows it.
     */
    private boolean atTop;
    /**
     * Sent as the page limit, and added to offset after each non-empty page.
     */
    private int pageSize = 20;
    /**
     * Skip value for the next request, advanced only by non-empty responses and reset to 0 by
     * pull-to-refresh; for example, after two non-empty pages it is 40.
     */
    private int offset;
    private ArrayList<Notification> notifications = new ArrayList<>();
    /**
     * Keeps scroll paging to one request at a time: the scroll listener clears it, and the
     * response callback, the failure callback and refresh set it again.
     */
    private boolean canLoadMore = true;
    private Handler handler = new Handler();
    private RecyclerView recyclerView;

    /**
     * Makes tabs other than the first fetch only once, from whichever of onCreateView or
     * setUserVisibleHint sees the tab visible first.
     */
    private boolean loaded;
    /**
     * selection and queryArgs together make up the filter for the synchronous cache read,
     * LoadBuzzTask and the first-page delete.
     */
    private String[] queryArgs;
    private String selection;
    /**
     * Total reported by the server, still 0 until a non-empty response arrives, so no scroll
     * paging can start before the first page has loaded.
     */
    private int totalCount;
    private NotificationAdapter2 adapter;
    private Call<NotificationHome> homeCall;
    /**
     * Holds the append flag of the latest loadPage call; while it is true, cache reloads leave the
     * in-memory list alone because it holds pages added in memory.
     */
    private boolean loadingMore;
    private String subCategory;
    /**
     * Appended as-is to the request URL; a null value becomes an empty string.
     */
    private String extraParam;
    private int position;
    private int visibleCount;
    private int totalItems;
    private int firstCompletelyVisible;
    private CustomSwipeRefreshLayout swipeRefresh;
    private boolean hasExtra;
    private String sourceId;
    private MCTextView emptyView;

    public HomeBuzzFragment() {
    }

    public static HomeBuzzFragment newInstance() {
        HomeBuzzFragment fragment = new HomeBuzzFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments must be set, since the bundle is dereferenced with no null check.
        Bundle bundle = getArguments();
        this.subCategory = bundle.getString("BUZZ_TITLE");
        this.position = bundle.getInt("BUZZ_FRAG_POS");
        this.extraParam = bundle.getString(AppHelper.eventNotiUrlKey);
        this.sourceId = bundle.getString(AppHelper.eventIdNotificationKey);

        selection = "NOTIFICATION_CATEGORY=? AND NOTIFICATION_SUBCATEGORY=? ";
        queryArgs = new String[]{"HOME_BUZZ", subCategory};

        // With an extra parameter, the cache filter switches to the source id alone in place of
        // category and subcategory.
        if(extraParam == null){
            hasExtra = false;
            extraParam = "";
        } else {
            hasExtra = true;
            selection = AppHelper.sourceIdColumn +"=? ";
            queryArgs = new String[]{sourceId};
        }

        View view = inflater.inflate(R.layout.home_buzz_fragment, container, false);

        TextView textViewRole = (TextView) view.findViewById(R.id.tv_noactive_user);
        emptyView = (MCTextView) view.findViewById(R.id.tv_noactive_user);
        recyclerView = (RecyclerView) view.findViewById(R.id.home_buzz_list);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        swipeRefresh = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.color_purple, R.color.accentColorOfTheme);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                handler.post(refreshRunnable);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                atTop = false;
                if (HomeBuzzFragment.this.recyclerView != null && HomeBuzzFragment.this.recyclerView.getChildCount() > 0) {
                    boolean firstItemVisible = layoutManager.findFirstVisibleItemPosition() == 0;
                    boolean topOfFirstItemVisible = HomeBuzzFragment.this.recyclerView.getChildAt(0).getTop() == 0;
                    // Same as firstItemVisible && topOfFirstItemVisible.
                    atTop = !(!firstItemVisible || !topOfFirstItemVisible);
                }
                // The parent screen's static refresh layout is enabled only while this list is
                // scrolled to its very top.
                if (HomeFragment.swipeRefresh != null) {
                    HomeFragment.swipeRefresh.setEnabled(atTop);
                }
                if (dy > 0) { //check for scroll down
                    visibleCount = layoutManager.getChildCount();
                    totalItems = layoutManager.getItemCount();
                    firstCompletelyVisible = layoutManager.findFirstCompletelyVisibleItemPosition();

                    // Triggers when visible children plus the first fully visible position reach
                    // the item count, e.g. 5 visible + position 15 >= 20 items.
                    if (canLoadMore && AppHelper.isNetworkAvailable(activity)
                            && (visibleCount + firstCompletelyVisible) >= totalItems) {
                        // Cleared before the offset check, so when every page is already loaded it
                        // stays false until a refresh resets it.
                        canLoadMore = false;
                        if (offset < totalCount && adapter != null) {

                            // The null entry is the loading row; onResponse removes the last
                            // element for append loads, so the placeholder must stay last.
                            notifications.add(null);
                            adapter.notifyItemInserted(notifications.size() - 1);

                            loadPage(offset, true);
                        }

                    }
                }
            }
        });

        // Cached rows are shown before any network result arrives.
        loadFromDatabase();

        if (position == 0) {
            loadPage(offset, false);
        } else if (getUserVisibleHint() && !loaded) {
            loaded = true;
            loadPage(offset, false);
        }
        // This is the same view as emptyView, so it hides any empty message that loadFromDatabase
        // has just shown.
        textViewRole.setVisibility(View.GONE);
        return view;
    }

    public boolean isAtTop() {
        if (atTop) {
            return true;
        }
        return false;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getView() != null skips calls made before onCreateView; in that case onCreateView checks
        // getUserVisibleHint itself.
        if (getView() != null && position != 0 && isVisibleToUser && !loaded) {
            loaded = true;
            loadPage(offset, false);
        }
    }

    private void loadFromDatabase() {
        // Only read the cached notifications when the store holds any rows
        if (LocalContentStore.queryRows(activity, PalmLeafContentProvider.homeCardBuzzUri).moveToNext()) {
            // Runs on the calling thread, using the same query and ordering as LoadBuzzTask,
            // newest createdAt first.
            Cursor notificationCursor = null;
            if (activity != null) {
                try {
                    notificationCursor = activity.getContentResolver().query(PalmLeafContentProvider.homeCardBuzzUri, null, selection, queryArgs, "createdAt DESC");
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            // While appending, the in-memory list holds network pages that the cache read would
            // overwrite.
            if (!loadingMore) {
                notifications = new ArrayList<>();
                notifications.addAll(LocalContentStore.readNotifications(notificationCursor));
            }
            showList();
        }
    }

    /**
     * Posted when the user pulls to refresh. With a network it reloads page one from offset 0;
     * without one it stops the spinner and shows a toast. It then reposts itself after 1 s, and in
     * the network case the spinner was already cleared, so that run takes the else branch and the
     * cycle ends.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (swipeRefresh.isRefreshing()) {
                    if (AppHelper.isNetworkAvailable(activity)) {
                        AppPreferences.showProgressDialog(activity, "");
                        swipeRefresh.setRefreshing(false);
                        offset = 0;
                        canLoadMore = true;
                        loadPage(offset, false);
                    } else {
                        AppHelper.stopRefreshing(swipeRefresh);
                        Toast.makeText(activity, activity.getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();
                    }

                    handler.postDelayed(this, 1000);
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };

    /**
     * Re-reads the filtered cache off the UI thread and hands the rows to the UI thread; it is
     * started without arguments, and params are not read.
     */
    private class LoadBuzzTask extends AsyncTask<List<Notification>, Void, Void> {

        private ArrayList<Notification> loadedRows;

        @SafeVarargs
        @Override
        protected final Void doInBackground(final List<Notification>... params) {
            return loadNotifications(params);
        }

        @SafeVarargs
        protected final Void loadNotifications(List<Notification>... params) {
            Cursor notificationCursor = null;
            if (activity != null) {
                try {
                    notificationCursor = activity.getContentResolver().query(PalmLeafContentProvider.homeCardBuzzUri, null, selection, queryArgs, "createdAt DESC");
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            loadedRows = new ArrayList<>();
            loadedRows.addAll(LocalContentStore.readNotifications(notificationCursor));
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            onNotificationsLoaded(result);
        }

        protected void onNotificationsLoaded(Void result) {
            // Skips the update when the fragment is no longer added or an append load is active,
            // so pages added in memory are not replaced.
            if (activity != null && !loadingMore && isAdded()) {
                notifications = loadedRows;
                showList();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the first row's custom subcategory is "Event", the adapter is rebound on every
        // resume.
        if (notifications != null && notifications.size() > 0) {
            String customSubcategory=notifications.get(0).getCustomNotificationSubcategory();
            if (customSubcategory!=null){
                if(customSubcategory.equals("Event") && adapter!=null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Builds a new adapter over the current list each time, which is how cache reloads reach the
     * screen.
     */
    private void showList() {

        if (notifications.size() == 0
                || notifications.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.no_res_found);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter = new NotificationAdapter2(activity, notifications);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Requests one page: the template's search, skip and limit placeholders are filled in, e.g.
     * offset 20 and pageSize 20 give skip 20 and limit 20, then the subcategory and extraParam are
     * appended. A clone of homeCall is enqueued, so homeCall itself is never executed.
     */
    private void loadPage(final int offset, final boolean append) {
        loadingMore = append;

        String url = ApiConstants.engagementUpdatesUrl;
        AppLog.logDebug("urlbearer " + AppHelper.getDeviceId(activity));

        url = url.replace(ApiConstants.searchParamKey, "HOME_BUZZ")
                .replace(ApiConstants.skipKey, offset + "")
                .replace(ApiConstants.limitKey, pageSize + "") + "&sub_category=" + subCategory;

        String url1 = url + extraParam;

        ApiInterface apiService =
                RetrofitClient.createRetrofit().create(ApiInterface.class);

        homeCall = apiService.getHomeNotificationListData(url1);
        Call<NotificationHome> callClone = homeCall.clone();
        callClone.enqueue(new Callback<NotificationHome>() {
            @Override
            public void onResponse(Call<NotificationHome> call, Response<NotificationHome> response) {
                canLoadMore = true;
                // For append loads the placeholder is removed whatever the response status turns
                // out to be.
                if (append) {
                    int index = notifications.size() - 1;
                    notifications.remove(index);
                    if (adapter != null) {
                        adapter.notifyItemRemoved(index);
                    }
                }
                AppPreferences.hideProgressDialog(activity);
                AppHelper.stopRefreshing(swipeRefresh);
                // A successful response is also expected to carry a body, since body().toString()
                // is called without a null check.
                if (response != null && response.isSuccessful() && response.code() == 200) {
                    NotificationHome succeeded = response.body();
                    if (AppHelper.isValidString(response.body().toString())) {
                        if (succeeded.getAuthenticationStatus().getStatus().equalsIgnoreCase("Success")) {
                            List<Notification> notifications = succeeded.getNotifications();
                            // A first-page load clears the cached rows under the same filter
                            // before the new page is saved.
                            if (!append) {
                                //To delete stored data
                                LocalContentStore.deleteRows(activity, PalmLeafContentProvider.homeCardBuzzUri, selection, queryArgs);
                            }
                            // An empty page leaves offset and totalCount unchanged.
                            if (notifications != null && notifications.size() > 0) {
                                HomeBuzzFragment.this.offset = HomeBuzzFragment.this.offset + pageSize;
                                totalCount = succeeded.getNotificationsCount();
                                // Appended pages go straight into the in-memory list, while
                                // first-page results reach the screen only through SaveBuzzTask
                                // and the cache reload that follows it.
                                if (append) {
                                    HomeBuzzFragment.this.notifications.addAll(notifications);
                                    if (recyclerView.getAdapter() != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            // Runs for every successful response, even an empty one; saving is
                            // skipped for a null list, but the reload still follows.
                            new SaveBuzzTask(append).execute(notifications);
                        } else {
                            // A status other than "Success" (compared ignoring case) is shown to
                            // the user in a dialog.
                            try {
                                AuthenticationStatus mAuthenticationStatus = succeeded.getAuthenticationStatus();
                                if (mAuthenticationStatus != null) {
                                    String status = mAuthenticationStatus.getStatus();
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

            @Override
            public void onFailure(Call<NotificationHome> call, Throwable t) {
                // Restores paging and clears the progress dialog and spinner the same way
                // onResponse does.
                canLoadMore = true;
                AppPreferences.hideProgressDialog(activity);
                AppHelper.stopRefreshing(swipeRefresh);
                if (call.isCanceled()) {
                    AppLog.logError("Home card request was cancelled");
                }
            }
        });
    }

    /**
     * Writes one page of notifications to the cache on a worker thread, tagged with sourceId, then
     * starts LoadBuzzTask.
     */
    private class SaveBuzzTask extends AsyncTask<List<Notification>, Void, Void> {

        private boolean loadMore;

        @SafeVarargs
        @Override
        protected final Void doInBackground(final List<Notification>... params) {
            return saveNotifications(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onNotificationsSaved(result);
        }

        private SaveBuzzTask(boolean loadMore) {
            this.loadMore = loadMore;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @SafeVarargs
        protected final Void saveNotifications(List<Notification>... params) {
            if (params[0] != null) {
                LocalContentStore.saveNotifications(activity, params[0], sourceId);
            }
            return null;
        }

        protected void onNotificationsSaved(Void result) {
            super.onPostExecute(result);
            // The reload starts only after the write has finished, so it reads the newly saved
            // rows.
            new LoadBuzzTask().execute();
        }
    }

}
