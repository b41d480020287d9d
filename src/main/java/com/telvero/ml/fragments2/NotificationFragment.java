/*
 * Lists notifications, either as a tab or inside NotificationActivity, combining rows saved in a
 * content provider with lists fetched from the server. loadData starts NotificationLoadTask to
 * read the saved rows off the main thread and, at the same moment, fetchNotifications to request
 * fresh data. Both append to the shared notifications list and rebuild the adapter, and the
 * replaceOnLoad flag decides whether a server reply clears that list first. Each successful server
 * reply is written back to the provider. Pull-to-refresh goes through handleRefresh, and a
 * notification text passed in the host intent is shown in a dialog on resume.
 */
package com.telvero.ml.fragments2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.NotificationActivity;
import com.telvero.ml.adapters2.NotificationAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.GaEventKeys;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.customviews.CustomSwipeRefreshLayout;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCButton;
import com.telvero.ml.view.MCButtonNormal;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.notificationlist.Notification2;
import com.telvero.ml.vo.notificationlist.NotificationResponse;
import com.telvero.ml.chatutil.ChatHistoryManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint({"ValidFragment", "ResourceAsColor"})
public class NotificationFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public CustomSwipeRefreshLayout swipeRefresh;
    // Shared by the load task, the server callback and the adapter; created afresh in
    // onCreateView.
    public List<Notification2> notifications;
    private NotificationAdapter adapter;
    // Holds the most recent successful server reply.
    private NotificationResponse lastResponse = new NotificationResponse();
    private int currentPage = 0, pageSize = 20;
    // totalCount is the server's count of notifications, which the scroll listener compares with
    // the number of items in the adapter.
    private int totalCount, firstVisiblePosition, visibleItemCount, totalItemCount;
    // replaceOnLoad is set after the saved rows load or when a pull-to-refresh starts, so that the
    // next successful reply clears the list instead of appending to it.
    private boolean scrollIdle = true, replaceOnLoad = false;
    private TextView emptyText;
    private boolean loaded;
    private Activity activity;
    private View noNetworkLayout;
    // Static, so it is shared by every instance and holds whichever context was stored last; the
    // network checks use it.
    static Context hostContext;
    public static boolean autoRefresh = true;

    // Stores the context statically before the fragment exists, so network checks work even before
    // attachment.
    public static NotificationFragment newInstance(Context context) {
        hostContext = context;
        return new NotificationFragment();
    }

    // Waits 1000 ms and then, if the spinner is still showing, either stops it with a toast when
    // offline or fetches the first page again with replaceOnLoad set. When the spinner has already
    // stopped, it is stopped again. Any exception is only printed.
    private void handleRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (swipeRefresh.isRefreshing()) {
                        if (!AppHelper.isNetworkAvailable(hostContext)) {
                            AppHelper.stopRefreshing(swipeRefresh);
                            Toast.makeText(activity, activity.getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();
                        } else {
                            replaceOnLoad = true;
                            // Skip 0 with final_call false, so the list is replaced and the saved
                            // table is rewritten as well.
                            fetchNotifications(0, false);
                        }
                    } else {
                        AppHelper.stopRefreshing(swipeRefresh);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    // Loads at most once per view, when the tab first becomes visible. When this page is the first tab,
    // onCreateView has already loaded, so it is skipped here. The hint can arrive before onAttach,
    // which is why activity is checked.
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (activity != null && isVisibleToUser) {
            if (!loaded && !AppPreferences.getMyFirstTabPage(activity).equals("NotificationEngagementFragment")) {
                loadData();
                loaded = true;
            }
        }
    }

    // Updates the empty state, then starts the saved-row load and the server fetch together; the
    // two can finish in either order.
    private void loadData() {
        updateEmptyState();
        new NotificationLoadTask().execute();
        fetchNotifications(0, false);
    }

    // Requests notifications with pageIn as the skip value, a fixed limit of 120 and the search
    // key PALMLEAF; pageIn 0 gives skip "0" and limit "120". When offline it does nothing at all,
    // so only the saved rows are shown. The final_call flag decides whether the saved table is
    // cleared before the list is stored.
    public void fetchNotifications(int pageIn, final boolean final_call) {
        try {
            if (AppHelper.isNetworkAvailable(hostContext)) {
                String urlNotificaSearch = ApiConstants.engagementUpdatesUrl.replace(ApiConstants.searchParamKey, "PALMLEAF");
                urlNotificaSearch = urlNotificaSearch.replace(ApiConstants.skipKey, "" + pageIn);
                urlNotificaSearch = urlNotificaSearch.replace(ApiConstants.limitKey, "120");
                RetrofitClient.createRetrofit().create(ApiInterface.class)
                        .getHomeNotificationTabListData(urlNotificaSearch)
                        .clone()
                        .enqueue(new Callback<NotificationResponse>() {
                            @Override
                            public void onResponse(Call<NotificationResponse> call, Response<NotificationResponse> response) {
                                // The spinner is stopped whatever the outcome of the reply.
                                if (swipeRefresh.isRefreshing())
                                    AppHelper.stopRefreshing(swipeRefresh);
                                if (response != null) {
                                    if (response.isSuccessful()) {
                                        String jsonStr = StringUtils.trimmed(response.body().toString());
                                        if (AppHelper.isValidString(jsonStr)) {
                                            // Only an auth status of "Success" updates the list;
                                            // any other status goes to the user-status handling
                                            // below.
                                            if (response.body().getAuthStatus().getStatus().equalsIgnoreCase("Success")) {
                                                lastResponse = response.body();
                                                if (lastResponse != null) {
                                                    totalCount = response.body().getNotificationsCount();
                                                    // This clears both the cached rows and any entries
                                                    // from earlier replies, then appends the new ones.
                                                    if (replaceOnLoad) {
                                                        notifications.clear();
                                                        replaceOnLoad = false;
                                                    }
                                                    notifications.addAll(response.body().getNotifications());
                                                    if (notifications.size() > 0) {
                                                        adapter = new NotificationAdapter(activity, false, false, -1, notifications);
                                                        recyclerView.setAdapter(adapter);
                                                    } else {
                                                        adapter = new NotificationAdapter(activity, false, false, -1, notifications);
                                                        recyclerView.setAdapter(adapter);
                                                    }
                                                    updateEmptyState();
                                                    // With final_call false the saved table is emptied
                                                    // first, so it ends up holding exactly the current
                                                    // list; with true the list is written without
                                                    // clearing.
                                                    if (!final_call)
                                                        LocalContentStore.deleteRows(activity, PalmLeafContentProvider.notificationDetailsUri, null, null);
                                                    LocalContentStore.getInstance().saveNotificationList(activity, notifications);
                                                }
                                            } else {
                                                // The raw body is read for Status.user_status, and
                                                // when that field is present the status dialog is
                                                // shown.
                                                try {
                                                    JSONObject resJson = new JSONObject(jsonStr);
                                                    if (resJson.has("Status")) {
                                                        JSONObject resStatus = resJson.getJSONObject("Status");
                                                        if (resStatus != null) {
                                                            updateEmptyState();
                                                            if (resStatus.has("user_status")) {
                                                                String status = resStatus.getString("user_status");
                                                                AppHelper.showUserStatusDialog(activity, status);
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<NotificationResponse> call, Throwable t) {
                                // A failed call keeps the current list; only the empty view and
                                // the spinner are updated.
                                updateEmptyState();
                                if (swipeRefresh.isRefreshing())
                                    AppHelper.stopRefreshing(swipeRefresh);
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The no-network layout, relabelled by onCreateView with the no-data message, acts as the
    // empty view; emptyText is hidden in both branches.
    private void updateEmptyState() {
        if (notifications != null && notifications.size() > 0) {
            emptyText.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.GONE);
        } else {
            noNetworkLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

    // The support Fragment's onAttach(Context) calls onAttach(Activity) when it has a host
    // activity, so the super call here also sets hostContext.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        hostContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the host when neither newInstance nor onAttach(Activity) has set the
        // static context.
        if (hostContext == null) {
            hostContext = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.notification_activity, container, false);
        swipeRefresh = (CustomSwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                handleRefresh();
            }
        });

        try {
            emptyText = (TextView) rootView.findViewById(R.id.no_notification_text);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.notification_list_layout);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            applyThemeColors(swipeRefresh);
            // A new list is created for each created view, and loaded is reset so that
            // setUserVisibleHint can load once more for this view.
            notifications = new ArrayList<>();
            loaded = false;
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // State 1 is RecyclerView.SCROLL_STATE_DRAGGING, so scrollIdle is false only
                    // while a finger drags; settling counts as idle.
                    boolean scrolling = newState == 1;
                    scrollIdle = !scrolling;
                }
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // -1 means no item is fully visible, and then nothing is measured.
                    if (((LinearLayoutManager) NotificationFragment.this.recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() != -1) {
                        if (dy > 0) {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) NotificationFragment.this.recyclerView.getLayoutManager();
                            visibleItemCount = layoutManager.getChildCount();
                            totalItemCount = layoutManager.getItemCount();
                            firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                            // With 5 items visible, the first fully visible at 15 and 20 in total,
                            // 5 + 15 >= 20 counts as the end of the list; if the server reported
                            // 120, the gap is only logged and no further page is requested.
                            if ((visibleItemCount + firstVisiblePosition) >= totalItemCount) {
                                if (totalCount > totalItemCount) {
                                    AppLog.logDebug("home notification " + totalItemCount);
                                }
                            }
                        }
                    }
                }
            });
            noNetworkLayout = rootView.findViewById(R.id.inclu_lay_no_net);
            noNetworkLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            MCButton retryButton = (MCButton) noNetworkLayout.findViewById(R.id.bt_retry);
            // The retry button is hidden, but its click would call loadData again.
            retryButton.setVisibility(View.GONE);
            MCTextView mcTextView = (MCTextView) noNetworkLayout.findViewById(R.id.tv_error_msg);
            mcTextView.setText(R.string.no_notification_data_available);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
            // Reads as (activity != null and the first tab is the notification page) or the host
            // is NotificationActivity; either case loads immediately, since setUserVisibleHint
            // skips the first tab.
            if (activity != null && AppPreferences.getMyFirstTabPage(activity).equals("NotificationEngagementFragment")|| activity instanceof NotificationActivity) {
                loadData();
                loaded = true;
            }
            // This empty adapter is installed after loadData has started; the asynchronous results
            // later replace it with one holding the filled list.
            adapter = new NotificationAdapter(activity, false, false, -1, notifications);
            recyclerView.setAdapter(adapter);
            updateEmptyState();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.logInfo("Resume", "actionNotification");
        MlearningApplication.getInstance().showMessage(QgEventKeys.notesDetailScreen);
        MlearningApplication.getInstance().trackScreenView(GaEventKeys.notificationsLabel);
        autoRefresh = true;
        // A notification text passed in the launching intent is shown once in a dialog.
        if (activity.getIntent() != null && AppHelper.isValidString(activity.getIntent().getStringExtra("NotificationData"))) {
            showMoreTextDialog((FragmentActivity) activity, activity.getIntent().getStringExtra("NotificationData"));
            // The extra is overwritten after it is shown, so the original text is not read from
            // this intent again.
            activity.getIntent().putExtra("NotificationData", "null");
        }
    }

    // Shows the text in an untitled dialog that closes only through its OK button, since touches
    // outside it are ignored. Any exception is only printed.
    private void showMoreTextDialog(FragmentActivity moreTextActivity, String moreText) {
        try {
            final Dialog dialog = new Dialog(moreTextActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_notification_moretext);
            TextView dialogText = (TextView) dialog.findViewById(R.id.dialogtext);
            dialogText.setText(moreText);
            MCButtonNormal okButton = (MCButtonNormal) dialog.findViewById(R.id.ok);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reads the saved notifications newest first by created_on. Without an activity the cursor
    // stays null and is passed on to the converter as it is.
    private List<Notification2> loadSavedNotifications() {
        Cursor cursor = null;
        ContentResolver resolver;
        if (activity != null) {
            resolver = activity.getContentResolver();
            cursor = resolver.query(PalmLeafContentProvider.notificationDetailsUri, null, null, null, "created_on   DESC");
        }
        return ChatHistoryManager.getInstance().getNotificationsFromCursor(cursor);
    }

    // Loads the saved rows in the background and, on the main thread, appends them to the shared
    // list and redraws. A non-null result sets replaceOnLoad, so the next successful server reply
    // replaces these cached rows instead of adding to them.
    public class NotificationLoadTask extends AsyncTask<List<Notification2>, Void, List<Notification2>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            updateEmptyState();
        }

        @Override
        protected List<Notification2> doInBackground(List<Notification2>... params) {
            return queryRecords(params);
        }

        @Override
        protected void onPostExecute(List<Notification2> result) {
            showRecords(result);
        }

        protected List<Notification2> queryRecords(List<Notification2>... values) {
            Log.d("saved record", "refreshDataList AsyncTask method called");
            return loadSavedNotifications();
        }

        /**
         * Runs from onPostExecute on the main thread, so it can touch the list, the adapter and
         * the views directly.
         */
        protected void showRecords(List<Notification2> result) {
            super.onPostExecute(result);
            updateEmptyState();
            notifications.addAll(result);
            adapter = new NotificationAdapter(activity, false, false, -1, notifications);
            recyclerView.setAdapter(adapter);
            if (result != null) {
                replaceOnLoad = true;
            }
            updateEmptyState();
        }
    }
}
