/*
 * Shows one tab of manager approval requests fetched from a configured URL, and keeps that list in
 * step with broadcasts from other screens. onCreate reads the title, URL, tab position and flags
 * from the arguments. onCreateView binds the list and then either fetches at once or starts empty
 * until reload() or a swipe calls fetchApprovals. The response's data.viewType decides which model
 * and adapter hold the rows: requests with ApprovalListAdapter, or prfRequests with
 * ApprovalAdapter. The two receivers are registered in onResume and unregistered in onDestroy;
 * each edits whichever list is filled, matched to this tab by fragPosition, and then refreshes its
 * adapter.
 */
package com.telvero.ml.fragments2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telvero.ml.adapters.ApprovalAdapter;
import com.telvero.ml.adapters.ApprovalListAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.GaEventKeys;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.retrofit.ApiInterface;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCMultiSwipeRefreshLayout;
import com.telvero.ml.vo.apporvalmanagernew.Data;
import com.telvero.ml.vo.apporvalmanagernew.WSDataManagerApporalTravel;
import com.telvero.ml.vo.approvalprf.ApprovalPRF;
import com.telvero.ml.vo.approvalprf.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApprovalListFragment extends BaseFragment {
    public String onUpdate;
    public String url;
    public ApprovalListAdapter adapter;
    public ApprovalAdapter prfAdapter;
    /**
     * Rows for viewType 1004 responses. It stays null until a fetch or an empty start, and the
     * receivers check for that before touching it.
     */
    List<com.telvero.ml.vo.apporvalmanagernew.Request> requests;
    private Activity activity;
    private MCMultiSwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    private String title;
    /**
     * Rows for viewType 1005 responses, handled the same way as requests but with their own model
     * type.
     */
    private List<Request> prfRequests;
    /**
     * Tab index taken from the arguments. Broadcasts carry the same index in approval_frag_pos, so
     * only the matching tab reacts. It is -1 until onCreate runs.
     */
    private int fragPosition = -1;
    /**
     * Copied from the isLoad argument: true fetches in onCreateView, false starts with an empty
     * list.
     */
    private Boolean loadOnStart = false;
    private Boolean multiAllowed = false;


    public static ApprovalListFragment newInstance() {
        ApprovalListFragment approvalListFragment = new ApprovalListFragment();
        return approvalListFragment;
    }

    /**
     * Updates the comment count of one row after its comments change elsewhere. The intent names
     * the tab (approval_frag_pos), the row index (approval_dec_frag_pos) and the new total
     * (commentSize). A missing extra reads as 0, so an intent without a tab index targets the tab
     * at position 0. Both lists are tried, so whichever list the last fetch filled is updated; an
     * index past the end throws inside the try and only prints a stack trace.
     */
    private BroadcastReceiver commentsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (requests != null && requests.size() > 0) {
                    if (intent.getIntExtra("approval_frag_pos", 0) == fragPosition) {
                        requests.get(intent.getIntExtra("approval_dec_frag_pos", 0)).getComments().setTotal(intent.getIntExtra("commentSize", 0));
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                if (prfRequests != null && prfRequests.size() > 0) {
                    if (intent.getIntExtra("approval_frag_pos", 0) == fragPosition) {
                        prfRequests.get(intent.getIntExtra("approval_dec_frag_pos", 0)).getComments().setTotal(intent.getIntExtra("commentSize", 0));
                        if (prfAdapter != null) {
                            prfAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };

    /**
     * Drops rows by request id after they were acted on elsewhere. For each id in
     * frag_multi_pos_to_remove it removes the first row whose id matches, ignoring case, and then
     * refreshes the adapter once.
     */
    private BroadcastReceiver removeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (requests != null && requests.size() > 0) {
                    if (intent.getIntExtra("approval_frag_pos", 0) == fragPosition) {
                        // If the id array extra is absent this loop throws, and the catch below
                        // absorbs it.
                        for (String requestId : intent.getStringArrayExtra("frag_multi_pos_to_remove")) {
                            for (com.telvero.ml.vo.apporvalmanagernew.Request request : requests) {
                                if (request.getRequestId().equalsIgnoreCase(requestId)) {
                                    requests.remove(request);
                                    // The break is required because removing from the list inside
                                    // its own for-each would throw ConcurrentModificationException
                                    // on the next step. It also means only one row is removed for
                                    // each listed id.
                                    break;
                                }
                            }
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                if (prfRequests != null && prfRequests.size() > 0) {
                    if (intent.getIntExtra("approval_frag_pos", 0) == fragPosition) {
                        for (String requestId : intent.getStringArrayExtra("frag_multi_pos_to_remove")) {
                            for (com.telvero.ml.vo.approvalprf.Request request : prfRequests) {
                                if (request.getRequestId().equalsIgnoreCase(requestId)) {
                                    prfRequests.remove(request);
                                    break;
                                }
                            }
                        }
                        if (prfAdapter != null) {
                            prfAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // The fragment needs an arguments bundle holding these keys; without a bundle the reads
        // below throw.
        Bundle bundle = getArguments();
        title = bundle.getString("APPROVAL_TITLE");
        url = bundle.getString("APPROVAL_URL");
        fragPosition = bundle.getInt("approval_frag_pos");
        // Only multiAllowed has an explicit default here, but a missing isLoad also reads as false
        // from getBoolean.
        multiAllowed = bundle.getBoolean("APPROVAL_MULTI_ALLOWED", false);
        loadOnStart = bundle.getBoolean("isLoad");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both receivers are registered on the hosting activity, so the action strings must match
        // the senders' strings character for character.
        activity.registerReceiver(commentsReceiver, new IntentFilter("COMMENTS_INTENT "));
        activity.registerReceiver(removeReceiver, new IntentFilter("remove_fragment_intent"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so this relies on onResume having run first.
        if (commentsReceiver != null)
            activity.unregisterReceiver(commentsReceiver);
        if (removeReceiver != null)
            activity.unregisterReceiver(removeReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leaves_approval, container, false);
        bindViews(view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Gives this list its own recycled view pool instead of sharing one with other lists.
        recyclerView.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        applySwipeColors(swipeLayout);

        swipeLayout.setSwipeableChildren(R.id.recy_apporval_list, R.id.no_internetlayout, R.id.bt_retry);
        if (swipeLayout.isRefreshing())
            swipeLayout.setRefreshing(false);

        // A pull refetches and clears the spinner straight away; the progress dialog from
        // fetchApprovals is what shows that the request is still running.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchApprovals(url, title);
                if (swipeLayout.isRefreshing())
                    swipeLayout.setRefreshing(false);
            }
        });
        if (loadOnStart) {
            fetchApprovals(url, title);
        } else {
            // Without a fetch the list starts empty, so the receivers' size checks skip it until
            // reload() or a swipe fills it.
            requests = new ArrayList<>();
            swipeLayout.setRefreshing(false);
        }
        // Every view creation sends a screen-open event carrying the tab title to both analytics
        // channels.
        JSONObject properties = AppHelper.buildJsonWithDeviceInfo(new String[]{QgEventKeys.botTitle}, new String[]{title}, activity);

        MlearningApplication.getInstance().handleEvent(QgEventKeys.approvalScreen, properties);
        MlearningApplication.getInstance().trackEvent(GaEventKeys.approvalScreen, title);

        return view;
    }

    /**
     * Fetches again with the URL and title from the arguments, so a tab created with isLoad false
     * can be filled without a swipe.
     */
    public void reload() {
        fetchApprovals(url, title);
    }

    // Binds the list and the swipe layout from the inflated view
    private void bindViews(View fragmentView) {
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.recy_apporval_list);
        swipeLayout = (MCMultiSwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the activity from the moment of attach, before onCreate reads getActivity() again.
        this.activity = (Activity) context;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Fetches the approvals JSON and replaces the list and its adapter. The URL is split into its
     * parent path, used as the Retrofit base URL, and its file name, used as the relative path.
     * Retrofit on Android delivers the callbacks on the main thread, so they may touch views
     * directly.
     */
    private void fetchApprovals(final String url, final String title) {

        AppLog.logDebug(url + " bearer " + AppHelper.getDeviceId(activity));

        // This dialog is hidden at the start of both callbacks, so it closes on every outcome.
        AppPreferences.showProgressDialog(activity, "");
        final ApiInterface apiService = RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(url)).create(ApiInterface.class);
        Call<JsonObject> call = apiService.getManagerApprovalsData(MlearningUtils.getFileName(url), null);
        call.clone().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                AppPreferences.hideProgressDialog(activity);
                // Only a 200 with a body is parsed. A 401 logs the user out, and any other status
                // shows the error body as a toast.
                if (response.body() != null && response.code() == 200) {
                    try {
                        swipeLayout.setRefreshing(false);
                        // The body is parsed again as org.json only to read data.viewType. A
                        // missing data object throws and is caught below, which leaves the
                        // previous list on screen.
                        JSONObject responseObject = new JSONObject(response.body().toString());
                        JSONObject responseData = responseObject.getJSONObject("data");
                        int viewType = responseData.optInt("viewType");
                        // viewType picks the model: 1004 maps to WSDataManagerApporalTravel and
                        // ApprovalListAdapter, and 1005 maps to ApprovalPRF and ApprovalAdapter.
                        // Any other value leaves the current adapter as it was.
                        if (viewType == 1004) {
                            final WSDataManagerApporalTravel wsDataManagerApporalTravel = new Gson().fromJson(response.body(), WSDataManagerApporalTravel.class);
                            Data data = wsDataManagerApporalTravel.getData();
                            // An empty requests array from the server keeps this fresh empty list,
                            // so the screen is cleared instead of showing the previous rows.
                            requests = new ArrayList<>();
                            if (data.getRequests().size() > 0) {
                                requests.clear();
                                requests = data.getRequests();
                            }
                            onUpdate = data.getOnUpdate();
                            // Each fetch builds a new adapter with this tab's position, the
                            // multi-select flag and the response's onUpdate value.
                            adapter = new ApprovalListAdapter(activity, viewType, requests, title, onUpdate, fragPosition, multiAllowed);
                            recyclerView.setAdapter(adapter);
                        } else if (viewType == 1005) {
                            final ApprovalPRF approvalResponse = new Gson().fromJson(response.body(), ApprovalPRF.class);
                            prfRequests = new ArrayList<>();
                            if (approvalResponse.getData().getRequests().size() > 0) {
                                prfRequests.clear();
                                prfRequests = approvalResponse.getData().getRequests();
                            }
                            onUpdate = approvalResponse.getData().getOnUpdate();
                            prfAdapter = new ApprovalAdapter(activity, viewType, prfRequests, title, onUpdate, fragPosition, multiAllowed);
                            recyclerView.setAdapter(prfAdapter);
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                } else if (response != null && response.code() == 401) {
                    AppHelper.logout(activity);
                    swipeLayout.setRefreshing(false);
                } else {
                    try {
                        // Shows the raw error body text. Reading it can throw IOException, which
                        // is only printed.
                        if (response.errorBody() != null)
                            Toast.makeText(activity, response.errorBody().string(), Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network or conversion failure hides the dialog, stops the spinner and shows a
                // generic message.
                AppPreferences.hideProgressDialog(activity);
                swipeLayout.setRefreshing(false);
                ThrowableExtension.printStackTrace(t);
                Toast.makeText(activity, R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The refresh spinner cycles through two colours in the order light purple, progress colour,
     * progress colour, light purple.
     */
    protected void applySwipeColors(MCMultiSwipeRefreshLayout refreshLayout) {
        refreshLayout.setColorSchemeResources(
                R.color.purple_light,
                R.color.progress_color_code,
                R.color.progress_color_code,
                R.color.purple_light);
    }
}
