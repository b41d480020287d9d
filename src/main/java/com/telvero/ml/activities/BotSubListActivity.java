/*
 * Lists bots in a ListView backed by HashTagAdapter, using a search request whose URL joins a base
 * held in preferences with a path passed in the intent. onCreate reads the extras, builds the
 * views and toolbar, shows a progress dialog and calls loadBots. loadBots checks the network state
 * and the BOT_STATUS and BOT_URL preferences before fetchBots sends the Retrofit request. The bots
 * list is created once in setupViews and shared with the adapter, so each result set is written
 * into that same list and the adapter is only notified. Pull-to-refresh and the retry button both
 * lead back to loadBots, and the response paths hide the dialog and stop the refresh spinner.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.telvero.ml.adapters2.HashTagAdapter;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.customviews.CustomSwipeRefreshLayout;
import com.telvero.ml.retrofit.ApiInterface;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCButton;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.bots.BotItem;
import com.telvero.ml.vo.bots.SearchResponse;
import com.telvero.ml.vo.bots.SearchResult;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BotSubListActivity extends BaseActivity {
    /**
     * Created once in setupViews and handed to the adapter; it is cleared and refilled in place
     * rather than replaced, so the adapter keeps seeing current data.
     */
    private List<BotItem> bots;
    private String botListUrl;
    /**
     * Kept unexecuted as a template; fetchBots enqueues a clone of it on each load.
     */
    private Call<SearchResponse> botCall;
    private ListView hashtagList;
    private HashTagAdapter adapter;
    private Toolbar toolbar;
    private View noNetworkLayout;
    private Activity activity;
    private String appName;
    private CustomSwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bot_sub_list);

        Intent intent = getIntent();
        if (intent != null) {
            appName = intent.getStringExtra("Application");
            botListUrl = intent.getStringExtra("BOT_LIST_URL");
        }

        // Stored for the anonymous listeners and callbacks, where this would refer to the listener
        // object rather than the activity.
        activity = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupViews();
        setSupportActionBar(toolbar);
        setupToolbar(toolbar);
        // The dialog is hidden by loadBots when it declines to fetch, or by either fetch callback.
        AppPreferences.showProgressDialog(activity, "");
        loadBots();
    }

    private void setupViews() {
        noNetworkLayout = findViewById(R.id.inclu_lay_no_net);
        noNetworkLayout.setVisibility(View.GONE);
        hashtagList = findViewById(R.id.hashtag);
        bots = new ArrayList<>();
        adapter = new HashTagAdapter(activity, bots);
        hashtagList.setAdapter(adapter);
        MCButton retryBtn = noNetworkLayout.findViewById(R.id.bt_retry);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry checks connectivity first, so the progress dialog appears only when a
                // request can be attempted; otherwise an error dialog reports the missing
                // connection.
                if (AppHelper.isNetworkAvailable(activity)) {
                    AppPreferences.showProgressDialog(activity, "");
                    loadBots();
                } else {
                    AppHelper.showErrorDialog(activity, activity.getString(R.string.internet_connect_error));
                }
            }
        });
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        applyThemeColors(refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadBots();
            }
        });
    }

    private void reloadBots() {
        // The check runs 1000 ms after the pull, on the handler of the creating thread, which is
        // the UI thread for onRefresh; if the refresh was cancelled by then, the spinner is just
        // stopped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (refreshLayout.isRefreshing()) {
                        // When offline the spinner is stopped and a short toast shown, and the
                        // list on screen stays as it is.
                        if (!AppHelper.isNetworkAvailable(activity)) {
                            AppHelper.stopRefreshing(refreshLayout);
                            Toast.makeText(activity, activity.getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();
                        } else {
                            loadBots();
                        }
                    } else {
                        AppHelper.stopRefreshing(refreshLayout);
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }, 1000);

    }

    private void setupToolbar(Toolbar toolbar) {
        ImageView back_icon = (ImageView) toolbar.findViewById(R.id.back);
        LinearLayout backLl = (LinearLayout) toolbar.findViewById(R.id.ll_back);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_left);
        drawable.setColorFilter(getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        back_icon.setImageDrawable(drawable);
        backLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        MCTextView shortCode = (MCTextView) toolbar.findViewById(R.id.headerInitials);
        MCTextView headerTxt = (MCTextView) toolbar.findViewById(R.id.headerText);
        // The initials badge shows the second character of the upper-cased app name; for example,
        // "Helpdesk" gives "E".
        shortCode.setText("" + appName.toUpperCase().charAt(1));
        headerTxt.setText(appName);
        GradientDrawable toolbarDrawable = (GradientDrawable) toolbar.getBackground();
        toolbarDrawable.setColor(this.getResources().getColor(R.color.cadet_blue));
        GradientDrawable background = (GradientDrawable) shortCode.getBackground();
        background.setColor(com.telvero.ml.date.DateUtils.getCompatColor(this, R.color.white_two));
        // The badge gets a white fill drawn at the alpha_20 integer resource over the cadet_blue
        // toolbar.
        background.setAlpha(this.getResources().getInteger(R.integer.alpha_20));
    }

    private void loadBots() {

        // Fetches only when the network is up, BOT_STATUS is 1 and BOT_URL is not blank. Otherwise
        // the dialog is hidden, and the no-network view is shown when offline with nothing loaded.
        if (AppHelper.isNetworkAvailable(activity) && AppPreferences.getPrefInt("BOT_STATUS") == 1 && !AppPreferences.getPrefOrEmpty("BOT_URL").trim().isEmpty()) {
            fetchBots();
            noNetworkLayout.setVisibility(View.GONE);
        } else {
            AppPreferences.hideProgressDialog(activity);
            // The no-network layout appears only when offline with an empty list; with bots
            // already shown, or when online with bots disabled or no BOT_URL, only the dialog is
            // hidden.
            if (!AppHelper.isNetworkAvailable(activity) && bots != null && bots.isEmpty()) {
                noNetworkLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void fetchBots() {
        // BOT_URL is joined directly to the intent's path with no separator added. The results of
        // MlearningUtils.getParentPath and getFileName on it serve as the Retrofit base URL and
        // the argument to getRequestSearch.
        final String completeUrl = AppPreferences.getPrefOrEmpty("BOT_URL") + botListUrl;
        botCall = RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(completeUrl))
                .create(ApiInterface.class).getRequestSearch(MlearningUtils.getFileName(completeUrl));
        // A Retrofit Call can run only once, so each load enqueues a fresh clone and botCall
        // itself is never executed.
        botCall.clone().enqueue(new Callback<SearchResponse>() {
            @Override
            public void onResponse(Call<SearchResponse> call, Response<SearchResponse> response) {
                AppPreferences.hideProgressDialog(activity);
                // isSuccessful already accepts any 2xx status, and the extra check narrows success
                // to exactly 200, so a 204, for example, goes to the error branch.
                if (response != null && response.isSuccessful() && response.code() == 200) {
                    SearchResponse searchResponse = response.body();
                    SearchResult searchResult = searchResponse.getData();

                    if (refreshLayout.isRefreshing()) {
                        AppHelper.stopRefreshing(refreshLayout);
                    }

                    // Clearing and adding in place keeps the list instance the adapter was built
                    // with, so a notify is enough to refresh the rows.
                    if (bots != null && bots.size() > 0) {
                        bots.clear();
                    }

                    bots.addAll(searchResult.getSearchResult());
                    if (bots == null || bots.size() <= 0) {
                        noNetworkLayout.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (refreshLayout.isRefreshing()) {
                        AppHelper.stopRefreshing(refreshLayout);
                    }
                    if (this != null) {
                        AppHelper.showErrorDialog(activity, getString(R.string.server_not_responding));
                    }
                }
            }

            @Override
            public void onFailure(Call<SearchResponse> call, Throwable t) {
                AppPreferences.hideProgressDialog(activity);
                // After a transport failure, an already filled list stays visible; the no-network
                // layout covers only an empty screen.
                if (bots != null && bots.isEmpty()) {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
                if (refreshLayout.isRefreshing()) {
                    AppHelper.stopRefreshing(refreshLayout);
                }
            }
        });


    }
}
