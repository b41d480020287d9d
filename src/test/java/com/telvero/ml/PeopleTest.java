/*
 * Drives the people, events, LMS, evaluation, drive, profile and leaderboard screens under
 * Robolectric against the base class's server data, and checks each outcome in three places: what
 * the screen shows, what the server data now holds, and what the app stored on the device. Most
 * tests follow the same path. They change the server data if needed, sign in, build a screen from
 * an intent, wait for its lists to load, tap a row, and assert on the intent that the tap started.
 * The shared helpers bind every adapter position into fresh holders (rows), flatten views to their
 * texts (texts), tap a row by its text (clickRow) and build the activity that an intent names
 * (open). Changes made to server data before signIn are seen by the first load, and changes made
 * later are seen by the next request.
 */
package com.telvero.ml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.comviva.palmleaf.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvero.ml.activities.BookmarksCoursesActvity;
import com.telvero.ml.activities.CertificateActivity;
import com.telvero.ml.activities.CompletedCoursesActvity;
import com.telvero.ml.activities.EventDetailsActivity;
import com.telvero.ml.activities.EventMainActivity;
import com.telvero.ml.activities.LMSActivity;
import com.telvero.ml.activities.LMSCalendarActivity;
import com.telvero.ml.activities.LMSCommonEventActivity;
import com.telvero.ml.activities.LeaderBoardFilterActivity;
import com.telvero.ml.activities.MyContributionActivity;
import com.telvero.ml.activities.OJEHomeActivity;
import com.telvero.ml.activities.MyWorkActivity;
import com.telvero.ml.activities.NotesActvity;
import com.telvero.ml.activities.SearchResultActivity;
import com.telvero.ml.activities.SelectCalendarDateActivity;
import com.telvero.ml.activities.SelectTimeActivity;
import com.telvero.ml.activities.SuperIgniterActivity;
import com.telvero.ml.activities.WriteChatActivity;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.engagement.DriveFragment;
import com.telvero.ml.engagement.DriveMainActivity;
import com.telvero.ml.engagement.LeaderBoardFilteredUserActivity;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.engagement.ProfileActivityNew;
import com.telvero.ml.engagement.ProfileActivityNewCopy;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.fragments.EventsFragment;
import com.telvero.ml.fragments2.LmsSelfFragment;
import com.telvero.ml.pojo.lmsdata.EventType;
import com.telvero.ml.utils.CourseDatabase;
import com.telvero.ml.services.DownloadingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Events, LMS, evaluations, my work, drive, profile, leaderboard and people. */
public class PeopleTest extends AppTestBase {

    /**
     * Opens the my-work menu and checks that each of its five rows names the expected screen. It
     * then opens the contribution screen and compares its figures with the cache that screen
     * fills.
     */
    @Test
    public void myWorkOpensMyContributionWithTheUsersForumFigures() throws Exception {
        signIn(ASHA);
        // The landing tab's "my work" button starts the menu with no extras.
        MyWorkActivity menu = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        RecyclerView entries = menu.findViewById(R.id.my_work);
        // The row count is read only after settle(), so any work the menu posted while it was set
        // up has run by then.
        settle();
        // Five rows: the four checked by class name below, plus the contribution row, which is
        // opened.
        assertEquals(5, entries.getAdapter().getItemCount());
        // Here clickRow only returns the intent that the tap started; these rows are checked by
        // class name and their screens are never built.
        assertEquals(CompletedCoursesActvity.class.getName(), clickRow(menu, entries, menu.getString(R.string.completed_courses)).getComponent().getClassName());
        assertEquals(BookmarksCoursesActvity.class.getName(), clickRow(menu, entries, menu.getString(R.string.bookmarks_title)).getComponent().getClassName());
        assertEquals(NotesActvity.class.getName(), clickRow(menu, entries, menu.getString(R.string.notes_title)).getComponent().getClassName());
        // This label is matched as literal text, while the other rows are matched through string
        // resources, so renaming it breaks only this lookup.
        assertEquals(CertificateActivity.class.getName(), clickRow(menu, entries, "My Certificates").getComponent().getClassName());
        // open() builds the activity with the menu's own intent, so the contribution screen
        // receives the extras the menu set.
        Activity contribution = open(clickRow(menu, entries, menu.getString(R.string.my_contri)));
        assertEquals(MyContributionActivity.class, contribution.getClass());

        // The figures arrive after a request, so the test waits for the "Posts" label before it
        // reads any value.
        waitUntil(() -> texts(contribution.findViewById(R.id.reply_list)).contains("Posts"));
        // texts() lists labels and values in view order, so each figure is the entry right after
        // its label. For example, "Posts" is followed by "1".
        List<String> shown = texts(contribution.findViewById(R.id.reply_list));
        // Asha wrote one post with two likes, and one reply.
        assertEquals("1", shown.get(shown.indexOf("Posts") + 1));
        assertEquals("1", shown.get(shown.indexOf("Comments and replies") + 1));
        assertEquals("2", shown.get(shown.indexOf("Likes received") + 1));
        // The provider is queried directly to show that the screen cached its figures, not only
        // displayed them; three rows are expected.
        Cursor cached = contribution.getContentResolver().query(PalmLeafContentProvider.myContributionUri, null, null, null, null);
        assertEquals(3, cached.getCount());
        cached.close();
    }

    /**
     * Sends two opportunities through the share bot. It checks that the form clears after a
     * success, that the server keeps both with the sender's id, and that the tracking list shows
     * the newer one above the older.
     */
    @Test
    public void sharedOpportunitiesAreSentAndListedNewestFirst() throws Exception {
        signIn(ASHA);
        // The "#Share an opportunity" bot of the hashtag tab.
        SuperIgniterActivity screen = Robolectric.buildActivity(SuperIgniterActivity.class,
                new Intent().putExtra("BOT_ID", "abcde12345666")).setup().get();
        // share() fills the customer, country and details fields and taps submit in one step.
        share(screen, "Lakeside Motors", "Kenya", "Fleet telematics for 120 vans");
        // The success toast gates the next step: the customer field is checked as cleared only
        // after the first send has answered.
        waitUntil(() -> "success".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((EditText) screen.findViewById(R.id.editCustName)).getText().toString());
        share(screen, "Birch Clinics", "Oman", "Staff training tablets");
        // Three entries: the one already in the data plus the two sent here (1 + 2 = 3).
        waitUntil(() -> array("opportunities").size() == 3);

        // This tap switches the screen to the tracking list, which loads its own adapter, hence
        // the wait that follows.
        screen.findViewById(R.id.rlTrackDetails).performClick();
        RecyclerView list = screen.findViewById(R.id.bodyMainView);
        waitUntil(() -> list.getAdapter() != null);
        settle();
        List<String> shown = texts(list);
        // Newest first means the second opportunity sent has the lower index in the flattened
        // texts.
        assertTrue(shown.toString(), shown.indexOf("Birch Clinics") < shown.indexOf("Lakeside Motors"));
        // This entry was never sent by the test, so the list must be showing the server's stored
        // opportunities, not only the local sends.
        assertTrue(shown.toString(), shown.contains("Harbor Foods"));
        // Index 1 is the first opportunity sent here, after the entry at index 0 that was already
        // in the data. Its details and user id 101 are the values the form and the signed-in
        // session supplied.
        JsonObject sent = array("opportunities").get(1).getAsJsonObject();
        assertEquals("Fleet telematics for 120 vans", sent.get("optDetails").getAsString());
        assertEquals("101", sent.get("user_id").getAsString());
    }

    @Test
    public void opportunityWithoutCustomerOrCountryIsNotSent() throws Exception {
        signIn(ASHA);
        // Built without a BOT_ID extra. The checks stop the send before any request is made.
        SuperIgniterActivity screen = Robolectric.buildActivity(SuperIgniterActivity.class).setup().get();
        share(screen, "", "Kenya", "Vans");
        // An empty customer is refused with the customer-name toast, even though the country is
        // filled in.
        assertEquals(screen.getString(R.string.superigniter_enter_custName), ShadowToast.getTextOfLatestToast());
        share(screen, "Lakeside Motors", "", "Vans");
        // With the customer filled but the country empty, the refusal names the country instead.
        assertEquals(screen.getString(R.string.superigniter_enter_custContry), ShadowToast.getTextOfLatestToast());
        settle();
        // Size 1 means only the entry already in the data remains, so neither refused attempt
        // reached the server.
        assertEquals(1, array("opportunities").size());
    }

