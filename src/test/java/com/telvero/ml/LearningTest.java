/*
 * Robolectric tests of the learning features. Each test seeds the backend server's JSON data for
 * the signed-in user, builds the home screen or another activity, and drives its views by clicks
 * and by calling adapters directly. It then checks both the app's session store and the server's
 * data. Screens are followed by reading the intent an activity started and building the next
 * activity from that intent, so each test walks the chain a user would. Uploads run only when a
 * test pulls the queued service intent and runs the service itself, which lets a test check state
 * before and after a sync.
 */
package com.telvero.ml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.widget.SearchView;

import com.comviva.palmleaf.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvero.ml.activities.AnalyticsActivity;
import com.telvero.ml.activities.AnalyticsPeerActivity;
import com.telvero.ml.activities.BrowseCoursesActivity;
import com.telvero.ml.activities.ModuleListActivity;
import com.telvero.ml.activities.CardFragment;
import com.telvero.ml.activities.ModulesActivity;
import com.telvero.ml.activities.ModulesQuestionsActivity;
import com.telvero.ml.activities.CourseDetailsActvity;
import com.telvero.ml.bookaudiovideo.AudioVideoBooksDescription;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.activities.ExploreCoursesFilterActivity;
import com.telvero.ml.activities.GameContentModuleActivitry;
import com.telvero.ml.activities.GamesDetailsActivity;
import com.telvero.ml.activities.ExploreCoursesFilteredCoursesActivity;
import com.telvero.ml.activities.ReadReviewsActivity;
import com.telvero.ml.activities.ShareCourses;
import com.telvero.ml.activities.SnippetCourseDetailsActivity;
import com.telvero.ml.activities.WriteReviewActivity;
import com.telvero.ml.adapters2.ModulePagerAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.services.LearningHourDataSyncService;
import com.telvero.ml.services.SynchronizeDataService;
import com.telvero.ml.utilites.AnalyticsLauncher;
import com.telvero.ml.pojo.CourseDescriptionDetailPojo;
import com.telvero.ml.pojo.CourseDetailNew;
import com.telvero.ml.pojo.GameSyncDataPojo;
import com.telvero.ml.pojo.SnippetCourseDetailsPojo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The learning tab, explore, browse, course pages, download, player, games, analytics, reviews. */
public class LearningTest extends AppTestBase {

    @Test
    public void learningTabShowsMyCoursesUpdatesAndExploreTopics() throws Exception {
        // The signed-in user has course 202 ongoing and 204 assigned, and a colleague has 203
        // ongoing, so each page of the tab has data of its own to show.
        JsonObject asha = server.findUser(ASHA);
        asha.add("ongoing_courses", ids("202"));
        asha.add("assigned_courses", ids("204"));
        server.findUser("ravi.kumar@northwind.example").add("ongoing_courses", ids("203"));
        MainDrawerActivity home = home();

        View tab = openLearningTab(home);

        RecyclerView mine = tab.findViewById(R.id.learning_courses_list);
        // Two cards are expected, one for the ongoing course (202) and one for the assigned course
        // (204). The adapter is filled after the screen loads its data, so the check waits for
        // both the adapter and its count.
        waitUntil(() -> mine.getAdapter() != null && mine.getAdapter().getItemCount() == 2);
        String shown = rows(mine);
        // Passing the joined row texts as the message prints everything the list showed when the
        // assertion fails.
        assertTrue(shown, shown.contains("Handling Objections") && shown.contains("Fire Safety Basics"));
        // One stored learning-path view row for course 202 shows the ongoing course's progress
        // data was kept in the session.
        assertEquals(1, app().getSessionManager().getLpViews("202").size());
        // Updates: a course a colleague is taking trends.
        RecyclerView updates = ((ViewGroup) tab.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.recycler_view);
        // The updates page is child 0 of the tab's pager. The course it must show is 203, the
        // colleague's ongoing course.
        waitUntil(() -> updates.getAdapter() != null && rows(updates).contains("The Product Range in Ten Minutes"));
        assertEquals(1, app().getSessionManager().getTrendingCourses().size());
        // Explore: the topics with their course counts.
        ((TabLayout) tab.findViewById(R.id.tabs)).getTabAt(1).select();
        // The explore page is child 1 of the same pager and is read only after tab 1 was selected.
        RecyclerView topics = ((ViewGroup) tab.findViewById(R.id.viewpager)).getChildAt(1).findViewById(R.id.recycler_view);
        waitUntil(() -> topics.getAdapter() != null && rows(topics).contains("Workplace Safety"));
        assertTrue(rows(topics), rows(topics).contains("Selling Skills"));
        // The three topics shown are also kept in the session store.
        assertEquals(3, app().getSessionManager().getTopics().size());
    }

    @Test
    public void exploreFilterOfTwoTopicsListsOnlyTheirCourses() throws Exception {
        // Each step here needs the previous screen: the filter activity is opened from the explore
        // tab's button.
        ExploreCoursesFilterActivity filter = openExploreFilter();

        ListView categories = filter.findViewById(R.id.listview_slidemenu);
        // getView builds a fresh row for the second category (index 1), and clicking its listrow
        // switches the right-hand list to that category's entries.
        categories.getAdapter().getView(1, null, categories).findViewById(R.id.listrow).performClick();
        ListView topics = filter.findViewById(R.id.listview_data);
        tapRow(topics, "Selling Skills");
        tapRow(topics, "Workplace Safety");
        filter.findViewById(R.id.apply_layout).performClick();
        // Apply starts the result screen, and its extra holds the chosen topic codes in tap order:
        // SALES first, then SAFETY.
        Intent results = shadowOf(filter).getNextStartedActivity();
        assertEquals("[SALES, SAFETY]", results.getSerializableExtra("checkedTopicList").toString());
        // Building the result screen from the very intent that was started passes its extras
        // exactly as the app would.
        Activity list = Robolectric.buildActivity(ExploreCoursesFilteredCoursesActivity.class, results).setup().get();

        String shown = groups(list.findViewById(R.id.linearlayout_browse));
        assertTrue(shown, shown.contains("Opening a Sales Conversation") && shown.contains("Handling Objections")
                && shown.contains("Fire Safety Basics"));
        // The product range course belongs to a third topic, so it must not appear under the two
        // chosen ones.
        assertFalse(shown, shown.contains("The Product Range in Ten Minutes"));
        // Courses never started show their rating and learners, not a progress.
        assertFalse(shown, shown.contains("0%"));
    }

    @Test
    public void exploreFilterListsTheMethodsOfACatalogueOfFiveKinds() throws Exception {
        // No games in this company's catalogue: five kinds of course.
        for (JsonElement course : server.data().getAsJsonArray("courses")) {
            // Every course with the GAMES vehicle is rewritten to COURSES before the app loads any
            // data, so the filter's method list can only count the remaining kinds.
            if ("GAMES".equals(course.getAsJsonObject().get("vehicle").getAsString())) {
                course.getAsJsonObject().addProperty("vehicle", "COURSES");
            }
        }
        ExploreCoursesFilterActivity filter = openExploreFilter();

        ListView methods = filter.findViewById(R.id.listview_data);
        // Five entries, one per remaining kind; with a game course present there would be a sixth.
        assertEquals(5, methods.getAdapter().getCount());
    }

