/*
 * Shows a leaderboard in a RecyclerView. Ranks cached in the local store are shown first; then,
 * when the network is up and the LEADERBOARD_STATUS preference is 1, the wall-of-fame list is
 * fetched from the server, shown, and saved back through SaveLeaderboardTask. showEntries cuts
 * lists longer than five to the top five, plus the logged-in user's entry when that user ranks
 * lower, and updateAdapter hands the result to the adapter on the UI thread. The context, activity
 * and application are static fields, so every instance shares the values last set by newInstance
 * or onAttach. Scrolling tracks whether the list is at its top, and LearningTabFragment's swipe
 * refresh is enabled only then.
 */
package com.telvero.ml.fragments2;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.adapters.LeaderBoardAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.dbpojo.dashboard.DashboardResponse;
import com.telvero.ml.dbpojo.dashboard.RankItem;
import com.telvero.ml.dbpojo.dashboard.StatusResponse;
import com.telvero.ml.engagement.LeaderBoardFilterLauncher;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaderboardFragment extends Fragment {

    /**
     * The list the adapter shows. showEntries replaces it with a new list on each call.
     * fetchLeaderboard checks its size to decide whether to show a progress dialog.
     */
    private List<RankItem> entries = new ArrayList<>();
    private RelativeLayout noNetLayout;
    private TextView noListText;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private static MlearningApplication application;
    LeaderBoardAdapter adapter;
    private DashboardResponse leaderboardResponse;
    private static Activity activity;
    private static Context context;
    /**
     * True only when item 0 is visible and its top edge sits at offset zero. It is recomputed on
     * every scroll event.
     */
    private boolean atTop;
    /**
     * Set to true when a list longer than five is cut. Nothing in this class sets it back to
     * false.
     */
    private boolean trimmed;
    /**
     * Makes sure the load triggered by visibility happens only once per instance.
     */
    private boolean loaded;


    public LeaderboardFragment() {

    }

    /**
     * The context must be an Activity whose application is an MlearningApplication, or the casts
     * below throw. Because the fields are static, this call also changes them for any other
     * instance.
     */
    public static LeaderboardFragment newInstance(Context context) {
        LeaderboardFragment.context = context;
        LeaderboardFragment.activity = (Activity) context;
        application = (MlearningApplication) activity.getApplication();
        Bundle args = new Bundle();
        LeaderboardFragment fragment = new LeaderboardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_updates_fragment, null);

        bindViews(mView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Cleared first, so a list with no children reports that it is not at the top.
                atTop = false;
                if (recyclerView != null && recyclerView.getChildCount() > 0) {
                    boolean firstItemVisible = layoutManager.findFirstVisibleItemPosition() == 0;
                    // findFirstVisibleItemPosition is 0 even when item 0 is partly scrolled off.
                    // Checking that its top is at 0 confirms it is fully at the top.
                    boolean firstViewTopOfItem = recyclerView.getChildAt(0).getTop() == 0;
                    atTop = (firstItemVisible && firstViewTopOfItem);
                }


                // Pull-to-refresh is enabled only at the top, so a downward drag mid-list scrolls
                // the list instead of refreshing.
                if (LearningTabFragment.swipeRefresh != null)
                    LearningTabFragment.swipeRefresh.setEnabled(atTop);


            }
        });

        // The tab named by this preference loads as soon as its view is created. Other tabs load
        // once visible, through setUserVisibleHint or here if already marked visible.
        if (AppPreferences.getLearningFirstTab(activity).equals("learning_explore_fragment"))
            loadContent();
        else if (getUserVisibleHint() && !loaded) {
            loadContent();
            loaded = true;
        }

        return mView;

    }

    public boolean isAtTop() {
        return atTop;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The recyclerView check covers a visibility change that arrives before onCreateView. In
        // that case the load runs later, in onCreateView's getUserVisibleHint branch.
        if (isVisibleToUser && !loaded && recyclerView != null && !AppPreferences.getLearningFirstTab(activity).equals("learning_explore_fragment")) {
            loadContent();
            loaded = true;
        }
    }

    private void bindViews(View view) {
        noNetLayout = (RelativeLayout) view.findViewById(R.id.inclu_lay_no_net);
        noListText = (TextView) view.findViewById(R.id.no_list);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);


    }

    /**
     * Cached ranks are shown first, so something appears even offline. The server is asked only
     * when the network is up, and any LEADERBOARD_STATUS other than 1 leaves only the cached data.
     */
    private void loadContent() {
        loadCachedData();

        if (AppHelper.isNetworkAvailable(context.getApplicationContext())) {

            if (AppPreferences.getPrefInt("LEADERBOARD_STATUS") == 1)
                fetchLeaderboard();

        }
    }

    private void loadCachedData() {
        try {
            // The database is opened before the read. Any exception is printed, and the view keeps
            // whatever it showed before.
            application.getSessionManager().openWritableDatabase();
            List<RankItem> entries = LocalContentStore.readLeaderBoard((Activity) context);
            showEntries(entries);
        } catch (Exception exp) {
            ThrowableExtension.printStackTrace(exp);
        }
    }

    /**
     * Public so it can be called from outside, for example on refresh. With no network it falls
     * back to the cached data, and exceptions thrown while building the call are printed.
     */
    public void fetchLeaderboard() {

        try {
            if (AppHelper.isNetworkAvailable(context)) {
                // The progress dialog appears only when nothing is shown yet, so refreshing over
                // cached ranks stays quiet.
                if (entries.size() <= 0)
                    AppPreferences.showProgressDialog(context, "");

                ApiInterface apiService = RetrofitClient.createRetrofit().create(ApiInterface.class);

                String completeURL = ApiConstants.wallOfFameUrl;

                AppLog.logDebug("FilterDAta " + completeURL);
                Call<DashboardResponse> call = apiService.getLeaderBoardData(completeURL);
                // The clone is a fresh call that has not been executed, and only that copy is
                // enqueued.
                call = call.clone();

                call.enqueue(new Callback<DashboardResponse>() {
                    @Override
                    public void onResponse(Call<DashboardResponse> call, final Response<DashboardResponse> response) {
                        AppPreferences.hideProgressDialog(context);
                        // A response that is not successful only hides the dialog; the list stays
                        // as it is.
                        if (response != null && response.isSuccessful()) {
                            leaderboardResponse = null;
                            leaderboardResponse = response.body();
                            if (leaderboardResponse != null) {

                                // The status is compared with "Success" ignoring case. Any other
                                // non-null status text is shown to the user in a status dialog.
                                if (leaderboardResponse.getAuthenticationStatus() != null && "Success".equalsIgnoreCase(leaderboardResponse.getAuthenticationStatus().getStatus())) {
                                    List<RankItem> positionResponseList = leaderboardResponse.getWallOfFame();
                                    int listSize = positionResponseList != null ? positionResponseList.size() : 0;
                                    if (positionResponseList != null && listSize > 0) {


                                        // The save runs in the background while the list is shown
                                        // right away. The task also reads leaderboardResponse when
                                        // it runs, so it uses whatever response is stored then.
                                        new SaveLeaderboardTask().execute(positionResponseList);

                                        showEntries(positionResponseList);
                                        noListText.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                    } else {
                                        noListText.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);

                                    }
                                } else {
                                    try {
                                        StatusResponse statusObj = leaderboardResponse.getAuthenticationStatus();
                                        if (null != statusObj) {
                                            String message = statusObj.getStatus();
                                            if (null != message) {
                                                AppHelper.showUserStatusDialog(activity, message);
                                            }

                                        }
                                    } catch (Exception e) {
                                        ThrowableExtension.printStackTrace(e);
                                    }
                                }
                            } else {
                                noListText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }


                    }

                    @Override
                    public void onFailure(Call<DashboardResponse> call, Throwable t) {

                        AppPreferences.hideProgressDialog(context);
                        // The throwable is classified into a type and turned into message text. An
                        // empty message falls back to the generic "something wrong" string.
                        String errorMsg = ErrorMessages.getErrorMessage(ExceptionTypeResolver.classifyException(t, context), MlearningApplication.getInstance());
                        if (!"".equals(errorMsg)) {
                            if (errorMsg.equalsIgnoreCase("sockettimeout") || errorMsg.equalsIgnoreCase("connecttimeout")) {
                                AppHelper.showErrorDialog(context, errorMsg);

                            } else {
                                AppHelper.showErrorDialog(context, errorMsg);
                            }
                        } else {
                            AppHelper.showErrorDialog(context, activity.getString(R.string.something_wrong_msg));
                        }
                    }
                });

            } else loadCachedData();
        } catch (Exception exp) {
            ThrowableExtension.printStackTrace(exp);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (recyclerView != null && adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * For example, with 8 entries and the user at index 6, the list becomes entries 0 to 4 plus
     * the user's entry: 6 items, with addMe and trimmed true. With the user at index 2 it is 5
     * items and addMe stays false. With 4 entries all 4 are kept and trimmed is left as it was.
     */
    private void showEntries(List<RankItem> entries) {
        int listSize = entries != null ? entries.size() : 0;
        boolean addMe = false;
        if (entries != null && listSize > 0) {

            String loggedUser = AppPreferences.getUserId(activity);

            this.entries = new ArrayList<RankItem>();

            if (listSize > 5) {
                trimmed = true;

                for (int x = 0; x < 5; x++)
                    this.entries.add(x, entries.get(x));

                RankItem me = null;
                int index = -1;
                for (int x = 0; x < listSize; x++)
                    if (entries.get(x).getUserId().equals(loggedUser)) {
                        me = entries.get(x);
                        index = x;
                        break;
                    }


                // index stays -1 when the user is not in the list, so nothing is appended.
                if (index >= 5) {
                    this.entries.add(me);
                    addMe = true;// adding 6th Entry if not there
                }
            } else

                for (int x = 0; x < listSize; x++)
                    this.entries.add(x, entries.get(x));

            updateAdapter(addMe);

        } else {
            // A null or empty list hides the list and the no-network layout and shows the
            // empty-list text.
            recyclerView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.GONE);
            noListText.setVisibility(View.VISIBLE);


        }
    }

    /**
     * The Thread object is used only as a Runnable. runOnUiThread calls its run method on the UI
     * thread, and no new thread is started.
     */
    private void updateAdapter(final boolean addMe) {


        activity.runOnUiThread(new Thread(new Runnable() {
                                              @Override
                                              public void run() {

                                                  // trimmed and addMe reach the adapter only when it
                                                  // is created. Later calls only swap in the new item
                                                  // list.
                                                  if (adapter == null) {
                                                      adapter = new LeaderBoardAdapter(activity, entries, trimmed, addMe);
                                                  } else {
                                                      adapter.items = entries;
                                                  }
                                                  recyclerView.setAdapter(adapter);
                                                  adapter.notifyDataSetChanged();
                                              }
                                          }
        ));
    }

    /**
     * Passes the last server response, which is null until a fetch has returned a body.
     */
    public void openLeaderboard() {
        LeaderBoardFilterLauncher.launchLeaderBoardFilter(activity, leaderboardResponse, false, null, null, null, null, false);
    }

    /**
     * Refreshes the shared static context and activity on each attach. application is set only in
     * newInstance.
     */
    @Override
    public void onAttach(Context context) {
        LeaderboardFragment.context = context;
        activity = (Activity) context;
        super.onAttach(context);
    }

    /**
     * params[0] is the list of ranks. The ranks are written through LocalContentStore together
     * with the courses, departments and groups of the current leaderboardResponse. Exceptions are
     * printed and the task returns null.
     */
    private class SaveLeaderboardTask extends AsyncTask<Object, Void, Object> {
        @Override
        protected Object doInBackground(Object[] params) {
            return saveEntries(params);
        }

        protected Void saveEntries(Object... params) {
            try {
                application.getSessionManager().openWritableDatabase();
                List<RankItem> entries = (List<RankItem>) params[0];
                LocalContentStore.replaceCachedLists(activity, entries, leaderboardResponse.getCourses(),
                        leaderboardResponse.getDepartments(), leaderboardResponse.getGroups());
            } catch (Exception exp) {
                ThrowableExtension.printStackTrace(exp);
            }
            return null;

        }
    }
}
