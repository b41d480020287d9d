/*
 * Collects static helpers with no instance state. It defines constants for extras, preference keys
 * and JSON keys, and methods that read and write several preference files, build dialogs, JSON and
 * content file URLs, and start screens and services. The session token from getDeviceId feeds
 * getAuthHeader, and logout, clearSessionData and clearAppData each undo a different part of a
 * sign-in. Error replies from Retrofit calls go through showResponseMessage, which can lead to
 * showUserStatusDialog and then logout.
 */
package com.telvero.ml.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.comviva.palmleaf.R;
import com.google.gson.JsonObject;
import com.telvero.ml.BulletinPdfOpener;
import com.telvero.ml.activities.BookmarksModulesActvity;
import com.telvero.ml.activities.BulletinBoardActivity;
import com.telvero.ml.activities.EventMainActivity;
import com.telvero.ml.activities.LMSCommonEventActivity;
import com.telvero.ml.activities.LMSEventDetailPage;
import com.telvero.ml.activities.NotesModuleActvity;
import com.telvero.ml.activities.SplashActvity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.audiovideochat.VideoChatScreen;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.customviews.RateAppDialog;
import com.telvero.ml.dbpojo.events.Event;
import com.telvero.ml.eventstream.StreamUsingSurfaceViewActivity;
import com.telvero.ml.pojo.CourseDetailNew;
import com.telvero.ml.pojo.SnippetDetailsPojo;
import com.telvero.ml.pojo.UserProfileDetailsPojo;
import com.telvero.ml.pojo.lmsdata.EventType;
import com.telvero.ml.receivers.TrackingAlaramReceiver;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.services.SynchronizeDataService;
import com.telvero.ml.snippet.SnippetDownloadTask;
import com.telvero.ml.ui.CourseClickListener;
import com.telvero.ml.ui.SnippetClickListener;
import com.telvero.ml.ui.SurveyClickListener;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.CourseDatabase;
import com.telvero.ml.utils.DeviceInfo;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.utils.PalmLeafDatabaseHelper;
import com.telvero.ml.utils.ResultRelay;
import com.telvero.ml.retrofit.ApiUrls;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.homenotification.Notification;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Static helpers shared by the screens: keys and constants, network and string checks, the
 * session token, dialogs, JSON building, content folders, date formats, course and event
 * navigation, sync start and small local queries.
 */
public class AppHelper {

    // ============ Intent and bundle extra keys ============
    public static final String adminAnnouncementKey = "admin_announcement";
    public static final String childPositionKey = "child_position";
    public static final String childTypeKey = "childType";
    /**
     * The same text as courseCodeJson and as the course_code extra that openBookmarks and
     * openNotesContent put.
     */
    public static final String courseCodeParam = "course_code";
    public static final String courseCodeKey = "course_code_key";
    public static final String courseDetailRequestKey = "course_detail_request";
    public static final String courseListRequestKey = "course_list_request";
    public static final String memberResponseKey = "member_response";
    public static final String memberProfileKey = "member_profile";
    public static final String notificationStatusKey = "notification_status";
    public static final String vehicleCodeKey = "vehicle_code";
    public static final String contentTypeKey = "content_type";
    public static final String modulesKey = "modules";
    public static final String moreInfoKey = "more_info";
    public static final String ratingKey = "rating";
    public static final String openFirstModuleKey = "open_first_module";
    public static final String eventIdNotificationKey = "event_id_notification";
    public static final String eventNotiUrlKey = "event_notification_url";
    public static final String nameTag = "name";
    public static final String noBookmarkStatus = "no_bookmark_status";
    public static final String notesContentResponseKey = "notes_content_response";
    public static final String launchFromSplashKey = "launch_from_splash";
    /** Push source of LMS approvals; also the boolean extra that tells the home screen so. */
    public static final String lmsApprovalType = "LMS_APPROVAL";

    // ============ Preference keys ============
    public static final String modulesSettingsKey = "modules_settings";
    public static final String expireStatusKey = "expire_status";
    public static final String surveySubmitKey = "survey_submit";
    public static final String courseUnenrollKey = "course_unenroll";
    public static final String notifyUserKey = "notify_user";
    public static final String courseExpDateKey = "course_exp_date";
    public static final String courseTypeDownloadKey = "course_type_download";
    public static final String moodStatusKey = "mood_status";
    public static final String moodIdKey = "mood_id";
    /**
     * Holds the session token, not a hardware id; see getDeviceId.
     */
    private static final String DEVICE_ID_KEY = "DEVICE_ID";
    private static final String FEEDBACK_REQUIRED_KEY = "IS_FEEDBACK_REQUIRED";
    /**
     * Epoch milliseconds written by saveLastFeedbackDate and compared in shouldShowFeedback; a
     * missing value reads as 0.
     */
    private static final String LAST_FEEDBACK_DATE_KEY = "LAST_FEEDBACK_DATE";
    private static final String FEEDBACK_SHOWN_FIRST_KEY = "FEEDBACK_SHOWN_FIRST";
    /** Days between two feedback prompts after the first one. */
    private static final int FEEDBACK_INTERVAL_DAYS = 7;

    // ============ JSON keys ============
    public static final String courseDetailsKey = "course_details";
    public static final String courseTitleKey = "course_title";
    public static final String courseCodeJson = "course_code";
    public static final String courseDescriptionKey = "course_description";
    public static final String totalLearnersKey = "total_learners";
    public static final String expirationDateKey = "expiration_date";
    public static final String assignedValue = "assigned_status";
    public static final String vehicleImageKey = "vehicle_image";
    public static final String vehicleTypeKey = "vehicle_type";
    /**
     * Capitalised form; showResponseMessage accepts a Status object as well as a status one.
     */
    public static final String enrollStatusKey = "Status";
    public static final String statusKey = "status";
    public static final String versionKey = "app_version";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_DEPARTMENT = "department";
    public static final String KEY_GROUP_COUNT = "group_count";
    public static final String KEY_STAR_DETAILS = "star_details";
    public static final String KEY_STAR_COUNT = "star_count";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_COMMENTS = "comments";
    public static final String KEY_RATED = "rated";
    public static final String KEY_FEEDBACK_FLAGS = "feedback_flags";
    public static final String KEY_APP_NAVIGATION = "app_navigation";
    public static final String KEY_APP_PERFORMANCE = "app_performance";
    public static final String KEY_UI = "ui";
    public static final String KEY_CONTENT_QUALITY = "content_quality";

    // ============ URL placeholders and parameters ============
    public static final String startDateKey = "START_DATE";
    public static final String endDateKey = "END_DATE";
    public static final String startTimeKey = "START_TIME";
    public static final String endTimeKey = "END_TIME";
    public static final String snoozeKey = "SNOOZE_TIME";
    public static final String eventIdKey = "EVENT_ID";
    public static final String responseCodeKey = "RESPONSE_CODE";
    /**
     * Begins with '&', so it is appended after a query string that already has a parameter.
     */
    public static final String userIdParam = "&user_ids=";

