/*
 * Shows search results for one query as a set of tabs, one per enabled app feature. onCreate reads
 * the query from the launching intent, sets up the toolbar, then setupPager builds a
 * SearchPagerAdapter whose tabs depend on feature flags read from AppPreferences, each tab's
 * fragment getting the query in its arguments. The toolbar's close button finishes with RESULT_OK
 * and an emptied search_text extra, while its back button finishes without setting a result. The
 * searchText field is shared by toolbar and pager setup, and pager setup can rewrite it when it
 * starts with '#'.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.comviva.palmleaf.R;
import com.telvero.ml.dbpojo.DiscussionDbHelper;
import com.telvero.ml.discussionforum.DiscussionForumFragment;
import com.telvero.ml.engagement.DriveFragment;
import com.telvero.ml.fragments.BrowseCoursesFragment;
import com.telvero.ml.fragments.EventsFragment;
import com.telvero.ml.fragments.PeopleSearchFragment;
import com.telvero.ml.fragments.RequestSearchFragment;
import com.telvero.ml.fragments2.ChatHistoryFragment;
import com.telvero.ml.pojo.lmsdata.EventType;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.retrofit.ApiUrls;
import com.telvero.ml.date.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseActivity {
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ImageView backButton, searchButton;
    private MCTextView searchBar;
    /**
     * Query from the 'search_text' extra; setupPager may strip a leading '#' from it, and every
     * tab built afterwards and every later setupToolbar call then see the stripped form.
     */
    private String searchText;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Read before setupToolbar, which writes it into the search bar, and before setupPager,
        // which hands it to the tabs.
        searchText = getIntent().getStringExtra("search_text");
        setContentView(R.layout.activity_search_result);
        setupToolbar();
        bindViews();
        // Keeps up to four pages on either side of the current tab attached, so their fragments
        // are not recreated when the user swipes back to them.
        viewPager.setOffscreenPageLimit(4);
        setupPager(viewPager);
        // Called after setupPager has set the adapter, so TabLayout can build its tabs from the
        // adapter's getPageTitle values straight away.
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-runs the full toolbar setup on each resume, re-binding listeners, colours, icons and
        // search bar text; on first start this runs after onCreate, so the bar shows searchText
        // after any '#' stripping done by setupPager.
        setupToolbar();
    }

    /**
     * Tabs appear in the order they are added, not in SEARCH_TAB_TITLES order: people (2), chat
     * history (3), explore (4), discussions (1), requests (0), drive (5), events (6), each only
     * when its preference flag equals 1. With no flag set the adapter is empty and the pager shows
     * no tabs.
     */
    private void setupPager(ViewPager viewPager) {
        SearchPagerAdapter tabAdapter = new SearchPagerAdapter(getSupportFragmentManager());
        if (AppPreferences.getPrefInt("CHAT_STATUS") == 1) {
            PeopleSearchFragment peopleSearchFragment = PeopleSearchFragment.newInstance();
            Bundle bundle4 = new Bundle();
            bundle4.putString("search_text", searchText);
            peopleSearchFragment.setArguments(bundle4);
            tabAdapter.addFragment(peopleSearchFragment, DiscussionDbHelper.SEARCH_TAB_TITLES[2]);

            ChatHistoryFragment chatHistoryFragment = new ChatHistoryFragment();
            Bundle bundle5 = new Bundle();
            bundle5.putString("search_text", searchText);
            // Appends the URI-encoded query and a fixed GROUP chat type to recentHistoryUrl;
            // Uri.encode escapes spaces and '&', so a query 'a&b' is sent as 'a%26b' and cannot
            // add a parameter of its own.
            String url = ApiUrls.getInstance().recentHistoryUrl + "&searchText=" + android.net.Uri.encode(searchText) + "&chatType=GROUP";
            bundle5.putString("search_url", url);
            bundle5.putBoolean("from_chat_search", true);
            chatHistoryFragment.setArguments(bundle5);
            tabAdapter.addFragment(chatHistoryFragment, DiscussionDbHelper.SEARCH_TAB_TITLES[3]);
        }
        if (AppPreferences.getPrefInt("EXPLORE_STATUS") == 1) {
            BrowseCoursesFragment exploreFragment = new BrowseCoursesFragment();
            Bundle bundle = new Bundle();
            // This changes the shared field, not a local copy: for '#java' the explore tab and
            // every tab added after it get 'java', while the people and chat tabs already built
            // keep '#java'.
            if (searchText.startsWith("#")) {
                searchText = searchText.substring(1, searchText.length());
            }
            bundle.putString("SEARCH_NAME", searchText);
            bundle.putBoolean("from_discussion_search", true);
            exploreFragment.setArguments(bundle);
            tabAdapter.addFragment(exploreFragment, DiscussionDbHelper.SEARCH_TAB_TITLES[4]);
        }
        if (AppPreferences.getPrefInt("DISCUSSIONFORUM_STATUS") == 1) {
            DiscussionForumFragment discussionFragment = new DiscussionForumFragment();
            Bundle bundle2 = new Bundle();
            bundle2.putString("urls", ApiConstants.trendingPostsUrl);
            bundle2.putInt("fragPos", 0);
            bundle2.putString("search_text", searchText);
            bundle2.putBoolean("from_discussion_search", true);
            discussionFragment.setArguments(bundle2);
            tabAdapter.addFragment(discussionFragment, DiscussionDbHelper.SEARCH_TAB_TITLES[1]);
        }
        if (AppPreferences.getPrefInt("BOT_STATUS") == 1) {
            RequestSearchFragment requestSearchFragment = RequestSearchFragment.newInstance();
            Bundle bundle3 = new Bundle();
            bundle3.putString("search_text", searchText);
            requestSearchFragment.setArguments(bundle3);
            tabAdapter.addFragment(requestSearchFragment, DiscussionDbHelper.SEARCH_TAB_TITLES[0]);
        }
        if (AppPreferences.getPrefInt("DRIVE_STATUS") == 1) {
            DriveFragment driveFragment = DriveFragment.newInstance();
            Bundle bundle6 = new Bundle();
            String parentId = "0";
            bundle6.putString("parent_id", parentId);
            bundle6.putString("search_text", searchText);
            driveFragment.setArguments(bundle6);
            tabAdapter.addFragment(driveFragment, DiscussionDbHelper.SEARCH_TAB_TITLES[5]);
        }
        if (AppPreferences.getPrefInt("LMS_STATUS") == 1) {
            EventsFragment eventsFragment = new EventsFragment();
            Bundle bundle = new Bundle();
            // Only one leading '#' is removed per check, so with both explore and events enabled
            // '##x' becomes '#x' for explore, discussion, request and drive, and 'x' here.
            if(searchText.startsWith("#")){
                searchText = searchText.substring(1, searchText.length());
            }
            bundle.putString("SEARCH_NAME", searchText);
            bundle.putSerializable("IS_ASSIGN_ONGOING_DATA", EventType.SEARCH);
            eventsFragment.setArguments(bundle);
            tabAdapter.addFragment(eventsFragment, DiscussionDbHelper.SEARCH_TAB_TITLES[6]);
        }
        viewPager.setAdapter(tabAdapter);
    }

    private void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        // The toolbar background must be a GradientDrawable or this cast throws
        // ClassCastException; its fill is replaced with white_two.
        GradientDrawable shape = (GradientDrawable) toolbar.getBackground();
        shape.setColor(DateUtils.getCompatColor((Context) this, R.color.white_two));
        setSupportActionBar(toolbar);
        backButton = toolbar.findViewById(R.id.backBtn);
        // Finishing without setResult gives the caller RESULT_CANCELED and no data.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchButton = toolbar.findViewById(R.id.search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close returns RESULT_OK with search_text set to an empty string, so the caller
                // gets a result, unlike with the back button.
                Intent intent = new Intent();
                intent.putExtra("search_text", "");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        searchBar = toolbar.findViewById(R.id.searchBar);
        searchBar.setText(searchText);
        // SRC_IN tinting keeps each icon's shape and replaces its colour with battleship_grey.
        Drawable drawableLeft = getResources().getDrawable(R.drawable.ic_arrow_left);
        drawableLeft.setColorFilter(getResources().getColor(R.color.battleship_grey), PorterDuff.Mode.SRC_IN);
        backButton.setImageDrawable(drawableLeft);
        Drawable cancel = getResources().getDrawable(R.drawable.close_menu);
        cancel.setColorFilter(getResources().getColor(R.color.battleship_grey), PorterDuff.Mode.SRC_IN);
        searchButton.setImageDrawable(cancel);
    }

    /**
     * Keeps fragments and titles in two parallel lists filled only by addFragment, so index i of
     * one always matches index i of the other; getCount uses the fragment list size, and pages are
     * added before setAdapter and never removed.
     */
    class SearchPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
