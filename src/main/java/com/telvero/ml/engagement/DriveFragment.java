/*
 * Shows a swipe-refreshable list of drive items for one parent folder or for a search text,
 * reading cached rows from the content provider first and then requesting the first page from the
 * server. onCreateView reads the arguments, fills the list from the cache, then calls
 * fetchDriveData, whose callback refills the same driveDetails list the adapter was given and,
 * outside search, rewrites the cache for the parent. While resumed, two local broadcast receivers
 * update per-row download state from DownloadingService by indexing into that list. The service is
 * stopped on pause and destroy, and pulling to refresh re-runs the fetch after a one-second delay.
 */
package com.telvero.ml.engagement;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.adapters2.DriveListAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.customviews.CustomSwipeRefreshLayout;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.services.DownloadingService;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.ws.drivecontent.Data;
import com.telvero.ml.ws.drivecontent.DriveDetail;
import com.telvero.ml.ws.drivecontent.DriveMain;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists drive items either under one parent folder or matching a search text. Cached rows are
 * shown at once, then the first page is fetched from the server, replaces the list and, outside
 * search, is written back to the cache.
 */
public class DriveFragment extends Fragment {

    /**
     * Folder whose children are listed; needed outside search, since it is substituted into the
     * URL with String.replace, which throws on a null replacement.
     */
    private String parentId;
    /**
     * List handed to DriveListAdapter; the network callback clears and refills this same instance
     * before notifying the adapter, and both receivers index into it by adapter position.
     */
    private List<DriveDetail> driveDetails;

    private ImageView noResultsImage;
    private TextView nothingFoundText;
    private CustomSwipeRefreshLayout swipeRefreshLayout;
    private View searchInfoView;
    private View noSearchResultView;
    private String searchText;
    /**
     * Set once in onCreateView when search_text is a valid string; it selects the search URL and
     * the LIKE query, picks the search-specific empty and content views, and skips writing results
     * to the cache.
     */
    private boolean isSearch;
    /**
     * Stays true only while no cached rows were found; fetches then show a blocking progress
     * dialog and an offline toast, both skipped once cached rows are on screen.
     */
    private boolean isFirstLoad = true;
    private TextView noDataText;
    private RecyclerView recyclerView;
    private Activity activity;
    private DriveListAdapter adapter;

    /**
     * Extra URL parameters from the arguments, defaulting to empty so the replace calls in
     * fetchDriveData never receive null.
     */
    private String nextLevel, prevParentId;

