/*
 * Builds the home screen once in onCreate. buildTabs fills a TabPagerAdapter and the tabTags list
 * in the same order, so a tab is found by the index of its tag; buildDrawer fills three
 * index-aligned lists of titles, icons and target screens that the drawer click handler reads by
 * position. handleExtras runs on create and on every new intent, selecting tabs by tag or opening
 * screens. The status text and mood position are kept in fields so that StatusSetActivity's result
 * can update them. When the token check runs, a later write of the profile data key rebuilds the
 * drawer.
 */
package com.telvero.ml.engagement;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.AssignedOngoingListActivity;
import com.telvero.ml.activities.BaseActivity;
import com.telvero.ml.activities.BookmarksCoursesActvity;
import com.telvero.ml.activities.CertificateActivity;
import com.telvero.ml.activities.CompletedCoursesActvity;
import com.telvero.ml.activities.FeedbackListingActivity;
import com.telvero.ml.activities.HelpActivity;
import com.telvero.ml.activities.LMSActivity;
import com.telvero.ml.activities.NotesActvity;
import com.telvero.ml.activities.NotificationActivity;
import com.telvero.ml.activities.OjeListActivity;
import com.telvero.ml.activities.PrivacyPolicyActivity;
import com.telvero.ml.activities.RateTheAppActivity;
import com.telvero.ml.activities.SearchActivity;
import com.telvero.ml.activities.StatusSetActivity;
import com.telvero.ml.activities.TermsAndConditionsActivity;
import com.telvero.ml.adapters2.DrawerAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.customviews.MoodDialog;
import com.telvero.ml.fragments2.DemoMaskFragment;
import com.telvero.ml.fragments2.HashTagFragment;
import com.telvero.ml.fragments2.HomeFragment;
import com.telvero.ml.fragments2.HomeMaskFragment;
import com.telvero.ml.fragments2.HomeTabChatFragment;
import com.telvero.ml.fragments2.LearningTabFragment;
import com.telvero.ml.fragments2.LmsPageFragment;
import com.telvero.ml.fragments2.MaskScreenFragment;
import com.telvero.ml.fragments2.MaskScreenFragment2;
import com.telvero.ml.fragments2.NotificationFragment;
import com.telvero.ml.fragments2.OtherMaskFragment;
import com.telvero.ml.fragments2.VistaraMaskFragment;
import com.telvero.ml.infotainment.InfotainmentController;
import com.telvero.ml.pojo.CourseDetailNew;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.AppStartupChecker;
import com.telvero.ml.utils.CourseDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The home screen: a drawer menu and a tab pager. The first tab is the landing (mask) screen that
 * MASK_CODE picks, when there is one; the other tabs follow the feature switches of the sign-in
 * reply. Intent extras from pushes and other screens choose the tab or screen to open.
 */
public class MainDrawerActivity extends BaseActivity {

    /** Icon entries that mark the drawer's section headers (DrawerAdapter shows them as headers). */
    public static final int LEARNING_MENU_ID = -1;
    public static final int ENGAGEMENT_MENU_ID = -2;
    public static final int GENERAL_MENU_ID = -3;

    /**
     * Request code that onActivityResult matches to take the status StatusSetActivity returns;
     * results with any other code are ignored there.
     */
    private static final int STATUS_REQUEST = 301;

