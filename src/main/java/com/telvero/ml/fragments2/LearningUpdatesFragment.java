/*
 * Shows a feed made of up to three recommended courses, trending courses and paged peer updates.
 * LoadLocalTask first fills the list from the session manager's tables in the background. loadPage
 * then fetches pages of pageSize from the server, and MergeUpdatesTask tags and stores each page
 * in the database before rebuilding or extending items on the main thread. Scrolling down to the
 * end adds a null placeholder row and requests the next page while offset is below the server's
 * total. canLoadMore blocks overlapping page requests until a callback arrives. Context, activity
 * and application are per-instance fields, set by newInstance and again by onAttach.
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
import com.telvero.ml.adapters2.CourseUpdatesAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.CourseDetailNew;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.ws.wslearningupdates.LearningUpdates;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LearningUpdatesFragment extends Fragment {
    /**
     * The same list object is passed to the adapter and changed in place, so every change needs a
     * notify call. A null entry is the loading row shown while a page is in flight.
     */
    public List<CourseDetailNew> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private Context context;
    private Activity activity;
    private MlearningApplication application;

    private LinearLayoutManager layoutManager;
    private CourseUpdatesAdapter adapter;

    /**
     * Put into the URL's limit placeholder. offset advances by this amount after each successful
     * response.
     */
    private int pageSize = 10;
    private int offset;
    /**
     * False while a scroll-triggered page is in flight. Both callbacks set it back to true.
     */
    private boolean canLoadMore = true;

    /**
     * Counts produced by the local and merge steps. refreshAdapter copies them onto the adapter.
     */
    private int trendingCount = 0;
    private int recommendedCount = 0;

    private RelativeLayout noNetLayout;
    private TextView noListText;
    private boolean atTop;
    /**
     * The peer-update total reported by the server. Paging on scroll stops once offset reaches it.
     */
    private int totalCount;

    private boolean loaded;


    public LearningUpdatesFragment() {
    }

    public static LearningUpdatesFragment newInstance(Context context) {
        Bundle args = new Bundle();
        LearningUpdatesFragment fragment = new LearningUpdatesFragment();
        fragment.context = context;
        fragment.activity = (Activity) context;
        fragment.application = (MlearningApplication) fragment.activity.getApplication();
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
                atTop = false;
                if (recyclerView != null && recyclerView.getChildCount() > 0) {
                    boolean firstItemVisible = layoutManager.findFirstVisibleItemPosition() == 0;
                    boolean firstViewTopOfItem = recyclerView.getChildAt(0).getTop() == 0;
                    atTop = (firstItemVisible && firstViewTopOfItem);
                }


                if (LearningTabFragment.swipeRefresh != null)
                    LearningTabFragment.swipeRefresh.setEnabled(atTop);

                // Only a downward scroll can trigger the next page.
                if (dy > 0) //check for scroll down
                {
                    visibleCount = layoutManager.getChildCount();
                    itemCount = layoutManager.getItemCount();
                    firstCompletelyVisible = layoutManager
                            .findFirstCompletelyVisibleItemPosition();

                    if (canLoadMore && AppHelper.isNetworkAvailable(activity)) {
                        // For example, 5 visible children, first completely visible position 6 and
                        // 11 items give 11 >= 11, so the next page is requested.
                        if ((visibleCount + firstCompletelyVisible) >= itemCount) {
                            if (offset < totalCount)
                                if (adapter != null) {
                                    canLoadMore = false;
                                    // The null placeholder shows the loading row.
                                    // removeLoadingItem takes it off the end when the callback
                                    // arrives.
                                    items.add(null);
                                    adapter.notifyItemInserted(items.size() - 1);
                                    // canLoadMore is false here, so loadPage keeps it false until
                                    // a callback resets it.
                                    loadPage(offset, true, canLoadMore);
                                }
                        }
                    }
                }
            }
        });

        // Only the tab named by this preference loads as soon as its view is created. Other tabs
        // load through setUserVisibleHint.
        if (AppPreferences.getLearningFirstTab(activity).equals("learning_update_fragment"))
            loadContent();
        return mView;

    }

    public boolean isAtTop() {
        return atTop;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !loaded && !AppPreferences.getLearningFirstTab(activity).equals("learning_update_fragment")) {
            loadContent();
            loaded = true;
        }
    }

    private void bindViews(View view) {
        noNetLayout = (RelativeLayout) view.findViewById(R.id.inclu_lay_no_net);
        noListText = (TextView) view.findViewById(R.id.no_list);
        // Both messages stay hidden until a load decides which one, if either, applies.
        noNetLayout.setVisibility(View.GONE);
        noListText.setVisibility(View.GONE);


        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

    }

    private void loadContent() {
        loadLocalData();

        if (AppHelper.isNetworkAvailable(context.getApplicationContext())) {
            // offset starts at 0 and hasMore is false, so this first page replaces the stored
            // trending and peer tables.
            loadPage(offset, false, canLoadMore);
        }
    }

    void loadLocalData() {
        new LoadLocalTask().execute();
    }

    /**
     * Filled by LoadLocalTask in the background. loadPage's response handler and MergeUpdatesTask
     * read it, and mergeUpdates calls size() on it.
     */
    ArrayList<CourseDetailNew> recommendedCourses;

    private class LoadLocalTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<CourseDetailNew> merged;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void loadLocal(Void... params) {
            try {
                application.getSessionManager().openWritableDatabase();
                // Reset to an empty list, so it is non-null even when RECOMMENDED_STATUS is not 1.
                recommendedCourses = new ArrayList<CourseDetailNew>();
                if (AppPreferences.getPrefInt("RECOMMENDED_STATUS") == 1) {
                    recommendedCourses = application.getSessionManager().getRecommendedCourses();
                    // Keeps only the first three. For example, 5 stored recommendations become 3.
                    if (recommendedCourses != null && recommendedCourses.size() > 3)
                        recommendedCourses = new ArrayList<CourseDetailNew>(recommendedCourses.subList(0, 3));
                }
                ArrayList<CourseDetailNew> coursesTrending, peerUpdates;
                coursesTrending = application.getSessionManager().getTrendingCourses();
                peerUpdates = application.getSessionManager().getPeerUpdates();
                // A local list; the task's field is assigned only after all three reads have
                // succeeded.
                ArrayList<CourseDetailNew> merged = new ArrayList<CourseDetailNew>();

                merged.addAll(recommendedCourses);
                merged.addAll(coursesTrending);
                merged.addAll(peerUpdates);

                trendingCount = coursesTrending.size();
                recommendedCount = recommendedCourses.size();
                this.merged = merged;

            } catch (Exception exp) {
                ThrowableExtension.printStackTrace(exp);
            }
            return null;
        }

        protected void onLoaded(Void aVoid) {
            // Replaced on the main thread, and only after all reads succeed; an exception in a
            // read leaves the previous items in place.
            if (merged != null) {
                items.clear();
                items.addAll(merged);
            }
            refreshAdapter();
        }

        @Override
        protected Void doInBackground(Void[] params) {
            return loadLocal(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onLoaded(aVoid);

            super.onPostExecute(aVoid);
        }
    }

    /**
     * hasMore is true for pages triggered by scrolling: their peer updates are appended and the
     * placeholder row is removed. With false, the stored tables and the list are rebuilt.
     */
    public void loadPage(int offset, boolean hasMore, boolean canLoadMore) {

        this.canLoadMore = canLoadMore;
        this.offset = offset;
        if (AppHelper.isNetworkAvailable(activity)) {

            // Placeholders in the URL are replaced by string substitution. For example, pageSize
            // 10 and offset 20 request 10 items starting at 20.
            String url = ApiConstants.learningUpdatesUrl.replace(ApiConstants.limitKey, "" + pageSize)
                    .replace(ApiConstants.offsetKey, "" + offset);
            ApiInterface apiService = RetrofitClient.createRetrofit().create(ApiInterface.class);
            Call<LearningUpdates> call = apiService.getPeerUpdateData(url);

            final boolean finalHasMore = hasMore;
            // The progress dialog appears only when the list is still empty.
            if (items.size() == 0)
                AppPreferences.showProgressDialog(activity, "");
            call.clone().enqueue(new Callback<LearningUpdates>() {
                @Override
                public void onResponse(Call<LearningUpdates> call, Response<LearningUpdates> response) {
                    AppPreferences.hideProgressDialog(activity);
                    // Reset before the body is handled, so scrolling can ask again even if parsing
                    // fails.
                    LearningUpdatesFragment.this.canLoadMore = true;
                    removeLoadingItem(finalHasMore);

                    try {
                        if (response != null && response.isSuccessful()) {
                            LearningUpdates czResponse = response.body();
                            List<CourseDetailNew> list = czResponse.getTrendingCourses();
                            // A non-numeric total makes Integer.valueOf throw, which the catch
                            // below prints, and the offset is then not advanced.
                            int peerCount = Integer.valueOf(czResponse.getPeerUpdates().getTotalCount());
                            totalCount = peerCount;
                            // For example, after the first page offset goes from 0 to 10, and the
                            // next scroll requests from 10.
                            LearningUpdatesFragment.this.offset += pageSize;
                            // The list is shown if there is any recommended course, a positive
                            // peer total, or any trending course; otherwise the empty-list text is
                            // shown.
                            if ((recommendedCourses != null && recommendedCourses.size() > 0) || peerCount > 0
                                    || (list != null && list.size() > 0)) {
                                recyclerView.setVisibility(View.VISIBLE);
                                noNetLayout.setVisibility(View.GONE);
                                noListText.setVisibility(View.GONE);
                                // Database writes happen off the main thread. The list itself
                                // changes in onMerged.
                                new MergeUpdatesTask(finalHasMore).execute(czResponse);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                noNetLayout.setVisibility(View.GONE);
                                noListText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            AppHelper.showErrorDialog(activity, activity.getString(R.string.something_wrong_msg));
                        }
                    } catch (Exception exp) {
                        ThrowableExtension.printStackTrace(exp);
                    }
                }

                @Override
                public void onFailure(Call<LearningUpdates> call, Throwable t) {

                    AppPreferences.hideProgressDialog(activity);
                    LearningUpdatesFragment.this.canLoadMore = true;
                    removeLoadingItem(finalHasMore);

                    AppHelper.showErrorDialog(activity, activity.getString(R.string.something_wrong_msg));


                }
            });
        } else {
            // Offline, only the no-network layout is shown, and no placeholder was added because
            // the scroll listener also checks the network.
            noNetLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            noListText.setVisibility(View.GONE);


        }

    }

    /**
     * Removes the last item, which is the placeholder added by the scroll listener. With hasMore
     * false no placeholder was added, so nothing is removed.
     */
    private void removeLoadingItem(boolean hasMore) {
        if (hasMore) {
            int pos = items.size();
            items.remove(pos - 1);
            if (adapter != null)
                adapter.notifyItemRemoved(pos - 1);
        }
    }


    /**
     * Tags trending courses and remaps peer updates. A status of "0" (any case) marks a peer
     * update unseen ("F"); anything else, null included, marks it seen ("T"). A first page
     * replaces the stored tables; later pages append peer updates only. The list is updated by
     * the task on the main thread. Returns
     * the trending count.
     */
    private int mergeUpdates(LearningUpdates[] params, boolean hasMore) {

        // The lists must be ArrayLists for these casts to succeed. A missing trending list becomes
        // empty, but the peer listing is used as returned.
        ArrayList<CourseDetailNew> coursesTrending = (ArrayList<CourseDetailNew>) params[0].getTrendingCourses();
        if (coursesTrending == null)
            coursesTrending = new ArrayList<>();
        ArrayList<CourseDetailNew> peerUpdates = (ArrayList<CourseDetailNew>) params[0].getPeerUpdates().getListing();

        for (CourseDetailNew courseDetailNew : coursesTrending) {
            courseDetailNew.setType("TRENDING_COURSE");
        }

        for (CourseDetailNew detailPost : peerUpdates) {
            // The server's type is copied into peergrouptype before setType overwrites it, so this
            // order must stay.
            detailPost.setPeergrouptype(detailPost.getType());

            detailPost.setmPeerId(detailPost.getpId());
            detailPost.setmCourseTitle(detailPost.getMessage());
            detailPost.setType("PEER_UPDATES");

            if (detailPost.getStatus() != null && detailPost.getStatus().equalsIgnoreCase("0")) {
                detailPost.setmSeenStatus("F");
            } else {
                detailPost.setmSeenStatus("T");
            }
        }

        try {
            // finishTransaction in the finally block runs even when a delete or insert throws.
            application.getSessionManager().openWritableDatabase();

            // Trending Courses Insertion
            if (!hasMore) {
                // Trending rows are replaced only on a first page. Later pages carry the same
                // trending data and are not written again.
                application.getSessionManager().deleteTrendingCourse("TRENDING_COURSE");
                application.getSessionManager().insertTrendingCourses(coursesTrending);
            }

            // Peer Updates Insertion
            if (!hasMore) {
                application.getSessionManager().clearPeerUpdates();
            }

            application.getSessionManager().insertPeerUpdates(peerUpdates);
        } catch (Exception exp) {
            ThrowableExtension.printStackTrace(exp);
        } finally {
            application.getSessionManager().finishTransaction();
        }

        // Needs recommendedCourses to be non-null, which LoadLocalTask ensures once it has started
        // its read.
        recommendedCount = recommendedCourses.size();
        return coursesTrending.size();
    }

    /**
     * The first call creates the adapter over items and attaches it. Later calls only update the
     * counts and notify, because the adapter holds the same list.
     */
    private void refreshAdapter() {
        if (adapter == null) {

            adapter = new CourseUpdatesAdapter(activity, items);
            adapter.peerCount = trendingCount;
            adapter.trendingCount = recommendedCount;
            recyclerView.setAdapter(adapter);
        } else {
            adapter.peerCount = trendingCount;
            adapter.trendingCount = recommendedCount;
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Writes the page to the database in the background, then changes items on the main thread in
     * onMerged.
     */
    private class MergeUpdatesTask extends AsyncTask<LearningUpdates, Void, Void> {

        private boolean hasMore;
        private LearningUpdates data;

        MergeUpdatesTask(boolean hasMore) {
            this.hasMore = hasMore;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void mergeInBackground(LearningUpdates... params) {
            data = params[0];
            // trendingCount is written here on the background thread and read in refreshAdapter on
            // the main thread.
            trendingCount = mergeUpdates(params, hasMore);
            return null;
        }

        protected void onMerged(Void result) {
            super.onPostExecute(result);
            List<CourseDetailNew> trending = data.getTrendingCourses();
            // For example, 3 recommended, 4 trending and 10 peer updates make 17 items on a first
            // page. A later page appends its 10 peer updates for 27.
            if (!hasMore) {
                items.clear();

                items.addAll(recommendedCourses);
                if (trending != null)
                    items.addAll(trending);
            }

            items.addAll(data.getPeerUpdates().getListing());
            refreshAdapter();
        }

        @Override
        protected Void doInBackground(LearningUpdates[] params) {
            return mergeInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onMerged(result);
        }
    }

    /**
     * Scratch values for the scroll listener's end-of-list check.
     */
    private int visibleCount;
    private int firstCompletelyVisible;
    private int itemCount;

    @Override
    public void onAttach(Context context) {
        // Sets the fields again when the fragment is attached, for example after it is recreated
        // without newInstance.
        this.context = context;
        this.activity = (Activity) context;
        this.application = (MlearningApplication) this.activity.getApplication();
        super.onAttach(context);

    }
}
