/*
 * Robolectric tests that drive the app's launch and home screens against a test server whose JSON
 * data each test edits before or after signing in. Each test reshapes the server's company, course
 * or user objects, signs in through the shared base class, then builds the logo, launcher or home
 * activity and follows the intent it starts. Activities load data in the background, so checks
 * wait with waitUntil and let pending main-thread work run with settle before reading views.
 * Private helpers find a shown message dialog by its text, find a user object by email, and find
 * the course updates list by walking the view tree.
 */
package com.telvero.ml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvero.ml.activities.AssignedOngoingListActivity;
import com.telvero.ml.activities.CompanyLogoActivity;
import com.telvero.ml.activities.SplashActvity;
import com.telvero.ml.adapters2.CourseUpdatesAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.engagement.ProfileActivityNew;
import com.telvero.ml.fragments2.HomeMaskFragment;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.CourseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The launch when signed in, the company logo, the home screen, its cards and the session re-check. */
public class HomeTest extends AppTestBase {

    @Test
    public void companyLogoScreenOpensHomeAfterSignIn() throws Exception {
        // signIn hands back the intent the sign-in flow started. The stored logo address must be
        // the server's base URL joined with files/logo.png.
        Intent logo = signIn(ASHA);
        assertEquals(CompanyLogoActivity.class.getName(), logo.getComponent().getClassName());
        assertEquals(server.url() + "files/logo.png", AppPreferences.getUserCompanyLogo(appContext()));

        // setup() runs create, start and resume, so the logo screen's forwarding has already run
        // when nextScreen asks for the intent it started.
        Activity screen = Robolectric.buildActivity(CompanyLogoActivity.class, logo).setup().get();

        Intent home = nextScreen(screen);
        assertEquals(MainDrawerActivity.class.getName(), home.getComponent().getClassName());
        // The logo screen must finish itself, so that going back from home does not return to it.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void launcherStartedAgainSignedInGoesStraightHome() throws Exception {
        // Only the sign-in state this leaves stored matters here, so the returned intent is
        // ignored.
        signIn(ASHA);

        Activity splash = Robolectric.buildActivity(SplashActvity.class).setup().get();

        Intent home = nextScreen(splash);
        assertEquals(MainDrawerActivity.class.getName(), home.getComponent().getClassName());
        // The default of false makes a missing launchFromSplashKey extra fail the check.
        assertTrue(home.getBooleanExtra(AppHelper.launchFromSplashKey, false));
    }

