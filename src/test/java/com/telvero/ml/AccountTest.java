package com.telvero.ml;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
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
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.PalmLeafDatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** S11-S13: mood/status, help and policy pages, redo upload on reconnect, language and theme. */
public class AccountTest extends AppTestBase {

    @Test
    public void statusScreenSendsTheMoodAndReturnsStatusAndMood() throws Exception {
        signIn(ASHA);
        // As the home drawer starts it for a user with no status yet.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusSetActivity.class);
        intent.putExtra("moodPos", -1);
        intent.putExtra("status", "");
        StatusSetActivity screen = Robolectric.buildActivity(StatusSetActivity.class, intent).setup().get();
        GridView moods = screen.findViewById(R.id.status_grid);
        moods.performItemClick(null, 2, 2);
        ((TextView) screen.findViewById(R.id.add_status_text)).setText("Ready for the quarter");
        screen.getSupportActionBar().getCustomView().findViewById(R.id.post).performClick();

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
    public void helpScreenListsTheSavedFaqs() {
        ContentValues faq = new ContentValues();
        faq.put("faq_ques", "How do I reset a course?");
        faq.put("faq_ans", "Open the course and choose Redo.");
        PalmLeafDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("mlearning_faq", null, faq);

        HelpActivity screen = Robolectric.buildActivity(HelpActivity.class).setup().get();

        ListView list = screen.findViewById(R.id.help_list);
        assertEquals(1, list.getAdapter().getCount());
        TextView question = list.getAdapter().getView(0, null, list).findViewById(R.id.help_tv1);
        assertEquals("How do I reset a course?", question.getText().toString());
    }

    @Test
    public void termsAndPrivacyScreensShowTheirBundledPages() {
        Activity terms = Robolectric.buildActivity(TermsAndConditionsActivity.class).setup().get();
        Activity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();

        assertEquals(terms.getString(R.string.termsandconditions),
                ((TextView) terms.findViewById(R.id.header_title)).getText().toString());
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
        assertEquals(1, AppHelper.queryAllEvents(screen).getCount());

        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        waitUntil(() -> AppHelper.queryAllEvents(screen).getCount() == 0);
        JsonObject redone = server.findUser(ASHA).getAsJsonObject("learning").getAsJsonObject("201");
        assertEquals(1, redone.getAsJsonArray("redo").size());
        assertEquals("course", redone.getAsJsonArray("redo").get(0).getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void savedLanguageAndMaskCodeApplyToEveryScreen() throws Exception {
        server.company().addProperty("mask_code", "1000");
        signIn("lena.fischer@northwind.example");

        Activity screen = Robolectric.buildActivity(HelpActivity.class).setup().get();

        assertEquals("de", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The window takes its colours from the theme the screen is built with.
        assertEquals(screen.getResources().getColor(R.color.graph_red_color), screen.getWindow().getStatusBarColor());
    }
}
