/*
 * Searches bots by the text passed as the "search_text" argument and shows the matches in an
 * expandable list, with one group per bot and that bot's menus as children. When a network is
 * available, searchRequests fetches results with Retrofit from the bot search URL. Otherwise it
 * queries the local content provider by bot title. Both paths fill the shared requests list and
 * call showResults, which builds the group data, expands every group and attaches click handlers
 * that launch a bot or open BotActionActivity. An empty or failed search shows the no-result view
 * instead. Pull-to-refresh runs the search again.
 */
package com.telvero.ml.fragments;

import android.app.Activity;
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
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.BotActionActivity;
import com.telvero.ml.adapters2.SearchOptionsAdapter;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.customviews.CustomSwipeRefreshLayout;
import com.telvero.ml.fragments2.BaseFragment;
import com.telvero.ml.retrofit.ApiInterface;
import com.telvero.ml.retrofit.ApiUrls;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.ui.BotLauncher;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.bots.BotItem;
import com.telvero.ml.vo.bots.SearchResponse;
import com.telvero.ml.vo.bots.SearchResult;
import com.telvero.ml.ws.Menu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Callback;
import retrofit2.Response;

public class RequestSearchFragment extends BaseFragment
{
    private Activity activity;
    private ExpandableListView requestsList;
    private String searchText;
    private View noResultView;
    private ImageView noResultImage;
    private MCTextView nothingFoundText;
    private SearchOptionsAdapter adapter;
    /**
     * The click handlers index this list by group position, so its order must match groupNames and
     * the adapter's groups.
     */
    private List<BotItem> requests;
    private List<String> groupNames;
    /**
     * Keyed by bot title. Two bots with the same title share one key, so the later bot's menus
     * replace the earlier ones, while groupNames keeps both titles.
     */
    private HashMap<String,List<Menu>> groupedMenus;
    private CustomSwipeRefreshLayout swipeRefresh;
    /**
     * Returns a new instance of this fragment.
     */
    public static RequestSearchFragment newInstance() {
        RequestSearchFragment fragment = new RequestSearchFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.activity = getActivity();

        // The arguments must be present with "search_text" before creation; the text is read once
        // here and reused by every refresh.
        Bundle bundle = getArguments();
        searchText = bundle.getString("search_text");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.request_search_fragment, container, false);
        initViews(rootview);