    /** The explore tab's filter button, from the learning tab of home. */
    private ExploreCoursesFilterActivity openExploreFilter() throws Exception {
        View tab = openLearningTab(home());
        ((TabLayout) tab.findViewById(R.id.tabs)).getTabAt(1).select();
        // The explore page must be attached before its floating button can be found and clicked.
        settle();
        tab.findViewById(R.id.btnFloatingAction).performClick();
        // open checks that the started intent targets the filter activity before building it.
        return open(ExploreCoursesFilterActivity.class, tab);
    }

    @Test
    public void managerSearchesCoursesAndAssignsTwoToATeamMember() throws Exception {
        JsonObject ravi = server.findUser("ravi.kumar@northwind.example");
        // The team member already holds 204. The same id goes into both MANAGER_ASSIGN_IDS and
        // ALL_ASSIGN_IDS, as the team list passes them.
        ravi.add("assigned_courses", ids("204"));
        signIn(ASHA);
        // As the team list's assign button opens it for Ravi (TeamFragment), with what he has been assigned.
        Intent intent = new Intent(app(), BrowseCoursesActivity.class).putExtra("IS_COURSE_ACTION", true)
                .putExtra("IS_ASSIGN_ACTION", true).putExtra("TO_ASSIGN_USERID", "102")
                .putExtra("MANAGER_ASSIGN_IDS", "204").putExtra("ALL_ASSIGN_IDS", "204");
        // The browse screen is built straight from the intent, with no home screen behind it.
        Activity browse = Robolectric.buildActivity(BrowseCoursesActivity.class, intent).setup().get();
        ExpandableListView list = browse.findViewById(R.id.linearlayout_browse);
        ((SearchView) browse.findViewById(R.id.searchView)).setQuery("sal", false);
        String shown = groups(list);
        assertTrue(shown, shown.contains("Opening a Sales Conversation") && shown.contains("Handling Objections"));
        // "Fire Safety Basics" is left out because "Safety" starts with "saf", not "sal".
        assertFalse(shown, shown.contains("Fire Safety Basics"));

        tapCourse(list, "Opening a Sales Conversation");
        tapCourse(list, "Handling Objections");
        // The assign button sends the two tapped courses for user 102.
        browse.findViewById(R.id.assignLayout).performClick();

        // Three entries are awaited: the existing 204 plus the two tapped courses.
        waitUntil(() -> ravi.has("assigned_courses") && ravi.getAsJsonArray("assigned_courses").size() == 3);
        // The existing 204 stays first, then 201 and 202 follow in the order they were tapped.
        // JsonArray equality compares element by element, so order matters.
        assertEquals(ids("204", "201", "202"), ravi.getAsJsonArray("assigned_courses"));
    }

    @Test
    public void reviewWrittenThenEditedShowsInTheCourseReviews() throws Exception {
        // User 101 is signed in; the review helper below looks for that user's record.
        signIn(ASHA);
        // As the course page's menu opens it (CourseDetailsActvity).
        Activity write = Robolectric.buildActivity(WriteReviewActivity.class, new Intent(app(), WriteReviewActivity.class)
                .putExtra("hide_back_button", true).putExtra("course_code", "SAL-210").putExtra("course_id", "202")
                .putExtra("from_review", "coursedetails")).setup().get();
        // The "good" overall choice is recorded as rating "4".
        write.findViewById(R.id.good_os).performClick();
        // The "very good" content-quality choice is recorded as content_quality "5".
        write.findViewById(R.id.verygood_CQ).performClick();
        ((TextView) write.findViewById(R.id.openffedback_et)).setText("Clear examples.");
        // submit taps done and then OK on the confirmation dialog, which is what sends the review.
        submit(write);
        // The stand-in lists a new review before it fills it in.
        waitUntil(() -> review("202") != null && review("202").has("date"));
        // Rating 4 comes from the good_os choice made above.
        assertEquals("4", review("202").get("rating").getAsString());
        assertEquals("5", review("202").get("content_quality").getAsString());

        // The course's reviews (ReviewsClickListener), own review first, opened for editing.
        Intent read = new Intent(app(), ReadReviewsActivity.class).putExtra("course_code", "SAL-210").putExtra("course_id", "202");
        // The reviews screen is built directly, with the same course code and id the course page
        // would pass.
        ReadReviewsActivity reviews = Robolectric.buildActivity(ReadReviewsActivity.class, read).setup().get();
        ListView list = reviews.findViewById(R.id.reviewlist);
        // Exactly one review is listed, the user's own.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The row is built fresh through the adapter so its views can be clicked without a
        // laid-out list.
        View mine = list.getAdapter().getView(0, null, list);
        assertEquals("Clear examples.", ((TextView) mine.findViewById(R.id.rev_content)).getText().toString());
        // rev_edit starts the write screen for that review, carrying its current fields.
        mine.findViewById(R.id.rev_edit).performClick();
        // Building the edit screen from the started intent shows the saved text prefilled.
        Activity edit = Robolectric.buildActivity(WriteReviewActivity.class, shadowOf(reviews).getNextStartedActivity()).setup().get();
        assertEquals("Clear examples.", ((TextView) edit.findViewById(R.id.openffedback_et)).getText().toString());
        // "Very good" overall raises the rating from 4 to 5.
        edit.findViewById(R.id.verygood_os).performClick();
        ((TextView) edit.findViewById(R.id.openffedback_et)).setText("Clear examples, good quiz.");
        submit(edit);
        // The edit is complete once the server's rating reads "5".
        waitUntil(() -> "5".equals(review("202").get("rating").getAsString()));
        assertEquals("Clear examples, good quiz.", review("202").get("review").getAsString());
        // One stored review for SAL-210 shows the edit replaced the review and did not add a
        // second one.
        assertEquals(1, app().getSessionManager().getReviews("SAL-210").size());
    }

    @Test
    public void openingCoursesFromMyLearningRoutesEachTypeToItsScreen() throws Exception {
        // Course 202 is of the assessment kind and 204 of the video kind, so each one routes to a
        // different screen.
        JsonObject asha = server.findUser(ASHA);
        asha.add("ongoing_courses", ids("202"));
        asha.add("assigned_courses", ids("204"));
        MainDrawerActivity home = home();
        RecyclerView mine = openLearningTab(home).findViewById(R.id.learning_courses_list);
        waitUntil(() -> mine.getAdapter() != null && mine.getAdapter().getItemCount() == 2);

        tapCard(mine, "Handling Objections");
        // The intent home started for the tapped card is read back, not followed.
        Intent assessment = nextScreen(home);
        assertEquals(CourseDetailsActvity.class.getName(), assessment.getComponent().getClassName());
        // course_id is passed as an int extra. The default 0 would mean it was missing.
        assertEquals(202, assessment.getIntExtra("course_id", 0));
        tapCard(mine, "Fire Safety Basics");
        Intent video = nextScreen(home);
        // The video course 204 routes to the audio/video description screen.
        assertEquals(AudioVideoBooksDescription.class.getName(), video.getComponent().getClassName());
        // Each course page is kept for the next visit.
        try (Cursor saved = app().getContentResolver().query(PalmLeafContentProvider.courseDescriptionUri,
                null, "course_id IN (?,?)", new String[]{"202", "204"}, null)) {
            // Two rows, one for each tapped course, in the course description table of the content
            // provider. Try-with-resources closes the cursor.
            assertEquals(2, saved.getCount());
        }
    }

