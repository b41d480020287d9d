/*
 * Robolectric tests that drive the learning screens end to end: rating the app, completed courses,
 * certificates and points, notes, bookmarks, snippet courses and their reminders, global search,
 * card sharing, a conversational lesson and flash cards. Each test seeds the JSON held by `server`
 * through user(), learning() and array(), signs in, opens screens from drawer entries or
 * hand-built intents, clicks their views, and then checks the screen (rows, toasts, dialogs)
 * together with the server JSON or the session manager. Tests that seed server data do it before
 * signing in and opening home. open() asserts that each intent targets the expected class before
 * it builds the activity, and rows() turns a list into the texts its adapter binds.
 */
package com.telvero.ml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvero.ml.activities.AllSnippetsListActivity;
import com.telvero.ml.activities.AssignedOngoingListActivity;
import com.telvero.ml.activities.BookmarkModuleShowActivity;
import com.telvero.ml.activities.BookmarksCoursesActvity;
import com.telvero.ml.activities.BookmarksModulesActvity;
import com.telvero.ml.activities.CardFragment;
import com.telvero.ml.activities.CardShareActivity;
import com.telvero.ml.activities.CertificateActivity;
import com.telvero.ml.activities.CompletedCoursesActvity;
import com.telvero.ml.activities.CourseDetailsActvity;
import com.telvero.ml.activities.MakeANoteActivity;
import com.telvero.ml.activities.ModulesActivity;
import com.telvero.ml.activities.NewFlashScreenActivity;
import com.telvero.ml.activities.NewLearningActivity;
import com.telvero.ml.activities.NotesActvity;
import com.telvero.ml.activities.NotificationForHtmlActivity;
import com.telvero.ml.activities.NotesContentActvity;
import com.telvero.ml.activities.NotesModuleActvity;
import com.telvero.ml.activities.PointsBreakUpActvity;
import com.telvero.ml.activities.RateTheAppActivity;
import com.telvero.ml.activities.SearchActivity;
import com.telvero.ml.activities.SearchResultActivity;
import com.telvero.ml.activities.SnippeSettingstActivity;
import com.telvero.ml.activities.SnippetCourseDetailsActivity;
import com.telvero.ml.activities.WriteReviewActivity;
import com.telvero.ml.adapters2.ModulePagerAdapter;
import com.telvero.ml.dbpojo.ProfileRecordPojo;
import com.telvero.ml.pojo.CardShareGroupListPojo;
import com.telvero.ml.pojo.SnippetSettingsPojo;
import com.telvero.ml.snippet.SnippetCourseDetailsLoader;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.fcmservices.ComvivaFirebaseMessagingService;
import com.telvero.ml.services.SynchronizeDataService;

import backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The learning tools a user opens from home, against the backend stand-in. */
public class CourseToolsTest extends AppTestBase {

    /**
     * Two ratings are clicked one after the other before submit. The checks cover the local
     * "rateapp" flag, the toast and the server's app_rating, so the screen has to both store the
     * rating and upload it.
     */
    @Test
    public void ratingTheAppFromTheDrawerReachesTheServer() throws Exception {
        MainDrawerActivity home = home();
        // drawer() supplies the intent that the "Rate App" entry fires, and open() fails unless
        // that intent targets RateTheAppActivity.
        Activity rate = open(drawer(home, "Rate App"), RateTheAppActivity.class);

        rate.findViewById(R.id.average_rb).performClick();
        rate.findViewById(R.id.excellent_rb).performClick();
        rate.findViewById(R.id.ratetheapp).performClick();

        // The flag is read from the default shared preferences of the rating screen. Waiting for
        // it to read "1" makes the toast and server checks run only after the save has happened.
        waitUntil(() -> "1".equals(PreferenceManager.getDefaultSharedPreferences(rate).getString("rateapp", null)));
        assertEquals("Thank you for rating the app", ShadowToast.getTextOfLatestToast());
        assertEquals("1", user(ASHA).get("app_rating").getAsString());
    }

    /**
     * Course 202 is made completed by giving its learning state an item "2" with status
     * "completed" and by listing 202 as ongoing. The test then expects it on Completed Courses, on
     * Certificates and in the points breakdown.
     */
    @Test
    public void completedCoursesCertificatesAndPointsComeFromTheServer() throws Exception {
        JsonObject done = new JsonObject();
        done.addProperty("status", "completed");
        // learning() creates the course state with an empty "items" object on first use, so
        // getAsJsonObject("items") cannot return null here.
        learning(ASHA, "202").getAsJsonObject("items").add("2", done);
        array(user(ASHA), "ongoing_courses").add("202");
        MainDrawerActivity home = home();

        // The controller is kept instead of only the activity, so the same list screen can be
        // paused and resumed later in the test.
        ActivityController<CompletedCoursesActvity> completed = Robolectric.buildActivity(CompletedCoursesActvity.class,
                drawer(home, home.getString(R.string.completed_courses))).setup();
        ListView courses = completed.get().findViewById(R.id.completed_course_lv);
        // rows() calls getAdapter() without a null check, so the wait for an adapter has to come
        // before any read of the rows.
        waitUntil(() -> courses.getAdapter() != null);
        // Using the joined row texts as the failure message shows everything the list held when
        // the title is missing.
        assertTrue(rows(courses).toString(), rows(courses).toString().contains("Opening a Sales Conversation"));
        // One completed course in the session manager shows that the list's data also reached
        // local storage, not only the screen.
        assertEquals(1, app().getSessionManager().getCompletedCourses().size());
        // A review written from the course's page leaves its row whole when the list shows again: title, and a tap opens it.
        Activity write = open(new Intent(app(), WriteReviewActivity.class).putExtra("hide_back_button", true).putExtra("course_code", "SAL-101")
                .putExtra("course_id", "201").putExtra("from_review", "completedList"), WriteReviewActivity.class);
        // good_os is the rating option chosen on the review screen before Done.
        write.findViewById(R.id.good_os).performClick();
        write.findViewById(R.id.done).performClick();
        // Saving raises a dialog, and its tv_ok has to be clicked. The test then waits for
        // isFinishing, so the list is resumed only after the review screen has closed.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        waitUntil(write::isFinishing);
        // Pausing and resuming the same controller matches a return from the review screen. After
        // it, the row still has to carry its title, and its click still has to open
        // CourseDetailsActvity.
        completed.pause().resume();
        assertTrue(rows(courses).toString(), rows(courses).toString().contains("Opening a Sales Conversation"));
        // getView(0, null, ...) binds a fresh view for position 0. Clicking its main_layout is
        // what a tap on that row triggers.
        courses.getAdapter().getView(0, null, courses).findViewById(R.id.main_layout).performClick();
        assertEquals(CourseDetailsActvity.class.getName(), nextScreen(completed.get()).getComponent().getClassName());

        Activity certificates = open(drawer(home, "Certificates"), CertificateActivity.class);
        ListView list = certificates.findViewById(R.id.certificate_courses_lv);
        // Both conditions are waited on, so the single certificate row is known to be in place
        // before its text is read.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(rows(list).toString(), rows(list).toString().contains("Opening a Sales Conversation"));
        assertEquals(1, app().getSessionManager().getCertificates().size());

        // The points screen is built without an intent, unlike the drawer screens above.
        Activity points = Robolectric.buildActivity(PointsBreakUpActvity.class).setup().get();
        RecyclerView rows = points.findViewById(R.id.points_breakup);
        waitUntil(() -> rows.getAdapter() != null);
        // settle() runs after the adapter appears, so the two rows are read from the data the
        // screen finally binds.
        settle();
        String shown = rows(rows).toString();
        // Two breakdown entries are expected, and one of them must name the course seeded as
        // completed.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertTrue(shown, shown.contains("Handling Objections"));
    }

