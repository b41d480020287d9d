package com.telvero.ml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;
import com.telvero.ml.activities.HelpActivity;
import com.telvero.ml.activities.EmailSendActivity;
import com.telvero.ml.activities.NotificationForHtmlActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.customviews.PermissionDialog;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.pojo.SnippetDetailsPojo;
import com.telvero.ml.receivers.GeofenceReceiver;
import com.telvero.ml.receivers.SnippetAlarmReceiver;
import com.telvero.ml.receivers.TrackingAlaramReceiver;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.CourseDatabase;
import com.telvero.ml.utils.ParcelHelper;
import com.telvero.ml.utils.PalmLeafDatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/** M1-M9: media players and readers, downloads, background sync, alarms, receivers and small dialogs. */
public class MediaTest extends AppTestBase {

    // ---- M8 alarms and receivers -------------------------------------------------------------

    @Test
    public void courseReminderRearmsForTheLearningHourUntilTheCourseIsDone() throws Exception {
        signIn(ASHA);
        Application app = RuntimeEnvironment.getApplication();
        Calendar inAnHour = Calendar.getInstance();
        inAnHour.add(Calendar.HOUR_OF_DAY, 1);
        AppPreferences.setLearningHour(app, inAnHour.get(Calendar.HOUR_OF_DAY) * 60 + inAnHour.get(Calendar.MINUTE));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        TrackingAlaramReceiver.scheduleAlarm(app, "204", 0);

        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        inAnHour.set(Calendar.SECOND, 0);
        long expected = inAnHour.getTimeInMillis();
        assertTrue(Math.abs(next.triggerAtTime - expected) < 60000 || Math.abs(next.triggerAtTime - expected + 86400000L) < 60000);

        // Once the course is completed the alarm cancels itself.
        ((MlearningApplication) app).getSessionManager().updateCourseCompletion("204", "SAF-001");
        next.operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void snippetAlarmOpensTheSnippetPopUpUntilItsEndDate() throws Exception {
        signIn(ASHA);
        Application app = RuntimeEnvironment.getApplication();
        CourseDatabase db = new CourseDatabase(app);
        // As the snippet settings screen stores them.
        db.insertSnippetSettings(203, "2026-01-01", "2099-12-31", "09:00:00", "18:00:00", 0, "PRD-100", "The Product Range");
        db.insertSnippetSettings(205, "2020-01-01", "2020-12-31", "09:00:00", "18:00:00", 0, "PRD-200", "Old range");

        app.sendBroadcast(snippetAlarm(app, "203", "file:///snippets/range.html"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent popUp = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationForHtmlActivity.class.getName(), popUp.getComponent().getClassName());
        assertEquals("file:///snippets/range.html", popUp.getStringExtra("HTML_LINK"));

        // A snippet whose end date has passed opens nothing.
        app.sendBroadcast(snippetAlarm(app, "205", "file:///snippets/old.html"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void geofenceTransitionIsNotifiedAndLogged() throws Exception {
        signIn(ASHA);
        Application app = RuntimeEnvironment.getApplication();
        Geofence office = new Geofence.Builder().setRequestId("Head office").setCircularRegion(12.97, 77.59, 100)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
        ArrayList<byte[]> fences = new ArrayList<>();
        fences.add(SafeParcelableSerializer.serializeToBytes((com.google.android.gms.common.internal.safeparcel.SafeParcelable) office));
        // The extras Play services' location service puts on a geofence's PendingIntent.
        Intent event = new Intent(app, GeofenceReceiver.class)
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences);

        app.sendBroadcast(event);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("DB Entering to Head office",
                shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence("android.text").toString());
        try (Cursor log = PalmLeafDatabaseHelper.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT place, transition FROM geofence_log", null)) {
            assertTrue(log.moveToFirst());
            assertEquals("Head office", log.getString(0));
            assertEquals("ENTER", log.getString(1));
        }
    }

    private static Intent snippetAlarm(Context context, String courseId, String html) {
        SnippetDetailsPojo details = new SnippetDetailsPojo();
        details.setCourseid(courseId);
        details.setHtmlLink(html);
        return new Intent(context, SnippetAlarmReceiver.class).putExtra("courseDetails", ParcelHelper.serialize(details));
    }

    // ---- M9 small dialogs --------------------------------------------------------------------

    @Test
    public void deletingADownloadedCourseRemovesItsFiles() throws Exception {
        signIn(ASHA);
        Application app = RuntimeEnvironment.getApplication();
        File course = new File(AppHelper.getLearningContentDir(app), "SAL-101");
        assertTrue(new File(course, "document").mkdirs());
        assertTrue(new File(course, "document/index.html").createNewFile());
        Activity host = Robolectric.buildActivity(HelpActivity.class).setup().get();
        View row = new View(host);
        // As the course lists attach it to a downloaded course's row.
        DateUtils.attachLongClickDialog(row, "SAL-101", "Opening a Sales Conversation", host);

        row.performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.display_tv)).getText().toString().contains("Opening a Sales Conversation"));
        confirm.findViewById(R.id.tv_ok).performClick();

        assertFalse(course.exists());
        assertFalse(confirm.isShowing());
    }

    @Test
    public void signInAsksForLocationWithThePermissionDialog() throws Exception {
        EmailSendActivity screen = Robolectric.buildActivity(EmailSendActivity.class, chooseServer()).setup().get();
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            dialog = shown instanceof PermissionDialog ? shown : dialog;
        }
        assertEquals(screen.getString(R.string.palmleaf_location_access),
                ((TextView) dialog.findViewById(R.id.permission_msg)).getText().toString());

        dialog.findViewById(R.id.permission_continue).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(screen).getLastRequestedPermission().requestedPermissions[0].contains("LOCATION"));
    }

    @Test
    public void httpAuthenticationReloadsTheSignOnPageWithTheCredentials() throws Exception {
        EmailSendActivity screen = Robolectric.buildActivity(EmailSendActivity.class, chooseServer()).setup().get();
        ((EditText) screen.findViewById(R.id.email_et)).setText("omar.haddad@eastwind.example");
        screen.findViewById(R.id.send_email).performClick();
        WebView[] webView = new WebView[1];
        waitUntil(() -> (webView[0] = ReflectionHelpers.getField(screen, "webView")) != null);
        String page = "https://127.0.0.1:" + server.port() + "/sso/login";
        shadowOf(webView[0]).getWebViewClient().shouldOverrideUrlLoading(webView[0], page);

        shadowOf(webView[0]).getWebViewClient().onReceivedHttpAuthRequest(webView[0], null, "127.0.0.1", "staff");
        android.app.AlertDialog login = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) login.findViewById(R.id.username_edit)).setText("omar");
        ((TextView) login.findViewById(R.id.password_edit)).setText("s3cret");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("https://omar:s3cret@127.0.0.1:" + server.port() + "/sso/login", shadowOf(webView[0]).getLastLoadedUrl());
    }
}