        this.requestsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Enables pull-to-refresh only when the first row is visible and its top is not
                // scrolled above the list. For example, with first item 0 and top -12 it is
                // disabled, and with top 0 it is enabled. An empty list counts as top 0.
                int topRowVerticalPosition =
                        (requestsList == null || requestsList.getChildCount() == 0) ?
                                0 : requestsList.getChildAt(0).getTop();
                swipeRefresh.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);

            }
        });
        searchRequests();

        return rootview;
    }
    private void searchRequests() {
        if (AppHelper.isNetworkAvailable(activity)) {
            // The encoded text replaces the searchWord placeholder in the search URL. The URL is
            // then split so that its parent path becomes the Retrofit base URL and its last
            // segment becomes the request path.
            String encodedText = AppHelper.encodeUrl(activity, searchText);
            String searchUrl = ApiUrls.getInstance().botSearchUrl.replace(ApiUrls.getInstance().searchWord, encodedText);
            retrofit2.Call<SearchResponse> jsonObjectCall = RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(searchUrl)).create(ApiInterface.class).getRequestSearch(MlearningUtils.getFileName(searchUrl));
            // The dialog is shown before the request is queued, and both callbacks hide it again.
            AppPreferences.showProgressDialog(activity, "");
            // Runs asynchronously on a fresh copy of the call, so the fragment can be detached
            // before a callback arrives.
            jsonObjectCall.clone().enqueue(new Callback<SearchResponse>() {
                @Override
                public void onResponse(retrofit2.Call<SearchResponse> call, Response<SearchResponse> response) {
                    // If the fragment is no longer added, the callback does nothing, so getString
                    // and the views are never touched while detached.
                    if(isAdded()) {
                        AppPreferences.hideProgressDialog(activity);
                        AppHelper.stopRefreshing(swipeRefresh);
                        try {
                            if (response != null && response.isSuccessful()) {
                                // A null body or null data throws inside the try block and ends in
                                // the server-not-responding dialog instead of showing results.
                                SearchResult searchResult = response.body().getData();
                                requests = searchResult.getSearchResult();
                                showResults();
                            } else if (response != null) {
                                // A 401 response is reported through the user-status dialog with
                                // the "deleted" status; every other error response shows the
                                // message from the error body.
                                if (response.code() == 401) {
                                    AppHelper.showUserStatusDialog(activity, "deleted");
                                } else {
                                    AppHelper.showResponseMessage(response.errorBody(), activity);
                                }
                            }
                        } catch (Exception e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            AppHelper.showErrorDialog(activity, getString(R.string.server_not_responding));
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<SearchResponse> call, Throwable t) {
                    if(isAdded()) {
                        AppPreferences.hideProgressDialog(activity);
                        AppHelper.stopRefreshing(swipeRefresh);
                        // A network failure shows the no-results view rather than an error dialog.
                        showNoResults();
                    }
                }
            });
        }else{
            if (activity != null) {
                AppHelper.stopRefreshing(swipeRefresh);
                // Wraps the text in % wildcards so that LIKE matches titles containing it
                // anywhere; for example, "leave" becomes "%leave%". The text is passed as a bound
                // argument, not joined into the SQL.
                String queryString = '%' + this.searchText + '%';
               Cursor cursor = getActivity().getContentResolver().query(PalmLeafContentProvider.homeBotInfoUri, null,
                       "BOT_TITLE LIKE ?", new String[]{queryString}, null);
                if(cursor.getCount() > 0){
                    // Builds BotItem objects, with their menus, from the matching rows.
                    requests = LocalContentStore.readBotListWithMenus(activity,cursor);
                    showResults();

                }else{
                    showNoResults();
                }
            }
        }
    }

    private void showResults(){
        // requests must already be set by one of the two search paths before this runs.
        if(requests.size() > 0){
            requestsList.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
            // New collections are created on every call, so a refresh replaces the groups instead
            // of adding to them.
            groupNames = new ArrayList<>();
            groupedMenus = new HashMap<>();
            for(BotItem item : requests){
                String groupName = item.getBotTitle();
                groupNames.add(groupName);
                List<Menu> childItems = new ArrayList<>();
                List<Menu> apiChildItems = item.getMenu();
                // A bot with no menu list still gets an empty child list, so the adapter finds an
                // entry for every group title.
                if(apiChildItems != null) {
                    for (Menu menu: apiChildItems)
                        childItems.add(menu);
                    groupedMenus.put(groupName,childItems);
                }else{
                    groupedMenus.put(groupName, new ArrayList<Menu>());
                }
            }
            adapter = new SearchOptionsAdapter( activity, groupNames, groupedMenus ,requests);
            requestsList.setAdapter(adapter);
            // Every group is expanded so its menus show without a tap.
            for (int i=0; i<adapter.getGroupCount() ; i++){
                requestsList.expandGroup(i);
            }
            // Listview Group Click Listener
            requestsList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    // Returning true consumes the click, so the list does not collapse the group.
                    // The group is expanded again and the bot is launched, or an error dialog is
                    // shown when there is no network.
                    if(AppHelper.isNetworkAvailable(activity)) {
                        requestsList.expandGroup(groupPosition);
                        String botId = requests.get(groupPosition).getBotId();
                        BotLauncher.launchBot(activity,botId,requests.get(groupPosition).getColorCode(),requests.get(groupPosition).getBotTitle(),false,null);
                    }else {
                        AppHelper.showErrorDialog(activity, getString(R.string.internet_connect_error));
                    }
                    return true;
                }
            });

            // Listview on child click listener
            requestsList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick( ExpandableListView parent, View v, int groupPosition,
                                             int childPosition, long id) {
                    if(AppHelper.isNetworkAvailable(activity)) {
                        // The bot id, color and title come from the parent group at the same
                        // position, and the tapped Menu item is passed along as "pojo_data".
                        Menu pojo = (Menu) adapter.getChild ( groupPosition, childPosition );
                        Intent intent = new Intent ( activity,BotActionActivity.class );
                        intent.putExtra( "BOT_ID",requests.get(groupPosition).getBotId() );
                        intent.putExtra( "is_survey_poll",false );
                        intent.putExtra( "pojo_data",pojo );
                        intent.putExtra("COLOR_ID",requests.get(groupPosition).getColorCode());
                        intent.putExtra("Application",requests.get(groupPosition).getBotTitle());
                        startActivity ( intent );
                    }else{
                        AppHelper.showErrorDialog(activity, getString(R.string.internet_connect_error));
                    }
                    // Returning false leaves the click unconsumed, so the list's default
                    // child-click handling still runs.
                    return false;
                }
            });
        }else{
            showNoResults();
        }
    }

    /**
     * Used for an empty result, an offline search with no matching rows and a network failure; it
     * hides the list and shows the not-found image and text.
     */
    private void showNoResults(){
        requestsList.setVisibility(View.GONE);
        noResultView.setVisibility(View.VISIBLE);
        noResultImage.setImageResource(R.drawable.request_not_found);
        nothingFoundText.setText(getString(R.string.no_request_result));
    }
    private Handler handler = new Handler();
    /**
     * Checks once a second while the refresh indicator is spinning, and stops rescheduling itself
     * once refreshing has ended.
     */
    private final Runnable r = new Runnable() {
        @Override
        public void run() {
            try {
                if (swipeRefresh.isRefreshing()) {
                    handler.postDelayed(this,1000);
                }else{
                    swipeRefresh.setRefreshing(false);
                }
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
    };
    private void initViews(View rootView){
        requestsList =  (ExpandableListView) rootView.findViewById(R.id.requests);
        noResultView = rootView.findViewById(R.id.no_search_result_view);
        noResultImage = (ImageView) rootView.findViewById(R.id.no_results_image);
        nothingFoundText = (MCTextView) rootView.findViewById(R.id.nothing_found_text);
        swipeRefresh = (CustomSwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh runs the whole search again and starts the polling runnable above.
                searchRequests();
                handler.post(r);
            }
        });
        swipeRefresh.setColorSchemeResources(R.color.color_purple,
                R.color.accentColorOfTheme,
                R.color.analytic_green);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This replaces the activity read in onCreate; a context that is not an Activity makes the
        // cast throw.
        this.activity = (Activity)context;

    }

}