    @Test
    public void aCourseTheAdminDeletedIsNoLongerKeptForTheNextVisit() throws Exception {
        // Only course 202 is on the user's list, as an assigned card.
        server.findUser(ASHA).add("assigned_courses", ids("202"));
        MainDrawerActivity home = home();
        RecyclerView mine = openLearningTab(home).findViewById(R.id.learning_courses_list);
        waitUntil(() -> mine.getAdapter() != null && rows(mine).contains("Handling Objections"));
        tapCard(mine, "Handling Objections");
        // The first tap stores the course page, which the deletion must later remove.
        assertEquals(CourseDetailsActvity.class.getName(), nextScreen(home).getComponent().getClassName());

        // The admin deletes the course while its card is still on screen; the next tap learns it.
        JsonArray courses = server.data().getAsJsonArray("courses");
        // Course 202 is removed from the server's catalogue while its card is still bound on
        // screen.
        for (int i = 0; i < courses.size(); i++) {
            if ("202".equals(courses.get(i).getAsJsonObject().get("course_id").getAsString())) {
                courses.remove(i);
            }
        }
        // The second tap reaches a server that no longer knows the course.
        tapCard(mine, "Handling Objections");
        // The toast text is compared with the course_deleted_admin string, so the message itself
        // is checked and not just that a toast appeared.
        waitUntil(() -> home.getString(R.string.course_deleted_admin).equals(ShadowToast.getTextOfLatestToast()));
        try (Cursor saved = app().getContentResolver().query(PalmLeafContentProvider.courseDescriptionUri,
                null, "course_id=?", new String[]{"202"}, null)) {
            // Zero rows: the page stored by the first tap is gone.
            assertEquals(0, saved.getCount());
        }
    }

    @Test
    public void downloadedCourseCardOpensItsCourseUntilTheUserLeavesIt() throws Exception {
        JsonObject asha = server.findUser(ASHA);
        // An empty completed list means course 201 is only ongoing.
        asha.add("completed_courses", new JsonArray());
        asha.add("ongoing_courses", ids("201"));
        asha.add("assigned_courses", ids("204"));
        // Downloading reopens the course page; that page is not used again, since the test returns
        // to home.
        downloadedCoursePage(coursePage(home(), "Opening a Sales Conversation"));

        // Home again: the downloaded course's card is an ongoing one and opens its page.
        MainDrawerActivity home = launchHome();
        RecyclerView mine = openLearningTab(home).findViewById(R.id.learning_courses_list);
        waitUntil(() -> mine.getAdapter() != null && rows(mine).contains("Fire Safety Basics") && rows(mine).contains("Opening a Sales Conversation"));
        // The strip labels the downloaded course with the ongoing-course title.
        assertTrue(rows(mine), rows(mine).contains(home.getString(R.string.ongoing_course_title)));
        tapCard(mine, "Opening a Sales Conversation");
        Intent opened = nextScreen(home);
        assertEquals(CourseDetailsActvity.class.getName(), opened.getComponent().getClassName());
        // The card opens course 201's page with the id as an int extra.
        assertEquals(201, opened.getIntExtra("course_id", 0));

        // Leaving it from its page takes it off the strip.
        CourseDetailsActvity page = Robolectric.buildActivity(CourseDetailsActvity.class, opened).setup().get();
        settle();
        // clickMenuItem fires the page's unenroll menu item, which asks for confirmation naming
        // the course title.
        shadowOf(page).clickMenuItem(R.id.unenroll);
        dialogSaying("Do you want to unenroll from Opening a Sales Conversation?").findViewById(R.id.tv_ok).performClick();
        // The page finishes once the confirmation is accepted.
        waitUntil(page::isFinishing);
        // The server's ongoing array is emptied, and the session no longer marks 201 as displayed.
        assertEquals(0, asha.getAsJsonArray("ongoing_courses").size());
        assertFalse(app().getSessionManager().isCourseDisplayed("201"));
        // A new home screen shows the strip as it is after leaving the course.
        RecyclerView after = openLearningTab(launchHome()).findViewById(R.id.learning_courses_list);
        waitUntil(() -> after.getAdapter() != null && rows(after).contains("Fire Safety Basics"));
        // Only the assigned course remains.
        assertFalse(rows(after), rows(after).contains("Opening a Sales Conversation"));
    }

    @Test
    public void peerUpdatesKeepTheirTextWhenMyLearningOpensOffline() throws Exception {
        // Two feed entries, from colleagues 102 and 103. Only their message texts are compared
        // later.
        peerUpdate("102", "201", "Ravi Kumar completed Opening a Sales Conversation.");
        peerUpdate("103", "202", "Lena Fischer started Handling Objections.");
        openLearningTab(home());
        // The first visit, made online, stores both updates in the session.
        waitUntil(() -> app().getSessionManager().getPeerUpdates().size() == 2);

        // Offline, the tab shows the updates it stored.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network info the app sees no connection, so the fresh home screen can
        // only show the texts it stored.
        View tab = openLearningTab(launchHome());
        RecyclerView updates = ((ViewGroup) tab.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.recycler_view);
        waitUntil(() -> updates.getAdapter() != null && rows(updates).contains("Ravi Kumar completed Opening a Sales Conversation."));
        // Both stored messages come back unchanged.
        assertTrue(rows(updates), rows(updates).contains("Lena Fischer started Handling Objections."));
    }

    @Test
    public void enrollingInASnippetCourseKeepsMyLearningsOtherCourses() throws Exception {
        // Course 202 is ongoing before the enrolment, so the test can check that it survives.
        server.findUser(ASHA).add("ongoing_courses", ids("202"));
        MainDrawerActivity home = home();
        View tab = openLearningTab(home);
        // Enrolling returns the snippet course's page.
        Activity page = enrolInTheProductRangeSnippet(tab);

        // The snippet page goes back to home after enrolling, and the new home is built from that
        // intent.
        MainDrawerActivity again = Robolectric.buildActivity(MainDrawerActivity.class, started(page, MainDrawerActivity.class)).setup().get();
        RecyclerView mine = openLearningTab(again).findViewById(R.id.learning_courses_list);
        // Both the enrolled snippet and the earlier ongoing course must be listed.
        waitUntil(() -> mine.getAdapter() != null && rows(mine).contains("The Product Range in Ten Minutes") && rows(mine).contains("Handling Objections"));
        // Course 203 is stored as an ongoing course with type "ongoing_snippet".
        assertEquals("ongoing_snippet", app().getSessionManager().getOngoingCourses().stream()
                .filter(c -> "203".equals(c.getmCourseID())).findFirst().get().getmCourseType());
    }