    public static DriveFragment newInstance() {
        return new DriveFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.points_break_up_activity, null);
        view.findViewById(R.id.appBarLayout).setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.points_breakup);
        searchInfoView = view.findViewById(R.id.search_info);

        noSearchResultView = view.findViewById(R.id.no_search_result_view);
        noResultsImage = view.findViewById(R.id.no_results_image);
        nothingFoundText = view.findViewById(R.id.nothing_found_text);

        noDataText = view.findViewById(R.id.no_data);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);

        // Arguments are required here; without a Bundle these calls throw.
        parentId = getArguments().getString("parent_id");
        searchText = getArguments().getString("search_text");
        nextLevel = getArguments().getString("nextLevel", "");
        prevParentId = getArguments().getString("prevParentId", "");

        if (AppHelper.isValidString(searchText)) {
            isSearch = true;
        }

        // If the stored theme colour is missing or not a parseable colour string, Color.parseColor
        // throws and the two resource colours are used instead.
        try {
            swipeRefreshLayout.setColorSchemeColors(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")),
                    Color.parseColor("#4DBD33"));
        } catch (Exception e) {
            swipeRefreshLayout.setColorSchemeResources(R.color.color_purple,R.color.accentColorOfTheme);
        }
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                handleRefresh();
            }
        });

        noDataText.setVisibility(View.GONE);

        // Outside search the search banner and search empty view are hidden; in search their
        // visibility is left to showContent and showEmptyState.
        if (!isSearch) {
            searchInfoView.setVisibility(View.GONE);
            noSearchResultView.setVisibility(View.GONE);
        }

        // Order matters: the cache load decides isFirstLoad and may create the adapter, and
        // fetchDriveData relies on both to choose between a progress dialog and a silent reload,
        // and between notifying and creating the adapter.
        loadLocalDrives();
        fetchDriveData();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates arrive through LocalBroadcastManager, so only broadcasts sent within this app
        // process reach these receivers.
        LocalBroadcastManager.getInstance(activity).registerReceiver(progressReceiver,
                new IntentFilter(DownloadingService.progressAction));


        // The completion receiver listens on the service's cancel action.
        LocalBroadcastManager.getInstance(activity).registerReceiver(completionReceiver,
                new IntentFilter(DownloadingService.cancelAction));

    }

    /**
     * Waits one second, then fetches only if the swipe indicator is still showing and the network
     * is up; offline it stops the indicator and shows a toast, and if the indicator already
     * stopped it just makes sure it is off.
     */
    private void handleRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (swipeRefreshLayout.isRefreshing()) {
                        if (!AppHelper.isNetworkAvailable(activity)) {
                            AppHelper.stopRefreshing(swipeRefreshLayout);
                            Toast.makeText(activity, activity.getString(R.string.internet_connect_error),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            fetchDriveData();
                        }
                    } else {
                        AppHelper.stopRefreshing(swipeRefreshLayout);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }, 1000);
    }

    /**
     * An empty cache leaves the adapter unset and isFirstLoad true, so the first successful fetch
     * creates the adapter and the fetch shows the progress dialog.
     */
    private void loadLocalDrives() {
        driveDetails = new ArrayList<>();
        driveDetails = queryLocalDrives();
        if (driveDetails.size() > 0) {
            isFirstLoad = false;
            adapter = new DriveListAdapter(driveDetails, activity);
            recyclerView.setAdapter(adapter);
            showContent();
        } else {
            showEmptyState();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        adapter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.stopService(new Intent(activity, DownloadingService.class));
        if (progressReceiver != null)
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(progressReceiver);

        if (completionReceiver != null)
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(completionReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The download service is stopped whenever the fragment leaves the foreground, here and
        // again in onDestroy.
        activity.stopService(new Intent(activity, DownloadingService.class));
    }


    /**
     * Handles progress broadcasts, where ITEM_POSITION and ITEM_PROGRESS are parallel int arrays
     * of adapter positions and percentages.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Any exception, such as a null extra or a position beyond the list after a refresh
            // shrank it, aborts the rest of this broadcast and is only printed.
            try {
                int[] itemProgressIndex = intent.getIntArrayExtra("ITEM_POSITION");
                int[] itemProgresses = intent.getIntArrayExtra("ITEM_PROGRESS");
                for (int i = 0; i < itemProgressIndex.length; i++) {
                    int position = itemProgressIndex[i];

                    // Progress of 100 or more marks the row finished; e.g. positions {2, 5} with
                    // progress {40, 100} leave row 2 downloading at 40 and row 5 done at 100.
                    if (itemProgresses[i] >= 100) {
                        driveDetails.get(position).setDownloading(false);
                    } else {
                        driveDetails.get(position).setDownloading(true);
                    }
                    driveDetails.get(position).setDownloadProgress(itemProgresses[i]);
                    // Each row is redrawn individually, passing the current item count as the
                    // change payload.
                    adapter.notifyItemChanged(position, adapter.getItemCount());
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
    };

    /**
     * Single-item update: both extras default to 0, so a broadcast without ITEM_POSITION updates
     * row 0.
     */
    private BroadcastReceiver completionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                int postion = intent.getIntExtra("ITEM_POSITION", 0);
                int progress = intent.getIntExtra("ITEM_PROGRESS", 0);
                // The row is marked not downloading whatever the progress value, unlike the 100
                // threshold used by the progress receiver.
                driveDetails.get(postion).setDownloading(false);
                driveDetails.get(postion).setDownloadProgress(progress);
                adapter.notifyItemChanged(postion, adapter.getItemCount());
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The activity field is set on attach as well as in onCreate, since the views, callbacks
        // and receivers all use this field rather than getActivity().
        activity = (Activity) context;
    }

    private void fetchDriveData() {

        // Offline, nothing is requested; the toast appears only when there were no cached rows to
        // show.
        if (AppHelper.isNetworkAvailable(activity)) {

            if(isFirstLoad)
            AppPreferences.showProgressDialog(activity, "");

            String url;
            if (isSearch) {
                url = ApiConstants.searchDriveDetailsUrl.replace(ApiConstants.searchTextKey, searchText);
            } else {
                url = ApiConstants.driveDetailsUrl.replace(ApiConstants.parentIdKey, parentId);
            }

            // Always requests the first page, limit 10 at offset 0, so at most ten items are shown
            // and no later page is fetched here.
            url = url.replace(ApiConstants.limitKey, "10")
                    .replace(ApiConstants.offsetKey, "0")
                    .replace(ApiConstants.nextLevelKey, nextLevel)
                    .replace(ApiConstants.prevParentIdKey, prevParentId);


            // A new Retrofit instance and service proxy are built per fetch, and the call is
            // cloned before enqueue so the original Call object is never executed.
            ApiInterface apiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);
            Call<DriveMain> driveData = apiInterface.getAllDriveData(url);

            driveData.clone().enqueue(new Callback<DriveMain>() {
                @Override
                public void onResponse(Call<DriveMain> call, Response<DriveMain> response) {

                    // Both callbacks end the refresh indicator and, when the progress dialog was
                    // shown, hide it before handling the result.
                    AppHelper.stopRefreshing(swipeRefreshLayout);

                    if (isFirstLoad)
                        AppPreferences.hideProgressDialog(activity);

                                    if (response!=null&&response.isSuccessful()) {
                                        DriveMain driveResponse = response.body();
                                        if (driveResponse != null) {
                                            // A false status goes to the user-status dialog rather
                                            // than being treated as an error.
                                            if (driveResponse.getStatus()) {
                                                Data responseData = driveResponse.getData();
                                                if (responseData != null) {
                                                    // The list is cleared before the count check, so a
                                                    // zero total empties the shared list and shows the
                                                    // empty state.
                                                    driveDetails.clear();
                                                    if (responseData.getTotalCount() > 0) {
                                                        driveDetails.addAll(responseData.getDriveDetails());
                                                        // If the cache load already set an adapter it is
                                                        // notified of the refilled list; otherwise the
                                                        // adapter is created now.
                                                        if (recyclerView.getAdapter() != null) {
                                                            adapter.notifyDataSetChanged();
                                                        } else {
                                                            adapter = new DriveListAdapter(driveDetails, activity);
                                                            recyclerView.setAdapter(adapter);
                                                        }

                                                        showContent();
                                                        // Search results are not cached, so the cached rows
                                                        // stay those of folder browsing.
                                                        if (!isSearch)
                                                            cacheDriveDetails(responseData.getDriveDetails());
                                                    } else {
                                                        showEmptyState();
                                                    }
                                                } else {
                                                    AppHelper.showErrorDialog(activity, activity.getString(R.string.something_wrong_msg));
                                                }
                                            } else {
                                                AppHelper.showUserStatusDialog(activity, driveResponse.getUserStatus());
                                            }

                                        } else {
                                            AppHelper.showErrorDialog(activity, activity.getString(R.string.something_wrong_msg));
                                        }
                                    }
                }

                @Override
                public void onFailure(Call<DriveMain> call, Throwable throwable) {

                    AppHelper.stopRefreshing(swipeRefreshLayout);
                    if (isFirstLoad)
                        AppPreferences.hideProgressDialog(activity);

                                    // The throwable is classified into a key that ErrorMessages
                                    // maps to text; an empty message falls back to the generic
                                    // error string.
                                    String exceptionName = ExceptionTypeResolver.classifyException(throwable, activity);
                                    String errorMessage = ErrorMessages.getErrorMessage(exceptionName, MlearningApplication.getInstance());
                                    if (!"".equals(errorMessage)) {
                                        if (errorMessage.equalsIgnoreCase("sockettimeout") || errorMessage.equalsIgnoreCase("connecttimeout")) {
                                            AppHelper.showErrorDialog(activity, errorMessage);
                                        } else {
                                            AppHelper.showErrorDialog(activity, errorMessage);
                                        }
                                    } else {
                                        AppHelper.showErrorDialog(activity, activity.getString(R.string.something_wrong_msg));
                                    }
                }
            });
        } else {
            if (isFirstLoad) {
                Toast.makeText(activity, activity.getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();
            }
        }

    }

    // Replaces the locally cached rows of this parent with the freshly loaded list.
    private void cacheDriveDetails(List<DriveDetail> driveDetailList) {
        // Deleting by parent_id first means rows dropped on the server disappear from the cache
        // instead of lingering beside the new rows.
        String[] selectionArgs = {parentId};
        LocalContentStore.deleteRows(activity, PalmLeafContentProvider.driveDetailsUri, "parent_id=?", selectionArgs);
        LocalContentStore.saveDriveDetails(driveDetailList, activity,parentId);
    }

    private void showEmptyState() {
        // Called from the network callback, so it checks isAdded before getString, which needs an
        // attached fragment.
        if (isAdded()) {
            // In search the banner and list are hidden and the no-result view gets the
            // drive-specific text and image; outside search only the plain no-data text replaces
            // the list.
            if (isSearch) {
                searchInfoView.setVisibility(View.GONE);
                nothingFoundText.setText(getString(R.string.no_drive_result));
                noResultsImage.setImageResource(R.drawable.drive_icon_not_found);
                noSearchResultView.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.GONE);
            } else {
                noDataText.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Undoes showEmptyState for the current mode, making the list visible again after a refresh
     * finds items.
     */
    private void showContent() {
        if (isSearch) {
            searchInfoView.setVisibility(View.VISIBLE);
            noSearchResultView.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        } else {
            noDataText.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }

    }

    private List<DriveDetail> queryLocalDrives() {
        Uri uri = PalmLeafContentProvider.driveDetailsUri;
        String selection;
        String[] selectionArgs;

        // Folder mode matches parent_id exactly; search matches titles containing the text
        // anywhere, e.g. "plan" becomes "%plan%", and any % or _ typed by the user also acts as a
        // wildcard.
        if (!isSearch) {
            selection = "parent_id=?";
            selectionArgs = new String[]{parentId};
        } else {
            selection = "title LIKE ?";
            selectionArgs = new String[]{"%" + searchText + "%"};
        }
        Cursor cursor = null;
        if (activity != null) {
            // Sorted by document_type ascending, then newest createdAt first within each type.
            cursor = activity.getContentResolver().query(uri, null, selection, selectionArgs, "document_type ASC, createdAt DESC");
        }
        // With no activity the cursor stays null and is still passed to readDriveDetails.
        return LocalContentStore.readDriveDetails(cursor);
    }

}
