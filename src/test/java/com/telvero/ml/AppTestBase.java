/*
 * The base of the app's Robolectric tests. It starts a fresh BackendServer before every test, and
 * afterwards stops it and clears the static singletons that would otherwise carry one test's state
 * into the next. Its helpers replay the user's path: point the app at the server's port, sign in
 * through the e-mail and code screens, then open home and reach its tabs, drawer and texts.
 * Because network replies arrive on other threads, every helper that waits loops the main looper
 * through waitUntil or nextScreen rather than assuming the work is done after a click.
 */
package com.telvero.ml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.EmailOTPActivity;
import com.telvero.ml.activities.EmailSendActivity;
import com.telvero.ml.activities.SMSSuccessActivity;
import com.telvero.ml.activities.SelectServerActivity;
import com.telvero.ml.activities.SplashActvity;
import com.telvero.ml.analytics.AnalyticsTrackers;
import com.telvero.ml.engagement.MainDrawerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Starts the backend stand-in on a free port of this machine for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * The default account of most tests. The server must know it, since signIn reads back the last
     * code the server issued to this address.
     */
    protected static final String ASHA = "asha.menon@northwind.example";

    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        // server.port() later gives the port that was chosen, and chooseServer types it into the
        // app, so no test hard-codes a port.
        server = BackendServer.start(0);
    }

    @After
    public void stopServer() throws Exception {
        // Each test gets its own server and port, so this one is stopped before the statics that
        // point at it are cleared.
        server.stop();
        // The application's one-per-process analytics set-up runs again for each test's application.
        Field instance = AnalyticsTrackers.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With a static field, set ignores the target, so set(null, null) empties it and the next
        // access builds a new instance; the database helper below is cleared the same way.
        instance.set(null, null);
        // So is the database helper's singleton, which a new process would not have kept.
        Field database = com.telvero.ml.utils.PalmLeafDatabaseHelper.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
        // So is the app's cached Retrofit, built on the company URL (this test's port).
        com.telvero.ml.rest.RetrofitClient.retrofit = null;
    }

    /** On the server screen, enters the stand-in's address and port and taps done; returns the next screen's intent. */
    protected Intent chooseServer() {
        Activity screen = Robolectric.buildActivity(SelectServerActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.server_url)).setText("http://127.0.0.1");
        ((EditText) screen.findViewById(R.id.server_port)).setText(String.valueOf(server.port()));
        // Robolectric records the started intent instead of launching the screen.
        // getNextStartedActivity returns it, or null if no screen was started.
        screen.findViewById(R.id.done).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds, while the app's network threads work. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Thirty seconds of wall-clock time, not looper time; a condition still false after that
        // fails the test with "timed out".
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Runs every main-looper task already due, which delivers the callbacks that network
            // threads posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep lets background threads make progress between checks instead of
            // spinning.
            Thread.sleep(20);
        }
    }

    /**
     * Signs the user in as the program does: server screen, e-mail, the code the stand-in sent,
     * set-up. Returns the intent of the screen that set-up opens.
     */
    protected Intent signIn(String email) throws InterruptedException {
        // Each screen is built from the intent the previous screen started, so extras such as the
        // server choice pass along exactly as the app hands them on.
        Activity send = Robolectric.buildActivity(EmailSendActivity.class, chooseServer()).setup().get();
        ((EditText) send.findViewById(R.id.email_et)).setText(email);
        send.findViewById(R.id.send_email).performClick();
        Intent codeScreen = nextScreen(send);
        // Asserting each next screen makes a failed step fail here, at that step, rather than
        // later on a different screen.
        assertEquals(EmailOTPActivity.class.getName(), codeScreen.getComponent().getClassName());

        Activity code = Robolectric.buildActivity(EmailOTPActivity.class, codeScreen).setup().get();
        ((EditText) code.findViewById(R.id.actual_entry_et)).setText(server.lastCodeFor(email));
        // The code typed is the one the server last issued for this address, so the check passes
        // without reading any real mail.
        code.findViewById(R.id.send).performClick();
        Intent setUpScreen = nextScreen(code);
        assertEquals(SMSSuccessActivity.class.getName(), setUpScreen.getComponent().getClassName());

        Activity setUp = Robolectric.buildActivity(SMSSuccessActivity.class, setUpScreen).setup().get();
        // Returns where set-up goes next, for the caller to build or check.
        return nextScreen(setUp);
    }

    /** The first screen the activity starts, waiting for network replies and delayed steps. */
    protected static Intent nextScreen(Activity activity) throws InterruptedException {
        // A one-element array lets the lambda hand the intent out, since a lambda can capture only
        // effectively final locals.
        Intent[] next = new Intent[1];
        waitUntil(() -> {
            // idleFor also advances the looper clock by 100 ms, so steps posted with a delay run;
            // idle alone runs only the tasks already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next[0] = shadowOf(activity).getNextStartedActivity();
            return next[0] != null;
        });
        return next[0];
    }

    /** Runs the main looper for half a second of its clock. */
    /** Opens home from the launcher, as a signed-in user starts the app. */
    protected static MainDrawerActivity launchHome() throws InterruptedException {
        // The splash screen decides where a signed-in user goes, and its next intent is used to
        // build home, so this needs a prior signIn.
        Activity splash = Robolectric.buildActivity(SplashActvity.class).setup().get();
        return Robolectric.buildActivity(MainDrawerActivity.class, nextScreen(splash)).setup().get();
    }

    /** Selects home's tab with this title, as a user swipes there; returns its page. */
    protected static Fragment homeTab(MainDrawerActivity home, String title) {
        TabLayout tabs = home.findViewById(R.id.home_tabs);
        // Searches the tabs by title with no upper bound; a title that matches no tab makes
        // getTabAt return null, and the loop throws.
        int index = 0;
        while (!title.equals(String.valueOf(tabs.getTabAt(index).getText()))) {
            index++;
        }
        // As a user swipes there: the tab before it first, so this one is set up when it shows.
        tabs.getTabAt(index - 1).select();
        settle();
        tabs.getTabAt(index).select();
        settle();
        // Returns the page the pager set up when its tab was selected, looked up through the
        // adapter by the same index.
        return ((MainDrawerActivity.TabPagerAdapter) ((ViewPager) home.findViewById(R.id.home_pager)).getAdapter()).getFragmentAt(index);
    }

    protected static void settle() {
        // Advances the looper clock by 500 ms and runs every task due in that span, including
        // delayed layout and scroll steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps the drawer entry with this title; returns the screen it starts. */
    protected static Intent drawer(MainDrawerActivity home, String title) {
        RecyclerView list = home.findViewById(R.id.drawer_list);
        // RecyclerView lays out only the visible rows, so each position is scrolled to and settled
        // before the on-screen children are searched; children that are not TextViews are passed
        // over.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            settle();
            for (int c = 0; c < list.getChildCount(); c++) {
                View row = list.getChildAt(c);
                if (row instanceof TextView && title.equals(((TextView) row).getText().toString())) {
                    row.performClick();
                    return shadowOf(home).getNextStartedActivity();
                }
            }
        }
        // Reached only when no row shows this title after every position has been scanned.
        throw new AssertionError("no drawer entry " + title);
    }

    /** Every text shown in the view and its children, in order. */
    protected static List<String> texts(View view) {
        // Walks the tree depth first, parent before children. A TextView, including a Button or
        // EditText, adds its own text and stops there, while other ViewGroups add their children's
        // texts in child order.
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
