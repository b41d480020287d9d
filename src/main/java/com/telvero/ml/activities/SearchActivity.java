/*
 * This screen lists bots and chat users under a toolbar whose search bar and icon open
 * SearchSuggestionActivity. Each section loads only when its preference flag (BOT_STATUS or
 * CHAT_STATUS) equals 1; otherwise its label and show-more control are hidden. Bots come from the
 * bot server's search endpoint, or from the content provider when offline. Their list starts at
 * three rows, and show-more switches between all and three. People are paged through an offset
 * that grows by 10 per page: each show-more appends the next page, tracked by peopleOffset,
 * totalPeople and loadingMore. When offline, cached users are shown sorted by name.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.comviva.palmleaf.R;
import com.telvero.ml.SearchSuggestionActivity;
import com.telvero.ml.adapters.BotChildAdapter;
import com.telvero.ml.adapters2.UserListAdapter;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.retrofit.ApiInterface;
import com.telvero.ml.retrofit.ApiUrls;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.bots.BotItem;
import com.telvero.ml.vo.bots.SearchResponse;
import com.telvero.ml.vo.bots.SearchResult;
import com.telvero.ml.vo.chat4.ChatUser;
import com.telvero.ml.vo.chat4.ChatUserResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends BaseActivity {
    private List<BotItem> bots;
    private List<ChatUser> peopleUsers;
    private Activity activity;
    private RecyclerView botList;
    private RecyclerView peopleList;
    private BotChildAdapter botAdapter;
    private MCTextView requestLabel;
    private MCTextView peopleLabel;
    private MCTextView showMoreBots;
    private MCTextView showMorePeople;
    private Toolbar toolbar;
    private MCTextView searchBar;
    private ImageView searchIcon;
    private ImageView backButton;
    private Call<ChatUserResponse> peopleCall;
    private Call<SearchResponse> searchCall;
    private Cursor peopleCursor;
    /**
     * The number of bot rows the adapter shows; it is either 3 or the full list size.
     */
    private int visibleBotCount = 3;
    /**
     * The offset for the next people page; it advances by 10 after each successful response and is
     * compared with totalPeople to hide show-more.
     */
    private int peopleOffset = 0;
    private int totalPeople;
    private boolean botsExpanded;
    /**
     * Once true, later people responses are appended to the list instead of replacing it.
     */
    private boolean loadingMore;
    private LinearLayoutManager botLayoutManager;
    private LinearLayoutManager peopleLayoutManager;
    private boolean botStatusEnabled;
    private boolean chatEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        botStatusEnabled = AppPreferences.getPrefInt("BOT_STATUS") == 1;
        chatEnabled = AppPreferences.getPrefInt("CHAT_STATUS") == 1;
        setContentView(R.layout.activity_search);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(Color.BLACK);
        }
        setupToolbar();
        bindViews();
        showMorePeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label reads "loading" until the response handler resets it through
                // updateShowMore.
                showMorePeople.setText(getString(R.string.loading));
                loadingMore = true;
                loadPeople();
            }
        });
        showMoreBots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles between all bots and the first three, rebuilding the adapter each time;
                // with 8 bots the list goes 3, then 8, then 3. Taps before the bots have loaded do
                // nothing.
                if (!botsExpanded && bots != null) {
                    botsExpanded = !botsExpanded;
                    visibleBotCount = bots.size();
                    setBotAdapter(bots);
                    showMoreBots.setText(R.string.show_less);
                } else if (bots != null) {
                    botsExpanded = !botsExpanded;
                    visibleBotCount = 3;
                    setBotAdapter(bots);
                    showMoreBots.setText(R.string.show_more);
                }
            }
        });

        botLayoutManager = new LinearLayoutManager(activity);
        peopleLayoutManager = new LinearLayoutManager(activity);
        botList.setNestedScrollingEnabled(false);
        peopleList.setNestedScrollingEnabled(false);
        botList.setLayoutManager(botLayoutManager);
        peopleList.setLayoutManager(peopleLayoutManager);
        if (botStatusEnabled) {
            loadBots();
        } else {
            hideBotSection();
        }
        if (chatEnabled) {
            loadPeople();
        } else {
            hidePeopleSection();
        }

    }

    private void hidePeopleSection() {
        showMorePeople.setVisibility(View.GONE);
        peopleLabel.setVisibility(View.GONE);

    }

    private void hideBotSection() {
        showMoreBots.setVisibility(View.GONE);
        requestLabel.setVisibility(View.GONE);
    }

    private void bindViews() {
        botList = (RecyclerView) findViewById(R.id.bot_list);
        peopleList = (RecyclerView) findViewById(R.id.people_list);
        requestLabel = (MCTextView) findViewById(R.id.request);
        peopleLabel = (MCTextView) findViewById(R.id.people);
        showMorePeople = (MCTextView) findViewById(R.id.show_more_people);
        showMoreBots = (MCTextView) findViewById(R.id.show_more_bot);
    }

    /**
     * Runs in onCreate and again on every onResume, finding the views and attaching the listeners
     * each time. The toolbar background must be a GradientDrawable, or the cast throws.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((GradientDrawable) toolbar.getBackground()).setColor(DateUtils.getCompatColor(this, R.color.white_two));
        setSupportActionBar(toolbar);
        backButton = (ImageView) toolbar.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchIcon = (ImageView) toolbar.findViewById(R.id.search);
        searchBar = (MCTextView) toolbar.findViewById(R.id.searchBar);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_left);
        drawable.setColorFilter(getResources().getColor(R.color.battleship_grey), PorterDuff.Mode.SRC_IN);
        backButton.setImageDrawable(drawable);
        Drawable search = getResources().getDrawable(R.drawable.search);
        search.setColorFilter(getResources().getColor(R.color.battleship_grey),
                PorterDuff.Mode.SRC_IN);
        searchIcon.setImageDrawable(search);
        searchBar = (MCTextView) toolbar.findViewById(R.id.searchBar);
        searchBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openSearchSuggestions();
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The icon just forwards to the search bar's click, so both open the same
                // suggestions screen.
                searchBar.performClick();
            }
        });
    }

    private void openSearchSuggestions() {
        Intent searchIntent = new Intent(activity, SearchSuggestionActivity.class);
        startActivity(searchIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupToolbar();
    }

    private void loadBots() {
        if (AppHelper.isNetworkAvailable(activity)) {
            AppPreferences.showProgressDialog(activity, "");
            // Fetches the first 20 bots with an empty search text. The URL is split into a parent
            // path, used as the Retrofit base, and a final segment, used as the request path.
            String urlSkip = AppPreferences.getPrefOrEmpty("BOT_URL") + "/api/v1/user/bot/search?skip=0&limit=20&searchText=";
            searchCall = RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(urlSkip)).create(ApiInterface.class).getRequestSearch(MlearningUtils.getFileName(urlSkip));
            searchCall.clone().enqueue(new Callback<SearchResponse>() {
                @Override
                public void onResponse(Call<SearchResponse> call, Response<SearchResponse> response) {
                    AppPreferences.hideProgressDialog(activity);
                    // Only an exact 200 counts as success; the body is read without a null check,
                    // so a 200 response must carry data.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        SearchResult searchResult = response.body().getData();
                        bots = searchResult.getSearchResult();
                        showBots(bots);
                    } else {
                        AppHelper.showErrorDialog(activity, getString(R.string.server_not_responding));
                    }
                }

                @Override
                public void onFailure(Call<SearchResponse> call, Throwable t) {
                    AppPreferences.hideProgressDialog(activity);
                    if (!botStatusEnabled) {
                        hideBotSection();
                    }
                }
            });
        }
        else if (activity != null) {
            // Offline, bots are read from the locally stored home bot table instead.
            bots = LocalContentStore.readBotList(activity.getContentResolver().query(PalmLeafContentProvider.homeBotInfoUri,
                    null, null, null, null));
            showBots(bots);
        }
    }

    private void showBots(List<BotItem> bots) {
        // An empty list hides only the section label; no adapter is set, so the list stays blank.
        if (bots.size() > 0) {
            setBotAdapter(bots);
        } else {
            requestLabel.setVisibility(View.GONE);
        }
    }

    private void setBotAdapter(List<BotItem> bots) {
        // The adapter receives visibleBotCount, which limits how many of the bots it displays.
        botAdapter = new BotChildAdapter(activity, bots, visibleBotCount);
        botList.setAdapter(botAdapter);
    }

    private void loadPeople() {
        if (AppHelper.isNetworkAvailable(activity)) {
            AppPreferences.showProgressDialog(activity, "");
            // The offset placeholder becomes the current offset (0, then 10, 20, …), and the
            // search-word placeholder is removed so the whole user list is requested.
            String countUrl = ApiUrls.getInstance().searchUserUrl.replace(ApiConstants.searchPeopleOffsetKey,
                    peopleOffset + "");
            AppLog.logDebug("urlbearer " + AppHelper.getDeviceId(activity));
            String appendUrl = countUrl.replace(ApiUrls.getInstance().searchWord, "");
            peopleCall = RetrofitClient.createRetrofit().create(com.telvero.ml.rest.ApiInterface.class).getActiveUserListData(appendUrl);
            peopleCall.clone().enqueue(new Callback<ChatUserResponse>() {
                @Override
                public void onResponse(Call<ChatUserResponse> call, Response<ChatUserResponse> response) {
                    AppPreferences.hideProgressDialog(activity);
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        ChatUserResponse userResponse = response.body();
                        if (userResponse != null) {
                            totalPeople = userResponse.getTotalCount();
                            // This assumes pages of 10. With totalPeople 25, offsets go 10, 20,
                            // then 30, and show-more disappears once 30 >= 25.
                            peopleOffset = peopleOffset + 10;
                            updateShowMore(true);
                            // The first load starts a new list; after show-more it appends, so the
                            // list grows across pages.
                            if (!loadingMore)
                                peopleUsers = new ArrayList<>();

                            peopleUsers.addAll(userResponse.getUsers());

                            if (!peopleUsers.isEmpty()) {
                                // The adapter is rebuilt from the whole accumulated list each
                                // time; when appending, the list then scrolls to the newly added
                                // end.
                                UserListAdapter adapter = new UserListAdapter(peopleUsers, activity);
                                peopleList.setAdapter(adapter);

                                if (loadingMore) {

                                    peopleLayoutManager.scrollToPositionWithOffset(peopleUsers.size() - 1,
                                            0);
                                    peopleList.smoothScrollToPosition(peopleList.getAdapter().getItemCount());

                                }
                            } else {
                                peopleList.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (response != null) {
                            // A 401 is shown as the deleted-user status dialog; any other error
                            // shows the server's error message.
                            if (response.code() == 401) {
                                AppHelper.showUserStatusDialog(activity, "deleted");
                            } else {
                                AppHelper.showResponseMessage(response.errorBody(), activity);
                            }
                        }
                        // Show-more is restored even on error, so the user can retry the same
                        // offset, which was not advanced.
                        updateShowMore(true);
                    }
                }

                @Override
                public void onFailure(Call<ChatUserResponse> call, Throwable t) {
                    AppPreferences.hideProgressDialog(activity);
                    updateShowMore(true);
                    if (!chatEnabled) {
                        hidePeopleSection();
                    }
                }
            });
        }
        else {
            // Offline there is no paging. Users come from the cached chat user table ordered by
            // userName, and only a non-empty cache fills the list.
            showMorePeople.setVisibility(View.GONE);
            peopleCursor = activity.getContentResolver().query(PalmLeafContentProvider.chatUserListUri, null, null
                    , null, "userName ASC");

            if (peopleCursor.getCount() > 0) {
                if (!AppHelper.isNetworkAvailable(activity)) {
                    peopleCursor = activity.getContentResolver().query(PalmLeafContentProvider.chatUserListUri, null, null
                            , null, "userName ASC");
                    List<ChatUser> users = LocalContentStore.readChatUsers(peopleCursor);
                    UserListAdapter adapter = new UserListAdapter(users, activity);
                    peopleList.setAdapter(adapter);
                }
            }
        }
    }

    /**
     * Both branches leave show-more visible, labelled "show more", unless peopleOffset has reached
     * totalPeople. For example, offset 20 with total 20 hides it, and offset 10 with total 20
     * shows it.
     */
    private void updateShowMore(boolean append) {
        if (append) {
            showMorePeople.setVisibility(View.VISIBLE);
            showMorePeople.setText(getString(R.string.show_more));
            if (peopleOffset >= totalPeople)
                showMorePeople.setVisibility(View.GONE);
        } else {
            if (peopleOffset >= totalPeople)
                showMorePeople.setVisibility(View.GONE);
            else {
                showMorePeople.setVisibility(View.VISIBLE);
                showMorePeople.setText(getString(R.string.show_more));
            }
        }
    }
}
