/*
 * Robolectric tests that drive the app's sign-in flow screen by screen against the server held by
 * the base class. Each test builds real activities, types into their fields, clicks their buttons
 * and then reads the intent the screen started. Each hop feeds the next: chooseServer opens the
 * sign-in screen, requestCode opens the code screen, and enterCode opens set-up. Because the work
 * behind a click finishes later, each step waits on a condition before asserting. Results are
 * checked in three places: the started activity's class, values saved in AppPreferences or the
 * session manager, and the records the server keeps.
 */
package com.telvero.ml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonParser;
import com.telvero.ml.activities.CompanyLogoActivity;
import com.telvero.ml.activities.CompletedCoursesActvity;
import com.telvero.ml.activities.EmailOTPActivity;
import com.telvero.ml.activities.EmailSendActivity;
import com.telvero.ml.activities.HelpActivity;
import com.telvero.ml.activities.SMSSuccessActivity;
import com.telvero.ml.activities.SelectServerActivity;
import com.telvero.ml.activities.SplashActvity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

/** Launch, server choice, sign-in by e-mail, the one-time code, set-up after sign-in. */
public class SignInTest extends AppTestBase {

    @Test
    public void launcherWithNoOneSignedInOpensTheServerScreen() {
        // setup() takes the activity through create, start and resume, so any redirect made at
        // launch is already recorded when the shadow is read.
        SplashActvity splash = Robolectric.buildActivity(SplashActvity.class).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SelectServerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void serverScreenSavesTheAddressAsMainUrlAndOpensSignIn() {
        // chooseServer both saves the address and returns the intent for the next screen, so one
        // call supplies both assertions below.
        Intent next = chooseServer();

        assertEquals(EmailSendActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.url(), AppPreferences.getMainUrl());
    }

    @Test
    public void emailSignInStoresTheRoutingReplyAndOpensTheCodeScreen() throws Exception {
        Intent next = requestCode(signInScreen(), ASHA);

        assertEquals(EmailOTPActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ASHA, next.getStringExtra("email_details"));
        assertEquals(server.url(), AppPreferences.getUserCompanyUrl(app()));
        // These values come from the routing reply to the e-mail request; the forum URL is built
        // from server.port(), so it matches whatever port the server bound for this run.
        assertEquals("#1E6FB8", AppPreferences.getPref("THEME_COLOR"));
        assertEquals(1, AppPreferences.getPrefInt("DISCUSSIONFORUM_STATUS"));
        assertEquals("http://127.0.0.1:" + server.port() + "/forum", AppPreferences.getPref("DISCUSSIONFORUM_URL"));
        assertNotNull(server.lastCodeFor(ASHA));
    }

    @Test
    public void mobileNumberWithCountryCodeSignsInTheSameUser() throws Exception {
        EmailSendActivity screen = signInScreen();
        ((EditText) screen.findViewById(R.id.email_et)).setText("9800000101");
        ((EditText) screen.findViewById(R.id.countryCode)).setText("91");
        Intent next = tapSend(screen);

        assertEquals(EmailOTPActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("mobile_type", false));
        // The server files the code under the country code joined to the number: "91" +
        // "9800000101" gives "919800000101".
        assertNotNull(server.lastCodeFor("919800000101"));
    }

    @Test
    public void unknownUserIsRefusedAtSignIn() throws Exception {
        EmailSendActivity screen = signInScreen();
        ((EditText) screen.findViewById(R.id.email_et)).setText("nobody@northwind.example");
        // This taps send directly rather than using tapSend, because tapSend would wait for an
        // activity start that never comes.
        screen.findViewById(R.id.send_email).performClick();
        // shownMessage returns "" until a dialog with text exists, so this poll never hits a null.
        waitUntil(() -> shownMessage().startsWith("No account"));

        assertEquals("No account is registered for nobody@northwind.example.", shownMessage());
        // getNextStartedActivity returns null when nothing was started, which shows the refusal
        // kept the user on the sign-in screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void theCodeFromTheInboxSignsIn() throws Exception {
        Intent next = enterCode(codeScreen(), server.lastCodeFor(ASHA));

        assertEquals(SMSSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", AppPreferences.getUserId(app()));
        // A device id is present after the code is accepted; later tests compare it with the
        // session token the server issued.
        assertTrue(AppHelper.getDeviceId(app()).length() > 0);
    }

    @Test
    public void theCodeArrivingBySmsFillsItselfInAndSignsIn() throws Exception {
        EmailOTPActivity screen = codeScreen();
        // What the SMS Retriever broadcasts when the stand-in's message reaches the phone.
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, Status.RESULT_SUCCESS)
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> " + server.lastCodeFor(ASHA) + " is your sign-in code.\nFA+9qCX9VSu");
        // Nothing is typed here, so reaching SMSSuccessActivity shows the screen took the code
        // from the broadcast message.
        app().sendBroadcast(sms);
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals(SMSSuccessActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("101", AppPreferences.getUserId(app()));
    }

    @Test
    public void wrongCodeIsRefusedAndResendIssuesOneThatWorks() throws Exception {
        EmailOTPActivity screen = codeScreen();
        String first = server.lastCodeFor(ASHA);
        // The wrong code is chosen so that it can never equal the real one: if the issued code is
        // "000000", "111111" is sent, otherwise "000000".
        String wrong = first.equals("000000") ? "111111" : "000000";
        ((EditText) screen.findViewById(R.id.actual_entry_et)).setText(wrong);
        screen.findViewById(R.id.send).performClick();
        waitUntil(() -> "The code is wrong or has expired. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // After a refusal the entry field is cleared, so the next code is typed into an empty
        // field.
        assertEquals("", ((EditText) screen.findViewById(R.id.actual_entry_et)).getText().toString());

        screen.findViewById(R.id.resend).performClick();
        waitUntil(() -> ("A new code has been sent to " + ASHA).equals(ShadowToast.getTextOfLatestToast()));
        String second = server.lastCodeFor(ASHA);
        // Resend must issue a different code; entering the second one on the same screen then
        // succeeds, so the refusal did not leave the screen unusable.
        assertNotEquals(first, second);
        Intent next = enterCode(screen, second);
        assertEquals(SMSSuccessActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void setUpStoresTheFirstDataAndGetStartedOpensTheCompanyLogo() throws Exception {
        Intent toSetUp = enterCode(codeScreen(), server.lastCodeFor(ASHA));
        // The preference is set before the set-up screen is built, so the screen reads the
        // unticked value.
        AppPreferences.setAutoLogin(app(), false); // the server screen's auto-login box, unticked
        SMSSuccessActivity screen = Robolectric.buildActivity(SMSSuccessActivity.class, toSetUp).setup().get();
        screen.findViewById(R.id.getstarted).performClick();
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals(CompanyLogoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppPreferences.isUserLoggedIn(app()));
        // Set-up keeps fetching after the click, so the check for course 201 and the topic list
        // waits rather than asserting at once.
        waitUntil(() -> app().getSessionManager().isCourseCompleted("201") && !app().getSessionManager().getTopics().isEmpty());
    }

    @Test
    public void signingInAsAnotherUserWipesThePreviousUsersData() throws Exception {
        // Ravi signs in on this phone, leaves a note and logs out from the drawer.
        signIn("ravi.kumar@northwind.example");
        // The note is written straight into the session manager under the first user, so it is
        // only gone later if the second sign-in wipes stored data.
        app().getSessionManager().insertNote(201, 1, 7, "Ravi's note", "pricing tiers", 1);
        // drawer returns the intent started by the given menu item; here that is item 6 of
        // AppHelper.settingsMenuItems, and the flow must go back to the launcher.
        assertEquals(SplashActvity.class.getName(), drawer(launchHome(), AppHelper.settingsMenuItems[6]).getComponent().getClassName());

        // Asha signs in on it, reads the consent form while set-up fetches her first data, and taps Get started.
        Intent toSetUp = enterCode(codeScreen(), server.lastCodeFor(ASHA));
        AppPreferences.setAutoLogin(app(), false); // the server screen's auto-login box, unticked
        SMSSuccessActivity screen = Robolectric.buildActivity(SMSSuccessActivity.class, toSetUp).setup().get();
        // This waits for the fetched FAQs and the completed course before tapping Get started, so
        // the counts asserted below reflect the finished fetch.
        waitUntil(() -> app().getSessionManager().getFaqList().size() == 2 && app().getSessionManager().isCourseCompleted("201"));
        screen.findViewById(R.id.getstarted).performClick();
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals(CompanyLogoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app().getSessionManager().getNotes().isEmpty());
        assertEquals(2, app().getSessionManager().getFaqList().size());
        assertEquals(1, app().getSessionManager().getCompletedCourses().size());
        MainDrawerActivity home = launchHome();
        // The intent that the drawer item starts is used to build HelpActivity, so the list shown
        // is the one the app itself opens.
        ListView faqs = Robolectric.buildActivity(HelpActivity.class, drawer(home, home.getString(R.string.help))).setup().get().findViewById(R.id.help_list);
        assertEquals(2, faqs.getAdapter().getCount());
        ListView courses = Robolectric.buildActivity(CompletedCoursesActvity.class, drawer(home, home.getString(R.string.completed_courses)))
                .setup().get().findViewById(R.id.completed_course_lv);
        // The first row's view is inflated from the adapter and its texts are searched for the
        // course title.
        assertTrue(texts(courses.getAdapter().getView(0, null, courses)).contains("Opening a Sales Conversation"));
    }

    @Test
    public void googleSignUpRegistersTheAccountAndOpensSetUp() throws Exception {
        EmailSendActivity screen = signInScreen();
        screen.findViewById(R.id.free_trial).performClick();
        ((ViewGroup) screen.findViewById(R.id.google_sign_in_button)).getChildAt(0).performClick(); // the button drawn inside
        // The intent aimed at Google's sign-in screen is kept because receiveResult pairs the
        // returned result with it.
        Intent toGoogle = shadowOf(screen).getNextStartedActivity();
        // What Google's sign-in screen hands back for the chosen account.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-77\",\"tokenId\":\"id-token\","
                + "\"email\":\"mia.wong@example.com\",\"givenName\":\"Mia\",\"familyName\":\"Wong\","
                + "\"photoUrl\":\"https://example.com/mia.png\",\"expirationTime\":\"4102444800\","
                + "\"obfuscatedIdentifier\":\"g-77\",\"grantedScopes\":[\"email\"]}");
        Intent result = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // This delivers RESULT_OK with the account extras, as if the Google screen had closed, and
        // the app's result handler continues the sign-up.
        shadowOf(screen).receiveResult(toGoogle, Activity.RESULT_OK, result);
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals(SMSSuccessActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Mia", BackendServer.text(server.findUser("mia.wong@example.com"), "FirstName"));
        assertEquals(server.url(), AppPreferences.getUserCompanyUrl(app()));
        // The device id saved on the phone must be a session token the server maps back to the new
        // account.
        assertEquals("mia.wong@example.com", server.userOfToken(AppHelper.getDeviceId(app())).get("email_id").getAsString());
    }

    @Test
    public void singleSignOnPageOpensTheSessionItIssued() throws Exception {
        EmailSendActivity screen = signInScreen();
        ((EditText) screen.findViewById(R.id.email_et)).setText("omar.haddad@eastwind.example");
        screen.findViewById(R.id.send_email).performClick();
        WebView[] webView = new WebView[1];
        // The one-element array lets the lambda hand out the field it reads. The private field
        // "webView" is read by reflection on each poll until the screen has created it.
        waitUntil(() -> (webView[0] = ReflectionHelpers.getField(screen, "webView")) != null);
        // Robolectric's WebView loads nothing: the test plays the browser with the address and header it was given.
        ShadowWebView browser = shadowOf(webView[0]);
        // The test opens the last loaded address over HTTP itself.
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getLastLoadedUrl()).openConnection();
        // Every extra header the app passed to loadUrl is copied, so the server gets the same
        // request the WebView would have sent.
        for (Map.Entry<String, String> header : browser.getLastAdditionalHttpHeaders().entrySet()) {
            page.setRequestProperty(header.getKey(), header.getValue());
        }
        // The "\\A" delimiter makes the Scanner return the whole body as one token. The group
        // captures the href value that starts with "js?".
        Matcher link = Pattern.compile("href='(js\\?[^']*)'").matcher(new Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        assertTrue(link.find());
        // The captured link goes to the app's own WebViewClient, as if the page had navigated to
        // it, and that is what finishes sign-in.
        browser.getWebViewClient().shouldOverrideUrlLoading(webView[0], link.group(1));
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals(SMSSuccessActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // substring(3) drops the leading "js?" and leaves the JSON object that carries the
        // sessionToken.
        String issued = new JsonParser().parse(link.group(1).substring(3)).getAsJsonObject().get("sessionToken").getAsString();
        assertEquals(issued, AppHelper.getDeviceId(app()));
        // The token maps to user 104 on the server, and the same id is saved on the phone.
        assertEquals("104", BackendServer.text(server.userOfToken(issued), "user_id"));
        assertEquals("104", AppPreferences.getUserId(app()));
    }

    /**
     * This is a short name for the application singleton that the preference and session calls
     * need.
     */
    private static MlearningApplication app() {
        return MlearningApplication.getInstance();
    }

    /** The server screen with the stand-in's address, then the sign-in screen it opens. */
    private EmailSendActivity signInScreen() {
        // Each call goes through chooseServer again, so every sign-in screen starts with the
        // server address already saved as the main URL.
        return Robolectric.buildActivity(EmailSendActivity.class, chooseServer()).setup().get();
    }

    /** Types the login and taps send; returns the screen that opens. */
    private static Intent requestCode(EmailSendActivity screen, String login) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.email_et)).setText(login);
        return tapSend(screen);
    }

    /**
     * The wait peeks without consuming, and getNextStartedActivity then takes the intent, so a
     * later call on the same screen only sees starts made after it.
     */
    private static Intent tapSend(EmailSendActivity screen) throws InterruptedException {
        screen.findViewById(R.id.send_email).performClick();
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Asha asks for a code; the code screen opens with the extras the sign-in screen sent. */
    private EmailOTPActivity codeScreen() throws InterruptedException {
        // Every call requests a fresh code, so server.lastCodeFor(ASHA) must be read after this
        // returns to get the code this screen expects.
        return Robolectric.buildActivity(EmailOTPActivity.class, requestCode(signInScreen(), ASHA)).setup().get();
    }

    /** Types the code and taps send; returns the screen that opens. */
    private static Intent enterCode(EmailOTPActivity screen, String code) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.actual_entry_et)).setText(code);
        screen.findViewById(R.id.send).performClick();
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The text of the app's message dialog last shown, or "". */
    private static String shownMessage() {
        // A missing dialog or a dialog without the display_tv view yields "" instead of throwing,
        // so callers can poll with startsWith before anything is shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(R.id.display_tv);
        return message == null ? "" : message.getText().toString();
    }
}