    private DrawerLayout drawerLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private TextView statusView;
    private InfotainmentController infotainmentController;
    /**
     * Tags in the same order as the pages added to pagerAdapter, so the index of a tag is its page
     * index; addTab always appends to both.
     */
    private final ArrayList<String> tabTags = new ArrayList<>();
    private String status;
    /**
     * Zero-based mood index passed to StatusSetActivity; -1 means no mood has been saved yet.
     */
    private int moodPos = -1;
    /** The token check's reply stores the profile data that the drawer's OJE entry reads. */
    private final SharedPreferences.OnSharedPreferenceChangeListener profileDataStored = (prefs, key) -> {
        // Only the profile data key matters; every other preference write is ignored. buildDrawer
        // then runs again from scratch, re-reading the name, the status and the OJE check.
        if ("USER_PROFILE_DATA".equals(key)) {
            buildDrawer();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        viewPager = (ViewPager) findViewById(R.id.home_pager);
        findViewById(R.id.drawer_button).setOnClickListener(view -> drawerLayout.openDrawer(GravityCompat.START));

        // Tabs are built before handleExtras runs at the end of onCreate, because it selects pages
        // by tag and casts the learning page.
        buildTabs();
        buildDrawer();

        // The controller exists only when the flag is 1; otherwise the field stays null and
        // onResume skips it.
        if (AppPreferences.getPrefInt("INFOTAINMENT") == 1) {
            infotainmentController = new InfotainmentController(this, (ViewGroup) findViewById(R.id.infotainment_layout));
        }
        // The token check runs on the home a start opens: from the launcher, or from the logo screen after sign-in.
        if ((getIntent().getBooleanExtra(AppHelper.launchFromSplashKey, false) || getIntent().getBooleanExtra("explorelist", false))
                && AppHelper.isNetworkAvailable(this)) {
            // The listener is registered before verifyToken so that a profile write made by the
            // check is seen; onDestroy removes it.
            getSharedPreferences("PalmLeaf_Pref", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(profileDataStored);
            AppStartupChecker.verifyToken(this);
        }
        showDueDialogs();
        handleExtras(getIntent());
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy; when the listener was never registered this call has no effect.
        getSharedPreferences("PalmLeaf_Pref", MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(profileDataStored);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent rather than the one that
        // created the activity.
        setIntent(intent);
        // The extras of a new intent act on the tabs built in onCreate. The tabs are not rebuilt,
        // so a feature switch changed since then does not add or remove a tab.
        handleExtras(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (infotainmentController != null) {
            // Checked on every resume, so the controller itself decides each time whether anything
            // is due.
            infotainmentController.showIfDue();
        }
    }

    /**
     * The landing tab comes first; its tag is not stored. The tag of the first real tab is stored
     * with setMyFirstTabPage, so that tab loads at once.
     */
    private void buildTabs() {
        // The adapter is assigned before createMaskFragment runs, because that method hands it,
        // together with viewPager, to the landing fragment.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // A switch on a null String throws NullPointerException, so the code passed here must be
        // non-null. A code that matches no case adds no landing tab.
        Fragment mask = createMaskFragment(AppPreferences.getPrefOrEmpty("MASK_CODE"));
        if (mask != null) {
            addTab(mask, "Home", "MaskFragment");
        }
        // The home and learning tabs are always added. Each later tab is added only when its flag
        // equals 1, in this fixed order.
        addTab(new HomeFragment(), getString(R.string.my_page), "HomeFragment");
        addTab(new LearningTabFragment(), getString(R.string.learning_updates), "HomeTabLearningFragment");
        if (AppPreferences.getPrefInt("CHAT_STATUS") == 1) {
            addTab(HomeTabChatFragment.newInstance(), getString(R.string.chat_tab), "HomeTabChatFragment");
        }
        if (AppPreferences.getPrefInt("BOT_STATUS") == 1) {
            addTab(new HashTagFragment(), "#", "HashTagFragment");
        }
        if (AppPreferences.getPrefInt("LMS_STATUS") == 1) {
            addTab(LmsPageFragment.newInstance(), getString(R.string.lms_calendar), "LMSHomeFragment");
        }
        if (AppPreferences.getPrefInt("NOTIFICATION_STATUS") == 1) {
            addTab(NotificationFragment.newInstance(this), getString(R.string.notification), "NotificationEngagementFragment");
        }
        // Example: with a landing tab the tags start MaskFragment, HomeFragment, so index 1 is
        // HomeFragment; without one, index 0 is HomeFragment. Either way the stored tag is
        // HomeFragment.
        AppPreferences.setMyFirstTabPage(this, tabTags.get(mask != null ? 1 : 0));
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the tab count, so every page stays attached once created instead of
        // being destroyed when swiped away.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        ((TabLayout) findViewById(R.id.home_tabs)).setupWithViewPager(viewPager);
    }

    private void addTab(Fragment fragment, String title, String tag) {
        // Both lists grow together; adding a page without its tag would shift every later tag
        // lookup by one.
        pagerAdapter.addFragment(fragment, title);
        tabTags.add(tag);
    }

    /**
     * MASK_CODE "1000" is the theme that BaseActivity switches to (airtel_mask_screen); the other
     * landing screens take the codes that follow; any other code has no landing tab.
     */
    private Fragment createMaskFragment(String maskCode) {
        // Example: 1006 gives MaskScreenFragment2 with only its second flag true, while 1005 and
        // 1007 set only the first or the third.
        switch (maskCode) {
            case "1000":
                return MaskScreenFragment.newInstance(viewPager, pagerAdapter);
            case "1001":
                return HomeMaskFragment.newInstance(viewPager, pagerAdapter);
            case "1002":
                return DemoMaskFragment.newInstance(viewPager, pagerAdapter);
            case "1003":
                return OtherMaskFragment.newInstance(viewPager, pagerAdapter);
            case "1004":
                return VistaraMaskFragment.newInstance(viewPager, pagerAdapter);
            case "1005":
                return MaskScreenFragment2.newInstance(viewPager, pagerAdapter, true, false, false);
            case "1006":
                return MaskScreenFragment2.newInstance(viewPager, pagerAdapter, false, true, false);
            case "1007":
                return MaskScreenFragment2.newInstance(viewPager, pagerAdapter, false, false, true);
            default:
                return null;
        }
    }

    private int tabIndex(String tag) {
        // Returns -1 when the tag was never added because that tab's feature flag was off.
        return tabTags.indexOf(tag);
    }

    /** Switches after the pager's first layout, when the page is attached and loads as it is shown. */
    private void selectTab(String tag) {
        int index = tabIndex(tag);
        // A missing tab is ignored without notice, so an extra for a disabled feature selects
        // nothing.
        if (index >= 0) {
            viewPager.post(() -> viewPager.setCurrentItem(index));
        }
    }

    /** Extras sent by pushes (FCM), course screens and other screens that return home. */
    private void handleExtras(Intent intent) {
        // Either extra opens the explore view of the learning tab: explorelist counts only when
        // true, while isGoToExplore counts by its presence whatever its value.
        if (intent.getBooleanExtra("explorelist", false) || intent.hasExtra("isGoToExplore")) {
            showExplore();
        }
        if (intent.getBooleanExtra(AppHelper.lmsApprovalType, false)) {
            selectTab("LMSHomeFragment");
        }
        // Presence alone selects the chat tab; the group id itself is not read here.
        if (intent.hasExtra("USER_GROUP_ID")) {
            selectTab("HomeTabChatFragment");
        }
        String announcement = intent.getStringExtra(AppHelper.adminAnnouncementKey);
        // Without an announcement extra, nothing more happens beyond the tab choices above.
        if (announcement == null) {
            return;
        }
        if ("EditProfile".equals(announcement)) {
            Intent profile = new Intent(this, ProfileActivityNew.class);
            profile.putExtra("isEditable", true);
            startActivity(profile);
        } else if (AppHelper.notificationKey.equals(announcement)) {
            // When notifications have a tab, that tab is shown; when their flag is off,
            // NotificationActivity opens instead.
            if (tabIndex("NotificationEngagementFragment") >= 0) {
                selectTab("NotificationEngagementFragment");
            } else {
                startActivity(new Intent(this, NotificationActivity.class));
            }
        } else if (AppHelper.adminAnnouncementKey.equals(announcement)) {
            // When both extras are present, isShowAssignOngoing takes precedence over
            // NotificationData.
            if (intent.hasExtra("isShowAssignOngoing")) {
                openAssignedOngoing();
            } else if (intent.hasExtra("NotificationData")) {
                AppHelper.createAlertDialog(this, intent.getStringExtra("NotificationData"), null, null,
                        true, getString(R.string.ok), "");
            }
        }
    }

    private void showExplore() {
        // The learning tab is always added, so this index is never -1: it is 2 with a landing tab
        // (MaskFragment, HomeFragment, learning) and 1 without one.
        int index = tabIndex("HomeTabLearningFragment");
        selectTab("HomeTabLearningFragment");
        // The cast relies on this index holding the LearningTabFragment added in buildTabs.
        final LearningTabFragment learning = (LearningTabFragment) pagerAdapter.getFragmentAt(index);
        // On a fresh start the fragment may not be attached yet, so showExploreTab is tried once
        // more after the pager's queued work; if the fragment is still not added then, the call is
        // skipped.
        if (learning.isAdded()) {
            learning.showExploreTab();
        } else {
            viewPager.post(() -> {
                if (learning.isAdded()) {
                    learning.showExploreTab();
                }
            });
        }
    }

    /** The mood pop-up once a day when the company has it on; the rate-the-app prompt when due. */
    private void showDueDialogs() {
        // Formatted with Locale.US so the digits are the same in every device language; it is
        // compared as text with the stored mood popup date.
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        // The mood dialog and the feedback prompt never show together, because feedback is checked
        // only when the mood dialog is skipped.
        if (AppPreferences.getPrefInt("MOOD_STATUS") == 1 && !today.equals(AppPreferences.getMoodPopupDate(this))) {
            new MoodDialog(this).show();
        } else if (AppHelper.shouldShowFeedback(this, !AppHelper.isFeedbackShownFirst(this))) {
            AppHelper.setFeedbackShownFirst(this, true);
            AppHelper.showFeedbackDialog(this, false);
        }
    }

    private void buildDrawer() {
        TextView nameView = (TextView) findViewById(R.id.drawer_user_name);
        nameView.setText(AppPreferences.getFullName(this));
        // Kept in a field because onActivityResult writes the returned status into this view.
        statusView = (TextView) findViewById(R.id.drawer_user_status);
        // The last status that StatusSetActivity saved; its mood id is stored 1-based.
        SharedPreferences moodPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Read from the preference file named after the package, not from PalmLeaf_Pref, which the
        // profile listener watches.
        status = moodPrefs.getString(AppHelper.moodStatusKey, null);
        statusView.setText(status);
        String moodId = moodPrefs.getString(AppHelper.moodIdKey, "");
        // Example: a stored id of 3 gives moodPos 2. With no valid id, moodPos keeps its previous
        // value, which is -1 on the first build.
        if (AppHelper.isValidString(moodId)) {
            moodPos = Integer.parseInt(moodId) - 1;
        }
        statusView.setOnClickListener(view -> {
            Intent intent = new Intent(this, StatusSetActivity.class);
            intent.putExtra("moodPos", moodPos);
            // A null status is sent as an empty string, so the status screen always receives a
            // string extra.
            intent.putExtra("status", status == null ? "" : status);
            startActivityForResult(intent, STATUS_REQUEST);
        });

        // Three index-aligned lists: the position of a title gives its icon and its screen.
        final ArrayList<String> titles = new ArrayList<>();
        final ArrayList<Integer> icons = new ArrayList<>();
        final ArrayList<Class<? extends Activity>> screens = new ArrayList<>();
        titles.add("Learning");
        // A negative icon id together with a null screen marks a section header.
        icons.add(LEARNING_MENU_ID);
        screens.add(null);
        addEntry(titles, icons, screens, getString(R.string.assigned_ongoing_header), AssignedOngoingListActivity.class);
        addEntry(titles, icons, screens, getString(R.string.completed_courses), CompletedCoursesActvity.class);
        addEntry(titles, icons, screens, getString(R.string.bookmarks), BookmarksCoursesActvity.class);
        addEntry(titles, icons, screens, getString(R.string.notes), NotesActvity.class);
        addEntry(titles, icons, screens, "Certificates", CertificateActivity.class);
        addEntry(titles, icons, screens, "Search", SearchActivity.class);
        if (AppPreferences.getPrefInt("LMS_STATUS") == 1) {
            addEntry(titles, icons, screens, getString(R.string.lms_calendar), LMSActivity.class);
        }
        if (AppPreferences.isOjeStaff()) {
            addEntry(titles, icons, screens, "OJE", OjeListActivity.class);
        }
        titles.add("Engagement");
        icons.add(ENGAGEMENT_MENU_ID);
        screens.add(null);
        addEntry(titles, icons, screens, getString(R.string.notification), NotificationActivity.class);
        addEntry(titles, icons, screens, getString(R.string.feedback), FeedbackListingActivity.class);
        addEntry(titles, icons, screens, AppHelper.settingsMenuItems[3], RateTheAppActivity.class);
        titles.add("General");
        icons.add(GENERAL_MENU_ID);
        screens.add(null);
        addEntry(titles, icons, screens, getString(R.string.help), HelpActivity.class);
        addEntry(titles, icons, screens, getString(R.string.termsandconditions), TermsAndConditionsActivity.class);
        addEntry(titles, icons, screens, getString(R.string.privacypolicy), PrivacyPolicyActivity.class);
        // This last entry has no screen; the click handler treats a null screen as sign-out.
        addEntry(titles, icons, screens, AppHelper.settingsMenuItems[6], null);

        RecyclerView drawerList = (RecyclerView) findViewById(R.id.drawer_list);
        drawerList.setLayoutManager(new LinearLayoutManager(this));
        drawerList.setAdapter(new DrawerAdapter(titles, icons, (view, title) -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            // The position is found by title text and the first match wins, so titles must be
            // unique; a duplicate title would resolve to the first entry's screen.
            int position = titles.indexOf(title);
            Class<? extends Activity> screen = screens.get(position);
            // Assigned and ongoing needs course data in its intent, so it goes through
            // openAssignedOngoing instead of a plain start.
            if (screen == AssignedOngoingListActivity.class) {
                openAssignedOngoing();
            } else if (screen != null) {
                startActivity(new Intent(this, screen));
            } else {
                AppHelper.logout(this);
            }
        }));
    }

    private void addEntry(List<String> titles, List<Integer> icons, List<Class<? extends Activity>> screens,
                          String title, Class<? extends Activity> screen) {
        titles.add(title);
        // 0 marks an ordinary entry, as opposed to the negative header ids.
        icons.add(0);
        screens.add(screen);
    }

    /** The assigned and ongoing courses stored by the learning tab, in one list. */
    private void openAssignedOngoing() {
        ArrayList<CourseDetailNew> courses = new ArrayList<>();
        CourseDatabase database = ((MlearningApplication) getApplication()).getSessionManager();
        try {
            database.openWritableDatabase();
            // Assigned courses come first, then ongoing ones, in one list; a course returned by
            // both queries appears twice.
            courses.addAll(database.getAssignedCourses());
            courses.addAll(database.getOngoingCourses());
        } finally {
            // Reached even when a read throws; the exception still propagates, so no screen opens
            // in that case.
            database.finishTransaction();
        }
        Intent intent = new Intent(this, AssignedOngoingListActivity.class);
        // ArrayList is Serializable, so this call resolves to the Serializable overload of
        // putExtra.
        intent.putExtra("pojo_data", courses);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or a missing result intent leaves the shown status unchanged;
        // mood_type falls back to -1 when absent.
        if (requestCode == STATUS_REQUEST && resultCode == RESULT_OK && data != null) {
            status = data.getStringExtra("status");
            moodPos = data.getIntExtra("mood_type", -1);
            statusView.setText(status);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only the next press leaves the screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The home tabs. Landing (mask) fragments get this adapter to find a tab by its fragment.
     */
    public static class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Parallel lists: position n gives both the page and its title.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * Package-private, so only code in this package adds pages; buildTabs adds all of them
         * before setAdapter.
         */
        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance created in buildTabs rather than a new one;
            // FragmentPagerAdapter calls this only when the manager holds no fragment for the
            // position yet.
            return fragments.get(position);
        }

        /**
         * Public, unlike addFragment, so other classes can read a page by position; an index out
         * of range throws IndexOutOfBoundsException.
         */
        public Fragment getFragmentAt(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // setupWithViewPager takes the tab labels from here, so each title must be added at
            // the same position as its fragment.
            return titles.get(position);
        }
    }
}
