/*
 * Shows approval requests as swipeable pages, one detail fragment per request. The requests come
 * from the launching intent's extras; when they are absent, they are fetched from a URL given in
 * the intent instead. In that case the response's viewType chooses between two fragment kinds and
 * two pager adapters. A broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * lets a page be removed from the pager. A boolean preference "CALLED_FROM_FCM" makes the close
 * button, back press and an empty result open MainDrawerActivity before finishing.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.fragments2.ApprovalDetailFragment;
import com.telvero.ml.fragments2.ApprovalDetailFragment2;
import com.telvero.ml.adapters2.HorizontalPagerAdapter;
import com.telvero.ml.adapters2.StatePagerAdapter;
import com.telvero.ml.retrofit.ApiInterface;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.apporvalmanagernew.Data;
import com.telvero.ml.vo.apporvalmanagernew.Request;
import com.telvero.ml.vo.apporvalmanagernew.WSDataManagerApporalTravel;
import com.telvero.ml.vo.approvalprf.ApprovalPRF;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApprovalRequestDescriptionActivity extends BaseActivity {

    /**
     * Holds this activity so the anonymous receiver, click listener and Retrofit callback can use
     * it as their Context.
     */
    private Activity activity;
    /**
     * Index of the page shown first. It is also passed to every fragment.
     */
    private int listIndex;
    private ViewPager viewPager;
    /**
     * Stays null when the extras carry no "approval_list", which sends onCreate down the
     * network-loading path.
     */
    private List<Request> requests;
    private List<com.telvero.ml.vo.approvalprf.Request> prfRequests;
    private String approvalType;
    /**
     * Update URL handed to fragments built from extras. Fragments built from a network response
     * get the response's onUpdate value instead.
     */
    private String onUpdateUrl;
    private int approvalFragPos;
    /**
     * Only the viewType 1004 branch and setupViewPager assign this field, and the remove-fragment
     * receiver notifies it.
     */
    private HorizontalPagerAdapter pagerAdapter;
    /**
     * Backs the HorizontalPagerAdapter. The receiver removes entries from this list, not from
     * prfFragments.
     */
    private List<ApprovalDetailFragment> fragments;
    private List<ApprovalDetailFragment2> prfFragments;
    private MCTextView titleView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // If getExtras() returns null, the exception is caught and all fields keep their defaults,
        // so requests stays null and the fallback load runs.
        try {
            Bundle bundle = getIntent().getExtras();
            listIndex = bundle.getInt("list_index");
            requests = (List<Request>) bundle.getSerializable("approval_list");
            approvalType = bundle.getString("approval_type");
            onUpdateUrl = bundle.getString("onUpdateUrl");
            approvalFragPos = bundle.getInt("approval_frag_pos");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        setContentView(R.layout.activity_approval_request_desc);
        titleView = (MCTextView) findViewById(R.id.approvalTitle);
        // Registered before any pager exists, so a broadcast arriving before the fragments list is
        // built throws inside onReceive and is caught there.
        activity.registerReceiver(removeFragmentReceiver, new IntentFilter("remove_fragment_intent"));
        // Must run before setupViewPager and loadApprovals, since both use the viewPager field
        // that initViews assigns.
        initViews();
        if (requests == null) {
            onUpdateUrl = getIntent().getStringExtra("onUpdateUrl");
            // Without a "request_id" extra, nothing is loaded and the pager stays without an
            // adapter.
            if (getIntent().hasExtra("request_id")) {
                loadApprovals(getIntent().getStringExtra("request_id"), getIntent().getStringExtra("getRequestUrl"));
            }
        }

        // Does nothing when requests is still null. In that case the asynchronous load sets the
        // adapter later.
        setupViewPager();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != removeFragmentReceiver) {
            activity.unregisterReceiver(removeFragmentReceiver);
        }

    }

    /* Broadcast to remove any fragment from the viewpager*/
    private BroadcastReceiver removeFragmentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Removes the page whose index is in "frag_pos_to_remove", defaulting to 0. An
                // out-of-range index throws and is caught and logged, and then
                // notifyDataSetChanged is skipped.
                fragments.remove(intent.getIntExtra("frag_pos_to_remove", 0));
                pagerAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
    };

    /**
     * Builds one ApprovalDetailFragment per request. Each gets its own position as
     * "approval_dec_frag_pos" plus the shared values read from the intent.
     */
    private void setupViewPager() {
        if (requests != null) {
            fragments = new ArrayList<>();
            int size = requests.size();
            for (int i = 0; i < size; i++) {
                ApprovalDetailFragment approvalDetailFragment = ApprovalDetailFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putSerializable("approval_data", requests.get(i));
                bundle.putInt("approval_dec_frag_pos", i);
                bundle.putInt("approval_frag_pos", approvalFragPos);
                bundle.putInt("list_index", listIndex);
                bundle.putString("approval_type", approvalType);
                bundle.putString("onUpdateUrl", onUpdateUrl);
                approvalDetailFragment.setArguments(bundle);
                fragments.add(approvalDetailFragment);
            }
            pagerAdapter = new HorizontalPagerAdapter(getSupportFragmentManager(), fragments, activity);

            // Keeps one page on each side of the current page alive.
            viewPager.setOffscreenPageLimit(1);
            viewPager.setAdapter(pagerAdapter);
            // Opens on the tapped item, e.g. listIndex 2 shows the third request.
            viewPager.setCurrentItem(listIndex);
        }
    }

    private void initViews() {
        RelativeLayout llClose = (RelativeLayout) findViewById(R.id.llClose);
        llClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the flag is set, it is cleared and the main drawer is started before
                // finishing, so closing does not simply leave the app.
                if (AppPreferences.getPrefBoolean("CALLED_FROM_FCM")) {
                    AppPreferences.setPrefBoolean("CALLED_FROM_FCM", false);
                    startActivity(new Intent(activity, MainDrawerActivity.class));
                }
                finish();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    private void loadApprovals(String requestId, String url) {
        AppLog.logDebug(url);
        AppPreferences.showProgressDialog(activity, "");
        // Retrofit is built on the URL's parent path, and the request is then made with the value
        // MlearningUtils.getFileName derives from the URL.
        ApiInterface apiInterface = RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(url)).create(ApiInterface.class);

        Call<JsonObject> call;

        if (requestId.isEmpty()) {    // API call without requestId
            call = apiInterface.getManagerApprovalsDataDirect(MlearningUtils.getFileName(url));
        } else { // API call with requestId

            // Appends requestId as a query parameter unless the URL already contains "requestId".
            // For example, ".../list?a=1" with id 42 becomes ".../list?a=1&requestId=42", and
            // ".../list" becomes ".../list?requestId=42".
            if (url.contains("?")) {
                if (!url.contains("requestId")) {
                    url = url + "&requestId=" + requestId;
                }

            } else {
                url = url + "?requestId=" + requestId;

            }
            call = apiInterface.getManagerApprovalsDataDirect(MlearningUtils.getFileName(url));
        }
        // Runs asynchronously on a clone of the call. The progress dialog shown above is hidden in
        // both onResponse and onFailure.
        call.clone().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                AppPreferences.hideProgressDialog(activity);
                // Only a 200 response with a body is parsed; a 401 logs out, and any other
                // response shows an error toast.
                if (response != null && response.body() != null && response.code() == 200) {
                    try {
                        // The body is re-parsed with org.json just to read viewType and
                        // totalCount. optInt yields 0 when either key is missing.
                        JSONObject obj = new JSONObject(response.body().toString());
                        JSONObject jsnData = obj.getJSONObject("data");
                        int viewType = jsnData.optInt("viewType");

                        int totalCount = jsnData.optInt("totalCount");

                        if (viewType == 1004) {
                            Data data = new Gson().fromJson(response.body(), WSDataManagerApporalTravel.class).getData();
                            // Starts empty and is replaced by the server list only if that list is
                            // non-empty, so an empty response gives zero pages rather than a null
                            // list.
                            requests = new ArrayList<>();
                            if (data.getRequests().size() > 0) {
                                requests.clear();
                                requests = data.getRequests();
                            }

                            String onUpdate = data.getOnUpdate();
                            fragments = new ArrayList<>();
                            int size = requests.size();

                            for (int i = 0; i < size; i++) {

                                ApprovalDetailFragment approvalDetailFragment = ApprovalDetailFragment.newInstance();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("approval_data", requests.get(i));
                                bundle.putInt("approval_dec_frag_pos", i);
                                bundle.putInt("list_index", listIndex);
                                bundle.putString("approval_type", approvalType);
                                // Unlike setupViewPager, these fragments get the response's
                                // onUpdate and no "approval_frag_pos".
                                bundle.putString("onUpdateUrl", onUpdate);
                                approvalDetailFragment.setArguments(bundle);
                                fragments.add(approvalDetailFragment);

                            }
                            titleView.setText("#Approvals");
                            pagerAdapter = new HorizontalPagerAdapter(getSupportFragmentManager(), fragments, activity);

                            // Keeps every page alive, e.g. 5 requests keep all 5 fragments in
                            // memory.
                            viewPager.setOffscreenPageLimit(size);
                            viewPager.setAdapter(pagerAdapter);

                        } else if (viewType == 1005 || viewType == 1008) {
                            // For viewTypes 1005 and 1008 the body is mapped to ApprovalPRF and
                            // shown with ApprovalDetailFragment2 pages.
                            ApprovalPRF approvalPRF = new Gson().fromJson(response.body(), ApprovalPRF.class);
                            prfRequests = new ArrayList<>();
                            if (approvalPRF.getData().getRequests().size() > 0) {
                                prfRequests.clear();
                                prfRequests = approvalPRF.getData().getRequests();
                            }
                            String onUpdate = approvalPRF.getData().getOnUpdate();
                            prfFragments = new ArrayList<>();
                            int size = prfRequests.size();
                            for (int i = 0; i < size; i++) {
                                ApprovalDetailFragment2 prfFragment = ApprovalDetailFragment2.newInstance();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("approval_data", (Serializable) prfRequests.get(i));
                                bundle.putInt("approval_dec_frag_pos", i);
                                bundle.putInt("list_index", listIndex);
                                bundle.putString("approval_type", approvalType);
                                bundle.putString("onUpdateUrl", onUpdate);
                                prfFragment.setArguments(bundle);
                                prfFragments.add(prfFragment);
                            }
                            if (prfRequests.size() > 0) {
                                // The first request's bot title becomes the screen title, falling
                                // back to "#Approvals" when it is null or there are no requests.
                                titleView.setText(prfRequests.get(0).getBotTitle() != null ? prfRequests.get(0).getBotTitle() : "#Approvals");
                            } else {
                                titleView.setText("#Approvals");
                            }
                            // This local adapter shadows the field, so the remove-fragment
                            // receiver still notifies the older field adapter, if any, not this
                            // one.
                            StatePagerAdapter pagerAdapter = new StatePagerAdapter(getSupportFragmentManager(), prfFragments, activity);
                            viewPager.setAdapter(pagerAdapter);
                        }

                        // A totalCount of 0, including a missing key, closes the screen. When the
                        // flag is set it also opens the main drawer, but here the flag is not
                        // cleared.
                        if (totalCount == 0) {
                            finish();
                            if (AppPreferences.getPrefBoolean("CALLED_FROM_FCM"))
                                startActivity(new Intent(activity, MainDrawerActivity.class));
                        }

                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                } else if (response != null && response.code() == 401) {
                    // A 401 status logs the user out through AppHelper.
                    AppHelper.logout(activity);

                } else {
                    try {
                        if (response != null && response.errorBody() != null) {
                            // Shows the raw error body text. Reading it can throw IOException,
                            // which is caught and only logged.
                            Toast.makeText(activity, response.errorBody().string(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Transport failures, such as no connection or an unparseable body, end here with
                // a generic message.
                AppPreferences.hideProgressDialog(activity);
                ThrowableExtension.printStackTrace(t);
                Toast.makeText(activity, R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Mirrors the close button: when the flag is set, it opens the main drawer, finishes and
        // clears the flag; otherwise back behaves normally.
        if (AppPreferences.getPrefBoolean("CALLED_FROM_FCM")) {
            Intent intent = new Intent(activity, MainDrawerActivity.class);
            startActivity(intent);
            finish();
            AppPreferences.setPrefBoolean("CALLED_FROM_FCM", false);
        } else {
            super.onBackPressed();
        }
    }
}
