/*
 * Lists the user's completed courses from the session manager's local store and refreshes them
 * from the server. onCreate shows the stored list if there is one and otherwise fetches. Each
 * successful fetch saves a non-empty course list, and showCourses re-reads the store, so the
 * screen renders stored data rather than the response. Pull-to-refresh runs refreshRunnable, which
 * refetches once a second while the swipe indicator shows, and onResume rebinds the adapter from
 * the store.
 */
package com.telvero.ml.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.adapters.CompletedCoursesAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.customviews.CustomSwipeRefreshLayout;
import com.telvero.ml.pojo.CompletedCourseData;
import com.telvero.ml.pojo.CompletedCourseDetailspojo;
import com.telvero.ml.pojo.CompletedCoursesList;
import com.telvero.ml.pojo.Data;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCTextView;

import java.util.ArrayList;
import java.util.List;

public class CompletedCoursesActvity extends BaseActivity {

    public ListView listView;
    private CustomSwipeRefreshLayout swipeRefresh;
    private CompletedCoursesAdapter adapter;
    private TextView emptyView;
    private ArrayList<CompletedCourseDetailspojo> courses;
    private Activity activity;
    private MlearningApplication app;
    /**
     * Created along with the activity, so refreshRunnable and its repeats run on that thread's
     * queue.
     */
    private Handler handler = new Handler();
    /**
     * While the swipe indicator shows, each run starts another fetchCourses and reschedules itself
     * 1000 ms later. For example, if the first response takes 2.5 s, runs at 0, 1 and 2 s send
     * three requests before stopRefreshing ends the loop.
     */
    private final Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                if (swipeRefresh.isRefreshing()) {
                    fetchCourses();
                    //run again after 1 second, if still refreshing
                    handler.postDelayed(this, 1000);
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
    };

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.completed_course_activity);
        setupToolbar();
        listView = (ListView) findViewById(R.id.completed_course_lv);
        emptyView = (TextView) findViewById(R.id.nonotetxt);
        app = (MlearningApplication) getApplication();
        // When offline at start, notifyIfSectionCompleted runs for this activity; the stored list
        // is still shown below.
        if (!AppHelper.isNetworkAvailable(activity)) {
            AppPreferences.notifyIfSectionCompleted(this.activity);
        }

        swipeRefresh = (CustomSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going through the handler lets refreshRunnable reschedule itself on the same
                // queue.
                handler.post(refreshRunnable);
            }
        });

        applyThemeColors(swipeRefresh);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The first visible child's top is 0 or more only while that row is not cut off at
                // the top, as at the start of the list. The gesture is enabled only then, and an
                // empty list counts as 0.
                int topRowVerticalPosition = (listView == null || listView.getChildCount() == 0) ? 0 : listView.getChildAt(0).getTop();
                swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
            }
        });


        // loadCachedCourses opens the session manager before reading it, and courses then already
        // holds the stored list.
        if (loadCachedCourses()) {
            showCourses();
        } else {
            fetchCourses();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the store on every resume, including the first one after onCreate.
        courses = app.getSessionManager().getCompletedCourses();
        refreshAdapter("", "");
        setupToolbar();
    }

    /**
     * Binds a new adapter only for a non-empty list; a null or empty list leaves the current
     * adapter and views as they are.
     */
    public void refreshAdapter(String file_path, String fileName) {
        if (courses != null) {
            if (courses.size() > 0) {
                adapter = new CompletedCoursesAdapter(this, courses, this);
                listView.setAdapter(adapter);
            }
        }
    }

    public void fetchCourses() {

        // The blocking dialog is shown only for fetches not started by pull-to-refresh, where the
        // swipe indicator already shows progress.
        if (!swipeRefresh.isRefreshing())
            AppPreferences.showProgressDialog(activity, "");

        String payload = ApiConstants.completedDataUrl;
        retrofit2.Call<CompletedCourseData> completedCourse = RetrofitClient.createRetrofit().create(ApiInterface.class).getCompletedCourseData(payload);
        completedCourse.clone().enqueue(new retrofit2.Callback<CompletedCourseData>() {

            @Override
            public void onResponse(retrofit2.Call<CompletedCourseData> call, retrofit2.Response<CompletedCourseData> response) {
                AppHelper.stopRefreshing(swipeRefresh);
                if (!swipeRefresh.isRefreshing())
                    AppPreferences.hideProgressDialog(activity);
                // An unsuccessful response returns without calling showCourses, so the screen
                // stays as it was.
                if (response == null || !response.isSuccessful()) {
                    return;
                }
                String responseJson = response.body().toString();

                if (AppHelper.isValidString(responseJson)) {
                    CompletedCourseData completedCourseData = response.body();
                    if (completedCourseData.getStatus()) {
                        Data data = completedCourseData.getData();

                        if (data != null) {

                            List<CompletedCoursesList> completedCoursesListList = data.getCompletedCoursesList();
                            int courseLength = completedCoursesListList != null ? completedCoursesListList.size() : 0;
                            // Courses are saved only when the server returns at least one; an
                            // empty or missing list leaves the store untouched, and showCourses
                            // shows whatever it holds. A null data object skips showCourses
                            // entirely.
                            if (completedCoursesListList != null && courseLength > 0) {
                                app.getSessionManager().open();
                                app.getSessionManager().saveCompletedCourses(completedCoursesListList);
                                showCourses();
                            } else {
                                showCourses();
                            }
                        }
                    } else {
                        // A false status re-shows the stored list without saving anything.
                        showCourses();
                    }
                }

            }

            @Override
            public void onFailure(retrofit2.Call<CompletedCourseData> call, Throwable t) {
                AppHelper.stopRefreshing(swipeRefresh);
                if (!swipeRefresh.isRefreshing())
                    AppPreferences.hideProgressDialog(activity);
                // On failure the stored list is shown again.
                showCourses();

            }
        });

    }

    /**
     * Re-reads the store and switches between the empty message and the list; a null result
     * changes nothing on screen.
     */
    private void showCourses() {
        courses = app.getSessionManager().getCompletedCourses();

        if (courses != null) {
            if (courses.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(R.string.no_completed_course);
                listView.setVisibility(View.GONE);
            } else if (courses.size() > 0) {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                adapter = new CompletedCoursesAdapter(this, courses, this);
                listView.setAdapter(adapter);
            }

        }
    }

    /**
     * Opens the session manager and reports whether it holds at least one completed course,
     * leaving the courses in courses.
     */
    private boolean loadCachedCourses() {
        app.getSessionManager().open();
        courses = app.getSessionManager().getCompletedCourses();
        if (courses != null && courses.size() > 0) {
            return true;
        }
        return false;
    }


    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        MlearningUtils.applyThemeColor(activity,toolbar);
        setSupportActionBar(toolbar);
        ImageView backButton = (ImageView) toolbar
                .findViewById(R.id.backBtn);
        MCTextView toolbarText = (MCTextView) toolbar
                .findViewById(R.id.title_text);
        toolbarText.setText(getString(R.string.completed_courses));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // SRC_IN tints the back arrow with white_two while keeping its shape. setupToolbar also
        // runs from onResume, so the listener and tint are reapplied on each resume.
        Drawable backButtonImage = getResources().getDrawable(R.drawable.ic_arrow_left);
        backButtonImage.setColorFilter(getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        backButton.setImageDrawable(backButtonImage);

    }
}
