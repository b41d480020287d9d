/*
 * Drives the app's chat features from end to end under Robolectric, against the backend held in
 * server: the chat tab's lists and search, opening conversations, attachment download, chat and
 * call pushes, creating and administering groups, outgoing and incoming audio and video calls, and
 * the chat audio player. Each test signs in as ASHA and builds activities or services with
 * Robolectric. It acts through views, or through REST and socket.io calls made as other users,
 * then checks both the screens and the server's stored data. When a screen starts another, the
 * test takes the next started Intent from the shadow and builds the next activity with it.
 * RecyclerView contents are read by binding every adapter position into a fresh holder, so
 * assertions see all rows and not only those laid out.
 */
package com.telvero.ml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.corundumstudio.socketio.Transport;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.opentok.android.Publisher;
import com.telvero.ml.activities.AttachmentImageDetailsActivity;
import com.telvero.ml.activities.ChatAudioPlayerActivity;
import com.telvero.ml.activities.CreateCollebrationActivity;
import com.telvero.ml.activities.CreateGroupActivity;
import com.telvero.ml.activities.GroupActivity;
import com.telvero.ml.activities.GroupDetailsActivity;
import com.telvero.ml.activities.SearchResultActivity;
import com.telvero.ml.activities.SplashActvity;
import com.telvero.ml.activities.UpdateGroupNameTopicActivity;
import com.telvero.ml.activities.WriteChatActivity;
import com.telvero.ml.activities.WriteChatGCMActivity;
import com.telvero.ml.audiovideochat.IncomingAudioVideoGCMActivity;
import com.telvero.ml.audiovideochat.IncomingCallScreen;
import com.telvero.ml.audiovideochat.VideoChatScreen;
import com.telvero.ml.audiovideochat.VoiceOnlyActivity;
import com.telvero.ml.audiovideochat.services.ClearNotificationService;
import com.telvero.ml.chatutil.AttachmentClickListener;
import com.telvero.ml.chatutil.ChatHistoryManager;
import com.telvero.ml.chatutil.ChatMediaDownloadService;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.fcmservices.ComvivaFirebaseMessagingService;
import com.telvero.ml.fragments2.HomeTabChatFragment;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.vo.chatgroupHistorymessage.MemberDetail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import io.socket.client.IO;
import io.socket.client.Socket;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/** Chat, groups and calls, from the home screen's chat tab and the pushes. */
public class ChatTest extends AppTestBase {

    /** Chat ids the stand-in gives Ravi (102) and Lena (103), and the seeded group's id. */
    private static final String RAVI = "5c0000000000000000000102";
    /**
     * Lena's chat id ends in her reference number 103, the same pattern groupDetails uses to build
     * member ids from reference numbers.
     */
    private static final String LENA = "5c0000000000000000000103";
    /**
     * Compared with the USER_GROUP_ID extra and with the server row's _id; the id outlives a
     * rename, while serverGroup looks groups up by name.
     */
    private static final String SALES_TEAM = "5c1000000000000000000001";

