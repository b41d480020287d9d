/*
 * Robolectric tests that drive real screens against the local BackendServer started by
 * AppTestBase. Each test checks both the UI and the user data the server stored. A test signs in,
 * acts on views by id, and then calls waitUntil before asserting, because replies arrive off the
 * main thread and the screens update only when the main looper runs. Server state is read back
 * through findUser and data, so the assertions check what was actually sent, not only what was
 * shown.
 */
package com.telvero.ml;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.gson.JsonObject;
import com.telvero.ml.activities.HelpActivity;
import com.telvero.ml.activities.PrivacyPolicyActivity;
import com.telvero.ml.activities.StatusSetActivity;
import com.telvero.ml.activities.TermsAndConditionsActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Mood/status, help and policy pages, redo upload on reconnect, language and theme. */
public class AccountTest extends AppTestBase {

    @Test
    public void statusScreenSendsTheMoodAndReturnsStatusAndMood() throws Exception {
        StatusSetActivity screen = statusScreen();
        GridView moods = screen.findViewById(R.id.status_grid);
        // Clicking grid position 2 picks the third mood. The server stores it one-based as "3",
        // while the result intent carries the zero-based 2, and the asserts below check both.
        moods.performItemClick(null, 2, 2);
        ((TextView) screen.findViewById(R.id.add_status_text)).setText("Ready for the quarter");
        // The post button sits in the action bar's custom view rather than the content layout, so
        // it is found through getSupportActionBar.
        screen.getSupportActionBar().getCustomView().findViewById(R.id.post).performClick();

        // Waiting for isFinishing means the screen has acted on the reply before the stored mood
        // is read back from the server.
        waitUntil(screen::isFinishing);
        JsonObject mood = server.findUser(ASHA).getAsJsonObject("mood");
        assertEquals("3", mood.get("moodtype").getAsString());
        assertEquals("Ready for the quarter", mood.get("moodstatus").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("Ready for the quarter", result.getStringExtra("status"));
        assertEquals(2, result.getIntExtra("mood_type", -1));
    }

    @Test
    public void statusWithAnAmpersandReachesTheServerWhole() throws Exception {
        StatusSetActivity screen = statusScreen();
        ((GridView) screen.findViewById(R.id.status_grid)).performItemClick(null, 0, 0);
        ((TextView) screen.findViewById(R.id.add_status_text)).setText("Sales & service day");
        screen.getSupportActionBar().getCustomView().findViewById(R.id.post).performClick();

        waitUntil(screen::isFinishing);
        // Checks that the ampersand survived request encoding; if the text were sent unencoded as
        // a form or query value, it would be cut at the & and only "Sales " would arrive.
        assertEquals("Sales & service day", server.findUser(ASHA).getAsJsonObject("mood").get("moodstatus").getAsString());
    }

    /** Signs Asha in and opens the status screen as the home drawer starts it for a user with no status yet. */
    private StatusSetActivity statusScreen() throws Exception {
        signIn(ASHA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusSetActivity.class);
        intent.putExtra("moodPos", -1);
        intent.putExtra("status", "");
        // setup runs create, start and resume, so the grid and the action bar exist before the
        // test touches them.
        return Robolectric.buildActivity(StatusSetActivity.class, intent).setup().get();
    }

    @Test
    public void helpFromTheDrawerListsTheCompanyFaqsEachOpeningToItsAnswer() throws Exception {
        signIn(ASHA);
        MainDrawerActivity home = launchHome();
        RecyclerView drawer = home.findViewById(R.id.drawer_list);
        // RecyclerView creates views only for rows on screen, so scrolling to the last position
        // lays out the rows at the end, where the help entry is looked for.
        drawer.scrollToPosition(drawer.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Searches only the laid-out children and matches them by text, because after the scroll a
        // child's index no longer equals its adapter position.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            if (home.getString(R.string.help).equals(((TextView) drawer.getChildAt(i)).getText().toString())) {
                drawer.getChildAt(i).performClick();
            }
        }
        Intent help = shadowOf(home).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());

        HelpActivity screen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();

        ListView list = screen.findViewById(R.id.help_list);
        // The server's data for this company holds two FAQs; the second row is used so that the
        // answer check also shows rows map to FAQs by index.
        assertEquals(2, list.getAdapter().getCount());
        // getView with a null convertView builds a fresh row. Clicks on it act on that row alone,
        // which is why its own views are checked afterwards.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Where are my certificates?", ((TextView) row.findViewById(R.id.help_tv1)).getText().toString());
        row.findViewById(R.id.layout).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_hide).getVisibility());
        TextView answer = row.findViewById(R.id.help_tv2);
        assertEquals(server.data().getAsJsonArray("faqs").get(1).getAsJsonObject().get("answer").getAsString(),
                answer.getText().toString());
        // A maximum of Integer.MAX_VALUE lines means the expanded answer is shown in full, not cut
        // to a preview.
        assertEquals(Integer.MAX_VALUE, answer.getMaxLines());
    }

    @Test
    public void termsAndPrivacyScreensShowTheirBundledPages() {
        // These screens need no sign-in; they only load HTML files bundled in the app's assets
        // into a WebView.
        Activity terms = Robolectric.buildActivity(TermsAndConditionsActivity.class).setup().get();
        Activity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();

        assertEquals(terms.getString(R.string.termsandconditions),
                ((TextView) terms.findViewById(R.id.header_title)).getText().toString());
        // The shadow WebView records the last URL passed to it, so this checks the asset path
        // without rendering the page.
        assertEquals("file:///android_asset/palmleaf_terms_conditions.html",
                shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(privacy.getString(R.string.privacypolicy),
                ((TextView) privacy.findViewById(R.id.header_title)).getText().toString());
        assertEquals("file:///android_asset/palmleaf_privacy_policy.html",
                shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void queuedRedoIsUploadedAndDeletedWhenTheNetworkComesBack() throws Exception {
        signIn(ASHA);
        Activity screen = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // Saved while offline, as the module player does when the redo call fails.
        AppPreferences.saveRedoRecord("201", "course", "", screen, (MlearningApplication) screen.getApplication());
        // Exactly one row in the local event table confirms the redo was queued before the network
        // comes back.
        assertEquals(1, AppHelper.queryAllEvents(screen).getCount());

        // The test sends the connectivity broadcast directly instead of changing the network
        // state; receiving it is what starts the upload of queued rows.
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // The queue empties only once the upload has been handled, so waiting for zero rows means
        // the server has the redo before it is read.
        waitUntil(() -> AppHelper.queryAllEvents(screen).getCount() == 0);
        JsonObject redone = server.findUser(ASHA).getAsJsonObject("learning").getAsJsonObject("201");
        // A single redo entry under course 201 shows the record was sent once.
        assertEquals(1, redone.getAsJsonArray("redo").size());
        assertEquals("course", redone.getAsJsonArray("redo").get(0).getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void savedLanguageAndMaskCodeApplyToEveryScreen() throws Exception {
        // The company's mask_code is set before sign-in so that the sign-in replies carry it.
        server.company().addProperty("mask_code", "1000");
        // Signs in a second account whose saved language is German, which the locale assert below
        // expects.
        signIn("lena.fischer@northwind.example");

        // Any activity serves here; the language and theme are checked on a screen that has no
        // special handling of its own.
        Activity screen = Robolectric.buildActivity(HelpActivity.class).setup().get();

        assertEquals("de", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The window takes its colours from the theme the screen is built with.
        assertEquals(screen.getResources().getColor(R.color.graph_red_color), screen.getWindow().getStatusBarColor());
    }
}