    @Test
    public void aSnippetCourseEnrolledRightBeforeGoingOfflineIsOnMyLearningAndOpensItsPage() throws Exception {
        server.findUser(ASHA).add("ongoing_courses", ids("202"));
        MainDrawerActivity home = home();
        View tab = openLearningTab(home);
        RecyclerView before = tab.findViewById(R.id.learning_courses_list);
        // The earlier ongoing course is shown before enrolling.
        waitUntil(() -> before.getAdapter() != null && rows(before).contains("Handling Objections"));
        Activity page = enrolInTheProductRangeSnippet(tab);
        // The intent back to home is kept but not built yet, so the network can be cut first.
        Intent back = started(page, MainDrawerActivity.class);

        // The connection drops before home shows: the course is stored, its progress row comes with the next sync.
        assertNull(app().getSessionManager().getLpView(203));
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Home is built only after the connection is gone.
        MainDrawerActivity again = Robolectric.buildActivity(MainDrawerActivity.class, back).setup().get();
        RecyclerView mine = openLearningTab(again).findViewById(R.id.learning_courses_list);
        waitUntil(() -> mine.getAdapter() != null && rows(mine).contains("The Product Range in Ten Minutes"));
        // The earlier course is still listed next to the snippet.
        assertTrue(rows(mine), rows(mine).contains("Handling Objections"));
        tapCard(mine, "The Product Range in Ten Minutes");
        Intent opened = nextScreen(again);
        assertEquals(SnippetCourseDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // The snippet page receives a serialized details object whose course id is 203.
        assertEquals(203, ((SnippetCourseDetailsPojo) opened.getSerializableExtra("snippetDetails")).getCourseid());
    }

    /** Explore's topic lists the snippet course; its row opens its page, where Enrol is tapped. Returns that page. */
    private Activity enrolInTheProductRangeSnippet(View tab) throws Exception {
        ((TabLayout) tab.findViewById(R.id.tabs)).getTabAt(1).select();
        // The explore page is pager child 1 once tab 1 is selected.
        RecyclerView topics = ((ViewGroup) tab.findViewById(R.id.viewpager)).getChildAt(1).findViewById(R.id.recycler_view);
        waitUntil(() -> topics.getAdapter() != null && rows(topics).contains("Product Knowledge"));
        // The topic card opens the browse screen for that topic.
        tapCard(topics, "Product Knowledge");
        Activity browse = open(BrowseCoursesActivity.class, tab);
        // tapCourse clicks the main_layout of the course's row.
        tapCourse(browse.findViewById(R.id.linearlayout_browse), "The Product Range in Ten Minutes");
        // The browse screen may start others first, so the snippet page is found by its class.
        Activity page = Robolectric.buildActivity(SnippetCourseDetailsActivity.class, started(browse, SnippetCourseDetailsActivity.class)).setup().get();
        // On the snippet page this layout is the Enrol button.
        page.findViewById(R.id.downloadlayout).performClick();
        return page;
    }

    @Test
    public void applyingNoFilterOrAssigningNoCourseSaysWhatIsMissing() throws Exception {
        signIn(ASHA);
        // As the explore tab's button opens it: no extras.
        Activity filter = Robolectric.buildActivity(ExploreCoursesFilterActivity.class).setup().get();
        filter.findViewById(R.id.apply_layout).performClick();
        // Applying with nothing chosen only shows the no_filter_chosen toast.
        assertEquals(filter.getString(R.string.no_filter_chosen), ShadowToast.getTextOfLatestToast());
        // No result screen is started.
        assertNull(shadowOf(filter).getNextStartedActivity());

        Intent intent = new Intent(app(), BrowseCoursesActivity.class).putExtra("IS_COURSE_ACTION", true)
                .putExtra("IS_ASSIGN_ACTION", true).putExtra("TO_ASSIGN_USERID", "102")
                .putExtra("MANAGER_ASSIGN_IDS", "204").putExtra("ALL_ASSIGN_IDS", "204");
        // The same assign intent as in the manager test, but no course is tapped.
        Activity browse = Robolectric.buildActivity(BrowseCoursesActivity.class, intent).setup().get();
        ((SearchView) browse.findViewById(R.id.searchView)).setQuery("sal", false);
        // Assign is pressed with an empty selection.
        browse.findViewById(R.id.assignLayout).performClick();
        assertEquals("Please select some courses to assign.", ShadowToast.getTextOfLatestToast());
        // The team member's server record never gains an assigned_courses field.
        assertFalse(server.findUser("ravi.kumar@northwind.example").has("assigned_courses"));
    }

    @Test
    public void courseAnalyticsShowsPeersAndEachModulesQuestions() throws Exception {
        // One completed entry for course 201 gives the colleague a score to compare.
        JsonArray done = new JsonArray();
        JsonObject entry = new JsonObject();
        entry.addProperty("course_id", "201");
        entry.addProperty("completed_on", "2026-12-01 09:00:00");
        done.add(entry);
        // The entry goes on the colleague's server record, not the signed-in user's.
        server.findUser("ravi.kumar@northwind.example").add("completed_courses", done);
        MainDrawerActivity home = home();
        // As the completed-courses list's analytics icon calls it (CompletedCoursesAdapter).
        AnalyticsLauncher.launchAnalytics(home, "COURSES", "201", "SAL-101", "Opening a Sales Conversation");
        // The analytics screen is built from the intent launchAnalytics started from home.
        AnalyticsActivity analytics = Robolectric.buildActivity(AnalyticsActivity.class, nextScreen(home)).setup().get();
        settle();

        // Compare scores opens the peer list.
        analytics.findViewById(R.id.comparescores).performClick();
        Activity peers = Robolectric.buildActivity(AnalyticsPeerActivity.class, nextScreen(analytics)).setup().get();
        ListView peerList = peers.findViewById(R.id.list);
        // The colleague who completed the course appears in the first peer row.
        assertTrue(texts(peerList.getAdapter().getView(0, null, peerList)).toString().contains("Ravi Kumar"));
        // The chart button opens the module list.
        analytics.findViewById(R.id.btn_chart).performClick();
        Activity modules = Robolectric.buildActivity(ModuleListActivity.class, nextScreen(analytics)).setup().get();
        ListView moduleList = modules.findViewById(R.id.listview_modules);
        // Course 201 has two modules.
        assertEquals(2, moduleList.getAdapter().getCount());
        View first = moduleList.getAdapter().getView(0, null, moduleList);
        assertTrue(texts(first).contains("First Impressions"));
        // The first module's list_item opens its questions.
        first.findViewById(R.id.list_item).performClick();
        Activity questions = Robolectric.buildActivity(ModulesQuestionsActivity.class, nextScreen(modules)).setup().get();
        ListView questionList = questions.findViewById(R.id.listview_modules);
        String shown = texts(questionList.getAdapter().getView(0, null, questionList)).toString();
        // The first question row shows the question text together with the option text checked
        // next.
        assertTrue(shown, shown.contains("What should the first sentence of a sales call do?"));
        assertTrue(shown, shown.contains("State why you are there"));
    }

    @Test
    public void coursePageShowsItsModuleMapAndSharesTheCourseWithTwoColleagues() throws Exception {
        JsonObject asha = server.findUser(ASHA);
        asha.add("completed_courses", new JsonArray());
        asha.add("ongoing_courses", ids("201"));
        // Course 201 is the user's only ongoing course, and its page is opened from the strip.
        CourseDetailsActvity page = coursePage(home(), "Opening a Sales Conversation");

        // The texts of the course page's module map.
        List<String> map = texts(page.findViewById(R.id.ongoind_lessionlist));
        // Each entry joins a module title and its card count with a newline, for example "First
        // Impressions", then a newline, then "2 " followed by the leaf label.
        assertTrue(map.toString(), map.contains("First Impressions\n2 " + page.getString(R.string.leaf_text))
                && map.contains("Open Questions\n2 " + page.getString(R.string.leaf_text)));
        // Progress item 4 of course 201 starts as "not started".
        assertEquals("not started", app().getSessionManager().getProgressDetail(201, 4).getStatus());

        // The share menu item starts the share screen.
        shadowOf(page).clickMenuItem(R.id.action_share);
        settle();
        // The share list is built from the intent the course page started.
        Activity share = Robolectric.buildActivity(ShareCourses.class, nextScreen(page)).setup().get();
        ListView peers = share.findViewById(R.id.listitem);
        // Each tap ticks one colleague in the list.
        tapPeer(peers, "Ravi Kumar");
        tapPeer(peers, "Lena Fischer");
        // Send posts the recommendation for both ticked colleagues.
        share.findViewById(R.id.send).performClick();
        // The first colleague's recommended_courses must gain an entry for 201 from user 101; the
        // second is checked once the first has arrived.
        waitUntil(() -> recommendedBy101(server.findUser("ravi.kumar@northwind.example"), "201"));
        assertTrue(recommendedBy101(server.findUser("lena.fischer@northwind.example"), "201"));
    }

    @Test
    public void downloadingACourseSavesAndRecordsItsContent() throws Exception {
        JsonObject asha = server.findUser(ASHA);
        asha.add("completed_courses", new JsonArray());
        asha.add("ongoing_courses", ids("201"));
        CourseDetailsActvity page = coursePage(home(), "Opening a Sales Conversation");

        // Robolectric reports no free storage on any volume unless told; a device has some.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // 1 << 20 is 1,048,576 blocks in all, and 1 << 19 is 524,288 free and available blocks,
        // half of each volume.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // The download layout opens a dialog, and its download_file button confirms the download.
        page.findViewById(R.id.downloadlayout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.download_file).performClick();
        // The download is done once the content for SAL-101 is found in the learning content
        // folder.
        waitUntil(() -> AppHelper.isFileDownloaded(AppHelper.learningContentFolder, "SAL-101", app()));
        // Two lessons are stored for course 201.
        waitUntil(() -> app().getSessionManager().getLessonDetails(201, app()).size() == 2);
        // Four learning-path items, two per lesson, matching the "2" shown for each module in the
        // map.
        assertEquals(4, app().getSessionManager().countLpItems(201));
        String[] files = new java.io.File(AppHelper.getLearningContentDir(app()), "SAL-101").list();
        // At least four files are unpacked into the course's content folder.
        assertTrue(java.util.Arrays.toString(files), files.length >= 4);
        // The server gains a learning record for 201.
        assertTrue(asha.getAsJsonObject("learning").has("201"));
    }


    /** Makes the course Asha's only ongoing one, downloads it and opens its first module from the course map. */
    private ModulesActivity firstModuleInThePlayer(String courseId, String title) throws Exception {
        // Completed courses are cleared so the given course is only ongoing.
        JsonObject asha = server.findUser(ASHA);
        asha.add("completed_courses", new JsonArray());
        asha.add("ongoing_courses", ids(courseId));
        // The returned page is the one reopened with the downloaded content.
        CourseDetailsActvity page = downloadedCoursePage(coursePage(home(), title));
        ((ViewGroup) ((ViewGroup) page.findViewById(R.id.ongoind_lessionlist)).getChildAt(0)).getChildAt(0).performClick();
        // Clicking the first row of the module map starts the player; its intent is found among
        // what the page started.
        ModulesActivity player = Robolectric.buildActivity(ModulesActivity.class, started(page, ModulesActivity.class)).setup().get();
        // The player's card pages need to be in place before a test reads them.
        settle();
        return player;
    }

    @Test
    public void playingAModulePagesItsCardsAndStoresAndSyncsEachQuizAnswer() throws Exception {
        // The server record is kept to read the synced quiz scores.
        JsonObject asha = server.findUser(ASHA);
        ModulesActivity player = firstModuleInThePlayer("201", "Opening a Sales Conversation");
        ViewPager cards = player.findViewById(R.id.cards_view_pager);
        // The first module has two cards; index 1 is the quiz.
        assertEquals(2, cards.getAdapter().getCount());
        // Moving to card 1 lets its page and script interface be created.
        cards.setCurrentItem(1);
        settle();

        // Submitting with no option picked asks for one and stores nothing.
        answer(cards, 1, null);
        // With no option picked, the only result is the Please_select_option toast.
        assertEquals(player.getString(R.string.Please_select_option), ShadowToast.getTextOfLatestToast());
        // No answer is stored for the quiz card with id 3.
        assertFalse(app().getSessionManager().isAssessmentAnswered("201", "1", "3"));
        // The choice is passed as "q:opt1", and the server later records it as "opt1".
        answer(cards, 1, "q:opt1");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Your answer is wrong"));
        // The answer reaches the server only when this sync runs.
        sync(player, 335);
        waitUntil(() -> quizScore(asha, "3") != null);
        assertEquals("opt1", quizScore(asha, "3").get("option_selected").getAsString());
        // A wrong answer scores "0", so the course total stays 0.
        assertEquals("0", quizScore(asha, "3").get("score").getAsString());
        assertEquals(0, app().getSessionManager().getTotalPoints("201"));
        // Answering the card marks progress item 1 as completed.
        assertEquals("completed", app().getSessionManager().getProgressDetail(201, 1).getStatus());
        // The module's summary, then the course page opens the next module.
        ShadowDialog.getLatestDialog().findViewById(R.id.cross_layout).performClick();
        // Closing the result dialog shows the module's summary dialog.
        settle();
        List<String> summary = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The summary shows 0 correct answers.
        assertTrue(summary.toString(), summary.contains("0" + player.getString(R.string.correct_ans)));
        // Closing the summary starts the course page from the player, and that page starts the
        // next module.
        ShadowDialog.getLatestDialog().findViewById(R.id.cross_layout).performClick();
        CourseDetailsActvity back = Robolectric.buildActivity(CourseDetailsActvity.class, started(player, CourseDetailsActvity.class)).setup().get();
        ModulesActivity next = Robolectric.buildActivity(ModulesActivity.class, started(back, ModulesActivity.class)).setup().get();
        settle();
        ViewPager nextCards = next.findViewById(R.id.cards_view_pager);
        // Card 1 of the next module is its quiz.
        nextCards.setCurrentItem(1);
        settle();

        // "opt3" is the correct option here.
        answer(nextCards, 1, "q:opt3");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Your answer is correct"));
        // The answer is uploaded with a card-answer sync, as before.
        sync(next, 335);
        waitUntil(() -> quizScore(asha, "6") != null);
        // The correct answer scores 20 on the server for card 6.
        assertEquals("20", quizScore(asha, "6").get("score").getAsString());
        // The total is 0 + 20 = 20.
        assertEquals(20, app().getSessionManager().getTotalPoints("201"));
        // Progress item 4 holds the 20 points.
        assertEquals("20", app().getSessionManager().getProgressDetail(201, 4).getPoints());
        // Both modules are done, so the course reaches 100.
        assertEquals(100, app().getSessionManager().getCourseProgress("201"));
    }

    @Test
    public void aModuleOpensWithoutItsMenuUntilTheSettingsButtonIsTapped() throws Exception {
        ModulesActivity player = firstModuleInThePlayer("201", "Opening a Sales Conversation");
        // No popup window has been shown when the module opens.
        assertNull(shadowOf(app()).getLatestPopupWindow());

        // The settings image sits in the action bar's custom view; clicking it shows the popup.
        player.getSupportActionBar().getCustomView().findViewById(R.id.settingmoduleimg).performClick();
        assertTrue(shadowOf(app()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void gameCourseFromMyLearningIsDownloadedAndPlayedToAPassingScore() throws Exception {
        JsonObject asha = server.findUser(ASHA);
        // Game course 207 is ongoing, and 202 is assigned next to it.
        asha.add("ongoing_courses", ids("207"));
        asha.add("assigned_courses", ids("202"));
        MainDrawerActivity home = home();
        RecyclerView mine = openLearningTab(home).findViewById(R.id.learning_courses_list);
        // Two cards: the game and the assigned course.
        waitUntil(() -> mine.getAdapter() != null && mine.getAdapter().getItemCount() == 2);
        assertTrue(rows(mine), rows(mine).contains("The Objection Match") && rows(mine).contains("Handling Objections"));

        // downloadedGame opens the game from its details screen and returns the game screen.
        GameContentModuleActivitry game = downloadedGame(home, "The Objection Match");
        // The game's page from the zip is found and shown (the "file not found" text is hidden).
        assertEquals(View.GONE, game.findViewById(R.id.filenotfound_tv).getVisibility());
        // The page reports its result by navigating to a js: URL (Robolectric runs no script).
        play(game, "70");

        // 70 points are stored. 70 is at or above the pass mark of 60, so the course is completed.
        assertEquals(70, app().getSessionManager().getCoursePoints("207"));
        assertTrue(app().getSessionManager().isCourseCompleted("207"));
        // A game-score sync sends the result.
        sync(game, 334);
        waitUntil(() -> asha.getAsJsonObject("learning").getAsJsonObject("207").has("game_score"));
        assertEquals(70, asha.getAsJsonObject("learning").getAsJsonObject("207").get("game_score").getAsInt());
        // The id is matched with its quotes, so an id such as "2070" cannot match.
        assertTrue(asha.getAsJsonArray("completed_courses").toString().contains("\"207\""));
        // Once the learning time is sent too, the game's analytics open with the score the stand-in agrees on.
        Intent[] hours = new Intent[1];
        // Each started service is pulled in turn until the learning-hour one appears; any others
        // pulled on the way are dropped. The array holds the result because a lambda can only
        // capture effectively final variables.
        waitUntil(() -> {
            Intent next = shadowOf(game).getNextStartedService();
            if (next != null && LearningHourDataSyncService.class.getName().equals(next.getComponent().getClassName())) {
                hours[0] = next;
            }
            return hours[0] != null;
        });
        // Running the learning-hour upload is what lets the analytics screen start.
        Robolectric.buildIntentService(LearningHourDataSyncService.class, hours[0]).create().handleIntent();
        Intent analytics = started(game, AnalyticsActivity.class);
        // The analytics screen gets the course id as a string extra.
        assertEquals("207", analytics.getStringExtra("course_id"));
        // Leaving the analytics asks for a review of the game's own course.
        AnalyticsActivity shown = Robolectric.buildActivity(AnalyticsActivity.class, analytics).setup().get();
        // Leaving the analytics starts the review screen.
        shown.onBackPressed();
        // The review is for the game's own course code, GAM-100.
        assertEquals("GAM-100", started(shown, WriteReviewActivity.class).getStringExtra("course_code"));
        // Back from the played game closes it; its completion is not handled twice.
        game.onBackPressed();
        // Back from the game finishes it.
        assertTrue(game.isFinishing());
    }

    @Test
    public void gameScoreBelowThePassMarkIsKeptAsNotReachedAndCompletesNothing() throws Exception {
        JsonObject asha = server.findUser(ASHA);
        asha.add("ongoing_courses", ids("207"));
        // The same download path is used as in the passing game test.
        GameContentModuleActivitry game = downloadedGame(home(), "The Objection Match");

        // The pass mark is 60% of the game's 100 points.
        play(game, "40");
        // 40 is below the pass mark of 60, so the score is stored as unsynced with the
        // below-threshold flag "T".
        List<GameSyncDataPojo> stored = app().getSessionManager().getUnsyncedGames();
        assertEquals(1, stored.size());
        assertEquals("40", stored.get(0).getGame_points());
        assertEquals("T", stored.get(0).getGam_below_threshold());
        // The game stays on screen; nothing is completed, synced or opened.
        assertFalse(game.isFinishing());
        // The game's WebView is still visible.
        assertEquals(View.VISIBLE, game.findViewById(R.id.smallflashcard_image).getVisibility());
        // No screen is started.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertFalse(app().getSessionManager().isCourseCompleted("207"));
        // Every service started so far is pulled; none may be the sync service.
        for (Intent service; (service = shadowOf(game).getNextStartedService()) != null; ) {
            assertFalse(service.toString(), SynchronizeDataService.class.getName().equals(service.getComponent().getClassName()));
        }
        // Once a score is stored, a later result of the page is not taken.
        play(game, "90");
        // The first stored score of 40 is kept, and the later 90 is not taken.
        assertEquals("40", app().getSessionManager().getUnsyncedGames().get(0).getGame_points());
        assertFalse(app().getSessionManager().isCourseCompleted("207"));
        // The server has no game score and no completion for 207.
        assertFalse(asha.getAsJsonObject("learning").getAsJsonObject("207").has("game_score"));
        assertFalse(asha.getAsJsonArray("completed_courses").toString().contains("\"207\""));
    }

    @Test
    public void notPostingABelowPassGameScoreSyncsItWithoutOpeningAReviewOnTop() throws Exception {
        JsonObject asha = server.findUser(ASHA);
        asha.add("ongoing_courses", ids("207"));
        // The game is played to 40, below the pass mark.
        GameContentModuleActivitry game = downloadedGame(home(), "The Objection Match");
        play(game, "40");
        // As the analytics screen leaves the flag for a course below its threshold; the user leaves and comes back.
        MlearningApplication.syncFlag = true;
        // Pausing and then resuming with syncFlag set makes the game screen offer to post the
        // score.
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnPause(game);
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnResume(game);
        // "Do not post" is chosen, and then yes on the confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.donot_post_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnyes).performClick();
        settle();

        // The completion is synced (its analytics follow); no review screen opens over it.
        assertFalse(game.isFinishing());
        // No review or other screen is started on top of the game.
        assertNull(shadowOf(game).getNextStartedActivity());
        // The below-pass score still goes out with a game-score sync.
        sync(game, 334);
        waitUntil(() -> asha.getAsJsonObject("learning").getAsJsonObject("207").has("game_score"));
        // The server records the score of 40.
        assertEquals(40, asha.getAsJsonObject("learning").getAsJsonObject("207").get("game_score").getAsInt());
    }

    @Test
    public void gameDetailsTheServerRefusesCloseTheSpinnerAndSaySo() throws Exception {
        // Game course 207 is the user's ongoing course.
        server.findUser(ASHA).add("ongoing_courses", ids("207"));
        MainDrawerActivity home = home();
        RecyclerView mine = openLearningTab(home).findViewById(R.id.learning_courses_list);
        waitUntil(() -> mine.getAdapter() != null && rows(mine).contains("The Objection Match"));
        // Every lpExportV7 request now gets a 503 with an empty JSON body.
        server.onSwitch("lpExportV7", request -> BackendServer.Reply.json(503, new JsonObject()));
        tapCard(mine, "The Objection Match");
        // The details screen is built from the intent the card tap started.
        GamesDetailsActivity details = Robolectric.buildActivity(GamesDetailsActivity.class, nextScreen(home)).setup().get();

        String error = details.getString(R.string.something_wrong_msg);
        // An alert must show the something_wrong_msg text; String.valueOf turns its CharSequence
        // message into text for the comparison.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && error.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // No dialog that is still showing may contain the progress spinner image.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing() && dialog.findViewById(R.id.iv_custom_prog) != null);
        }
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Taps the game course on home's learning tab, downloads it from its details screen; returns the game screen. */
    private GameContentModuleActivitry downloadedGame(MainDrawerActivity home, String title) throws Exception {
        // The game card is found by its title once the strip has loaded.
        RecyclerView mine = openLearningTab(home).findViewById(R.id.learning_courses_list);
        waitUntil(() -> mine.getAdapter() != null && rows(mine).contains(title));
        tapCard(mine, title);
        // The details screen is built from the intent the card tap started.
        GamesDetailsActivity details = Robolectric.buildActivity(GamesDetailsActivity.class, nextScreen(home)).setup().get();
        // As the user waits for the spinner: the content's sizes, which the download needs, come with the export details.
        java.lang.reflect.Field course = GamesDetailsActivity.class.getDeclaredField("courseDetail");
        // setAccessible lets the test read the courseDetail field whatever its access.
        course.setAccessible(true);
        // The zip size is polled until it is a valid string. An IllegalAccessException is rethrown
        // as an AssertionError so the test fails.
        waitUntil(() -> {
            try {
                return AppHelper.isValidString(((CourseDescriptionDetailPojo) course.get(details)).getCourse_zip_Size());
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // The details screen shows the tapped game's title.
        assertEquals(title, ((TextView) details.findViewById(R.id.course_name_textView)).getText().toString());
        // Robolectric reports no free storage on any volume unless told; a device has some.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // Both volumes get 524,288 of 1,048,576 blocks free, so the storage check lets the
        // download go ahead.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // The download layout opens the confirm dialog, and download_file accepts it.
        details.findViewById(R.id.downloadlayout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.download_file).performClick();
        // The game screen is found among the screens the details screen started.
        GameContentModuleActivitry game = Robolectric.buildActivity(GameContentModuleActivitry.class,
                started(details, GameContentModuleActivitry.class)).setup().get();
        settle();
        return game;
    }

    /** The game page's result message with this score, as the page sends it when the game ends. */
    private static void play(GameContentModuleActivitry game, String score) {
        // The game page is the WebView with id smallflashcard_image.
        WebView page = game.findViewById(R.id.smallflashcard_image);
        // The WebView client's shouldOverrideUrlLoading is called directly with a js: URL carrying
        // JSON; for the score "70" the URL is js:{"score":"70","completed":"true"}.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "js:{\"score\":\"" + score + "\",\"completed\":\"true\"}");
        // The screen's handling of the result must finish before a test checks it.
        settle();
    }


    /** Downloads the course from its page; returns the page as it reopens itself with the content. */
    private CourseDetailsActvity downloadedCoursePage(CourseDetailsActvity page) throws InterruptedException {
        // Robolectric reports no free storage on any volume unless told; a device has some.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // Both the external storage and the data directory are given free blocks before the
        // download is confirmed.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        page.findViewById(R.id.downloadlayout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.download_file).performClick();
        // After the download the page starts itself again, and that new instance is built and
        // returned.
        CourseDetailsActvity again = Robolectric.buildActivity(CourseDetailsActvity.class, started(page, CourseDetailsActvity.class)).setup().get();
        settle();
        return again;
    }

    /** The first screen of this type the activity starts, skipping others it starts before. */
    private static Intent started(Activity from, Class<?> type) throws InterruptedException {
        // Started screens are read in order until one of the wanted class turns up; any others
        // read on the way are dropped.
        while (true) {
            Intent next = nextScreen(from);
            if (type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
    }

    /** Picks an option (if any) on the card's page and taps its submit button, as the page's script calls the app. */
    private static void answer(ViewPager cards, int position, String choice) throws Exception {
        // The adapter keys its fragments by the position as a string, so card 1 is found under
        // "1".
        CardFragment card = ((ModulePagerAdapter) cards.getAdapter()).fragmentsByPosition.get(String.valueOf(position));
        // The card's WebView has a script interface registered under the name "Android", which is
        // what the page's script calls.
        Object page = shadowOf((WebView) card.getView().findViewById(R.id.smallflashcard_image)).getJavascriptInterface("Android");
        if (choice != null) {
            // showToast with the choice is the call that selects an option; with a null choice
            // nothing is selected.
            page.getClass().getMethod("showToast", String.class).invoke(page, choice);
        }
        // actionButtonClicked submits the card, as the page's submit button would.
        page.getClass().getMethod("actionButtonClicked").invoke(page);
        settle();
    }

    /** Runs the upload of this sync type (335 a card's answer, 334 a game's score) that the screen started. */
    private static void sync(Activity player, int syncType) {
        Intent service;
        // Started services are pulled in order; those of other types are discarded, and only the
        // first match is run.
        while ((service = shadowOf(player).getNextStartedService()) != null) {
            // An intent without the syncType extra reads as 0, so it never matches.
            if (service.getIntExtra("syncType", 0) == syncType) {
                Robolectric.buildIntentService(SynchronizeDataService.class, service).create().handleIntent();
                return;
            }
        }
        // Fails when no started service has the wanted type.
        throw new AssertionError("no sync " + syncType);
    }

    /** The stand-in's record of the user's answer to a card of course 201, or null. */
    private static JsonObject quizScore(JsonObject user, String cardId) {
        JsonObject learning = user.getAsJsonObject("learning");
        // Returns null when there is no learning record or no entry for 201; otherwise it returns
        // the card's entry in scores, which may itself be null.
        return learning == null || !learning.has("201") ? null
                : learning.getAsJsonObject("201").getAsJsonObject("scores").getAsJsonObject(cardId);
    }

    /** A colleague's entry in the stand-in's learning feed, as its course events add one. */
    private void peerUpdate(String userId, String courseId, String message) {
        JsonObject event = new JsonObject();
        // The event's id is set to the colleague's user id as well.
        event.addProperty("id", userId);
        event.addProperty("user_id", userId);
        event.addProperty("type", "course_started");
        event.addProperty("course_id", courseId);
        // The message is the text the updates page shows.
        event.addProperty("message", message);
        event.addProperty("created", "2026-12-01 09:00:00");
        // The event is appended to the server's learning_events array.
        BackendServer.array(server.data(), "learning_events").add(event);
    }

    /**
     * Builds a JsonArray of the ids as strings, in argument order. With no arguments it is empty.
     */
    private static JsonArray ids(String... ids) {
        JsonArray a = new JsonArray();
        for (String id : ids) {
            a.add(id);
        }
        return a;
    }

    /** Signs in and opens home as the launcher does. */
    private MainDrawerActivity home() throws InterruptedException {
        // Signs in the user the tests seed, then launches home.
        signIn(ASHA);
        MainDrawerActivity home = launchHome();
        // Home's tabs must be in place before a test selects one.
        settle();
        return home;
    }

    /** Taps home's learning tab; returns the tab's view. */
    static View openLearningTab(MainDrawerActivity home) {
        // The learning tab is found by its title text, not by its position.
        TabLayout tabs = home.findViewById(R.id.home_tabs);
        ViewPager pager = home.findViewById(R.id.home_pager);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (home.getString(R.string.learning_updates).equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                tabs.getTabAt(i).select();
                settle();
                // Returns the view of the fragment at that index in home's tab pager.
                return ((MainDrawerActivity.TabPagerAdapter) pager.getAdapter()).getFragmentAt(i).getView();
            }
        }
        // Fails if no tab carries the learning_updates title.
        throw new AssertionError("no learning tab");
    }

    /** The started activity the view's screen asked for, built and shown. */
    private static <T extends Activity> T open(Class<T> type, View from) {
        // The view's context is cast to the activity that started the next screen, so the view
        // must belong to an activity.
        Intent next = shadowOf((Activity) from.getContext()).getNextStartedActivity();
        // The started screen must be of the expected type.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The screen is built from the started intent.
        T screen = Robolectric.buildActivity(type, next).setup().get();
        settle();
        return screen;
    }

    /** Taps the row ("layout") of a list that shows this text. */
    private static void tapRow(ListView list, String text) {
        // Each row is built fresh with getView(i, null, list), so rows off screen can be checked
        // too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                // The click goes to the row's "layout" child, which holds the click listener.
                row.findViewById(R.id.layout).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The group headers and course rows of a grouped course list. */
    static String groups(ExpandableListView list) {
        // Group headers are built as expanded, followed by each group's child rows, all flattened
        // into one list of texts.
        List<String> out = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            out.addAll(texts(adapter.getGroupView(g, true, null, list)));
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                out.addAll(texts(adapter.getChildView(g, c, false, null, list)));
            }
        }
        return out.toString();
    }

    /** Taps the course row with this title in a grouped course list. */
    static void tapCourse(ExpandableListView list, String title) {
        // Only child rows are searched; group headers are skipped.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                if (texts(row).contains(title)) {
                    // main_layout is the clickable part of a course row.
                    row.findViewById(R.id.main_layout).performClick();
                    return;
                }
            }
        }
        // Fails if no course row shows the title.
        throw new AssertionError("no course " + title);
    }

    /** Taps done on the review screen and OK on its confirmation. */
    private static void submit(Activity write) {
        // Done opens a confirmation dialog whose text is the delete_info string.
        write.findViewById(R.id.done).performClick();
        dialogSaying(write.getString(R.string.delete_info)).findViewById(R.id.tv_ok).performClick();
    }

    /** The shown message dialog with this text. */
    private static Dialog dialogSaying(String text) {
        // Only dialogs that are showing and whose display_tv has exactly this text match.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.display_tv);
            if (dialog.isShowing() && message != null && text.equals(message.getText().toString())) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog saying " + text);
    }

    /** The stand-in's review of the course by the signed-in user (101), or null. */
    private JsonObject review(String courseId) {
        // Scans the server's reviews array for course and user 101. Returns the first match, or
        // null.
        for (JsonElement e : server.data().getAsJsonArray("reviews")) {
            JsonObject r = e.getAsJsonObject();
            if (courseId.equals(r.get("course_id").getAsString()) && "101".equals(r.get("user_id").getAsString())) {
                return r;
            }
        }
        return null;
    }

    /** Taps the card with this title in home's course strip. */
    private static void tapCard(RecyclerView list, String title) {
        // A view holder is created and bound for each position, as the list would, so a card off
        // screen can still be tapped.
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (texts(holder.itemView).contains(title)) {
                // Clicking main_layout of the bound holder runs the listener the adapter attached
                // while binding.
                holder.itemView.findViewById(R.id.main_layout).performClick();
                return;
            }
        }
        throw new AssertionError("no card " + title);
    }

    /** The texts of every row of a list, each bound as the list binds it. */
    private static String rows(RecyclerView list) {
        // Each position is bound into a new holder and its texts collected; the joined list is
        // what the tests search.
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.addAll(texts(holder.itemView));
        }
        return out.toString();
    }

    /** Taps the course card with this title on home's learning tab; returns its course page. */
    private CourseDetailsActvity coursePage(MainDrawerActivity home, String title) throws InterruptedException {
        // The card is awaited by title, because the strip fills after home loads its data.
        RecyclerView mine = openLearningTab(home).findViewById(R.id.learning_courses_list);
        waitUntil(() -> mine.getAdapter() != null && rows(mine).contains(title));
        tapCard(mine, title);
        // The course page is built from the intent home started for the card.
        CourseDetailsActvity page = Robolectric.buildActivity(CourseDetailsActvity.class, nextScreen(home)).setup().get();
        settle();
        return page;
    }

    /** Ticks the colleague with this name in the share list. */
    private static void tapPeer(ListView list, String name) {
        // Each row is built fresh through the adapter.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(name)) {
                // Clicking item_viewlayout ticks the colleague.
                row.findViewById(R.id.item_viewlayout).performClick();
                return;
            }
        }
        throw new AssertionError("no colleague " + name);
    }

