/*
 * Robolectric tests that deliver pushes to the app's Firebase messaging service and to the in-app
 * SDK's services and screens, then check which screen opened, which notification was posted and
 * what reached the test server. The helper deliver builds a messaging intent from key/value pairs,
 * runs the service once and returns the activity it started, if any. The helper tapped requires
 * that nothing started, picks the newest posted notification and returns the intent its tap would
 * open. Started activities, services and toasts queue on the shadowed application and are consumed
 * as they are read. The @After method resets the SDK's static tracker and flush task so no test
 * inherits them. Most routing tests call signIn first, because a push that arrives while signed
 * out posts nothing.
 */
package com.telvero.ml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import com.comviva.palmleaf.R;
import com.google.gson.JsonObject;
import com.telvero.ml.eventstream.StreamUsingSurfaceViewActivity;
import org.robolectric.shadows.ShadowDialog;
import static org.junit.Assert.assertTrue;
import android.webkit.WebView;
import android.widget.TextView;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import com.telvero.ml.activities.BulletinBoardActivity;
import java.util.ArrayList;
import com.syleza.sdk.GcmNotificationIntentService;
import com.syleza.sdk.QGGcmListenerService;
import com.syleza.sdk.QGInstanceIdListener;
import com.syleza.sdk.QuickReplyActivity;
import com.syleza.sdk.QGEmailActivity;
import com.syleza.sdk.QGActivity;
import com.syleza.sdk.EventTracker;
import com.syleza.sdk.SdkHelper;
import java.lang.reflect.Field;
import org.junit.After;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;

import com.telvero.ml.activities.BotActionActivity;
import com.telvero.ml.activities.BulletinGCMActivity;
import com.telvero.ml.activities.PostDetailsActivityNew;
import com.telvero.ml.activities.PushNotificationReporteeDetails;
import com.telvero.ml.activities.NotificationForHtmlActivity;
import com.telvero.ml.activities.SnippetNotification;
import com.telvero.ml.activities.StreamGCMActivity;
import com.telvero.ml.activities.SurveyFormActivity;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.fcmservices.ComFirebaseInstanceIdService;
import com.telvero.ml.fcmservices.ComvivaFirebaseMessagingService;
import com.telvero.ml.pushnotifications.NotificationSendRequest;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The push token upload and the routing of each kind of push message; the inline reply. */
public class SocialPushTest extends AppTestBase {

    @Test
    public void refreshedPushTokenReachesTheServer() throws Exception {
        // The token upload is looked up on the server by the signed-in user, so signing in must
        // come before the refresh.
        signIn(ASHA);

        // Starting the service with the token-refresh action triggers the refresh; startCommand
        // passes flags 0 and start id 1.
        Robolectric.buildService(ComFirebaseInstanceIdService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);

        String token = FirebaseInstanceId.getInstance().getToken();
        // The upload runs asynchronously, so the test polls until the user record gains the field
        // rather than asserting at once.
        waitUntil(() -> server.findUser(ASHA).has("push_token"));
        assertEquals(token, server.findUser(ASHA).get("push_token").getAsString());
        assertEquals("Android", server.findUser(ASHA).get("push_os").getAsString());
        // Besides the server copy, the token is cached locally under "regId" in the "MLearning"
        // preferences (mode 0, private), and both must equal the token the instance id reports.
        assertEquals(token, app().getSharedPreferences("MLearning", 0).getString("regId", null));
    }