    // ============ Course (vehicle) types ============
    public static final String coursesType = "COURSES";
    public static final String courseWareType = "CourseWare";
    public static final String assessmentsType = "ASSESSMENTS";
    public static final String assessoType = "AssessO";
    public static final String snippetsType = "SNIPPETS";
    public static final String snippetzType = "Snippetz";
    public static final String audioVideoType = "AUDIO_VIDEO";
    public static final String bookSummariesType = "BOOKSUMMARIES";
    public static final String gamesType = "GAMES";
    /** Type keys and their labels; the same index selects a matching pair. */
    public static final String[] courseTypeKeys = {coursesType, assessmentsType, snippetsType, audioVideoType,
            bookSummariesType, gamesType};
    /**
     * Must keep the length and order of courseTypeKeys: indexOfCourseType matches either array,
     * and the colour, icon and banner switches depend on indices 0 to 5.
     */
    public static final String[] courseTypeLabels = {courseWareType, assessoType, snippetzType, "AuDO-VDO",
            "Book Crux", "Games-Led"};

    // ============ Status, type and message values ============
    public static final String completedStatus = "completed";
    public static final String courseAssignedStatus = "ASSIGNED";
    public static final String courseCompletedStatus = "COMPLETED";
    public static final String courseOngoingStatus = "ONGOING";
    public static final String notAssignedStatus = "NOT_ASSIGNED";
    public static final String publicType = "public";
    public static final String groupType = "group";
    public static final String individualType = "individual";
    public static final String notificationKey = "notification";
    public static final String profileNotificationType = "PROFILE";
    public static final String reminderOngoingType = "REMINDER_ONGOING";
    public static final String reminderExploreType = "REMINDER_EXPLORE";
    public static final String peerAlertsType = "PEER_ALERTS";
    public static final String courseProgressAlertType = "COURSE_PROGRESS_ALERT";
    /** Actions of the decline and approve buttons of a push notification. */
    public static final String oneValue = "DECLINE";
    public static final String twoValue = "APPROVE";
    public static final String fileDownloadedMessage = "File Downloaded";
    public static final String downloadCancelledMessage = "File download is cancelled";
    public static final String courseExpiredMessage = "Course Expired";
    public static final String alreadyEnrolledMessage = "SNIPPET_ALREADY_ENROLLED";
    public static final String enrolledSuccessMessage = "SNIPPET_ENROLLED";
    public static final String maxCoursesMessage = "SNIPPET_MAX_COURSES";
    /** Part of the class name that CourseDetailsFromGCMActivity's toString() carries. */
    public static final String courseDetailsGcmActivityName = "CourseDetailsFromGCMActivity";
    public static final int fiveValue = 5;
    public static final int fourValue = 4;
    public static final int threeValue = 3;
    public static final int twoIntValue = 2;
    /** Screen names of the settings menu entries, in menu order. */
    public static final String[] settingsMenuItems = {"Profile", "Language", "Help", "Rate App",
            "Terms and Conditions", "Privacy Policy", "Logout"};
    /** Units that formatDuration returns: minutes, hours, days. */
    public static final String[] timeUnits = {"mins", "hrs", "days"};

    // ============ Folders, columns, actions ============
    /** Folder under the app's files directory that holds downloaded course content. */
    public static final String learningContentFolder = "learning_content";
    /**
     * Same folder as learningContentFolder, so isFileDownloaded(downloadFolder, code, ...) looks
     * where getCourseDir creates course folders.
     */
    public static final String downloadFolder = learningContentFolder;
    /**
     * The same column name that queryEventById filters on.
     */
    public static final String sourceIdColumn = "EVENT_ID";
    /** Local broadcast that closes the e-mail sign-in screen. */
    public static final String finishEmailScreen = "com.comviva.palmleaf.FINISH_EMAIL_SCREEN";

    // ============ Login hand-off between the sign-in screens ============
    /** The routing reply's sendTimestamp. */
    public static String emptyValue;
    /** The routing reply's timeStampCode. */
    public static String blankValue;

    /**
     * No instances; every member is static.
     */
    private AppHelper() {
    }

    // ============ Network and strings ============

    public static boolean isNetworkAvailable(Context context) {
        // A null context counts as offline.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, gives false.
        return info != null && info.isConnected();
    }

    /** True for a string that holds something other than blanks and the text "null". */
    public static boolean isValidString(String value) {
        // "  null " gives false after trimming, and " a " gives true.
        return value != null && value.trim().length() > 0 && !value.trim().equalsIgnoreCase("null");
    }

    public static boolean isNotEmpty(String value) {
        // Unlike isValidString, the text "null" counts as content here.
        return value != null && value.trim().length() > 0;
    }

    public static boolean isEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean containsHttp(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /** Joins the two parts with ", ", leaving out the ones that are missing. */
    public static String joinNonNull(String first, String second) {
        // ("Pune", null) gives "Pune", ("null", "x") gives "x", and two missing parts give an
        // empty string.
        StringBuilder sb = new StringBuilder();
        if (isValidString(first)) {
            sb.append(first);
        }
        if (isValidString(second)) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(second);
        }
        return sb.toString();
    }

    /**
     * UTF-8 URL encoding of a query value (none, as the forum tabs pass, is empty); the text is
     * returned unchanged if encoding fails.
     */
    public static String encodeUrl(Context context, String text) {
        try {
            // A null text is encoded as an empty value, and spaces become '+'.
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            AppLog.logError(e.getMessage());
            return text;
        }
    }

