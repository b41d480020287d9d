/*
 * onCreate reads the screen mode and the course title from the intent, looks the course up through
 * the session manager, and fills the start, end and snooze views either from that course or from
 * the preferences. The two time views open pickTime, and the save button runs saveSettings.
 * courseDetails fixes the mode for the screen's whole life: null means the preference path,
 * non-null means the server, database and alarm path. Every database use sits between
 * openWritableDatabase and finishTransaction, with finishTransaction in a finally so that it runs
 * even after an exception.
 */
package com.telvero.ml.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.SnippetCourseDetailsPojo;
import com.telvero.ml.pojo.SnippetDetailsPojo;
import com.telvero.ml.receivers.SnippetAlarmReceiver;
import com.telvero.ml.snippet.SnippetStatusUpdater;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.utils.ParcelHelper;
import com.telvero.ml.view.MCTextViewRegular;

import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Snippet settings: the daily start and end time (HH:mm) between which snippets are shown, and the
 * snooze minutes. Opened from a snippet course ("snippet_activity_status" = "snippet_course_details"),
 * it edits that course's schedule, found by the course title in "snippet_title"; the change goes to
 * the server (saveUserSnippetSettings) and then to the course's local settings and registration
 * rows. Without such a course it edits the user's snippet settings kept in the preferences.
 */
public final class SnippeSettingstActivity extends BaseActivity {

