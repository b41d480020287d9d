/*
 * Robolectric tests that drive the app's forum, chat hub, hashtag bots, buzz and notification
 * lists, home cards, mood and rate-app dialogs, bulletins, surveys, card feedback and live stream
 * screens against the in-process `server` that AppTestBase provides. Each test signs in, builds
 * the screen it needs with Robolectric, clicks or types into views, and then checks the screen,
 * the JSON records in `server.data()`, or rows the app cached through PalmLeafContentProvider.
 * Screens opened from another screen are rebuilt from the intent that the shadow recorded as
 * started, so each test follows the same path a user's taps would take. The private helpers read
 * list contents, find rows, lay out RecyclerViews and look records up by id in the server's JSON.
 * Some tests change shared state before the app reads it: server records, the MYUSER_ID
 * preference, or a system property that the stream test sets and clears.
 */
package com.telvero.ml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.widget.SeekBar;
import com.telvero.ml.activities.FeedbackDialogActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.pojo.CardFeedbackPojo;
import com.telvero.ml.activities.FeedbackListingActivity;
import com.telvero.ml.utilites.LocalContentStore;
import android.widget.VideoView;
import com.telvero.ml.BulletinPdfOpener;
import com.telvero.ml.BulletinVideoPlayer;
import java.io.File;
import java.io.FileOutputStream;
import org.robolectric.shadows.ShadowVideoView;
import android.app.Dialog;
import com.telvero.ml.customviews.FeedbackDialog;
import com.telvero.ml.customviews.MoodDialog;
import com.telvero.ml.customviews.RateAppDialog;
import android.widget.CheckBox;
import android.widget.GridView;
import com.telvero.ml.activities.NotificationActivity;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.utils.AppPreferences;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import static org.junit.Assert.assertFalse;
import android.support.v7.widget.RecyclerView;
import com.telvero.ml.activities.BotActionActivity;
import com.telvero.ml.activities.CommentDetailsActivity;
import com.telvero.ml.activities.CreateCollebrationActivity;
import com.telvero.ml.activities.CreateGroupActivity;
import com.telvero.ml.activities.DiscussionViewLikesActivity;
import com.telvero.ml.activities.EditCommentActivity;
import com.telvero.ml.activities.PostDetailsActivityNew;
import org.robolectric.fakes.RoboMenuItem;
import android.content.Context;
import android.database.Cursor;
import android.widget.EditText;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvero.ml.activities.SearchResultActivity;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.discussionforum.AddPostActivity;
import com.telvero.ml.discussionforum.ForumPost;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.discussionforum.DiscussionForumFragment;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.fragments2.DiscussionFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import backend.BackendServer;
import com.telvero.ml.activities.SplashActvity;
import java.util.concurrent.CountDownLatch;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Forum, buzz and notifications, bulletins, stream, surveys and polls, dialogs, hashtags. */
public class SocialTest extends AppTestBase {