    /** The file name of a path without its folders and its extension: "a/intro.zip" gives "intro". */
    public static String getBaseName(String path) {
        if (path == null) {
            return "";
        }
        // The dot test skips a leading dot: "a/.profile" stays ".profile", and "a/b.tar.gz" gives
        // "b.tar" because only the last extension is cut.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    // ============ Session ============

    /** The session token handed out at sign-in; it is sent with every server call. */
    public static String getDeviceId(Context context) {
        // An empty string comes back when no token is stored.
        return prefs(context).getString(DEVICE_ID_KEY, "");
    }

    public static void setDeviceId(Context context, String deviceId) {
        // commit writes synchronously, so the token is on disk before the next request reads it.
        prefs(context).edit().putString(DEVICE_ID_KEY, deviceId).commit();
    }

    /** Value of the authorization header of every HTTP client. */
    public static String getAuthHeader(Context context) {
        // With no token stored, the header is "Bearer " with nothing after it.
        return "Bearer " + getDeviceId(context);
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty version rather than an exception.
            return "";
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Drops the push registration id saved by an older build of the app, so that a fresh one is
     * fetched and sent for the current build and user.
     */
    public static void clearDeviceRegistration(Context context) {
        // A separate preferences file from the one prefs() opens.
        SharedPreferences sp = context.getSharedPreferences("MLearning", Context.MODE_PRIVATE);
        // Integer.MIN_VALUE marks a version that was never saved, so a first run clears nothing.
        int savedVersion = sp.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion;
        try {
            currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        // Saved 12 and current 13 removes the id and the version; saved 13 and current 13 keeps
        // both.
        if (savedVersion != Integer.MIN_VALUE && savedVersion != currentVersion) {
            sp.edit().remove("regId").remove("appVersion").apply();
        }
    }

    /** Kept for the profile hand-off of the sign-in screens; there is nothing to send it to. */
    public static void noOp(String userId, String emailId, String firstName, String lastName,
                            String designation, String department, Activity activity) {
    }

    /** Stores the signed-in user's profile row, replacing the previous one. Runs off the main thread at its callers. */
    public static void saveUserProfile(Activity activity, UserProfileDetailsPojo profile) {
        CourseDatabase database = new CourseDatabase(activity);
        try {
            // Opens, clears and saves in one try, and finishTransaction runs in finally whether or
            // not any of them fails.
            database.openWritableDatabase();
            // One local profile is kept; it came from the server, so it is stored as synced.
            database.clearUserProfile();
            database.saveUserProfile(profile, "T");
        } catch (Exception e) {
            AppLog.logError("" + e.getMessage());
        } finally {
            database.finishTransaction();
        }
    }

    /** Forgets the previous session before a new sign-in is verified. */
    public static void clearSessionData(Activity activity) {
        setDeviceId(activity, "");
        // Only the token and the logged-in flag are reset; cached data stays until clearAppData.
        AppPreferences.setUserLoggedIn(activity, false);
    }

    /**
     * Wipes what the previous user left on this device: every row of the course database, the
     * cached tables of the content provider and the downloaded content. The session itself stays.
     */
    public static void clearAppData(Activity activity) {
        try {
            SQLiteDatabase db = PalmLeafDatabaseHelper.getInstance(activity).getWritableDatabase();
            // Lists the app's tables from sqlite_master, leaving out any whose name ends in
            // metadata, such as android_metadata.
            Cursor tables = db.query("sqlite_master", new String[]{"name"}, "type=? AND name NOT LIKE ?",
                    new String[]{"table", "%metadata"}, null, null, null);
            try {
                while (tables.moveToNext()) {
                    String table = tables.getString(0);
                    // SQLite's own tables, such as sqlite_sequence, are never emptied.
                    if (!table.startsWith("sqlite_")) {
                        db.delete(table, null, null);
                    }
                }
            } finally {
                // The cursor is closed even when a delete throws.
                tables.close();
            }
        } catch (Exception e) {
            AppLog.logError("" + e.getMessage());
        }
        for (Uri uri : PalmLeafContentProvider.allUris) {
            LocalContentStore.deleteRows(activity, uri, null, null);
        }
        // getLearningContentDir creates the folder if it is missing, and the folder is then
        // deleted with its contents; the next call to it creates it again.
        deleteQuietly(getLearningContentDir(activity));
    }

    /** Ends the session and returns to the launcher with a fresh task. */
    public static void logout(Context context) {
        // Email and company are kept under the logged-out keys before the session flags are
        // cleared.
        AppPreferences.setLoggedOutEmail(context, AppPreferences.getUserEmail(context));
        AppPreferences.setLoggedOutCompany(context, AppPreferences.getCompIdentifier(context));
        AppPreferences.setUserLoggedIn(context, false);
        setDeviceId(context, "");
        Intent intent = new Intent(context, SplashActvity.class);
        // NEW_TASK with CLEAR_TASK removes every activity of the task, so the splash screen starts
        // alone.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    // ============ Feedback prompt ============

    public static void setFeedbackRequired(Context context, boolean required) {
        prefs(context).edit().putBoolean(FEEDBACK_REQUIRED_KEY, required).apply();
    }

    public static void saveLastFeedbackDate(Context context) {
        prefs(context).edit().putLong(LAST_FEEDBACK_DATE_KEY, System.currentTimeMillis()).apply();
    }

    /**
     * The prompt is due when the server asks for feedback and, except for a first prompt, the last
     * one is at least FEEDBACK_INTERVAL_DAYS old.
     */
    public static boolean shouldShowFeedback(Context context, boolean firstPrompt) {
        SharedPreferences sp = prefs(context);
        // Nothing is due while the server has not asked for feedback, whatever the date.
        if (!sp.getBoolean(FEEDBACK_REQUIRED_KEY, false)) {
            return false;
        }
        if (firstPrompt) {
            return true;
        }
        long last = sp.getLong(LAST_FEEDBACK_DATE_KEY, 0);
        // The last prompt 8 days ago gives true and 6 days ago gives false; with no saved date the
        // difference starts from 0, so it is due.
        return System.currentTimeMillis() - last >= TimeUnit.DAYS.toMillis(FEEDBACK_INTERVAL_DAYS);
    }

    /** Shows the rate-the-app dialog; returns whether it was shown. */
    public static boolean showFeedbackDialog(Activity activity, boolean firstPrompt) {
        // A false result lets the caller tell that no dialog was shown.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        new RateAppDialog(activity).show();
        return true;
    }

    public static boolean isFeedbackShownFirst(Context context) {
        return prefs(context).getBoolean(FEEDBACK_SHOWN_FIRST_KEY, false);
    }

    public static void setFeedbackShownFirst(Context context, boolean shown) {
        prefs(context).edit().putBoolean(FEEDBACK_SHOWN_FIRST_KEY, shown).apply();
    }

    /**
     * Keeps the snippet reminder settings of the sign-in reply in the package preferences, under
     * the keys the dashboard refresh of LearningTabFragment writes.
     */
    public static void saveSnoozeSettings(Activity activity, String startTime, String endTime,
                                          String snoozeTime, String deactivate) {
        // Writes to the file named after the package, not the one prefs() opens.
        SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName(),
                Context.MODE_PRIVATE).edit();
        editor.putString("start_time", startTime);
        editor.putString("end_time", endTime);
        try {
            // A null or non-numeric snooze time is logged and leaves any stored value as it was; "
            // 15 " is trimmed and stored as 15.
            editor.putInt("snooze_time", Integer.parseInt(snoozeTime.trim()));
        } catch (Exception e) {
            AppLog.logDebug("snooze time " + snoozeTime);
        }
        editor.putString("deactivate", deactivate);
        editor.apply();
    }

    // ============ Dialogs and views ============

    /** A message with OK; without a screen to hold a dialog the message is shown as a toast. */
    public static void showErrorDialog(Context context, String message) {
        // A finishing activity gets nothing; a context that is not an activity gets a long toast
        // instead of a dialog.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        if (!(context instanceof Activity)) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            return;
        }
        // Not cancelable, so only OK closes it.
        new android.app.AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /** A confirmation with OK and Cancel; OK runs the listener. */
    public static void showConfirmDialog(Activity activity, String message, final View.OnClickListener okListener) {
        // Not cancelable, so back does not close it; Cancel only closes it.
        createAlertDialog(activity, message, okListener, null, false,
                activity.getString(R.string.ok), activity.getString(R.string.cancel));
    }

    /**
     * Builds and shows the app's message dialog. A null listener just closes it; an empty
     * cancel text hides the cancel button.
     */
    public static Dialog createAlertDialog(Activity activity, String message,
                                           final View.OnClickListener okListener,
                                           final View.OnClickListener cancelListener,
                                           boolean cancelable, String okText, String cancelText) {
        final Dialog dialog = new Dialog(activity, R.style.ProgressDialogCustomTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom);
        // With cancelable set to false, back and outside taps leave the dialog open.
        dialog.setCancelable(cancelable);
        TextView messageView = dialog.findViewById(R.id.display_tv);
        TextView okView = dialog.findViewById(R.id.tv_ok);
        TextView cancelView = dialog.findViewById(R.id.cancel);
        messageView.setText(message);
        okView.setText(okText);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so the listener can open another dialog
                // straight away.
                dialog.dismiss();
                if (okListener != null) {
                    okListener.onClick(v);
                }
            }
        });
        // isValidString also hides the button for the text "null".
        if (isValidString(cancelText)) {
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setText(cancelText);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (cancelListener != null) {
                        cancelListener.onClick(v);
                    }
                }
            });
        } else {
            cancelView.setVisibility(View.GONE);
        }
        // For a finishing activity the dialog is built but not shown, and it is still returned.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Tells the user that the server no longer accepts the account (deleted, blocked, ...) and
     * signs out when the dialog is closed.
     */
    public static void showUserStatusDialog(final Activity activity, String status) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // "deleted" gives "Your account is deleted. Please sign in again."; an empty status reads
        // "no longer active".
        String message = "Your account is " + (isValidString(status) ? status : "no longer active")
                + ". Please sign in again.";
        // No cancel button and not cancelable, so closing always logs out.
        createAlertDialog(activity, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout(activity);
            }
        }, null, false, activity.getString(R.string.ok), "");
    }

    /**
     * Shows what an error reply says: a user status leads to showUserStatusDialog, a message to
     * the error dialog, anything else to the generic error text.
     */
    public static void showResponseMessage(ResponseBody errorBody, Activity activity) {
        // The generic text stays when the body is missing, not JSON, or has no message.
        String message = activity.getString(R.string.something_wrong_msg);
        try {
            if (errorBody != null) {
                // An OkHttp body can be read only once, so the caller's error body is used up
                // here.
                JSONObject json = new JSONObject(errorBody.string());
                // The lowercase status object is tried first, then the capitalised one.
                JSONObject status = json.optJSONObject("status");
                if (status == null) {
                    status = json.optJSONObject("Status");
                }
                if (status != null && isValidString(status.optString("user_status"))) {
                    showUserStatusDialog(activity, status.optString("user_status"));
                    // A user status shows only the account dialog and skips the error dialog.
                    return;
                }
                if (isValidString(json.optString("message"))) {
                    message = json.optString("message");
                }
            }
        } catch (Exception e) {
            AppLog.logError("" + e.getMessage());
        }
        showErrorDialog(activity, message);
    }

    /**
     * Shows the first image of a comma separated list of local paths in the view, scaled to fit
     * the given size, and opens the dialog that holds it.
     */
    public static void showImageInDialog(Activity activity, String paths, ImageView imageView,
                                         android.app.AlertDialog dialog, float maxWidth, float maxHeight) {
        if (!isValidString(paths)) {
            return;
        }
        // Only the first path is used: "a.jpg, b.jpg" shows "a.jpg".
        String path = paths.split(",")[0].trim();
        if (path.startsWith("file://")) {
            path = Uri.parse(path).getPath();
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // A path that does not decode shows nothing and leaves the dialog closed.
        if (bitmap == null) {
            return;
        }
        // The image only ever shrinks: 2000x1000 in 500x500 gives scale min(0.25, 0.5) = 0.25, so
        // 500x250, while a smaller image stays at its own size.
        float scale = Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight());
        if (scale < 1f) {
            // Math.max keeps at least one pixel on each side for very thin images.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        imageView.setImageBitmap(bitmap);
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public static void stopRefreshing(SwipeRefreshLayout swipeRefreshLayout) {
        // Only stops a refresh that is running; a null layout is ignored.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public static void setTextOrHide(String text, TextView view) {
        // Blank text and the text "null" hide the view instead of showing it.
        if (isValidString(text)) {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public static float dpToPx(float dp, Context context) {
        // Uses the display density: at 2.0, 16 dp gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The width of the whole display in pixels, not of the activity's window.
        return metrics.widthPixels;
    }

    private static int indexOfCourseType(String type) {
        if (type == null) {
            return -1;
        }
        for (int i = 0; i < courseTypeKeys.length; i++) {
            // Both the key and the label match case-insensitively: "snippetz" and "SNIPPETS" both
            // give 2, and null or an unknown type gives -1.
            if (courseTypeKeys[i].equalsIgnoreCase(type) || courseTypeLabels[i].equalsIgnoreCase(type)) {
                return i;
            }
        }
        return -1;
    }

    /** "SNIPPETS" gives "Snippetz", and so on; an unknown type is returned as it is. */
    public static String toCourseTypeLabel(String type) {
        int index = indexOfCourseType(type);
        // "SNIPPETS" gives "Snippetz", and an unknown type is returned unchanged.
        return index < 0 ? type : courseTypeLabels[index];
    }

    /** The colour resource of a course type's card header. */
    public static int getCourseTypeColor(String type) {
        switch (indexOfCourseType(type)) {
            case 0:
                return R.color.darkish_purple;
            case 1:
                return R.color.dark_sky_blue_two;
            case 2:
                return R.color.greeny_blue;
            case 3:
                return R.color.graph_orange_color;
            case 4:
                return R.color.darkish_pink;
            case 5:
                return R.color.course_module_green;
            default:
                // Unknown types fall back to the theme's accent colour.
                return R.color.accentColorOfTheme;
        }
    }

    private static int getCourseTypeIconRes(String type) {
        switch (indexOfCourseType(type)) {
            case 1:
                return R.drawable.vehicle_asseso;
            case 2:
                return R.drawable.vehicle_snippets;
            case 3:
                return R.drawable.vehicle_audio_video;
            case 4:
                return R.drawable.bookcrux_copy;
            case 5:
                return R.drawable.vehicle_game;
            case 0:
                return R.drawable.vehicle_courseware;
            default:
                // 0 tells setCourseTypeIcon that no built-in icon fits.
                return 0;
        }
    }

    /** The course type's icon, or the image that the value points at when it is not a type. */
    public static void setCourseTypeIcon(String type, ImageView imageView, Activity activity) {
        int res = getCourseTypeIconRes(type);
        if (res != 0) {
            imageView.setImageResource(res);
        } else if (isValidString(type)) {
            Glide.with(activity).load(type).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.vehicle_courseware);
        }
    }

    /** The course type's banner, or the image that the value points at when it is not a type. */
    public static void setCourseTypeBackground(String type, ImageView imageView) {
        int res;
        switch (indexOfCourseType(type)) {
            case 0:
                res = R.drawable.explore_vehicle_bg_course;
                break;
            case 1:
                res = R.drawable.explore_vehicle_bg_assesso;
                break;
            case 2:
                res = R.drawable.explore_vehicle_bg_snippet;
                break;
            case 3:
                res = R.drawable.explore_vehicle_bg_aud_vdo;
                break;
            case 4:
                res = R.drawable.explore_vehicle_bg_book;
                break;
            case 5:
                res = R.drawable.explore_vehicle_bg_games;
                break;
            default:
                res = 0;
        }
        if (res != 0) {
            imageView.setImageResource(res);
        } else if (isValidString(type)) {
            Glide.with(imageView.getContext()).load(containsHttp(type) ? type : Uri.fromFile(new File(type)).toString())
                    .into(imageView);
        } else {
            imageView.setImageResource(R.drawable.explore_vehicle_bg_course);
        }
    }

    /** Header of a course card by the list it comes from. */
    public static String getListTitle(Activity activity, String listType) {
        // Exact, case-sensitive matches; other list types are shown as given, and null shows as
        // empty.
        if ("Assigned_courses".equals(listType)) {
            return activity.getString(R.string.manager_assigned_title);
        } else if ("Ongoing_courses".equals(listType) || "ongoing_snippet".equals(listType)) {
            return activity.getString(R.string.ongoing_course_title);
        } else if ("SURVEY".equals(listType)) {
            return "Survey";
        }
        return listType == null ? "" : listType;
    }

    /** Marks the RSVP button of an event action as chosen or not. */
    public static void setRsvpDrawable(int responseCode, boolean selected, MCTextView view) {
        int color = rsvpColor(responseCode);
        // A chosen button gets a filled background with white text; an unchosen one is white with
        // the colour in its text.
        if (selected) {
            view.setBackgroundColor(view.getResources().getColor(color));
            view.setTextColor(view.getResources().getColor(R.color.white));
        } else {
            view.setBackgroundColor(view.getResources().getColor(R.color.white));
            view.setTextColor(view.getResources().getColor(color));
        }
    }

    /** The icon of a stored RSVP answer: 1 going, 2 maybe, 3 not going. */
    public static void setRsvpImage(int responseCode, ImageView imageView) {
        imageView.setImageResource(R.drawable.accept);
        // The same drawable for every answer, tinted by the answer's colour.
        imageView.setColorFilter(imageView.getResources().getColor(rsvpColor(responseCode)));
    }

    private static int rsvpColor(int responseCode) {
        switch (responseCode) {
            case 1:
                return R.color.graph_green_color;
            case 2:
                return R.color.graph_orange_color;
            case 3:
                return R.color.graph_red_color;
            // Any code other than 1, 2 or 3 is grey.
            default:
                return R.color.battleship_grey;
        }
    }

    // ============ JSON and scripts ============

    /** Pairs keys[i] with values[i]; a missing value is stored as "". */
    public static JSONObject buildJson(String[] keys, String[] values) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keys.length; i++) {
            try {
                // keys {a, b} with values {x} give {"a":"x","b":""}; a null values array fills
                // every key with "". A key that put rejects is logged and skipped.
                json.put(keys[i], values != null && i < values.length && values[i] != null ? values[i] : "");
            } catch (JSONException e) {
                AppLog.logError(e.getMessage());
            }
        }
        return json;
    }

    /** User and device properties sent with analytics events. */
    public static JSONObject buildDeviceJson(Activity activity) {
        return buildJson(new String[]{"user_id", "email", "device", "os_version", "app_version", "platform"},
                new String[]{AppPreferences.getUserId(activity), AppPreferences.getUserEmail(activity),
                        DeviceInfo.getDeviceName(), Build.VERSION.RELEASE, getAppVersion(activity), "Android"});
    }

    public static JSONObject buildJsonWithDeviceInfo(String[] keys, String[] values, Activity activity) {
        JSONObject json = buildDeviceJson(activity);
        JSONObject extra = buildJson(keys, values);
        // Extra keys are copied over the device keys, so a key such as user_id passed in replaces
        // the stored one.
        java.util.Iterator<String> names = extra.keys();
        while (names.hasNext()) {
            String name = names.next();
            try {
                json.put(name, extra.get(name));
            } catch (JSONException e) {
                AppLog.logError(e.getMessage());
            }
        }
        return json;
    }

    /** "javascript:assignImageSrc('a','b');" for the image paths of a card page. */
    public static String buildJsArrayCall(String[] paths) {
        StringBuilder sb = new StringBuilder("javascript:assignImageSrc(");
        for (int i = 0; i < paths.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            // Each path is trimmed and its quotes escaped: {"a.png", " b'c.png "} gives
            // javascript:assignImageSrc('a.png','b\'c.png'); and an empty array gives
            // javascript:assignImageSrc();.
            sb.append('\'').append(paths[i].trim().replace("'", "\\'")).append('\'');
        }
        return sb.append(");").toString();
    }

    public static void logException(Exception e) {
        AppLog.logError(e.getClass().getSimpleName() + ": " + e.getMessage());
    }

    // ============ Files and folders ============

    /** Root of the downloaded course content: a folder under the app's files directory. */
    public static File getLearningContentDir(Context context) {
        File dir = new File(context.getFilesDir(), learningContentFolder);
        if (!dir.exists()) {
            // The mkdirs result is not checked; the folder is returned either way.
            dir.mkdirs();
        }
        return dir;
    }

    public static File getCourseDir(String courseCode, Context context) {
        File dir = new File(getLearningContentDir(context), courseCode);
        // mkdirs also creates the content root when it is missing.
        dir.mkdirs();
        return dir;
    }

    /** Whether the course's folder exists in the given folder of the app's files directory. */
    public static boolean isFileDownloaded(String folder, String courseCode, Context context) {
        // Blank or "null" codes are never counted as downloaded.
        if (!isValidString(courseCode)) {
            return false;
        }
        // A null folder looks directly in the files directory.
        File base = new File(context.getFilesDir(), folder == null ? "" : folder);
        return new File(base, courseCode).exists();
    }

    /** File URL of a snippet's manifest: content/<course>/<snippet>/<snippet>.json. */
    public static String buildSnippetJsonUrl(Context context, String courseCode, String fileName) {
        String path = "file:///" + getLearningContentDir(context).getAbsolutePath() + "/" + courseCode
                + "/" + fileName + "/" + fileName + ".json";
        // Spaces become %20 so that buildSnippetHtmlUrl can parse the result with URI.create; no
        // other character is escaped.
        return path.replaceAll(" ", "%20");
    }

    /**
     * File URL of a downloaded snippet's page: content/<course>/<snippet>/<name>.html. When the snippet JSON file
     * exists, the name is the document path up to its first dot, so "intro.zip" becomes "intro"; otherwise it is
     * the full document path.
     */
    public static String buildSnippetHtmlUrl(Context context, String courseCode, String documentPath) {
        String fileName = getBaseName(documentPath);
        // URI.create needs the escaped form, and getPath decodes %20 back into spaces before the
        // file is checked.
        File json = new File(URI.create(buildSnippetJsonUrl(context, courseCode, fileName)).getPath());
        // For "intro.zip" the folder is "intro"; if intro.json exists the page is
        // intro/intro.html, otherwise intro/intro.zip.html. For "a.b.zip", getBaseName gives "a.b"
        // but the split gives "a".
        String htmlName = json.exists() ? documentPath.split("\\.")[0] : documentPath;
        return "file:///" + getLearningContentDir(context).getAbsolutePath() + "/" + courseCode + "/" + fileName + "/" + htmlName + ".html";
    }

    public static String readAssetFile(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        try {
            InputStream in = context.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line ends with '\n', including the last; a missing asset gives an empty
                // string, and a read error gives what was read so far.
                sb.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e) {
            AppLog.logError(e.getMessage());
        }
        return sb.toString();
    }

    /** Deletes a file or a whole folder; throws when something could not be deleted. */
    public static void deleteDirectory(File file) throws IOException {
        // listFiles returns null for a plain file, so files are deleted directly and folders are
        // emptied first.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        // A path that is already gone is not an error.
        if (file.exists() && !file.delete()) {
            throw new IOException("Could not delete " + file.getAbsolutePath());
        }
    }

    /** Deletes a file or a whole folder as far as it can, without reporting failures. */
    public static void deleteQuietly(File file) {
        if (file == null) {
            return;
        }
        try {
            deleteDirectory(file);
        } catch (IOException e) {
            AppLog.logError(e.getMessage());
        }
    }

    /** Downloads and opens a snippet's zip through SnippetDownloadTask. */
    public static void downloadSnippet(SnippetDetailsPojo snippetDetails, String url, Activity activity,
                                       MlearningApplication application) {
        // Both sizes come from text, and unreadable sizes become 0.
        new SnippetDownloadTask(snippetDetails, activity, parseSize(snippetDetails.getSnippet_ZipFileSize()),
                parseSize(snippetDetails.getSnippet_UnzipFileSize()), url, application).execute(new String[]{url});
    }

    private static long parseSize(String size) {
        try {
            // "1048576.0" gives 1048576, "12.9" gives 12, and "abc" or blank text gives 0.
            return isValidString(size) ? (long) Double.parseDouble(size.trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Lets a snippet list screen reload its list after a snippet download or removal. */
    public static void notifySnippetCallback(Activity activity) {
        // Only activities that implement OnRefreshListener and are not finishing reload.
        if (activity instanceof SwipeRefreshLayout.OnRefreshListener && !activity.isFinishing()) {
            ((SwipeRefreshLayout.OnRefreshListener) activity).onRefresh();
        }
    }

    /**
     * Un-enrols from a downloaded course after a confirmation: the server is told, the local
     * content goes, the course lists refresh on their next showing and the screen closes.
     */
    public static void fetchDataAndSave(final Activity activity, final String courseCode, final String courseTitle) {
        createAlertDialog(activity, "Do you want to unenroll from " + courseTitle + "?", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked after the user confirms, so going offline shows an error without calling
                // the server.
                if (!isNetworkAvailable(activity)) {
                    showErrorDialog(activity, activity.getString(R.string.internet_connect_error));
                    return;
                }
                AppPreferences.showProgressDialog(activity, "");
                com.telvero.ml.rest.ApiInterface api = com.telvero.ml.rest.RetrofitClient.createRetrofit()
                        .create(com.telvero.ml.rest.ApiInterface.class);
                // The course code is URL-encoded and appended to the unenrol URL, and clone gives
                // a fresh call each time.
                api.getDataCommon(ApiConstants.courseUnenrollUrl + encodeUrl(activity, courseCode)).clone()
                        .enqueue(new Callback<JsonObject>() {
                            @Override
                            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                AppPreferences.hideProgressDialog(activity);
                                // Any unsuccessful reply keeps the local content and the screen
                                // open.
                                if (response == null || !response.isSuccessful()) {
                                    showResponseMessage(response == null ? null : response.errorBody(), activity);
                                    return;
                                }
                                // getCourseDir creates the folder if it is missing, and
                                // deleteQuietly then removes it with its contents.
                                deleteQuietly(getCourseDir(courseCode, activity));
                                ((MlearningApplication) activity.getApplication()).getSessionManager().deleteCourseByCode(courseCode);
                                // The flag goes to the package-named preferences file before the
                                // screen closes.
                                activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                                        .edit().putBoolean(courseUnenrollKey, true).apply();
                                activity.finish();
                            }

                            @Override
                            public void onFailure(Call<JsonObject> call, Throwable t) {
                                AppPreferences.hideProgressDialog(activity);
                                showErrorDialog(activity, activity.getString(R.string.something_wrong_msg));
                            }
                        });
            }
        }, null, true, activity.getString(R.string.ok), activity.getString(R.string.cancel));
    }

    // ============ Dates ============

    /** "yyyy-MM-dd HH:mm:ss" in UTC, the form the course tables and the server use. */
    public static SimpleDateFormat getUtcDateFormat() {
        // SimpleDateFormat keeps mutable state, so each call builds its own instance.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** "yyyy-MM-dd HH:mm:ss" in the device's time zone. */
    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    public static SimpleDateFormat getMonthDateFormat() {
        // Locale.US keeps English month abbreviations whatever the device language is.
        return new SimpleDateFormat("dd MMM yyyy", Locale.US);
    }

    public static String getCurrentTimestamp() {
        return getUtcDateFormat().format(new Date());
    }

    public static String formatDate(Date date, Context context) {
        // The context is not used; the device's time zone applies.
        return getDateFormat().format(date);
    }

    /** A stored UTC date shown as "dd MMM yyyy"; text that does not parse is returned unchanged. */
    public static String formatDateDisplay(String utcDate) {
        try {
            // A null value or one that does not match the UTC pattern is returned as it is.
            return getMonthDateFormat().format(getUtcDateFormat().parse(utcDate));
        } catch (Exception e) {
            return utcDate;
        }
    }

    /** Minutes as {value, unit}: under an hour in mins, under a day in hrs, else in days. */
    public static String[] formatDuration(String minutesText) {
        double minutes = 0;
        try {
            minutes = Double.parseDouble(minutesText);
        } catch (Exception e) {
            AppLog.logDebug("duration " + minutesText);
        }
        // "45" gives {"45","mins"}, "90" gives {"2","hrs"} since 1.5 rounds up, and "2880" gives
        // {"2","days"}. "59.6" gives {"60","mins"} because rounding happens after the unit is
        // chosen, and unparseable text gives {"0","mins"}.
        if (minutes < 60) {
            return new String[]{String.valueOf(Math.round(minutes)), timeUnits[0]};
        } else if (minutes < 1440) {
            return new String[]{String.valueOf(Math.round(minutes / 60)), timeUnits[1]};
        }
        return new String[]{String.valueOf(Math.round(minutes / 1440)), timeUnits[2]};
    }

    /** A server time ("...T...Z" or "yyyy-MM-dd HH:mm:ss", UTC) as "Just Now", "5 min", ... */
    public static String getRelativeTime(String time, Context context) {
        if (!isValidString(time)) {
            return "";
        }
        Date date = null;
        try {
            // A 'T' means ISO form; a '.' picks the DateUtils format with fractional seconds,
            // otherwise the one without.
            if (time.contains("T")) {
                SimpleDateFormat iso = time.contains(".") ? com.telvero.ml.date.DateUtils.getIsoDateFormat()
                        : com.telvero.ml.date.DateUtils.getIsoDateFormatNoMillis();
                // Forced to UTC whatever zone the DateUtils format carries.
                iso.setTimeZone(TimeZone.getTimeZone("UTC"));
                date = iso.parse(time);
            } else {
                date = getUtcDateFormat().parse(time);
            }
        } catch (ParseException e) {
            try {
                // Text that parses in neither form is tried as epoch milliseconds, and anything
                // else is returned unchanged.
                date = new Date(Long.parseLong(time));
            } catch (NumberFormatException n) {
                return time;
            }
        }
        return com.telvero.ml.date.DateUtils.getRelativeTime(date.getTime());
    }

    public static int getTimezoneOffsetMinutes() {
        // Includes daylight saving at the current moment: a zone at UTC+5:30 gives 330.
        return (int) TimeUnit.MILLISECONDS.toMinutes(getTimezoneOffsetMillis());
    }

    public static long getTimezoneOffsetMillis() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }

    // ============ Navigation ============

    /** Click handler of a course row; the status names the list the row comes from. */
    public static View.OnClickListener createCourseClickListener(CourseDetailNew course, String status, Context context,
                                                                 MlearningApplication application, Activity activity) {
        // A null status is passed as an empty string.
        return new CourseClickListener(course.getmCourseID(), 0, status == null ? "" : status,
                course.getmCourseType(), course.getmCourseCode(), course.getmVehicleType(),
                course.getmCourseTitle(), context, application, activity);
    }

    /** Click handler of a survey row. */
    public static View.OnClickListener createCourseDetailListener(CourseDetailNew course, Context context) {
        return new SurveyClickListener(course, context);
    }

    /** Click handler of a snippet row. */
    public static View.OnClickListener createStringClickListener(String courseId, Activity activity) {
        return new SnippetClickListener(courseId, activity);
    }

    public static void openBookmarks(Activity activity, String courseId, String courseCode) {
        Intent intent = new Intent(activity, BookmarksModulesActvity.class);
        intent.putExtra("course_id", courseId);
        intent.putExtra("course_code", courseCode);
        activity.startActivity(intent);
    }

    public static void openNotesContent(Activity activity, int courseId, String courseCode) {
        Intent intent = new Intent(activity, NotesModuleActvity.class);
        // The course id is sent as text under a key different from openBookmarks' course_id.
        intent.putExtra("courseid", String.valueOf(courseId));
        intent.putExtra("course_code", courseCode);
        activity.startActivity(intent);
    }

    public static void openBulletinPdf(Activity activity, String filePath, String fileName) {
        Intent intent = new Intent(activity, BulletinPdfOpener.class);
        intent.putExtra("file", filePath);
        intent.putExtra("FILE_NAME", fileName);
        activity.startActivity(intent);
    }

    public static void openEventDetails(Activity activity, String url) {
        Intent intent = new Intent(activity, LMSEventDetailPage.class);
        intent.putExtra("url_key", url);
        activity.startActivity(intent);
    }

    public static void openEventType(Context context, EventType eventType) {
        Intent intent = new Intent(context, LMSCommonEventActivity.class);
        intent.putExtra("event_type", eventType);
        context.startActivity(intent);
    }

    public static void openStreamActivity(Context context, String streamUrl, String streamId, boolean newTask) {
        Intent intent = new Intent(context, StreamUsingSurfaceViewActivity.class);
        intent.putExtra("intent_stream_url", streamUrl);
        intent.putExtra("intent_stream_id", streamId);
        // The signed-in email always goes with the stream extras.
        intent.putExtra("intent_email", AppPreferences.getUserEmail(context));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openUrl(Context context, String url, boolean newTask) {
        if (!isValidString(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(containsHttp(url) ? url : "http://" + url));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens what a home-card or notification entry points at, by its source. */
    public static void handleNotificationAction(Activity activity, String source, Notification notification) {
        if (notification == null || notification.getPayload() == null) {
            return;
        }
        // The source is checked first; only other sources fall through to the custom URL, then the
        // media URL, then a dialog with the text. An entry with none of these does nothing.
        if ("EVENT_MANAGER".equalsIgnoreCase(source)) {
            Intent intent = new Intent(activity, EventMainActivity.class);
            intent.putExtra("EVENT_ID", notification.getPayload().getId());
            intent.putExtra("EVENT_NAME", notification.getPayload().getTitle());
            activity.startActivity(intent);
        } else if ("VIDEO_STREAM".equalsIgnoreCase(source)) {
            openStreamActivity(activity, notification.getPayload().getStreamIp(),
                    notification.getPayload().getStreamId(), false);
        } else if ("BULLETIN".equalsIgnoreCase(source)) {
            activity.startActivity(new Intent(activity, BulletinBoardActivity.class));
        } else if (isValidString(notification.getPayload().getCustomUrl())) {
            openUrl(activity, notification.getPayload().getCustomUrl(), false);
        } else if (isValidString(notification.getPayload().getMediaUrl())) {
            openUrl(activity, notification.getPayload().getMediaUrl(), false);
        } else if (isValidString(notification.getText())) {
            createAlertDialog(activity, notification.getText(), null, null, true,
                    activity.getString(R.string.ok), "");
        }
    }

    /** The RSVP answer stored with the cached event, or -1 when there is none. */
    public static int getEventResponseCode(Activity activity, String eventId) {
        int code = -1;
        // -1 stays the result for a null cursor, no row, no stored code, or any error while
        // reading.
        Cursor cursor = queryEventById(activity, eventId);
        if (cursor == null) {
            return code;
        }
        try {
            if (cursor.moveToFirst()) {
                Event event = new com.google.gson.Gson().fromJson(
                        cursor.getString(cursor.getColumnIndex("EVENT_DESC_JSON")), Event.class);
                Integer stored = event == null ? null : event.getResponseCode();
                if (stored != null) {
                    code = stored;
                }
            }
        } catch (Exception e) {
            AppLog.logError("" + e.getMessage());
        } finally {
            cursor.close();
        }
        return code;
    }

    /** Joins an accepted call as the callee: a VIDEO_CALL on the video screen, any other on the audio one. */
    public static void startVideoChat(Activity activity, String sessionKey, String token, String communicationType,
                                      String userName, String userPic) {
        // The match is exact and case-sensitive, so any other spelling opens the voice-only
        // screen.
        Intent intent = new Intent(activity, "VIDEO_CALL".equals(communicationType) ? VideoChatScreen.class
                : com.telvero.ml.audiovideochat.VoiceOnlyActivity.class);
        intent.putExtra("chat_session_key", sessionKey);
        intent.putExtra("chat_token", token);
        intent.putExtra("communicationType", communicationType);
        intent.putExtra("incoming_user_name", userName);
        intent.putExtra("user_or_group_pic_key", userPic);
        activity.startActivity(intent);
    }

    /** Tells the chat server how a call ended up: ACCEPTED, REJECTED or CANCELLED. */
    public static void sendCallResponse(Context context, String callSessionId, String callStatus) {
        // The server's reply is ignored, and failures are only logged, so the caller is never told
        // the outcome.
        String url = ApiUrls.getInstance().avCallUrl;
        JsonObject body = new JsonObject();
        body.addProperty("callSessionId", callSessionId);
        body.addProperty("callStatus", callStatus);
        try {
            // The call URL is split into a Retrofit base and a file name, as in the bot's submit.
            RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(url))
                    .create(com.telvero.ml.retrofit.ApiInterface.class)
                    .sendDataAsPUT(MlearningUtils.getFileName(url), body)
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            AppLog.logError("" + t.getMessage());
                        }
                    });
        } catch (Exception e) {
            AppLog.logError("" + e.getMessage());
        }
    }

    // ============ Sync ============

    /** Starts SynchronizeDataService for one course, reporting back through the relay. */
    public static void startSyncService(Activity activity, ResultRelay relay, String courseId,
                                        boolean percentageCheckRequired, int syncType) {
        Intent intent = new Intent(activity, SynchronizeDataService.class);
        intent.putExtra("receiverTagSynchronize", relay);
        intent.putExtra("courseId", courseId);
        // Tells SynchronizeDataService whether to check progress percentages for this sync.
        intent.putExtra("PercentageCheckRequired", percentageCheckRequired);
        intent.putExtra("syncType", syncType);
        activity.startService(intent);
    }

    /** Uploads the answer of one card (sync type 335). */
    public static void startSyncServiceForCard(Activity activity, ResultRelay relay, String courseId,
                                               String moduleId, String cardId) {
        Intent intent = new Intent(activity, SynchronizeDataService.class);
        intent.putExtra("receiverTagSynchronize", relay);
        intent.putExtra("courseId", courseId);
        intent.putExtra("moduleId", moduleId);
        intent.putExtra("cardId", cardId);
        intent.putExtra("syncType", 335);
        activity.startService(intent);
    }

    /** Cancels the single course reminder alarm of older versions (request code 0). */
    public static void cancelTrackingAlarm(Context context) {
        Intent intent = new Intent(context, TrackingAlaramReceiver.class);
        // The same receiver with request code 0 and FLAG_UPDATE_CURRENT matches the PendingIntent
        // the alarm was set with.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pending);
        }
        // The PendingIntent itself is cancelled as well, so it cannot fire again.
        pending.cancel();
    }

    // ============ Local queries ============

    /** Every queued offline redo event. */
    public static Cursor queryAllEvents(Context context) {
        return context.getContentResolver().query(PalmLeafContentProvider.redoHistoryUri, null, null, null, null);
    }

    /** Deletes the queued redo events of the given comma separated course ids. */
    public static int deleteEventsByIds(Context context, String courseIdsCsv) {
        if (!isValidString(courseIdsCsv)) {
            return 0;
        }
        String[] ids = courseIdsCsv.split(",");
        StringBuilder where = new StringBuilder("c_id IN (");
        // "4, 7" gives "c_id IN (?,?)" with arguments {"4","7"}: each id is trimmed and bound as
        // an argument rather than joined into the SQL.
        for (int i = 0; i < ids.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            ids[i] = ids[i].trim();
        }
        where.append(')');
        return context.getContentResolver().delete(PalmLeafContentProvider.redoHistoryUri, where.toString(), ids);
    }

    /** The cached description row of a course. */
    public static Cursor queryCourseById(Activity activity, String courseId) {
        // String.valueOf turns a null id into the text "null", which matches no real row.
        return activity.getContentResolver().query(PalmLeafContentProvider.courseDescriptionUri, null,
                "course_id=?", new String[]{String.valueOf(courseId)}, null);
    }

    /** The cached details of an event. */
    public static Cursor queryEventById(Activity activity, String eventId) {
        return activity.getContentResolver().query(PalmLeafContentProvider.eventDetailsUri, null,
                "EVENT_ID=?", new String[]{String.valueOf(eventId)}, null);
    }

    /** Saved search suggestions, newest first. */
    public static Cursor queryRecentRows(Activity activity) {
        return activity.getContentResolver().query(PalmLeafContentProvider.suggestionItemsUri, null, null, null,
                "_id DESC");
    }

    // ============ Forum counters kept in the local tables ============

    public static void updatePostLikes(String postId, String likes, Context context) {
        // The count is stored as the given text.
        updateColumn(context, PalmLeafContentProvider.discussionPostsUri, "DF_NO_OF_LIKES", likes, "DF_POST_ID", postId);
    }

    public static void updatePostLike(String postId, int likeStatus, Context context) {
        // The like status is stored as an integer.
        updateColumn(context, PalmLeafContentProvider.discussionPostsUri, "DF_LIKE_STATUS", likeStatus, "DF_POST_ID", postId);
    }

    public static void updateCommentLikes(String commentId, String likes, Context context) {
        updateColumn(context, PalmLeafContentProvider.discussionCommentUri, "DF_C_NO_OF_LIKES", likes, "DF_C_ID", commentId);
    }

    public static void updateCommentLikeStatus(String commentId, int likeStatus, Context context) {
        updateColumn(context, PalmLeafContentProvider.discussionCommentUri, "DF_C_LIKE_STATUS", likeStatus, "DF_C_ID", commentId);
    }

    public static void updateCommentReplies(String commentId, String replies, Context context) {
        updateColumn(context, PalmLeafContentProvider.discussionCommentUri, "DF_C_NO_OF_REPLIES", replies, "DF_C_ID", commentId);
    }

    public static void saveReplyLikeCount(String replyId, String likes, Context context) {
        updateColumn(context, PalmLeafContentProvider.discussionReplyUri, "DF_C_R_NO_OF_LIKES", likes, "DF_C_R_ID", replyId);
    }

    public static void saveReplyLikeStatus(String replyId, int likeStatus, Context context) {
        updateColumn(context, PalmLeafContentProvider.discussionReplyUri, "DF_C_R_LIKE_STATUS", likeStatus, "DF_C_R_ID", replyId);
    }

    private static void updateColumn(Context context, Uri uri, String column, Object value, String idColumn, String id) {
        ContentValues values = new ContentValues();
        // Integers are stored as numbers, anything else as text, and null stays null.
        if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else {
            values.put(column, value == null ? null : value.toString());
        }
        // Updates every row whose id column equals the given id.
        LocalContentStore.updateRows(context, uri, values, idColumn + "=?", new String[]{id});
    }

    private static SharedPreferences prefs(Context context) {
        // The file that holds the session token and the feedback prompt settings.
        return context.getSharedPreferences("PalmLeaf_Pref", Context.MODE_PRIVATE);
    }
}