    private MlearningApplication app;
    private String courseTitle;
    /**
     * Set only in onCreate when the course is found; saveSettings branches on it and updates it in
     * place after a course save.
     */
    private SnippetCourseDetailsPojo courseDetails;
    private SharedPreferences preferences;
    /**
     * The last valid snooze in minutes; a save with a non-number in the field falls back to it.
     */
    private int snooze;
    private Toolbar toolbar;
    private ImageView backButton;
    private TextView startTimeText;
    private TextView endTimeText;
    private EditText snoozeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snippet_settings);
        app = (MlearningApplication) getApplication();
        // The preference file named after the package holds the values used when no course is
        // found: start_time, end_time, snooze_time and deactivate.
        preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        String activityStatus = getIntent().getStringExtra("snippet_activity_status");
        courseTitle = getIntent().getStringExtra("snippet_title");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        MlearningUtils.applyThemeColor(this, toolbar);
        backButton = (ImageView) toolbar.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        MCTextViewRegular titleTV = (MCTextViewRegular) toolbar.findViewById(R.id.title_bar);
        titleTV.setText(courseTitle);

        startTimeText = (TextView) findViewById(R.id.snippet_start_time);
        endTimeText = (TextView) findViewById(R.id.snippet_end_time);
        snoozeEdit = (EditText) findViewById(R.id.snippet_snooze);
        Button saveButton = (Button) findViewById(R.id.snippet_settings_save);

        // A different status, or a title that AppHelper.isValidString rejects, leaves
        // courseDetails null and puts the screen in preference mode.
        if ("snippet_course_details".equals(activityStatus) && AppHelper.isValidString(courseTitle)) {
            try {
                app.getSessionManager().openWritableDatabase();
                int courseId = app.getSessionManager().getSnippetCourseId(courseTitle);
                // A course id of 0 is taken as not found, so no details are read.
                if (courseId != 0) {
                    courseDetails = app.getSessionManager().getSnippetCourseDetails(courseId);
                }
            } catch (Exception e) {
                // A database error is only printed, and it also leaves the screen in preference
                // mode.
                ThrowableExtension.printStackTrace(e);
            } finally {
                app.getSessionManager().finishTransaction();
            }
        }

        if (courseDetails != null) {
            startTimeText.setText(courseDetails.getStarttime());
            endTimeText.setText(courseDetails.getEndtime());
            snooze = courseDetails.getSnooze();
        } else {
            // Missing preferences show empty times and a snooze of 0.
            startTimeText.setText(preferences.getString("start_time", ""));
            endTimeText.setText(preferences.getString("end_time", ""));
            snooze = preferences.getInt("snooze_time", 0);
        }
        snoozeEdit.setText(String.valueOf(snooze));

        startTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(startTimeText);
            }
        });
        endTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(endTimeText);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyBackIcon(backButton);
    }

    /**
     * Opens a 24-hour time picker on the time shown in the view and writes the chosen time back as HH:mm.
     */
    private void pickTime(final TextView timeView) {
        int hour = 0;
        int minute = 0;
        // "07:30" splits into hour 7 and minute 30; "7" sets hour 7, and then parts[1] throws, so
        // the minute stays 0.
        String[] parts = timeView.getText().toString().split(":");
        try {
            hour = Integer.parseInt(parts[0].trim());
            minute = Integer.parseInt(parts[1].trim());
        } catch (Exception e) {
            // No time yet: the picker starts at 00:00.
        }
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                // Locale.US with %02d always writes ASCII digits with a leading zero, for example
                // 7 and 5 become "07:05", the HH:mm form that saveSettings later joins to a date.
                timeView.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minuteOfHour));
            }
        }, hour, minute, true).show();
    }

    /**
     * Saves the shown values either to the preferences, when no course was loaded, or to the
     * server, the course's local rows and its alarms; the times are saved as shown, empty if none
     * was ever picked.
     */
    private void saveSettings() {
        String startTime = startTimeText.getText().toString();
        String endTime = endTimeText.getText().toString();
        try {
            // For example " 15 " trims to 15, while "" or "abc" throws NumberFormatException.
            snooze = Integer.parseInt(snoozeEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            // Not a number: the snooze shown when the screen opened is kept.
            snoozeEdit.setText(String.valueOf(snooze));
        }

        if (courseDetails == null) {
            // The preference path needs no network; the deactivate value already stored is passed
            // along with the new values.
            AppHelper.saveSnoozeSettings(this, startTime, endTime, String.valueOf(snooze), preferences.getString("deactivate", null));
            Toast.makeText(this, getString(R.string.snippet_setting_success), Toast.LENGTH_SHORT).show();
            return;
        }
        // Offline, the course path stops before any change, so neither the server nor the local
        // rows are touched.
        if (!AppHelper.isNetworkAvailable(this)) {
            AppHelper.showErrorDialog(this, getString(R.string.internet_connect_error));
            return;
        }
        // Missing course dates go to the server call as empty strings, while the database rows
        // below get the raw values, null included.
        String startDate = courseDetails.getStartDate() == null ? "" : courseDetails.getStartDate();
        String endDate = courseDetails.getEndDate() == null ? "" : courseDetails.getEndDate();
        // The server call also stores the snooze in both local tables when it answers.
        new SnippetStatusUpdater().updateSnippetStatus(this, startDate, endDate, String.valueOf(courseDetails.getCourseid()), startTime, endTime, snooze);

        // The course's schedule is kept in its settings row (read by SnippetAlarmReceiver) and its
        // registration row (shown here).
        try {
            app.getSessionManager().openWritableDatabase();
            app.getSessionManager().insertSnippetSettings(courseDetails.getCourseid(), courseDetails.getStartDate(), courseDetails.getEndDate(),
                    courseDetails.getCoursecode(), courseDetails.getCoursetitle(), snooze, startTime, endTime);
            // The in-memory course is updated first because insertSnippetRegistration takes the
            // whole object, so its row gets the new times and snooze.
            courseDetails.setStarttime(startTime);
            courseDetails.setEndtime(endTime);
            courseDetails.setSnooze(snooze);
            app.getSessionManager().insertSnippetRegistration(courseDetails);
            // Each downloaded snippet's page is shown by SnippetAlarmReceiver from its date at the start time, again
            // every snooze minutes until the course ends; the snippet id is the request code, so a save replaces its alarm.
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // A snippet date in yyyy-MM-dd form joined with a start of "08:00" parses to 08:00 on
            // that day in the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            for (SnippetDetailsPojo snippet : app.getSessionManager().getSnippets(String.valueOf(courseDetails.getCourseid()))) {
                // The link is rebuilt from the course code and document path on every save, and
                // only snippets whose page file exists on the device get an alarm.
                snippet.setHtmlLink(AppHelper.buildSnippetHtmlUrl(this, courseDetails.getCoursecode(), snippet.getDocumentpath()));
                // Spaces become %20 so URI.create accepts the link, and getPath returns the file
                // path with them decoded again.
                if (!new File(URI.create(snippet.getHtmlLink().replaceAll(" ", "%20")).getPath()).exists()) {
                    continue;
                }
                Intent intent = new Intent(this, SnippetAlarmReceiver.class);
                intent.putExtra("courseDetails", ParcelHelper.serialize(snippet));
                // A snippet id that is not a number throws here, and the catch below then ends the
                // loop, so the snippets after it get no alarm.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, Integer.parseInt(snippet.getSnippetId()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // The interval is the snooze in minutes times 60000 ms, for example 15 gives
                // 900000; the long literal makes the product long, and RTC alarms do not wake the
                // device.
                alarmManager.setRepeating(AlarmManager.RTC, format.parse(snippet.getDate() + " " + startTime).getTime(), snooze * 60 * 1000L, pendingIntent);
            }
        } catch (Exception e) {
            // A failure in the rows or the alarms is only printed; by then the server call above
            // has already been sent.
            ThrowableExtension.printStackTrace(e);
        } finally {
            app.getSessionManager().finishTransaction();
        }
    }
}
