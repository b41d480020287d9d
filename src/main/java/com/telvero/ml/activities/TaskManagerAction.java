/*
 * Lists task-manager approval requests fetched from a URL passed in the intent, and lets the user
 * refresh the list by swiping. onCreate reads the optional extras, sets up the toolbar and the
 * RecyclerView, then calls loadApprovals, which calls the endpoint through Retrofit and rebuilds
 * the adapter from the response. A broadcast receiver, registered in onResume and removed in
 * onDestroy, deletes single entries from the shared requests list when another screen reports that
 * one was handled. goBack chooses the screen to return to: the main drawer after a notification
 * launch, the bot screen when a bot id was given, and otherwise the previous screen.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telvero.ml.adapters.ApprovalAdapter;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.fcmservices.ComvivaFirebaseMessagingService;
import com.telvero.ml.retrofit.ApiInterface;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCMultiSwipeRefreshLayout;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.approvalprf.ApprovalPRF;
import com.telvero.ml.vo.approvalprf.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class TaskManagerAction extends BaseActivity{

    private Activity activity;
    private Intent intent;
    private String requestUrl;
    private String botId;
    private String application;
    private String colorId;
    private Toolbar toolbar;
    private ApprovalAdapter adapter;
    private List<Request> requests;
    private MCMultiSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Guards against registering the receiver twice, since onResume runs on every return to the
     * screen while onDestroy unregisters only once.
     */
    private boolean receiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taskmanager_done);
        activity=TaskManagerAction.this;
        intent=getIntent();

        toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupToolbar(toolbar);

        // COLOR_ID, Application and BOT_ID are only kept so goBack can reopen the bot screen with
        // the same values; Application falls back to the track_application string.
        if (intent.hasExtra("COLOR_ID"))
            colorId=intent.getStringExtra("COLOR_ID");

        if (intent.hasExtra("Application"))
            application=intent.getStringExtra("Application");
        else
            application=getString(R.string.track_application);

        if (intent.hasExtra("getRequestUrl"))
            requestUrl=intent.getStringExtra("getRequestUrl");

        if (intent.hasExtra("BOT_ID"))
            botId=intent.getStringExtra("BOT_ID");

        final RecyclerView recyclerView=findViewById(R.id.recy_apporval_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setRecycledViewPool(new RecyclerView.RecycledViewPool());

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        applyThemeColors(swipeRefreshLayout);
        // These child views can start the pull-to-refresh gesture, which lets the no-internet
        // layout and the retry button trigger a reload as well.
        swipeRefreshLayout.setSwipeableChildren(R.id.recy_apporval_list, R.id.no_internetlayout, R.id.bt_retry);

        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);

        // The spinner is stopped right after the request is queued; loadApprovals shows its own
        // progress dialog and also stops refreshing when the response arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadApprovals(activity,recyclerView,requestUrl,"Task Manager");
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        // A missing or blank request URL shows the same connectivity error dialog as having no
        // network, and the activity closes without loading.
        if (!AppHelper.isNetworkAvailable(activity) || requestUrl==null
                || requestUrl.trim().isEmpty()) {
            AppHelper.showErrorDialog(activity,activity.getString(R.string.internet_connect_error));
            finish();
        } else
            loadApprovals(activity, recyclerView, requestUrl, "Task Manager");

        // Resets the static task counter held by the messaging service, since opening this screen
        // counts as seeing the pending tasks.
        ComvivaFirebaseMessagingService.taskCount=0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!receiverRegistered) {
            registerReceiver(removeFragmentReceiver, new IntentFilter("remove_fragment_intent"));
            receiverRegistered = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (removeFragmentReceiver != null && receiverRegistered) {
            unregisterReceiver(removeFragmentReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Removes the entry at index "frag_pos_to_remove" (default 0) from the list the adapter
     * displays; an index out of range throws, and the exception is caught and printed.
     */
    private BroadcastReceiver removeFragmentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (requests != null && requests.size() > 0) {
                    requests.remove(intent.getIntExtra("frag_pos_to_remove", 0));
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };

    /**
     * Splits request_url into a base path and a final file name so that Retrofit can use the base
     * as its base URL and request the file name as the endpoint path.
     */
    private void loadApprovals(final Context mContext, final RecyclerView recyclerView, String request_url, final String approvalType) {
        AppLog.logDebug(request_url);
        AppPreferences.showProgressDialog(TaskManagerAction.this,"");
        String parentPath = MlearningUtils.getParentPath(request_url);
        String fileName = MlearningUtils.getFileName(request_url);
        ApiInterface approvalapi = RetrofitFactory.createRetrofit(parentPath).create(ApiInterface.class);
        Call<JsonObject> call = approvalapi.getManagerApprovalsData(fileName,null);
        // The cloned call is the one that executes, and the callback runs on the main thread, so
        // views are touched directly.
        call.clone().enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> tcall, Response<JsonObject> response) {
                AppPreferences.hideProgressDialog(TaskManagerAction.this);
                // Only an HTTP 200 with a body is parsed; data.viewType then decides whether the
                // response is rendered.
                if (response.body() != null && response.code()==200) {
                    try {
                        swipeRefreshLayout.setRefreshing(false);
                        JSONObject jsObj = new JSONObject(response.body().toString());
                        // Only the view types 1005 and 1008 are mapped to ApprovalPRF and shown,
                        // and any other viewType leaves the current list untouched.
                        int viewType=jsObj.getJSONObject("data").optInt("viewType");
                        if (viewType==1005 || viewType==1008) {
                            ApprovalPRF prf = new Gson().fromJson(response.body(), ApprovalPRF.class);
                            // With a totalCount of 0 the adapter gets an empty list instead of
                            // whatever the server sent, so the screen shows no rows.
                            requests = new ArrayList<>();
                            if (prf.getData().getTotalCount() > 0) {
                                requests.clear();
                                requests = prf.getData().getRequests();
                            }
                            String onUpdate=prf.getData().getOnUpdate();
                            // A new adapter is built on every load, and the receiver keeps using
                            // the requests field, which now points at this adapter's list.
                            adapter = new ApprovalAdapter(activity, viewType,
                                    requests, approvalType, onUpdate);
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                } else if (response!=null && response.code()==401) {
                    AppHelper.logout(activity);
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    try {
                        if (response.errorBody() != null)
                            Toast.makeText(activity, response.errorBody().string(),
                                Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                AppPreferences.hideProgressDialog(TaskManagerAction.this);
                swipeRefreshLayout.setRefreshing(false);
                ThrowableExtension.printStackTrace(t);
                Toast.makeText(activity, R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setupToolbar(Toolbar toolbarView) {
        ImageView back = (ImageView) toolbarView.findViewById(R.id.back);
        LinearLayout ll_back = (LinearLayout) toolbarView.findViewById(R.id.ll_back);
        Drawable mBackIcon = getResources().getDrawable(R.drawable.ic_arrow_left);
        mBackIcon.setColorFilter(getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        back.setImageDrawable(mBackIcon);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        ImageView search = (ImageView) toolbarView.findViewById(R.id.search);
        Drawable mSearchIcon = getResources().getDrawable(R.drawable.search);
        mSearchIcon.setColorFilter(getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        search.setImageDrawable(mSearchIcon);

        MCTextView headerInitials = toolbarView.findViewById(R.id.headerInitials);
        MCTextView headerText = toolbarView.findViewById(R.id.headerText);

        String headerTitle = getString(R.string.task_manager);
        // The header badge shows the first letter of the title in upper case, for example "T" for
        // "Task Manager".
        headerInitials.setText(headerTitle.toUpperCase().charAt(0) + "");
        headerText.setText(headerTitle);

        // The casts require the toolbar and the initials view to have GradientDrawable backgrounds
        // in the layout, or a ClassCastException is thrown.
        GradientDrawable toolBarBg = (GradientDrawable) toolbarView.getBackground();
        toolBarBg.setColor(Color.parseColor("#ef9481"));

        GradientDrawable iniBg = (GradientDrawable) headerInitials.getBackground();
        iniBg.setColor(DateUtils.getCompatColor(activity, R.color.white_two));
        iniBg.setAlpha(getResources().getInteger(R.integer.alpha_20));
    }

    /**
     * CALLED_FROM_FCM is cleared before the main drawer opens, so later back presses from a normal
     * launch do not repeat this redirect.
     */
    private void goBack() {
        if (AppPreferences.getPrefBoolean("CALLED_FROM_FCM")) {
            AppPreferences.setPrefBoolean("CALLED_FROM_FCM", false);
            Intent i = new Intent(activity, MainDrawerActivity.class);
            startActivity(i);
        } else if (botId != null) {
            startActivity(new Intent(activity, BotActionActivity.class)
                    .putExtra("BOT_ID", botId)
                    .putExtra("Application", application)
                    .putExtra("COLOR_ID", colorId));
            finish();
        } else
            finish();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and then goBack starts whichever screen it
        // chooses.
        super.onBackPressed();
        goBack();
    }

    @Override
    protected void applyThemeColors(MCMultiSwipeRefreshLayout swipe) {
        swipe.setColorSchemeResources(R.color.purple_light, R.color.progress_color_code, R.color.progress_color_code, R.color.purple_light);
    }
}
