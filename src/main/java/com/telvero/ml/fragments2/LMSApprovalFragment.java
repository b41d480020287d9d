/*
 * Shows a list of training manager approvals in a RecyclerView. onCreateView binds the list, gives
 * it a linear layout manager and a scroll listener, then fetchApprovals requests the data over
 * Retrofit from LMS_URL. On success, bindAdapter shows it through a new ApprovalAdapter. The
 * scroll listener enables the parent page's shared swipeRefreshLayout only while the list sits at
 * its top.
 */
package com.telvero.ml.fragments2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.comviva.palmleaf.R;
import com.telvero.ml.adapters2.ApprovalAdapter;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.LMSApprovalPojo;
import com.telvero.ml.pojo.LMSApprovalResponse;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.AppPreferences;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LMSApprovalFragment extends Fragment {
   private RecyclerView recyclerView;
   private static Context context;
    private static Activity activity;
    private Bundle arguments;
    private ApprovalAdapter adapter;
    /**
     * Replaced by each successful response; bindAdapter builds a new adapter around it each time.
     */
    ArrayList<LMSApprovalPojo> approvals;
    private LinearLayoutManager layoutManager;
    boolean swipeEnabled;

    /**
     * Context and activity are static, so every instance shares the last ctx passed until onAttach
     * sets activity to its host. ctx must be an Activity or the cast throws ClassCastException.
     */
    public static LMSApprovalFragment newInstance(Context ctx) {
        context = ctx;
        activity = (Activity) ctx;
        Bundle args = new Bundle();
        LMSApprovalFragment fragment = new LMSApprovalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Throws ClassCastException unless the parent fragment is an LmsPageFragment.
        final LmsPageFragment parent = (LmsPageFragment) getParentFragment();

        // Inflated with a null root, so the layout root's params are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.fragment_lmsapprovals,null);
        bindViews(view);
        layoutManager= new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reset on every scroll event, so an empty list leaves pull-to-refresh disabled.
                swipeEnabled = false;
                if (recyclerView != null && recyclerView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = layoutManager.findFirstVisibleItemPosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = recyclerView.getChildAt(0).getTop() == dpToPx(10);
                    // enabling or disabling the refresh layout
                    swipeEnabled = firstItemVisible && topOfFirstItemVisible;


                }
                // swipeRefreshLayout is a static field on LmsPageFragment; the null check skips it
                // while no layout is set.
                if (LmsPageFragment.swipeRefreshLayout != null)
                    LmsPageFragment.swipeRefreshLayout.setEnabled(swipeEnabled);
            }
        });
        arguments = getArguments();
        loadData();
        return view;

    }
    /**
     * Truncates toward zero: density 2.625 and dp 10 give 26.25, cast to 26. The scroll check
     * compares the first row's top with dpToPx(10) for exact equality.
     */
    public int dpToPx(int dp) {
        double screenDensity = activity.getResources().getDisplayMetrics().density;
        return (int) (screenDensity * (double) dp);
    }
    private void loadData() {
        fetchApprovals();
    }
    void fetchApprovals(){
        // Without a network nothing is requested and the list keeps whatever adapter it had, none
        // on first load.
        if(AppHelper.isNetworkAvailable(activity)) {

             // The request URL is the LMS_URL preference followed by a fixed path and switch
             // query.
             final String LMSApprovalUrl = AppPreferences.getPrefOrEmpty("LMS_URL") + "//main/webservices/Allinone.rest.php?switch=get_training_managerapprovallist";

             ApiInterface apiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);

            // enqueue runs the request asynchronously; on Android, Retrofit delivers the callbacks
            // on the main thread, where bindAdapter can touch the RecyclerView.
            Call<LMSApprovalResponse> call = apiInterface.getLMSApprovals(LMSApprovalUrl).clone();

            call.enqueue(new Callback<LMSApprovalResponse>() {
                @Override
                public void onResponse(Call<LMSApprovalResponse> call, Response<LMSApprovalResponse> response) {
                    // The catch prints errors such as a null body, or getString throwing
                    // IllegalStateException when the fragment has left its host.
                    try {
                        // A null or non-2xx response shows the server_not_responding dialog and
                        // leaves the list unchanged.
                        if (response == null || response.isSuccessful() != true) {
                            AppHelper.showErrorDialog(activity, getString(R.string.server_not_responding));
                            return;
                        } else {
                            LMSApprovalResponse lmsModel = response.body();
                            approvals = lmsModel.getApprovalList();
                            bindAdapter();

                        }
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }

                @Override
                public void onFailure(Call<LMSApprovalResponse> call, Throwable t) {
                }
            });

        }



    }
    void bindAdapter(){
        adapter = new ApprovalAdapter(activity,approvals);
        recyclerView.setAdapter(adapter);

    }
    private void bindViews(View view){
        recyclerView = (RecyclerView)view.findViewById(R.id.lms_approval_data);
    }
    /**
     * Overwrites the static activity with the current host, replacing any Context passed to
     * newInstance.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }
}