    /**
     * Ravi and Lena must be online before the home screen opens, because the online list counts
     * people with a live socket. The chat list shows three rows, and the chat history table is
     * counted separately from those rows.
     */
    @Test
    public void chatTabListsRecentChatsOnlineContactsAndFindsChatsByName() throws Exception {
        // Ravi and Lena have the app open on their phones.
        Socket ravi = online("102");
        Socket lena = online("103");
        // homeOnChatTab signs in and swipes to the chat tab, so the chat fragment's view exists
        // before chatPage looks it up.
        ActivityController<MainDrawerActivity> controller = homeOnChatTab();
        RecyclerView chats = chatPage(controller.get()).findViewById(R.id.homeTab_chat_list_view);
        // The rows are read only after the adapter holds all three, so the assertions below never
        // see a partly loaded list.
        waitUntil(() -> chats.getAdapter().getItemCount() == 3);
        // The whole list is compared in order, so a change in how chats are sorted fails here.
        assertEquals("[Ravi Kumar, Lena Fischer, Sales Team]", texts(chats, R.id.textView_userId).toString());
        // Row 0 is Ravi's chat, so this is the last message in that conversation.
        assertEquals("Hi Asha, could you share the Q4 targets?", texts(chats, R.id.textView_lastMessage).get(0));
        // With a null selection, count returns every row of the chat history table.
        assertEquals(4, count(PalmLeafContentProvider.chatHistoryUri, null));

        // Back in the app, the online tab asks which of the people chatted with are online.
        controller.pause().resume();
        // The online list is a second RecyclerView, with id list, on the same chat page.
        RecyclerView online = chatPage(controller.get()).findViewById(R.id.list);
        // Two entries are expected: Ravi and Lena each hold an open socket from online().
        waitUntil(() -> online.getAdapter().getItemCount() == 2);
        List<String> names = texts(online, R.id.tv_username_selected);
        // Only membership is checked, not order; the message shows the full list on failure.
        assertTrue(names.toString(), names.contains("Ravi Kumar") && names.contains("Lena Fischer"));

        // Search (its results screen) lists the stored chats whose name holds the text.
        Activity search = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent().putExtra("search_text", "e")).setup().get();
        settle();
        RecyclerView found = search.findViewById(R.id.homeTab_chat_list_view);
        // Worked example for search_text "e": "Ravi Kumar" has no e and is left out, while "Lena
        // Fischer" and "Sales Team" both contain one.
        assertEquals("[Lena Fischer, Sales Team]", texts(found, R.id.textView_userId).toString());
        // Closes the connections opened by online(); forceNew made each one separate from any
        // other socket in the process.
        ravi.close();
        lena.close();
    }

    /**
     * Checks the extras that each kind of chat row starts WriteChatActivity with, without building
     * that screen.
     */
    @Test
    public void chatRowOpensTheConversationWithThePersonOrTheGroup() throws Exception {
        MainDrawerActivity home = homeOnChatTab().get();
        RecyclerView chats = chatPage(home).findViewById(R.id.homeTab_chat_list_view);
        waitUntil(() -> chats.getAdapter().getItemCount() == 3);

        // open clicks the row and returns the Intent the home activity started, and fails if
        // nothing was started.
        Intent personal = open(home, row(chats, "Ravi Kumar"));
        assertEquals(WriteChatActivity.class.getName(), personal.getComponent().getClassName());
        assertEquals(RAVI, personal.getStringExtra("USER_GROUP_ID"));
        // USER_REF_ID carries the numeric reference, separate from the chat id in USER_GROUP_ID.
        assertEquals("102", personal.getStringExtra("USER_REF_ID"));
        assertEquals("PERSONAL", personal.getStringExtra("CHAT_TYPE"));
        assertEquals("Ravi Kumar", personal.getStringExtra("USER_GROUP_NAME"));
        // The group row uses the same USER_GROUP_ID extra for the group id; only CHAT_TYPE tells a
        // person from a group.
        Intent group = open(home, row(chats, "Sales Team"));
        assertEquals(SALES_TEAM, group.getStringExtra("USER_GROUP_ID"));
        assertEquals("GROUP", group.getStringExtra("CHAT_TYPE"));
        assertEquals("Sales Team", group.getStringExtra("USER_GROUP_NAME"));
        // The conversation screen itself stops in onCreate at the hidden storage keys.
    }

    /**
     * The message must exist in history with this id and URL; the download later updates that same
     * row, which the second count checks.
     */
    @Test
    public void receivedAttachmentIsDownloadedToItsFileAndOpened() throws Exception {
        MainDrawerActivity home = homeOnChatTab().get();
        RecyclerView chats = chatPage(home).findViewById(R.id.homeTab_chat_list_view);
        waitUntil(() -> chats.getAdapter().getItemCount() == 3);
        // The message id of the seeded attachment; the local file name below is built from it.
        String messageId = "5c2000000000000000000004";
        String url = server.url() + "files/chat/attachments/102/q4-targets.png";
        assertEquals(1, count(PalmLeafContentProvider.chatHistoryUri, "messageId=? AND Media_Url=?", messageId, url));

        // The conversation's bubble (its screen stops at the hidden storage keys) binds these listeners.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The target path comes from the history manager, from the received-pictures folder, the
        // png extension and the message id, so the test and the service agree on where the file
        // lands.
        String file = ChatHistoryManager.getInstance().getMediaFilePath("palmleaf picture/received", "png", messageId);
        // The listener is built twice, differing only in 5015 and 5006: this one starts the
        // download service, and the later one opens the viewer. onClick receives null, so no view
        // is read.
        new AttachmentClickListener(home, url, 5015, file, messageId, null, 0, "palmleaf_" + messageId + ".png").onClick(null);
        Intent download = shadowOf(home).getNextStartedService();
        assertEquals(ChatMediaDownloadService.class.getName(), download.getComponent().getClassName());
        // Robolectric does not run started services by itself. The service is built from the
        // captured Intent and given one start command, with flags 0 and start id 1.
        Robolectric.buildService(ChatMediaDownloadService.class, download).create().startCommand(0, 1);
        // Once the download is written, the service marks the row as a local file and records its
        // path.
        waitUntil(() -> count(PalmLeafContentProvider.chatHistoryUri, "messageId=? AND isLocalFile=1 AND local_File_Path=?", messageId, file) == 1);
        // The server keeps the first chat_files entry as Base64; decoding it gives the bytes the
        // saved file must equal.
        byte[] sent = java.util.Base64.getDecoder().decode(server.data().getAsJsonArray("chat_files").get(0).getAsJsonObject().get("base64").getAsString());
        assertTrue(java.util.Arrays.equals(sent, java.nio.file.Files.readAllBytes(new File(file).toPath())));

        // The file now exists at the same path; this click is expected to open the image viewer
        // with that path in VEDIO_URL.
        new AttachmentClickListener(home, url, 5006, file, messageId, null, 0, "palmleaf_" + messageId + ".png").onClick(null);
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(file, view.getStringExtra("VEDIO_URL"));
        Activity details = Robolectric.buildActivity(AttachmentImageDetailsActivity.class, view).setup().get();
        // Tapping close finishes the viewer.
        details.findViewById(R.id.iv_close).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void chatPushOpensTheConversationWithItsSender() throws Exception {
        signIn(ASHA);
        // setupService creates the messaging service so onMessageReceived can be called directly,
        // as the platform does when a push arrives.
        ComvivaFirebaseMessagingService service = Robolectric.setupService(ComvivaFirebaseMessagingService.class);
        Bundle push = new Bundle();
        push.putString("source", "CHAT");
        push.putString("message", "Are we still on for lunch?");
        // details and userResponsibleDetails carry JSON as strings. sendBy is Lena's chat id and
        // userRefNum her reference number, and both come back as the conversation's extras.
        push.putString("details", "{'communicationType':'TEXT','chatType':'PERSONAL','sendBy':'" + LENA + "'}");
        push.putString("userResponsibleDetails", "{'userRefNum':'103','firstName':'Lena','lastName':'Fischer','profilePicture':''}");
        service.onMessageReceived(new RemoteMessage(push));

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 6681; if the service posts under another id, this
        // lookup finds nothing.
        Notification shown = shadowOf(manager).getNotification(6681);
        assertEquals("Are we still on for lunch?", shadowOf(shown).getContentText().toString());
        // The content intent's saved Intent is what a tap sends; building WriteChatGCMActivity
        // with it replays the tap.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        Activity forward = Robolectric.buildActivity(WriteChatGCMActivity.class, tap).setup().get();
        Intent chat = shadowOf(forward).getNextStartedActivity();
        assertEquals(WriteChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(LENA, chat.getStringExtra("USER_GROUP_ID"));
        assertEquals("103", chat.getStringExtra("USER_REF_ID"));
        assertEquals("Lena Fischer", chat.getStringExtra("USER_GROUP_NAME"));
        assertEquals("PERSONAL", chat.getStringExtra("CHAT_TYPE"));
        // The forwarding screen only passes the push on: it finishes after starting the chat.
        assertTrue(forward.isFinishing());
        // The forwarding also leaves a preference flag recording that the chat was opened from a
        // push.
        assertTrue(AppPreferences.getPrefBoolean("CALLED_FROM_FCM_CHAT"));
    }

    @Test
    public void newGroupWithTwoMembersIsCreatedAndListedInChats() throws Exception {
        // Ravi and Lena have the app open (the picker keeps its ticks in the users' online flag,
        // so only people online show unticked).
        Socket ravi = online("102");
        Socket lena = online("103");
        // The controller is kept so the home screen can be resumed later to reload its list.
        ActivityController<MainDrawerActivity> controller = homeOnChatTab();
        MainDrawerActivity home = controller.get();
        RecyclerView chats = chatPage(home).findViewById(R.id.homeTab_chat_list_view);
        waitUntil(() -> chats.getAdapter().getItemCount() == 3);

        // The floating button opens the collaboration hub, and its create-group entry opens
        // CreateGroupActivity.
        Intent hub = open(home, chatPage(home).findViewById(R.id.btnFloatingAction));
        Activity collaborate = Robolectric.buildActivity(CreateCollebrationActivity.class, hub).setup().get();
        Intent create = open(collaborate, collaborate.findViewById(R.id.tv_create_new_group));
        Activity screen = Robolectric.buildActivity(CreateGroupActivity.class, create).setup().get();
        RecyclerView people = screen.findViewById(R.id.create_colleboration);
        waitUntil(() -> people.getAdapter().getItemCount() == 3);
        // Tapping a row's rootlayout ticks that person; two ticks give a group of three with the
        // creator.
        row(people, "Ravi Kumar").findViewById(R.id.rootlayout).performClick();
        row(people, "Lena Fischer").findViewById(R.id.rootlayout).performClick();
        ((EditText) screen.findViewById(R.id.etgroupName)).setText("Launch Crew");
        // Waiting for the screen to finish gives the create request time to complete before the
        // server data is read.
        screen.findViewById(R.id.layout_create).performClick();
        waitUntil(screen::isFinishing);

        JsonObject group = serverGroup("Launch Crew");
        // Members list the creator 101 first, then the two ticked people; the creator alone is
        // admin.
        assertEquals("[\"101\",\"102\",\"103\"]", group.get("members").toString());
        assertEquals("[\"101\"]", group.get("admins").toString());
        // The app also stores one history row for the new group under the id the server gave it.
        assertEquals(1, count(PalmLeafContentProvider.chatHistoryUri, "USER_OR_GROUP_ID=? AND CHAT_TYPE=?",
                group.get("_id").getAsString(), "GROUP"));
        // Resuming reloads the chat list: four rows, with the new group first and its creation
        // notice as the last message.
        controller.pause().resume();
        waitUntil(() -> chats.getAdapter().getItemCount() == 4);
        assertEquals("Launch Crew", texts(chats, R.id.textView_userId).get(0));
        assertEquals("You created group.", texts(chats, R.id.textView_lastMessage).get(0));
        ravi.close();
        lena.close();
    }

    @Test
    public void groupDetailsListMembersRemoveOneAndFollowLeavesAndJoins() throws Exception {
        signIn(ASHA);
        // groupDetails fills WriteChatActivity's static member list and waits until the details
        // screen's socket is on websocket before it returns.
        GroupDetailsActivity details = groupDetails(SALES_TEAM, "Sales Team");
        RecyclerView members = details.findViewById(R.id.recybodyMainView);
        assertEquals("[Asha Menon, Ravi Kumar, Lena Fischer]", texts(members, R.id.tv_username_selected).toString());
        // Asha, reference 101, is the group's admin, so her row shows the admin badge.
        assertEquals(View.VISIBLE, row(members, "Asha Menon").findViewById(R.id.tv_admin).getVisibility());

        // The admin removes Lena through the member's menu.
        row(members, "Lena Fischer").findViewById(R.id.rootlayout).performClick();
        // Clicking a member opens a PopupMenu; the remove item is fired through the shadow's click
        // listener rather than by touching a menu on screen.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_option_removefromgroupss));
        waitUntil(() -> members.getAdapter().getItemCount() == 2);
        // The server no longer lists 103.
        assertEquals("[\"101\",\"102\"]", serverGroup("Sales Team").get("members").toString());

        // Ravi leaves on his phone, and Asha adds Omar from another device: the open screen follows both.
        JsonObject body = new JsonObject();
        body.addProperty("groupId", SALES_TEAM);
        // Sent with Ravi's token, so the server removes him; the open screen learns of it only
        // over its socket.
        call("DELETE", "api/v1/group/user/leave", server.issueToken("102"), body);
        waitUntil(() -> members.getAdapter().getItemCount() == 1);
        // Reuses the body, which still holds groupId, and adds userRefNums as a JSON array written
        // into a string.
        body.addProperty("userRefNums", "[\"104\"]");
        // Sent with Asha's own token, 101, as if from another of her devices.
        call("PUT", "api/v1/group/user/add", server.issueToken("101"), body);
        waitUntil(() -> members.getAdapter().getItemCount() == 2);
        assertEquals("[Asha Menon, Omar Haddad]", texts(members, R.id.tv_username_selected).toString());
        // On the server, 102 has left and 104 has joined.
        assertEquals("[\"101\",\"104\"]", serverGroup("Sales Team").get("members").toString());
    }

    @Test
    public void memberWhoIsNotAdminCanOnlyExitTheGroup() throws Exception {
        signIn(ASHA);
        // Ravi is admin of Regional Leads, so Asha is a plain member here.
        GroupDetailsActivity details = groupDetails("5c1000000000000000000002", "Regional Leads");
        assertEquals(View.GONE, details.findViewById(R.id.option_edit).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.add_new).getVisibility());
        Button exit = details.findViewById(R.id.btn_detete_exit);
        // Exit is the only action offered; waiting for the screen to finish also waits for the
        // request.
        exit.performClick();
        waitUntil(details::isFinishing);
        // Exiting removes only Asha: 102 remains, and the group's deleted flag stays false.
        assertEquals("[\"102\"]", serverGroup("Regional Leads").get("members").toString());
        assertFalse(serverGroup("Regional Leads").get("deleted").getAsBoolean());
    }

    @Test
    public void memberRemovedByTheAdminIsToldAndLeavesTheOpenDetails() throws Exception {
        signIn(ASHA);
        String leads = "5c1000000000000000000002";
        GroupDetailsActivity details = groupDetails(leads, "Regional Leads");
        RecyclerView members = details.findViewById(R.id.recybodyMainView);
        assertEquals("[Ravi Kumar, Asha Menon]", texts(members, R.id.tv_username_selected).toString());

        // Ravi, the group's admin, removes Asha on his phone.
        JsonObject body = new JsonObject();
        body.addProperty("groupId", leads);
        // Asha's chat id, in the same 5c-prefixed pattern as the other ids.
        body.addProperty("userId", "5c0000000000000000000101");
        // Sent with Ravi's token, as the group's admin.
        call("DELETE", "api/v1/group/user/remove", server.issueToken("102"), body);
        waitUntil(() -> members.getAdapter().getItemCount() == 1);
        assertEquals("[Ravi Kumar]", texts(members, R.id.tv_username_selected).toString());
        // The app writes the not-a-member string into the group's history as a message, and the
        // count finds it by that text.
        assertEquals(1, count(PalmLeafContentProvider.chatHistoryUri, "USER_OR_GROUP_ID=? AND MESSAGE=?",
                leads, details.getString(R.string.not_a_member_msg)));
    }

    @Test
    public void groupNeedsANameAndMembersBeforeItIsCreated() throws Exception {
        signIn(ASHA);
        // Built with no Intent extras, so no members are ticked.
        Activity screen = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.etgroupName)).setText("Launch Crew");
        // A name without members: the name field gets the error.
        screen.findViewById(R.id.layout_create).performClick();
        String error = screen.getString(R.string.error_group_create);
        assertEquals(error, String.valueOf(((EditText) screen.findViewById(R.id.etgroupName)).getError()));
        ((EditText) screen.findViewById(R.id.etgroupName)).setError(null);
        ((EditText) screen.findViewById(R.id.etgroupName)).setText("  ");
        screen.findViewById(R.id.layout_create).performClick();
        assertEquals(error, String.valueOf(((EditText) screen.findViewById(R.id.etgroupName)).getError()));
        // settle gives any request that was sent by mistake time to reach the server before its
        // data is checked.
        settle();
        assertFalse(screen.isFinishing());
        // Only the two seeded groups exist; neither failed attempt created a third.
        assertEquals(2, server.data().getAsJsonArray("chat_groups").size());
    }

    @Test
    public void renamedGroupShowsItsNewNameInDetailsAndOnTheServer() throws Exception {
        signIn(ASHA);
        GroupDetailsActivity details = groupDetails(SALES_TEAM, "Sales Team");
        // option_edit is shown to Asha as admin and opens the rename screen.
        Intent rename = open(details, details.findViewById(R.id.option_edit));
        Activity screen = Robolectric.buildActivity(UpdateGroupNameTopicActivity.class, rename).setup().get();
        // The rename screen's field starts with the current name from the extras.
        assertEquals("Sales Team", ((TextView) screen.findViewById(R.id.etgroupName)).getText().toString());
        ((EditText) screen.findViewById(R.id.etgroupName)).setText("Sales North");
        screen.findViewById(R.id.ok_button).performClick();
        waitUntil(screen::isFinishing);

        // Robolectric does not pass results between activities built separately, so the rename
        // screen's result is handed to the details screen by hand, which then updates its header.
        shadowOf(details).receiveResult(rename, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("Sales North", ((TextView) details.findViewById(R.id.leavesHeaderText)).getText().toString());
        // The same group id now carries the new name.
        assertEquals(SALES_TEAM, serverGroup("Sales North").get("_id").getAsString());
    }

    @Test
    public void outgoingAudioAndVideoCallsConnectPublishAndEnd() throws Exception {
        // signInForCalls makes binding to ClearNotificationService return that service's real
        // binder.
        signInForCalls();
        // Both call screens publish audio, and the video screen also uses the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // The conversation's call icons open the call screens with these extras.
        Intent call = new Intent().putExtra("recipientId", RAVI).putExtra("chatType", "PERSONAL")
                .putExtra("userOrGroupName", "Ravi Kumar").putExtra("user_or_group_pic_key", "");

        // setup runs the screen from create to resume; the screen asks the server for a call
        // session and then publishes into it.
        ActivityController<VoiceOnlyActivity> voice = Robolectric.buildActivity(VoiceOnlyActivity.class, call).setup();
        // publisher is private and read by reflection; both it and its session must exist before
        // the key is compared.
        waitUntil(() -> publisher(voice.get()) != null && publisher(voice.get()).getSession() != null);
        // The screen's static session key is the id of the session it published into.
        String audioSession = VoiceOnlyActivity.getCallSessionKey();
        assertEquals(audioSession, publisher(voice.get()).getSession().getSessionId());
        assertEquals("Ravi Kumar", ((TextView) voice.get().findViewById(R.id.useName)).getText().toString());
        JsonObject audio = serverCall(audioSession);
        // Joins the server row's type, caller, recipient and status into one string for a single
        // comparison: AUDIO_CALL, 101, 102 for Ravi, and INIT.
        assertEquals("AUDIO_CALL 101 102 INIT", audio.get("communicationType").getAsString() + " "
                + audio.get("caller").getAsString() + " " + audio.get("recipient").getAsString() + " " + audio.get("status").getAsString());
        voice.get().findViewById(R.id.end_call).performClick();
        // Ending before anyone answers marks the call CANCELLED on the server.
        waitUntil(() -> "CANCELLED".equals(serverCall(audioSession).get("status").getAsString()));
        assertTrue(voice.get().isFinishing());
        voice.pause().stop().destroy();
        // Destroying the screen resets the static session key to an empty string.
        assertEquals("", VoiceOnlyActivity.getCallSessionKey());

        // The same extras start a video call.
        ActivityController<VideoChatScreen> video = Robolectric.buildActivity(VideoChatScreen.class, call).setup();
        waitUntil(() -> video.get().getPublisher() != null && video.get().getPublisher().getSession() != null);
        String videoSession = VideoChatScreen.getSessionKey();
        assertEquals("VIDEO_CALL", serverCall(videoSession).get("communicationType").getAsString());
        ViewGroup preview = video.get().findViewById(R.id.publisherView);
        // The publisher's view is the last child of the preview container.
        assertEquals(video.get().getPublisher().getView(), preview.getChildAt(preview.getChildCount() - 1));
        video.get().findViewById(R.id.btn_end_call).performClick();
        waitUntil(() -> "CANCELLED".equals(serverCall(videoSession).get("status").getAsString()));
        // After the call ends, the publisher object remains but has no session.
        assertEquals(null, video.get().getPublisher().getSession());
        video.pause().stop().destroy();
    }

    @Test
    @Config(shadows = DeviceRingtoneManager.class)
    public void incomingCallPushRingsAndAcceptingJoinsTheCall() throws Exception {
        // The controller is kept so the clearing service can be destroyed later in this test.
        ServiceController<ClearNotificationService> clearing = signInForCalls();
        // A seeded call row, used as the call that is pushed.
        JsonObject call = serverCall("5c3000000000000000000001");
        Activity incoming = ring(call);
        assertEquals("Ravi Kumar", ((TextView) incoming.findViewById(R.id.useName)).getText().toString());
        // The message text follows the call's communicationType, which is video here.
        assertEquals("Incoming Video call", ((TextView) incoming.findViewById(R.id.call_message)).getText().toString());

        // Accepting starts VideoChatScreen and marks the call ACCEPTED on the server.
        Intent joined = open(incoming, incoming.findViewById(R.id.accept));
        waitUntil(() -> "ACCEPTED".equals(serverCall("5c3000000000000000000001").get("status").getAsString()));
        assertEquals(VideoChatScreen.class.getName(), joined.getComponent().getClassName());
        assertTrue(incoming.isFinishing());
        ActivityController<VideoChatScreen> video = Robolectric.buildActivity(VideoChatScreen.class, joined).setup();
        waitUntil(() -> video.get().getPublisher() != null && video.get().getPublisher().getSession() != null);
        // The joined screen publishes into the pushed call's session instead of opening a new one.
        assertEquals(call.get("callSessionId").getAsString(), video.get().getPublisher().getSession().getSessionId());

        // Leaving the screen during the call shows the ongoing-call notification, bound to the
        // clearing service; when the system ends that service (the app is swiped away) it goes.
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Pausing the call screen is what posts the ongoing-call notification.
        video.pause();
        settle();
        Notification ongoing = shadowOf(manager).getNotification(ClearNotificationService.notificationId);
        assertEquals("Ongoing Video Call", shadowOf(ongoing).getContentText().toString());
        // Destroying the service removes that notification.
        clearing.destroy();
        assertEquals(null, shadowOf(manager).getNotification(ClearNotificationService.notificationId));
        video.stop().destroy();
    }

    @Test
    @Config(shadows = DeviceRingtoneManager.class)
    public void acceptedIncomingAudioCallJoinsItOnTheAudioScreen() throws Exception {
        signInForCalls();
        // Ravi places an audio call to Asha from his app; the chat server pushes it to her.
        JsonObject body = new JsonObject();
        // recipientId is Asha's reference number, 101.
        body.addProperty("recipientId", "101");
        body.addProperty("chatType", "PERSONAL");
        body.addProperty("communicationType", "AUDIO_CALL");
        // Ravi's token places the call, and the server appends it to chat_calls.
        call("POST", "api/v1/chat/av/call", server.issueToken("102"), body);
        JsonArray calls = server.data().getAsJsonArray("chat_calls");
        // The call just placed is the last element of chat_calls.
        JsonObject call = calls.get(calls.size() - 1).getAsJsonObject();
        String sessionId = call.get("callSessionId").getAsString();
        Activity incoming = ring(call);
        assertEquals("Incoming Audio call", ((TextView) incoming.findViewById(R.id.call_message)).getText().toString());

        Intent joined = open(incoming, incoming.findViewById(R.id.accept));
        waitUntil(() -> "ACCEPTED".equals(serverCall(sessionId).get("status").getAsString()));
        assertEquals(VoiceOnlyActivity.class.getName(), joined.getComponent().getClassName());
        ActivityController<VoiceOnlyActivity> voice = Robolectric.buildActivity(VoiceOnlyActivity.class, joined).setup();
        waitUntil(() -> publisher(voice.get()) != null && publisher(voice.get()).getSession() != null);
        assertEquals(sessionId, publisher(voice.get()).getSession().getSessionId());
        // The audio screen stores the joined session as its static key.
        assertEquals(sessionId, VoiceOnlyActivity.getCallSessionKey());
        assertEquals("Ravi Kumar", ((TextView) voice.get().findViewById(R.id.useName)).getText().toString());
        voice.pause().stop().destroy();
    }

    @Test
    @Config(shadows = DeviceRingtoneManager.class)
    public void declinedCallIsRejectedAndALateCallPushDoesNotRing() throws Exception {
        signInForCalls();
        JsonObject call = serverCall("5c3000000000000000000001");
        // A push that arrives more than 15 seconds after the call began does not ring.
        pushCall(call, System.currentTimeMillis() - 20000);
        // Nothing is started at the application level.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // ring pushes with the current time, so this push does ring.
        Activity incoming = ring(call);
        incoming.findViewById(R.id.reject).performClick();
        waitUntil(() -> "REJECTED".equals(serverCall("5c3000000000000000000001").get("status").getAsString()));
        assertTrue(incoming.isFinishing());
        // Rejecting starts no call screen.
        assertEquals(null, shadowOf(incoming).getNextStartedActivity());
    }

    @Test
    @Config(shadows = DeviceRingtoneManager.class)
    public void callerHangingUpClosesTheRingingScreenWhileItIsHidden() throws Exception {
        signInForCalls();
        JsonObject call = serverCall("5c3000000000000000000001");
        // The push is sent by hand instead of through ring, because this test needs the controller
        // to pause and stop the screen.
        pushCall(call, System.currentTimeMillis());
        Activity forward = Robolectric.buildActivity(IncomingAudioVideoGCMActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ActivityController<IncomingCallScreen> incoming = Robolectric.buildActivity(IncomingCallScreen.class,
                shadowOf(forward).getNextStartedActivity()).setup();
        // The user turns to another app while it rings; then the caller hangs up.
        incoming.pause().stop();
        JsonObject details = new JsonObject();
        details.add("communicationType", call.get("communicationType"));
        details.addProperty("callStatus", "CANCELLED");
        details.add("callSessionId", call.get("callSessionId"));
        // The cancel push names the same session and type as the ringing call.
        pushFromRavi("Ravi Kumar ended the call", details);
        // Running the main looper lets the screen handle the cancel before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(incoming.get().isFinishing());
    }

    @Test
    public void discussionGroupsListShowsTheUsersGroups() throws Exception {
        signIn(ASHA);
        Activity groups = Robolectric.buildActivity(GroupActivity.class).setup().get();
        ListView list = groups.findViewById(R.id.reply_list);
        // The adapter is set only once the data has arrived.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Names are read through the adapter's getView for positions 0 and 1.
        assertEquals("[Sales, Service]", "[" + name(list, 0) + ", " + name(list, 1) + "]");
    }

    @Test
    public void chatAudioPlayerPlaysAndPausesTheFile() throws Exception {
        signIn(ASHA);
        File file = new File(app().getFilesDir(), "palmleaf_voice.mp3");
        Uri uri = Uri.parse(file.getPath());
        // The host's media player knows no files: it is told this one's length, as a device reads it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), uri), new ShadowMediaPlayer.MediaInfo(42000, 0));
        Activity player = Robolectric.buildActivity(ChatAudioPlayerActivity.class,
                new Intent().putExtra("Audio_URL", file.getPath())).setup().get();
        SeekBar seek = player.findViewById(R.id.seek_bar);
        // The seek bar's maximum is the file's length in milliseconds.
        assertEquals(42000, seek.getMax());
        player.findViewById(R.id.play_button).performClick();
        // idleFor moves the looper clock forward 3 s, running the progress updates posted on it;
        // at least 2000 ms of progress leaves room for update timing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(seek.getProgress() >= 2000);
        assertEquals(player.getString(R.string.audio_palying), ((TextView) player.findViewById(R.id.text_shown)).getText().toString());
        player.findViewById(R.id.pause_button).performClick();
        assertEquals(player.getString(R.string.audio_paused), ((TextView) player.findViewById(R.id.text_shown)).getText().toString());
    }

    @Test
    public void chatAudioPlayerClosesOnAFileItCannotPlay() throws Exception {
        signIn(ASHA);
        // The host's media player knows nothing of this file, as a device cannot read a damaged one.
        File file = new File(app().getFilesDir(), "palmleaf_broken.mp3");
        // No media info is registered for this source, so the host's player cannot load it and the
        // activity finishes during setup.
        ActivityController<ChatAudioPlayerActivity> player = Robolectric.buildActivity(ChatAudioPlayerActivity.class,
                new Intent().putExtra("Audio_URL", file.getPath())).setup();
        assertTrue(player.get().isFinishing());
        // The controller is run to destroy so the player activity's teardown also runs.
        player.pause().stop().destroy();
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** The push the chat server sends to the callee of a call that began at the given time. */
    private void pushCall(JsonObject call, long startedAt) {
        // Built the way the messaging service receives a call push.
        JsonObject details = new JsonObject();
        details.add("communicationType", call.get("communicationType"));
        details.addProperty("callStatus", "INIT");
        // The start time in ms that the late-push check compares with now.
        details.addProperty("callInitTime", startedAt);
        details.add("callSessionId", call.get("callSessionId"));
        // callToken and callSessionId let the callee join the caller's session.
        details.add("callToken", call.get("callToken"));
        pushFromRavi("Ravi Kumar is calling", details);
    }

    /** A chat push from Ravi about a call, with its details, as the messaging service receives it. */
    private void pushFromRavi(String message, JsonObject details) {
        // Ravi's name and reference number 102 identify the caller on the ringing screen.
        Bundle push = new Bundle();
        push.putString("source", "CHAT");
        push.putString("message", message);
        push.putString("details", details.toString());
        push.putString("userResponsibleDetails", "{'userRefNum':'102','firstName':'Ravi','lastName':'Kumar','profilePicture':''}");
        // A new messaging service is set up for every push.
        Robolectric.setupService(ComvivaFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
    }

    /** The incoming-call screen that the push of the call, begun now, rings with. */
    private Activity ring(JsonObject call) {
        pushCall(call, System.currentTimeMillis());
        // The push starts IncomingAudioVideoGCMActivity at the application level; that screen
        // forwards to IncomingCallScreen, whose built instance is returned.
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity forward = Robolectric.buildActivity(IncomingAudioVideoGCMActivity.class, push).setup().get();
        return Robolectric.buildActivity(IncomingCallScreen.class, shadowOf(forward).getNextStartedActivity()).setup().get();
    }

    /** The stand-in's row of the call with this session id. */
    private JsonObject serverCall(String sessionId) {
        // Linear search of chat_calls by session id; the first match is returned.
        for (JsonElement call : server.data().getAsJsonArray("chat_calls")) {
            if (sessionId.equals(call.getAsJsonObject().get("callSessionId").getAsString())) {
                return call.getAsJsonObject();
            }
        }
        // A missing call fails the test with its session id.
        throw new AssertionError("no call " + sessionId);
    }

    /** The audio call screen's publisher (it has no getter), or null before it publishes. */
    private static Publisher publisher(VoiceOnlyActivity screen) {
        try {
            // Looked up on VoiceOnlyActivity itself, so the field must be declared there.
            Field field = VoiceOnlyActivity.class.getDeclaredField("publisher");
            field.setAccessible(true);
            return (Publisher) field.get(screen);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test.
            throw new AssertionError(e);
        }
    }

    /**
     * Binds one list position into a new row view and reads its name text.
     */
    private static String name(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.coursename_tv)).getText().toString();
    }

    /**
     * Signs in, as the call screens' user; the host hands their binding of ClearNotificationService
     * the service's binder as a device does (it gives a null binder to services it was not told of).
     */
    private ServiceController<ClearNotificationService> signInForCalls() throws Exception {
        // Signs in first, then builds and creates the clearing service.
        signIn(ASHA);
        ServiceController<ClearNotificationService> service = Robolectric.buildService(ClearNotificationService.class).create();
        // onBind(null) gives the service's binder, which the shadow returns to every bindService
        // call for this component.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ClearNotificationService.class), service.get().onBind(null));
        return service;
    }

    /** The host has no default ringtone, so getRingtone gives null where a device gives the phone's ringtone. */
    @Implements(RingtoneManager.class)
    public static class DeviceRingtoneManager {
        /**
         * Every lookup returns a new Ringtone, whatever the uri, so callers never receive null.
         */
        @Implementation
        protected static Ringtone getRingtone(Context context, Uri uri) {
            return new Ringtone(context, false);
        }
    }

    /** Signs in, starts from the launcher and swipes to the home screen's chat tab. */
    private ActivityController<MainDrawerActivity> homeOnChatTab() throws InterruptedException {
        signIn(ASHA);
        // The splash screen chooses the next screen, and nextScreen takes the Intent it started.
        Activity splash = Robolectric.buildActivity(SplashActvity.class).setup().get();
        ActivityController<MainDrawerActivity> controller =
                Robolectric.buildActivity(MainDrawerActivity.class, nextScreen(splash)).setup();
        MainDrawerActivity home = controller.get();
        // settle lets the home screen finish loading before its tabs are read.
        settle();
        // Tab by tab: the chat page builds its own tabs when it is shown after being attached.
        TabLayout tabs = home.findViewById(R.id.home_tabs);
        // The chat tab's index is found by comparing each tab's label with the chat_tab string.
        int chat = 0;
        while (!home.getString(R.string.chat_tab).equals(String.valueOf(tabs.getTabAt(chat).getText()))) {
            chat++;
        }
        // Pages are shown one at a time from 1 up to the chat index, settling after each; with
        // chat at 2, page 1 is shown and then page 2.
        for (int i = 1; i <= chat; i++) {
            ((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(i);
            settle();
        }
        return controller;
    }

    /**
     * The view of the first HomeTabChatFragment attached to the home screen; the test fails if
     * there is none.
     */
    private static View chatPage(MainDrawerActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeTabChatFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no chat tab");
    }

    /**
     * Group details as the conversation screen opens them, holding the members that its
     * "connect with recipient" handed it (that screen stops in onCreate at the hidden storage keys,
     * after taking the signed-in user's id, as set here).
     */
    private GroupDetailsActivity groupDetails(String groupId, String name) throws Exception {
        // Each member is built from the server group's members and the server's user rows.
        List<JsonObject> list = new ArrayList<>();
        JsonObject group = serverGroup(name);
        for (JsonElement id : group.getAsJsonArray("members")) {
            JsonObject user = server.findUser(id.getAsString());
            JsonObject member = new JsonObject();
            // Worked example: "102" is padded to 22 digits and given the 5c prefix, which makes
            // "5c0000000000000000000102", the same as RAVI.
            member.addProperty("userId", "5c" + String.format("%022d", Long.parseLong(id.getAsString())));
            member.addProperty("userRefNum", id.getAsString());
            member.addProperty("firstName", user.get("FirstName").getAsString());
            member.addProperty("lastName", user.get("LastName").getAsString());
            // True when this id is the first entry of the group's admins array, found by searching
            // the group's JSON text.
            member.addProperty("isAdmin", group.toString().contains("\"admins\":[\"" + id.getAsString()));
            list.add(member);
        }
        // Round-trips through Gson, so the members get the MemberDetail type that
        // WriteChatActivity holds.
        List<MemberDetail> members = new Gson().fromJson(list.toString(), new TypeToken<List<MemberDetail>>() { }.getType());
        // Stored in a static, which the details screen reads as its member list.
        WriteChatActivity.setGroupMembers(members);
        Field user = WriteChatActivity.class.getDeclaredField("engagementUserId");
        user.setAccessible(true);
        // set(null, ...) writes a static field; it gets the signed-in user's engagement id from
        // preferences.
        user.set(null, AppPreferences.getPrefOrEmpty("USER_ID_ENGAGEMENT"));
        Intent intent = new Intent().putExtra("USER_GROUP_ID", groupId).putExtra("USER_GROUP_NAME", name)
                .putExtra("imagePathUrl", "");
        GroupDetailsActivity details = Robolectric.buildActivity(GroupDetailsActivity.class, intent).setup().get();
        // Its socket is connected to the stand-in, and moved from polling to its websocket, before anything
        // happens to the group: an event sent while the transport is being swapped waits for the next one.
        waitUntil(() -> server.socket().getAllClients().stream()
                .anyMatch(c -> "101".equals(BackendServer.socketUser(c)) && c.getTransport() == Transport.WEBSOCKET));
        return details;
    }

    /** A socket.io connection of another user's app (that user is online while it is open). */
    private Socket online(String userId) throws Exception {
        IO.Options options = new IO.Options();
        options.forceNew = true;
        // The session token for that user goes in the connection query as authorization.
        options.query = "authorization=" + server.issueToken(userId);
        Socket socket = IO.socket("http://127.0.0.1:" + server.chatPort(), options).connect();
        // Returns only once the server has a client for this user.
        waitUntil(() -> server.socket().getAllClients().stream().anyMatch(c -> userId.equals(BackendServer.socketUser(c))));
        return socket;
    }

    /** A chat REST call to the stand-in made by another app of a user (session token). */
    private void call(String method, String path, String token, JsonObject body) throws Exception {
        // Sent as JSON with the token in the authorization header, the way the app's own calls
        // are.
        okhttp3.Response response = new OkHttpClient().newCall(new okhttp3.Request.Builder().url(server.url() + path)
                .header("authorization", token)
                .method(method, RequestBody.create(MediaType.parse("application/json"), body.toString())).build()).execute();
        // The response body becomes the failure message, and it is read before the status is
        // checked.
        assertEquals(response.body().string(), 200, response.code());
    }

    /** The stand-in's row of the chat group with this name. */
    private JsonObject serverGroup(String name) {
        // Linear search of chat_groups by exact name; the first match is returned.
        for (JsonElement group : server.data().getAsJsonArray("chat_groups")) {
            if (name.equals(group.getAsJsonObject().get("name").getAsString())) {
                return group.getAsJsonObject();
            }
        }
        // The failure message lists every group, which shows what the names are after a rename.
        throw new AssertionError("no group " + name + " in " + server.data().get("chat_groups"));
    }

    /** Taps the view and returns the screen it starts. */
    private static Intent open(Activity activity, View view) {
        // The click must start an activity on this same activity; otherwise assertNotNull fails.
        view.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** The rows of a list as its adapter binds them. */
    private static List<View> rows(RecyclerView list) {
        // Binds into fresh holders instead of the laid-out children, so every position is read no
        // matter what the screen shows.
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // The view type of each position is used, so rows of different layouts are built
            // correctly.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    /** The row of the list that shows this text. */
    private static View row(RecyclerView list, String text) {
        // The first row whose texts include this string exactly, since List.contains compares
        // whole strings.
        for (View row : rows(list)) {
            if (allTexts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The text of one view of each row. */
    private static List<String> texts(RecyclerView list, int viewId) {
        // Every row must hold a TextView with this id, or the cast or lookup fails.
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) {
            out.add(((TextView) row.findViewById(viewId)).getText().toString());
        }
        return out;
    }

    /**
     * Depth first: a TextView, including a Button or EditText, adds its own text, a group adds its
     * children's texts in order, and other views add nothing.
     */
    private static List<String> allTexts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(allTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Rows of one of the app's tables (through its content provider) that match the selection. */
    private static int count(Uri table, String selection, String... args) {
        // An empty args array becomes null selection arguments, and the cursor is closed by
        // try-with-resources.
        try (Cursor c = app().getContentResolver().query(table, null, selection, args.length == 0 ? null : args, null)) {
            return c.getCount();
        }
    }

    /**
     * The application that Robolectric runs the test in.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
