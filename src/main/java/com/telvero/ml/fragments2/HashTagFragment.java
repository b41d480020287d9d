/*
 * Shows a list of bot items, each with a title, caption and colour, filled from two sources. The
 * first is the copy cached in the content provider, read when the view is built; the second is the
 * bot search endpoint under the stored BOT_URL. The search runs once per fragment: at view
 * creation if this is the configured first tab, otherwise the first time the page becomes visible.
 * It runs again on retry or swipe refresh. Each result is merged with items built in code and
 * saved back to the cache; when the approval item is present, a request for approval counts
 * follows and its result goes to the adapter.
 */
package com.telvero.ml.fragments2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.adapters2.HashTagAdapter;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.customviews.CustomSwipeRefreshLayout;
import com.telvero.ml.retrofit.ApiInterface;
import com.telvero.ml.retrofit.ApiUrls;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCButton;
import com.telvero.ml.vo.approval2.BotButton;
import com.telvero.ml.vo.approval2.BotButtonResponse;
import com.telvero.ml.vo.bots.BotItem;
import com.telvero.ml.vo.bots.SearchResponse;
import com.telvero.ml.vo.bots.SearchResult;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HashTagFragment extends BaseFragment {

    private ListView listView;
    private HashTagAdapter adapter;
    /**
     * The same list object is given to the adapter, so it is cleared and refilled in place rather
     * than reassigned, followed by notifyDataSetChanged.
     */
    private List<BotItem> hashTags;

    /**
     * Set by setUserVisibleHint and consumed once in onResume.
     */
    public Boolean visibleToUser = false;
    private Activity activity;
    private View noNetView;
    private CustomSwipeRefreshLayout refreshLayout;
    /**
     * Holds the built search call; only clones of it are enqueued.
     */
    private Call<SearchResponse> requestCall;
    /**
     * Approval-count buttons; stays empty until loadHomePageData gets a 200 response.
     */
    private List<BotButton> homeItems = new ArrayList<>();
    /**
     * Keeps onCreateView and setUserVisibleHint from both starting the initial search.
     */
    private boolean hashTagsLoaded;

    public HashTagFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hashtag, container, false);
        bindViews(view);

        // When this is the configured first tab, the search starts at once instead of waiting for
        // a visibility hint.
        if (activity != null && AppPreferences.getMyFirstTabPage((Context) activity).equals("HashTagFragment")) {
            startBotSearch();
            hashTagsLoaded = true;
        }

        // For managers, checks the cached list for the approval item so its counts can load before
        // any search completes.
        if (AppPreferences.isUserManager(activity) && homeItems.size() == 0) {
            loadHomePageIfNeeded();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;

        // Handles the case where this is not the first tab: the search runs the first time the
        // page becomes visible while attached. The first-tab case is excluded because onCreateView
        // already started the search.
        if (activity != null && isVisibleToUser && !hashTagsLoaded && !AppPreferences.getMyFirstTabPage((Context) activity).equals("HashTagFragment")) {
            startBotSearch();
            hashTagsLoaded = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Approval counts are refreshed once after a visibility hint. Clearing the flag stops
        // later resumes from repeating this until the page is shown again.
        if (visibleToUser) {
            loadHomePageIfNeeded();
            visibleToUser = false;
        }
        AppLog.logInfo("Resume", "HAsh tag");

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void bindViews(View rootView) {
        noNetView = rootView.findViewById(R.id.inclu_lay_no_net);
        noNetView.setVisibility(View.GONE);

        listView = (ListView) rootView.findViewById(R.id.hashtag);
        // Created here and handed to the adapter; every later change goes through this list.
        hashTags = new ArrayList<>();
        adapter = new HashTagAdapter(activity, hashTags);
        listView.setAdapter(adapter);

        // Cached items show immediately, before any network result.
        List<BotItem> cachedHashTags = loadCachedHashTags();
        if (cachedHashTags != null && cachedHashTags.size() > 0) {
            hashTags.clear();
            hashTags.addAll(cachedHashTags);
            listView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            noNetView.setVisibility(View.GONE);
        }

        MCButton button = (MCButton) noNetView.findViewById(R.id.bt_retry);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Retry reruns the search only when a network is available; otherwise an error
                // dialog appears.
                if (AppHelper.isNetworkAvailable((Context) activity)) {
                    startBotSearch();
                } else {
                    AppHelper.showErrorDialog((Context) activity, activity.getString(R.string.internet_connect_error));
                }
            }
        });
        refreshLayout = (CustomSwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        applyThemeColors(refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshIfNeeded();
            }
        });
    }

    /**
     * Reads the cached bot list from the content provider. With no activity the cursor is null and
     * readBotList decides the result, which the caller checks for null and empty.
     */
    private List<BotItem> loadCachedHashTags() {
        ContentResolver contentResolver = activity != null ? activity.getContentResolver() : null;
        Cursor cursor = contentResolver != null ? contentResolver.query(PalmLeafContentProvider.homeBotInfoUri, null, null, null, null) : null;
        return LocalContentStore.readBotList(cursor);
    }

    /**
     * Starts the search only when all three conditions hold: a network, BOT_STATUS equal to 1, and
     * a BOT_URL that is not blank. If any of them fails, nothing happens and the views are left as
     * they are.
     */
    private void startBotSearch() {
        if (AppHelper.isNetworkAvailable((Context) activity)) {
            if (AppPreferences.getPrefInt("BOT_STATUS") == 1) {
                if (!AppPreferences.getPrefOrEmpty("BOT_URL").trim().isEmpty()) {
                    loadBotSearchResults();
                    noNetView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void refreshIfNeeded() {
        // Waits one second, then acts only if the spinner is still showing. Without a network it
        // stops the spinner and shows a toast; otherwise it reruns the search, whose response
        // stops the spinner. Any exception here is logged and dropped.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    if (refreshLayout.isRefreshing()) {
                        if (!AppHelper.isNetworkAvailable((Context) activity)) {
                            AppHelper.stopRefreshing(refreshLayout);
                            Toast.makeText(activity, activity.getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();
                        } else {
                            startBotSearch();
                        }
                    } else {
                        AppHelper.stopRefreshing(refreshLayout);
                    }
                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                }
            }
        }, 1000);
    }

    /**
     * Fetches approval counts only when the list holds an item with the approval bot id, which
     * loadBotSearchResults adds at the top for managers.
     */
    private void loadHomePageIfNeeded() {
        Boolean isApprovalBotPresent = false;
        for (BotItem b : hashTags) {
            if (b.getBotId().equals("58a115d4a")) {
                isApprovalBotPresent = true;
            }
        }
        if (isApprovalBotPresent) {
            loadHomePageData();
        }
    }

    /**
     * Splits the approval count URL into a base path and a file name. On a 200 response it stores
     * the returned buttons both in homeItems and on the adapter's cardData. Other codes and
     * failures leave both unchanged.
     */
    private void loadHomePageData() {
        String url = ApiUrls.getInstance().approvalCountUrl;
        Retrofit retrofit = RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(url));
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        Call<BotButtonResponse> call = apiInterface.getHomePageData(MlearningUtils.getFileName(url));

        call.clone().enqueue(new Callback<BotButtonResponse>() {
            @Override
            public void onResponse(Call<BotButtonResponse> call, Response<BotButtonResponse> response) {
                if (response.code() == 200) {
                    try {
                        BotButtonResponse resp = response.body();
                        homeItems = resp.getButtons();
                        adapter.cardData = homeItems;

                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<BotButtonResponse> call, Throwable throwable) {

            }
        });
    }

    private void loadBotSearchResults() {
        // Requests the first 30 bots with an empty search text from the stored bot server.
        String url = AppPreferences.getPrefOrEmpty("BOT_URL") + "/api/v1/user/bot/search?skip=0&limit=30&searchText=";
        Retrofit retrofit = RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(url));
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        requestCall = apiInterface.getRequestSearch(MlearningUtils.getFileName(url));
        requestCall.clone().enqueue(new Callback<SearchResponse>() {
            @Override
            public void onResponse(Call<SearchResponse> call, Response<SearchResponse> response) {
                if (response != null && response.isSuccessful() && response.code() == 200) {
                    SearchResponse requestResponse = response.body();
                    SearchResult result = requestResponse.getData();
                    // The spinner is stopped on success whether or not this was a swipe refresh.
                    if (refreshLayout.isRefreshing()) {
                        AppHelper.stopRefreshing(refreshLayout);
                    }
                    // The list is rebuilt from scratch in this order: the approval item first for
                    // managers, then the two extra items for the two matching company identifiers,
                    // the share item, and then the server's results. For example, a manager at
                    // another company with 5 results gets 7 items, with approval at index 0 and
                    // share at index 1.
                    if (hashTags != null && hashTags.size() > 0) {
                        hashTags.clear();
                    }
                    if (AppPreferences.getCompIdentifier(activity).equalsIgnoreCase("DEM813QGEM") ||
                            AppPreferences.getCompIdentifier(activity).equalsIgnoreCase("PER124WCHJ")) {
                        addFamilyItems();
                    }

                    addShareOpportunityItem();
                    hashTags.addAll(result.getSearchResult());
                    // managers get an approval entry at the top of the list
                    if (AppPreferences.isUserManager(activity)) {
                        BotItem approvalBot = new BotItem();
                        approvalBot.setBotTitle("#Approval");
                        approvalBot.setCaption("Approve pending requests");
                        approvalBot.setColorCode("#5864a0");
                        approvalBot.setSanitizedTitle("Approval");
                        approvalBot.setBotId("58a115d4a");
                        hashTags.add(0, approvalBot);
                    }
                    if (hashTags != null && hashTags.size() > 0) {
                        adapter.notifyDataSetChanged();
                        // Saving the merged list means the next bindViews shows it, built-in items
                        // included, before the network answers.
                        LocalContentStore.saveBotList(activity, hashTags);
                    } else {
                        noNetView.setVisibility(View.GONE);
                    }
                    // Checked again now that the approval item may have been added.
                    loadHomePageIfNeeded();
                } else if (isAdded()) {
                    AppHelper.showErrorDialog((Context) activity, getString(R.string.server_not_responding));
                }
            }

            @Override
            public void onFailure(Call<SearchResponse> call, Throwable throwable) {
                AppPreferences.hideProgressDialog(activity);
                // The no-network view shows only when there is nothing to display, so cached items
                // stay visible after a failed refresh.
                if (hashTags != null && hashTags.isEmpty()) {
                    noNetView.setVisibility(View.VISIBLE);
                }
                if (refreshLayout.isRefreshing()) {
                    AppHelper.stopRefreshing(refreshLayout);
                }
            }
        });
    }

    /**
     * Appended after any family items and before the server results. Its id differs from the
     * approval id, so loadHomePageIfNeeded does not react to it.
     */
    private void addShareOpportunityItem() {
        BotItem approvalBot = new BotItem();
        approvalBot.setBotTitle("#Share An Opportunity");
        approvalBot.setCaption("Super igniter lead generation platform ");
        approvalBot.setColorCode("#90c68c");
        approvalBot.setSanitizedTitle("Family");
        approvalBot.setBotId("abcde12345666");
        hashTags.add(approvalBot);
    }

    /**
     * Appends two items with fixed ids, in this order. It is called only for the two company
     * identifiers checked in the search response.
     */
    private void addFamilyItems() {
        BotItem familyBot = new BotItem();
        familyBot.setBotTitle("#Family");
        familyBot.setCaption("Answering questions about your family");
        familyBot.setColorCode("#5864a0");
        familyBot.setSanitizedTitle("Family");
        familyBot.setBotId("123456abcde");
        hashTags.add(familyBot);

        BotItem learnBot = new BotItem();
        learnBot.setBotTitle("#Introduction");
        learnBot.setCaption("Learn english");
        learnBot.setColorCode("#5864a0");
        learnBot.setSanitizedTitle("Learn");
        learnBot.setBotId("abcde123456");
        hashTags.add(learnBot);
    }
}