    /**
     * Walks the drive from its root into a folder. It starts a download, checks what was cached,
     * and then checks the search screen's drive tab for a title query.
     */
    @Test
    public void driveListsDocumentsOpensAFolderAndDownloadsADocument() throws Exception {
        signIn(ASHA);
        // The landing screen's presentation button.
        DriveMainActivity drive = Robolectric.buildActivity(DriveMainActivity.class, new Intent()
                .putExtra("parent_id", "0").putExtra("folder_name", "Drive")).setup().get();
        RecyclerView list = drive.findViewById(R.id.points_breakup);
        // The root holds three entries, one of them the folder opened next.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        settle();
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.contains("Sales playbooks") && shown.contains("Price list 2027.pdf"));

        // Tapping a folder row starts another drive screen for that folder, whose header shows the
        // folder name.
        Activity folder = open(clickRow(drive, list, "Sales playbooks"));
        assertEquals("Sales playbooks", ((TextView) folder.findViewById(R.id.header_title)).getText().toString());
        RecyclerView inside = folder.findViewById(R.id.points_breakup);
        waitUntil(() -> inside.getAdapter() != null && inside.getAdapter().getItemCount() == 2);
        settle();
        assertTrue(texts(inside).contains("Retail playbook.pdf"));
        // Five cached rows: the three root entries plus the two inside the folder (3 + 2 = 5).
        // Both listings share one table.
        Cursor cached = folder.getContentResolver().query(PalmLeafContentProvider.driveDetailsUri, null, null, null, null);
        assertEquals(5, cached.getCount());
        cached.close();

        // Storage permission is granted before the tap. The test then expects a service to start
        // for the document.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clickRow(folder, inside, "Retail playbook.pdf");
        // A document tap starts DownloadingService instead of an activity, so it is read from the
        // started services.
        Intent download = shadowOf(folder).getNextStartedService();
        assertEquals(DownloadingService.class.getName(), download.getComponent().getClassName());
        // The download item's id is the document's full address: the server base followed by
        // files/drive/d4.
        assertEquals(server.url() + "files/drive/d4",
                ((com.telvero.ml.services.DownloadItem) download.getSerializableExtra("ENTITY")).getId());

