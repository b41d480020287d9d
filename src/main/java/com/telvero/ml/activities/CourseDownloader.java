/*
 * Runs the download of one course package from a host activity. A modal dialog shows the size and
 * progress, the zip is fetched into the learning content directory, and the server is then told of
 * the success so that its returned content can be stored locally and the host screen reopened.
 * startDownload must run first: it builds the dialog, wires the buttons, reads the course sizes
 * and id, and casts the activity to ToggleListener. Every later step relies on those fields. Task
 * results pass through handleResponse, which leads to success, failure, or a metadata refresh
 * followed by a retry.
 */
package com.telvero.ml.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.bookaudiovideo.AudioVideoBooksDescription;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.dbpojo.AddressSettingsPojo;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.listeners.ToggleListener;
import com.telvero.ml.json.ContentParser;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.pojo.CourseDescriptionDetailPojo;
import com.telvero.ml.pojo.CourseLessonDetailsPojo;
import com.telvero.ml.pojo.DatabaseContentPojo;
import com.telvero.ml.pojo.FlashCardTrackingPojo;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.snippet.ZipDownloadTask;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.CourseDataSaver;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCTextViewRegular;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CourseDownloader {
    private final Activity activity;
    private ProgressBar progressBar;
    private Button downloadButton;
    /**
     * Compressed package size in bytes, parsed from the course in startDownload and handed to the
     * download task.
     */
    private long zipSize;
    /**
     * Extracted size in bytes. The space checks require room for both this and the zip at once.
     */
    private long unzipSize;
    private ZipDownloadTask downloadTask;
    private TextView percentText;
    private RelativeLayout progressLayout;
    private AlertDialog progressDialog;
    private Toast toast;
    private MlearningApplication application;
    private String courseTitle;
    /**
     * Shared by all instances. It is filled from the local database after the status call for the
     * course-details screen, then read by the delayed runnable to count modules and cards.
     */
    public static ArrayList<CourseLessonDetailsPojo> lessons;
    private String courseCode;
    private String courseType = "";
    private int courseId;
    private ToggleListener listener;
    /**
     * Remaining refresh attempts for an expired course. It counts down from 3 and is reset to 3
     * when attempts run out.
     */
    private int retryCount = 3;
    private CourseDescriptionDetailPojo course;
    private MCTextViewRegular descriptionView;
    private int totalCards = 0;

    /**
     * Last measured free bytes on the data partition. getAvailableSpace overwrites it on every
     * call.
     */
    private long freeSpace = 0;
    private int lastState = 1;
    /**
     * 0 means idle and 1 means a download was started. onDownloadClick acts only at 0, and
     * cancelDownload sets it back to 0, so repeated taps cannot start a second task.
     */
    private int downloadState = 0;
    /**
     * Static and set only in onDownloadClick. cancelDownload and onDownloadSuccess both read it,
     * so they assume a download click has already happened.
     */
    public static File downloadDir;

    /**
     * Besides storing its inputs, the constructor reports a course-download event with the course
     * title and code as parameters. Building the object is therefore enough to log the event, even
     * if no download follows.
     */
    public CourseDownloader(Activity activity, CourseDescriptionDetailPojo course, MCTextViewRegular descriptionView) {
        this.activity = activity;
        this.descriptionView = descriptionView;
        this.course = course;
        String[] value = new String[]{course.getCourse_title(), course.getCourse_code()};
        String[] key = new String[]{QgEventKeys.courseTitleKey, QgEventKeys.courseCodeKey};

        JSONObject params = AppHelper.buildJson(key, value);
        MlearningApplication.getInstance().handleEvent(QgEventKeys.courseDownloadEvent, params);
    }

    /**
     * Picks the largest 1024-based unit whose power fits the size and prints one optional decimal
     * with US separators. For example, 1536 gives log10(1536)/log10(1024) ≈ 1.06, which truncates
     * to group 1, and 1536/1024 = 1.5 prints as "1.5 kB". A size of 500 stays in group 0, giving
     * "500 B". Zero or negative sizes return "0" early, because log10 is undefined there.
     */
    private static String formatSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#", new DecimalFormatSymbols(Locale.US)).format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Builds the non-cancelable download dialog and wires its buttons, then acts on isFirst. With
     * isFirst true, it checks free space and, if there is room, goes straight to reporting the
     * download as successful, with no zip transfer. With isFirst false, it only shows the dialog,
     * so the user starts the transfer with the download button. The host activity must implement
     * ToggleListener, or the cast throws ClassCastException.
     */
    public void startDownload(boolean isFirst) {
        listener = ((ToggleListener) activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.download_size, null);
        progressBar = layout.findViewById(R.id.progressBardownload);
        // setIndeterminateTintList exists only from API 21. Color.parseColor throws on an empty or
        // malformed stored theme color, and the catch then falls back to the bundled purple.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR"))));
            } catch (Exception e) {
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.color_purple)));
            }
        }
        percentText = layout.findViewById(R.id.textpercent_download);
        TextView percentSize = layout.findViewById(R.id.course_size);
        progressLayout = layout.findViewById(R.id.cprogresslayoutdownload);
        downloadButton = layout.findViewById(R.id.download_file);
        MlearningUtils.applyThemeColor(activity, downloadButton);
        TextView cancelButton = layout.findViewById(R.id.cancle_download);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setView(layout);
        alertDialog.setCancelable(false);
        progressDialog = alertDialog.create();
        try {
            // Any parse failure for the sizes or the id lands in the outer catch and shows a
            // generic server error toast. Some fields may then stay unset, but the buttons are
            // still wired below.
            zipSize = Long.parseLong(course.getCourse_zip_Size());
            unzipSize = Long.parseLong(course.getCourse_unzip_Size());
            application = ((MlearningApplication) activity.getApplication());
            application.getSessionManager().open();
            courseCode = course.getCourse_code();
            courseId = Integer.parseInt(course.getCourse_id());
            courseTitle = course.getCourse_title();
            courseType = course.getCourse_type();
            // A zero zip size leaves the size label at its layout default, so no "0" size is
            // shown.
            if (zipSize != 0) {
                percentSize.setText("(" + activity.getString(R.string.course_size) + ": " + formatSize(zipSize) + ")");
            }
            if (null != progressDialog) {
                if (isFirst) {
                    freeSpace = getAvailableSpace("internal");
                    // The combined check decides the outcome. For example, a 100 MB zip and 300 MB
                    // of extracted content on a disk with 350 MB free fail because 400 MB is not
                    // less than 350 MB, so the no-space toast appears.
                    if (zipSize < freeSpace && unzipSize < freeSpace && (zipSize + unzipSize) < freeSpace) {
                        String url = ApiConstants.lpExportUrl + courseCode + "&download_stat=Success";
                        sendDownloadStatus(url, "Success");
                    } else {
                        AppPreferences.showToast(activity, activity.getString(R.string.no_space_message));
                    }
                } else {
                    progressDialog.show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(activity, activity.getString(R.string.server_wrong_msg), Toast.LENGTH_SHORT).show();
        }
        downloadButton.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                onDownloadClick();

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                cancelDownload();
            }
        });
    }

    /**
     * Starts a download only from the idle state and only with a network connection. The content
     * directory is resolved and free space rechecked at click time, because it may have changed
     * since the dialog opened. Once the network check passes, the button is disabled and the state
     * moves to 1 even when the space check fails. A later tap then does nothing until
     * cancelDownload resets the state.
     */
    private void onDownloadClick() {
        if (downloadState == 0) {
            if (AppHelper.isNetworkAvailable(activity)) {
                downloadDir = AppHelper.getLearningContentDir(activity);
                freeSpace = getAvailableSpace("internal");
                if (zipSize < freeSpace && unzipSize < freeSpace && (zipSize + unzipSize) < freeSpace) {
                    runDownloadTask();
                } else {
                    AppPreferences.showToast(activity, activity.getString(R.string.no_space_message));
                }
                disableDownloadButton();
                downloadState = 1;
            } else {
                enableDownloadButton();
                AppHelper.showErrorDialog(activity, activity.getString(R.string.internet_connect_error));
                downloadState = 0;
            }
        }
    }

    /**
     * The clickable flag, the enabled flag and the background are changed together, so the button
     * looks and behaves consistently. disableDownloadButton mirrors this with the filled
     * background.
     */
    private void enableDownloadButton() {
        downloadButton.setClickable(true);
        downloadButton.setEnabled(true);
        downloadButton.setBackground(activity.getResources().getDrawable(R.drawable.customborder_rounded_semi_circle_button));
    }

    private void disableDownloadButton() {
        downloadButton.setClickable(false);
        downloadButton.setEnabled(false);
        downloadButton.setBackground(activity.getResources().getDrawable(R.drawable.background_fill));
    }

    /**
     * Creates a fresh task on each call, because handleResponse can call this again after
     * refreshing the course. The URL is read from course at that moment, so a refreshed export URL
     * is used. The anonymous subclass sends the task's lifecycle hooks to the dialog widgets and
     * to handleResponse.
     */
    private void runDownloadTask() {
        String downloadUrl = course.getExport_url();
        downloadTask = new ZipDownloadTask(progressDialog, downloadDir, courseCode, zipSize, false, activity, progressBar) {
            @Override
            protected void onPostExecute(String o) {
                onDownloadComplete(o);
            }

            @Override
            protected void onProgressUpdate(String[] values) {
                updateProgress(values);
            }

            @Override
            protected void onPreExecute() {
                // The bar stays indeterminate until the first progress value arrives. Showing the
                // dialog here also covers the path where startDownload did not show it.
                progressBar.setIndeterminate(true);
                progressLayout.setVisibility(View.VISIBLE);
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }

            // values[0] is a whole-number percent as text. For example, "57" sets the bar to 57 of
            // 100 and the label to "57%". Anything at or above 100, such as "103", is shown as
            // "100%" on the label. A non-numeric value would throw NumberFormatException.
            protected void updateProgress(String... values) {
                if (progressBar != null) {
                    progressBar.setIndeterminate(false);
                    progressBar.setMax(100);
                    progressBar.setProgress(Integer.parseInt(values[0]));
                }
                if (percentText != null) {
                    if (Integer.parseInt(values[0]) >= 100) {
                        percentText.setText("100%");
                    } else {
                        percentText.setText(values[0] + "%");
                    }
                }
            }

            // Turns the bar back into a determinate one before the result string is interpreted by
            // handleResponse.
            protected void onDownloadComplete(String result) {
                progressBar.setIndeterminate(false);
                handleResponse(result);
            }
        };
        downloadTask.execute(downloadUrl);
    }

    /**
     * Returns to the idle state first, so the download button works again even if no task exists
     * yet. When a task exists, it is cancelled with interruption allowed. Any partial zip named
     * after the course code is then deleted from downloadDir. Finally, the dialog is closed and
     * the host is told through onToggled(true).
     */
    private void cancelDownload() {
        downloadState = 0;
        enableDownloadButton();
        if (downloadTask != null) {
            downloadTask.cancel(true);
            File f = new File(downloadDir, course.getCourse_code() + ".zip");
            boolean deleted = false;
            if (f.exists()) {
                deleted = f.delete();
                if (deleted) {
                    System.out.println("file Deleted :" + course.getCourse_code() + ".zip");
                } else {
                    System.out.println("file not Deleted :" + course.getCourse_code() + ".zip");
                }
            }
        }

        if (progressDialog != null)
            progressDialog.cancel();
        listener.onToggled(true);

    }

    /**
     * Compares the task result with three known messages. A finished file goes to
     * onDownloadSuccess, a cancelled one goes to onDownloadFailed, and an expired course leads to
     * a metadata refresh and a retry. Any other result only makes the button clickable again.
     */
    private void handleResponse(String result) {
        try {
            downloadButton.setClickable(true);
            if (result.equals(AppHelper.fileDownloadedMessage)) {
                onDownloadSuccess();
            } else if (result.equals(AppHelper.downloadCancelledMessage)) {
                onDownloadFailed();
            } else if (result.equals(AppHelper.courseExpiredMessage)) {
                // With retryCount starting at 3, the first expiry leaves 2 and retries, and the
                // second leaves 1 and retries. The third reaches 0, resets the count to 3, shows a
                // try-later toast, closes the dialog and notifies the host.
                retryCount--;
                if (retryCount == 0) {
                    retryCount = 3;
                    Toast.makeText(activity, R.string.pls_try_after_some_time, Toast.LENGTH_SHORT).show();
                    progressDialog.cancel();
                    listener.onToggled(true);
                } else {
                    // Refresh the course details and download again
                    String url = null;
                    // The URL is assigned only for these three host types, and all three use the
                    // same course-description endpoint, with the course id added below.
                    if (activity instanceof CourseDetailsActvity) {
                        url = ApiConstants.courseClickDescUrl;
                    } else if (activity instanceof AudioVideoBooksDescription) {
                        url = ApiConstants.courseClickDescUrl;
                    } else if (activity instanceof GamesDetailsActivity) {
                        url = ApiConstants.courseClickDescUrl;
                    }
                    try {
                        ApiInterface service =
                                RetrofitClient.createRetrofit().create(ApiInterface.class);
                        Call<JsonObject> call = service.getDataCommon(url + courseId);
                        // A Retrofit Call can be executed only once, so a clone is enqueued. The
                        // callback runs asynchronously after the request finishes.
                        Call<JsonObject> clonedCall = call.clone();
                        clonedCall.enqueue(new Callback<JsonObject>() {
                            @Override
                            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                if (response != null) {
                                    if (response.isSuccessful()) {
                                        String jsonDataResp = StringUtils.trimmed(response.body().toString());
                                        if (AppHelper.isValidString(jsonDataResp)) {
                                            JSONObject JSON_OBJECT = null;
                                            try {
                                                JSON_OBJECT = new JSONObject(jsonDataResp);

                                                if (AppHelper.isValidString(JSON_OBJECT.toString())) {
                                                    JSONObject json = JSON_OBJECT;
                                                    // Each field replaces the stored course value only
                                                    // when it is present and is neither empty nor the
                                                    // literal text "null". Missing values therefore keep
                                                    // what was loaded before, and runDownloadTask then
                                                    // reads the export URL from course.
                                                    if (json.has("course_zip_Size")) {
                                                        String zipSize = json.getString("course_zip_Size");
                                                        if (zipSize != null && !"null".equals(zipSize) && !"".equals(zipSize)) {
                                                            course.setCourse_zip_Size(zipSize);
                                                        }
                                                    }

                                                    if (json.has("course_unzip_Size")) {
                                                        String unzipSize = json.getString("course_unzip_Size");
                                                        if (unzipSize != null && !"null".equals(unzipSize) && !"".equals(unzipSize)) {
                                                            course.setCourse_unzip_Size(unzipSize);
                                                        }
                                                    }

                                                    if (json.has("Export_URL")) {
                                                        String exportURL = json.getString("Export_URL");
                                                        if (exportURL != null && !"null".equals(exportURL) && !"".equals(exportURL)) {
                                                            course.setExport_url(exportURL);
                                                        }
                                                    }
                                                    AppPreferences.hideProgressDialog(activity);
                                                    runDownloadTask();
                                                }
                                            } catch (JSONException e) {
                                                // A malformed refresh body only logs and hides the
                                                // progress indicator, so no retry is started in that
                                                // case.
                                                ThrowableExtension.printStackTrace(e);
                                                AppPreferences.hideProgressDialog(activity);
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<JsonObject> call, Throwable t) {
                                // The failure is classified and mapped to a user message. An empty
                                // mapping falls back to the generic "something wrong" text.
                                String errorMsg = ErrorMessages.getErrorMessage(ExceptionTypeResolver.classifyException(t, activity), MlearningApplication.getInstance());

                                if (!"".equals(errorMsg)) {
                                    AppHelper.showErrorDialog(activity, errorMsg);
                                } else {
                                    AppHelper.showErrorDialog(activity, activity.getString(R.string.something_wrong_msg));
                                }

                            }
                        });
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Runs after the zip has arrived. It drops the course from the trending list when it came from
     * there and hides the description view. Errors in that bookkeeping are logged so they do not
     * block the steps that follow. downloadCourseZip then processes the zip in downloadDir, and
     * its boolean result decides between reporting success and showing the no-space outcome.
     */
    private void onDownloadSuccess() {

        try {
            application.getSessionManager().open();
            if (courseCode != null) {
                PreferenceManager.getDefaultSharedPreferences(activity);
                if (courseType != null && "trending".equals(courseType)) {
                    application.getSessionManager().removeFromTrending(courseCode);
                }
                if (descriptionView != null) {
                    descriptionView.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }

        File dir = downloadDir;
        boolean isZipDownloaded = AppPreferences.downloadCourseZip(dir.getAbsolutePath(), courseCode, activity);
        if (isZipDownloaded) {

            String url = ApiConstants.lpExportUrl + courseCode + "&download_stat=Success";
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The status report runs only with a network connection. Games pass an empty response
            // type and the others pass "Success". sendDownloadStatus checks only for "fail", so
            // both go through the same content-saving path.
            if (AppHelper.isNetworkAvailable(activity)) {
                if (activity instanceof GamesDetailsActivity) {
                    sendDownloadStatus(url, "");
                } else {
                    sendDownloadStatus(url, "Success");
                }

            }
            // Audio, video and book hosts are also reset through the listener, in addition to the
            // status report.
            if (activity instanceof AudioVideoBooksDescription) {
                listener.onReset();
            }
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            listener.onToggled(true);
            AppPreferences.showToast(activity, activity.getString(R.string.no_space_message));
        }
    }

    /**
     * Sends the download status as a GET request and treats the reply as the course content to
     * store locally. The branch taken depends on the host type. The progress indicator shown here
     * is hidden in the finally block, in the non-success branch and in onFailure. It is not hidden
     * when the success body is empty, which only shows a toast.
     */
    private void sendDownloadStatus(String url, final String responseType) {
        try {
            ApiInterface service = RetrofitClient.createRetrofit().create(ApiInterface.class);
            AppPreferences.showProgressDialog(activity, "");
            Call<JsonObject> call = service.getDataCommon(url);
            Call<JsonObject> clonedCall = call.clone();
            clonedCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response != null && response.isSuccessful()) {
                        String jsonDataResp = StringUtils.trimmed(response.body().toString());
                        if (AppHelper.isValidString(jsonDataResp)) {

                            try {
                                // Both callers pass "Success" or "", so this test passes for both.
                                // Only a "fail" type would skip parsing and saving.
                                if (!"fail".equals(responseType)) {
                                    DatabaseContentPojo detailPojo =
                                            ContentParser.parseCourseContent(jsonDataResp, "");
                                    CourseDataSaver dataSaver = new CourseDataSaver();
                                    application = ((MlearningApplication) activity.getApplication());

                                    application.getSessionManager().open();
                                    if (activity instanceof CourseDetailsActvity) {
                                        application.getSessionManager().open();
                                        // Loads the lessons into the shared static list before
                                        // anything else. The delayed runnable below reads this
                                        // list to count modules and cards.
                                        lessons = application.getSessionManager().getLessonDetails(courseId, application);

                                        if (detailPojo.getCoursedisplayList() != null && detailPojo.getCoursedisplayList().size() > 0 && detailPojo.getCoursedisplayList().get(0).getAuthor() != null) {
                                            // An author flag of "Y" or "1" on the first display
                                            // entry deletes this course's completed-profile row.
                                            // The SQL is built by string concatenation using only
                                            // the numeric course id.
                                            if (detailPojo.getCoursedisplayList().get(0).getAuthor().equalsIgnoreCase("Y") || detailPojo.getCoursedisplayList().get(0).getAuthor().equalsIgnoreCase("1")) {
                                                String completedCurse = "DELETE FROM mlearning_completed_course_profile WHERE c_id = '" +
                                                        courseId + "'";
                                                application.getSessionManager().executeSql(completedCurse);
                                            }
                                        }

                                        // The "n" mode is used for regular courses and audio/video
                                        // books, while the games branch below saves with "g".
                                        dataSaver.saveCourseData(application, detailPojo, "n");

                                        final SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                                        int snooze = sharedPreferences.getInt("snooze_flash", 0);
                                        String startHr = sharedPreferences.getString("start_flash", null);
                                        String endHr = sharedPreferences.getString("end_flash", null);
                                        // Existing tracking rows for the course are deleted before
                                        // the settings are inserted, so each download leaves one
                                        // fresh settings entry. The start hour, end hour and
                                        // snooze value come from the app-private preferences,
                                        // where the hours may be null if they were never set.
                                        ArrayList<FlashCardTrackingPojo> listFlashCard = application.getSessionManager().getFlashCardTracking("" + courseId);
                                        if (listFlashCard != null && listFlashCard.size() > 0) {
                                            application.getSessionManager().deleteFlashCardTracking("" + courseId);
                                            application.getSessionManager().insertFlashCardSettings(courseId, startHr, endHr, snooze, detailPojo.getCoursecode(), courseTitle);
                                        } else {
                                            application.getSessionManager().insertFlashCardSettings(courseId, startHr, endHr, snooze, detailPojo.getCoursecode(), courseTitle);
                                        }

                                        CourseDescriptionDetailPojo pojo = new CourseDescriptionDetailPojo();
                                        application.getSessionManager().open();
                                        pojo = application.getSessionManager().getCourseDetail(courseId);
                                        pojo.setTotal_bookmarks("" + application.getSessionManager().getBookmarkCount(courseId));
                                        pojo.setTotal_notes("" + application.getSessionManager().getNotesCount(courseId));

                                        final Bundle bundle = new Bundle();
                                        bundle.putInt("childType", 0);
                                        // Any type other than "completed" becomes
                                        // "Ongoing_courses". A completed course ends up with the
                                        // course's own type value.
                                        if (courseType.equals("completed")) {
                                            bundle.putString("Course_type", "completed");
                                        } else {
                                            bundle.putString("Course_type", "Ongoing_courses");
                                        }
                                        if (courseType.equals("completed")) {
                                            bundle.putString("Course_type", course.getCourse_type());
                                        }
                                        bundle.putInt("Course_id", courseId);
                                        bundle.putString("from_activity", "from_courselist_activity");

                                        bundle.putSerializable(AppHelper.courseDetailRequestKey, pojo);
                                        // The one-second delay lets the saving work and the dialog
                                        // dismissal finish before the host is closed. Both the new
                                        // CourseDetailsActvity and the stored preferences receive
                                        // the course code, id, title and counts.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (activity != null) {
                                                    activity.finish();
                                                    Intent courseOverview = new Intent(activity, CourseDetailsActvity.class);
                                                    courseOverview.putExtras(bundle);
                                                    courseOverview.putExtra("status", "coursedetails");
                                                    courseOverview.putExtra("course_code", courseCode);
                                                    Bundle courseBundle = new Bundle();
                                                    courseBundle.putString("course_code", courseCode);
                                                    courseBundle.putString("course_title", courseTitle);
                                                    courseBundle.putString(AppHelper.contentTypeKey, courseType);
                                                    courseBundle.putInt("course_id", courseId);
                                                    courseBundle.putString("course_image", course.getCourse_image());
                                                    courseBundle.putString(AppHelper.moreInfoKey, course.getCourse_description());
                                                    courseBundle.putInt(AppHelper.modulesKey, lessons.size());
                                                    courseBundle.putString(AppHelper.ratingKey, course.getCourse_rating());
                                                    totalCards = 0;

                                                    // The card total adds each lesson's card count and
                                                    // skips entries whose text is the literal "null".
                                                    // For example, "5", "null" and "7" give 12. Any
                                                    // other non-numeric value would throw inside the
                                                    // runnable.
                                                    for (int i = 0; i < lessons.size(); i++) {
                                                        CourseLessonDetailsPojo lessonPojo = lessons.get(i);
                                                        if (!"null".equals((lessonPojo.getLesson_cards()))) {
                                                            totalCards = totalCards + Integer.parseInt(lessonPojo.getLesson_cards());
                                                        }
                                                    }
                                                    courseBundle.putInt(AppHelper.modulesSettingsKey, lessons.size());
                                                    courseBundle.putInt("avgvalue_settings", totalCards);
                                                    Context ctx1 = activity;
                                                    String name1 = activity.getPackageName();
                                                    SharedPreferences sharedPreferences = ctx1.getSharedPreferences(name1, Context.MODE_PRIVATE);
                                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                                    editor.putString("course_code", courseCode);
                                                    editor.putString("course_id", "" + courseId);
                                                    editor.putInt("avgvalue_settings", totalCards);
                                                    editor.putString("coursenameSettings", courseTitle);
                                                    editor.putInt(AppHelper.modulesSettingsKey, lessons.size());
                                                    editor.apply();
                                                    courseOverview.putExtra("courseDetailspage", "courseDetailspage");
                                                    courseOverview.putExtra("isFromExport", true);
                                                    courseOverview.putExtra("courseTitle", courseTitle);
                                                    courseOverview.putExtras(courseBundle);
                                                    courseOverview.putExtra(AppHelper.openFirstModuleKey, true);
                                                    activity.startActivity(courseOverview);
                                                    // The application is switched to offline mode after
                                                    // the activity is started, so the restarted screen
                                                    // runs from the downloaded content.
                                                    application.setOffline(true);
                                                    activity.finish();
                                                }
                                            }
                                        }, 1000);
                                    } else if (activity instanceof AudioVideoBooksDescription) {
                                        // Audio, video and book content is saved like a course.
                                        // The description record is then merged with the
                                        // book-specific fields and forced to the "Ongoing_courses"
                                        // type before the screen is reopened.
                                        dataSaver.saveCourseData(application, detailPojo, "n");
                                        CourseDescriptionDetailPojo pojo = new CourseDescriptionDetailPojo();
                                        application.getSessionManager().open();
                                        pojo = application.getSessionManager().getCourseDetail(courseId);
                                        AddressSettingsPojo addressSettingsPojo = application.getSessionManager().getAudioVideoBookDetails(courseId);
                                        pojo.setAvbTitle(addressSettingsPojo.getTitle());
                                        pojo.setAvbAuthor(addressSettingsPojo.getAuthor());
                                        pojo.setAvbPrice(addressSettingsPojo.getPrice());
                                        pojo.setAvbDesc(addressSettingsPojo.getDescription());
                                        pojo.setAvbImage(pojo.getCourse_image_full());
                                        pojo.setAvbFileName(addressSettingsPojo.getFileName());
                                        pojo.setAvbFormatType(addressSettingsPojo.getFormatType());
                                        pojo.setAvbVehicleType(addressSettingsPojo.getVehicleType());

                                        final Bundle bundle = new Bundle();
                                        pojo.setCourse_type("Ongoing_courses");
                                        bundle.putSerializable(AppHelper.courseDetailRequestKey, pojo);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Context ctx = activity;
                                                String name = activity.getPackageName();
                                                SharedPreferences sharedPreferences = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                editor.putString("course_code", courseCode);
                                                editor.putString("course_id", "" + courseId);
                                                // These items count as one module with no cards,
                                                // which is why fixed values are stored here instead
                                                // of counting lessons.
                                                editor.putInt("avgvalue_settings", 0);
                                                editor.putString("coursenameSettings", courseTitle);
                                                editor.putInt(AppHelper.modulesSettingsKey, 1);
                                                editor.apply();
                                                if (activity != null) {
                                                    activity.finish();
                                                    Intent intent = new Intent(activity, AudioVideoBooksDescription.class);
                                                    intent.putExtras(bundle);
                                                    activity.startActivity(intent);
                                                    activity.finish();
                                                }
                                            }
                                        }, 1000);
                                    } else if (activity instanceof GamesDetailsActivity) {
                                        // Game content is saved in "g" mode. After the same
                                        // one-second delay, the game module screen is opened with
                                        // the id as a string, plus the code and name.
                                        CourseDataSaver dataSaver1 = new CourseDataSaver();
                                        dataSaver1.saveCourseData(application, detailPojo, "g");
                                        application.getSessionManager().open();
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent intent = new Intent(activity, GameContentModuleActivitry.class);
                                                intent.putExtra("course_id", "" + courseId);
                                                intent.putExtra("course_code", courseCode);
                                                intent.putExtra("course_name", courseTitle);
                                                activity.startActivity(intent);
                                                activity.finish();

                                            }
                                        }, 1000);

                                    }

                                }
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            } finally {
                                AppPreferences.hideProgressDialog(activity);
                            }
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.something_wrong_msg),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        AppPreferences.hideProgressDialog(activity);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    AppPreferences.hideProgressDialog(activity);
                    String errorMsg = ErrorMessages.getErrorMessage(ExceptionTypeResolver.classifyException(t, activity), MlearningApplication.getInstance());

                    if (!"".equals(errorMsg)) {
                        AppHelper.showErrorDialog(activity, errorMsg);
                    } else {
                        AppHelper.showErrorDialog(activity, activity.getString(R.string.something_wrong_msg));
                    }
                }
            });

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Deletes only the zip matching this course's code from the content directory. listFiles can
     * return null, and the NullPointerException that follows is caught and logged. The host
     * activity is then restarted with its original intent, so the screen starts fresh. The failure
     * toast is shown last.
     */
    private void onDownloadFailed() {
        File downloadDirectory = AppHelper.getLearningContentDir(activity);
        if (downloadDirectory.exists()) {
            try {
                File[] listFiles = downloadDirectory.listFiles();
                if (listFiles.length != 0) {
                    for (int j = 0; j < listFiles.length; j++) {
                        if (listFiles[j].getName().equals(courseCode + ".zip")) {
                            listFiles[j].delete();
                        }
                    }
                }
            } catch (NullPointerException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        Intent i = activity.getIntent();
        activity.finish();
        activity.startActivity(i);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        showToast(activity.getString(R.string.File_Download_Fail));
    }

    /**
     * On the first call toast is null, so getView throws and the catch creates a new toast. Later
     * calls replace the text only while the earlier toast is still on screen, and then show it.
     */
    private void showToast(String message) {
        try {
            if (toast.getView().isShown()) {
                toast.setText(message);
            }
        } catch (Exception e) {
            toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.show();
        }
    }

    /**
     * Free bytes equal available blocks times block size. For example, 1000 blocks of 4096 bytes
     * give 4,096,000. Only the types "internal" (the data directory) and "external" (external
     * storage) are mapped. The result is also written to the freeSpace field.
     */
    private Long getAvailableSpace(String type) {
        File path = null;
        switch (type) {
            case "external":
                path = Environment.getExternalStorageDirectory();
                break;
            case "internal":
                path = Environment.getDataDirectory();
                break;
        }

        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        freeSpace = availableBlocks * blockSize;

        return freeSpace;
    }
}
