/*
 * Shows a list of explore topics, first from the session manager's local store and then, when
 * online and the EXPLORE_STATUS preference is 1, from a Retrofit call. A successful response
 * replaces the list on screen and is written back to the store by a background task. Context,
 * activity and application are kept in static fields that newInstance and onAttach set, so every
 * instance and every callback uses the most recently stored ones. onCreateView always loads once.
 * setUserVisibleHint may load again the first time the fragment becomes visible. Each scroll event
 * works out whether the list is at its top and passes that to LearningTabFragment's swipe refresh.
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
import com.telvero.ml.adapters2.ExploreGridAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.pojo.explore.AuthenticationStatus;
import com.telvero.ml.pojo.explore.Course;
import com.telvero.ml.pojo.explore.ExplorePageData;
import com.telvero.ml.pojo.explore.Topic;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExploreFragment extends Fragment {
    /**
     * Static, so they are shared by all instances; the cache reads, network callbacks, dialogs and
     * adapter all depend on these being set before loading starts.
     */
    private static Context context;
    private static Activity activity;
    private static MlearningApplication app;
    private RecyclerView recyclerView;
    private RelativeLayout noNetLayout;
    private TextView emptyView;
    /**
     * Set only by the visibility path, so setUserVisibleHint triggers at most one load per
     * instance; onCreateView's load does not set it.
     */
    private boolean loaded;
    /**
     * Null until loadTopicsFromCache or a network response assigns it, and showTopics and
     * fetchFromNetwork call size() on it.
     */
    private List<Topic> topics;
    private ExploreGridAdapter adapter;
    private LinearLayoutManager layoutManager;
    private boolean atTop;

    public ExploreFragment() {
    }

    /**
     * ctx must be an Activity whose application is MlearningApplication, or the casts below throw
     * ClassCastException. The arguments Bundle is empty.
     */
    public static ExploreFragment newInstance(Context ctx) {
        context = ctx;
        activity = (Activity) ctx;
        app = (MlearningApplication) activity.getApplication();
        Bundle args = new Bundle();
        ExploreFragment fragment = new ExploreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_updates_fragment, null);
        bindViews(view);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reset first, so an empty list (no children) counts as not at top.
                atTop = false;
                if (recyclerView != null && recyclerView.getChildCount() > 0) {
                    // Top means adapter position 0 is visible and its view's top edge is exactly 0
                    // px. For example, item 0 scrolled up by 5 px has top -5, so atTop stays
                    // false.
                    boolean firstScroll = (layoutManager.findFirstVisibleItemPosition() == 0);
                    boolean topChild = (recyclerView.getChildAt(0).getTop() == 0);
                    atTop = firstScroll && topChild;
                }

                // The refresh gesture is enabled only while the list is at its top and disabled
                // everywhere else.
                if (LearningTabFragment.swipeRefresh != null) {
                    LearningTabFragment.swipeRefresh.setEnabled(atTop);
                }
            }
        });

        String udpateId = AppPreferences.getLearningFirstTab(activity);
        udpateId.equals("learning_explore_fragment");
        // Runs on every view creation whatever the saved first-tab key, so recreated views reload
        // from cache and possibly the network.
        loadContent();

        return view;
    }

    public boolean isAtTop() {
        return atTop;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Loads only on the first visible hint, and only when this fragment is not the saved first
        // tab.
        if (visible && !loaded) {
            if (!AppPreferences.getLearningFirstTab(activity).equals("learning_explore_fragment")) {
                loadContent();
                loaded = true;
            }
        }
    }

    private void bindViews(View view) {

        noNetLayout = (RelativeLayout) view.findViewById(R.id.inclu_lay_no_net);
        emptyView = (TextView) view.findViewById(R.id.no_list);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Kept in a field because the scroll listener asks it for the first visible position.
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void loadContent() {
        // first load cached data for quick view
        loadTopicsFromCache();
        // check if connected to internet
        boolean hasInternet = AppHelper.isNetworkAvailable(context.getApplicationContext());
        // Both conditions are needed for a network fetch. Otherwise only the cached topics stay on
        // screen.
        if (hasInternet && AppPreferences.getPrefInt("EXPLORE_STATUS") == 1) {
            fetchFromNetwork();
        }
    }

    /**
     * Opens the session manager before reading. A failure is only logged and leaves topics as it
     * was, and showTopics still runs.
     */
    private void loadTopicsFromCache() {
        try {
            app.getSessionManager().open();
            topics = app.getSessionManager().getTopics();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        showTopics();
    }

    public void fetchFromNetwork() {
        try {
            if (AppHelper.isNetworkAvailable(activity)) {
                // The progress dialog appears only when there is nothing cached to show, so a user
                // with cached topics sees them while the refresh runs.
                if (topics.size() <= 0) {
                    AppPreferences.showProgressDialog(activity, "");
                }

                ApiInterface apiService = RetrofitClient.createRetrofit().create(ApiInterface.class);
                Call<ExplorePageData> call = apiService.getExploreData(ApiConstants.exploreUrl);
                // The call is queued asynchronously and the callbacks run later, after this method
                // has returned.
                call.clone().enqueue(new Callback<ExplorePageData>() {
                    @Override
                    public void onResponse(Call<ExplorePageData> call, Response<ExplorePageData> response) {
                        if (response != null && response.isSuccessful()) {
                            AppPreferences.hideProgressDialog(activity);
                            ExplorePageData pageData = response.body();
                            if (pageData != null) {
                                AuthenticationStatus authenticationStatus = pageData.getAuthenticationStatus();
                                // The user status is read before the authentication status is
                                // checked, because both failure branches below pass it to the
                                // dialog.
                                String status = pageData.getStatus().getUserStatus();
                                if (authenticationStatus != null) {
                                    // Data is accepted only when authentication status is
                                    // "Success" and user status is "active", both compared
                                    // ignoring case. Any other combination logs the status and
                                    // shows the user status dialog instead.
                                    if (authenticationStatus.getStatus().equalsIgnoreCase("Success")) {
                                        if (status.equalsIgnoreCase("active")) {
                                            List<Course> courses = pageData.getCourses();
                                            topics = pageData.getTopics();
                                            // Courses and topics are passed in that order as
                                            // Object varargs, and saveToCache casts them by
                                            // position.
                                            SaveTopicsTask task = new SaveTopicsTask();
                                            task.execute(courses, topics);
                                            // The screen is updated from the response right away,
                                            // without waiting for the background save.
                                            showTopics();
                                            AppPreferences.hideProgressDialog(activity);
                                        } else {
                                            AppLog.logInfo("user status ", status);
                                            AppHelper.showUserStatusDialog(activity, status);
                                        }
                                    } else {
                                        AppLog.logInfo("user status ", status);
                                        AppHelper.showUserStatusDialog(activity, status);
                                    }
                                }
                            }
                        } else {
                            // An unsuccessful HTTP response or a null response shows the generic
                            // error message.
                            AppPreferences.hideProgressDialog(activity);
                            AppHelper.showErrorDialog(activity, activity.getString(R.string.something_wrong_msg));
                        }
                    }

                    @Override
                    public void onFailure(Call<ExplorePageData> call, Throwable t) {
                        AppPreferences.hideProgressDialog(activity);
                        // The throwable is mapped to an error type, then to a message. An empty
                        // message falls back to the generic error string.
                        String errorType = ExceptionTypeResolver.classifyException(t, activity);
                        String errorMessage = ErrorMessages.getErrorMessage(errorType, MlearningApplication.getInstance());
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
                // Connectivity can drop between loadContent's check and this one, so this path
                // rereads the cache instead.
                showCachedTopics();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void showCachedTopics() {
        app.getSessionManager().open();
        topics = app.getSessionManager().getTopics();
        showTopics();
    }

    /**
     * With topics present, the existing adapter is reused by swapping its topics field and
     * notifying it; gridSize only matters when the adapter is first built. With none, the empty
     * view is shown. The no-network layout is hidden in both cases.
     */
    private void showTopics() {
        if (topics.size() > 0) {
            int gridSize = topics.size();
            if (adapter == null) {
                adapter = new ExploreGridAdapter(activity, topics, gridSize);
            } else {
                adapter.topics = topics;
            }
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            noNetLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        // Refreshes the shared statics with the attaching activity, so later work uses the current
        // one rather than the one given to newInstance.
        this.context = context;
        activity = (Activity) context;
        app = (MlearningApplication) activity.getApplication();
        super.onAttach(context);
    }

    /**
     * Writes the network result to local storage off the main thread. It has no completion step.
     */
    private class SaveTopicsTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object[] objects) {
            saveToCache(objects);
            return null;
        }

        protected Void saveToCache(Object... params) {
            try {
                app.getSessionManager().open();
                List<Course> courses = (List<Course>) params[0];
                List<Topic> topics = (List<Topic>) params[1];
                // A null or empty list is skipped, so the existing cache is kept when a response
                // carries no items of that kind.
                if (courses != null && !courses.isEmpty()) {
                    app.getSessionManager().saveCourses(courses);
                }
                if (topics != null && !topics.isEmpty()) {
                    app.getSessionManager().saveTopics(topics);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            return null;
        }
    }
}
