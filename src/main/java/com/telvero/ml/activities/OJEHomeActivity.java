/*
 * Shows up to four tabs of on-the-job items fetched from the server and listed in one
 * RecyclerView. onCreate wires the views, then loadActiveTabs asks the dashboard endpoint which
 * tabs are active; its callback fills availableTabs and calls setupTabs, which hides the inactive
 * tabs and then loads and highlights the first active one. The OJE and OJT tabs split their items
 * into pending and completed lists. The inner OjeAdapter reads the shared visiblePendingOjes and
 * visibleCompletedOjes fields to draw both sections, and the completed section is capped at four
 * rows until a View More row is tapped. The MyOJE and MyOJT tabs show their fetched list through
 * OjeListAdapter, and typing in the toolbar search bar narrows the two visible lists by title.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.comviva.palmleaf.R;
import com.google.gson.JsonObject;
import com.telvero.ml.adapters.OjeListAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.customviews.CustomSwipeRefreshLayout;
import com.telvero.ml.engagement.ProfileActivityNew;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ContentParser;
import com.telvero.ml.pojo.OJE.OJEPOJO;
import com.telvero.ml.pojo.OJE.OJEResponsePojo;
import com.telvero.ml.pojo.UserProfileDetailsPojo;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCTextView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class OJEHomeActivity extends BaseActivity {

    /**
     * Kept so the anonymous callbacks and adapters below can reach the activity as a Context;
     * onCreate sets it before any request is made.
     */
    private Activity activity;
    private Toolbar toolbar;
    RecyclerView recyclerView;
    private CustomSwipeRefreshLayout refreshLayout;
    /**
     * Holds the full pending and completed lists of the OJE tab, the two lists OjeAdapter actually
     * reads, and the MyOJE list. The visible pair normally points at the same list objects as
     * either the OJE pair or the OJT pair, and becomes a separate copy only while a search filter
     * is applied. myOjes stays null until loadMyOje succeeds with a non-empty list.
     */
    private ArrayList<OJEPOJO> pendingOjes,completedOjes,visiblePendingOjes,visibleCompletedOjes,myOjes;

    /**
     * Active tabs in the fixed order OJE, OJT, MyOJE, MyOJT, built from the dashboard flags. It
     * stays null until loadActiveTabs gets a success reply, and the tab click handlers read its
     * size.
     */
    ArrayList<OjeTab> availableTabs;
    /**
     * Positions into the tab and view arrays of selectTab; they must stay in the same order as
     * those arrays and as the OjeTab constants.
     */
    private final int ojeIndex = 0,ojtIndex = 1,myOjeIndex=2,myOjtIndex=3;

    /**
     * OjeAdapter serves the OJE and OJT tabs from the visible lists; listAdapter is rebuilt for
     * the MyOJE and MyOJT tabs each time their list is shown.
     */
    OjeAdapter adapter;
    OjeListAdapter listAdapter;


    RelativeLayout ojeTab,ojtTab,myOjeTab,myOjtTab;
    TextView searchBar;
    /**
     * Created up front so the OJT tab click handler can test their sizes before any OJT data
     * arrives; loadMyOjt replaces them with new lists.
     */
    private ArrayList<OJEPOJO> pendingOjts=new ArrayList<>();
    private ArrayList<OJEPOJO> completedOjts=new ArrayList<>();
    private ArrayList<OJEPOJO> myOjts=new ArrayList<>();


    enum OjeTab {
        OJE,
        OJT,
        MyOJE,
        MyOJT
    }

    /**
     * Decides which loader a swipe refresh calls and which lists filterList searches. It stays OJE
     * until setupTabs picks the first active tab, and selectTab updates it on later taps.
     */
    OjeTab currentTab = OjeTab.OJE;

    /**
     * Finds the views, attaches OjeAdapter to the RecyclerView and starts loadActiveTabs, which
     * later fills the list. setupTabClickListeners has to run before setupTabs, because it looks
     * up the four tab views that setupTabs hides. The handlers read the lists only when tapped, so
     * wiring them before the lists exist is fine.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ojehome);
        activity = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.approval_list_Recycle_View);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        setupTabClickListeners();


        setSupportActionBar(toolbar);
        setupToolbar(toolbar);



        refreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.approval_refresh);

        // Colours the pull-to-refresh spinner from the app theme before the refresh listener is
        // attached.
        applyThemeColors(refreshLayout);

        // A pull-to-refresh reloads only the current tab. The OJT tab reloads through loadMyOjt
        // and the MyOJT tab through loadOjt, matching the loaders that setupTabs and the tab
        // clicks use for those tabs. Each of the four loaders stops the refresh spinner in both of
        // its callbacks.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if( currentTab == OjeTab.OJE) {
                    loadOje();
                }

                else if( currentTab == OjeTab.OJT) {
                    loadMyOjt();
                }

                else if (currentTab == OjeTab.MyOJE){
                    loadMyOje();
                }

                else if (currentTab == OjeTab.MyOJT){
                    loadOjt();
                }
            }
         });

        // The OJE lists start empty so OjeAdapter can count and bind with zero rows before any
        // reply arrives; the visible fields then alias these same objects.
        completedOjes = new ArrayList<>();
        pendingOjes = new ArrayList<>();

        visiblePendingOjes = pendingOjes;
        visibleCompletedOjes = completedOjes;
        adapter = new OjeAdapter(this);

        showDefaultAdapter();

        TextView mTextView =  (TextView)findViewById(R.id.months);

        // The tab reply drives everything else, since setupTabs runs from its success callback.
        loadActiveTabs();
    }

    /**
     * Makes the first active tab current, shows the tab bar, and hides the label and underline of
     * every inactive tab, then loads and highlights the first tab. With an empty list the tab bar
     * is still shown, all four tabs are hidden, currentTab stays OJE and nothing is loaded.
     * Example: flags giving [OJT, MyOJE] hide the OJE and MyOJT tabs, make OJT current, run
     * loadMyOjt and highlight index 1.
     */
    void setupTabs() {
        LinearLayout tabsLayout = (LinearLayout) findViewById(R.id.tab_layout);


        if(  availableTabs.size() > 0) {
            currentTab = availableTabs.get(0);
        }
        tabsLayout.setVisibility(View.VISIBLE);

        if( !availableTabs.contains(OjeTab.OJE) ) {
            ojeTab.setVisibility(View.GONE);
            TextView viwe=(TextView)findViewById(R.id.ojeborder);
            viwe.setVisibility(View.GONE);

        }

        if( !availableTabs.contains(OjeTab.OJT) ) {
            ojtTab.setVisibility(View.GONE);
            TextView viwe=(TextView)findViewById(R.id.ojtborder);
            viwe.setVisibility(View.GONE);
        }

        if( !availableTabs.contains(OjeTab.MyOJE) ) {
            myOjeTab.setVisibility(View.GONE);
            TextView viwe=(TextView)findViewById(R.id.myojeborder);
            viwe.setVisibility(View.GONE);

        }

        if( !availableTabs.contains(OjeTab.MyOJT) ) {
            myOjtTab.setVisibility(View.GONE);
            TextView viwe=(TextView)findViewById(R.id.myojtborder);
            viwe.setVisibility(View.GONE);

        }


        // The switch maps each tab to the same loader the refresh listener uses for it, and to its
        // position in the arrays of selectTab.
        if(  availableTabs.size() > 0) {

            switch (availableTabs.get(0)) {
                case OJE:
                    loadOje();
                    selectTab(ojeIndex);
                    break;

                case OJT:
                    loadMyOjt();
                    selectTab(ojtIndex);
                    break;

                case MyOJE:
                    loadMyOje();
                    selectTab(myOjeIndex);
                    break;

                case MyOJT:
                    loadOjt();
                    selectTab(myOjtIndex);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Looks up the four tab views and attaches their click handlers. Each handler shows cached
     * data when it has any and fetches otherwise. It calls selectTab only when more than one tab
     * is active, so with a single active tab the currentTab set by setupTabs is kept.
     */
    void setupTabClickListeners() {
        ojeTab = (RelativeLayout) findViewById(R.id.oje);

        ojtTab = (RelativeLayout) findViewById(R.id.ojt);
        myOjeTab = (RelativeLayout) findViewById(R.id.myoje);
        myOjtTab = (RelativeLayout) findViewById(R.id.myojt);

        ojeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Switching back to OJE points the visible lists at the unfiltered OJE lists, so
                // any filter is dropped from the rows even though the search text stays in the
                // bar.
                visibleCompletedOjes = completedOjes;
                visiblePendingOjes = pendingOjes;
                if( completedOjes.size() != 0 || pendingOjes.size() != 0) {
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                else {
                    // The adapter is attached before loadOje because loadOje only notifies the
                    // adapter and never attaches it.
                    recyclerView.setAdapter(adapter);
                    loadOje();
                }

                if( availableTabs.size() > 1) {
                    selectTab(ojeIndex);
                }


            }
        });

        ojtTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The OJT tab reuses OjeAdapter by pointing the visible lists at the OJT lists;
                // notifyDataSetChanged makes the adapter recount from them.
                visibleCompletedOjes = completedOjts;
                visiblePendingOjes = pendingOjts;

                if( completedOjts.size() != 0 || pendingOjts.size() != 0) {
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                else {
                    // When no OJT items are cached, loadMyOjt fills the lists and also attaches
                    // OjeAdapter on success.
                    loadMyOjt();
                }



                if( availableTabs.size() > 1) {
                    selectTab(ojtIndex);
                }

            }
        });

        myOjeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // myOjes is null until a successful load, so the null test comes first. A fresh
                // OjeListAdapter is built over the cached list each time the tab is tapped.
                if( myOjes != null && myOjes.size() != 0) {
                    listAdapter = new OjeListAdapter(activity, myOjes);
                    recyclerView.setAdapter(listAdapter);
                }
                else {
                    loadMyOje();
                }

                if( availableTabs.size() > 1) {
                    selectTab(myOjeIndex);
                }

            }
        });

        myOjtTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same caching rule for the MyOJT tab, whose list comes from loadOjt.
                if( myOjts != null && myOjts.size() != 0) {
                    listAdapter = new OjeListAdapter(activity, myOjts);
                    recyclerView.setAdapter(listAdapter);
                }
                else {
                    loadOjt();
                }

                if( availableTabs.size() > 1) {
                    selectTab(myOjtIndex);
                }
            }
        });




    }

    /**
     * Makes the tab at index current and restyles the four labels and underlines. The selected one
     * gets darkish purple text and a purple underline, the others gray text and a white underline.
     * The index must be 0 to 3; for example, selectTab(2) makes MyOJE current and colours only the
     * third label and underline. Hidden tabs are restyled too, which has no visible effect.
     */
    void selectTab(int index) {
        OjeTab tabs[] = new OjeTab[] { OjeTab.OJE, OjeTab.OJT, OjeTab.MyOJE, OjeTab.MyOJT };
        currentTab = tabs[index];


        TextView textViews[] = new TextView[] {
                (TextView) findViewById(R.id.ojeTv),
                (TextView) findViewById(R.id.ojtTv),
                (TextView) findViewById(R.id.myojeTv),
                (TextView) findViewById(R.id.myojtTv) };

        TextView textViewsBorder[] = new TextView[] {
                (TextView) findViewById(R.id.ojeborder),
                (TextView) findViewById(R.id.ojtborder),
                (TextView) findViewById(R.id.myojeborder),
                (TextView) findViewById(R.id.myojtborder) };

        for(int i=0;i<textViews.length;i++) {
            if (i == index) {
                textViews[i].setTextColor(getResources().getColor((R.color.darkish_purple)));

            } else {

                textViews[i].setTextColor(getResources().getColor((R.color.ojegray)));
            }
        }
        for(int i=0;i<textViewsBorder.length;i++) {
            if (i == index) {

                textViewsBorder[i].setBackgroundColor(getResources().getColor(R.color.darkish_purple));
            } else {

                textViewsBorder[i].setBackgroundColor(getResources().getColor((R.color.white)));
            }
        }


    }

    /**
     * Fetches the dashboard flags that decide which tabs exist. Nothing is requested when the
     * network check fails. A failed or non-success reply only hides the progress dialog, leaving
     * availableTabs null and setupTabs uncalled.
     */
    void loadActiveTabs() {

        if (AppHelper.isNetworkAvailable(this)) {


            AppPreferences.showProgressDialog(this, "");
            String url = ApiConstants.ojeOjtDashboardUrl;

            Retrofit retrofit = RetrofitClient.createRetrofit();
            ApiInterface methods = retrofit.create(ApiInterface.class);
            Call<JsonObject> call = methods.updateRequest(url);
            // Retrofit runs the copied call in the background and delivers both callbacks on the
            // main thread, so they can touch views directly.
            call.clone().enqueue(new retrofit2.Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                    AppPreferences.hideProgressDialog(activity);
                    // Acts only on an HTTP 200 whose status field is success, in any letter case.
                    if (response != null && response.isSuccessful() && response.code() == 200) {


                        JsonObject jsonObject = response.body();
                        String status = jsonObject.get("status").getAsString();

                        if (status != null && status.equalsIgnoreCase("success") ) {

                            String oje= jsonObject.get("isOjeActive").getAsString();
                            String ojt= jsonObject.get("isOjtActive").getAsString();
                            String myoje= jsonObject.get("isMyOjeActive").getAsString();
                            String mtojt= jsonObject.get("isMyOjtActive").getAsString();
                            availableTabs= new ArrayList<>();


                            // A tab counts as active when its flag is the string 1. The checks
                            // append in a fixed order, so the first active tab in that order
                            // becomes the default. Example: flags 0, 1, 1, 0 give [OJT, MyOJE].
                            if(oje.equalsIgnoreCase("1")) {
                                availableTabs.add(OjeTab.OJE);
                            }
                            if(ojt.equalsIgnoreCase("1")) {
                                availableTabs.add(OjeTab.OJT);
                            }

                            if(myoje.equalsIgnoreCase("1")) {
                                availableTabs.add(OjeTab.MyOJE);
                            }
                            if(mtojt.equalsIgnoreCase("1")) {
                                availableTabs.add(OjeTab.MyOJT);
                            }
                            setupTabs();

                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    AppPreferences.hideProgressDialog(activity);
                }
            });
        }
    }

    /**
     * Loads the completed OJE list for the MyOJE tab and shows it through a new OjeListAdapter.
     * The reply is used only when its user status is active, in any case, and it holds at least
     * one item. An empty or missing list returns early, leaving myOjes and whatever adapter is
     * attached unchanged.
     */
    void loadMyOje() {

        if (AppHelper.isNetworkAvailable(this)) {


            AppPreferences.showProgressDialog(this, "");
            String url = ApiConstants.ojeCompletedListUrl;

            Retrofit retrofit = RetrofitClient.createRetrofit();
            ApiInterface methods = retrofit.create(ApiInterface.class);
            Call<OJEResponsePojo> call = methods.getOjes(url);
            call.clone().enqueue(new retrofit2.Callback<OJEResponsePojo>() {
                @Override
                public void onResponse(Call<OJEResponsePojo> call, Response<OJEResponsePojo> response) {

                    AppPreferences.hideProgressDialog(activity);

                    AppHelper.stopRefreshing(refreshLayout);
                    if (response != null && response.isSuccessful() && response.code() == 200) {


                        OJEResponsePojo ojeResponsePojo = response.body();
                        String status = ojeResponsePojo.getStatus().getUserStatus();

                        if (status.equalsIgnoreCase("active") ) {

                            List<OJEPOJO> completedOjeList = ojeResponsePojo.getOjeLists();
                            if(completedOjeList == null || completedOjeList.size() == 0){
                                return ;
                            }
                            // The cast relies on the parsed list being an ArrayList.
                            myOjes = (ArrayList<OJEPOJO>) completedOjeList;
                            listAdapter = new OjeListAdapter(activity, myOjes);
                            recyclerView.setAdapter(listAdapter);

                        }
                    }
                }

                @Override
                public void onFailure(Call<OJEResponsePojo> call, Throwable t) {
                    AppPreferences.hideProgressDialog(activity);
                    AppHelper.stopRefreshing(refreshLayout);
                }
            });
        }
    }

    /**
     * Follows the same flow as loadMyOje but against the completed OJT list, and serves as the
     * loader for the MyOJT tab. A non-empty reply replaces myOjts and is shown through a new
     * OjeListAdapter.
     */
    void loadOjt() {

        if (AppHelper.isNetworkAvailable(this)) {


            AppPreferences.showProgressDialog(this, "");
            String url = ApiConstants.ojtCompletedListUrl;

            Retrofit retrofit = RetrofitClient.createRetrofit();
            ApiInterface methods = retrofit.create(ApiInterface.class);
            Call<OJEResponsePojo> call = methods.getOjes(url);
            call.clone().enqueue(new retrofit2.Callback<OJEResponsePojo>() {
                @Override
                public void onResponse(Call<OJEResponsePojo> call, Response<OJEResponsePojo> response) {

                    AppPreferences.hideProgressDialog(activity);

                    AppHelper.stopRefreshing(refreshLayout);
                    if (response != null && response.isSuccessful() && response.code() == 200) {


                        OJEResponsePojo ojeResponsePojo = response.body();
                        String status = ojeResponsePojo.getStatus().getUserStatus();

                        if (status.equalsIgnoreCase("active") ) {

                            List<OJEPOJO> ojtList = ojeResponsePojo.getOjeLists();
                            if(ojtList == null || ojtList.size() == 0){
                                return ;
                            }
                            myOjts = (ArrayList<OJEPOJO>) ojtList;
                            listAdapter = new OjeListAdapter(activity, myOjts);
                            recyclerView.setAdapter(listAdapter);



                        }
                    }
                }

                @Override
                public void onFailure(Call<OJEResponsePojo> call, Throwable t) {
                    AppPreferences.hideProgressDialog(activity);
                    AppHelper.stopRefreshing(refreshLayout);
                }
            });
        }
    }

    /**
     * Hides the soft keyboard when a view, such as the search bar, holds focus as the screen comes
     * back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Loads the items for the OJE tab and splits them by getIsCompleted into fresh completed and
     * pending lists. The visible fields are pointed at the new lists, so any search in progress is
     * dropped, and OjeAdapter is told to redraw. It never attaches the adapter itself, so the rows
     * show only while OjeAdapter is already the RecyclerView's adapter, as set in onCreate or by
     * the OJE tab click.
     */
    void loadOje() {

        if (AppHelper.isNetworkAvailable(this)) {


            AppPreferences.showProgressDialog(this, "");
           String url = ApiConstants.ojeMappedStaffUrl;

            Retrofit retrofit = RetrofitClient.createRetrofit();
            ApiInterface methods = retrofit.create(ApiInterface.class);
            Call<OJEResponsePojo> call = methods.getOjes(url);
            call.clone().enqueue(new retrofit2.Callback<OJEResponsePojo>() {
                @Override
                public void onResponse(Call<OJEResponsePojo> call, Response<OJEResponsePojo> response) {
                    AppPreferences.hideProgressDialog(activity);
                    AppHelper.stopRefreshing(refreshLayout);


                    if (response != null && response.isSuccessful() && response.code() == 200) {



                            OJEResponsePojo ojeResponsePojo = response.body();
                            String status = ojeResponsePojo.getStatus().getUserStatus();

                            if (status.equalsIgnoreCase("active") ) {

                              List<OJEPOJO> oje = ojeResponsePojo.getOjeLists();
                                if(oje == null || oje.size() == 0){
                                    return ;
                                }
                              completedOjes=new ArrayList<>();
                                pendingOjes=new ArrayList<>();
                              // Each item goes to exactly one list. Example: five items with two
                              // marked completed give completedOjes of size 2 and pendingOjes of
                              // size 3, and the adapter then shows 3 + 1 + 2 + 1 = 7 rows.
                              for (OJEPOJO ojeList: oje) {

                                  if(ojeList.getIsCompleted())
                                  completedOjes.add(ojeList);
                                  else
                                  pendingOjes.add(ojeList);

                              }

                                visibleCompletedOjes = completedOjes;
                                visiblePendingOjes = pendingOjes;

                                adapter.notifyDataSetChanged();

                        }
                    }
                }

                // A failed request stops the spinner and hides the dialog, leaving the current
                // lists and rows as they were.
                @Override
                public void onFailure(Call<OJEResponsePojo> call, Throwable t) {
                    AppHelper.stopRefreshing(refreshLayout);
                    AppPreferences.hideProgressDialog(activity);
                }
            });
        }
    }


    /**
     * Loads the OJT items used by the OJT tab and splits them into completedOjts and pendingOjts
     * the way loadOje does. It then points the visible lists at them and attaches OjeAdapter.
     * Unlike the other loaders, it also returns early when the reply body is null.
     */
    void loadMyOjt() {

        if (AppHelper.isNetworkAvailable(this)) {


            AppPreferences.showProgressDialog(this, "");
            String url = ApiConstants.ojtMappedStaffUrl;

            Retrofit retrofit = RetrofitClient.createRetrofit();
            ApiInterface methods = retrofit.create(ApiInterface.class);
            Call<OJEResponsePojo> call = methods.getOjes(url);
            call.clone().enqueue(new retrofit2.Callback<OJEResponsePojo>() {
                @Override
                public void onResponse(Call<OJEResponsePojo> call, Response<OJEResponsePojo> response) {
                    AppPreferences.hideProgressDialog(activity);
                    AppHelper.stopRefreshing(refreshLayout);


                    if (response != null && response.isSuccessful() && response.code() == 200) {



                        OJEResponsePojo ojeResponsePojo = response.body();
                        if(ojeResponsePojo == null)
                            return;
                        String status = ojeResponsePojo.getStatus().getUserStatus();

                        if (status.equalsIgnoreCase("active") ) {

                            List<OJEPOJO> oje = ojeResponsePojo.getOjeLists();
                            if(oje == null || oje.size() == 0){
                                return ;
                            }

                            completedOjts=new ArrayList<>();
                            pendingOjts=new ArrayList<>();
                            for (OJEPOJO ojeList: oje) {

                                if(ojeList.getIsCompleted())
                                    completedOjts.add(ojeList);
                                else
                                    pendingOjts.add(ojeList);

                            }

                            visibleCompletedOjes = completedOjts;
                            visiblePendingOjes = pendingOjts;

                            // Attaching here lets the OJT rows appear even when an OjeListAdapter
                            // from a My tab was showing.
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                        }
                    }
                }

                @Override
                public void onFailure(Call<OJEResponsePojo> call, Throwable t) {
                    AppHelper.stopRefreshing(refreshLayout);
                    AppPreferences.hideProgressDialog(activity);
                }
            });
        }
    }



    private void showDefaultAdapter() {
        recyclerView.setAdapter(adapter);
    }

    /**
     * Tints the back and search icons grey, wires back to onBackPressed and makes the search bar
     * focusable on tap. Every text change in the search bar runs filterList at once, so filtering
     * happens per keystroke with no submit step.
     */
    private void setupToolbar(Toolbar toolbar) {
        ImageView backbtn = (ImageView) toolbar.findViewById(R.id.backBtn);
        searchBar = (TextView) toolbar.findViewById(R.id.searchBar);

        Drawable backDrawable = getResources().getDrawable(R.drawable.ic_arrow_left);
        backDrawable.setColorFilter(getResources().getColor(R.color.battleship_grey), PorterDuff.Mode.SRC_IN);
        backbtn.setImageDrawable(backDrawable);

        ImageView search = (ImageView) toolbar.findViewById(R.id.search);
        Drawable searchDrawable = getResources().getDrawable(R.drawable.search);
        searchDrawable.setColorFilter(getResources().getColor(R.color.battleship_grey), PorterDuff.Mode.SRC_IN);
        search.setImageDrawable(searchDrawable);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focusing the search bar on an icon tap lets the user start typing without
                // tapping the bar itself.
                searchBar.setFocusableInTouchMode(true);
                searchBar.requestFocus();


            }
        });

        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBar.setFocusableInTouchMode(true);
            }
        });

        MCTextView mHeaderInitials = (MCTextView) toolbar.findViewById(R.id.headerInitials);
        MCTextView mHeaderTitle = (MCTextView) toolbar.findViewById(R.id.headerText);



        // Returning false leaves editor actions, such as the keyboard's done key, to the default
        // handling.
        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                filterList(charSequence.toString());

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    /**
     * Narrows the visible lists of the current tab to items whose title contains the text,
     * ignoring case, then redraws OjeAdapter. Only the OJE and OJT tabs are filtered; on the MyOJE
     * and MyOJT tabs typing changes nothing. Example: the text saf keeps an item titled Basic
     * Safety, because basic safety contains saf.
     */
    private void filterList(String text) {
        if( currentTab == OjeTab.OJE) {

            // Empty text restores the full lists themselves rather than copies. Non-empty text
            // builds new lists, so filtering never changes the full lists and clearing the text
            // brings every item back.
            if (text.length() == 0) {
                visiblePendingOjes = pendingOjes;
                visibleCompletedOjes = completedOjes;
            } else {
                visiblePendingOjes = new ArrayList<OJEPOJO>();
                visibleCompletedOjes = new ArrayList<OJEPOJO>();

                for (OJEPOJO oje : pendingOjes) {

                    if (oje.getTitle().toLowerCase().contains(text.toLowerCase())) {
                        visiblePendingOjes.add(oje);
                    }
                }
                for (OJEPOJO oje : completedOjes) {

                    if (oje.getTitle().toLowerCase().contains(text.toLowerCase())) {
                        visibleCompletedOjes.add(oje);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
        else if( currentTab == OjeTab.OJT) {

            if (text.length() == 0) {
                visiblePendingOjes = pendingOjts;
                visibleCompletedOjes = completedOjts;
            } else {
                visiblePendingOjes = new ArrayList<OJEPOJO>();
                visibleCompletedOjes = new ArrayList<OJEPOJO>();

                for (OJEPOJO oje : pendingOjts) {

                    if (oje.getTitle().toLowerCase().contains(text.toLowerCase())) {
                        visiblePendingOjes.add(oje);
                    }
                }
                for (OJEPOJO oje : completedOjts) {

                    if (oje.getTitle().toLowerCase().contains(text.toLowerCase())) {
                        visibleCompletedOjes.add(oje);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }






    /**
     * Draws the OJE or OJT items from the activity's visible lists as a pending section and a
     * completed section, each under a header row. While limited is true, the completed section
     * shows at most visibleLimit rows followed by a View More row; tapping that row clears limited
     * and redraws with every completed row. getItemCount, getItemViewType and onBindViewHolder all
     * derive positions from the same list sizes, so they must be changed together.
     */
    class OjeAdapter extends RecyclerView.Adapter<OjeAdapter.OjeViewHolder> {

        /**
         * Scratch fields reused by onCreateViewHolder; only the holder it returns matters.
         */
        OjeViewHolder currentHolder;
        View cellView;
        OJEHomeActivity activity;
        private final LayoutInflater inflater;
        private int initialPageSize = 10;
        /**
         * limited starts true, and the View More tap is what sets it false. The code here never
         * sets it back, so the completed list stays expanded across filters and reloads.
         * visibleLimit is the number of completed rows shown before the footer.
         */
        Boolean limited = true;
        int visibleLimit = 4;

        public OjeAdapter(OJEHomeActivity homeActivity) {
            activity = homeActivity;


            inflater = LayoutInflater.from(activity);
        }


        /**
         * Builds a cell for each of the four view types. Headers and the footer share the header
         * layout, with fixed text set here rather than in binding, and are told apart through
         * headerType. List items get the list layout and holder viewType 1, which onBindViewHolder
         * checks before binding data.
         */
        @Override
        public OjeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            switch (viewType) {
                case 0:
                    cellView = inflater.inflate(R.layout.oje_header_cell, parent, false);
                    currentHolder = new OjeViewHolder(cellView, 0);
                    currentHolder.headerType = 0;
                    currentHolder.leftTitle.setText("Pending");
                    currentHolder.rightTitle.setVisibility(View.GONE);
                    currentHolder.leftTitle.setVisibility(View.VISIBLE);
                    break;

                case 1:
                    cellView = inflater.inflate(R.layout.oje_header_cell, parent, false);
                    currentHolder = new OjeViewHolder(cellView, 0);
                    currentHolder.headerType = 1;
                    currentHolder.leftTitle.setVisibility(View.VISIBLE);
                    currentHolder.rightTitle.setVisibility(View.GONE);
                    currentHolder.leftTitle.setText("Completed");
                    break;


                case 2:
                    cellView = inflater.inflate(R.layout.oje_list_cell, parent, false);
                    currentHolder = new OjeViewHolder(cellView, 1);
                    break;


                case 3:

                    cellView = inflater.inflate(R.layout.oje_header_cell, parent, false);
                    currentHolder = new OjeViewHolder(cellView, 0);
                    currentHolder.headerType = 3;
                    currentHolder.leftTitle.setVisibility(View.GONE);
                    currentHolder.rightTitle.setVisibility(View.VISIBLE);
                    currentHolder.rightTitle.setText("View More");
                    break;
            }



            return currentHolder;
        }

        // 0: pending header, 1: completed header, 2: list item, 3: "View More" footer
        @Override
        public int getItemViewType(int position) {
            // With no pending items, the -1 shifts the completed section to start at position 0,
            // since pendingOjeSize + 1 is then 0.
            int pendingOjeSize = visiblePendingOjes.size() > 0 ? visiblePendingOjes.size() : -1;

            // In the pending section, position 0 is the header and positions 1 to size are its
            // rows. Example: 3 pending items give the header at 0 and rows at 1, 2 and 3.
            if( visiblePendingOjes.size() > 0 ) {
                if( position <= visiblePendingOjes.size() ) {
                    if( position == 0) {
                        return 0;
                    } else {
                        return 2;
                    }
                }
            }

            // The completed header sits right after the pending rows and, while limited, the
            // footer sits visibleLimit rows after that header. Example: 3 pending and 6 completed
            // give the header at 4, rows at 5 to 8 and View More at 3 + 2 + 4 = 9, the last of
            // getItemCount's 10 positions. With 2 completed the count stops at 7, so position 9 is
            // never asked for.
            if( visibleCompletedOjes.size() > 0 ) {
                if( position == pendingOjeSize + 1 ) {
                    return 1;
                }

                else if( limited ) {
                    if( position == pendingOjeSize + 2 + visibleLimit) {
                        return 3;
                    }

                    return 2;
                }

                else if( position == pendingOjeSize + 1 + visibleCompletedOjes.size() && limited ) {
                        return 3;
                }

                return 2;
            }

            return 2;


        }

        /**
         * For list cells it maps the adapter position back to an item, fills the row and wires its
         * taps; for the View More footer it wires the expand tap. Header cells get no binding,
         * because their text was set when they were created.
         */
        @Override
        public void onBindViewHolder(final OjeViewHolder holder, int position) {
            int pendingSize = activity.visiblePendingOjes.size();
            int completedSize=activity.visibleCompletedOjes.size();


            if (holder.viewType == 1) {

                OJEPOJO pojo = new OJEPOJO();
                boolean isCompleted = false;
                // The index mapping mirrors getItemViewType. With no pending items, completed rows
                // start at position 1, so the item is position - 1. A pending row at position p is
                // item p - 1. A completed row skips the pending header, the pending rows and its
                // own header, so the item is position - pendingSize - 2. Example: 3 pending,
                // position 5 gives completed item 0.
                if( pendingSize == 0){
                    pojo = activity.visibleCompletedOjes.get(position-1);
                }
                else {
                    if( pendingSize > 0 && position <= activity.visiblePendingOjes.size() ) {
                        pojo = activity.visiblePendingOjes.get(position-1);
                        // isCompleted is set for rows taken from the pending list; below, it
                        // chooses the progress bar over the percent text.
                        isCompleted = true;
                    }

                    else  if( completedSize == 0){
                        pojo = activity.visiblePendingOjes.get(position-1);
                        isCompleted = true;
                    }
                    else {
                        pojo = activity.visibleCompletedOjes.get(position-pendingSize-2);
                    }
                }



                // The row's data is copied into the holder so the click listeners below read the
                // values of the item currently bound to this recycled cell.
                holder.url = pojo.getUrl();
                holder.clickable = pojo.getIs_clickable();
                holder.title = "OJE_"+pojo.getFirstname();
                holder.userId = pojo.getUser_id();

                holder.mainView.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // Only items whose clickable flag is 1, in any case, open OjeFormActivity.
                        // The form gets the item's url and a title made of OJE_ plus the person's
                        // first name.
                        if ((holder.clickable).equalsIgnoreCase("1") )
                        {
                            Intent intent = new Intent(activity, OjeFormActivity.class);
                            intent.putExtra("url", holder.url);
                            intent.putExtra("title", holder.title);
                            activity.startActivity(intent);
                        }
                    }
                });


                holder.profileImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // A null user id is skipped here; openUserProfile also turns away ids that
                        // AppHelper.isValidString refuses, with a toast.
                        if(holder.userId!=null)
                            openUserProfile(holder.userId);
                    }
                });

                if( isCompleted ) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.percentView.setVisibility(View.GONE);
                }
                else {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.percentView.setVisibility(View.VISIBLE);
                }

                String scoreStr = pojo.getScore();

                // A non-empty score is shown as text like Score 75% and set as the progress bar
                // value 75. A null or empty score hides both the bar and the text, overriding the
                // choice made above.
                if( scoreStr != null && scoreStr.length() > 0) {
                    int score = Integer.parseInt(scoreStr);
                    holder.percentView.setText("Score " + scoreStr + "% ");

                    holder.progressBar.setProgress(score);
                }
                else {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.percentView.setVisibility(View.GONE);
                }



                holder.nameView.setText(pojo.getTitle());



                // A non-empty image URL is loaded by Glide as a center-cropped bitmap and wrapped
                // in a circular drawable. Otherwise the default user icon is set, which also
                // replaces any picture left from the row this cell showed before.
                if(pojo.getImage_url()!=null && pojo.getImage_url().length()>0) {

                    final OjeViewHolder viewholder = holder;
                    Glide.with(activity).load(pojo.getImage_url())
                            .asBitmap().centerCrop().into(new BitmapImageViewTarget(holder.profileImage) {
                        @Override
                        protected void setResource(Bitmap bitmap) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
                            circularBitmapDrawable.setCircular(true);
                            viewholder.profileImage.setImageDrawable(circularBitmapDrawable);
                        }
                    });
                }
                else {
                    holder.profileImage.setImageResource(R.drawable.user_icon_128);
                }



            }




            // Only the View More footer has headerType 3. Tapping it turns off the limit and
            // recounts, so the footer disappears and every completed row appears.
            if( holder.headerType == 3) {
                holder.rightTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        limited = false;
                        notifyDataSetChanged();
                    }
                });

            }




        }

        /**
         * Counts each non-empty section as its rows plus one header. While limited, a completed
         * list longer than visibleLimit counts visibleLimit rows, its header and the footer.
         * Example: 3 pending and 6 completed give 4 + 4 + 2 = 10; after View More the same lists
         * give 4 + 7 = 11. Two empty lists give 0 rows.
         */
        @Override
        public int getItemCount() {

            int count = 0;

            if( activity.visiblePendingOjes.size() > 0 ) {
                count += activity.visiblePendingOjes.size() + 1;
            }

            if( activity.visibleCompletedOjes.size() > 0 ) {
                if( limited ) {
                    if (activity.visibleCompletedOjes.size() > visibleLimit) {
                        count += visibleLimit+2;
                    }
                    else {
                        count += activity.visibleCompletedOjes.size() + 1;
                    }
                }

                else {
                    count += activity.visibleCompletedOjes.size() + 1;

                }
            }

            return count;
        }

        // viewType 0 holds a header cell, 1 a list cell
        class OjeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            /**
             * Header cells fill only the two title views and list cells only the item views, so
             * the other group stays null in that holder.
             */
            TextView leftTitle,rightTitle,nameView,percentView;
            /**
             * headerType is set only for header cells, with 3 marking the View More footer; list
             * cells keep the default 0. viewType here is the holder's kind, not the adapter's view
             * type.
             */
            int headerType;
            int viewType;
            /**
             * Per-row values that onBindViewHolder copies in for the click listeners; they start
             * empty.
             */
            String url = "",clickable = "",title="",userId="";
            ImageView profileImage;
            ProgressBar progressBar;
            RelativeLayout mainView;


            public OjeViewHolder(View itemView, int viewType) {
                super(itemView);
                this.viewType = viewType;
                if( viewType == 0 ) {
                    leftTitle = (TextView) itemView.findViewById(R.id.leftTitle);
                    rightTitle = (TextView) itemView.findViewById(R.id.rightTitle);

                }
                else {
                    profileImage = (ImageView) itemView.findViewById(R.id.profile_image);
                    nameView = (TextView) itemView.findViewById(R.id.titleTextView);
                    progressBar = (ProgressBar) itemView.findViewById(R.id.horizontalPb);
                    percentView = (TextView) itemView.findViewById(R.id.percentage_textview);
                    mainView = (RelativeLayout) itemView.findViewById(R.id.mainView);
                }

            }

            @Override
            public void onClick(View view) {




            }
        }
    }


    /**
     * Builds the profile request URL from the company base URL, the reportee details path and the
     * user id, and hands it to fetchUserProfile. When offline it shows the connection error dialog
     * instead. An id that AppHelper.isValidString rejects shows a toast.
     */
    void openUserProfile(String userId){
        if (AppHelper.isValidString(userId)) {
            if (AppHelper.isNetworkAvailable(activity)) {
                String baseUrl = AppPreferences.getUserCompanyUrl(MlearningApplication.getAppContext());
                String url = baseUrl + ApiConstants.reporteeDetailsUrl;
                // The id is appended first, and the whole URL then goes through
                // StringUtils.encodeSpaces.
                fetchUserProfile(StringUtils.encodeSpaces(url + userId), userId);
            } else {
// if the internet connection not present

                String errorMessage = activity.getString(R.string.internet_connect_error);
                AppHelper.showErrorDialog(activity, errorMessage);
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.User_isnot_present), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens ProfileActivityNew with the parsed details. A failed request only hides the progress dialog.
     */
    private void fetchUserProfile(String url, final String userId) {
        AppPreferences.showProgressDialog(activity, "");
        Retrofit retrofit = RetrofitClient.createRetrofit();
        ApiInterface methods = retrofit.create(ApiInterface.class);
        Call<JsonObject> call = methods.getDataCommon(url);
        call.clone().enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                AppPreferences.hideProgressDialog(activity);

                // Any successful reply is used here, unlike the list loaders, which also require
                // code 200. The body is turned back into JSON text and trimmed before
                // ContentParser reads it.
                if (response != null && response.isSuccessful()) {
                    String jsonObject = response.body().toString();
                    jsonObject = StringUtils.trimmed(jsonObject);
                    if (AppHelper.isValidString(jsonObject)) {

                        try {
                            UserProfileDetailsPojo userProfileDetailsPojo = new UserProfileDetailsPojo();

                            userProfileDetailsPojo = ContentParser.parseUserDetails(jsonObject);

                            // The given id is set on the parsed details, which then travel to
                            // ProfileActivityNew as a Serializable under
                            // AppHelper.memberResponseKey.
                            userProfileDetailsPojo.setUserid(userId);
                            Bundle profileBunble = new Bundle();
                            profileBunble.putSerializable(AppHelper.memberResponseKey, userProfileDetailsPojo);
                            Intent intent = new Intent(activity, ProfileActivityNew.class);
                            intent.putExtras(profileBunble);
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                AppPreferences.hideProgressDialog(activity);
            }
        });

    }
}