        // The search screen's drive tab narrows the documents to those whose titles match.
        SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent().putExtra("search_text", "price")).setup().get();
        // The Drive tab is chosen by its title rather than by a fixed index, so reordering the
        // tabs does not break the test.
        ViewPager pager = search.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if ("Drive".equals(pager.getAdapter().getPageTitle(i))) {
                pager.setCurrentItem(i);
            }
        }
        settle();
        // Scans the fragment manager for the DriveFragment. found keeps its previous value for
        // every other fragment, so the last DriveFragment seen wins.
        View found = null;
        for (android.support.v4.app.Fragment tab : search.getSupportFragmentManager().getFragments()) {
            found = tab instanceof DriveFragment ? tab.getView().findViewById(R.id.points_breakup) : found;
        }
        RecyclerView matches = (RecyclerView) found;
        waitUntil(() -> matches.getAdapter() != null);
        List<String> matching = texts(matches);
        // The query "price" matches "Price list 2027.pdf" as well as "Wholesale price notes.pdf",
        // so matching ignores case and looks anywhere in the title. The expected count is two.
        assertEquals(matching.toString(), 2, matches.getAdapter().getItemCount());
        assertTrue(matching.toString(), matching.contains("Price list 2027.pdf") && matching.contains("Wholesale price notes.pdf"));
    }

    /**
     * Searches people by a fragment of a name and checks that tapping a result starts a personal
     * chat addressed to that person.
     */
    @Test
    public void peopleSearchListsMatchingNamesAndATapOpensAChatWithThePerson() throws Exception {
        signIn(ASHA);
        // As the search screen sends a query of three letters or more.
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent().putExtra("search_text", "mar")).setup().get();
        ViewPager pager = results.findViewById(R.id.viewpager);
        // People is the first tab, and its list is read without switching pages.
        assertEquals("People", pager.getAdapter().getPageTitle(0));
        RecyclerView people = results.findViewById(R.id.people_search);
        waitUntil(() -> people.getAdapter() != null);
        settle();
        List<String> shown = texts(people);
        // "mar" matches inside "Ravi Kumar" and "Omar Haddad", not only at the start of a name,
        // which gives two results.
        assertEquals(shown.toString(), 2, people.getAdapter().getItemCount());
        assertTrue(shown.toString(), shown.contains("Ravi Kumar") && shown.contains("Omar Haddad"));

        // The chat intent carries the person's display name as USER_GROUP_NAME and PERSONAL as
        // CHAT_TYPE.
        Intent chat = clickRow(results, people, "Omar Haddad");
        assertEquals(WriteChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Omar Haddad", chat.getStringExtra("USER_GROUP_NAME"));
        assertEquals("PERSONAL", chat.getStringExtra("CHAT_TYPE"));
    }

    /**
     * Opens an event the way a push does, picks an answer, and checks the result intent, the
     * server's answer map and the device's cached event JSON.
     */
    @Test
    public void eventFromAPushShowsItsDetailsAndSendsTheChosenAnswer() throws Exception {
        signIn(ASHA);
        // As the event manager's push opens it.
        Intent push = new Intent().putExtra("EVENT_ID", "e1").putExtra("EVENT_NAME", "Quarterly sales kick-off")
                .putExtra("RESPONSE_CODE", -1);
        EventDetailsActivity screen = Robolectric.buildActivity(EventDetailsActivity.class, push).setup().get();
        ViewGroup actions = screen.findViewById(R.id.event_actions);
        // The three answer buttons are added only once the event has loaded, so the test waits for
        // all three.
        waitUntil(() -> actions.getChildCount() == 3);
        assertEquals("Main hall, Pune office", ((TextView) screen.findViewById(R.id.event_address)).getText().toString());
        assertEquals(Arrays.asList("Going", "Maybe", "Not going"), texts(actions));

        // Two taps in a row: the later one wins. Answer codes follow button position from 1, so
        // Going is 1 and Maybe is 2, and 2 is what gets sent.
        actions.getChildAt(0).performClick();
        actions.getChildAt(1).performClick();
        screen.findViewById(R.id.done_button).performClick();

        // The finished screen hands back the chosen code in its result intent.
        Intent answered = nextScreen(screen);
        assertEquals(2, answered.getIntExtra("RESPONSE_CODE", -1));
        // The server keeps answers keyed by user id. The signed-in user (101) now has 2, and user
        // 102's existing answer of 1 is untouched.
        JsonObject responses = array("events").get(0).getAsJsonObject().getAsJsonObject("responses");
        assertEquals(2, responses.get("101").getAsInt());
        assertEquals(1, responses.get("102").getAsInt());
        // The device's copy of the event is rewritten with the new responseCode inside its stored
        // JSON.
        Cursor cached = AppHelper.queryEventById(screen, "e1");
        assertTrue(cached.moveToFirst());
        assertTrue(cached.getString(cached.getColumnIndex("EVENT_DESC_JSON")).contains("\"responseCode\":2"));
        cached.close();
    }

    /**
     * Done with no answer chosen must only show a prompt.
     */
    @Test
    public void eventAnswerIsNotSentBeforeOneIsChosen() throws Exception {
        signIn(ASHA);
        EventDetailsActivity screen = Robolectric.buildActivity(EventDetailsActivity.class, new Intent()
                .putExtra("EVENT_ID", "e1").putExtra("EVENT_NAME", "Kick-off").putExtra("RESPONSE_CODE", -1)).setup().get();
        waitUntil(() -> ((ViewGroup) screen.findViewById(R.id.event_actions)).getChildCount() == 3);
        screen.findViewById(R.id.done_button).performClick();
        assertEquals(screen.getString(R.string.select_option), ShadowToast.getTextOfLatestToast());
        // The answer map still holds its single existing entry, so nothing was sent.
        assertEquals(1, array("events").get(0).getAsJsonObject().getAsJsonObject("responses").size());
    }

    /**
     * Puts an event card on the home list, follows it to the event screen, and sends two answers
     * in turn. Each answer is confirmed by a toast and overwrites the user's entry on the server.
     */
    @Test
    public void eventCardOnHomeShowsTheEventAndSendsEachAnswerChosen() throws Exception {
        signIn(ASHA);
        // The card is added before home launches, so the first load lists it among three cards.
        array("notifications").add(eventCard("e1"));
        MainDrawerActivity home = launchHome();
        RecyclerView cards = home.findViewById(R.id.home_card_list);
        waitUntil(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 3);
        Intent opened = clickRow(home, cards, "Will you come to the sales kick-off?");
        assertEquals(EventMainActivity.class.getName(), opened.getComponent().getClassName());

        Activity screen = open(opened);
        RadioButton going = screen.findViewById(R.id.radio_first);
        RadioButton maybe = screen.findViewById(R.id.radio_second);
        // The answer labels come from the server, so the test waits for the third label before
        // reading any of them.
        waitUntil(() -> "Not going".equals(((TextView) screen.findViewById(R.id.radio_third)).getText().toString()));
        assertEquals("Quarterly sales kick-off", ((TextView) screen.findViewById(R.id.header_title)).getText().toString());
        // The exact string pins the way the description and address are joined, spaces included.
        assertEquals(" Targets, awards and the new product range.    at Main hall ,  Pune office",
                ((TextView) screen.findViewById(R.id.tv_location)).getText().toString());
        assertEquals("Going", going.getText().toString());

        maybe.performClick();
        screen.findViewById(R.id.btn_submit_nction).performClick();
        // The confirmation toast echoes the label of the answer sent.
        waitUntil(() -> "Maybe".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject responses = array("events").get(0).getAsJsonObject().getAsJsonObject("responses");
        // responses refers to the live server object, so later reads see each new answer without
        // fetching again.
        assertEquals(2, responses.get("101").getAsInt());

        going.performClick();
        screen.findViewById(R.id.btn_submit_nction).performClick();
        waitUntil(() -> "Going".equals(ShadowToast.getTextOfLatestToast()));
        // The second submit overwrites the first answer (2 becomes 1), and user 102's entry stays
        // 1.
        assertEquals(1, responses.get("101").getAsInt());
        assertEquals(1, responses.get("102").getAsInt());
    }

    /**
     * Three cases on one event screen: submit with nothing chosen, an answer the server refuses,
     * and an event id the server does not have.
     */
    @Test
    public void eventScreenSendsNoAnswerUnchosenShowsTheServersRefusalAndClosesOnAnUnknownEvent() throws Exception {
        signIn(ASHA);
        JsonObject event = array("events").get(0).getAsJsonObject();
        // The event is made non-editable and the user's answer is set to 3 before the screen
        // opens, so any change must be refused.
        event.addProperty("isResponseEditable", false);
        event.getAsJsonObject("responses").addProperty("101", 3);
        Activity screen = open(new Intent(RuntimeEnvironment.getApplication(), EventMainActivity.class)
                .putExtra("EVENT_ID", "e1").putExtra("EVENT_NAME", "Quarterly sales kick-off"));
        waitUntil(() -> "Not going".equals(((TextView) screen.findViewById(R.id.radio_third)).getText().toString()));
        // The toast count and the latest dialog are recorded so that "nothing happened" can be
        // checked by count and by identity.
        int toasts = ShadowToast.shownToastCount();
        android.app.AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();

        // Nothing chosen: nothing is sent.
        screen.findViewById(R.id.btn_submit_nction).performClick();
        settle();
        // The same dialog instance means no new dialog was shown.
        assertTrue(shown == ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(3, event.getAsJsonObject("responses").get("101").getAsInt());

        // An answer the event no longer lets the user change: the server's reason, and the old answer stays.
        screen.findViewById(R.id.radio_first).performClick();
        screen.findViewById(R.id.btn_submit_nction).performClick();
        // The refusal shows the server's own message in an alert rather than a toast, and the
        // stored answer stays 3.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "This answer cannot be given.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals(3, event.getAsJsonObject("responses").get("101").getAsInt());
        assertEquals(toasts, ShadowToast.shownToastCount());

        // An event the server does not know: the screen says so and closes.
        Activity unknown = open(new Intent(RuntimeEnvironment.getApplication(), EventMainActivity.class)
                .putExtra("EVENT_ID", "e9").putExtra("EVENT_NAME", "Gone"));
        waitUntil(unknown::isFinishing);
        assertEquals("Wrong url", ShadowToast.getTextOfLatestToast());
    }

    /** A home card of the event manager for this event, as the server lists it. */
    private static JsonObject eventCard(String eventId) {
        // The payload carries the event id, source and title. The card's own id is separate from
        // the event id.
        JsonObject payload = new JsonObject();
        payload.addProperty("id", eventId);
        payload.addProperty("source", "EVENT_MANAGER");
        payload.addProperty("title", "Quarterly sales kick-off");
        JsonObject card = new JsonObject();
        card.addProperty("id", "n-4001");
        card.addProperty("text", "Will you come to the sales kick-off?");
        // HOME_CARD with isRead false is how the card is set up for the home list that the test
        // reads.
        card.addProperty("notificationCategory", "HOME_CARD");
        card.addProperty("isRead", false);
        card.addProperty("createdAt", "2026-12-14T09:00:00.000Z");
        card.add("payload", payload);
        return card;
    }

    /**
     * Checks the unfiltered leaderboard order, then applies a filter of two departments and one
     * group. It checks the filter count passed on, the stored group id, and the two users the
     * filtered list shows.
     */
    @Test
    public void leaderboardFilteredByTwoDepartmentsAndAGroupListsThoseUsers() throws Exception {
        signIn(ASHA);
        // The leaderboard card of the home landing tab.
        Activity board = Robolectric.buildActivity(LeaderBoardFilteredUserActivity.class,
                new Intent().putExtra("Leader_board", "HomePage")).setup().get();
        RecyclerView ranks = board.findViewById(R.id.filter_list);
        waitUntil(() -> ranks.getAdapter() != null);
        List<String> all = texts(ranks);
        assertTrue(all.toString(), all.indexOf("Asha Menon") < all.indexOf("Ravi Kumar") && all.contains("Lena Fischer"));

        // The filter button starts the filter screen, which is built from the started intent.
        board.findViewById(R.id.filter_btn_layout).performClick();
        Activity filter = open(shadowOf(board).getNextStartedActivity());
        ListView categories = filter.findViewById(R.id.listview_slidemenu);
        ListView choices = filter.findViewById(R.id.listview_data);
        // Categories are picked by position, 1 and then 3. Each pick refills the choices list, so
        // choose() searches the current category's values.
        categories.getAdapter().getView(1, null, categories).findViewById(R.id.listrow).performClick();
        choose(choices, "Sales");
        choose(choices, "Service");
        categories.getAdapter().getView(3, null, categories).findViewById(R.id.listrow).performClick();
        choose(choices, "West zone");
        filter.findViewById(R.id.apply_layout).performClick();

        Intent filtered = shadowOf(filter).getNextStartedActivity();
        // Three filters: two departments and one group (2 + 1 = 3).
        assertEquals(3, filtered.getIntExtra("noOfFilter", 0));
        // The chosen group's id is kept in the GroupChecked preference.
        assertEquals("g1", MlearningApplication.instance.getPreference("GroupChecked"));
        Activity result = open(filtered);
        RecyclerView users = result.findViewById(R.id.filter_list);
        waitUntil(() -> users.getAdapter() != null);
        List<String> shown = texts(users);
        assertEquals(shown.toString(), 2, users.getAdapter().getItemCount());
        assertTrue(shown.toString(), shown.indexOf("Asha Menon") < shown.indexOf("Lena Fischer"));
        // The filtered screen shows the same count of 3 that the intent carried.
        assertEquals("3", ((TextView) result.findViewById(R.id.filter_count)).getText().toString());
    }

    @Test
    public void leaderboardFilterAppliedWithNothingChosenSaysSo() throws Exception {
        signIn(ASHA);
        // Built directly, with no category opened or value ticked.
        Activity filter = Robolectric.buildActivity(LeaderBoardFilterActivity.class).setup().get();
        filter.findViewById(R.id.apply_layout).performClick();
        assertEquals("No Filters Chosen", ShadowToast.getTextOfLatestToast());
        // Besides the toast, no screen is started.
        assertEquals(null, shadowOf(filter).getNextStartedActivity());
    }

    /**
     * Checks the profile's name and points tiles and the two-member team page. It sends an alert
     * to one member, then opens another member's profile.
     */
    @Test
    public void profileShowsPointsAndTeamOpensAReporteeAndSendsThemAnAlert() throws Exception {
        signIn(ASHA);
        // As the user's own row of the leaderboard opens it.
        ProfileActivityNew profile = Robolectric.buildActivity(ProfileActivityNew.class).setup().get();
        ViewPager pages = profile.findViewById(R.id.viewpager);
        // Two pages: the user's own details, then the team.
        waitUntil(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
        settle();
        assertEquals("Asha Menon", ((TextView) profile.findViewById(R.id.username_text)).getText().toString());
        List<String> mine = texts(profile.findViewById(R.id.points_rv));
        assertTrue(mine.toString(), mine.contains("Pune") && mine.contains("60"));

        RecyclerView team = teamPage(profile);
        List<String> members = texts(team);
        assertTrue(members.toString(), members.contains("Ravi Kumar") && members.contains("Lena Fischer"));
        // rows() binds fresh holders, so the tap reaches whatever listener the adapter set on the
        // bound row, even for rows off screen.
        for (View row : rows(team)) {
            if (texts(row).contains("Lena Fischer")) {
                row.findViewById(R.id.message_member).performClick();
            }
        }
        // The message button opens a dialog with one text input and a done button.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.take_input)).setText("Please finish the safety course");
        dialog.findViewById(R.id.done).performClick();
        waitUntil(() -> array("alerts").size() == 1);
        JsonObject alert = array("alerts").get(0).getAsJsonObject();
        // The alert is addressed to user 103, the member whose row was tapped, with the typed text
        // as the message.
        assertEquals("103", alert.get("user_id").getAsString());
        assertEquals("Please finish the safety course", alert.get("message").getAsString());
        waitUntil(() -> profile.getString(R.string.msg_sent).equals(ShadowToast.getTextOfLatestToast()));

        for (View row : rows(team)) {
            if (texts(row).contains("Ravi Kumar")) {
                // The row's top area opens that member's profile. Its title bar names the screen
                // as a team member's profile rather than the user's own.
                row.findViewById(R.id.top).performClick();
            }
        }
        Activity member = open(nextScreen(profile));
        assertEquals("Ravi Kumar", ((TextView) member.findViewById(R.id.username_text)).getText().toString());
        assertEquals(profile.getString(R.string.teammember), ((TextView) member.findViewById(R.id.title_bar)).getText().toString());
    }

    @Test
    public void profileFieldEditedAndSavedReachesTheServerAndTheDevice() throws Exception {
        // The helper leaves the edit typed but not saved; only this done tap sends it.
        Activity editor = profileEditorWithLocationMumbai();
        editor.findViewById(R.id.done_btn).performClick();

        // The stored location goes from Pune to Mumbai, while the employee code, which was not
        // edited, keeps its value.
        waitUntil(() -> "Mumbai".equals(server.data().getAsJsonObject("profile_values").getAsJsonObject("101").get("location").getAsString()));
        assertEquals("NW-0101", server.data().getAsJsonObject("profile_values").getAsJsonObject("101").get("employee code").getAsString());
        waitUntil(() -> editor.getString(R.string.profile_updated_success).equals(ShadowToast.getTextOfLatestToast()));
        // The device's profile is read between openWritableDatabase and finishTransaction, with
        // the stored field JSON checked for the new value.
        CourseDatabase database = ((MlearningApplication) editor.getApplication()).getSessionManager();
        database.openWritableDatabase();
        assertTrue(database.getUserProfile().getUserFieldJson().contains("Mumbai"));
        database.finishTransaction();
    }

    /**
     * Makes the save fail by removing the user from the server, checks the error alert and the
     * unchanged value, then restores the user and checks that a second Done sends the edit.
     */
    @Test
    public void profileSaveTheServerRefusesSaysSoAndDoneSendsItAgain() throws Exception {
        Activity editor = profileEditorWithLocationMumbai();
        // Meanwhile the account is taken off the server, which then answers the save without success.
        JsonObject asha = server.findUser(ASHA);
        array("users").remove(asha);
        editor.findViewById(R.id.done_btn).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && editor.getString(R.string.something_wrong_msg)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        JsonObject stored = server.data().getAsJsonObject("profile_values").getAsJsonObject("101");
        // The server still holds Pune, and the editor stays open for another attempt.
        assertEquals("Pune", stored.get("location").getAsString());
        assertFalse(editor.isFinishing());

        // Back on the server: Done sends the edit again.
        array("users").add(asha);
        editor.findViewById(R.id.done_btn).performClick();
        // stored is the live server object, so the wait sees it change once the second save lands.
        waitUntil(() -> "Mumbai".equals(stored.get("location").getAsString()));
    }

    /** Asha's profile editor, opened from her profile's edit button, with Location typed as Mumbai, not yet saved. */
    private Activity profileEditorWithLocationMumbai() throws Exception {
        signIn(ASHA);
        ProfileActivityNew profile = Robolectric.buildActivity(ProfileActivityNew.class).setup().get();
        // Waits for the pager before tapping edit, so the profile has loaded.
        waitUntil(() -> ((ViewPager) profile.findViewById(R.id.viewpager)).getAdapter() != null);
        settle();
        profile.findViewById(R.id.edit_profile).performClick();
        Activity editor = open(shadowOf(profile).getNextStartedActivity());
        RecyclerView fields = editor.findViewById(R.id.points_rv);
        waitUntil(() -> fields.getAdapter() != null);

        // Taps the edit control of the Location row only, which opens the input dialog.
        for (View row : rows(fields)) {
            if (texts(row).contains("Location")) {
                row.findViewById(R.id.edit_text).performClick();
            }
        }
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.take_input)).setText("Mumbai");
        // This done belongs to the dialog. It changes the editor's field and sends nothing.
        dialog.findViewById(R.id.done).performClick();
        return editor;
    }

    /**
     * Answers the two approval requests, one accepted and one rejected. It then opens a team
     * member's completed trainings and checks the user's own completed trainings and their cache.
     */
    @Test
    public void lmsHomeApprovesOneRequestRejectsOneAndShowsTeamAndSelf() throws Exception {
        signIn(ASHA);
        // The home drawer's LMS entry.
        Activity lms = Robolectric.buildActivity(LMSActivity.class).setup().get();
        ViewPager pages = lms.findViewById(R.id.viewpager);
        waitUntil(() -> pages.getAdapter() != null);
        // Approvals is the first page, and the request list is read before any page change.
        assertEquals("Approvals", pages.getAdapter().getPageTitle(0));
        waitUntil(() -> approvalsShown(lms));
        RecyclerView requests = lms.findViewById(R.id.lms_approval_data);
        for (View row : rows(requests)) {
            // The row mentioning the searched name is accepted and the other is rejected.
            String name = texts(row).contains("Ravi") ? "accept" : "reject";
            row.findViewById(name.equals("accept") ? R.id.accept : R.id.reject).performClick();
        }
        JsonArray sent = server.data().getAsJsonObject("lms").getAsJsonArray("requests");
        // The two answers go out side by side; either may land first.
        waitUntil(() -> !sent.toString().contains("\"pending\""));
        // The checks go by position in the server's request list, which keeps its order whichever
        // answer arrives first.
        assertEquals("accepted", sent.get(0).getAsJsonObject().get("status").getAsString());
        assertEquals("rejected", sent.get(1).getAsJsonObject().get("status").getAsString());

        // Page 1 lists the team. Tapping a member opens a screen of that member's completed
        // trainings.
        pages.setCurrentItem(1);
        RecyclerView team = lms.findViewById(R.id.lms_team_data);
        waitUntil(() -> team.getAdapter() != null && texts(team).contains("Lena Fischer"));
        Activity member = open(clickRow(lms, team, "Ravi Kumar"));
        assertEquals("Ravi Kumar", ((TextView) member.findViewById(R.id.title_text)).getText().toString());
        ExpandableListView ravis = member.findViewById(R.id.completed_layout);
        waitUntil(() -> ravis.getExpandableListAdapter() != null);
        List<String> completedByRavi = groupTexts(ravis);
        assertTrue(completedByRavi.toString(), completedByRavi.contains("Product range deep dive") && completedByRavi.contains("Customer first"));

        // Page 3 is the user's own page.
        pages.setCurrentItem(3);
        ExpandableListView mine = null;
        // The pages sit inside the first top-level fragment, so its child fragment manager is
        // searched for LmsSelfFragment.
        for (android.support.v4.app.Fragment page : ((android.support.v4.app.FragmentActivity) lms).getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            mine = page instanceof LmsSelfFragment ? page.getView().findViewById(R.id.completed_layout) : mine;
        }
        ExpandableListView self = mine;
        waitUntil(() -> self.getExpandableListAdapter() != null);
        List<String> own = groupTexts(self);
        assertTrue(own.toString(), own.contains("Product range deep dive") && own.contains("Customer first"));
        // The completed-trainings cache is expected to hold one row.
        Cursor cached = lms.getContentResolver().query(PalmLeafContentProvider.completedEventUri, null, null, null, null);
        assertEquals(1, cached.getCount());
        cached.close();
    }

    /**
     * Recreates the LMS screen after clearing a static that a killed process would lose, and
     * checks that the approvals still load.
     */
    @Test
    public void lmsApprovalsAreListedAgainWhenTheScreenIsRestoredAfterTheProcessWasKilled() throws Exception {
        signIn(ASHA);
        // The home drawer's LMS entry.
        org.robolectric.android.controller.ActivityController<LMSActivity> controller = Robolectric.buildActivity(LMSActivity.class).setup();
        // The pages are set up once the approvals request has answered.
        waitUntil(() -> approvalsShown(controller.get()));
        // A killed process loses the statics that the fragment's newInstance set.
        java.lang.reflect.Field host = com.telvero.ml.fragments2.LMSApprovalFragment.class.getDeclaredField("activity");
        // setAccessible is needed because the field is private. Setting null on the class clears
        // the static for every instance.
        host.setAccessible(true);
        host.set(null, null);
        // recreate() runs the lifecycle again with saved state, as after a process restart.
        Activity lms = controller.recreate().get();
        waitUntil(() -> approvalsShown(lms));
        RecyclerView requests = lms.findViewById(R.id.lms_approval_data);
        assertTrue(texts(requests).toString(), texts(requests).toString().contains("Ravi"));
    }

    private static boolean approvalsShown(Activity lms) {
        // True once the list exists, has an adapter and shows both requests. The null checks let
        // it be polled before the page has inflated.
        RecyclerView requests = lms.findViewById(R.id.lms_approval_data);
        return requests != null && requests.getAdapter() != null && requests.getAdapter().getItemCount() == 2;
    }

    /**
     * Sends a staff evaluation through its form page and checks that the server marks it
     * completed. It then switches to the evaluator's own completed evaluations.
     */
    @Test
    public void ojeEvaluatorSendsAStaffFormAndSeesTheirOwnCompletedEvaluations() throws Exception {
        signIn(ASHA);
        // The OJE card of the landing tab.
        Activity oje = Robolectric.buildActivity(OJEHomeActivity.class).setup().get();
        RecyclerView list = oje.findViewById(R.id.approval_list_Recycle_View);
        waitUntil(() -> texts(list).toString().contains("Ravi Kumar"));
        String staff = texts(list).toString();
        // Row titles join the form name, month and staff name with underscores.
        assertTrue(staff, staff.contains("Store walk-through_Dec 2026_Ravi Kumar") && staff.contains("Customer greeting_Nov 2026_Lena Fischer"));

        // The row's intent carries the form address for evaluation o1 as its url extra.
        Intent formScreen = clickRow(oje, list, "Store walk-through_Dec 2026_Ravi Kumar (NW-0102)");
        String form = server.url() + "oje/form?evaluation=o1";
        assertEquals(form, formScreen.getStringExtra("url"));
        Activity page = open(formScreen);
        WebView web = page.findViewById(R.id.ojeWebView);
        // The web view loads exactly the address the intent carried.
        assertEquals(form, shadowOf(web).getLastLoadedUrl());
        // The page's form, as the web view sends it; its reply then loads the success page.
        assertTrue(post(server.url() + "oje/form", "evaluation=o1&score=7&remark=Good+greeting").contains("oje_success"));
        // Reporting the success page's load to the web view client closes the form screen.
        shadowOf(web).getWebViewClient().onLoadResource(web, server.url() + "oje/oje_success");
        assertTrue(page.isFinishing());
        JsonObject sent = array("oje").get(0).getAsJsonObject();
        // The server now marks o1 completed, with score 7.
        assertEquals("completed", sent.get("oje_status").getAsString());
        assertEquals("7", sent.get("score").getAsString());

        // My OJE switches the same list to the user's own completed evaluations. Score 9 appears
        // there, and the staff evaluation just sent does not.
        oje.findViewById(R.id.myoje).performClick();
        waitUntil(() -> texts(list).toString().contains("OJE_Oct 2026"));
        assertTrue(texts(list).toString(), texts(list).contains("Score 9") && !texts(list).toString().contains("Dec 2026"));
    }

    @Test
    public void ojeFormRefusesAScoreOutOfRange() throws Exception {
        // 12 lies outside 1 to 10, so the reply explains the range.
        assertTrue(post(server.url() + "oje/form", "evaluation=o1&score=12").contains("from 1 to 10"));
        // The refused post leaves the evaluation pending.
        assertEquals("pending", array("oje").get(0).getAsJsonObject().get("oje_status").getAsString());
    }

    /**
     * Checks that the calendar orders trainings by date and that a tap opens that training's page.
     * It also checks that the missed list and the events search tab find the right trainings.
     */
    @Test
    public void lmsCalendarListsTrainingsByDateOpensAPageAndTheListsByTypeAndSearchFindThem() throws Exception {
        signIn(ASHA);
        // The calendar page of the LMS home starts it with no extras.
        Activity calendar = Robolectric.buildActivity(LMSCalendarActivity.class).setup().get();
        ExpandableListView trainings = calendar.findViewById(R.id.event_layout);
        waitUntil(() -> trainings.getExpandableListAdapter() != null);
        List<String> byDate = groupTexts(trainings);
        // Ascending order by training date, checked by comparing indexes.
        assertTrue(byDate.toString(), byDate.indexOf("Customer first") < byDate.indexOf("Product range deep dive")
                && byDate.indexOf("Product range deep dive") < byDate.indexOf("Negotiation skills workshop"));
        // Tapping the first group starts a page with the training's address in url_key.
        trainings.performItemClick(trainings.getExpandableListAdapter().getGroupView(0, false, null, trainings), 0, 0);
        Intent pageScreen = shadowOf(calendar).getNextStartedActivity();
        assertEquals(server.url() + "lms/event/303", pageScreen.getStringExtra("url_key"));
        Activity page = open(pageScreen);
        assertEquals(server.url() + "lms/event/303", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // The self tab's "view all" of missed trainings.
        Activity missed = Robolectric.buildActivity(LMSCommonEventActivity.class,
                new Intent().putExtra("event_type", EventType.MISSED)).setup().get();
        assertEquals(missed.getString(R.string.lms_missed), ((TextView) missed.findViewById(R.id.title_text)).getText().toString());
        ExpandableListView missedList = missed.findViewById(R.id.event_layout);
        waitUntil(() -> missedList.getExpandableListAdapter() != null && groupTexts(missedList).contains("Customer first"));
        assertTrue(!groupTexts(missedList).contains("Product range deep dive"));

        // The search screen's events tab looks in the trainings the calendar stored.
        SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent().putExtra("search_text", "product")).setup().get();
        ViewPager tabs = search.findViewById(R.id.viewpager);
        for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
            if ("Events".equals(tabs.getAdapter().getPageTitle(i))) {
                tabs.setCurrentItem(i);
            }
        }
        settle();
        ExpandableListView found = null;
        for (android.support.v4.app.Fragment tab : search.getSupportFragmentManager().getFragments()) {
            found = tab instanceof EventsFragment ? tab.getView().findViewById(R.id.event_layout) : found;
        }
        ExpandableListView matches = found;
        waitUntil(() -> matches.getExpandableListAdapter() != null);
        // groupTitles drops the section and summary rows, so the result is only the one training
        // whose title contains "product".
        assertEquals(Arrays.asList("Product range deep dive"), groupTitles(matches));
    }

    /**
     * Moves one training earlier and checks how many months and days the calendar spans.
     */
    @Test
    public void lmsCalendarMonthArrowsAndDayStripReachTheLastTraining() throws Exception {
        // The first training lies later in its month, and later in its day, than the last one does.
        server.data().getAsJsonObject("lms").getAsJsonArray("events").get(2).getAsJsonObject()
                .addProperty("event_start_date", "2026-10-20T12:00:00.000Z");
        signIn(ASHA);
        Activity calendar = Robolectric.buildActivity(LMSCalendarActivity.class).setup().get();
        ExpandableListView trainings = calendar.findViewById(R.id.event_layout);
        waitUntil(() -> trainings.getExpandableListAdapter() != null);
        TextView month = calendar.findViewById(R.id.month_text);
        // The calendar opens on the month of the earliest training.
        assertEquals("October 2026", month.getText().toString());
        // Three taps move forward three months.
        for (int i = 0; i < 3; i++) {
            calendar.findViewById(R.id.next).performClick();
        }
        assertEquals("January 2027", month.getText().toString());
        // 20 October 2026 to 12 January 2027, both days included.
        assertEquals(85, ((RecyclerView) calendar.findViewById(R.id.date_view)).getAdapter().getItemCount());
    }

    /**
     * Picks a date range and a time range the way a bot form does, checks that an unordered range
     * is refused, and checks the values returned to the form.
     */
    @Test
    public void datesAndTimesArePickedForAFormAndAnUnorderedRangeIsRefused() throws Exception {
        // As a bot form's date range element opens the date picker.
        Activity dates = Robolectric.buildActivity(SelectCalendarDateActivity.class, new Intent()
                .putExtra("range_start_tag", "2027-01-01T00:00:00.000Z").putExtra("range_end_tag", "2027-12-31T00:00:00.000Z")
                .putExtra("display_element_index", 2).putExtra("element_list_index", 0)
                .putExtra("IS_RANGE", true).putExtra("IS_SELECT_CURRENT_DATE", true)).setup().get();
        CalendarView days = dates.findViewById(R.id.calendar_view);
        // A tap on a day of the calendar reaches the screen's listener.
        java.lang.reflect.Field listener = SelectCalendarDateActivity.class.getDeclaredField("dateChangeListener");
        // The field is private, so setAccessible is needed before the listener can be read.
        listener.setAccessible(true);
        CalendarView.OnDateChangeListener pick = (CalendarView.OnDateChangeListener) listener.get(dates);
        // CalendarView counts months from zero, so month 0 is January. Day 14 is picked first,
        // then 12.
        pick.onSelectedDayChange(days, 2027, 0, 14);
        pick.onSelectedDayChange(days, 2027, 0, 12);
        dates.findViewById(R.id.selectDate).performClick();
        // 12 comes before 14, so the range is refused with the from_to_greater toast.
        assertEquals(dates.getString(R.string.from_to_greater), ShadowToast.getTextOfLatestToast());
        pick.onSelectedDayChange(days, 2027, 0, 16);
        dates.findViewById(R.id.selectDate).performClick();
        Intent range = shadowOf(dates).getResultIntent();
        // Milliseconds are divided by 86,400,000 per day: days 14 to 16 give 2.
        assertEquals(2, (range.getLongExtra("to_date_key", 0) - range.getLongExtra("from_date_key", 0)) / 86400000L);
        assertEquals("14 - Jan - 2027", ((TextView) dates.findViewById(R.id.fromDate)).getText().toString());

        // Its time element opens the time picker with the allowed minutes of the day, here at a range picked before
        // (a new pick starts at the clock's time, whose hour the turns below may not change).
        Activity times = Robolectric.buildActivity(SelectTimeActivity.class, new Intent()
                .putExtra("from_date_key", "08:00 AM").putExtra("to_date_key", "06:00 PM")
                .putExtra("display_element_index", 3).putExtra("element_list_index", 0)
                .putExtra("range_start_tag", "480").putExtra("range_end_tag", "1080").putExtra("IS_RANGE", true)).setup().get();
        TimePicker clock = times.findViewById(R.id.timePicker);
        // Turning the hour and then the minute picks the start, and the picker moves on to the end.
        clock.setCurrentHour(9);
        clock.setCurrentMinute(30);
        clock.setCurrentHour(17);
        times.findViewById(R.id.selectDate).performClick();
        Intent slot = shadowOf(times).getResultIntent();
        // The start is the hour and minute set first. The end's hour of 17 shows as 05 PM, and its
        // minutes are not fixed, hence the pattern.
        assertEquals("09:30 AM", slot.getStringExtra("from_date_key"));
        assertTrue(slot.getStringExtra("to_date_key"), slot.getStringExtra("to_date_key").matches("05:\\d\\d PM"));
        // The element index passed in comes back unchanged, so the form knows which element to
        // fill.
        assertEquals(3, slot.getIntExtra("display_element_index", 0));
    }

    @Test
    @Config(shadows = DeviceImageStore.class)
    public void profilePhotoPickedCroppedAndSavedBecomesTheUsersPicture() throws Exception {
        signIn(ASHA);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The profile's edit button opens the editor.
        Activity editor = Robolectric.buildActivity(ProfileActivityNewCopy.class, new Intent().putExtra("isEditable", true)).setup().get();
        editor.findViewById(R.id.change_photo_textView).performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // The gallery item is chosen through the popup's listener, which starts a pick.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.gallery));
        Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());

        // Writes an 80 by 60 JPEG to the cache so that the gallery result points to a readable
        // file.
        java.io.File photo = new java.io.File(editor.getCacheDir(), "beach.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(80, 60, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        // The picked image starts the crop screen for a result.
        Intent cropScreen = shadowOf(editor).getNextStartedActivityForResult().intent;
        Activity crop = Robolectric.buildActivity(com.theartofdev.edmodo.cropper.CropImageActivity.class, cropScreen).setup().get();
        // The crop screen's OK button is found by its label among the touchable views.
        for (View button : crop.getWindow().getDecorView().getTouchables()) {
            if (button instanceof android.widget.Button && ((TextView) button).getText().toString().equals(crop.getString(android.R.string.ok))) {
                button.performClick();
            }
        }
        // The crop screen's result code and intent are fed back to the editor as its activity
        // result.
        shadowOf(editor).receiveResult(cropScreen, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        settle();
        editor.findViewById(R.id.done_btn).performClick();

        // image_url starts empty and is waited on until the save fills it.
        waitUntil(() -> !"".equals(server.findUser(ASHA).get("image_url").getAsString()));
        assertEquals(server.url() + "files/profile/101.jpg", server.findUser(ASHA).get("image_url").getAsString());
        waitUntil(() -> editor.getString(R.string.profile_updated_success).equals(ShadowToast.getTextOfLatestToast()));
        // The preference holds the same address followed by a "?v=" suffix.
        assertTrue(AppPreferences.getPrefOrEmpty("USER_PROFILE_IMAGE_URL").startsWith(server.url() + "files/profile/101.jpg?v="));
    }

    /**
     * Downloads two drive documents through the service and compares the files with the server's
     * content. It then checks that downloaded rows hide their download control and open in the PDF
     * reader.
     */
    @Test
    public void driveDocumentsTappedFromTheLandingTabAreDownloadedAndThenOpen() throws Exception {
        // mask_code is set on the company before sign-in, so the session starts with it.
        server.company().addProperty("mask_code", "1000");
        signIn(ASHA);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainDrawerActivity home = launchHome();
        home.findViewById(R.id.presentation_layout).performClick();
        Activity drive = open(shadowOf(home).getNextStartedActivity());
        RecyclerView list = drive.findViewById(R.id.points_breakup);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        // Each tap hands its document to the download service, which fetches it into the drive folder.
        DownloadingService service = Robolectric.buildService(DownloadingService.class).create().get();
        for (String title : List.of("Price list 2027.pdf", "Product range intro.mp4")) {
            clickRow(drive, list, title);
            service.onStartCommand(shadowOf(drive).getNextStartedService(), 0, 1);
        }
        // getDriveFile gives the path that the download uses for a MIME type and title.
        java.io.File pdf = com.telvero.ml.chatutil.ChatHistoryManager.getDriveFile("application/pdf", "Price list 2027.pdf");
        java.io.File video = com.telvero.ml.chatutil.ChatHistoryManager.getDriveFile("video/mp4", "Product range intro.mp4");
        // Waits until both files have content.
        waitUntil(() -> pdf.length() > 0 && video.length() > 0);
        // Each file holds the content of the matching server entry, index 1 for the PDF and index
        // 2 for the video.
        assertEquals(array("drive").get(1).getAsJsonObject().get("content").getAsString(),
                new String(java.nio.file.Files.readAllBytes(pdf.toPath()), java.nio.charset.StandardCharsets.UTF_8));
        assertEquals(array("drive").get(2).getAsJsonObject().get("content").getAsString(),
                new String(java.nio.file.Files.readAllBytes(video.toPath()), java.nio.charset.StandardCharsets.UTF_8));

        // Downloaded: the rows lose their download button, and a tap opens the document.
        for (View row : rows(list)) {
            if (!texts(row).contains("Sales playbooks")) {
                assertEquals(View.INVISIBLE, row.findViewById(R.id.download_lay).getVisibility());
            }
        }
        Intent reader = clickRow(drive, list, "Price list 2027.pdf");
        assertEquals(com.telvero.ml.BulletinPdfOpener.class.getName(), reader.getComponent().getClassName());
        // The reader receives the local file's path, not the server address.
        assertEquals(pdf.getPath(), reader.getStringExtra("file"));
    }

    // ---- helpers -------------------------------------------------------------------------------

    /**
     * Robolectric has no media store, so MediaStore.Images.Media.insertImage gives null there; a
     * device stores the picture and returns its address, as this does.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class DeviceImageStore {
        /**
         * Writes the bitmap as a JPEG at quality 90 to a new temporary file in the app cache and
         * returns its file URI as a string. The resolver, title and description are unused.
         */
        @Implementation
        protected static String insertImage(ContentResolver resolver, Bitmap picture, String title, String description)
                throws java.io.IOException {
            // createTempFile gives a distinct name on each call, so two inserts never overwrite
            // each other.
            java.io.File file = java.io.File.createTempFile("picture", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return android.net.Uri.fromFile(file).toString();
        }
    }

    /**
     * Empty strings leave a field empty, which lets the tests reach the checks for a missing
     * customer or country.
     */
    private void share(SuperIgniterActivity screen, String customer, String country, String details) {
        ((EditText) screen.findViewById(R.id.editCustName)).setText(customer);
        ((EditText) screen.findViewById(R.id.editText_country)).setText(country);
        ((EditText) screen.findViewById(R.id.editText_opDetails)).setText(details);
        screen.findViewById(R.id.btnSubmitDetails).performClick();
    }

    private static List<String> groupTexts(ExpandableListView list) {
        // Each group header is built fresh through the adapter with no recycled view. Child rows
        // are not included.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            out.addAll(texts(list.getExpandableListAdapter().getGroupView(i, false, null, list)));
        }
        return out;
    }

    /** The training titles of an LMS list (the rows showing a section or a summary have none). */
    private static List<String> groupTitles(ExpandableListView list) {
        List<String> out = new ArrayList<>();
        for (String text : groupTexts(list)) {
            // Only the three known training titles are kept, in list order.
            if (Arrays.asList("Customer first", "Product range deep dive", "Negotiation skills workshop").contains(text)) {
                out.add(text);
            }
        }
        return out;
    }

    /** Ticks the row of a filter list showing this text. */
    private static void choose(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null recycled view builds a new row. Tapping its layout runs the
            // listener the adapter attached.
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                row.findViewById(R.id.layout).performClick();
                // Returns on the first row whose texts contain the value, so duplicates beyond it
                // are never ticked.
                return;
            }
        }
        throw new AssertionError(text + " not offered");
    }

    /** Sends a form as a web page does; returns the reply's text. */
    private static String post(String url, String form) throws java.io.IOException {
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        http.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // For status 400 and above, getInputStream throws, so the error stream is read to return
        // the server's message.
        java.io.InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
        return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    private JsonArray array(String name) {
        // Returns the live array, so adding to it or removing from it changes what the server then
        // serves.
        return server.data().getAsJsonArray(name);
    }

    /** Taps the row of the list showing this text; returns the screen the tap started, or null. */
    private static Intent clickRow(Activity screen, RecyclerView list, String text) {
        for (View row : rows(list)) {
            if (texts(row).contains(text)) {
                // Taps the first view in the row, searched depth first, that has a click listener.
                firstClickable(row).performClick();
                // settle() lets the click's work run, so any activity it starts has been recorded.
                settle();
                return shadowOf(screen).getNextStartedActivity();
            }
        }
        // The error lists every text the list shows, which helps when a label changes.
        throw new AssertionError(text + " not in " + texts(list));
    }

    /** Every row of the list, bound as the list binds it (the screen shows only the first few). */
    @SuppressWarnings("unchecked")
    private static List<View> rows(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a holder of its own view type. The holders are never attached, so
            // rows beyond the visible ones are included.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    private static View firstClickable(View view) {
        // Pre-order search: the view itself first, then each child in order. Returns null when
        // nothing in the tree has a listener.
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstClickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Builds the screen an intent names. */
    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The class is loaded from the intent's component name. The unchecked cast holds for any
        // activity intent.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Also the rows a recycler view holds, which a plain walk of its children would miss. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // RecyclerView is tested before ViewGroup because it is one, and a child walk would see
        // only its attached rows.
        if (view instanceof RecyclerView) {
            for (View row : rows((RecyclerView) view)) {
                out.addAll(texts(row));
            }
        } else if (view instanceof TextView) {
            // Any TextView counts, buttons and inputs included, since those extend TextView.
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * From the user's own profile, opens course assignment for a team member, checks the search
     * filter, and assigns three courses. Only the two not already given to every user are saved.
     */
    @Test
    public void managerAssignsCoursesToATeamMemberFromTheirRowOfTheTeamList() throws Exception {
        signIn(ASHA);
        MainDrawerActivity home = launchHome();
        // The profile is reached the way the user does: through the leaderboard, then the user's
        // own row.
        ProfileActivityNew profile = ownProfile(home, leaderboard(home));
        RecyclerView team = teamPage(profile);
        for (View row : rows(team)) {
            if (texts(row).contains("Ravi Kumar")) {
                row.findViewById(R.id.assignCourseBtn).performClick();
            }
        }
        Activity browse = open(shadowOf(profile).getNextStartedActivity());
        ExpandableListView list = browse.findViewById(R.id.linearlayout_browse);
        String offered = LearningTest.groups(list);
        assertTrue(offered, offered.contains("Fire Safety Basics") && offered.contains("Opening a Sales Conversation"));
        ((android.support.v7.widget.SearchView) browse.findViewById(R.id.searchView)).setQuery("sal", false);
        String found = LearningTest.groups(list);
        assertTrue(found, found.contains("Handling Objections") && found.contains("The Trusted Advisor in Brief"));
        assertFalse(found, found.contains("Fire Safety Basics"));

        // The course every user is assigned stays as it is; the two others are assigned to Ravi.
        LearningTest.tapCourse(list, "Opening a Sales Conversation");
        LearningTest.tapCourse(list, "Handling Objections");
        LearningTest.tapCourse(list, "The Trusted Advisor in Brief");
        browse.findViewById(R.id.assignLayout).performClick();
        JsonObject ravi = server.findUser("ravi.kumar@northwind.example");
        waitUntil(() -> ravi.has("assigned_courses") && ravi.getAsJsonArray("assigned_courses").size() == 2);
        // Two ids in this exact order, 202 then 206.
        assertEquals("[\"202\",\"206\"]", ravi.getAsJsonArray("assigned_courses").toString());
        // The browse screen closes after the assignment succeeds.
        waitUntil(browse::isFinishing);
        assertEquals("Completed Successfully", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Adds a group, an ongoing course and learning data, then checks that the leaderboard, the
     * profile tiles, the stored profile and the points breakup agree on every figure.
     */
    @Test
    public void profileCountsTheGroupsJoinedAndThePointsEarnedAsTheLeaderboardAndPointsBreakupDo() throws Exception {
        // Asha joins a third discussion group; her answers and time in a second course were uploaded.
        array("discussion_groups").add(new JsonParser().parse("{\"groupid\": \"g-3\", \"groupnames\": \"Managers\", \"members\": [\"101\"]}"));
        JsonObject asha = server.findUser(ASHA);
        // Two scores of 25 add 50 points, and 1800 seconds is 30 minutes.
        asha.add("ongoing_courses", new JsonParser().parse("[\"202\"]"));
        asha.add("learning", new JsonParser().parse("{\"202\": {\"items\": {}, \"scores\": {\"2\": {\"score\": \"25\"}, "
                + "\"3\": {\"score\": \"25\"}}, \"seconds\": 1800}}"));
        signIn(ASHA);
        MainDrawerActivity home = launchHome();
        RecyclerView board = leaderboard(home);
        List<String> ranks = texts(board);
        // In the rank row, the points come two entries after the name: "110" followed by the
        // points label.
        assertEquals(ranks.toString(), "110" + home.getString(R.string.leader_points), ranks.get(ranks.indexOf("Asha Menon") + 2));

        ProfileActivityNew profile = ownProfile(home, board);
        // Its tiles as they show: the pager is built from the stored profile and again when the server's profile comes.
        waitUntil(() -> {
            View shown = profile.findViewById(R.id.points_rv);
            return shown != null && texts(shown).contains(profile.getString(R.string.points_title));
        });
        List<String> tiles = texts(profile.findViewById(R.id.points_rv));
        // 110 is the 60 and 50 that the breakup lists below (60 + 50).
        assertEquals("110", tiles.get(tiles.indexOf(profile.getString(R.string.points_title)) + 1));
        assertEquals("3", tiles.get(tiles.indexOf(profile.getString(R.string.groups_title)) + 1));
        assertEquals("1", tiles.get(tiles.indexOf(profile.getString(R.string.ongoing_course_title)) + 1));
        assertEquals("30 mins", tiles.get(tiles.indexOf(profile.getString(R.string.time_spent_learn)) + 1));
        CourseDatabase database = ((MlearningApplication) profile.getApplication()).getSessionManager();
        database.openWritableDatabase();
        com.telvero.ml.pojo.UserProfileDetailsPojo stored = database.getUserProfile();
        database.finishTransaction();
        // The stored profile keeps the bare numbers, so time is "30" without its unit.
        assertEquals(Arrays.asList("110", "3", "1", "30"),
                Arrays.asList(stored.getTotal_point(), stored.getGroup_count(), stored.getOngoing_course(), stored.getTime_spent()));

        // The points tile opens the breakup, whose courses add up to the same figure.
        for (View row : rows(profile.findViewById(R.id.points_rv))) {
            if (texts(row).contains(profile.getString(R.string.points_title))) {
                row.findViewById(R.id.root_layout).performClick();
            }
        }
        RecyclerView breakup = open(shadowOf(profile).getNextStartedActivity()).findViewById(R.id.points_breakup);
        waitUntil(() -> breakup.getAdapter() != null);
        // The breakup lists each course followed by its points, in that order.
        assertEquals(Arrays.asList("Opening a Sales Conversation", "60", "Handling Objections", "50"), texts(breakup));
    }

    /** Opens the learning tab's leaderboard from home, as the user does; returns its list once loaded. */
    private static RecyclerView leaderboard(MainDrawerActivity home) throws InterruptedException {
        settle();
        View tab = LearningTest.openLearningTab(home);
        android.support.design.widget.TabLayout tabs = tab.findViewById(R.id.tabs);
        // The leaderboard is the last tab, chosen by index.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        settle();
        // The page is taken at the same index among the pager's children, which assumes they
        // follow tab order.
        RecyclerView board = ((ViewGroup) tab.findViewById(R.id.viewpager)).getChildAt(tabs.getTabCount() - 1).findViewById(R.id.recycler_view);
        waitUntil(() -> board.getAdapter() != null && board.getAdapter().getItemCount() > 0);
        return board;
    }

    /**
     * The profile's team page with its two members, as it shows: the pager is built from the stored profile and again
     * when the server's profile comes.
     */
    private static RecyclerView teamPage(ProfileActivityNew profile) throws InterruptedException {
        waitUntil(() -> {
            ((ViewPager) profile.findViewById(R.id.viewpager)).setCurrentItem(1);
            RecyclerView shown = profile.findViewById(R.id.reportees_lv);
            return shown != null && shown.getAdapter() != null && shown.getAdapter().getItemCount() == 2;
        });
        // Looked up again after the wait, because the pager may have been rebuilt.
        return profile.findViewById(R.id.reportees_lv);
    }

    /** Taps the user's own row of the leaderboard; returns the profile it opens. */
    private static ProfileActivityNew ownProfile(MainDrawerActivity home, RecyclerView board) throws Exception {
        for (View row : rows(board)) {
            // The user's own row is found by the full name stored in preferences.
            if (texts(row).contains(AppPreferences.getFullName(home))) {
                row.findViewById(R.id.listitem).performClick();
            }
        }
        return (ProfileActivityNew) open(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Opens the calendar from the home's LMS tab and checks that each header shows the type and
     * the training's own date. The stored start date stays in its original form.
     */
    @Test
    public void lmsCalendarHeadersShowEachTrainingsOwnDate() throws Exception {
        signIn(ASHA);
        MainDrawerActivity home = launchHome();
        // The home's LMS tab; a manager's third page of it opens the calendar.
        ViewPager tabs = home.findViewById(R.id.home_pager);
        for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
            if (home.getString(R.string.lms_calendar).equals(tabs.getAdapter().getPageTitle(i))) {
                tabs.setCurrentItem(i);
            }
        }
        settle();
        ViewPager found = null;
        for (android.support.v4.app.Fragment tab : home.getSupportFragmentManager().getFragments()) {
            // The LMS page fragment has its own pager, found by scanning the home's fragments.
            found = tab instanceof com.telvero.ml.fragments2.LmsPageFragment ? tab.getView().findViewById(R.id.viewpager) : found;
        }
        ViewPager pages = found;
        waitUntil(() -> pages.getAdapter() != null && pages.getAdapter().getCount() > 2);
        // The third page starts the calendar, which is built from the started intent.
        pages.setCurrentItem(2);
        Activity calendar = Robolectric.buildActivity(LMSCalendarActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ExpandableListView trainings = calendar.findViewById(R.id.event_layout);
        waitUntil(() -> trainings.getExpandableListAdapter() != null);

        List<String> headers = new ArrayList<>();
        for (int i = 0; i < trainings.getExpandableListAdapter().getGroupCount(); i++) {
            View header = trainings.getExpandableListAdapter().getGroupView(i, false, null, trainings);
            // Every header shows its type marker.
            assertEquals(View.VISIBLE, header.findViewById(R.id.type).getVisibility());
            // The name and date text are joined with a colon. The expected values show that the
            // date text begins with a space.
            headers.add(((TextView) header.findViewById(R.id.event_name)).getText() + ":"
                    + ((TextView) header.findViewById(R.id.training_text)).getText());
        }
        assertEquals(Arrays.asList("Customer first: 5th Oct 2026", "Product range deep dive: 10th Nov 2026",
                "Negotiation skills workshop: 12th Jan 2027"), headers);
        try (Cursor stored = calendar.getContentResolver().query(PalmLeafContentProvider.allEventUri,
                new String[]{"start_date"}, "title=?", new String[]{"Customer first"}, null)) {
            assertTrue(stored.moveToFirst());
            // The provider keeps the raw start timestamp, while the header shows it formatted as a
            // day with an ordinal suffix.
            assertEquals("2026-10-05T09:00:00.000Z", stored.getString(0));
        }
    }
}
