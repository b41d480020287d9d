/*
 * Shows one tab of discussion-forum posts, chosen by fragPos, or keyword search results, using a
 * local content-provider cache and a paged server endpoint. loadPosts shows cached rows first and
 * then calls fetchPosts. Its Retrofit callback saves the server page to the cache, re-reads the
 * cache for the tab, advances offset and passes the list to updateList. These steps share offset,
 * lastLoadCount, localCount and isLoading with refreshRunnable, which restarts paging from zero on
 * pull-to-refresh. Results from an opened post come back through onActivityResult and patch its
 * like and comment fields in place.
 */
package com.telvero.ml.discussionforum;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.fragments2.BaseFragment;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.customviews.CustomSwipeRefreshLayout;
import com.telvero.ml.dbpojo.DiscussionDbHelper;
import com.telvero.ml.dbpojo.response.PostListResponse;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCTextView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DiscussionForumFragment extends BaseFragment {

    private ListView postList;
    private TextView showMoreButton, noPostText;
    /**
     * Number of rows already loaded; appended to the request URL and added to 20 to form the cache
     * query limit.
     */
    private int offset = 0;
    public PostListAdapter adapter;
    public ArrayList<ForumPost> posts;

    private Handler handler = new Handler();
    private View footerView;
    /**
     * Size of the last server page; subtracted from offset to find the scroll target after a
     * show-more load.
     */
    private int lastLoadCount;
    /**
     * True from enqueue until either callback runs; refreshRunnable does not start a new load
     * while it is set.
     */
    private boolean isLoading = false;
    /**
     * Request URL prefix from the arguments; the page offset is concatenated onto its end, so
     * offset 40 appends the characters 40.
     */
    private String urls;
    /**
     * Tab index: 0 and 1 select their own screen key and cached post type, and any other value
     * takes the defaults.
     */
    private int fragPos;
    private Call<PostListResponse> postCall;
    /**
     * Set in onCreate and again in onAttach; used for inflating, content resolver queries, dialogs
     * and toasts.
     */
    private static Activity hostActivity;
    private boolean fromDiscussionSearch;
    private String searchText;
    private View searchInfo;

    private View noSearchResultView;
    private ImageView noResultsImage;
    private MCTextView nothingFoundText;
    /**
     * Row count of the last cache read in loadPosts. Zero means nothing cached, which lets
     * fetchPosts show the blocking dialog and changes the fallback in onFailure.
     */
    private int localCount;

    private CustomSwipeRefreshLayout swipeRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The fragment must be created with an arguments bundle; search mode also reads
        // search_text from it.
        Bundle bundle = getArguments();
        urls = bundle.getString("urls");
        fragPos = bundle.getInt("fragPos");
        fromDiscussionSearch = bundle.getBoolean("from_discussion_search");
        searchText = getArguments().getString("search_text");
        hostActivity=getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();

        String key = "";

        // Picks an event key by tab, falling back to a plain label for other positions, and passes
        // it to the application's showMessage on every resume.
        switch (fragPos){
            case 0:
                key = QgEventKeys.dfPublicPostsScreen;
                break;
            case 1:
                key = QgEventKeys.dfMyPostsScreen;
                break;

            default:
                key = "Discussion Forum";
                break;
        }

        MlearningApplication.getInstance().showMessage(key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View rootView = inflater.inflate(R.layout.forum_landing_activity, null);

        // The footer is inflated before bindViews because the show-more button is looked up inside
        // it.
        LayoutInflater inflater1 = (LayoutInflater) hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater1.inflate(R.layout.show_more_footer_layout, null, false);

        bindViews(rootView);

        postList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisible,
                                 int visibleCount, int totalCount) {

                // pull-to-refresh only when the list is scrolled to the very top
                int topRowVerticalPosition =
                        (postList == null || postList.getChildCount() == 0) ?
                                0 : postList.getChildAt(0).getTop();
                swipeRefresh.setEnabled(firstVisible == 0 && topRowVerticalPosition >= 0);
            }
        });

        // The footer is added here, while the adapter is only set later in updateList; older
        // platform ListViews accept footers only before setAdapter.
        postList.addFooterView(footerView);
        postList.setLongClickable(true);
        showMoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Requests the next page at the current offset with showProgress true, so the
                // footer reads loading instead of a dialog appearing, and the list scrolls back to
                // the end of the previous page afterwards.
                loadPosts(urls,offset,true,false,false);
            }
        });



        // Starts with an empty list; onViewCreated then triggers the first load.
        posts = new ArrayList<>();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First load from offset 0; showProgStatus true allows the progress dialog when nothing is
        // cached.
        loadPosts(urls,0,false,false,true);
    }

    private void bindViews(View rootView){

        showMoreButton = (TextView)footerView.findViewById(R.id.show_more);
        showMoreButton = (TextView)footerView.findViewById(R.id.show_more);
        postList = (ListView)rootView.findViewById(R.id.post_list_view);
        noPostText = (TextView)rootView.findViewById(R.id.no_post);
        searchInfo = rootView.findViewById(R.id.search_info);
        noSearchResultView = rootView.findViewById(R.id.no_search_result_view);
        noResultsImage = (ImageView)rootView.findViewById(R.id.no_results_image);
        nothingFoundText = (MCTextView)rootView.findViewById(R.id.nothing_found_text);


        swipeRefresh = (CustomSwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh listener only schedules refreshRunnable, which repeats until the
                // indicator stops.
                handler.post(refreshRunnable);
            }
        });
        applyThemeColors(swipeRefresh);

    }

    /**
     * In list mode the cache for this tab is always shown first and the server is always asked
     * afterwards. In search mode the server is used when online, and the cached content match only
     * when offline, with the no-results view if that match is empty. localCount is set only by
     * these cache reads, so in online search it keeps its previous value.
     */
    private void loadPosts(String urls, int offset, boolean showProgress, boolean clearList, boolean showProgStatus){
        if (!fromDiscussionSearch) {

            // show cached posts first, then fetch from the server
            Cursor result = queryPosts(offset, false);
            localCount = result.getCount();

            if (localCount != 0) {
                posts = DiscussionDbHelper.parsePosts(result);
                // The scroll target uses the offset field; in every call here the parameter equals
                // that field.
                updateList(showProgress, this.offset - lastLoadCount - 1);
            }


            fetchPosts(urls,offset,showProgress,clearList,showProgStatus);
        } else {
            if(AppHelper.isNetworkAvailable(hostActivity)){
                fetchPosts(urls,offset,showProgress,clearList,showProgStatus);
            } else {
                Cursor cursor = searchPosts();
                localCount = cursor.getCount();

                if(localCount != 0){
                    posts = DiscussionDbHelper.parsePosts(cursor);
                    updateList(showProgress, this.offset - lastLoadCount - 1);
                } else {
                    showNoResults();
                }
            }
        }
    }

    private void fetchPosts(String urls, int offset, final boolean showProgress, final boolean clearList, final boolean showProgStatus){
        try {
            // A show-more load changes the footer text; other loads show a blocking dialog only if
            // they ask for one and no cached rows are on screen.
            if(showProgress){
                showMoreButton.setText(R.string.loading);
            } else {
                if(showProgStatus &&  localCount == 0){
                    AppPreferences.showProgressDialog(hostActivity, "");
                }
            }

            ApiInterface apiService = RetrofitClient.createRetrofit().create(ApiInterface.class);

            urls+=offset;

            String encodedSearch = AppHelper.encodeUrl(hostActivity, searchText);

            // When the URL carries the search placeholder key, it is replaced with the URL-encoded
            // search text; other URLs are sent unchanged.
            if(urls.contains(ApiConstants.searchParamKey)){
                urls = urls.replace(ApiConstants.searchParamKey, encodedSearch);
            }

            postCall = apiService.getPostData(urls);
            isLoading = true;

            // A clone is enqueued because a Retrofit Call can run only once, so postCall itself
            // stays unexecuted.
            postCall.clone().enqueue(new Callback<PostListResponse>() {

                @Override
                public void onResponse(Call<PostListResponse> call, Response<PostListResponse> response) {
                    // Cleared before the isAdded check so it resets even when the fragment is no
                    // longer attached.
                    isLoading = false;
                    if(isAdded()){
                        AppHelper.stopRefreshing(swipeRefresh);
                        boolean hasNext;
                        if (response != null && response.isSuccessful()) {
                            PostListResponse postResponse = response.body();
                            if(postResponse != null){
                                // A body whose success flag is false or missing goes to the
                                // user-status dialog instead of the list.
                                if (postResponse.getSuccess() != null && postResponse.getSuccess()) {
                                    if (showProgress) {
                                        showMoreButton.setText(getString(R.string.showMore));
                                    }

                                    if (clearList) {
                                        posts = new ArrayList<>();
                                    }

                                    posts = postResponse.getPosts();
                                    // The server page is cached before it is used; in list mode it
                                    // is then replaced by a cache read of rows from the top up to
                                    // offset plus 20, so earlier pages are shown together with the
                                    // new one, ordered by update time.
                                    savePostsToDb(hostActivity, posts);
                                    lastLoadCount = posts.size();

                                    // Search results come straight from the server page and are
                                    // not re-read from the cache.
                                    if (!fromDiscussionSearch) {
                                        posts = DiscussionDbHelper.parsePosts(queryPosts(DiscussionForumFragment.this.offset, false));
                                    }

                                    // offset advances by the number of rows in the server page;
                                    // for example, 20 rows after a first load from 0 makes the
                                    // next request start at 20.
                                    DiscussionForumFragment.this.offset = DiscussionForumFragment.this.offset + lastLoadCount;
                                    try {
                                        hasNext = postResponse.getHasNext();
                                        // hasNext decides whether the show-more footer stays
                                        // visible.
                                        if (!hasNext) {
                                            showMoreButton.setVisibility(View.GONE);
                                        } else {
                                            showMoreButton.setVisibility(View.VISIBLE);
                                        }
                                        // Scroll target example: a second page leaves offset 40
                                        // and lastLoadCount 20, so the list scrolls to row 19, the
                                        // last row of the first page.
                                        updateList(showProgress, DiscussionForumFragment.this.offset - lastLoadCount - 1);

                                        if (showProgStatus) {
                                            AppPreferences.hideProgressDialog(hostActivity);
                                        }

                                    } catch (Exception ne) {
                                        // Any exception while reading hasNext or updating the list
                                        // still hides the dialog.
                                        ThrowableExtension.printStackTrace(ne);

                                        if (showProgStatus) {
                                            AppPreferences.hideProgressDialog(hostActivity);
                                        }
                                    }
                                } else {
                                    if (showProgStatus) {
                                        AppPreferences.hideProgressDialog(hostActivity);
                                    }
                                    if (showProgress) {
                                        showMoreButton.setText(getString(R.string.showMore));
                                    }
                                    try {
                                        // The response's user status is passed to a helper dialog;
                                        // exceptions there are only printed.
                                        String userStatus = postResponse.getUserStatus();
                                        AppHelper.showUserStatusDialog(hostActivity, userStatus);
                                    } catch (Exception ne){
                                        ThrowableExtension.printStackTrace(ne);
                                    }
                                }
                            } else{
                                if (showProgStatus) {
                                    AppPreferences.hideProgressDialog(hostActivity);
                                }
                                // An empty body and an unsuccessful HTTP status both end with the
                                // same generic toast.
                                Toast.makeText(hostActivity, hostActivity.getString(R.string.something_wrong_msg), Toast.LENGTH_SHORT).show();
                            }


                        } else {
                            if (showProgStatus) {
                                AppPreferences.hideProgressDialog(hostActivity);
                            }
                            Toast.makeText(hostActivity, hostActivity.getString(R.string.something_wrong_msg), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<PostListResponse> call, Throwable t) {
                    isLoading = false;
                   
                    // A cancelled call or a detached fragment leaves the UI untouched.
                    if(isAdded() && !call.isCanceled()){
                        AppHelper.stopRefreshing(swipeRefresh);
                        if (showProgStatus) {
                            AppPreferences.hideProgressDialog(hostActivity);
                        }
                        if (showProgress) {
                            showMoreButton.setText(getString(R.string.showMore));
                        }
                        // fall back to the posts cached in the database
                        Cursor cursor1 = queryPosts(0, true);

                        // Counts every cached row of this tab, since the count query has no limit.
                        int dbSize = cursor1.getCount();

                        // With cached rows already shown, show-more stays visible only when the
                        // cache holds more rows than were shown and more than one 20-row page. For
                        // example, localCount 20 and dbSize 35 keep it visible, while localCount
                        // 10 and dbSize 18 hide it.
                        if(localCount != 0){
                            if (localCount >= dbSize) {
                                showMoreButton.setVisibility(View.GONE);
                            } else {
                                if (dbSize <= 20) {
                                    showMoreButton.setVisibility(View.GONE);

                                } else {
                                    showMoreButton.setVisibility(View.VISIBLE);
                                }
                            }

                            // Re-reads the cache at the current offset and advances offset by
                            // localCount, treating the cached rows as a loaded page.
                            posts = DiscussionDbHelper.parsePosts(queryPosts(DiscussionForumFragment.this.offset, false));
                            DiscussionForumFragment.this.offset = DiscussionForumFragment.this.offset + localCount;

                            updateList(showProgress, DiscussionForumFragment.this.offset - lastLoadCount - 1);
                        } else {
                            // Nothing cached: only tab 0 shows the connection toast, and search
                            // mode shows the no-results view.
                            if(fragPos == 0){
                                Toast.makeText(hostActivity, hostActivity.getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();
                            }

                            if (fromDiscussionSearch) {
                                showNoResults();
                            }
                        }
                    }
                }
            });

        } catch (Exception e){
            // Exceptions while building or enqueueing the request are only printed.
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * A non-empty list gets a new adapter built from posts; an empty one switches to the empty
     * state and sets whatever adapter was set before. Scrolling happens only for show-more loads
     * and never to row 0.
     */
    private void updateList(boolean progress, final int toScroll) {
        if (posts.size() == 0) {
            setEmptyState(true);
        } else {
            adapter = new PostListAdapter(hostActivity, posts, fragPos, fromDiscussionSearch, searchText);
            setEmptyState(false);
        }
        postList.setAdapter(adapter);
        if (progress) {
            if (toScroll != 0) {
                scrollToPosition(toScroll);
            }
        }
    }

    private void scrollToPosition(final int position){
        // Posted to the list's queue so the selection applies after the new adapter has been laid
        // out.
        postList.post(new Runnable() {
            @Override
            public void run() {
                postList.setSelection(position);
            }
        });
    }

    // reloads from the first page and repeats every second while the refresh indicator is shown
    private final Runnable refreshRunnable = new Runnable() {

        // Each pass resets paging and starts a full reload unless a load is still in progress.
        // The loop ends only once a callback calls stopRefreshing.
        public void run() {
            try {
                if (swipeRefresh.isRefreshing()) {
                    if (!isLoading) {
                        offset = 0;
                        posts = new ArrayList<>();
                        loadPosts(urls,offset,false,false,false);
                    }

                    // Rechecks every second; while a load is in flight, a pass only reschedules
                    // itself.
                    handler.postDelayed(this, 1000);

                } else {
                    // The indicator has already stopped, so the loop ends without rescheduling.
                    swipeRefresh.setRefreshing(false);
                    return;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101) {
            // Result from an opened post: patches the post at the returned position from the
            // result extras.
            applyActivityResult(posts, data);
        } else if (requestCode == 1500) { // reload the list from the first page
            offset = 0;
            // clearList is true, and offset is reset first so both the request and the cache limit
            // start from zero.
            loadPosts(urls,offset,false,true,false);
        }

    }

    /**
     * All three updates index the same post through the position extra, which defaults to 0 and
     * must lie inside posts; an empty list is left unchanged. The adapter, if one exists, is then
     * notified to redraw.
     */
    private void applyActivityResult(ArrayList<ForumPost> posts, Intent data) {
        updateLikeStatus(posts, data);
        updateLikes(posts, data);
        updateCommentCount(posts, data);

        if(adapter != null)
            adapter.notifyDataSetChanged();
    }

    private void updateLikeStatus(ArrayList<ForumPost> posts, Intent data) {
        if (posts.size() > 0) {
            ForumPost post = posts.get(data.getIntExtra("position", 0));
            // likeStatus defaults to 0 when the extra is absent.
            post.setLikeStatus(data.getIntExtra("likeStatus", 0));
        }
    }

    private void updateLikes(ArrayList<ForumPost> posts, Intent data) {
        if (posts.size() > 0) {
            ForumPost post = posts.get(data.getIntExtra("position", 0));
            // The like count is stored as the string from the result, or null if the extra is
            // missing.
            post.setLikeCount(data.getStringExtra("likesFromServer"));
        }
    }

    private void updateCommentCount(ArrayList<ForumPost> posts, Intent data) {
        if (posts.size() > 0) {
            ForumPost post = posts.get(data.getIntExtra("position", 0));
            post.setCommentCount(data.getStringExtra("noOfComments"));
        }
    }

    /**
     * An empty list shows noPostText in list mode and the no-results view in search mode. A
     * non-empty list hides both and shows the search info bar only in search mode.
     */
    private void setEmptyState(boolean isEmpty) {
        if (isEmpty) {
            searchInfo.setVisibility(View.GONE);
            postList.setVisibility(View.GONE);

            if (!fromDiscussionSearch) {
                noPostText.setVisibility(View.VISIBLE);
                noSearchResultView.setVisibility(View.GONE);
            } else {
                showNoResults();
            }
        } else {
            if (!fromDiscussionSearch) {
                searchInfo.setVisibility(View.GONE);
            } else {
                searchInfo.setVisibility(View.VISIBLE);
            }

            noPostText.setVisibility(View.GONE);
            noSearchResultView.setVisibility(View.GONE);
            postList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does not hide postList itself; setEmptyState hides it before calling this.
     */
    private void showNoResults() {
        noPostText.setVisibility(View.GONE);
        noSearchResultView.setVisibility(View.VISIBLE);
        noResultsImage.setImageResource(R.drawable.discussion_not_found);
        nothingFoundText.setText(getString(R.string.no_discussions_result));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity, so the host must be one.
        hostActivity=(Activity)context;
    }

    @Override
    public void onDestroyView() {
        // Stops the refresh loop before the view and swipeRefresh go away.
        handler.removeCallbacks(refreshRunnable);
        super.onDestroyView();
    }

    /**
     * Maps each post to one ContentValues row, storing isCourse as 1 or 0, and inserts the whole
     * array with one bulkInsert; an empty list gives an empty array. Insert errors are logged, not
     * thrown, so callers continue with the posts in memory.
     */
    public static void savePostsToDb(Activity activity, ArrayList<ForumPost> posts) {

        int size = posts.size();
        ContentValues[] valuesArray = new ContentValues[size];
        int i = 0;

        for (ForumPost post : posts) {
            ContentValues values = new ContentValues();
            values.put("DF_USER_ID", post.getUserId());
            values.put("DF_USER_NAME", post.getUserName());
            values.put("DF_POST_ID", post.getPostId());
            values.put("DF_TIME", post.getTime());
            values.put("DF_UPDATE_TIME", post.getUpdateTime());
            values.put("DF_CONTENT", post.getContent());
            values.put("DF_NO_OF_COMMENTS", post.getCommentCount());
            values.put("DF_NO_OF_LIKES", post.getLikeCount());
            values.put("DF_OPTION_TYPE", post.getOptionType());
            values.put("DF_POST_IMAGE", post.getImage());
            values.put("DF_MODULE_NAME", post.getModuleName());
            values.put("DF_VEHICLE_NAME", post.getVehicleName());
            values.put("DF_MASTER_NAME", post.getMasterName());
            values.put("DF_COURSE_TITLE", post.getCourseTitle());
            values.put("DF_C_IMAGE", post.getCourseImage());
            values.put("DF_IS_COURSE", post.isCourse() ? 1 : 0);
            values.put("DF_CARD_INDEX", post.getCardIndex());
            values.put("DF_STAR_COUNT", post.getStarCount());
            values.put("DF_LIKE_STATUS", post.getLikeStatus());
            values.put("DF_POST_TYPE", post.getPostType());
            valuesArray[i] = values;
            i++;
        }

        try {
            activity.getContentResolver().bulkInsert(PalmLeafContentProvider.discussionPostsUri, valuesArray);
        } catch (Exception e) {
            AppLog.logInfo("saveDFPosts ", e.getMessage());
        }
    }

    /**
     * Selects cached posts of this tab's type, newest update first, from row 0 through offset plus
     * 20: offset 0 gives LIMIT 0,20 and offset 40 gives LIMIT 0,60. The limit rides in the sort
     * order string because this query call has no separate limit argument, and isCount drops both,
     * returning every row of the type.
     */
    private Cursor queryPosts(int offset, boolean isCount) {
        String whereClause = "DF_POST_TYPE = ?";

        String postType = "2";

        // Tab 0 reads type 1, tab 1 reads type 3, and every other tab reads type 2.
        if (fragPos == 0) {
            postType = "1";
        } else if(fragPos == 1){
            postType = "3";
        }
        String[] postTypes={postType};
        
        int limit = 20;
        String order = "DF_UPDATE_TIME DESC LIMIT 0,";
        StringBuilder limitBuilder = new StringBuilder();

        if (offset != 0) {
            limit += offset;
        }

        limitBuilder.append(order);
        limitBuilder.append(limit);

        String sortOrder = limitBuilder.toString();

        // no limit when only the total count is needed
        if (isCount) {
            sortOrder = null;
        }

        return hostActivity.getContentResolver().query(PalmLeafContentProvider.discussionPostsUri, null, whereClause, postTypes, sortOrder);
    }

    private Cursor searchPosts(){
        // Substring match on content across all cached posts, with no type filter, order or limit.
        // The text is bound as an argument, so quotes need no escaping, but % and _ in it still
        // act as LIKE wildcards.
        String likeSearch = "%" + searchText + "%";

        String[] whereString = {likeSearch};
        String whereClause = "DF_CONTENT LIKE ?";

        return hostActivity.getContentResolver().query(PalmLeafContentProvider.discussionPostsUri, null, whereClause, whereString, null);
    }

}
