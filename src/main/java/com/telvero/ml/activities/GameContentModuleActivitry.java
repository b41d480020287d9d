/*
 * Hosts an HTML game stored in the app's learning-content directory inside a full-screen WebView
 * and turns the page's results into course completion records. The page talks back by navigating
 * to URLs that start with "js"; their JSON either sets the screen orientation or carries a score,
 * which handleResult stores. finishCourseFlow then writes the completed-course record. Depending
 * on the network and the redo flag, it starts the sync service, whose reply arrives in onResult
 * and leads on to fetchRemoteAnalytics, the analytics screen or the review screen. Foreground time
 * between onResume and onPause is collected as learning-hour spans and written to the session
 * database on each pause.
 */
package com.telvero.ml.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.GaEventKeys;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.dbpojo.ContactPojo;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ContentParser;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.pojo.AnalyticsPojo;
import com.telvero.ml.pojo.CompletedCourseDetailspojo;
import com.telvero.ml.pojo.CourseDescriptionDetailPojo;
import com.telvero.ml.pojo.LearningHourBean;
import com.telvero.ml.pojo.PointsBreakupsInnerPojo;
import com.telvero.ml.pojo.PopupWindowPojo;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.services.LearningHourDataSyncService;
import com.telvero.ml.snippet.ContentFetchTask;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.CourseDatabase;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.utils.ResultRelay;
import com.telvero.ml.view.MCTextView;

import java.io.File;
import java.net.URI;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ResultRelay.ResultListener so the sync services started here can report back through
 * syncReceiver into onResult.
 */