    @Test
    public void homeShowsDrawerAndTabsWithTheLandingTabOfTheMaskCode() throws Exception {
        // The mask code is set before sign-in, so the value the app stores at sign-in decides what
        // sits in the landing tab.
        server.company().addProperty("mask_code", "1001");
        // Two courses that a colleague is taking trend for Asha; the updates list reads a
        // whole-number rating (CourseUpdatesAdapter parses it as an int).
        JsonArray taking = new JsonArray();
        // Only ids 202 and 203 are collected and given a rating, so these two titles are the ones
        // the updates list is expected to show.
        for (JsonElement course : server.data().getAsJsonArray("courses")) {
            String id = course.getAsJsonObject().get("course_id").getAsString();
            if (id.equals("202") || id.equals("203")) {
                taking.add(id);
                course.getAsJsonObject().addProperty("course_rating", "4");
            }
        }
        // This edit is made before signIn, so every request from sign-in onward already sees the
        // colleague's ongoing list.
        user("ravi.kumar@northwind.example").add("ongoing_courses", taking);
        Activity logo = Robolectric.buildActivity(CompanyLogoActivity.class, signIn(ASHA)).setup().get();

        MainDrawerActivity home = Robolectric.buildActivity(MainDrawerActivity.class, nextScreen(logo)).setup().get();
        settle();

        RecyclerView drawerList = home.findViewById(R.id.drawer_list);
        List<String> drawer = texts(drawerList);
        // RecyclerView binds only the rows that fit on screen. The last row is therefore scrolled
        // into view and the texts gathered a second time. Duplicates in the combined list are
        // harmless because only contains is checked.
        drawerList.scrollToPosition(drawerList.getAdapter().getItemCount() - 1);
        settle();
        drawer.addAll(texts(drawerList));
        assertTrue(drawer.toString(), drawer.contains(home.getString(R.string.completed_courses)));
        assertTrue(drawer.toString(), drawer.contains(home.getString(R.string.help)));
        // trim() keeps padding in the bound header text from failing the name check.
        assertEquals("Asha Menon", ((TextView) home.findViewById(R.id.drawer_user_name)).getText().toString().trim());
        TabLayout tabs = home.findViewById(R.id.home_tabs);
        ViewPager pager = home.findViewById(R.id.home_pager);
        // Landing tab, my page, learning, chat, #, LMS calendar, notifications: every feature is on.
        assertEquals(7, tabs.getTabCount());
        // Position 0 holds the fragment chosen by the mask code, not a fixed tab.
        assertTrue(((MainDrawerActivity.TabPagerAdapter) pager.getAdapter()).getFragmentAt(0) instanceof HomeMaskFragment);
        assertEquals(home.getString(R.string.my_page), tabs.getTabAt(1).getText().toString());
        // The logo screen's "explorelist" extra opens the learning tab.
        assertEquals(2, pager.getCurrentItem());
        // Its updates list binds the course rows the stand-in sends.
        RecyclerView[] updates = new RecyclerView[1];
        // The updates list has no known id, so it is found by adapter type. The one-element array
        // lets the lambda pass the found view out. The wait ends only once the list is bound with
        // at least one row.
        waitUntil(() -> (updates[0] = updatesList(home.getWindow().getDecorView())) != null
                && updates[0].getAdapter().getItemCount() > 0);
        settle();
        List<String> rows = texts(updates[0]);
        // Scrolling to position 1 brings the second row on screen so that its texts are bound too.
        updates[0].scrollToPosition(1);
        settle();
        rows.addAll(texts(updates[0]));
        assertTrue(rows.toString(), rows.contains("Trending"));
        assertTrue(rows.toString(), rows.contains("Handling Objections") && rows.contains("The Product Range in Ten Minutes"));
    }

    @Test
    public void learningTabListsMyCoursesRightAfterSignInAndChatsTappedFromMyPageShowsItsTabs() throws Exception {
        // One course assigned (204) and one ongoing (202) should yield two cards. is_oje_staff is
        // sent as the string "1".
        JsonArray assigned = new JsonArray();
        assigned.add("204");
        JsonArray ongoing = new JsonArray();
        ongoing.add("202");
        user(ASHA).add("assigned_courses", assigned);
        user(ASHA).add("ongoing_courses", ongoing);
        user(ASHA).addProperty("is_oje_staff", "1");
        Activity logo = Robolectric.buildActivity(CompanyLogoActivity.class, signIn(ASHA)).setup().get();

        // Right after sign-in home opens on the learning tab, whose strip lists Asha's courses.
        MainDrawerActivity home = Robolectric.buildActivity(MainDrawerActivity.class, nextScreen(logo)).setup().get();
        RecyclerView mine = home.findViewById(R.id.learning_courses_list);
        // The wait looks for exactly two cards, one from each of the user's course lists.
        waitUntil(() -> mine.getAdapter() != null && mine.getAdapter().getItemCount() == 2);
        settle();
        List<String> cards = texts(mine);
        mine.scrollToPosition(1);
        settle();
        cards.addAll(texts(mine));
        assertTrue(cards.toString(), cards.containsAll(List.of("Fire Safety Basics", "Handling Objections")));
        // The rows the drawer's "Assigned & Ongoing" lists.
        CourseDatabase database = ((MlearningApplication) home.getApplication()).getSessionManager();
        List<String> stored = new ArrayList<>();
        database.getAssignedCourses().forEach(course -> stored.add(course.getmCourseTitle()));
        database.getOngoingCourses().forEach(course -> stored.add(course.getmCourseTitle()));
        assertTrue(stored.toString(), stored.containsAll(List.of("Fire Safety Basics", "Handling Objections")));
        // An evaluator's drawer offers OJE on this first home, once the token check has brought her profile.
        RecyclerView drawer = home.findViewById(R.id.drawer_list);
        // The drawer adapter offers no getter, so its private titles field is read by reflection.
        // Renaming that field breaks this test at run time rather than at compile time.
        waitUntil(() -> org.robolectric.util.ReflectionHelpers.<List<String>>getField(drawer.getAdapter(), "titles").contains("OJE"));

        // From My Page, the Chats title tapped straight away shows the chat page's own tabs.
        TabLayout tabs = home.findViewById(R.id.home_tabs);
        // Tab 0 is selected first, so the chat tab is reached from My Page the way a user would
        // reach it.
        tabs.getTabAt(0).select();
        settle();
        // The title at index 2 is checked before selecting it, so a reordering fails here instead
        // of quietly selecting some other page.
        assertEquals(home.getString(R.string.chat_tab), tabs.getTabAt(2).getText().toString());
        tabs.getTabAt(2).select();
        settle();
        ViewPager pager = home.findViewById(R.id.home_pager);
        // getView() needs the chat fragment to have built its view, which the settle after
        // selecting the tab allows.
        TabLayout chatTabs = ((MainDrawerActivity.TabPagerAdapter) pager.getAdapter()).getFragmentAt(2).getView().findViewById(R.id.tabs);
        assertEquals(3, chatTabs.getTabCount());
        assertEquals(home.getString(R.string.online_tab), chatTabs.getTabAt(0).getText().toString());
    }

