/*
 * Shows a team's training summary and training details in a RecyclerView through
 * TeamSummaryAdapter. It reads the cached team record on a background thread first, then fetches
 * from the network when connected. A successful response replaces both lists, is shown at once and
 * is saved back in the background. The first load happens in onCreateView when the saved learning
 * tab key is "lms_team_fragment", and otherwise the first time the fragment becomes visible. Each
 * scroll event works out whether the list is at its top and uses that to enable or disable
 * LmsPageFragment's swipe refresh. Context, activity and application are shared static fields.
 */
package com.telvero.ml.fragments2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.adapters2.TeamSummaryAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.pojo.lmsteamdata.LMSTeamData;
import com.telvero.ml.pojo.lmsteamdata.TeamSummaryDetail;
import com.telvero.ml.pojo.lmsteamdata.TeamTrainingDetail;
import com.telvero.ml.retrofit.ApiUrls;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LmsTeamFragment extends Fragment {
    private static MlearningApplication app;
    private static Context context;
    private static Activity activity;
    public LMSTeamData teamData;
    public boolean atTop;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Start as empty lists so showTeamData can call size() before any load finishes.
     */
    private List<TeamTrainingDetail> trainingDetails = new ArrayList<TeamTrainingDetail>();
    private List<TeamSummaryDetail> summaryDetails = new ArrayList<TeamSummaryDetail>();
    private TeamSummaryAdapter adapter;
    private boolean loaded;

    public LmsTeamFragment() {
    }

    public static LmsTeamFragment newInstance(Context ctx) {
        context = ctx;
        activity = (Activity) ctx;
        app = (MlearningApplication) activity.getApplication();
        Bundle args = new Bundle();
        LmsTeamFragment fragment = new LmsTeamFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LmsPageFragment parentFragment = (LmsPageFragment) getParentFragment();
        View view = inflater.inflate(R.layout.lms_team_fragment, null);
        bindViews(view);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                atTop = false;
                if (recyclerView != null && recyclerView.getChildCount() > 0) {
                    boolean firstScroll = (layoutManager.findFirstVisibleItemPosition() == 0);
                    // Top here means the first child's top edge is exactly 10 dp below the list's
                    // top. For example, at density 2.0 that is 20 px, so being even 1 px off
                    // leaves atTop false.
                    boolean topChild = (recyclerView.getChildAt(0).getTop() == dpToPx(10));
                    atTop = firstScroll && topChild;
                }

                // Pull-to-refresh on the parent is enabled only while this list is at its top.
                if (LmsPageFragment.swipeRefreshLayout != null) {
                    LmsPageFragment.swipeRefreshLayout.setEnabled(atTop);
                }
            }
        });

        String teamId = AppPreferences.getLearningTabKey(activity);
        // Only the saved tab loads at view creation. Other tabs load from setUserVisibleHint.
        if (teamId.equals("lms_team_fragment")) {
            loadContent();
        }

        return view;
    }

    public boolean isAtTop() {
        return atTop;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Loads on first visibility only when this is not the saved tab, and marks it loaded so
        // the load is not repeated.
        if (visible && !loaded) {
            if (!AppPreferences.getLearningTabKey(activity).equals("lms_team_fragment")) {
                loadContent();
                loaded = true;
            }
        }
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.lms_team_data);
    }

    private void loadContent() {
        // first load cached data for quick view
        loadLocalData();
        // check if connected to internet
        boolean hasInternet = AppHelper.isNetworkAvailable(context.getApplicationContext());
        if (hasInternet) {
            fetchFromNetwork();
        }
    }

    private void loadLocalData() {
        LoadTeamDataTask task = new LoadTeamDataTask();
        task.execute();
    }

    public void fetchFromNetwork() {
        try {
            if (AppHelper.isNetworkAvailable(activity)) {
                // The progress dialog appears only when the team table is empty.
                if (!hasLocalData()) {
                    AppPreferences.showProgressDialog(activity, "");
                }

                ApiInterface apiService = RetrofitClient.createRetrofit().create(ApiInterface.class);
                String url = ApiUrls.getInstance().trainingDetailsUrl;

                Call<LMSTeamData> call = apiService.getLMSTeamData(url);
                call.clone().enqueue(new Callback<LMSTeamData>() {
                    @Override
                    public void onResponse(Call<LMSTeamData> call, Response<LMSTeamData> response) {
                        // Hidden before the success check, so an unsuccessful response just closes
                        // the dialog and leaves the current list in place.
                        AppPreferences.hideProgressDialog(activity);
                        if (response != null && response.isSuccessful()) {
                            teamData = response.body();
                            // Both lists are replaced before the body is checked, so a null body
                            // leaves them empty and showTeamData hides the list.
                            summaryDetails = new ArrayList<TeamSummaryDetail>();
                            trainingDetails = new ArrayList<TeamTrainingDetail>();

                            if (teamData != null) {
                                trainingDetails.addAll(teamData.getTeamTrainingDetails());
                                summaryDetails.addAll(teamData.getTeamSummaryDetails());
                                // The save runs in the background while the response is shown
                                // right away.
                                SaveTeamDataTask saveTeamDataTask = new SaveTeamDataTask();
                                saveTeamDataTask.execute(teamData);
                            }
                            showTeamData();
                        }
                    }

                    @Override
                    public void onFailure(Call<LMSTeamData> call, Throwable t) {
                        // A failed request falls back to the cached team data.
                        loadLocalData();
                        AppPreferences.hideProgressDialog(activity);
                    }
                });

            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void showTeamData() {
        // The list is shown if either list has entries, and a new adapter is built on every call.
        if (trainingDetails.size() > 0 || summaryDetails.size() > 0) {
            adapter = new TeamSummaryAdapter(activity, summaryDetails, trainingDetails);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        activity = (Activity) context;
        app = (MlearningApplication) activity.getApplication();
        super.onAttach(context);
    }

    /**
     * Multiplies by screen density and truncates. For example, density 1.5 and 10 dp give 15 px,
     * and density 2.625 gives 26 px.
     */
    public int dpToPx(int dp) {
        float scale = activity.getResources().getDisplayMetrics().density;
        int px = (int) ((double) scale * dp);
        return px;
    }

    /**
     * True when the team table query returns at least one row. The cursor is closed on both paths.
     */
    private boolean hasLocalData() {
        ContentResolver cResolver = activity.getContentResolver();
        Cursor cursor = cResolver.query(PalmLeafContentProvider.teamUri, null, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Writes the first argument to the team table off the main thread.
     */
    public class SaveTeamDataTask extends AsyncTask<LMSTeamData, Void, Void> {

        @Override
        protected Void doInBackground(LMSTeamData... params) {
            saveTeamData(params);
            return null;
        }

        protected Void saveTeamData(LMSTeamData... params) {
            LMSTeamData teamData = params[0];

            if (params != null) {
                LocalContentStore.saveTeamData(activity, teamData, PalmLeafContentProvider.teamUri);
            }

            return null;
        }
    }

    /**
     * Reads the cache in the background and updates views in onPostExecute on the main thread. A
     * null record leaves both lists empty, which hides the list.
     */
    public class LoadTeamDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            loadFromDb(voids);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onLoaded(aVoid);
        }

        protected Void loadFromDb(Void... params) {
            teamData = new LMSTeamData();
            summaryDetails = new ArrayList<TeamSummaryDetail>();
            trainingDetails = new ArrayList<TeamTrainingDetail>();
            teamData = LocalContentStore.readTeamData(activity, PalmLeafContentProvider.teamUri);
            if (teamData != null) {
                trainingDetails.addAll(teamData.getTeamTrainingDetails());
                summaryDetails.addAll(teamData.getTeamSummaryDetails());
            }
            return null;
        }

        protected void onLoaded(Void voids) {
            super.onPostExecute(voids);
            showTeamData();
        }
    }
}
