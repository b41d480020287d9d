/*
 * Shows the details of one snippet course passed in by the launching intent, and lets the user
 * enroll in it or unenroll from it over the network. onCreate reads the course object and a mode
 * extra ("ongoingList", "completedList" or anything else). The mode sets the label of the bottom
 * button, and the click handler later reads that label back to choose between enrolling and asking
 * to unenroll. Enrolling and unenrolling each call a Retrofit endpoint with the course id
 * appended. On success they copy the result into the local session database through
 * saveCourseLocally or clearCourseData, then go back to the main drawer screen. A three-row
 * adapter lists the course's offer, objective and tips sections, reloaded from the local database
 * when the intent's copy lacks them.
 */
package com.telvero.ml.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.dbpojo.CatalogItemPojo;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.pojo.SnippetCourseDetailsPojo;
import com.telvero.ml.pojo.SnippetDetailsPojo;
import com.telvero.ml.pojo.SnippetSettingsPojo;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.CourseDatabase;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCTextViewRegular;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Screen for one snippet course. Most fields are filled in onCreate or setupToolbar and read later
 * by click handlers, network callbacks and the inner adapter. onCreate must therefore run
 * setupToolbar before any code touches backButton or snippetRepoLayout.
 */
@SuppressWarnings("deprecation")
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public final class SnippetCourseDetailsActivity extends BaseActivity {
    /**
     * popupWindow is static, so all instances share it; downloadButton is each instance's own view.
     */
    public static PopupWindow popupWindow;
    /**
     * Its text also records enrollment state: when it reads enroll_msg a click enrolls, and any
     * other enabled label leads to the unenroll confirmation.
     */
    public MCTextViewRegular downloadButton;
    private LinearLayout downloadLayout, snippetRepoLayout;
    /**
     * Set from the "snippetDetails" intent extra; populateCourseInfo may replace it with the copy
     * stored in the local database, and every later read (adapter rows, toasts, request URLs) uses
     * whichever object is current.
     */
    private SnippetCourseDetailsPojo courseDetails;
    private MlearningApplication app;
    private String courseTitle;
    private String courseCode;
    /**
     * Cleared only for completed courses; onPrepareOptionsMenu reads it to hide the settings menu
     * item.
     */
    private boolean showSettings = true;
    private Context context;
    private Activity activity;
    private Intent intent;
    private TextView courseNameText;
    private ImageView vehicleIcon;
    private TextView daysLeftText;
    private Toolbar toolbar;
    private Toast toast;
    /**
     * Course code and title keyed for analytics, built once in onCreate and sent with the enroll
     * event and with the screen event on every resume.
     */
    private JSONObject analyticsData;
    ListView detailsList;
    private ImageView backButton;
    private LayoutInflater inflater;

    ArrayList<String> settingTitles = new ArrayList<>();
    /**
     * Stays 0 unless the course has an expiry date; while it is 0 or below, a click on the
     * download layout only shows the expired toast.
     */
    private long daysLeft = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.snippet_coursedetails);
        activity = this;
        context = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must run before the mode branches below, because it assigns snippetRepoLayout, which
        // those branches show or hide.
        setupToolbar(toolbar);
        setSupportActionBar(toolbar);
        app = (MlearningApplication) getApplication();

        downloadButton = (MCTextViewRegular) findViewById(R.id.download_for_offline_btn);
        MlearningUtils.applyThemeColor(activity, toolbar);
        downloadLayout = (LinearLayout) findViewById(R.id.downloadlayout);
        MlearningUtils.applyThemeColor(activity, downloadLayout);
        vehicleIcon = (ImageView) findViewById(R.id.vehicle_icon);
        courseNameText = (TextView) findViewById(R.id.course_name_textView);
        daysLeftText = (TextView) findViewById(R.id.days_left);
        intent = getIntent();
        // The caller must supply this Serializable extra; its title and code are read on the next
        // lines.
        courseDetails = (SnippetCourseDetailsPojo) intent.getSerializableExtra("snippetDetails");

        courseTitle = courseDetails.getCoursetitle();
        courseCode = courseDetails.getCoursecode();
        courseNameText.setText(courseTitle);
        AppHelper.setCourseTypeBackground("SNIPPETS", vehicleIcon);

        //Build analytics json
        String[] keyArray = new String[]{
                QgEventKeys.courseCodeKey,
                QgEventKeys.courseWareKey,
                QgEventKeys.cardIdKey
        };
        // The card id is sent as an empty string from this screen; the title is the course title.
        String[] valueArray = new String[]{courseCode, courseDetails.getCoursetitle(), ""};
        analyticsData = AppHelper.buildJson(keyArray,valueArray);

        // Mode extra chosen by the launching list; a missing or unrecognised value falls to the
        // enroll branch.
        String courseList = intent.getStringExtra("activity_name");

        detailsList = (ListView) findViewById(R.id.details_list);

        if (AppHelper.isValidString(courseList) && courseList.equalsIgnoreCase("ongoingList")) {
            downloadButton.setText(R.string.un_enroll);
            downloadButton.setEnabled(true);
            // For ongoing courses the local registration, display row and settings are written or
            // refreshed on every open, so the local tables follow the copy in the intent.
            saveCourseLocally(courseDetails);
        } else if (AppHelper.isValidString(courseList) && courseList.equalsIgnoreCase("completedList")) {
            downloadButton.setText(R.string.completed);
            downloadButton.setEnabled(false);
            downloadButton.setBackgroundResource(R.color.button_gray_color);
            // Completed courses disable the button, show the repository link and hide the settings
            // menu item.
            snippetRepoLayout.setVisibility(View.VISIBLE);
            showSettings = false;
        } else {
            downloadButton.setText(R.string.enroll_msg);
            snippetRepoLayout.setVisibility(View.GONE);
        }

        settingTitles.add(getResources().getString(R.string.Snippet_settings));

        if (courseDetails != null) {
            // populateCourseInfo sets daysLeft, which the click handler below checks first.
            populateCourseInfo();
        }

        detailsList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any shared popup is closed as soon as the list is touched.
                if(popupWindow != null && popupWindow.isShowing())
                popupWindow.dismiss();
                // Returning false leaves the touch unconsumed, so the list still scrolls.
                return false;
            }
        });

        downloadLayout.setOnClickListener(new View.OnClickListener() {

            int textSize = (int) (getResources().getDimension(R.dimen.TextSize_18) / getResources().getDisplayMetrics().density);

            @Override
            public void onClick(View v) {
                Log.e("onclick", "msg");

                // Checks run in order: expiry first, then network, then the button label, so an
                // expired course never reaches the server.
                if (daysLeft > 0) {
                    if (AppHelper.isNetworkAvailable(SnippetCourseDetailsActivity.this)) {

                        // Example: after unenrollCourse succeeds it resets the label to
                        // enroll_msg, so the next click enrolls again instead of opening the
                        // dialog.
                        if (downloadButton.getText().toString().equalsIgnoreCase(getString(R.string.enroll_msg))) {
                            enrollCourse();
                            MlearningApplication.getInstance().handleEvent(QgEventKeys.snippetEnrollEvent,analyticsData);
                        } else {
                            try {
                                // Confirmation dialog. It cannot be cancelled by back or outside
                                // touch, so only OK or Cancel closes it.
                                final Dialog dialog = new Dialog(activity, R.style.ProgressDialogCustomTheme);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_custom);
                                TextView displayText = (TextView) dialog.findViewById(R.id.display_tv);

                                // The course title goes inside an opening quote; the rest of the
                                // message comes from enroll_snippet_two.
                                displayText.setText(getString(R.string.snippet_enroll_one) + "'" + courseTitle + getString(R.string.enroll_snippet_two));
                                TextView okButton = (TextView) dialog.findViewById(R.id.tv_ok);
                                TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
                                cancel.setVisibility(View.VISIBLE);
                                dialog.setCancelable(false);

                                okButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // The dialog is closed first; unenrollCourse then shows
                                        // its own progress dialog and checks the network again.
                                        dialog.cancel();
                                        unenrollCourse();
                                    }
                                });

                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                    }
                                });

                                dialog.show();
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    } else {
                        // Shown when there is no network, whichever action the label would have
                        // chosen.
                        AppHelper.showErrorDialog(SnippetCourseDetailsActivity.this, activity.getString(R.string.internet_connect_error));
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.snippet_course_expired), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // When launched from a snippet card, the repository list opens at once on top of this
        // screen.
        if(intent.hasExtra("fromSnippetCard") && intent.getBooleanExtra("fromSnippetCard",false)){
            openSnippetRepo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running setupToolbar again finds backButton afresh and rebinds the toolbar listeners, so
        // applyBackIcon below gets a non-null view.
        setupToolbar(toolbar);
        MlearningApplication.getInstance().handleEvent(QgEventKeys.snippetScreen,analyticsData);
        applyBackIcon(backButton);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.snippet_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem settings = menu.findItem(R.id.snippet_setting);
        // showSettings is false only for completed courses, set in onCreate.
        if (showSettings) {
            settings.setVisible(true);
        } else {
            settings.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.snippet_setting:
                Intent goSnippetSetting = new Intent(activity, SnippeSettingstActivity.class);
                // Tells the settings screen it was opened from course details and passes the
                // current course title.
                goSnippetSetting.putExtra("snippet_activity_status", "snippet_course_details");
                goSnippetSetting.putExtra("snippet_title", courseDetails.getCoursetitle());
                startActivity(goSnippetSetting);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Removes what saveCourseLocally stores for a course. Each delete runs only when the matching
     * lookup finds data: registration rows, the display row, settings, snippet details (keyed by
     * the id as a string), then the downloaded content folder. Any exception from the database
     * stops the remaining steps and is only logged.
     */
    public void clearCourseData(int courseid) {
        try {
            app.getSessionManager().openWritableDatabase();
            ArrayList<SnippetCourseDetailsPojo> courseRegistrations = app.getSessionManager().getSnippetRegistrationsForCourse(courseid);
            if (courseRegistrations != null && courseRegistrations.size() > 0) {
                app.getSessionManager().deleteSnippetRegistration(courseid);
            }
            int bookId = app.getSessionManager().getCourseDisplayCount(courseid);
            if (bookId != 0) {
                app.getSessionManager().deleteCourseDisplay(courseid);
            }
            ArrayList<SnippetSettingsPojo> snippetSettings = app.getSessionManager().getSnippetSettings(courseid);
            if (snippetSettings != null && snippetSettings.size() > 0) {
                app.getSessionManager().deleteSnippetSettings(courseid);
            }
            ArrayList<SnippetDetailsPojo> courseSnippets = app.getSessionManager().getSnippets("" + courseid);
            if (courseSnippets != null && courseSnippets.size() > 0) {
                app.getSessionManager().deleteSnippetDetails("" + courseid);
            }
            // The folder is named after the courseCode field, not the courseid argument, so both
            // must refer to the same course.
            File myDir = new File(AppHelper.getLearningContentDir(this), courseCode);
            if (myDir.exists()) {
                try {
                    AppHelper.deleteDirectory(myDir);
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Sends the deactivate request with the course id appended; a successful reply clears local
     * data, resets the button and returns to the main drawer.
     */
    protected void unenrollCourse() {
        try {
            if (AppHelper.isNetworkAvailable(activity)) {
                AppPreferences.showProgressDialog(activity, "");
                ApiInterface apiService = RetrofitClient.createRetrofit().create(ApiInterface.class);
                Call<JsonObject> call = apiService.getDataCommon(ApiConstants.deactivateSnippetSettingsUrl + courseDetails.getCourseid());

                // clone enqueues a fresh copy of the call. Retrofit on Android delivers callbacks
                // on the main thread, so views and toasts are updated directly.
                call.clone().enqueue(new retrofit2.Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Hidden before any check, so the spinner closes for every HTTP response,
                        // including unsuccessful ones, which then show nothing further.
                        AppPreferences.hideProgressDialog(activity);
                        if (response != null && response.isSuccessful()) {
                            String responseString = StringUtils.trimmed(response.body().toString());
                            if (AppHelper.isValidString(responseString)) {
                                // The body is matched as text. Any body containing "Success"
                                // counts as done; a non-empty body without it leaves the screen
                                // unchanged and shows no message.
                                if (responseString.contains("Success")) {
                                    // Local data is cleared before the main screen starts, so that
                                    // screen no longer finds the course locally.
                                    clearCourseData(courseDetails.getCourseid());
                                    downloadButton.setText(R.string.enroll_msg);
                                    Toast.makeText(SnippetCourseDetailsActivity.this, getString(R.string.user_is_unregister_course), Toast.LENGTH_SHORT).show();
                                    Intent goMainActivity = new Intent(getApplicationContext(), MainDrawerActivity.class);
                                    goMainActivity.putExtra(AppHelper.adminAnnouncementKey, "FlashScreen");
                                    startActivity(goMainActivity);
                                }
                            } else {
                                Toast.makeText(activity, activity.getString(R.string.something_wrong_msg), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {

                        // The error text is chosen from the exception's class. An empty result
                        // falls back to the generic message.
                        String errorMessage = ErrorMessages.getErrorMessage(ExceptionTypeResolver.classifyException(t, activity), MlearningApplication.getInstance());
                        AppPreferences.hideProgressDialog(activity);
                        if (!"".equals(errorMessage)) {
                            AppHelper.showErrorDialog(activity, errorMessage);
                        } else {
                            AppHelper.showErrorDialog(activity, activity.getString(R.string.something_wrong_msg));
                        }
                    }
                });

            } else {
                AppHelper.showErrorDialog(this, activity.getString(R.string.internet_connect_error));
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // popupWindow is static, so it is closed here to keep it from staying open after this
        // screen leaves the foreground.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

    }


    /**
     * Fills the days-left line and attaches the section adapter. It must run before the first
     * click, since it is the only place daysLeft is set.
     */
    private void populateCourseInfo() {
        if (AppHelper.isValidString(courseDetails.getExpireDate())) {
            // Example: if daysUntil gives 5 and snippet_perday is " 2 ", the text is "5" +
            // days_left + "2" + time_a_day. A result of 0 is written as a literal "0".
            daysLeft = CourseDatabase.daysUntil(courseDetails.getExpireDate());
            if (AppHelper.isValidString(courseDetails.getSnippet_perday())) {
                if (daysLeft != 0)
                    daysLeftText.setText((daysLeft + getString(R.string.days_left)) + courseDetails.getSnippet_perday().trim() + getString(R.string.time_a_day));
                else
                    daysLeftText.setText(("0" + getString(R.string.days_left)) + courseDetails.getSnippet_perday().trim() + getString(R.string.time_a_day));
            }
        }

        // An empty offer header means the intent's copy lacks the descriptive sections, so the
        // full record is reloaded from the local database by course id before the adapter reads
        // it.
        if (!AppHelper.isValidString(courseDetails.getOffer_h())) {
            try {
                app.getSessionManager().openWritableDatabase();
                courseDetails = app.getSessionManager().getSnippetCourseDetails(courseDetails.getCourseid());
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        // The adapter reads courseDetails on every getView, so it shows the reloaded object if the
        // reload above succeeded.
        DetailsAdapter adapter = new DetailsAdapter();
        detailsList.setAdapter(adapter);

    }

    /**
     * Sends the enroll request with the course id appended. The caller has already checked the
     * network, so without one this method does nothing.
     */
    protected void enrollCourse() {

        try {
            if (AppHelper.isNetworkAvailable(activity)) {
                AppPreferences.showProgressDialog(activity, "");

                ApiInterface apiService = RetrofitClient.createRetrofit().create(ApiInterface.class);
                Call<JsonObject> call = apiService.getDataCommon(ApiConstants.snippetEnrollUrl + courseDetails.getCourseid());

                call.clone().enqueue(new retrofit2.Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        AppPreferences.hideProgressDialog(activity);
                        if (response != null && response.isSuccessful()) {
                            String responseString = StringUtils.trimmed(response.body().toString());
                            if (AppHelper.isValidString(responseString)) {
                                try {
                                    // A body that is not valid JSON throws here, and the catch
                                    // below shows the failure toast.
                                    JSONObject response1 = new JSONObject(responseString);

                                    // Two checks apply. The body text must contain "Success", then
                                    // the parsed JSON must hold an enrollStatusKey object whose
                                    // statusKey string picks the outcome. The match ignores case:
                                    // enrolledSuccessMessage saves and navigates;
                                    // maxCoursesMessage, alreadyEnrolledMessage and
                                    // "SNIPPET_UNENROLLED" each give their own toast; any other
                                    // value or missing key gives the failure toast.
                                    if (responseString.contains("Success")) {
                                        if (response1.has(AppHelper.enrollStatusKey)) {
                                            JSONObject status = response1.getJSONObject(AppHelper.enrollStatusKey);
                                            if (status.has(AppHelper.statusKey)) {
                                                String value = status.getString(AppHelper.statusKey);

                                                if (value.equalsIgnoreCase(AppHelper.enrolledSuccessMessage)) {
                                                    // The course is saved before the main screen starts,
                                                    // so that screen can list it as ongoing.
                                                    saveCourseLocally(courseDetails);
                                                    Intent goMainActivity = new Intent(getApplicationContext(), MainDrawerActivity.class);
                                                    goMainActivity.putExtra(AppHelper.adminAnnouncementKey, "FlashScreen");
                                                    startActivity(goMainActivity);
                                                    showRegisterSuccess();
                                                } else if (value.equalsIgnoreCase(AppHelper.maxCoursesMessage)) {
                                                    Toast.makeText(getApplicationContext(), getString(R.string.enroll_only__two_courses), Toast.LENGTH_SHORT).show();
                                                } else if (value.equalsIgnoreCase(AppHelper.alreadyEnrolledMessage)) {
                                                    Toast.makeText(getApplicationContext(), getString(R.string.user_already_registered), Toast.LENGTH_SHORT).show();
                                                } else if (value.equalsIgnoreCase("SNIPPET_UNENROLLED")) {
                                                    Toast.makeText(getApplicationContext(), getString(R.string.user_unenrolled_course) + courseTitle, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    showRegisterFailure();
                                                }
                                            } else {
                                                showRegisterFailure();
                                            }

                                        } else {
                                            showRegisterFailure();
                                        }
                                    } else {
                                        showRegisterFailure();
                                    }
                                } catch (Exception je) {
                                    showRegisterFailure();
                                    ThrowableExtension.printStackTrace(je);
                                }

                            } else {
                                showRegisterFailure();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {

                        // Same error handling as unenrollCourse: a classified message when there
                        // is one, else the generic one.
                        String errorMessage = ErrorMessages.getErrorMessage(ExceptionTypeResolver.classifyException(t, activity), MlearningApplication.getInstance());
                        AppPreferences.hideProgressDialog(activity);
                        if (!"".equals(errorMessage)) {
                            AppHelper.showErrorDialog(activity, errorMessage);
                        } else {
                            AppHelper.showErrorDialog(activity, activity.getString(R.string.something_wrong_msg));
                        }
                    }
                });


            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Records an enrollment locally. It inserts the registration and settings only when none
     * exist, always rewrites the display row, and removes any completed-course profile. An
     * exception from any step skips the remaining ones and is only logged.
     */
    protected void saveCourseLocally(SnippetCourseDetailsPojo courseDetails) {

        if (courseDetails != null) {
            try {
                app.getSessionManager().openWritableDatabase();
                // End date and end time are joined with one space before parsing; the result
                // decides below whether settings are created.
                Date endDateTime = CourseDatabase.parseDate(courseDetails.getEndDate() + " " + courseDetails.getEndtime());
                Date date = new Date();
                ArrayList<SnippetCourseDetailsPojo> courseDetailsPojo = app.getSessionManager().getSnippetRegistrationsForCourse(courseDetails.getCourseid());
                // A registration is inserted only when none exists, so repeated opens of an
                // ongoing course add no duplicates.
                if (courseDetailsPojo == null || courseDetailsPojo.size() <= 0) {
                    app.getSessionManager().insertSnippetRegistration(courseDetails);
                }
                // A completed profile is removed so the course counts as ongoing again after
                // re-enrolling.
                if (app.getSessionManager().isCourseCompleted("" + courseDetails.getCourseid())) {
                    app.getSessionManager().deleteCompletedCourseProfile("" + courseDetails.getCourseid());
                }

                int bookID = app.getSessionManager().getCourseDisplayCount(courseDetails.getCourseid());
                // keywords marks the display row as an ongoing snippet.
                CatalogItemPojo fetchCatalog_obj = new CatalogItemPojo();
                fetchCatalog_obj.setCId(Integer.valueOf(courseDetails.getCourseid()));
                fetchCatalog_obj.setCourseTitle(courseDetails.getCoursetitle());
                fetchCatalog_obj.setCode(courseDetails.getCoursecode());
                if (AppHelper.isValidString(courseDetails.getTotalLearners())) {
                    // A non-numeric learner count throws NumberFormatException here. The outer
                    // catch then skips the display row and settings.
                    fetchCatalog_obj.setCompletedUsers(Integer.valueOf(Integer.parseInt(courseDetails.getTotalLearners())));
                } else {
                    fetchCatalog_obj.setCompletedUsers(Integer.valueOf(0));
                }
                fetchCatalog_obj.setDeadline(courseDetails.getEndDate());
                fetchCatalog_obj.setKeywords("ongoing_snippet");

                // The display row is always rewritten: deleted first when one exists, then
                // inserted with the current title, code, deadline and "ongoing_snippet" keywords.
                if (bookID != 0) {
                    app.getSessionManager().deleteCourseDisplay(courseDetails.getCourseid());
                    app.getSessionManager().insertCourseDisplay(fetchCatalog_obj);
                } else {
                    app.getSessionManager().insertCourseDisplay(fetchCatalog_obj);
                }

                ArrayList<SnippetSettingsPojo> courseSettings = app.getSessionManager().getSnippetSettings(courseDetails.getCourseid());
                if (courseSettings == null || courseSettings.size() <= 0) {

                    // Settings are created only when none exist and the parsed end date-time is
                    // later than now, so an already-ended course gets no settings row.
                    if (endDateTime.compareTo(date) > 0) {
                        app.getSessionManager().insertSnippetSettings(courseDetails.getCourseid(), courseDetails.getStartDate(), courseDetails.getEndDate(), courseDetails.getCoursecode(), courseDetails.getCoursetitle(), courseDetails.getSnooze(), courseDetails.getStarttime(), courseDetails.getEndtime());
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /*
  Toast message on success of user registration for Snippet course*/
    protected void showRegisterSuccess() {
        // The course title follows the success text after one space; the toast is kept in the
        // toast field.
        toast = Toast.makeText(getApplicationContext(), getString(R.string.snippet_registration_success) + " " + courseDetails.getCoursetitle(), Toast.LENGTH_SHORT);
        toast.show();
    }

   /*
  Toast message on failure of user registration for Snippet course*/

    protected void showRegisterFailure() {
        // Shown for every enroll outcome not matched to a specific message, and for parse errors
        // and empty bodies.
        toast = Toast.makeText(getApplicationContext(), getString(R.string.Snippet_registration_fail) + " " + courseDetails.getCoursetitle(), Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Fixed three-row list of the course's descriptive sections, each row a header and a content
     * text.
     */
    public class DetailsAdapter extends BaseAdapter {
        public DetailsAdapter() {
            // Assigns the activity's inflater field, which getView depends on.
            inflater = (LayoutInflater) SnippetCourseDetailsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Always three rows: position 0 is the offer, 1 the objective, 2 the tips, matching
            // the branches in getView.
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            DetailsViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.snippet_coursedetails_listitem, null);

                viewHolder = new DetailsViewHolder();

                viewHolder.headerText = (TextView) convertView.findViewById(R.id.text_header);
                viewHolder.contentText = (TextView) convertView.findViewById(R.id.text_content);

                // The holder is stored as the row's tag so a recycled row skips the view lookups.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DetailsViewHolder) convertView.getTag();
            }

            // Filled on every call, so a recycled convertView shows this position's section.
            if (position == 0) {
                viewHolder.headerText.setText(courseDetails.getOffer_h());
                viewHolder.contentText.setText(courseDetails.getOffer_d());
            } else if (position == 1) {
                viewHolder.headerText.setText(courseDetails.getObjective_h());
                viewHolder.contentText.setText(courseDetails.getObjective_d());
            } else if (position == 2) {
                viewHolder.headerText.setText(courseDetails.getTips_h());
                viewHolder.contentText.setText(courseDetails.getTips_d());
            }

            return convertView;
        }

    }

    /**
     * Caches the two text views of one inflated row.
     */
    public class DetailsViewHolder {
        TextView contentText, headerText;
    }

    /**
     * Opens the full snippet list with the course name, id and code. It is called from the toolbar
     * link and from onCreate for launches from a snippet card.
     */
    private void openSnippetRepo(){
        Bundle repoBundle = new Bundle();
        repoBundle.putString("course_name", courseDetails.getCoursetitle());
        repoBundle.putInt("course_id", courseDetails.getCourseid());
        repoBundle.putString("course_code", courseCode);

        Intent i = new Intent(this, AllSnippetsListActivity.class);
        i.putExtras(repoBundle);
        startActivity(i);
    }

    /**
     * Binds the toolbar: a fixed title, a back button that finishes the screen, and the repository
     * link. It is called from onCreate and onResume, and each call reassigns backButton and
     * snippetRepoLayout and replaces their listeners.
     */
    private void setupToolbar(Toolbar toolbar) {

        backButton = (ImageView) toolbar.findViewById(R.id.backBtn);
        MCTextViewRegular titleTV = (MCTextViewRegular) toolbar.findViewById(R.id.title_bar);
        titleTV.setText(getString(R.string.Snippitz_Details));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        snippetRepoLayout = (LinearLayout) toolbar.findViewById(R.id.snippet_repo);
        snippetRepoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSnippetRepo();
            }
        });
    }
}