    @Test
    public void homeHonoursTheExtrasThatPushesAndScreensSend() throws Exception {
        // Each open builds a fresh home activity carrying only the given extras, so the cases
        // share nothing but the stored sign-in.
        signIn(ASHA);

        // A push with a message and no course (ComvivaFirebaseMessagingService) shows the message.
        open(new Intent().putExtra(AppHelper.adminAnnouncementKey, AppHelper.adminAnnouncementKey)
                .putExtra("NotificationData", "Town hall at five"));
        // The text sent in NotificationData must appear verbatim in the dialog's display_tv.
        assertNotNull(dialogSaying("Town hall at five"));

        // A finished survey (SurveyFormActivity) returns to the notifications tab.
        MainDrawerActivity home = open(new Intent().putExtra(AppHelper.adminAnnouncementKey, AppHelper.notificationKey));
        TabLayout tabs = home.findViewById(R.id.home_tabs);
        ViewPager pager = home.findViewById(R.id.home_pager);
        // The selected title is read through the pager's current item, so the check holds whatever
        // index the notifications tab has.
        assertEquals(home.getString(R.string.notification), tabs.getTabAt(pager.getCurrentItem()).getText().toString());

        // A profile push opens the profile for editing; an ongoing-course reminder opens that list.
        home = open(new Intent().putExtra(AppHelper.adminAnnouncementKey, "EditProfile"));
        // getNextStartedActivity consumes the oldest unread started intent, so the profile must be
        // the first screen this home started.
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivityNew.class.getName(), profile.getComponent().getClassName());
        // A default of false makes a missing isEditable extra fail.
        assertTrue(profile.getBooleanExtra("isEditable", false));
        // The same announcement key as the first case, with isShowAssignOngoing in place of
        // NotificationData, must lead to the course list rather than a dialog.
        home = open(new Intent().putExtra(AppHelper.adminAnnouncementKey, AppHelper.adminAnnouncementKey)
                .putExtra("isShowAssignOngoing", "Finish your courses"));
        assertEquals(AssignedOngoingListActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeCardsAndBuzzTabsComeFromTheServer() throws Exception {
        signIn(ASHA);
        MainDrawerActivity home = launchHome();

        RecyclerView cards = home.findViewById(R.id.home_card_list);
        // The server sends two home cards; the wait holds until both are bound.
        waitUntil(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 2);
        settle();
        // The row texts are joined into one string so that each card's text can be matched as a
        // substring.
        String shown = texts(cards).toString();
        assertTrue(shown, shown.contains("Quarterly sales kick-off is on Friday at 10:00 in the main hall."));
        assertTrue(shown, shown.contains("New course: The Product Range in Ten Minutes."));
        TabLayout buzz = home.findViewById(R.id.home_tab);
        // The buzz strip must be visible and carry the server's two tabs in this order.
        assertEquals(View.VISIBLE, buzz.getVisibility());
        assertEquals(2, buzz.getTabCount());
        assertEquals("Achievements", buzz.getTabAt(0).getText().toString());
        assertEquals("Bulletin", buzz.getTabAt(1).getText().toString());
    }

    @Test
    public void sessionRecheckRefreshesTheStoredConfigAndAsksToRelaunchOnALaterChange() throws Exception {
        signIn(ASHA);
        // The mask code changes only after sign-in, so only the session re-check can bring the new
        // value into preferences.
        server.company().addProperty("mask_code", "1002");
        // The app copies config_updated into its last config date, and the waits below key on that
        // to know when a re-check has finished.
        long updated = server.company().get("config_updated").getAsLong();

        startFromLauncher();
        // Reaching the server's unchanged value shows the first re-check has run and stored the
        // new mask code.
        waitUntil(() -> AppPreferences.getLastConfigDate(appContext()) == updated);
        assertEquals("1002", AppPreferences.getPrefOrEmpty("MASK_CODE"));

        // Raising the value from the stored U to U + 1000 is the later change that must prompt a
        // relaunch.
        server.company().addProperty("config_updated", updated + 1000);
        MainDrawerActivity home = startFromLauncher();
        waitUntil(() -> AppPreferences.getLastConfigDate(appContext()) == updated + 1000);
        // The prompt is found by the config_message text the server sends. Its tv_ok button must
        // start the splash.
        String message = server.company().getAsJsonObject("config").get("config_message").getAsString();
        dialogSaying(message).findViewById(R.id.tv_ok).performClick();
        assertEquals(SplashActvity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sessionRecheckOfADeletedUserSignsOut() throws Exception {
        signIn(ASHA);
        // Removing the user's object from the users array leaves the signed-in account unknown to
        // the server.
        server.data().getAsJsonArray("users").remove(user(ASHA));

        MainDrawerActivity home = startFromLauncher();
        String deleted = "Your account is deleted. Please sign in again.";
        // The dialog appears only after the background re-check, so the test waits for it before
        // clicking.
        waitUntil(() -> dialogSaying(deleted) != null);
        dialogSaying(deleted).findViewById(R.id.tv_ok).performClick();

        // Confirming must clear the stored sign-in and send the user back to the splash.
        assertFalse(AppPreferences.isUserLoggedIn(appContext()));
        assertEquals(SplashActvity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** The launcher, then the home screen it opens. */
    private MainDrawerActivity startFromLauncher() throws InterruptedException {
        // A signed-in launch must go straight home; the assertion stops the caller early if the
        // splash routes elsewhere.
        Activity splash = Robolectric.buildActivity(SplashActvity.class).setup().get();
        Intent home = nextScreen(splash);
        assertEquals(MainDrawerActivity.class.getName(), home.getComponent().getClassName());
        // Home is built from the splash's own intent, so it sees the extras the splash set.
        return Robolectric.buildActivity(MainDrawerActivity.class, home).setup().get();
    }

    private MainDrawerActivity open(Intent extras) {
        // putExtras(Intent) copies only the extras. Callers therefore pass a bare Intent holding
        // extras, and this method sets the target class.
        Intent intent = new Intent(appContext(), MainDrawerActivity.class).putExtras(extras);
        MainDrawerActivity home = Robolectric.buildActivity(MainDrawerActivity.class, intent).setup().get();
        // settle lets the dialogs and tab changes triggered by the extras finish before the caller
        // checks them.
        settle();
        return home;
    }

    /** The app's message dialog showing this text, or null. */
    private static Dialog dialogSaying(String text) {
        // getShownDialogs also returns dialogs that were shown and later dismissed, so isShowing
        // filters those out. Dialogs without a display_tv view are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.display_tv);
            if (dialog.isShowing() && message != null && text.equals(message.getText().toString())) {
                return dialog;
            }
        }
        // Returning null lets callers use this both as a waitUntil condition and as a direct
        // lookup.
        return null;
    }

    /**
     * Returns the live object inside the server data, so edits to it change what the server
     * serves. Returns null when no user has that email_id.
     */
    private JsonObject user(String email) {
        for (JsonElement user : server.data().getAsJsonArray("users")) {
            if (email.equals(user.getAsJsonObject().get("email_id").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** The learning tab's updates list, once it has an adapter. */
    private static RecyclerView updatesList(View view) {
        // Depth-first search from the given view; the first RecyclerView whose adapter is a
        // CourseUpdatesAdapter is returned.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof CourseUpdatesAdapter) {
            return (RecyclerView) view;
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = updatesList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static android.content.Context appContext() {
        // The Robolectric application is the context passed to the preference reads.
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