    @Test
    public void pushMessagesOpenTheirScreensOrPostNotificationsThatDo() throws Exception {
        signIn(ASHA);

        // Flash bulletins and alert surveys open at once.
        Intent flash = deliver("source", "BULLETIN", "message", "Read the brochure", "type", "IMAGE",
                "mediaUrl", server.url() + "files/logo.png");
        // A flash bulletin starts its screen directly instead of posting a notification, so
        // deliver returns a non-null intent; the default of false means the assert passes only
        // when IS_FLASH is actually set.
        assertEquals(BulletinGCMActivity.class.getName(), flash.getComponent().getClassName());
        assertEquals(true, flash.getBooleanExtra("IS_FLASH", false));
        // A survey whose publishType is ALERT is routed to the bot screen, with the survey id
        // "s-1" carried over as BOT_ID.
        Intent alert = deliver("source", "SURVEY", "id", "s-1", "publishType", "ALERT", "title", "Training survey 2026");
        assertEquals(BotActionActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("s-1", alert.getStringExtra("BOT_ID"));

        // The others post a notification whose tap opens their screen.
        Intent post = tapped("source", "FORUM", "message", "Ravi commented on your post", "post_id", "501");
        // tapped has already asserted that this push started nothing, so the forum post reached
        // its screen only through the notification, with post_id renamed to POSTID.
        assertEquals(PostDetailsActivityNew.class.getName(), post.getComponent().getClassName());
        assertEquals("501", post.getStringExtra("POSTID"));
        // A course push whose course_type equals AppHelper.peerAlertsType goes to the reportee
        // details screen, and its user_id "102" becomes peer_userid.
        Intent peer = tapped("source", "COURSE", "message", "Ravi finished a course", "course_type",
                AppHelper.peerAlertsType, "course_id", "204", "user_id", "102", "manager_message", "Well done");
        assertEquals(PushNotificationReporteeDetails.class.getName(), peer.getComponent().getClassName());
        assertEquals("102", peer.getStringExtra("peer_userid"));
    }

    @Test
    public void pushesAreIgnoredWhenSignedOut() throws Exception {
        // No signIn precedes this delivery; the return value is ignored because only the
        // notification count matters.
        deliver("source", "FORUM", "message", "Ravi commented on your post", "post_id", "501");

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The same forum push that produces a notification when signed in produces none here.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void inlineReplyFromANotificationIsTakenWithItsAction() {
        // The intent's action is AppHelper.twoValue, and the test expects that action to decide
        // the outcome: two toasts, the latest reading "Approve".
        Intent reply = new Intent(AppHelper.twoValue);
        Bundle typed = new Bundle();
        typed.putCharSequence("key_text_reply", "Approved, go ahead");
        // addResultsToIntent stores the typed text under "key_text_reply" the way the system does
        // for an inline reply, so the service finds it only if it reads that same key.
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("key_text_reply").build()}, reply, typed);

        // The service handles the reply on startCommand, with no sign-in set up beforehand.
        Robolectric.buildService(NotificationSendRequest.class, reply).create().startCommand(0, 1);

        List<android.widget.Toast> toasts = shadowOf(app()).getShownToasts();
        assertEquals(2, toasts.size());
        assertEquals("Approve", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liveStreamPushOpensTheStreamAndAQuestionReachesThePresenter() throws Exception {
        signIn(ASHA);
        Intent tap = tapped("source", "VIDEO_STREAM", "message", "The town hall is live", "stream_ip",
                server.url() + "streams/townhall.m3u8", "stream_id", "live-1");

        // StreamGCMActivity acts only as a trampoline: set up with the tapped intent, it starts
        // the player and finishes, which is checked at the end.
        Activity trampoline = Robolectric.buildActivity(StreamGCMActivity.class, tap).setup().get();
        Intent player = shadowOf(app()).getNextStartedActivity();
        assertEquals(StreamUsingSurfaceViewActivity.class.getName(), player.getComponent().getClassName());
        // The push's stream_ip is handed to the player as intent_stream_url.
        assertEquals(server.url() + "streams/townhall.m3u8", player.getStringExtra("intent_stream_url"));
        Activity stream = Robolectric.buildActivity(StreamUsingSurfaceViewActivity.class, player).setup().get();

        // Tapping the ask view opens the question dialog, which getLatestDialog then returns.
        stream.findViewById(R.id.ask_qn_view).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // An empty question is refused on the form.
        ask.findViewById(R.id.submit_question).performClick();
        // Submitting with an empty field only sets the required-field error on the EditText, so
        // nothing is sent until text is entered.
        assertEquals(stream.getString(R.string.error_field_required), ((EditText) ask.findViewById(R.id.question)).getError().toString());
        ((EditText) ask.findViewById(R.id.question)).setText("When do the new bundles ship?");
        ask.findViewById(R.id.submit_question).performClick();

        // Posting the question is asynchronous. The first stored question carries the push's
        // stream_id, the typed text and user id "101".
        waitUntil(() -> server.data().has("stream_questions"));
        JsonObject sent = server.data().getAsJsonArray("stream_questions").get(0).getAsJsonObject();
        assertEquals("live-1", sent.get("stream_id").getAsString());
        assertEquals("When do the new bundles ship?", sent.get("question").getAsString());
        assertEquals("101", sent.get("user_id").getAsString());
        assertTrue(trampoline.isFinishing());
    }

    @Test
    public void surveyFromItsPushIsFilledOnTheServersFormAndSubmitted() throws Exception {
        signIn(ASHA);
        // course_type SURVEY selects the survey form screen, which takes form_url, form_id and
        // survey_id from the push.
        Intent tap = tapped("source", "COURSE", "message", "Tell us about training", "course_type", "SURVEY",
                "course_id", "s-1", "form_id", "f-1", "survey_id", "s-1", "form_url", server.url() + "survey/form",
                "survey_name", "Training survey 2026");
        // The screen loads the form with form_id and survey_id appended to form_url. The expected
        // value keeps the "?&" exactly as the screen builds it.
        SurveyFormActivity screen = Robolectric.buildActivity(SurveyFormActivity.class, tap).setup().get();
        WebView web = screen.findViewById(R.id.survey_web_view);
        String form = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.url() + "survey/form?&form_id=f-1&survey_id=s-1", form);

        // Robolectric's WebView renders nothing: the test does the page's part, filling the form
        // the server sent and handing the page's "js:" signal to the screen.
        String auth = shadowOf(web).getLastAdditionalHttpHeaders().get("authorization");
        // The GET reuses the authorization header the screen attached to its WebView load, so the
        // server serves the same signed-in form.
        String page = http("GET", form, auth, null);
        // The form embeds a hex form_key in a hidden input. The page itself is the assert message,
        // so a failure shows what the server sent.
        Matcher key = Pattern.compile("name=\"form_key\" value=\"([0-9a-f]+)\"").matcher(page);
        assertTrue(page, key.find());
        // The answers are posted with the form key and no authorization header; q1 and q2 are the
        // values checked in the saved responses below.
        String done = http("POST", server.url() + "survey/form", null, "form_key=" + key.group(1) + "&q1=Useful&q2=Safety");
        // The reply page builds a URL as 'js:' plus a JSON string literal. Group 1 keeps the
        // quotes, so Gson can parse it as a JSON string and undo its escapes.
        Matcher signal = Pattern.compile("'js:' \\+ (\".*\");").matcher(done);
        assertTrue(done, signal.find());
        String url = "js:" + new com.google.gson.Gson().fromJson(signal.group(1), String.class);
        // Calling the client's shouldOverrideUrlLoading directly stands in for the navigation the
        // page's script would trigger in a real browser.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);

        Dialog thanks = ShadowDialog.getLatestDialog();
        assertEquals("Thank you! Your answers have been saved.", ((TextView) thanks.findViewById(R.id.display_tv)).getText().toString());
        // Confirming the thanks dialog finishes the screen and leaves surveySubmitKey set to true
        // in the preferences named after the package.
        thanks.findViewById(R.id.tv_ok).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(app().getSharedPreferences(app().getPackageName(), 0).getBoolean(AppHelper.surveySubmitKey, false));
        // The server keeps responses per survey under the submitting user's id, here "101", the
        // same id the stream question carried.
        JsonObject answers = server.data().getAsJsonArray("surveys").get(0).getAsJsonObject()
                .getAsJsonObject("responses").getAsJsonObject("101");
        assertEquals("Useful", answers.get("q1").getAsString());
        assertEquals("Safety", answers.get("q2").getAsString());
    }

    @Test
    public void bulletinPushOpensTheBoardWithThatBulletinAndTheBoardListsAll() throws Exception {
        signIn(ASHA);
        // getCampaignByIdUrl is a relative web-service path that names bulletin n-2001; the board
        // fetches that bulletin itself.
        Intent tap = tapped("source", "BULLETIN", "message", "The winter product brochure is out",
                "title", "Winter product brochure",
                "getCampaignByIdUrl", "main/webservices/Allinone.rest.php?switch=getCampaignById&id=n-2001");

        // The trampoline starts the board, so its own shadow yields the next started intent.
        Activity trampoline = Robolectric.buildActivity(BulletinGCMActivity.class, tap).setup().get();
        Intent boardIntent = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(BulletinBoardActivity.class.getName(), boardIntent.getComponent().getClassName());
        Activity board = Robolectric.buildActivity(BulletinBoardActivity.class, boardIntent).setup().get();
        RecyclerView pushed = board.findViewById(R.id.bulletin_view);
        // The adapter is set and filled asynchronously, so the wait checks for null before
        // counting rows.
        waitUntil(() -> pushed.getAdapter() != null && pushed.getAdapter().getItemCount() >= 1);
        // The row text is longer than the push message, so it comes from the bulletin the server
        // returns for that id.
        assertTrue(texts(item(pushed, 0)).toString().contains("The winter product brochure is out: prices"));

        // The board itself, as a bulletin card of home opens it: every bulletin, newest first.
        Activity all = Robolectric.buildActivity(BulletinBoardActivity.class).setup().get();
        // Built without an intent, the board shows every bulletin rather than a single one.
        RecyclerView list = all.findViewById(R.id.bulletin_view);
        // At least two rows are needed, because the second row, index 1, holds the older bulletin.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        assertTrue(texts(item(list, 1)).toString().contains("The service desk moves to the second floor on Monday."));
    }

    @Test
    public void buzzRowWithDetailsShowsItsInitialOnItsColour() throws Exception {
        // An approval with its own colour in home's buzz, above an achievement shown on the theme colour.
        server.data().getAsJsonArray("notifications").add(new com.google.gson.JsonParser().parse("{'id': 'n-1004', "
                + "'text': 'Ravi asks for leave.', 'notificationCategory': 'HOME_BUZZ', 'customNotificationSubcategory': 'Achievements', "
                + "'isRead': false, 'createdAt': '2026-12-14T08:00:00.000Z', 'userResponsible': {'userRefNum': '102', 'firstName': 'Ravi'}, "
                + "'payload': {'id': 'p-1004', 'source': 'APPROVALS', 'title': 'Leave request', 'details': {'subTitle': 'Leave', 'bgColor': '#E53935'}}}"));
        // The approval is added to the server's notifications before sign-in, so home's buzz list
        // loads it along with the existing entry.
        signIn(ASHA);
        RecyclerView buzz = launchHome().findViewById(R.id.home_buzz_list);
        // The list must hold exactly two rows, the added approval and the achievement.
        waitUntil(() -> buzz.getAdapter() != null && buzz.getAdapter().getItemCount() == 2);

        TextView logo = item(buzz, 0).findViewById(R.id.title_logo);
        // The added approval is row 0, and its logo shows "L", the first letter of both its title
        // and its subTitle.
        assertEquals("L", logo.getText().toString());
        // 0xFFE53935 is the payload's bgColor "#E53935" with full alpha, read from the
        // GradientDrawable behind the logo.
        assertEquals(0xFFE53935, ((android.graphics.drawable.GradientDrawable) logo.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void snippetPushDownloadsTheSnippetAndShowsItsPage() throws Exception {
        signIn(ASHA);
        // A course push with snippetzType opens the snippet download screen directly, without
        // posting a notification.
        Intent opened = deliverSnippetPush();
        assertEquals(SnippetNotification.class.getName(), opened.getComponent().getClassName());

        Activity download = Robolectric.buildActivity(SnippetNotification.class, opened).setup().get();
        Intent shown = nextScreen(download);
        assertEquals(NotificationForHtmlActivity.class.getName(), shown.getComponent().getClassName());
        // The default of true means the assert passes only when fromRepository is explicitly
        // false.
        assertFalse(shown.getBooleanExtra("fromRepository", true));
        JsonObject learning = server.findUser(ASHA).getAsJsonObject("learning").getAsJsonObject("203");
        // The download is recorded on the server as snippet id "1", the push's details_id, under
        // course 203.
        assertEquals("[\"1\"]", learning.get("downloaded_snippets").toString());

        Activity page = Robolectric.buildActivity(NotificationForHtmlActivity.class, shown).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // The page loads HTML_LINK with spaces encoded as %20, so the expected URL applies the
        // same replacement.
        assertEquals(shown.getStringExtra("HTML_LINK").replace(" ", "%20"), url);
        // The loaded URL is a file URI, so the extracted page is read straight from disk to check
        // its content.
        String html = new String(java.nio.file.Files.readAllBytes(new java.io.File(java.net.URI.create(url)).toPath()), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("The three product lines"));
        // The not-found message stays hidden when the page file exists.
        assertEquals(View.GONE, page.findViewById(R.id.filenotfound_tv).getVisibility());
    }

    @Test
    public void snippetPageFromAPushClosesWithItsBackButton() throws Exception {
        signIn(ASHA);
        Intent opened = deliverSnippetPush();
        Activity download = Robolectric.buildActivity(SnippetNotification.class, opened).setup().get();
        Activity page = Robolectric.buildActivity(NotificationForHtmlActivity.class, nextScreen(download)).setup().get();

        // The back button finishes the page itself instead of returning to the download screen.
        page.findViewById(R.id.backBtn).performClick();
        assertTrue(page.isFinishing());
    }

    /** The push of today's snippet of course 203, as the messaging service hands it on. */
    private Intent deliverSnippetPush() throws Exception {
        // details_id "1" and course_id "203" match the download_url path, and they are the ids the
        // server records after the download.
        return deliver("source", "COURSE", "message", "Today's snippet", "course_type", AppHelper.snippetzType,
                "course_id", "203", "details_id", "1", "document_name", "range-overview.zip", "course_code", "PRD-100",
                "course_title", "The Product Range in Ten Minutes", "download_url", server.url() + "files/snippets/203/1.zip");
    }

    @Test
    public void inAppSdkTakesAPushFromItsSenderAndShowsIt() throws Exception {
        // The sender id the SDK's set-up stores (its facade is not in the code).
        app().getSharedPreferences("com.syleza.sdk.settings" + app().getPackageName(), 0).edit()
                .putString("senderId", "987654321").commit();
        // The listener accepts a push only when "from" equals the senderId stored in the SDK's
        // preferences.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "987654321")
                .putExtra("title", "Winter offers").putExtra("message", "Bundles are 10% off").putExtra("notificationId", "77");
        // The listener does not post the notification itself; it starts the notification intent
        // service, read back below.
        Robolectric.buildService(QGGcmListenerService.class, push).create().startCommand(0, 1);

        Intent work = shadowOf(app()).getNextStartedService();
        assertEquals(GcmNotificationIntentService.class.getName(), work.getComponent().getClassName());
        // handleIntent runs the intent service's work on the test thread, but posting the
        // notification still completes asynchronously.
        Robolectric.buildIntentService(GcmNotificationIntentService.class, work).create().handleIntent();
        waitUntil(() -> !shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        Notification shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Winter offers", shown.extras.getString(Notification.EXTRA_TITLE));

        // A push from any other sender is dropped.
        Robolectric.buildService(QGGcmListenerService.class, push.putExtra("from", "111")).create().startCommand(0, 1);
        // putExtra changed the same intent's sender to "111". The earlier started service was
        // already consumed, so null means this push started nothing.
        assertEquals(null, shadowOf(app()).getNextStartedService());
    }

    @Test
    public void inAppQuickReplyRefusesAShortNumberAndTheTokenListenerRegisters() {
        // The SDK screens read their push from a Bundle under "qgPayload", and qgHint becomes the
        // input's hint.
        Bundle payload = new Bundle();
        payload.putString("title", "Stay in touch");
        payload.putString("message", "Leave your number for offers");
        payload.putString("qgHint", "Your mobile number");
        payload.putString("notificationId", "78");
        Intent open = new Intent(app(), QuickReplyActivity.class).putExtra("qgPayload", payload);
        Activity reply = Robolectric.buildActivity(QuickReplyActivity.class, open).setup().get();
        EditText number = reply.findViewById(R.id.edit_text);
        assertEquals("Your mobile number", number.getHint().toString());

        // A short number is refused with the length it needs.
        number.setText("98450");
        // Five digits are refused with a toast giving the required length, and the black send
        // button stays invisible.
        reply.findViewById(R.id.send_btn_white).performClick();
        assertEquals("Number must be 10 digits long", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, reply.findViewById(R.id.send_btn_black).getVisibility());

        // A new instance-id token: the listener hands the registration to the SDK's service.
        Robolectric.buildService(QGInstanceIdListener.class, new Intent("com.google.android.gms.iid.InstanceID"))
                .create().get().onTokenRefresh();
        // onTokenRefresh is called directly on the built service, which hands registration on by
        // starting the intent service with action qgGcmRegister.
        Intent register = shadowOf(app()).getNextStartedService();
        assertEquals(GcmNotificationIntentService.class.getName(), register.getComponent().getClassName());
        assertEquals("qgGcmRegister", register.getAction());
    }

    @Test
    public void inAppEmailAndQuickReplyScreensSendWhatTheyCollectToTheServer() throws Exception {
        // What the SDK's set-up stores (its facade is not in the code), and its data sent to the stand-in.
        app().getSharedPreferences("com.syleza.sdk.settings" + app().getPackageName(), 0).edit()
                .putString("appId", "northwind-app").putString("senderId", "987654321").commit();
        // The SDK takes its server address from this system property; forgetSdk clears it after
        // each test.
        System.setProperty("com.syleza.sdk.host", server.url());
        // Refused the accounts permission, the e-mail screen still takes its tapped push and closes.
        Bundle refusedPush = new Bundle();
        // Notification id 77 belongs to the refused attempt, and the events later show it still
        // reported.
        refusedPush.putString("notificationId", "77");
        Activity refused = Robolectric.buildActivity(QGEmailActivity.class,
                new Intent(app(), QGEmailActivity.class).putExtra("qgPayload", refusedPush)).setup().get();
        // The permission result is delivered by hand with request code 654321. A denial still
        // finishes the screen.
        refused.onRequestPermissionsResult(654321, new String[]{android.Manifest.permission.GET_ACCOUNTS},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());
        // With the permission granted, the two accounts become qgEmail and qgEmail1 in the order
        // they were added.
        shadowOf(app()).grantPermissions(android.Manifest.permission.GET_ACCOUNTS);
        android.accounts.AccountManager accounts = android.accounts.AccountManager.get(app());
        shadowOf(accounts).addAccount(new android.accounts.Account(ASHA, "com.google"));
        shadowOf(accounts).addAccount(new android.accounts.Account("asha@home.example", "com.google"));
        // Both screens below share notification id 78, which appears in the click events.
        Bundle payload = new Bundle();
        payload.putString("notificationId", "78");

        // The e-mail screen takes the device's addresses and the tapped push; the quick reply a number.
        Activity email = Robolectric.buildActivity(QGEmailActivity.class,
                new Intent(app(), QGEmailActivity.class).putExtra("qgPayload", payload)).setup().get();
        // With permission and accounts available, the e-mail screen collects them and finishes
        // during setup.
        assertTrue(email.isFinishing());
        Activity reply = Robolectric.buildActivity(QuickReplyActivity.class,
                new Intent(app(), QuickReplyActivity.class).putExtra("qgPayload", payload)).setup().get();
        ((EditText) reply.findViewById(R.id.edit_text)).setText("9845012345");
        // Ten digits pass the length check, so the black send button sends and the screen
        // finishes.
        reply.findViewById(R.id.send_btn_black).performClick();
        assertTrue(reply.isFinishing());

        // The SDK sends its batch within seconds; the stand-in keeps it by app and SDK user.
        waitUntil(() -> server.data().has("sdk_apps") && sdkUser().has("events") && sdkUser().has("profiles")
                && sdkUser().getAsJsonObject("profiles").has("qgPhoneNumber"));
        // All conditions are waited on together because the SDK batch arrives asynchronously, and
        // the phone number may land after the e-mails.
        JsonObject profile = sdkUser().getAsJsonObject("profiles");
        assertEquals(ASHA, profile.get("qgEmail").getAsString());
        assertEquals("asha@home.example", profile.get("qgEmail1").getAsString());
        // The phone number is stored as a number, not as the typed string.
        assertEquals(9845012345L, profile.get("qgPhoneNumber").getAsLong());
        String events = sdkUser().get("events").toString();
        assertTrue(events, events.contains("\"eventName\":\"notification_clicked\""));
        // Notification ids appear as numbers in the events, although the payloads carried them as
        // strings.
        assertTrue(events, events.contains("\"notificationId\":78"));
        assertTrue(events, events.contains("\"notificationId\":77"));
    }

    @Test
    public void inAppLinkOpensTheAppAndItsPageInTheBrowsersTab() throws Exception {
        // A browser that offers custom tabs, as Chrome does on a device.
        android.content.ComponentName chrome = new android.content.ComponentName("com.android.chrome", "CustomTabsService");
        // Registering a service that answers the custom-tabs action makes a custom-tabs browser
        // resolvable for QGActivity.
        shadowOf(app().getPackageManager()).addServiceIfNotPresent(chrome);
        shadowOf(app().getPackageManager()).addIntentFilterForService(chrome,
                new android.content.IntentFilter("android.support.customtabs.action.CustomTabsService"));

        Activity link = Robolectric.buildActivity(QGActivity.class,
                new Intent(app(), QGActivity.class).putExtra("url", "https://northwind.example/offers")).setup().get();
        // The last started first: the page in the browser's tab, over the app opened from its launcher.
        Intent page = shadowOf(link).getNextStartedActivity();
        assertEquals("https://northwind.example/offers", page.getDataString());
        // The session extra marks the intent as a custom-tabs launch rather than a plain view
        // intent.
        assertTrue(page.hasExtra("android.support.customtabs.extra.SESSION"));
        // The second started intent opens the app's splash screen, and QGActivity then finishes.
        assertEquals("com.telvero.ml.activities.SplashActvity", shadowOf(link).getNextStartedActivity().getComponent().getClassName());
        assertTrue(link.isFinishing());
    }

    /** The SDK's one-per-process tracker and its flush schedule, which a new process would not have kept. */
    @After
    public void forgetSdk() throws Exception {
        // Clearing the static instance makes the next test's SDK build a fresh tracker. Reflection
        // is needed because the field is private.
        System.clearProperty("com.syleza.sdk.host");
        Field tracker = EventTracker.class.getDeclaredField("instance");
        tracker.setAccessible(true);
        tracker.set(null, null);
        Field flush = SdkHelper.class.getDeclaredField("scheduledTask");
        flush.setAccessible(true);
        // A test may never schedule a flush, so the task is cancelled only when one exists.
        // cancel(false) lets a running flush complete but stops later runs.
        if (flush.get(null) != null) {
            ((java.util.concurrent.ScheduledFuture<?>) flush.get(null)).cancel(false);
            flush.set(null, null);
        }
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** The one SDK user the stand-in holds for the app. */
    private JsonObject sdkUser() {
        // Only the first entry is taken, so with more than one SDK user the choice follows the
        // JSON object's order. A missing app entry makes entrySet throw.
        JsonObject app = server.data().getAsJsonObject("sdk_apps").getAsJsonObject("northwind-app");
        return app.entrySet().iterator().next().getValue().getAsJsonObject();
    }

    /** One request as the survey page's browser sends it; returns the body. */
    private static String http(String method, String url, String auth, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Only the caller's header is sent: GET passes the screen's authorization, while the POST
        // passes null and sends none.
        c.setRequestMethod(method);
        if (auth != null) {
            c.setRequestProperty("authorization", auth);
        }
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body is written before getInputStream, which sends the request and reads the
            // status. An error status makes getInputStream throw.
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The "\A" delimiter makes the whole body one token; an empty body would make next
            // throw.
            return in.useDelimiter("\\A").next();
        }
    }

    /** The row at this adapter position of a laid-out list. */
    private static View item(RecyclerView list, int position) {
        // Measuring with zero specs and laying out at 1080 by 10000 pixels makes the RecyclerView
        // bind rows. A position outside that height has no holder, and itemView then throws.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Hands the data pairs to the messaging service as the system delivers a push; returns the screen it started, if any. */
    private static Intent deliver(String... pairs) {
        // Pairs are read two at a time, so an odd count throws on the last key. The sender
        // "1234567890" is the one the app's service receives pushes from.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "1234567890");
        for (int i = 0; i < pairs.length; i += 2) {
            message.putExtra(pairs[i], pairs[i + 1]);
        }
        Robolectric.buildService(ComvivaFirebaseMessagingService.class, message).create().startCommand(0, 1);
        // getNextStartedActivity removes the intent from the queue and returns null when the push
        // started nothing.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Delivers the push, which starts nothing, and returns what its notification opens. */
    private static Intent tapped(String... pairs) {
        // A push that opens a screen directly fails here, because tapped covers only pushes that
        // post a notification.
        assertEquals(null, deliver(pairs));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertFalse(shown.isEmpty());
        // Each notification is kept if its when is at least the current best, so with equal times
        // the later one in the list wins.
        Notification latest = shown.get(0);
        for (Notification n : shown) {
            latest = n.when >= latest.when ? n : latest;
        }
        // getSavedIntent returns the intent wrapped in the notification's PendingIntent, which is
        // what a tap would start.
        return shadowOf(latest.contentIntent).getSavedIntent();
    }
}