    /**
     * Checks the public and own-posts tabs of the forum against what the content provider caches
     * for each, then checks the search screen's discussion results for one query.
     */
    @Test
    public void forumTabListsPostsByTabAndSearchNarrowsThem() throws Exception {
        signIn(ASHA);
        // Page 2 of the chat tab's pager holds the forum. The cast throws if the pager puts
        // another fragment there.
        DiscussionFragment forum = (DiscussionFragment) chatTab(launchHome(), 2);

        // Public: every post Asha may see (Lena's is for the Service group she is in), last activity first.
        waitUntil(() -> postsShown(forum).size() == 3);
        assertTrue(postsShown(forum).get(0).startsWith("The objection cards"));
        // The cache query filters on DF_POST_TYPE. In this test "1" is the type paired with the
        // public tab and "3" with the own-posts tab, and each count matches the rows shown.
        assertEquals(3, cachedPosts("1"));
        // My posts: only her own.
        ((TabLayout) forum.getView().findViewById(R.id.tabs)).getTabAt(1).select();
        waitUntil(() -> postsShown(forum).size() == 1);
        assertTrue(postsShown(forum).get(0).startsWith("Welcome to the forum!"));
        assertEquals(1, cachedPosts("3"));

        // The search screen's discussion tab, as the search suggestions open it.
        Intent search = new Intent(appContext(), SearchResultActivity.class).putExtra("search_text", "checklist");
        // `setup()` runs create, start and resume, so the screen starts its search for the
        // `search_text` extra straight away.
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, search).setup().get();
        Fragment found = null;
        // Keeps the last DiscussionForumFragment the manager holds. If there is none, `found`
        // stays null and the wait below fails with a NullPointerException.
        for (Fragment f : results.getSupportFragmentManager().getFragments()) {
            found = f instanceof DiscussionForumFragment ? f : found;
        }
        // The loop reassigns `found`, so the lambda below cannot capture it; this effectively
        // final copy is what the lambda uses.
        Fragment discussions = found;
        waitUntil(() -> posts(discussions.getView()).size() == 1);
        assertTrue(posts(discussions.getView()).get(0).startsWith("The new diagnostic checklist"));
    }

    /**
     * Covers one post's like and unlike, then editing, deleting and group-tagged creation of the
     * user's own posts, checking the server record after each step.
     */
    @Test
    public void postsAreLikedUnlikedEditedDeletedAndCreatedForAGroup() throws Exception {
        signIn(ASHA);
        // Without the stored own id, the long-press menus below would not offer edit and delete.
        openedOwnProfile();
        MainDrawerActivity home = launchHome();
        DiscussionFragment forum = (DiscussionFragment) chatTab(home, 2);
        waitUntil(() -> postsShown(forum).size() == 3);

        // Like Lena's post, then take the like back.
        View lena = row(forum, "The new diagnostic");
        lena.findViewById(R.id.like_layout).performClick();
        // The expected label is the count followed by the `comment_likes` string, for example "1"
        // plus that suffix.
        String one = "1" + home.getString(R.string.comment_likes);
        // The server's like list for post 502 and the row's label must both change. `lena` was
        // bound once by `row`, so the label is read from that same view after the click handler
        // updates it.
        waitUntil(() -> likes("502").size() == 1 && one.equals(text(lena, R.id.like_no)));
        lena.findViewById(R.id.like_layout).performClick();
        String none = "0" + home.getString(R.string.comment_likes);
        waitUntil(() -> likes("502").size() == 0 && none.equals(text(lena, R.id.like_no)));

        // Edit her own post from its long-press menu; the list shows it once reloaded.
        row(forum, "Welcome").performLongClick();
        // The long-press shows a menu dialog, and its edit entry starts AddPostActivity. That
        // activity is rebuilt here from the intent that home recorded.
        ShadowDialog.getLatestDialog().findViewById(R.id.post_edit).performClick();
        AddPostActivity edit = Robolectric.buildActivity(AddPostActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.post_edit_text)).setText("Welcome! One tip per visit, please.");
        edit.findViewById(R.id.toolbar_action).performClick();
        // The activity finishes only after the save, so waiting for `isFinishing` orders the
        // server check after it.
        waitUntil(edit::isFinishing);
        assertEquals("Welcome! One tip per visit, please.", post("501").get("content").getAsString());
        TabLayout tabs = forum.getView().findViewById(R.id.tabs);
        // Switching to the own-posts tab and back makes the public list reload, so the edited text
        // can appear.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        waitUntil(() -> postsShown(forum).contains("Welcome! One tip per visit, please."));

        // Delete it.
        row(forum, "Welcome!").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.post_del).performClick();
        // Delete asks for confirmation in a second dialog; `ok` is that dialog's confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitUntil(() -> postsShown(forum).size() == 2);
        // `post` returns null once no record in `forum_posts` carries the id.
        assertNull(post("501"));
        assertEquals(home.getString(R.string.deleted_success), ShadowToast.getTextOfLatestToast());

        // Create a post for the Sales group from the header; the list reloads with it.
        forum.getView().findViewById(R.id.top_layout).performClick();
        // The started intent is kept because `receiveResult` below has to be given this same
        // intent to route the result back to home.
        Intent add = shadowOf(home).getNextStartedActivity();
        AddPostActivity create = Robolectric.buildActivity(AddPostActivity.class, add).setup().get();
        create.findViewById(R.id.tag_sme_text).performClick();
        // The groups come from the server: a progress dialog shows first, then the list.
        waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.list) != null);
        ListView groups = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals(2, groups.getAdapter().getCount());
        // Position 0 is the group that the `groups` assertion below expects, giving `["Sales"]`.
        groups.performItemClick(null, 0, 0);
        ((EditText) create.findViewById(R.id.post_edit_text)).setText("Sales: send me your best opener.");
        create.findViewById(R.id.toolbar_action).performClick();
        waitUntil(create::isFinishing);
        JsonObject added = lastPost();
        assertEquals("Sales: send me your best opener.", added.get("content").getAsString());
        // `toString()` of the stored JSON array gives its compact JSON text.
        assertEquals("[\"Sales\"]", added.get("groups").toString());
        // Robolectric does not pass a built activity's result to its caller by itself. This hands
        // the creator's result intent to home so the forum reloads with the new post.
        shadowOf(home).receiveResult(add, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        waitUntil(() -> postsShown(forum).contains("Sales: send me your best opener."));
    }

    /**
     * Walks a post's detail screen: its comments, adding one, a comment's reply thread with a new
     * reply and an edited reply, and the list of users who liked the post.
     */
    @Test
    public void postDetailsShowCommentsRepliesEditsAndWhoLiked() throws Exception {
        signIn(ASHA);
        openedOwnProfile();
        MainDrawerActivity home = launchHome();
        DiscussionFragment forum = (DiscussionFragment) chatTab(home, 2);
        waitUntil(() -> postsShown(forum).size() == 3);

        row(forum, "Welcome").performClick();
        PostDetailsActivityNew details = Robolectric.buildActivity(PostDetailsActivityNew.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView comments = details.findViewById(R.id.comment_list);
        // Position 0 of this list is the post itself, which holds the like and comment-count texts
        // used later. Comments start at position 1, so two rows means one comment.
        waitUntil(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 2);
        assertEquals("Ask open questions before you show the product.", text(item(comments, 1), R.id.content_text));
        // A comment of her own.
        ((EditText) details.findViewById(R.id.add_comment_text)).setText("Listen twice as much as you talk.");
        details.findViewById(R.id.add_comment).performClick();
        waitUntil(() -> comments.getAdapter().getItemCount() == 3);
        // The server's comment array grows from one to two while the list grows from 2 to 3 rows.
        assertEquals(2, post("501").getAsJsonArray("comments").size());

        // Ravi's comment with its reply; Asha replies and edits her earlier reply.
        item(comments, 1).findViewById(R.id.main_view).performClick();
        CommentDetailsActivity thread = Robolectric.buildActivity(CommentDetailsActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        RecyclerView replies = thread.findViewById(R.id.comment_list);
        // As in the post list, row 0 is the comment itself and row 1 is its one reply.
        waitUntil(() -> replies.getAdapter() != null && replies.getAdapter().getItemCount() == 2);
        assertEquals("Agreed, it makes the rest of the call easier.", text(item(replies, 1), R.id.content_text));
        ((EditText) thread.findViewById(R.id.add_comment_text)).setText("Works on the phone too.");
        thread.findViewById(R.id.add_comment).performClick();
        waitUntil(() -> replies.getAdapter().getItemCount() == 3);
        // `stored` is the reply array of the first comment; index 1 is the reply just added.
        JsonArray stored = post("501").getAsJsonArray("comments").get(0).getAsJsonObject().getAsJsonArray("replies");
        assertEquals("Works on the phone too.", stored.get(1).getAsJsonObject().get("content").getAsString());
        // Row 1 is the earlier reply. It is the user's own under the id stored by
        // `openedOwnProfile`, so its long-press menu offers edit.
        item(replies, 1).findViewById(R.id.main_view).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.post_edit).performClick();
        EditCommentActivity edit = Robolectric.buildActivity(EditCommentActivity.class,
                shadowOf(thread).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.post_edit_text)).setText("Agreed: it makes the whole call easier.");
        edit.findViewById(R.id.toolbar_action).performClick();
        waitUntil(edit::isFinishing);
        // `stored` was fetched before the edit, so this sees the new text only if the server
        // updates that reply object in place.
        assertEquals("Agreed: it makes the whole call easier.", stored.get(0).getAsJsonObject().get("content").getAsString());
        // The edited text also goes back to the thread screen in the `EDIT_POST_CONTENT` result
        // extra.
        assertEquals("Agreed: it makes the whole call easier.", shadowOf(edit).getResultIntent().getStringExtra("EDIT_POST_CONTENT"));

        // Who liked the post: Ravi and Lena.
        item(comments, 0).findViewById(R.id.like_text).performClick();
        Activity likes = Robolectric.buildActivity(DiscussionViewLikesActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        RecyclerView likers = likes.findViewById(R.id.likes_list);
        waitUntil(() -> likers.getAdapter() != null && likers.getAdapter().getItemCount() == 2);
        // Both rows' texts are joined so the check does not depend on row order. The joined string
        // is also the failure message.
        String names = texts(item(likers, 0)).toString() + texts(item(likers, 1));
        assertTrue(names, names.contains("Ravi Kumar") && names.contains("Lena Fischer"));
    }

    /**
     * Adds a comment from a post opened via the own-posts tab, then makes the like and comment
     * calls fail. The progress dialog each call shows must close again.
     */
    @Test
    public void ownPostDetailsCountTheNewCommentAndFailedCallsReleaseTheScreen() throws Exception {
        signIn(ASHA);
        MainDrawerActivity home = launchHome();
        DiscussionFragment forum = (DiscussionFragment) chatTab(home, 2);
        // Opened from the My posts tab.
        ((TabLayout) forum.getView().findViewById(R.id.tabs)).getTabAt(1).select();
        waitUntil(() -> postsShown(forum).size() == 1);
        row(forum, "Welcome").performClick();
        PostDetailsActivityNew details = Robolectric.buildActivity(PostDetailsActivityNew.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView comments = details.findViewById(R.id.comment_list);
        waitUntil(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 2);
        ((EditText) details.findViewById(R.id.add_comment_text)).setText("Listen twice as much as you talk.");
        details.findViewById(R.id.add_comment).performClick();
        waitUntil(() -> comments.getAdapter().getItemCount() == 3);
        // The header's comment count reads "2" plus the `post_comments` suffix after the new
        // comment.
        assertEquals("2" + details.getString(R.string.post_comments), text(item(comments, 0), R.id.comment_text));

        // A busy server answers a comment like; a Wi-Fi sign-in page answers a comment.
        server.onSwitch("getlikes_V2", request -> BackendServer.Reply.json(503, new JsonObject()));
        item(comments, 1).findViewById(R.id.like_layout).performClick();
        // Taken right after the click, so this is the dialog the like call opened; the test
        // requires the failure to dismiss it.
        Dialog liking = ShadowDialog.getLatestDialog();
        waitUntil(() -> !liking.isShowing());
        // Status 200 with an HTML body: a success code whose body is not JSON.
        server.onSwitch("addcomment_V2", request -> new BackendServer.Reply(200, "text/html", "<html>Wi-Fi sign-in</html>".getBytes()));
        ((EditText) details.findViewById(R.id.add_comment_text)).setText("One more.");
        details.findViewById(R.id.add_comment).performClick();
        // The same check for the comment call: its progress dialog must close after the HTML
        // answer.
        Dialog sending = ShadowDialog.getLatestDialog();
        waitUntil(() -> !sending.isShowing());
    }

    /**
     * Drives EditCommentActivity in edit-comment mode: blank text is refused, the writer's own
     * comment is saved and returned, and another user's comment stays unchanged.
     */
    @Test
    public void editCommentModeSavesTheWritersTextAndRefusesEmptyTextAndOthersComments() throws Exception {
        signIn(ASHA);
        JsonObject mine = new JsonObject();
        mine.addProperty("id", "602");
        mine.addProperty("user_id", "101");
        mine.addProperty("content", "Listen first.");
        // Appends a comment by user 101 after the existing comment 601, so post 501's comments
        // become [601, 602].
        post("501").getAsJsonArray("comments").add(mine);

        // No screen of the app opens this mode; these are the extras it reads, as the reply mode's caller sends them.
        EditCommentActivity edit = editComment("602", "Listen first.");
        // The label is searched in the whole window's decor view. In this mode it must read the
        // `edit_comment` string.
        assertEquals(edit.getString(R.string.edit_comment), text(edit.getWindow().getDecorView(), R.id.toolbar_action));
        ((EditText) edit.findViewById(R.id.post_edit_text)).setText("   ");
        edit.findViewById(R.id.toolbar_action).performClick();
        // Whitespace-only text counts as empty: the screen shows `invalid_attempt` and does not
        // finish.
        assertEquals(edit.getString(R.string.invalid_attempt), ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.post_edit_text)).setText("Listen first, then ask.");
        edit.findViewById(R.id.toolbar_action).performClick();
        waitUntil(edit::isFinishing);
        // `mine` is the object put into the server data, so it shows the new text when the server
        // updates it in place.
        assertEquals("Listen first, then ask.", mine.get("content").getAsString());
        assertEquals(edit.getString(R.string.comment_edited), ShadowToast.getTextOfLatestToast());
        assertEquals("Listen first, then ask.", shadowOf(edit).getResultIntent().getStringExtra("EDIT_POST_CONTENT"));
        // The child position passed in as 2 comes back unchanged. The default of 0 would show the
        // extra was missing.
        assertEquals(2, shadowOf(edit).getResultIntent().getIntExtra(AppHelper.childPositionKey, 0));

        // Ravi's comment: the stand-in refuses and the screen shows why.
        EditCommentActivity other = editComment("601", "Ask open questions before you show the product.");
        ((EditText) other.findViewById(R.id.post_edit_text)).setText("Ask closed questions.");
        other.findViewById(R.id.toolbar_action).performClick();
        waitUntil(other::isFinishing);
        // The toast shows the server's refusal text for comment 601, whose writer is another user.
        assertEquals("Only the writer can edit this.", ShadowToast.getTextOfLatestToast());
        // Comment 601 keeps its text after the refused edit.
        assertEquals("Ask open questions before you show the product.",
                post("501").getAsJsonArray("comments").get(0).getAsJsonObject().get("content").getAsString());
    }

    /**
     * Opens the chat tab's create action and checks the hub's colleague list and the screens its
     * two entries start.
     */
    @Test
    public void startChatHubListsColleaguesAndOpensEachChoice() throws Exception {
        signIn(ASHA);
        MainDrawerActivity home = launchHome();
        Fragment chat = homeTab(home, home.getString(R.string.chat_tab));
        // Calls the fragment's menu handler directly with a fake `action_create` item, without
        // inflating or showing a menu.
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.action_create));
        Intent hub = shadowOf(home).getNextStartedActivity();
        CreateCollebrationActivity screen = Robolectric.buildActivity(CreateCollebrationActivity.class, hub).setup().get();

        RecyclerView people = screen.findViewById(R.id.create_colleboration);
        waitUntil(() -> people.getAdapter().getItemCount() >= 2);
        screen.findViewById(R.id.tv_start_discussion).performClick();
        Intent discussion = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddPostActivity.class.getName(), discussion.getComponent().getClassName());
        // The discussion entry starts AddPostActivity with `ACTIVITY_MODE` set to `mode_add_post`.
        assertEquals("mode_add_post", discussion.getStringExtra("ACTIVITY_MODE"));
        screen.findViewById(R.id.tv_create_new_group).performClick();
        assertEquals(CreateGroupActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Choosing "create new group" also finishes the hub.
        assertTrue(screen.isFinishing());
    }

    /**
     * Checks that the hashtag tab lists bots from the server, caches them, and opens the chosen
     * bot by its id.
     */
    @Test
    public void hashtagTabListsTheBotsAndOpensOne() throws Exception {
        signIn(ASHA);
        MainDrawerActivity home = launchHome();
        Fragment hashtags = homeTab(home, "#");
        ListView list = hashtags.getView().findViewById(R.id.hashtag);
        waitUntil(() -> rows(list).toString().contains("#ITHelpdesk"));
        assertTrue(rows(list).toString().contains("#LeaveRequest"));
        // The provider's bot table must hold at least the two bots shown. try-with-resources
        // closes the cursor.
        try (Cursor cached = home.getContentResolver().query(PalmLeafContentProvider.homeBotInfoUri, null, null, null, null)) {
            assertTrue(cached.getCount() >= 2);
        }

        int i = 0;
        // Binds rows one by one until one holds `#ITHelpdesk`. If none does, `getView` is called
        // past the end and throws.
        while (!texts(list.getAdapter().getView(i, null, list)).contains("#ITHelpdesk")) {
            i++;
        }
        list.getAdapter().getView(i, null, list).findViewById(R.id.mainLay).performClick();
        Intent bot = shadowOf(home).getNextStartedActivity();
        assertEquals(BotActionActivity.class.getName(), bot.getComponent().getClassName());
        // The opened intent carries the bot's id, here `b-2`.
        assertEquals("b-2", bot.getStringExtra("BOT_ID"));
    }

    /**
     * Makes the hashtag search fail only after home has been destroyed. The test passes if
     * handling that late 503 does not crash.
     */
    @Test
    public void hashtagSearchErrorAnsweredAfterHomeClosesIsDropped() throws Exception {
        signIn(ASHA);
        CountDownLatch closed = new CountDownLatch(1);
        // The handler blocks on the latch on the server's side, so the 503 cannot be sent before
        // `countDown` below.
        server.onPath("GET", "/bot/api/v1/user/bot/search", request -> {
            closed.await();
            return BackendServer.Reply.json(503, new JsonObject());
        });
        Intent start = nextScreen(Robolectric.buildActivity(SplashActvity.class).setup().get());
        // The controller is kept so the test can drive home through pause, stop and destroy.
        ActivityController<MainDrawerActivity> home = Robolectric.buildActivity(MainDrawerActivity.class, start).setup();
        homeTab(home.get(), "#");
        // The user leaves home while the search is under way; its error answer comes after.
        home.pause().stop().destroy();
        // Releases the blocked handler only after home is destroyed, so the error answer arrives
        // late.
        closed.countDown();
        long until = System.currentTimeMillis() + 1500;
        // Gives the late answer 1.5 s of wall time to reach the app before the test ends.
        waitUntil(() -> System.currentTimeMillis() > until);
    }

    /**
     * Checks home's buzz list and the notification screen, the cached notification rows and logo
     * colours, and that opening a notification records the reader on the server.
     */
    @Test
    public void buzzFeedAndNotificationListShowAndAnOpenedNotificationIsMarkedRead() throws Exception {
        signIn(ASHA);
        MainDrawerActivity home = launchHome();
        RecyclerView buzz = home.findViewById(R.id.home_buzz_list);
        waitUntil(() -> buzz.getAdapter() != null && buzz.getAdapter().getItemCount() == 1);
        // `containsAll` on the row's texts needs both the event text and the actor's name. The
        // row's texts are the failure message.
        assertTrue(texts(item(buzz, 0)).toString(), texts(item(buzz, 0)).containsAll(Arrays.asList("Course completed", "Ravi Kumar")));

        // The drawer's notifications entry.
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.notification_list_layout);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        String shown = texts(item(list, 0)).toString() + texts(item(list, 1));
        assertTrue(shown, shown.contains("You have been assigned Handling Objections."));
        assertTrue(shown, shown.contains("Fire Safety Basics is due by the end of the month."));
        // Both notifications shown are also stored in the provider's notification table.
        try (Cursor stored = screen.getContentResolver().query(PalmLeafContentProvider.notificationDetailsUri, null, null, null, null)) {
            assertEquals(2, stored.getCount());
        }
        // Each row's logo keeps the colour picked for its own course, not the last row's.
        assertNotEquals(((GradientDrawable) item(list, 0).findViewById(R.id.title_logo).getBackground()).getColor().getDefaultColor(),
                ((GradientDrawable) item(list, 1).findViewById(R.id.title_logo).getBackground()).getColor().getDefaultColor());

        // Clicking the first row marks notification `n-3001` read on the server.
        item(list, 0).findViewById(R.id.main_notify_linearlayout).performClick();
        waitUntil(() -> notification("n-3001").has("read_by"));
        // The reader list holds only the signed-in user's id, "101".
        assertEquals("[\"101\"]", notification("n-3001").get("read_by").toString());
    }

    /**
     * Checks that a home card without a payload is shown and stored with the others, and that a
     * second launch binds it from storage.
     */
    @Test
    public void homeCardsKeepAnAnnouncementWithoutPayloadAmongTheOthers() throws Exception {
        // A plain announcement: the server sends it without a payload.
        server.data().getAsJsonArray("notifications").add(new com.google.gson.JsonParser().parse("{'id': 'n-1010', "
                + "'text': 'The canteen closes early today.', 'notificationCategory': 'HOME_CARD', 'isRead': false, "
                + "'createdAt': '2026-12-14T08:00:00.000Z'}"));
        signIn(ASHA);
        MainDrawerActivity home = launchHome();
        RecyclerView cards = home.findViewById(R.id.home_card_list);
        // Three cards in total: this one and the two the server already had.
        waitUntil(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 3);
        assertTrue(texts(item(cards, 0)).toString(), texts(item(cards, 0)).contains("The canteen closes early today."));

        // All three are stored as well.
        String[] homeCard = {"HOME_CARD"};
        // Stored rows are filtered on category `HOME_CARD`. The wait allows the write to finish
        // after the list is shown.
        waitUntil(() -> {
            try (Cursor stored = home.getContentResolver().query(PalmLeafContentProvider.homeCardBuzzUri, null,
                    "NOTIFICATION_CATEGORY=?", homeCard, null)) {
                return stored.getCount() == 3;
            }
        });
        // The next start shows them from what was stored before the server answers.
        RecyclerView again = launchHome().findViewById(R.id.home_card_list);
        // There is no wait here, so the card must already be bound when `launchHome` returns, from
        // what was stored before.
        assertTrue(texts(item(again, 0)).toString(), texts(item(again, 0)).contains("The canteen closes early today."));
    }

    /**
     * Goes through the rate-app prompt into written feedback, then the mood dialog on the next
     * start, checking what the server receives and what the app stores.
     */
    @Test
    public void moodAndRateAppDialogsSendTheChoicesAndStoreTheirDates() throws Exception {
        JsonObject on = new JsonObject();
        on.addProperty("status", 1);
        on.addProperty("path", "");
        // Turns on the company's `MOOD_POPUP` feature with status 1 before sign-in, so the session
        // check can store it.
        server.company().getAsJsonObject("features").add("MOOD_POPUP", on);
        // Marks the user record as needing feedback, which makes home show the rate-app prompt.
        server.findUser(ASHA).addProperty("isFeedbackRequired", true);
        signIn(ASHA);

        // The rate-app prompt on home: "No", and a written feedback.
        launchHome();
        // `shown` returns the last shown dialog of the class. Answering "No" opens the feedback
        // dialog.
        shown(RateAppDialog.class).findViewById(R.id.rate_no).performClick();
        Dialog feedback = shown(FeedbackDialog.class);
        ((EditText) feedback.findViewById(R.id.comments)).setText("Search is slow on my phone.");
        ((CheckBox) feedback.findViewById(R.id.app_per)).setChecked(true);
        feedback.findViewById(R.id.send).performClick();
        waitUntil(() -> server.findUser(ASHA).has("app_feedback"));
        // The server stores the feedback texts as an array; this one holds the typed text only.
        assertEquals("[\"Search is slow on my phone.\"]", server.findUser(ASHA).get("app_feedback").toString());

        // The mood dialog, once a day from the next start (the session re-check stored the company's setting).
        launchHome();
        Dialog mood = shown(MoodDialog.class);
        GridView moods = mood.findViewById(R.id.gridView);
        // Clicks the icon of the grid's second entry (index 1).
        moods.getAdapter().getView(1, null, moods).findViewById(R.id.icon_image).performClick();
        waitUntil(() -> server.findUser(ASHA).has("mood"));
        // The entry at index 1 is sent as mood type "2".
        assertEquals("2", server.findUser(ASHA).getAsJsonObject("mood").get("moodtype").getAsString());
        // The stored date must equal today's date in `dd/MM/yyyy` format.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date()), AppPreferences.getMoodPopupDate(appContext()));
        assertFalse(mood.isShowing());
        // After the feedback is sent, the feedback check must answer false.
        waitUntil(() -> !AppHelper.shouldShowFeedback(appContext(), true));
    }

    /**
     * Opens a two-page PDF in the bulletin viewer and a bulletin video in the player, checking the
     * title, the hidden progress and the start of playback.
     */
    @Test
    public void bulletinPdfOpensWithItsPagesAndABulletinVideoPlays() throws Exception {
        // A bulletin's PDF as the board stores it once downloaded, and the extras the board sends.
        File pdf = new File(new File(appContext().getFilesDir(), "bulletinDir"), "bulletin2001.pdf");
        // The file's folder may not exist yet in a fresh test app's files directory.
        pdf.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            // A minimal PDF whose page tree lists two page objects with a count of 2. It is
            // written as US-ASCII bytes.
            out.write(("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                    + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n"
                    + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n4 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
                    + "trailer << /Root 1 0 R >>\n%%EOF\n").getBytes("US-ASCII"));
        }
        // The viewer reads the path from `file` and its title from `FILE_NAME`.
        Intent open = new Intent(appContext(), BulletinPdfOpener.class).putExtra("file", pdf.getPath())
                .putExtra("FILE_NAME", "Winter product brochure");
        Activity viewer = Robolectric.buildActivity(BulletinPdfOpener.class, open).setup().get();
        assertEquals("Winter product brochure", text(viewer.findViewById(R.id.pdf_toolbar), R.id.pdf_title));
        // The viewer hides its progress once the document reports its pages.
        assertEquals(View.GONE, viewer.findViewById(R.id.progress).getVisibility());

        // The player reads the video address from the `url` extra.
        Intent play = new Intent(appContext(), BulletinVideoPlayer.class).putExtra("url", "http://127.0.0.1/files/bulletin.mp4");
        Activity player = Robolectric.buildActivity(BulletinVideoPlayer.class, play).setup().get();
        VideoView video = player.findViewById(R.id.videoView);
        assertEquals("http://127.0.0.1/files/bulletin.mp4", shadowOf(video).getVideoURIString());
        // Robolectric's VideoView never prepares by itself, so the test calls the prepared
        // listener directly, with no MediaPlayer.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        // START is the state ShadowVideoView records when `start()` is called, so the listener
        // started playback.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    /**
     * Opens the survey list from a direct launch and checks that the open survey is shown and
     * saved locally.
     */
    @Test
    public void surveyListShowsTheOpenSurveys() throws Exception {
        signIn(ASHA);
        // The drawer's feedback entry.
        Activity screen = Robolectric.buildActivity(FeedbackListingActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertTrue(texts(item(list, 0)).toString(), texts(item(list, 0)).contains("Training survey 2026"));
        // The one survey shown is also what `LocalContentStore` holds for this screen.
        assertEquals(1, LocalContentStore.readSurveys(screen).size());
    }

    /**
     * Card feedback is refused without both ratings. With them it is saved in the session under
     * the course, module and card ids, and a sync service is started.
     */
    @Test
    public void cardFeedbackNeedsBothRatingsAndTextThenIsStoredAndSynced() throws Exception {
        signIn(ASHA);
        // As the module player opens it for a card.
        Intent intent = new Intent(appContext(), FeedbackDialogActivity.class).putExtra("course_id", "202")
                .putExtra("Module_id", "1").putExtra("card_id", "3");
        FeedbackDialogActivity screen = Robolectric.buildActivity(FeedbackDialogActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.feedBackEditText)).setText("Clear examples, small print.");
        // Text alone is not enough: the done button shows the rating toast and the screen stays
        // open.
        screen.findViewById(R.id.doneButton).performClick();
        assertEquals(screen.getString(R.string.Please_give_rating_for_design_and_content), ShadowToast.getTextOfLatestToast());

        ((SeekBar) screen.findViewById(R.id.seekBar_design)).setProgress(7);
        ((SeekBar) screen.findViewById(R.id.seekBar_content)).setProgress(9);
        screen.findViewById(R.id.doneButton).performClick();

        assertEquals(screen.getString(R.string.Post_Successfully), ShadowToast.getTextOfLatestToast());
        // Saved feedback is looked up by course "202", module "1" and card "3", the same ids the
        // intent carried.
        CardFeedbackPojo stored = ((MlearningApplication) screen.getApplication()).getSessionManager().getCardFeedback("202", "1", "3");
        assertEquals(7, stored.getDesignRating());
        assertEquals(9, stored.getContentRating());
        assertEquals("Clear examples, small print.", stored.getFeedbackText());
        // The sync is started as a service whose extras carry the course id and the sync type.
        Intent sync = shadowOf(screen).getNextStartedService();
        assertEquals("202", sync.getStringExtra("courseId"));
        assertEquals(333, sync.getIntExtra("syncType", 0));
        assertTrue(screen.isFinishing());
    }

    // ---- helpers -------------------------------------------------------------------------------

    private Fragment chatTab(MainDrawerActivity home, int page) {
        // `homeTab` picks the home tab with the chat title; its layout holds the pager.
        Fragment chat = homeTab(home, home.getString(R.string.chat_tab));
        ViewPager pager = chat.getView().findViewById(R.id.viewpager);
        pager.setCurrentItem(page);
        // Lets the pager attach the fragment for the new page before the adapter is asked for it.
        settle();
        // The cast assumes the pager's adapter is a FragmentStatePagerAdapter. Callers use the
        // returned fragment's view, so they rely on `getItem` giving the fragment the pager shows.
        return ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(page);
    }

    private static Context appContext() {
        return RuntimeEnvironment.getApplication();
    }

    /** The contents of the posts a forum list shows, top first. */
    private static List<String> posts(View root) {
        ListView list = root.findViewById(R.id.post_list_view);
        List<String> out = new ArrayList<>();
        // Stops early, giving an empty list, while the adapter is null or the list is not visible.
        // Size checks therefore also wait for the list to be shown.
        for (int i = 0; list.getAdapter() != null && list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Items of other types in the adapter are skipped, so the result holds post contents
            // only.
            if (item instanceof ForumPost) {
                out.add(((ForumPost) item).getContent());
            }
        }
        return out;
    }

    private static List<String> postsShown(DiscussionFragment forum) {
        return posts(forum.getView());
    }

    /** The forum list's row of the post whose content starts so, as the list binds it. */
    private static View row(DiscussionFragment forum, String start) {
        // Used after a wait has shown the post, so the scan is expected to find it.
        ListView list = forum.getView().findViewById(R.id.post_list_view);
        int i = 0;
        // Scans adapter items for the first post whose content starts with `start`. With no match,
        // the scan runs past the end and the adapter throws.
        while (!(list.getAdapter().getItem(i) instanceof ForumPost
                && ((ForumPost) list.getAdapter().getItem(i)).getContent().startsWith(start))) {
            i++;
        }
        // Binds a fresh row with no recycled view. Clicks on it go through the listeners the
        // adapter sets while binding.
        return list.getAdapter().getView(i, null, list);
    }

    /** The texts of every row a list's adapter binds. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Collects every bound row's texts into one flat list, so callers search across rows.
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    private static String text(View root, int id) {
        // Throws if the id is missing or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int cachedPosts(String postType) {
        // Counts the provider's cached forum posts of one DF_POST_TYPE.
        try (Cursor c = appContext().getContentResolver().query(PalmLeafContentProvider.discussionPostsUri,
                null, "DF_POST_TYPE = ?", new String[]{postType}, null)) {
            return c.getCount();
        }
    }

    private JsonObject post(String id) {
        // A linear scan of the server's posts by `post_id`, compared as strings. It returns null
        // when none matches.
        for (JsonElement e : server.data().getAsJsonArray("forum_posts")) {
            if (id.equals(e.getAsJsonObject().get("post_id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject lastPost() {
        JsonArray all = server.data().getAsJsonArray("forum_posts");
        // Takes the array's last element, so the newest post must be appended at the end. An empty
        // array would throw.
        return all.get(all.size() - 1).getAsJsonObject();
    }

    private JsonArray likes(String postId) {
        // Throws NullPointerException if the post id is not found.
        return post(postId).getAsJsonArray("likes");
    }

    /** The row at this adapter position of a laid-out list. */
    private static View item(RecyclerView list, int position) {
        // `measure(0, 0)` passes UNSPECIFIED for both axes. The 10000-pixel tall layout then gives
        // the RecyclerView room to create holders for the rows the tests read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        // Returns null, and so throws here, for a position with no laid-out holder.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private JsonObject notification(String id) {
        // Same lookup as `post`, over notifications by their `id` field.
        for (JsonElement e : server.data().getAsJsonArray("notifications")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The forum offers edit and delete on the user's own posts and replies by the id that her
     * profile screen stores when she opens it (answered by the people part of the stand-in).
     */
    private static void openedOwnProfile() {
        // Writes to the preferences file named after the package. `commit` writes before
        // returning, so the screens built next read "101".
        appContext().getSharedPreferences(appContext().getPackageName(), Context.MODE_PRIVATE)
                .edit().putString("MYUSER_ID", "101").commit();
    }

    private static EditCommentActivity editComment(String commentId, String content) {
        // Edit-comment mode on post 501, with the given comment id and text and child position 2.
        // The first test of this mode checks that the 2 comes back.
        Intent intent = new Intent(appContext(), EditCommentActivity.class).putExtra("ACTIVITY_MODE", "edit_comment_mode")
                .putExtra("POSTID", "501").putExtra("COMMENTID", commentId).putExtra("EDIT_POST_CONTENT", content)
                .putExtra(AppHelper.childPositionKey, 2);
        return Robolectric.buildActivity(EditCommentActivity.class, intent).setup().get();
    }

    /** The last shown dialog of this class. */
    private static Dialog shown(Class<? extends Dialog> type) {
        Dialog found = null;
        // Later dialogs replace earlier matches, so the last shown dialog of the class wins. It is
        // null if none was shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            found = type.isInstance(d) ? d : found;
        }
        return found;
    }

    /**
     * A live-stream home card opens the surface player. After a player error the app asks the
     * stream server: while the stream is live, playback restarts; once it has ended, a dialog
     * shows the server's message and the player is released.
     */
    @Test
    public void liveStreamCardAsksTheStreamServerAfterAPlayerErrorAndRestartsOrSaysTheStreamEnded() throws Exception {
        // The stream server's address, as a build names it: here the stand-in.
        System.setProperty("com.telvero.ml.eventstream.host", server.url());
        signIn(ASHA);
        // A card on home about the live town hall.
        String streamUrl = server.url() + "streams/townhall.m3u8";
        // A home card whose `VIDEO_STREAM` payload carries the stream's address and its id
        // `live-1`.
        server.data().getAsJsonArray("notifications").add(new com.google.gson.JsonParser().parse("{'id': 'n-1009', "
                + "'text': 'The town hall is live.', 'notificationCategory': 'HOME_CARD', 'isRead': false, 'createdAt': "
                + "'2026-12-14T09:00:00.000Z', 'payload': {'id': 'p-1009', 'source': 'VIDEO_STREAM', 'title': 'Town hall', "
                + "'streamIp': '" + streamUrl + "', 'streamId': 'live-1'}}"));
        MainDrawerActivity home = launchHome();
        RecyclerView cards = home.findViewById(R.id.home_card_list);
        // Three cards: this one plus the two already in the server data.
        waitUntil(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 3);
        item(cards, 0).findViewById(R.id.btn_action).performClick();
        Intent player = shadowOf(home).getNextStartedActivity();
        // The card's action starts the player with the stream address from the payload.
        assertEquals(streamUrl, player.getStringExtra("intent_stream_url"));

        // Robolectric's player knows no media and its surface never reports itself made; a
        // device's player reads the stream once the surface is shown.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(streamUrl),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(600000, 0));
        Activity stream = Robolectric.buildActivity(com.telvero.ml.eventstream.StreamUsingSurfaceViewActivity.class, player).setup().get();
        android.view.SurfaceView surface = stream.findViewById(R.id.new_surfaceView);
        // Calls every registered `surfaceCreated` callback by hand, standing in for the surface
        // appearing on screen.
        for (android.view.SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Reads the activity's private `mediaPlayer` field by reflection, to raise errors on it
        // and check its state.
        android.media.MediaPlayer playing = org.robolectric.util.ReflectionHelpers.getField(stream, "mediaPlayer");

        // While the stand-in has the stream live, the check after an error plays it again.
        shadowOf(playing).invokeErrorListener(android.media.MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        // Advances the main looper's clock by 2 s, so tasks posted with a delay after the error
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With the stream still live on the server, the player must return to STARTED.
        waitUntil(() -> shadowOf(playing).getState() == org.robolectric.shadows.ShadowMediaPlayer.State.STARTED);

        // Once it has ended there, the check shows the stand-in's word and lets the player go.
        server.data().getAsJsonArray("streams").get(0).getAsJsonObject().addProperty("live", false);
        shadowOf(playing).invokeErrorListener(android.media.MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Once the stream has ended, the activity sets its `mediaPlayer` field to null.
        waitUntil(() -> org.robolectric.util.ReflectionHelpers.getField(stream, "mediaPlayer") == null);
        // The dialog's standard message view holds the text sent by the server.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("The live stream has ended.", message.getText().toString());
        System.clearProperty("com.telvero.ml.eventstream.host");
    }
}