    @Test
    public void assignedAndOngoingCoursesListFromTheDrawer() throws Exception {
        // Course 202 is assigned and course 204 is ongoing on the server, and the drawer list has
        // to show both titles.
        array(user(ASHA), "assigned_courses").add("202");
        array(user(ASHA), "ongoing_courses").add("204");
        MainDrawerActivity home = home();
        // The learning tab is opened, and its strip is waited on until it holds at least two
        // courses. Only then is the drawer list opened, and that list is read without any wait.
        learningTab(home);
        RecyclerView strip = home.findViewById(R.id.learning_courses_list);
        waitUntil(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() >= 2);

        Activity list = open(drawer(home, home.getString(R.string.assigned_ongoing_header)), AssignedOngoingListActivity.class);

        RecyclerView rows = list.findViewById(R.id.likes_list);
        String shown = rows(rows).toString();
        assertTrue(shown, shown.contains("Handling Objections"));
        assertTrue(shown, shown.contains("Fire Safety Basics"));
    }

    /**
     * Without seeded courses, the list screen has to show no_likes_view with the no_res_found text
     * rather than an empty list.
     */
    @Test
    public void anEmptyAssignedAndOngoingListSaysNothingIsFound() throws Exception {
        MainDrawerActivity home = home();
        Activity list = open(drawer(home, home.getString(R.string.assigned_ongoing_header)), AssignedOngoingListActivity.class);
        TextView empty = list.findViewById(R.id.no_likes_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(list.getString(R.string.no_res_found), empty.getText().toString());
    }

    /**
     * Three completed courses are expected: 201 from the existing server data, plus 202 and 204
     * added here. The course page asks for a review only while none exists: it never asks for 201,
     * stops asking for 202 once one is written, stops for 204 after an offline review, and neither
     * prompt returns after a pull to refresh.
     */
    @Test
    public void aCompletedCourseAsksForItsReviewOnlyUntilOneIsWrittenOnlineOrOffline() throws Exception {
        // Completed on the server and never downloaded here: 202 and 204 unreviewed, 201 reviewed on another phone.
        for (String id : new String[]{"202", "204"}) {
            // Each added entry carries only course_id and completed_on, the form of a course
            // completed elsewhere.
            JsonObject done = new JsonObject();
            done.addProperty("course_id", id);
            done.addProperty("completed_on", "2026-12-01 09:00:00");
            array(user(ASHA), "completed_courses").add(done);
        }
        // 204 as a course of cards, whose page is the course page.
        for (JsonElement course : server.data().getAsJsonArray("courses")) {
            // The objects returned by server.data() are the live JSON, so setting vehicle_code
            // here changes what later server replies carry for course 204.
            if ("204".equals(text(course.getAsJsonObject(), "course_id"))) {
                course.getAsJsonObject().addProperty("vehicle_code", "COURSES");
            }
        }
        MainDrawerActivity home = home();
        ActivityController<CompletedCoursesActvity> completed = Robolectric.buildActivity(CompletedCoursesActvity.class,
                drawer(home, home.getString(R.string.completed_courses))).setup();
        ListView courses = completed.get().findViewById(R.id.completed_course_lv);
        // The count of 3 is 201 plus the two courses added above. The rows are read only once all
        // three are bound.
        waitUntil(() -> courses.getAdapter() != null && courses.getAdapter().getCount() == 3);
        // reviewAsked() returns null when the course page starts anything other than
        // WriteReviewActivity, or starts nothing.
        assertNull(reviewAsked(completed, "Opening a Sales Conversation"));

        writeReview(reviewAsked(completed, "Handling Objections"));
        // Asked a second time for the same course, the page must no longer open the review screen.
        assertNull(reviewAsked(completed, "Handling Objections"));

        // The connection drops while the review screen shows: the review is kept on the phone.
        Intent review = reviewAsked(completed, "Fire Safety Basics");
        // The current network info is kept so it can be restored after the offline save.
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(connectivity);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // A null active network makes the review screen save without a connection. Restoring the
        // network right after the save lets the later refresh reach the server.
        network.setActiveNetworkInfo(null);
        writeReview(review);
        network.setActiveNetworkInfo(connected);
        // The review kept locally while offline already stops the page from asking for it.
        assertNull(reviewAsked(completed, "Fire Safety Basics"));

        // A pull to refresh: the list's refresh listener, as the swipe layout calls it.
        SwipeRefreshLayout swipe = completed.get().findViewById(R.id.swipe_refresh_layout);
        // SwipeRefreshLayout offers no getter for its listener, so reflection reads the private
        // mListener field. If the support library names the field differently, getDeclaredField
        // throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Setting refreshing to true first means the wait on !isRefreshing below ends only after
        // the listener's own work turns it off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitUntil(() -> !swipe.isRefreshing());
        // The resume after the refresh rebuilds the list from whatever the refresh stored. Neither
        // reviewed course may be prompted again.
        completed.pause().resume();
        assertNull(reviewAsked(completed, "Handling Objections"));
        assertNull(reviewAsked(completed, "Fire Safety Basics"));
    }

    /** Opens the course's page from its row of Completed Courses; the review screen the page opens, or null. */
    private static Intent reviewAsked(ActivityController<CompletedCoursesActvity> completed, String title) throws Exception {
        // Every row whose texts contain the title is clicked, because the loop does not stop at
        // the first match.
        ListView courses = completed.get().findViewById(R.id.completed_course_lv);
        for (int i = 0; i < courses.getAdapter().getCount(); i++) {
            View row = courses.getAdapter().getView(i, null, courses);
            if (texts(row).contains(title)) {
                row.findViewById(R.id.main_layout).performClick();
            }
        }
        // The row click starts the course page. open() asserts that it is CourseDetailsActvity and
        // builds it.
        Activity page = open(nextScreen(completed.get()), CourseDetailsActvity.class);
        // getNextStartedActivity consumes the page's next started intent. Only one that targets
        // WriteReviewActivity is returned.
        Intent next = shadowOf(page).getNextStartedActivity();
        return next != null && WriteReviewActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
    }

    /** Rates the course on the review screen the course page opened and saves it. */
    private static void writeReview(Intent review) throws Exception {
        // A null intent fails here with a readable message, instead of failing later inside
        // open().
        assertNotNull("the course page asks for a review", review);
        Activity write = open(review, WriteReviewActivity.class);
        write.findViewById(R.id.good_os).performClick();
        write.findViewById(R.id.done).performClick();
        // The confirmation is clicked only when a dialog is showing, so the helper works whether
        // or not Done raises one, for example when saving offline.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        }
        // The helper returns only once the review screen is finishing, so the caller's next check
        // sees the saved review.
        waitUntil(write::isFinishing);
    }

    /**
     * Two notes are written in course 201, on card 2 of module 1 and on card 5 of module 4. The
     * test expects one course row reading "cards 2", two card rows, and both texts on the content
     * screen. It then edits card 2's note and checks that the count stays at 2.
     */
    @Test
    public void notesMadeOnCardsAreListedByCourseAndCardAndOneIsUpdated() throws Exception {
        MainDrawerActivity home = home();
        // writeNote takes the card, the module, the text the field must already show (null for
        // empty) and the new text.
        writeNote("2", "1", null, "Smile before the first word");
        writeNote("5", "4", null, "Ask why, then how");

        Activity notes = open(drawer(home, home.getString(R.string.notes)), NotesActvity.class);
        ListView courses = notes.findViewById(R.id.book_mark_courses_lv);
        assertEquals(1, courses.getAdapter().getCount());
        // The course row shows the "cards" string, a space and the number of noted cards. Here
        // that gives "… 2".
        assertTrue(rows(courses).toString(), rows(courses).toString().contains(notes.getString(R.string.cards) + " 2"));
        courses.getAdapter().getView(0, null, courses).findViewById(R.id.main_layout).performClick();
        Activity cards = open(shadowOf(notes).getNextStartedActivity(), NotesModuleActvity.class);
        ListView cardList = cards.findViewById(R.id.book_mark_courses_lv);
        assertEquals(2, cardList.getAdapter().getCount());
        // Card rows are clicked on the row view itself, while course rows are clicked on their
        // main_layout.
        cardList.getAdapter().getView(0, null, cardList).performClick();
        Activity content = open(shadowOf(cards).getNextStartedActivity(), NotesContentActvity.class);
        String shown = rows((ListView) content.findViewById(R.id.listview)).toString();
        assertTrue(shown, shown.contains("Smile before the first word") && shown.contains("Ask why, then how"));

        // Passing the old text as shownBefore checks that the note screen preloads the saved note
        // before it is overwritten.
        writeNote("2", "1", "Smile before the first word", "Smile, then say your name");
        // getNotebookDescription(201, 2) reads the note for card 2. With the count still 2, the
        // edit replaced the first note instead of adding a third.
        assertEquals("Smile, then say your name", app().getSessionManager().getNotebookDescription(201, 2));
        assertEquals(2, app().getSessionManager().getCourseNotes(201).size());
    }

    /**
     * Once the course is downloaded, notes carry the titles of their cards. Those titles appear on
     * the card list and on the note list, and opening a note shows its card under that title.
     */
    @Test
    public void notesOfADownloadedCourseAreListedAndShownUnderTheirCardsTitles() throws Exception {
        // Replacing completed_courses with an empty array and listing 201 as ongoing lets
        // download() find the course title on the learning tab.
        user(ASHA).add("completed_courses", new JsonArray());
        array(user(ASHA), "ongoing_courses").add("201");
        MainDrawerActivity home = home();
        download(home, "Opening a Sales Conversation", "SAL-101");
        writeNote("2", "1", null, "Smile before the first word");
        writeNote("5", "4", null, "Ask why, then how");
        // Index 1 is the second note written, the one on card 5.
        assertEquals("Asking why and how", app().getSessionManager().getCourseNotes(201).get(1).getCardTitle());

        Activity notes = open(drawer(home, home.getString(R.string.notes)), NotesActvity.class);
        ListView courses = notes.findViewById(R.id.book_mark_courses_lv);
        courses.getAdapter().getView(0, null, courses).findViewById(R.id.main_layout).performClick();
        Activity cards = open(shadowOf(notes).getNextStartedActivity(), NotesModuleActvity.class);
        ListView cardList = cards.findViewById(R.id.book_mark_courses_lv);
        List<String> titles = java.util.Arrays.asList("The first thirty seconds", "Asking why and how");
        assertTrue(rows(cardList).toString(), rows(cardList).containsAll(titles));
        cardList.getAdapter().getView(0, null, cardList).performClick();
        Activity content = open(shadowOf(cards).getNextStartedActivity(), NotesContentActvity.class);
        ListView noteList = content.findViewById(R.id.listview);
        // The note list must show both card titles, not just the note texts.
        assertTrue(rows(noteList).toString(), rows(noteList).containsAll(titles));

        // The note row's listitem child carries the click that opens the card.
        noteList.getAdapter().getView(0, null, noteList).findViewById(R.id.listitem).performClick();
        BookmarkModuleShowActivity card = open(shadowOf(content).getNextStartedActivity(), BookmarkModuleShowActivity.class);
        // The card screen's title bar shows the first note's card title.
        assertEquals("The first thirty seconds", ((TextView) card.findViewById(R.id.title_bar)).getText().toString());
    }

    @Test
    public void snippetCourseEnrolledFromItsPageKeepsItsScheduleAndListsItsSnippets() throws Exception {
        // Enrolling in snippet course 203 from its page has to store the course's schedule and
        // make its two snippets listable.
        MainDrawerActivity home = home();
        // A snippet course's row (CourseClickListener) loads its page.
        new SnippetCourseDetailsLoader().requestCourseDetails(home, ApiConstants.snippetDetailsUrl + "203", "203");
        SnippetCourseDetailsActivity page = open(nextScreen(home), SnippetCourseDetailsActivity.class);
        // Before enrolment, the page's button reads the enroll_msg string.
        assertEquals(page.getString(R.string.enroll_msg), ((TextView) page.findViewById(R.id.download_for_offline_btn)).getText().toString());

        page.findViewById(R.id.downloadlayout).performClick();
        // Enrolling sends the user back to MainDrawerActivity and records 203 under
        // snippet_courses on the server.
        Intent back = nextScreen(page);
        assertEquals(MainDrawerActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(user(ASHA).getAsJsonObject("snippet_courses").has("203"));

        // Home's learning tab stores the schedule that my page sends for the course.
        MainDrawerActivity again = Robolectric.buildActivity(MainDrawerActivity.class, back).setup().get();
        learningTab(again);
        // getSnippetSettings(203).get(0) below needs a non-empty list, so the wait comes first.
        waitUntil(() -> !app().getSessionManager().getSnippetSettings(203).isEmpty());
        SnippetSettingsPojo settings = app().getSessionManager().getSnippetSettings(203).get(0);
        assertEquals("09:00", settings.getStarttime());
        assertEquals("18:00", settings.getEndtime());
        assertEquals(60, settings.getSnooze());
        // The end date is compared with the server's stored end_date rather than with a literal.
        assertEquals(text(user(ASHA).getAsJsonObject("snippet_courses").getAsJsonObject("203"), "end_date"), settings.getEndDate());

        // course_id goes in as an int extra here, while the other screens in this class receive
        // ids as Strings.
        Intent repository = new Intent(app(), AllSnippetsListActivity.class).putExtra("course_name", "The Product Range in Ten Minutes")
                .putExtra("course_id", 203).putExtra("course_code", "PRD-100");
        Activity list = open(repository, AllSnippetsListActivity.class);
        ListView snippets = list.findViewById(R.id.snippet_list);
        // The list is read only when it holds exactly the course's two snippets.
        waitUntil(() -> snippets.getAdapter() != null && snippets.getAdapter().getCount() == 2);
        String shown = rows(snippets).toString();
        assertTrue(shown, shown.contains("range-overview") && shown.contains("range-warranty"));

        // Reminder settings, as the page's settings entry opens them.
        Intent settingsScreen = new Intent(app(), SnippeSettingstActivity.class)
                .putExtra("snippet_activity_status", "snippet_course_details").putExtra("snippet_title", "The Product Range in Ten Minutes");
        Activity reminders = open(settingsScreen, SnippeSettingstActivity.class);
        // Clicking the start time raises a TimePickerDialog. updateTime(10, 30) followed by the
        // positive button selects 10:30.
        reminders.findViewById(R.id.snippet_start_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(10, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) reminders.findViewById(R.id.snippet_snooze)).setText("30");
        reminders.findViewById(R.id.snippet_settings_save).performClick();
        // The wait ends on the success toast, so the server and session checks run after the save.
        waitUntil(() -> reminders.getString(R.string.snippet_setting_success).equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps start_time and snooze_time as strings ("10:30", "30"), while the local
        // settings hold the snooze as the int 30. Both copies must change.
        JsonObject schedule = user(ASHA).getAsJsonObject("snippet_courses").getAsJsonObject("203");
        assertEquals("10:30", text(schedule, "start_time"));
        assertEquals("30", text(schedule, "snooze_time"));
        settings = app().getSessionManager().getSnippetSettings(203).get(0);
        assertEquals("10:30", settings.getStarttime());
        assertEquals(30, settings.getSnooze());
    }

    @Test
    public void snippetCoursePageFillsEachRowWithItsSectionAndItsButtonActsForItsOwnPage() throws Exception {
        // Each row of the page's section list must show its own section, and each page's Enroll
        // button must act on that page's own state.
        MainDrawerActivity home = home();
        new SnippetCourseDetailsLoader().requestCourseDetails(home, ApiConstants.snippetDetailsUrl + "203", "203");
        SnippetCourseDetailsActivity first = open(nextScreen(home), SnippetCourseDetailsActivity.class);
        // A row scrolled off the list is reused for another section and shows that section.
        ListView sections = first.findViewById(R.id.details_list);
        // Row 0, built from scratch, shows the header "Snippets".
        View row = sections.getAdapter().getView(0, null, sections);
        assertEquals("Snippets", ((TextView) row.findViewById(R.id.text_header)).getText().toString());
        // Passing row 0 as convertView for position 1 forces reuse. The header must then be reset
        // to empty, not left as "Snippets".
        assertEquals("", ((TextView) sections.getAdapter().getView(1, row, sections).findViewById(R.id.text_header)).getText().toString());

        // Enrolled from the first page, the course opens on a second page that offers to un-enrol.
        first.findViewById(R.id.downloadlayout).performClick();
        // This nextScreen consumes the intent that enrolment started, so the next nextScreen(home)
        // returns the second page.
        nextScreen(first);
        new SnippetCourseDetailsLoader().requestCourseDetails(home, ApiConstants.snippetDetailsUrl + "203", "203");
        SnippetCourseDetailsActivity second = open(nextScreen(home), SnippetCourseDetailsActivity.class);
        // The second page opens after enrolment and offers un_enroll.
        assertEquals(second.getString(R.string.un_enroll), ((TextView) second.findViewById(R.id.download_for_offline_btn)).getText().toString());
        // The second page is closed with its back button before the first page is used again.
        second.findViewById(R.id.backBtn).performClick();

        // The first page's Enroll button still enrols (already enrolled) and never asks to un-enrol.
        first.findViewById(R.id.downloadlayout).performClick();
        // The latest dialog must have no display_tv, meaning no un-enrol question is raised.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.display_tv));
        // The first page still sends an enrol request. The already-registered toast confirms the
        // request was made, and the enrolment stays on the server.
        waitUntil(() -> first.getString(R.string.user_already_registered).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(user(ASHA).getAsJsonObject("snippet_courses").has("203"));
    }

    @Test
    public void savedSnippetRemindersAreScheduledAndTheirAlarmShowsTheSnippet() throws Exception {
        // A saved reminder schedule must set exactly one repeating alarm, and firing it must open
        // the downloaded snippet.
        MainDrawerActivity home = home();
        new SnippetCourseDetailsLoader().requestCourseDetails(home, ApiConstants.snippetDetailsUrl + "203", "203");
        SnippetCourseDetailsActivity page = open(nextScreen(home), SnippetCourseDetailsActivity.class);
        page.findViewById(R.id.downloadlayout).performClick();
        nextScreen(page);
        // Opening the first snippet downloads it. Its HTML_LINK is kept to compare with the screen
        // the alarm opens.
        String downloaded = openFirstSnippet().getStringExtra("HTML_LINK");

        // The page's menu entry opens the reminder settings.
        RoboMenu menu = new RoboMenu(page);
        page.onCreateOptionsMenu(menu);
        page.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.snippet_setting).isVisible());
        // clickMenuItem triggers the item's handler on the page, which starts the settings screen.
        shadowOf(page).clickMenuItem(R.id.snippet_setting);
        Activity reminders = open(nextScreen(page), SnippeSettingstActivity.class);
        reminders.findViewById(R.id.snippet_start_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(10, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) reminders.findViewById(R.id.snippet_snooze)).setText("45");
        reminders.findViewById(R.id.snippet_settings_save).performClick();
        waitUntil(() -> reminders.getString(R.string.snippet_setting_success).equals(ShadowToast.getTextOfLatestToast()));

        // Only the downloaded snippet, whose page the alarm can show, is scheduled.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) reminders.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Exactly one alarm is set even though the course has two snippets.
        assertEquals(1, alarms.size());
        // The expected time is parsed in the default time zone, the same one the app's calendar
        // uses.
        java.text.SimpleDateFormat at = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US);
        // The alarm starts at 10:30, the start time picked in the dialog.
        assertEquals(at.parse("2026-12-01 10:30").getTime(), alarms.get(0).getTriggerAtMs());
        // The repeat interval is the 45-minute snooze in milliseconds: 45 × 60 × 1000 = 2,700,000.
        assertEquals(45 * 60 * 1000L, alarms.get(0).getIntervalMs());
        // The pending intent must carry request code 1.
        assertEquals(1, shadowOf(alarms.get(0).operation).getRequestCode());

        // Sending the pending intent and idling the main looper runs its receiver. The receiver
        // has to start NotificationForHtmlActivity with the same HTML_LINK as the download.
        alarms.get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent shown = shadowOf(app()).getNextStartedActivity();
        assertEquals(NotificationForHtmlActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(downloaded, shown.getStringExtra("HTML_LINK"));
    }

    @Test
    public void globalSearchRemembersTheQueryAndOpensResultTabs() throws Exception {
        // Global search must reject short queries, upload a valid query once, offer it again on
        // the suggestion screen, and open results in seven tabs.
        MainDrawerActivity home = home();
        Activity search = open(drawer(home, "Search"), SearchActivity.class);
        search.findViewById(R.id.searchBar).performClick();
        // Clicking the search bar opens the suggestion screen, which is where queries are typed.
        SearchSuggestionActivity suggest = open(shadowOf(search).getNextStartedActivity(), SearchSuggestionActivity.class);

        EditText query = suggest.findViewById(R.id.searchBar);
        query.setText("ab");
        suggest.findViewById(R.id.search).performClick();
        // "ab" has two characters, below the minimum of three, so only the toast appears.
        assertEquals("Please enter at least 3 characters", ShadowToast.getTextOfLatestToast());
        query.setText("objections");
        suggest.findViewById(R.id.search).performClick();
        Intent results = shadowOf(suggest).getNextStartedActivity();
        // The results intent carries the query as search_text.
        assertEquals("objections", results.getStringExtra("search_text"));
        // The server's searches array must hold exactly this one query before its first entry is
        // read.
        waitUntil(() -> array(user(ASHA), "searches").size() == 1);
        assertEquals("objections", array(user(ASHA), "searches").get(0).getAsString());

        // The query is offered again next time.
        SearchSuggestionActivity again = Robolectric.buildActivity(SearchSuggestionActivity.class).setup().get();
        RecyclerView offered = again.findViewById(R.id.searched_item);
        assertTrue(rows(offered).toString(), rows(offered).contains("objections"));

        Activity tabs = open(results, SearchResultActivity.class);
        TabLayout titles = tabs.findViewById(R.id.tabs);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < titles.getTabCount(); i++) {
            shown.add(titles.getTabAt(i).getText().toString());
        }
        // The tab titles are compared in order, as a list of seven.
        assertEquals(java.util.Arrays.asList("People", "Chats", "Courses", "Discussions", "Requests", "Drive", "Events"), shown);
    }

    @Test
    public void cardSharedWithTwoColleaguesReachesTheirLearningUpdates() throws Exception {
        // Sharing a card needs at least one member picked. With both picked, one card_share event
        // with two targets must reach the server.
        signIn(ASHA);
        Activity share = openCardShareWithTwoColleagues();
        ListView list = share.findViewById(R.id.listitem);
        // Both members passed in the intent appear as rows.
        assertTrue(rows(list).toString(), rows(list).containsAll(java.util.Arrays.asList("Ravi Kumar", "Lena Fischer")));

        share.findViewById(R.id.send).performClick();
        // Send with nothing picked shows only the select_at_least_one_member toast.
        assertEquals(share.getString(R.string.select_at_least_one_member), ShadowToast.getTextOfLatestToast());
        // tap() clicks the first clickable view inside each bound row, which selects that member.
        tap(list.getAdapter().getView(0, null, list));
        tap(list.getAdapter().getView(1, null, list));
        share.findViewById(R.id.send).performClick();

        waitUntil(() -> share.getString(R.string.card_share_success).equals(ShadowToast.getTextOfLatestToast()));
        // The event is read at index 0, so no other learning event may exist before it.
        JsonObject event = server.data().getAsJsonArray("learning_events").get(0).getAsJsonObject();
        assertEquals("card_share", text(event, "type"));
        // card_id "2" comes from the intent extras set in openCardShareWithTwoColleagues().
        assertEquals("2", text(event, "card_id"));
        assertEquals(2, event.getAsJsonArray("targets").size());
    }

    @Test
    public void cardShareKeepsAColleaguePickedBeforeTheSearchWasReset() throws Exception {
        signIn(ASHA);
        Activity share = openCardShareWithTwoColleagues();
        ListView list = share.findViewById(R.id.listitem);
        // The first member is picked before the search is reset, and the send must still carry
        // both members.
        tap(list.getAdapter().getView(0, null, list));
        // share_search_setting resets the search. The pick made before it must survive.
        share.findViewById(R.id.share_search_setting).performClick();
        tap(list.getAdapter().getView(1, null, list));
        share.findViewById(R.id.send).performClick();

        waitUntil(() -> share.getString(R.string.card_share_success).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject event = server.data().getAsJsonArray("learning_events").get(0).getAsJsonObject();
        assertEquals(2, event.getAsJsonArray("targets").size());
    }

    /** The card player's share button (ModulesActivity) hands on the course's group members. */
    private Activity openCardShareWithTwoColleagues() throws Exception {
        // The two members are put into an ArrayList and passed with putExtra, which takes the list
        // as a Serializable.
        ArrayList<CardShareGroupListPojo> members = new ArrayList<>();
        for (String[] m : new String[][]{{"102", "Ravi Kumar"}, {"103", "Lena Fischer"}}) {
            CardShareGroupListPojo member = new CardShareGroupListPojo();
            member.setUserid(m[0]);
            member.setUser_name(m[1]);
            members.add(member);
        }
        Intent intent = new Intent(app(), CardShareActivity.class).putExtra("pojo_data", members)
                .putExtra("course_id", "201").putExtra("Module_id", "1").putExtra("card_id", "2");
        // The ids course 201, module 1 and card 2 match the card that the share event must name.
        Activity share = open(intent, CardShareActivity.class);
        return share;
    }

    @Test
    public void bookmarkedCardsAreListedByCourseAndCardAndOneIsShownOnceTheCourseIsDownloaded() throws Exception {
        // Two bookmarks are stored on the server under course 201, keyed by card id. Card "2" gets
        // URL card_2.html, and card "5" gets card_5.html.
        JsonObject bookmarks = learning(ASHA, "201").getAsJsonObject("bookmarks");
        for (String[] b : new String[][]{{"2", "The first thirty seconds"}, {"5", "Asking why and how"}}) {
            JsonObject bookmark = new JsonObject();
            bookmark.addProperty("bookmark_name", b[1]);
            bookmark.addProperty("URL", "card_" + b[0] + ".html");
            bookmark.addProperty("card_title", b[1]);
            bookmarks.add(b[0], bookmark);
        }
        // An empty completed list and 201 as ongoing put the course on the learning tab for the
        // later download.
        user(ASHA).add("completed_courses", new JsonArray());
        array(user(ASHA), "ongoing_courses").add("201");
        MainDrawerActivity home = home();

        Activity courses = open(drawer(home, home.getString(R.string.bookmarks)), BookmarksCoursesActvity.class);
        ListView courseList = courses.findViewById(R.id.book_mark_courses_lv);
        waitUntil(() -> courseList.getAdapter() != null);
        // Both bookmarks sit in one course, so one row is expected, and it must read "cards 2".
        assertEquals(1, courseList.getAdapter().getCount());
        String shown = rows(courseList).toString();
        assertTrue(shown, shown.contains("Opening a Sales Conversation") && shown.contains(courses.getString(R.string.cards) + " 2"));
        // The session manager must hold both bookmarks locally after the list loads.
        assertEquals(2, app().getSessionManager().getCourseBookmarks(201).size());

        courseList.getAdapter().getView(0, null, courseList).findViewById(R.id.main_layout).performClick();
        Activity cards = open(shadowOf(courses).getNextStartedActivity(), BookmarksModulesActvity.class);
        ListView cardList = cards.findViewById(R.id.book_mark_courses_lv);
        assertTrue(rows(cardList).toString(), rows(cardList).containsAll(java.util.Arrays.asList("The first thirty seconds", "Asking why and how")));

        // The course is not downloaded yet, so its card cannot be shown.
        cardList.getAdapter().getView(0, null, cardList).performClick();
        assertEquals(cards.getString(R.string.content_not_available),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.display_tv)).getText().toString());

        // After the course is downloaded, the same row opens BookmarkModuleShowActivity.
        download(home, "Opening a Sales Conversation", "SAL-101");
        cardList.getAdapter().getView(0, null, cardList).performClick();
        BookmarkModuleShowActivity card = open(shadowOf(cards).getNextStartedActivity(), BookmarkModuleShowActivity.class);
        assertEquals("The first thirty seconds", ((TextView) card.findViewById(R.id.title_bar)).getText().toString());
        WebView page = card.findViewById(R.id.smallflashcard_image);
        assertEquals(View.VISIBLE, page.getVisibility());
        // The WebView loaded a file URL. Reading that file shows that it is the downloaded card
        // and not a placeholder.
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, new String(java.nio.file.Files.readAllBytes(new java.io.File(java.net.URI.create(url)).toPath()))
                .contains("Greet the customer by name"));
    }

    @Test
    public void snippetOpenedFromTheListIsDownloadedShownAndLiked() throws Exception {
        // Opening a snippet from the list must download it, record the download on the server,
        // show it, and accept a like.
        enrolInTheSnippetCourseAndSignIn();
        Intent shown = openFirstSnippet();
        assertEquals(NotificationForHtmlActivity.class.getName(), shown.getComponent().getClassName());
        // downloaded_snippets has to contain the string "1". A JsonPrimitive of the string
        // compares unequal to a numeric one.
        assertTrue(array(learning(ASHA, "203"), "downloaded_snippets").contains(new com.google.gson.JsonPrimitive("1")));
        String page = shown.getStringExtra("HTML_LINK");
        // Spaces in the link are encoded as %20 so that URI.create accepts it. The decoded path
        // must exist on disk.
        assertTrue(page, new java.io.File(java.net.URI.create(page.replace(" ", "%20")).getPath()).exists());

        Activity snippet = Robolectric.buildActivity(NotificationForHtmlActivity.class, shown).setup().get();
        snippet.findViewById(R.id.like).performClick();
        waitUntil(() -> array(user(ASHA), "snippet_likes").size() == 1);
        // The like is stored on the server as the single entry "203:1".
        assertEquals("203:1", array(user(ASHA), "snippet_likes").get(0).getAsString());
    }

    @Test
    public void sequencingSnippetAnsweredInTheWrongOrderIsGradedWrong() throws Exception {
        // The snippet's package holds a sequencing question whose right order is 1,2,3.
        server.onPath("GET", "/files/snippets/*", request -> {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
                zip.putNextEntry(new java.util.zip.ZipEntry("range-overview.html"));
                zip.write(("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>The three product lines</title></head><body>"
                        + "<h2>Put the product lines in order</h2><ol><li>Home</li><li>Office</li><li>Field</li></ol>"
                        + "<button onclick=\"Android.actionButtonClicked()\">Submit</button></body></html>").getBytes("UTF-8"));
                zip.putNextEntry(new java.util.zip.ZipEntry("range-overview.json"));
                zip.write(("{\"answer_type\": \"template_sequencing\", \"right_option\": \"1,2,3\", \"correct_answer_feedback\": \"Right.\","
                        + " \"partial_Correct_answer_feedback\": \"Partly.\", \"wrong_answer_feedback\": \"Not yet.\"}").getBytes("UTF-8"));
            }
            return new BackendServer.Reply(200, "application/zip", bytes.toByteArray());
        });
        enrolInTheSnippetCourseAndSignIn();
        // The snippet screen is built from the intent that the list row started.
        Activity snippet = Robolectric.buildActivity(NotificationForHtmlActivity.class, openFirstSnippet()).setup().get();

        // The page reports the items in the order the user put them, then its button (Robolectric runs no JavaScript).
        NotificationForHtmlActivity.WebAppInterface bridge = (NotificationForHtmlActivity.WebAppInterface)
                shadowOf((WebView) snippet.findViewById(R.id.webview)).getJavascriptInterface("Android");
        // showToast("3,1,2") reports the order the user chose. actionButtonClicked() then grades
        // it against right_option "1,2,3", which does not match.
        bridge.showToast("3,1,2");
        bridge.actionButtonClicked();
        assertEquals(snippet.getString(R.string.your_answer_wrong),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.correctwrongtext)).getText().toString());
    }

    @Test
    public void conversationalLessonShowsMessagesInTurnAndGradesTheChosenWords() throws Exception {
        // The lesson must show its first bot message, accept the answer word by word, move to the
        // next question, and end with a "Module completed" dialog.
        signIn(ASHA);
        // The # tab's lesson entry (HashTagAdapter) opens the lesson with its bot id.
        Intent intent = new Intent(app(), NewLearningActivity.class).putExtra("BOT_ID", "abcde123456");
        NewLearningActivity lesson = Robolectric.buildActivity(NewLearningActivity.class, intent).setup().get();
        settle();
        // texts() is read from the lesson's recyclerView, so the first bot message must already be
        // bound.
        assertTrue(texts(lesson.recyclerView).toString(), texts(lesson.recyclerView).contains("Hello! What is your name?"));

        // Each word is tapped in order. tapOption() throws if a word is not among the offered
        // options.
        for (String word : "My name is Asha".split(" ")) {
            tapOption(lesson, word);
        }
        // Two settles let the next bot message appear before the check.
        settle();
        settle();
        assertTrue(texts(lesson.recyclerView).toString(), texts(lesson.recyclerView).contains("What is your work?"));

        for (String word : "I work in sales".split(" ")) {
            tapOption(lesson, word);
        }
        settle();
        settle();
        // After the second answer, the latest dialog must be showing with "Module completed" in
        // its window.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Module completed"));
    }

    @Test
    public void flashCardFromAPushIsShownAnsweredAndItsStatusStored() throws Exception {
        // Course 201 must be ongoing and downloaded before the push, because the push points at
        // card_3.html in its local folder.
        user(ASHA).add("completed_courses", new JsonArray());
        array(user(ASHA), "ongoing_courses").add("201");
        // download() needs home after sign-in, which home() supplies.
        download(home(), "Opening a Sales Conversation", "SAL-101");

        NewFlashScreenActivity flash = flashCard("3", "1");
        assertEquals("Opening a Sales Conversation", ((TextView) flash.findViewById(R.id.course_title)).getText().toString());
        WebView page = flash.findViewById(R.id.display_webview);
        // The URL checked is the card's local file under SAL-101, e.g. ".../SAL-101/card_3.html".
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("/SAL-101/card_3.html"));
        // Shown: the card's status waits for the next upload, and the stand-in counts the card as read.
        JSONObject status = new JSONArray(app().getSessionManager().getFlashCardsJson()).getJSONObject(0);
        // The first entry of the flash-cards JSON is card 3, with card_status "101".
        assertEquals("3", status.getString("card_id"));
        assertEquals("101", status.getString("card_status"));
        // The server has to record item 3 in course 201's learning items.
        waitUntil(() -> learning(ASHA, "201").getAsJsonObject("items").has("3"));

        // The page reports the chosen option, then its button (Robolectric runs no JavaScript); the quiz is graded.
        NewFlashScreenActivity.JsBridge bridge = (NewFlashScreenActivity.JsBridge) shadowOf(page).getJavascriptInterface("Android");
        // "answer:opt2" reports the chosen option. The button then grades it, giving the correct
        // toast and the right_answer_attempt summary.
        bridge.showToast("answer:opt2");
        bridge.actionButtonClicked();
        assertEquals(flash.getString(R.string.correct), ShadowToast.getTextOfLatestToast());
        Dialog summary = ShadowDialog.getLatestDialog();
        assertEquals(flash.getString(R.string.right_answer_attempt), ((TextView) summary.findViewById(R.id.youarehere)).getText().toString());

        // The chosen option, the completion of item 3 in module 1 and 20 points are stored
        // locally. The 20 matches the push's "points" extra.
        assertEquals("opt2", app().getSessionManager().getSelectedOption(3, 1, 201));
        assertTrue(app().getSessionManager().isLpItemCompleted("201", "1", "3"));
        assertEquals(20, app().getSessionManager().getTotalPoints("201"));
        // SynchronizeDataService is run by hand, because a started service does not run by itself
        // under Robolectric. The test then waits for score 3 on the server.
        runStartedService(SynchronizeDataService.class);
        waitUntil(() -> learning(ASHA, "201").getAsJsonObject("scores").has("3"));
        assertEquals("opt2", text(learning(ASHA, "201").getAsJsonObject("scores").getAsJsonObject("3"), "option_selected"));
        // Closing the summary with cross_layout must lead on to CourseDetailsActvity.
        summary.findViewById(R.id.cross_layout).performClick();
        settle();
        // Then the course opens where the user left it.
        assertEquals(CourseDetailsActvity.class.getName(), nextScreen(flash).getComponent().getClassName());
    }

    @Test
    public void flashCardQuizAsksForAnOptionAndGradesAWrongOneWrong() throws Exception {
        // Card 6 of module 4 must refuse a submit with no option, then record a wrong pick with
        // zero points.
        user(ASHA).add("completed_courses", new JsonArray());
        array(user(ASHA), "ongoing_courses").add("201");
        download(home(), "Opening a Sales Conversation", "SAL-101");
        NewFlashScreenActivity flash = flashCard("6", "4");
        NewFlashScreenActivity.JsBridge bridge = (NewFlashScreenActivity.JsBridge) shadowOf((WebView) flash.findViewById(R.id.display_webview))
                .getJavascriptInterface("Android");

        // Submitting without any showToast() gives the Please_select_option toast, and the card
        // stays unanswered.
        bridge.actionButtonClicked();
        assertEquals(flash.getString(R.string.Please_select_option), ShadowToast.getTextOfLatestToast());
        assertFalse(app().getSessionManager().isAssessmentAnswered("201", "4", "6"));

        // opt1 is graded wrong. The summary shows wrong_answer_attempt and the right_answer string
        // followed directly by the correct option's text.
        bridge.showToast("answer:opt1");
        bridge.actionButtonClicked();
        assertEquals(flash.getString(R.string.wrong), ShadowToast.getTextOfLatestToast());
        Dialog summary = ShadowDialog.getLatestDialog();
        assertEquals(flash.getString(R.string.wrong_answer_attempt), ((TextView) summary.findViewById(R.id.youarehere)).getText().toString());
        assertEquals(flash.getString(R.string.right_answer) + "How do you use it today?",
                ((TextView) summary.findViewById(R.id.correct_answer_text)).getText().toString());
        assertEquals("opt1", app().getSessionManager().getSelectedOption(6, 4, 201));
        // A wrong answer leaves course 201 at 0 points.
        assertEquals(0, app().getSessionManager().getTotalPoints("201"));
    }

    @Test
    public void sequencingCardAnsweredInTheWrongOrderIsGradedWrongOnItsFlashCardAndInItsModule() throws Exception {
        // The same wrong order must be graded wrong both on the flash card and on the card inside
        // its module.
        user(ASHA).add("completed_courses", new JsonArray());
        array(user(ASHA), "ongoing_courses").add("201");
        Activity page = download(home(), "Opening a Sales Conversation", "SAL-101");
        // Card 3 as a practice sequencing question whose right order is 1,2,3.
        ProfileRecordPojo question = app().getSessionManager().getAssessment("201", "1", "3");
        question.setAnswerType("template_sequencing");
        question.setRightOption("1,2,3");
        question.setAssessmentScoreType("practice");
        question.setCorrectAnswerFeedback("Right order.");
        question.setPartialCorrectAnswerFeedback("Partly in order.");
        question.setWrongAnswerFeedback("Not in order.");
        app().getSessionManager().insertAssessmentList(java.util.Collections.singletonList(question));

        // The page reports the items in the order the user put them, then its button (Robolectric runs no JavaScript).
        NewFlashScreenActivity flash = flashCard("3", "1");
        NewFlashScreenActivity.JsBridge bridge = (NewFlashScreenActivity.JsBridge) shadowOf((WebView) flash.findViewById(R.id.display_webview))
                .getJavascriptInterface("Android");
        // As with the snippet, "3,1,2" against the right order "1,2,3" gives your_answer_wrong.
        bridge.showToast("3,1,2");
        bridge.actionButtonClicked();
        assertEquals(flash.getString(R.string.your_answer_wrong),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.correctwrongtext)).getText().toString());

        // The same card in its module, opened from the course map of the course page as it reopens after the download.
        Activity course = open(nextScreen(page), CourseDetailsActvity.class);
        ((ViewGroup) ((ViewGroup) course.findViewById(R.id.ongoind_lessionlist)).getChildAt(0)).getChildAt(0).performClick();
        ViewPager cards = open(nextScreen(course), ModulesActivity.class).findViewById(R.id.cards_view_pager);
        // Position 1 is the second card. ModulePagerAdapter keys its fragments by the position
        // string "1", and the fragment exists only after settle().
        cards.setCurrentItem(1);
        settle();
        CardFragment card = ((ModulePagerAdapter) cards.getAdapter()).fragmentsByPosition.get("1");
        CardFragment.JsBridge cardPage = (CardFragment.JsBridge) shadowOf((WebView) card.getView().findViewById(R.id.smallflashcard_image))
                .getJavascriptInterface("Android");
        cardPage.showToast("3,1,2");
        // In the module, the wrong-answer feedback text itself appears in the dialog's
        // titleTextView.
        cardPage.actionButtonClicked();
        settle();
        assertEquals("Not in order.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleTextView)).getText().toString());
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Hands a flash-card push for the card of course 201 to the messaging service; returns the card screen it opens. */
    private NewFlashScreenActivity flashCard(String card, String module) {
        // The push arrives as a Firebase MESSAGING_EVENT intent whose extras are the message data.
        // Each pair goes in as one string extra.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "1234567890");
        String[][] data = {{"source", "FLASHCARD"}, {"message", "A card for you"}, {"course_id", "201"}, {"id_item_details", card},
                {"parent_item_id", module}, {"points", "20"}, {"card_type", "quiz"}, {"image_names", ""}, {"image_embed_url", ""},
                {"course_name", "Opening a Sales Conversation"},
                {"direct_url", "file://" + new java.io.File(AppHelper.getLearningContentDir(app()), "SAL-101/card_" + card + ".html")}};
        for (String[] kv : data) {
            message.putExtra(kv[0], kv[1]);
        }
        // The service is created and started with flags 0 and start id 1. The activity it starts
        // is taken from the application.
        Robolectric.buildService(ComvivaFirebaseMessagingService.class, message).create().startCommand(0, 1);
        return open(shadowOf(app()).getNextStartedActivity(), NewFlashScreenActivity.class);
    }

    /** Runs the service the screen started, as the system would. */
    private static void runStartedService(Class<? extends android.app.Service> type) throws InterruptedException {
        // A one-element array lets the lambda store the intent it found. Each
        // getNextStartedService call consumes one intent, so services started before the wanted
        // one are dropped.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(app()).getNextStartedService()) != null
                && type.getName().equals(started[0].getComponent().getClassName()));
        Robolectric.buildService(type, started[0]).create().startCommand(0, 1);
    }

    /** Enrols Asha in snippet course 203 (its delivery schedule as the stand-in keeps it) and signs her in. */
    private void enrolInTheSnippetCourseAndSignIn() throws Exception {
        // The schedule is stored as strings, including snooze_time "60". It replaces any
        // snippet_courses object the user already had.
        JsonObject schedule = new JsonObject();
        for (String[] kv : new String[][]{{"start_date", "2026-12-01"}, {"end_date", "2027-06-30"}, {"start_time", "09:00"},
                {"end_time", "18:00"}, {"snooze_time", "60"}}) {
            schedule.addProperty(kv[0], kv[1]);
        }
        JsonObject enrolled = new JsonObject();
        enrolled.add("203", schedule);
        user(ASHA).add("snippet_courses", enrolled);
        // Signing in comes after the enrolment is stored on the server.
        signIn(ASHA);
    }

    /**
     * Opens the snippet course's list of its two snippets, as the course page's repository entry does, and taps the
     * first; returns the screen that opens.
     */
    private Intent openFirstSnippet() throws InterruptedException {
        // The extras match those used by the course page's repository entry, with course_id as an
        // int.
        Intent repository = new Intent(app(), AllSnippetsListActivity.class).putExtra("course_name", "The Product Range in Ten Minutes")
                .putExtra("course_id", 203).putExtra("course_code", "PRD-100");
        Activity list = open(repository, AllSnippetsListActivity.class);
        ListView snippets = list.findViewById(R.id.snippet_list);
        waitUntil(() -> snippets.getAdapter() != null && snippets.getAdapter().getCount() == 2);
        // The row's listitem child carries the click that opens the snippet.
        snippets.getAdapter().getView(0, null, snippets).findViewById(R.id.listitem).performClick();
        return nextScreen(list);
    }

    /** Signs in, then opens home from the launcher. */
    private MainDrawerActivity home() throws InterruptedException {
        // home() signs in and launches home, then settles so that drawer and tabs are ready.
        signIn(ASHA);
        MainDrawerActivity home = launchHome();
        settle();
        return home;
    }

    /** Taps home's learning tab. */
    private static void learningTab(MainDrawerActivity home) {
        // The tab is found by its learning_updates title, not by position. The helper fails if no
        // tab has that title.
        TabLayout tabs = home.findViewById(R.id.home_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (home.getString(R.string.learning_updates).equals(tabs.getTabAt(i).getText().toString())) {
                tabs.getTabAt(i).select();
                settle();
                return;
            }
        }
        throw new AssertionError("no learning tab");
    }

    /** Downloads the course from its page, opened from its card on home's learning tab (CourseDetailsActvity); returns that page. */
    private Activity download(MainDrawerActivity home, String title, String code) throws InterruptedException {
        // The course card is looked for on the learning tab, which has to be showing first.
        learningTab(home);
        RecyclerView mine = home.findViewById(R.id.learning_courses_list);
        // The wait ends only once the strip's bound texts include the title.
        waitUntil(() -> mine.getAdapter() != null && rows(mine).contains(title));
        for (int i = 0; i < mine.getAdapter().getItemCount(); i++) {
            // A fresh holder is created and bound for each item. Every item whose texts contain
            // the title gets its main_layout clicked.
            RecyclerView.ViewHolder holder = mine.getAdapter().createViewHolder(mine, mine.getAdapter().getItemViewType(i));
            mine.getAdapter().bindViewHolder(holder, i);
            if (texts(holder.itemView).contains(title)) {
                holder.itemView.findViewById(R.id.main_layout).performClick();
            }
        }
        Activity page = open(nextScreen(home), CourseDetailsActvity.class);
        // Robolectric reports no free storage on any volume unless told; a device has some.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        page.findViewById(R.id.downloadlayout).performClick();
        // The download dialog's download_file button starts the download.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.download_file).performClick();
        // Two waits follow: one for the content folder named by the code, then one for the
        // course's items to be stored locally.
        waitUntil(() -> AppHelper.isFileDownloaded(AppHelper.learningContentFolder, code, app()));
        waitUntil(() -> app().getSessionManager().countLpItems(201) > 0);
        settle();
        return page;
    }

    /** The note screen as the card player's note button opens it (ModulesActivity); types and saves. */
    private void writeNote(String card, String module, String shownBefore, String text) {
        // The extras copy the card player's note button. The lesson_name and Module_id extras both
        // receive the module argument.
        Intent intent = new Intent(app(), MakeANoteActivity.class).putExtra("lesson_name", module)
                .putExtra("course_id", "201").putExtra("Card_no", card).putExtra("Module_id", module)
                .putExtra("coursetype", "Ongoing_courses").putExtra("Previous_activity", "ModulesActivity");
        MakeANoteActivity note = Robolectric.buildActivity(MakeANoteActivity.class, intent).setup().get();
        EditText field = note.findViewById(R.id.notes_edit_et);
        // A null shownBefore means the field must start empty.
        assertEquals(shownBefore == null ? "" : shownBefore, field.getText().toString());
        field.setText(text);
        note.findViewById(R.id.save_note).performClick();
        // Each save must end with the Notes_succes_complete toast.
        assertEquals(note.getString(R.string.Notes_succes_complete), ShadowToast.getTextOfLatestToast());
    }

    /** Clicks the view, or the first view inside it that listens for clicks. */
    private static boolean tap(View view) {
        // The view itself is clicked when it has a listener. Otherwise its children are tried
        // depth-first, and false means nothing in the tree was clickable.
        if (view.hasOnClickListeners()) {
            view.performClick();
            settle();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void tapOption(NewLearningActivity lesson, String word) {
        // Every child of optionLayout is cast to TextView, so any other view type there makes the
        // cast fail.
        for (int i = 0; i < lesson.optionLayout.getChildCount(); i++) {
            TextView option = (TextView) lesson.optionLayout.getChildAt(i);
            if (word.equals(option.getText().toString())) {
                option.performClick();
                settle();
                return;
            }
        }
        // A word that no option shows stops the test here.
        throw new AssertionError("no option " + word);
    }

    private static <T extends Activity> T open(Intent intent, Class<T> screen) {
        // open() fails unless the intent names exactly the expected class, then builds that screen
        // and settles.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    private JsonObject user(String email) {
        // The lookup returns the live JSON object whose email_id matches, so changes made to it
        // alter the server's data. An unknown email fails with the email as the message.
        for (JsonElement e : server.data().getAsJsonArray("users")) {
            if (email.equals(e.getAsJsonObject().get("email_id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(email);
    }

    private static JsonArray array(JsonObject o, String key) {
        // A missing key gets an empty array first. For example, array(user, "searches") on a fresh
        // user adds [] and returns it.
        if (!o.has(key)) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    /** The user's learning state in a course on the stand-in, as its uploads leave it. */
    private JsonObject learning(String email, String courseId) {
        JsonObject user = user(email);
        // The "learning" object and each course's state are created on first use, so callers can
        // always read the four maps.
        if (!user.has("learning")) {
            user.add("learning", new JsonObject());
        }
        JsonObject all = user.getAsJsonObject("learning");
        if (!all.has(courseId)) {
            JsonObject state = new JsonObject();
            // A new state holds empty items, scores, notes and bookmarks, seconds 0, view_count
            // "1", last_item "0" and an empty redo array.
            for (String key : new String[]{"items", "scores", "notes", "bookmarks"}) {
                state.add(key, new JsonObject());
            }
            state.addProperty("seconds", 0);
            state.addProperty("view_count", "1");
            state.addProperty("last_item", "0");
            state.add("redo", new JsonArray());
            all.add(courseId, state);
        }
        return all.getAsJsonObject(courseId);
    }

    private static String text(JsonObject o, String key) {
        // get() returns null for a missing key, so asking for an absent key throws a
        // NullPointerException.
        return o.get(key).getAsString();
    }

    private static MlearningApplication app() {
        // The running application is cast to MlearningApplication to reach its session manager.
        return (MlearningApplication) RuntimeEnvironment.getApplication();
    }

    /** The texts of every row of a list, as its adapter binds them. */
    private static List<String> rows(ListView list) {
        // Each row contributes every text it binds as separate entries. A course row can therefore
        // add its title and its "cards 2" line.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.addAll(texts(holder.itemView));
        }
        return out;
    }
}