    private static boolean recommendedBy101(JsonObject user, String courseId) {
        // A missing recommended_courses field counts as an empty array, so the result is false.
        for (JsonElement e : user.has("recommended_courses") ? user.getAsJsonArray("recommended_courses") : new JsonArray()) {
            // A match needs both the course id and "101" in the by field.
            if (courseId.equals(e.getAsJsonObject().get("course_id").getAsString()) && "101".equals(e.getAsJsonObject().get("by").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The app instance whose session store the tests read.
     */
    private static MlearningApplication app() {
        return MlearningApplication.getInstance();
    }

    @Test
    public void finishingTheLastModuleCompletesTheCourseSyncsItAndAsksForAReview() throws Exception {
        // Course 202 is played here. Its two modules each end in a quiz, and finishing both
        // completes the course.
        JsonObject asha = server.findUser(ASHA);
        ModulesActivity player = firstModuleInThePlayer("202", "Handling Objections");
        ViewPager cards = player.findViewById(R.id.cards_view_pager);
        // The course page's own syncs are not the player's.
        shadowOf(player).clearStartedServices();
        // Card 0 is answered with "opt2" and uploaded before the next card.
        answer(cards, 0, "q:opt2");
        sync(player, 335);
        // Closing the result dialog before moving on lets the next card be shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.cross_layout).performClick();
        cards.setCurrentItem(1);
        settle();
        // Answering card 1 is the last step of the course.
        answer(cards, 1, "q:opt1");
        sync(player, 335);
        ShadowDialog.getLatestDialog().findViewById(R.id.cross_layout).performClick();
        settle();

        // Both cards answered bring course 202 to 100.
        assertEquals(100, app().getSessionManager().getCourseProgress("202"));
        assertTrue(app().getSessionManager().isCourseCompleted("202"));
        // The 333 sync is the one whose upload puts 202 on the server's completed list.
        sync(player, 333);
        // The id is matched with its quotes, so a longer id cannot match.
        waitUntil(() -> asha.getAsJsonArray("completed_courses").toString().contains("\"202\""));
        // Once the learning time is sent too, the course (whose analytics are off) asks for a review.
        Intent[] hours = new Intent[1];
        // Each polled intent is stored in the array as the condition runs, and polling goes on
        // until it is the learning-hour service.
        waitUntil(() -> (hours[0] = shadowOf(player).getNextStartedService()) != null
                && LearningHourDataSyncService.class.getName().equals(hours[0].getComponent().getClassName()));
        // The learning-hour upload must run before the review screen is started.
        Robolectric.buildIntentService(LearningHourDataSyncService.class, hours[0]).create().handleIntent();
        // The course's analytics are off, so a review for SAL-210 is asked for instead.
        assertEquals("SAL-210", started(player, WriteReviewActivity.class).getStringExtra("course_code"));
    }
}
