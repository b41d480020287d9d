/*
 * Shows a paged list of surveys that is cached locally. Pages come from a server endpoint, are
 * saved into the cache, and the whole list is reloaded from the cache after each page. On start
 * the cached list is read, and a first page is requested. A blocking progress dialog appears only
 * when the cache is empty. Scrolling down near the end requests further pages while the offset is
 * below the server's total. loadedCount, totalItems and loading are shared by the scroll listener
 * and the network callback.
 */
package com.telvero.ml.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.adapters.FeedbackListingAdapter;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.CourseDetailNew;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.course.CourseListResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackListingActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    FeedbackListingAdapter adapter;
    public List<CourseDetailNew> courses;
    /**
     * Item offset sent as the skip value on the next request. It grows by pageSize after each
     * successful response (0, 10, 20, …), whatever number of items came back.
     */
    int loadedCount;
    int pageSize = 10;
    /**
     * Server-reported total. Load-more stops once loadedCount reaches it. It stays 0 until the
     * first successful response, which blocks paging before then.
     */
    int totalItems;
    /**
     * Set while a request is in flight, so the scroll listener does not fire duplicate requests.
     */
    boolean loading;
    TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedback_listing_activity);

        emptyView = (TextView)findViewById(R.id.tv_no_data);
        recyclerView = (RecyclerView)findViewById(R.id.listView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The first request always runs. The flag only decides whether a progress dialog covers
        // the cached content.
        courses = LocalContentStore.readSurveys(this);
        if(courses.size() == 0){
            loadSurveys(false,loadedCount,false);
        }else{
            loadSurveys(true,loadedCount,false);
        }
        // Retrofit delivers the callback later on the main thread, so refreshList in onResponse
        // runs after the adapter is set here.
        adapter = new FeedbackListingAdapter(this);
        recyclerView.setAdapter(adapter);

        updateEmptyState();

        //for load more
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int lastVisibleElement = layoutManager.findFirstCompletelyVisibleItemPosition();
                // Only downward scrolls are checked. Example: 10 items, 5 attached children and
                // first fully visible position 5 give 5 + 5 >= 10, so the next page is requested
                // if loadedCount < totalItems and the network is up.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstCompletelyVisibleItemPosition();

                    if (!loading && ((visibleItemCount + pastVisibleItems)
                            >= totalItemCount) && loadedCount < totalItems) {
                        if(AppHelper.isNetworkAvailable(FeedbackListingActivity.this))
                            loadSurveys(false,loadedCount,true);
                    }
                }
            }
        });

        setupToolbar();
    }

    /**
     * Re-reads the full cached list, not just the new page. courses is reassigned before the
     * adapter is notified.
     */
    private void refreshList(){
        courses = LocalContentStore.readSurveys(this);
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    private void updateEmptyState(){
        if(courses.size() == 0){
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void setupToolbar(){
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        MlearningUtils.applyThemeColor(this, mToolbar);
        bindToolbar(mToolbar);
        setSupportActionBar(mToolbar);
    }

    private void bindToolbar(Toolbar toolbar) {
        ImageView mBackBtn = (ImageView) toolbar.findViewById(R.id.backBtn);
        MCTextView mTitleText = (MCTextView) findViewById(R.id.title_bar);
        TextView mToolbarAction = (TextView) toolbar.findViewById(R.id.toolbar_action);
        mTitleText.setText(R.string.feedback_all_header);
        mToolbarAction.setVisibility(View.GONE);

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * pageIndex is an item offset, not a page number. With pageIndex 20 the URL gets skip 20 and
     * limit 10. Without a network it does nothing and leaves loading false.
     */
    public void loadSurveys(final boolean hasCachedData, final int pageIndex, final boolean loadMore){
        if(AppHelper.isNetworkAvailable(this)){
            String url = ApiConstants.surveyListUrl.replace(ApiConstants.skipKey,pageIndex+"");
            url = url.replace(ApiConstants.limitKey,pageSize+"");

            ApiInterface apiService = RetrofitClient.createRetrofit().create(ApiInterface.class);
            Call<CourseListResponse> callParams = apiService.getSurveyListingData(url);
            if(!hasCachedData)
                AppPreferences.showProgressDialog(this,"");
            loading = true;
            // A clone of the call is enqueued, and the callback runs on the main thread.
            callParams.clone().enqueue(new Callback<CourseListResponse>() {
                @Override
                public void onResponse(Call<CourseListResponse> call, Response<CourseListResponse> response) {
                    // The dialog is hidden on both paths even if it was never shown, as happens
                    // with cached data.
                    AppPreferences.hideProgressDialog(FeedbackListingActivity.this);
                    loading = false;
                    try {
                        if(response != null){
                            if (response.isSuccessful()) {
                                CourseListResponse data = response.body();
                                loadedCount += pageSize;
                                totalItems = data.getTotalCount();

                                // The third argument is true for a first-page load and false for a
                                // load-more, and it tells saveSurveys how to treat the existing
                                // cache.
                                LocalContentStore.saveSurveys(FeedbackListingActivity.this,data.getData(),!loadMore);

                                refreshList();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while handling the body is printed. The list is then not
                        // refreshed, but loadedCount may already have advanced.
                        ThrowableExtension.printStackTrace(e);
                    }
                }

                @Override
                public void onFailure(Call<CourseListResponse> call, Throwable t) {
                    AppPreferences.hideProgressDialog(FeedbackListingActivity.this);
                    // On failure loadedCount is left unchanged, so the next qualifying scroll
                    // retries the same offset.
                    loading = false;
                }
            });
        }
    }
}