public final class GameContentModuleActivitry extends BaseActivity implements ResultRelay.ResultListener {
    private WebView webView;
    private ImageView backButton;
    private int cardNumber;
    /**
     * moduleId and lessonName are filled in onCreate from the game-module record's getMobile and
     * getEmail values and are only passed on to the notes screen.
     */
    private String moduleId, lessonName, courseType;
    /**
     * Taken from the intent extra "completed"; the value "completed" makes finishCourseFlow close
     * the screen without recording anything.
     */
    private String completedFlag;
    /**
     * Last URL handed to loadContent, with spaces already encoded as %20.
     */
    String url = "";
    private String contentUrl;
    /**
     * Entries that onPopupItemClick looks up by position; only the notes entry triggers an action.
     */
    private List<PopupWindowPojo> popupItems = new ArrayList<PopupWindowPojo>();
    private PopupWindow popupWindow;
    private Activity activity;
    private String courseId;
    private String courseCode;
    private String courseName;
    /**
     * Created by showRedoDialog; the redo options and the do-not-post confirmation dismiss it, so
     * it has to exist before those handlers run.
     */
    public Dialog redoDialog;
    private MlearningApplication application;
    /**
     * When true, finishCourseFlow closes the screen while online instead of starting a sync; the
     * redo-course option resets it to false.
     */
    private boolean redoPending = false;
    /**
     * Receives results from the sync services; it is built in onCreate with a Handler on the main
     * thread, so onResult runs on that thread.
     */
    public ResultRelay syncReceiver;
    /**
     * Counts re-syncs after a points mismatch in fetchRemoteAnalytics; one retry is allowed, then
     * the review screen opens.
     */
    private int syncRetries = 0;
    /**
     * Guards openAnalyticsScreen so the analytics screen and its points update happen at most once
     * per activity instance.
     */
    private boolean analyticsPending = true;
    /**
     * Start of the current timed span in epoch milliseconds; set on resume and moved forward after
     * each recorded span.
     */
    private long sessionStart;
    /**
     * Spans waiting to be written; saveSession replaces this list with a fresh one after inserting
     * it.
     */
    private ArrayList<LearningHourBean> learningHours;
    private boolean toolbarVisible = false;
    private GestureDetector gestureDetector = null;
    /**
     * Written by isCompletedInDb and read straight after it in finishCourseFlow.
     */
    private boolean courseCompleted;
    /**
     * The same application object as application; saveSession and the points check in
     * fetchRemoteAnalytics use this reference.
     */
    private MlearningApplication mainApp;

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_content_layout);
        mainApp = (MlearningApplication) getApplication();
        activity = this;
        // The receiver is created before the try block, so it exists even when the database or
        // intent steps below throw.
        syncReceiver = new ResultRelay(new Handler());
        syncReceiver.setListener(this);
        // Starts with an empty span list so the first onPause has a list to add to.
        initLearningHours();
        try {
            application = (MlearningApplication) getApplication();
            application.getSessionManager().openWritableDatabase();
            webView = (WebView) findViewById(R.id.smallflashcard_image);
            Intent intent = getIntent();
            // Course id, code, completed flag and name all come from the launching intent; without
            // an intent they stay null.
            if (intent != null) {
                courseId = intent.getStringExtra("course_id");
                courseCode = intent.getStringExtra("course_code");
                completedFlag = intent.getStringExtra("completed");
                courseName = intent.getStringExtra("course_name");
            }
            // initToolbar has to run before hideSystemUi, because hideSystemUi hides the action
            // bar that initToolbar installs with setSupportActionBar.
            initToolbar();
            hideSystemUi();
            // Closing stops the page audio and finishes directly, without going through
            // finishCourseFlow, so no completion is recorded on this path.
            findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameContentModuleActivitry.this.stopAudio2();
                    finish();
                }
            });
            ContactPojo modules = application.getSessionManager().getGameModule(
                    courseId);
            String moduleName = modules.getName();

            // An unnamed module cannot be located on disk, so the user sees the game error and the
            // screen is asked to close.
            if (moduleName == null || "".equals(moduleName)) {
                Toast.makeText(getApplicationContext(), R.string.game_error, Toast.LENGTH_SHORT).show();
                finish();
            }
            contentUrl = MessageFormat
                    .format("file:///" + AppHelper.getLearningContentDir(this).getAbsolutePath() + "/{0}/" + moduleName,
                            courseCode);

            moduleId = modules.getMobile();
            lessonName = modules.getEmail();
            loadContent(contentUrl, webView);
            // getCoursePath returns a slash-separated path whose second segment replaces the
            // intent's course name; for example, "cat/Safety Basics" gives "Safety Basics". This
            // runs after initToolbar, so the title keeps the intent's name while the onResume
            // events use this value.
            String dbCourseName = application.getSessionManager().getCoursePath(
                    Integer.parseInt(courseId));
            if (AppHelper.isValidString(dbCourseName))
                courseName = dbCourseName.split("\\/")[1];
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // A cleared FULLSCREEN bit means the status bar has come back, for example after a swipe
        // from the edge, so full screen is entered again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {

                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    MlearningUtils.enterFullScreen(GameContentModuleActivitry.this);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Starting the span here pairs with recordLearningHour in onPause, so only foreground time
        // is counted.
        sessionStart = nowMillis();
        MlearningApplication.getInstance().trackScreenView(GaEventKeys.gameDetailsLabel + "-");
        JSONObject jsonObject = AppHelper.buildJson(
                new String[]{QgEventKeys.courseWareKey, QgEventKeys.courseCodeKey},
                new String[]{courseName, courseCode});
        MlearningApplication.getInstance().handleEvent(QgEventKeys.cardScreen, jsonObject);
        super.onResume();
        // While the static syncFlag is true, every resume shows the redo dialog; the redo-course,
        // public-post and confirmed do-not-post choices clear it.
        if (MlearningApplication.syncFlag) {
            showRedoDialog();
        }
        // Pairs with stopAudio2 in onPause; the page's resumeAudio function is called through a
        // javascript: URL.
        resumeAudio2();
        applyBackIcon(backButton);
    }

    @Override
    public void onBackPressed() {
        // The back key runs the completion flow, unlike the toolbar back button and the close
        // button, which simply finish.
        exitLesson();
    }

    /**
     * Load the WebUrl to the WebView
     */
    private void loadContent(String URL, WebView webView) {

        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Cache and history are cleared so each load, including the reload after a configuration
        // change, reads the files from disk and back navigation cannot reach an older page.
        webView.clearCache(true);
        webView.clearHistory();
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
        }

        // A page opening a new window gets a bare WebView handed back through the transport
        // message; returning true tells the WebView the window was created, but the new view is
        // not added to this layout.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture,
                                          Message resultMsg) {
                WebView newWebView = new WebView(view.getContext());
                newWebView.setWebViewClient(new WebViewClient());
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

            // Progress runs from 0 to 100 and is scaled to the 0 to 10000 range of
            // Activity.setProgress; at 100 the title goes back to the app name.
            public void onProgressChanged(WebView view, int progress) {
                activity.setTitle(R.string.loading);
                activity.setProgress(progress * 100);
                if (progress == 100) {
                    activity.setTitle(com.comviva.palmleaf.R.string.app_name);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            // This is the page-to-app channel. A URL starting with "js" is consumed by returning
            // true, and the text after its first three characters is parsed as JSON; for example,
            // js:{"Orientation":"2"} selects landscape. Any other URL returns false, and the
            // WebView loads it normally.
            public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {

                System.out.println("AM INSIDE OVERRIDED URL: " + newUrl);
                if (newUrl.startsWith("js")) {
                    String JSON = newUrl.substring(3);
                    System.out.println("JSON is : " + JSON);
                    if (AppHelper.isValidString(JSON)) {
                        try {
                            JSONObject obj = new JSONObject(JSON);
                            if (obj.has("Orientation")) {
                                // The value is read as a string and parsed: "1" gives portrait,
                                // "2" gives landscape, and any other number keeps the current
                                // orientation. A non-numeric value throws into the catch below.
                                int orientation = Integer.parseInt(obj.optString("Orientation", "0"));
                                switch (orientation) {
                                    case 1:
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        break;
                                    case 2:
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                // Without an Orientation key, the JSON is treated as a result and
                                // applied only if no score is saved for this course yet, so
                                // repeated result messages are ignored.
                                application.getSessionManager().openWritableDatabase();
                                if (!application.getSessionManager().isScoreSaved(courseId)) {
                                    handleResult(JSON);
                                }
                                application.getSessionManager().finishTransaction();

                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);

                        }
                    }

                    return true;
                }

                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {

            }
        });
        try {
            url = URL;
            // Only spaces are encoded, so "My Game" becomes "My%20Game"; URI.getPath decodes it
            // back for the File check. A name with other characters URI.create rejects throws into
            // the catch.
            url = url.replaceAll(" ", "%20");
            File modulefile = new File(URI.create(url).getPath());
            TextView filenotfound = (TextView) findViewById(R.id.filenotfound_tv);
            // When the file is missing, an empty URL is loaded and the not-found text keeps
            // whatever visibility the layout gives it.
            if (modulefile.exists()) {
                filenotfound.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(url);
            } else {
                webView.loadUrl("");
                webView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);

        }
    }

    private void stopAudio2() {

        // Relies on the game page defining a global stopAudio function; the call is made by
        // loading a javascript: URL.
        webView.loadUrl("javascript:stopAudio();");
    }

    private void resumeAudio2() {
        webView.loadUrl("javascript:resumeAudio();");
    }

    /**
     * Invoked from Javascript
     *
     * @param JSON {"score":"70","completed":"true"}
     */
    protected void handleResult(String JSON) {
        String score;
        try {
            JSONObject jsonObj = new JSONObject(JSON);

            String res;
            if (jsonObj != null) {
                score = "";
                // A blank score stays "", which later counts as 0 in the threshold check.
                if (jsonObj.has("score")) {
                    String scoreObj = jsonObj.getString("score");
                    if (AppHelper.isValidString(scoreObj))
                        score = scoreObj;

                }
                if (jsonObj.has("completed")) {

                    res = jsonObj.getString("completed");

                    // The score is read again here without the blank check, so a present but blank
                    // score is stored as given.
                    if (jsonObj.has("score"))
                        score = jsonObj.getString("score");

                    if (AppHelper.isValidString(res)) {
                        // Only "true", in any case, records completion; another non-blank value
                        // shows the game message, and a value isValidString rejects does nothing.
                        if (res.equalsIgnoreCase("true")) {

                            Log.d("toast came", score);
                            // Score, completed flag "yes", completion date and the points breakup
                            // are written before the threshold check, so they remain even when the
                            // pass mark is missed.
                            application.getSessionManager().updateScore(courseId,
                                    score);
                            application.getSessionManager().updateCompletedFlag(courseId,
                                    "yes");

                            SimpleDateFormat sdf = AppHelper.getDateFormat();
                            String currentDateandTime = sdf.format(new Date());
                            application.getSessionManager().updateCompletedDate(courseId,
                                    currentDateandTime);
                            PointsBreakupsInnerPojo breakupsInnerPojo = new PointsBreakupsInnerPojo();
                            breakupsInnerPojo.setCourse_id("" + courseId);
                            breakupsInnerPojo.setCourse_code(courseCode);
                            breakupsInnerPojo.setPoints("" + score);
                            application.getSessionManager().insertPointsBreakup(breakupsInnerPojo);

                            String scoringThresohld = application.getSessionManager().getScoringThreshold("" + courseId);
                            int scoringThrs = 0;
                            if (AppHelper.isValidString(scoringThresohld)) {
                                scoringThrs = Integer.parseInt(scoringThresohld);
                            }
                            int scoringScore = 0;
                            if (AppHelper.isValidString(score)) {
                                scoringScore = Integer.parseInt(score);
                            }
                            // Pass mark is the course's max score times the threshold percent over
                            // 100; for example, max 50 and threshold 60 give 30, so a score of 29
                            // is marked not reached and 30 continues the flow.
                            int validationScore = Math.round(application.getSessionManager().getMaxScore(courseId) * scoringThrs / 100);

                            // A threshold that is missing, blank or 0, or a max score of 0, gives
                            // a pass mark of 0, and the flow continues without a score check.
                            if (validationScore > 0) {
                                if (scoringScore < validationScore) {
                                    // Below the pass mark, the screen stays open and no sync
                                    // starts.
                                    application.getSessionManager().markScoreNotReached(courseId);
                                } else {
                                    finishCourseFlow();
                                }
                            } else {
                                finishCourseFlow();
                            }
                        } else {
                            AppHelper.showErrorDialog(this, getString(R.string.game_msg));
                        }
                    }
                } else {
                    // JSON without a "completed" key is answered with the game message dialog.
                    AppHelper.showErrorDialog(this, getString(R.string.game_msg));
                }
            }
        } catch (Exception e) {
            // Bad JSON or a non-numeric score or threshold ends here, and any writes already made
            // are kept.
            ThrowableExtension.printStackTrace(e);

        }

    }

    public void exitLesson() {
        // Sets the static connectedFlag before the completion flow; the back key and the toolbar
        // home item both come through here.
        MlearningApplication.connectedFlag = true;
        finishCourseFlow();
    }

    /**
     * Decides how the screen ends. A launch marked "completed" just closes. A course whose stored
     * flag is "yes" gets its completed record and then syncs, opens offline analytics or closes.
     * Anything else closes.
     */
    private void finishCourseFlow() {

        if ("completed".equals(completedFlag)) {
            finish();
        } else if ("yes".equals(application.getSessionManager()
                .getCompletedFlag(courseId))) {
            // The completed-on date here is the time this flow runs, which can differ from the
            // date handleResult stored.
            Calendar calendar = Calendar.getInstance();

            String completedDate = "";
            try {
                SimpleDateFormat sdf = AppHelper.getDateFormat();
                Date compDate = calendar.getTime();
                completedDate = sdf.format(compDate).toString();

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);

            }
            CompletedCourseDetailspojo completedCourseDetailspojo = new CompletedCourseDetailspojo();
            completedCourseDetailspojo.setCourseid(courseId);
            completedCourseDetailspojo.setCoursecode(courseCode);
            completedCourseDetailspojo.setCompletedon(completedDate);
            // Uses a separate CourseDatabase instance; the finally block ends its transaction even
            // when a step throws.
            CourseDatabase db = null;
            try {
                db = new CourseDatabase(getApplicationContext());
                db.openWritableDatabase();
                CourseDescriptionDetailPojo LocalCourseDetailsPojo = db
                        .getCourseDetail(Integer.valueOf(Integer
                                .parseInt(courseId)));
                if (LocalCourseDetailsPojo != null) {
                    completedCourseDetailspojo.setCoursetitle(LocalCourseDetailsPojo
                            .getCourse_title());
                    completedCourseDetailspojo.setCourse_image(LocalCourseDetailsPojo
                            .getCourse_image());
                    completedCourseDetailspojo.setCourse_image_full(LocalCourseDetailsPojo
                            .getCourse_image_full());
                    // Points earned is stored as "100" whenever local course details exist,
                    // whatever the score was.
                    completedCourseDetailspojo.setPointsearnedoutof("100");

                }

                db.saveCompletedCourse(completedCourseDetailspojo);
                /**
                 * below method is used for update course table flag
                 */
                db.markCourseProgressComplete(courseId);


            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (db != null) {
                    db.finishTransaction();
                }
            }
            // Only a course the session database does not yet report as completed goes on to
            // saving the date and syncing; otherwise the screen just closes.
            courseCompleted = isCompletedInDb(Integer.parseInt(courseId));
            if (!courseCompleted) {
                try {
                    saveCompletionDate(courseId);
                    // Online, a sync starts unless a redo is pending, in which case the screen
                    // closes. Offline, the analytics screen opens with empty data.
                    if (AppHelper.isNetworkAvailable(this)) {

                        if (!redoPending) {
                            syncLearningData();
                        } else {
                            finish();
                        }
                    } else {
                        openOfflineAnalytics();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    application.getSessionManager().finishTransaction();
                }
            } else {
                finish();
            }
        } else
            finish();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("ACTIVITY", "ON SAVE INSTANCESTATE");
        loadContent(contentUrl, webView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after super so its resources are released; it cannot be used
        // after this point.
        webView.destroy();
    }

    private void saveCompletionDate(String courseId) {

        CourseDatabase db = null;
        try {
            // Passes the current formatted date to updateCompleteDateTimespent through a fresh
            // CourseDatabase instance.
            String completeDate = AppHelper.getDateFormat().format(new Date());
            db = new CourseDatabase(this);
            db.openWritableDatabase();
            db.updateCompleteDateTimespent(courseId, completeDate);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            db.finishTransaction();
        }

    }

    private void openOfflineAnalytics() {
        // Opens the analytics screen with an empty AnalyticsPojo and is_offline true, then records
        // the points update with blank values and today's date. This activity is not finished, so
        // back returns here.
        Intent analyticsIntent = new Intent(this.getApplicationContext(),
                AnalyticsActivity.class);
        analyticsIntent.putExtra("pojo_data", new AnalyticsPojo());
        analyticsIntent.putExtra("course_id", courseId);
        analyticsIntent.putExtra("course_name", courseName);
        analyticsIntent.putExtra("course_code", courseCode);
        analyticsIntent.putExtra(AppHelper.vehicleCodeKey, "GAMES");
        analyticsIntent.putExtra("is_offline", true);
        analyticsIntent.putExtra(AppHelper.notificationStatusKey, "fromGameModule");
        startActivity(analyticsIntent);
        try {
            application.getSessionManager().openWritableDatabase();
            application.getSessionManager().updatePoints("", "", CourseDatabase.formatDate(new Date()), Integer.parseInt(courseId));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            application.getSessionManager().finishTransaction();
        }
    }

    /**
     * Returns the field, so if the lookup throws, the caller gets the previous courseCompleted
     * value.
     */
    private boolean isCompletedInDb(int cid) {
        try {
            application.getSessionManager().openWritableDatabase();
            courseCompleted = application.getSessionManager().isCourseCompleted(cid);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            application.getSessionManager().finishTransaction();
        }
        return courseCompleted;
    }

    @Override
    public void onPause() {
        // Audio stops and the current span is saved on every pause, including before finish and
        // before another screen opens.
        super.onPause();
        stopAudio2();
        saveSession();
    }

    /**
     * Closes the open span, inserts all pending spans, then starts an empty list so the same spans
     * are not inserted twice.
     */
    private void saveSession() {
        recordLearningHour();
        mainApp.getSessionManager().openWritableDatabase();
        mainApp.getSessionManager().insertLearningHours(learningHours);
        initLearningHours();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar home item runs the same completion flow as the back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                exitLesson();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only the notes entry acts. Notes open when getNotesFlag returns a valid string; otherwise a
     * toast says notes are not available, using the completed-courses text when
     * countCompletedCourses is above 0. A bad position or non-numeric course id is caught and
     * logged.
     */
    public void onPopupItemClick(int position) {

        try {
            if (R.drawable.btn_my_notes_small_p == popupItems.get(position)
                    .getmImageResourseID()) {
                int cId = Integer.parseInt(courseId);
                String noted = "";
                int course_id_value = 0;
                try {
                    application.getSessionManager().openWritableDatabase();
                    course_id_value = application.getSessionManager().countCompletedCourses(
                            cId);
                    noted = application.getSessionManager().getNotesFlag(
                            Integer.parseInt(courseId));
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    application.getSessionManager().finishTransaction();
                }
                if (AppHelper.isValidString(noted)) {
                    Intent intent = new Intent(this, MakeANoteActivity.class);
                    intent.putExtra("lesson_name", lessonName);
                    intent.putExtra("course_id", "" + cId);
                    intent.putExtra("Card_no", "" + cardNumber);
                    intent.putExtra("Module_id", moduleId);
                    intent.putExtra("coursetype", courseType);
                    intent.putExtra("Previous_activity", "CompletedCourseModulesActivity");
                    startActivity(intent);
                    overridePendingTransition(R.anim.rotate_rightin, R.anim.rotate_rightout);
                } else {
                    if (course_id_value > 0) {
                        Toast.makeText(this,
                                getString(R.string.user_doesnot_writenote_for_completedcourses),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this,
                                getString(R.string.user_doesnot_writenote_for_completed_module),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                // The popup is dismissed only after the notes entry; other entries leave it open.
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    protected void syncLearningData() {
        // Shows a progress dialog and starts the sync service with this activity's receiver and
        // type 334, the value onResult's switch matches to continue with the learning-hour sync.
        AppPreferences.showProgressDialog(activity, "");
        AppHelper.startSyncService(activity, syncReceiver, courseId, false,
                334);
    }

    public void openWriteReview() {
        // Opens the review screen without a back button and finishes this activity, which ends
        // every path that reaches here.
        Intent writeReviewIntent = new Intent(this,
                WriteReviewActivity.class);
        writeReviewIntent.putExtra("hide_back_button", true);
        writeReviewIntent.putExtra("course_code", courseCode);
        writeReviewIntent
                .putExtra("course_id", "" + courseId);
        writeReviewIntent.putExtra("from_review",
                "gamesdetails");
        startActivity(writeReviewIntent);
        finish();
    }

    /**
     * Downloads the course analytics and compares server points with local points. With local 40
     * and server 40, the analytics screen opens. With 40 and 35, the first mismatch raises
     * syncRetries from 0 to 1 and syncs again, and a second mismatch opens the review screen.
     */
    protected void fetchRemoteAnalytics(final String courseId) {

        String companyUrl = AppPreferences.getUserCompanyUrl(MlearningApplication.getAppContext());
        // Request URL is the company base URL, then the analytics path, then the course id; spaces
        // are encoded before the task runs.
        String url = companyUrl + ApiConstants.analyticsUrl + courseId;

        try {

            ContentFetchTask task = new ContentFetchTask(this, StringUtils.encodeSpaces(url)) {

                @Override
                protected void onPostExecute(Object result) {
                    handleResponse((String) result);
                }

                @Override
                protected void onPreExecute() {
                    AppPreferences.showProgressDialog(GameContentModuleActivitry.this, "");

                }

                protected void handleResponse(String response) {

                    // A null trimmed response, or one without "Success", only hides the progress
                    // dialog and leaves the screen as it is.
                    String json = StringUtils.trimmed(response);

                    AppPreferences.hideProgressDialog(GameContentModuleActivitry.this);

                    if (json != null) {
                        AnalyticsPojo data = new AnalyticsPojo();

                        if (json.contains("Success")) {
                            data = ContentParser.parseAnalytics(json);
                            int points = mainApp.getSessionManager()
                                    .getCoursePoints(courseId);
                            int serverPoints = Integer.parseInt(data.getUser_points());

                            if (points == serverPoints) {
                                openAnalyticsScreen(data);
                            } else {
                                if (syncRetries != 1) {
                                    syncRetries++;
                                    syncLearningData();
                                } else {
                                    openWriteReview();
                                }

                            }

                        }

                    }
                }


            };
            task.execute();

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);

        }
    }

    protected void openAnalyticsScreen(AnalyticsPojo data) {
        // The flag is cleared first, so a second sync round that reaches this point does not open
        // a second analytics screen.
        if (analyticsPending) {
            analyticsPending = false;
            Intent analyticsIntent = new Intent(this.getApplicationContext(),
                    AnalyticsActivity.class);
            analyticsIntent.putExtra("pojo_data", data);
            analyticsIntent.putExtra("course_id", courseId);
            analyticsIntent.putExtra("course_name", courseName);
            analyticsIntent.putExtra("course_code", courseCode);
            analyticsIntent.putExtra(AppHelper.vehicleCodeKey, "GAMES");
            analyticsIntent.putExtra(AppHelper.notificationStatusKey, "fromGameModule");
            startActivity(analyticsIntent);
            try {
                application.getSessionManager().openWritableDatabase();
                application.getSessionManager().updatePoints("", "", CourseDatabase.formatDate(new Date()), Integer.parseInt(courseId));
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                application.getSessionManager().finishTransaction();
            }

        }
    }

    public void showRedoDialog() {

        // The redo-modules option is greyed out and has no listener; the other three options share
        // RedoOptionClickListener. The dialog cannot be cancelled, so one of those options has to
        // be chosen.
        redoDialog = new Dialog(this);
        redoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        redoDialog.setContentView(R.layout.redo_dialog_layout);
        LinearLayout redoModulesLayout = (LinearLayout) redoDialog
                .findViewById(R.id.redo_modules_layout);
        LinearLayout redoCourseLayout = (LinearLayout) redoDialog.findViewById(R.id.redo_course_layout);
        LinearLayout publicPostLayout = (LinearLayout) redoDialog.findViewById(R.id.public_post_layout);
        LinearLayout donotPostLayout = (LinearLayout) redoDialog.findViewById(R.id.donot_post_layout);
        redoModulesLayout.setOnClickListener(null);
        redoModulesLayout.setBackgroundColor(getResources().getColor(R.color.gray));
        redoCourseLayout.setOnClickListener(new RedoOptionClickListener());
        publicPostLayout.setOnClickListener(new RedoOptionClickListener());
        donotPostLayout.setOnClickListener(new RedoOptionClickListener());
        redoDialog.setCanceledOnTouchOutside(false);
        redoDialog.setCancelable(false);
        redoDialog.show();
    }

    public void showDoNotPostDialog() {

        // Confirmation for the do-not-post option; No closes only this dialog and leaves the redo
        // dialog open.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.do_not_post_dialog);
        Button yesButton = (Button) dialog.findViewById(R.id.btnyes);
        Button noButton = (Button) dialog.findViewById(R.id.btnno);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records do-not-post locally, asks the server to hide the score when online, and
                // clears syncFlag so later resumes do not show the redo dialog again.
                application.getSessionManager().setDoNotPost(courseId + "");
                if (AppHelper.isNetworkAvailable(GameContentModuleActivitry.this)) {
                    sendModuleReset();
                }
                MlearningApplication.syncFlag = false;
                dialog.dismiss();
                redoDialog.dismiss();
                finishCourseFlow();
                // The review opens here only where the completion flow just closed the screen; a
                // flow that syncs or opens analytics leads to the review from there.
                if (isFinishing()) {
                    openWriteReview();
                }
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Fills courseRedoUrl's placeholders with flag, course id, skip and 0, and sends the request
     * asynchronously through Retrofit; only a failure reaches the user, as an error dialog.
     */
    public void sendCourseResult(String flag, String skip) {

        String url;
        url = MessageFormat.format(ApiConstants.courseRedoUrl, new Object[]{flag,
                courseId, skip, 0});

        try {
            if (AppHelper.isNetworkAvailable(activity)) {
                ApiInterface apiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);
                Call<JsonObject> responseBodyCall = apiInterface.getDataCommon(url);
                // The call is cloned and the clone is enqueued; Retrofit on Android delivers
                // callbacks on the main thread, which allows the error dialogs below.
                Call<JsonObject> clone = responseBodyCall.clone();
                clone.enqueue(new Callback<JsonObject>() {

                    @Override
                    public void onResponse(Call<JsonObject> call,
                                           Response<JsonObject> response) {
                        String json = null;
                        if (response != null && response.isSuccessful()) {
                            json = StringUtils.trimmed(response.body().toString());
                            if (AppHelper.isValidString(json)) {

                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        String errorType = ExceptionTypeResolver
                                .classifyException(t, activity);
                        String mErrorCodefromJSON = ErrorMessages.getErrorMessage(errorType, MlearningApplication.getInstance());
                        // An empty message from ErrorMessages falls back to the generic
                        // something-wrong text.
                        if (!"".equals(mErrorCodefromJSON)) {
                            AppHelper.showErrorDialog(activity, mErrorCodefromJSON);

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
     * Same request and error handling as sendCourseResult, but built from hideCourseScoreUrl with
     * the course code.
     */
    public void sendModuleReset() {

        String url;
        url = MessageFormat.format(ApiConstants.hideCourseScoreUrl, new Object[]{courseCode});

        try {
            if (AppHelper.isNetworkAvailable(activity)) {
                ApiInterface apiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);
                Call<JsonObject> responseBodyCall = apiInterface.getDataCommon(url);
                Call<JsonObject> clone = responseBodyCall.clone();
                clone.enqueue(new Callback<JsonObject>() {

                    @Override
                    public void onResponse(Call<JsonObject> call,
                                           Response<JsonObject> response) {
                        String json = null;
                        if (response != null && response.isSuccessful()) {
                            json = StringUtils.trimmed(response.body().toString());
                            if (AppHelper.isValidString(json)) {

                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        String errorType = ExceptionTypeResolver
                                .classifyException(t, activity);
                        String mErrorCodefromJSON = ErrorMessages.getErrorMessage(errorType, MlearningApplication.getInstance());
                        if (!"".equals(mErrorCodefromJSON)) {
                            AppHelper.showErrorDialog(activity, mErrorCodefromJSON);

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
     * Handles the enabled redo-dialog options; every instance behaves the same and switches on the
     * clicked view's id.
     */
    public class RedoOptionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.redo_course_layout:
                    // Redo marks the course locally, notifies the server when online, and clears
                    // redoPending so finishCourseFlow may start a sync.
                    application.getSessionManager().setRedoCourse(courseId);
                    if (AppHelper.isNetworkAvailable(GameContentModuleActivitry.this)) {
                        sendCourseResult("course", "");
                    }
                    MlearningApplication.syncFlag = false;
                    redoDialog.dismiss();
                    redoPending = false;
                    finishCourseFlow();

                    break;
                case R.id.public_post_layout:
                    // Public post is only recorded locally before the completion flow runs.
                    application.getSessionManager().setPublicPost(courseId + "");
                    MlearningApplication.syncFlag = false;
                    redoDialog.dismiss();
                    finishCourseFlow();

                    break;
                case R.id.donot_post_layout:
                    // Do-not-post asks for confirmation first; the redo dialog stays open until
                    // Yes is pressed.
                    showDoNotPostDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Save learning hours as courseid,modid starttime and endtime
     */
    private void recordLearningHour() {
        long now = nowMillis();
        // Spans of 1000 ms or less are dropped, but sessionStart still moves to now. For example,
        // resume at 10000 and pause at 10800 adds nothing, while a pause at 12500 adds the span
        // 10000 to 12500.
        if (now - sessionStart > 1000) {
            LearningHourBean event = new LearningHourBean();
            event.setCourseCode(courseCode);
            event.setCourseId(courseId);
            event.setModuleId("-99");
            event.setLpItemId("-99");
            event.setStartTime(sessionStart + "");
            event.setEndTime(now + "");
            learningHours.add(event);
        }
        sessionStart = now;
    }

    private long nowMillis() {
        return System.currentTimeMillis();
    }

    private void initLearningHours() {
        learningHours = new ArrayList<LearningHourBean>();
    }

    @Override
    public void onResult(int resultCode, Bundle resultData) {
        boolean syncResult = resultData
                .getBoolean("fromLearningService");
        int syncType = resultData.getInt("syncType");
        switch (syncType) {
            case 334:
                boolean dataSynced = resultData.getBoolean("dataSynced");
                if (dataSynced) {
                    // Pending spans are saved first so the learning-hour sync includes the time up
                    // to this moment.
                    saveSession();
                    Intent intent = new Intent(this,
                            LearningHourDataSyncService.class);
                    intent.putExtra("receiverTagLearning",
                            syncReceiver);
                    intent.putExtra("courseId", courseId);
                    startService(intent);
                } else {
                    openOfflineAnalytics();
                }
        }

        if (syncResult) {
            AppPreferences.hideProgressDialog(activity);
            if (AppHelper.isNetworkAvailable(activity)) {
                fetchRemoteAnalytics(courseId);

            } else {
                openOfflineAnalytics();
            }

        }
    }

    private void initToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbarVisible = true;
        backButton = (ImageView) toolbar.findViewById(R.id.backBtn);
        MCTextView title_tv = (MCTextView) toolbar.findViewById(R.id
                .title_bar);
        // The title shows courseName as known at this point, which is the intent's value.
        title_tv.setText(courseName);

        TextView toolbarActionView = (TextView) toolbar.findViewById(R.id.toolbar_action);
        toolbarActionView.setVisibility(View.GONE);

        // The toolbar back button stops audio and finishes directly, skipping the completion flow,
        // like the close button.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameContentModuleActivitry.this.stopAudio2();
                finish();
            }
        });
        MlearningUtils.applyThemeColor(activity, toolbar);
    }

    private void hideSystemUi() {
        // IMMERSIVE without sticky lets a swipe bring the bars back; the visibility listener set
        // in onCreate then re-enters full screen.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE      // Do not shrink activity height on toggle
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION       // Draw over navigation bar in lower window area
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN            // Do not shrink activity width on toggle
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION              // Hide navigation bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE                    // Stay hidden on system UI show (keyboard)
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);                 // Hide status bar

        // The action bar is hidden too, so the game page fills the whole screen.
        getSupportActionBar().hide();
        toolbarVisible = false;
    }

}
