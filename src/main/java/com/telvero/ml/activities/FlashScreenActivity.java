/*
 * Shows one flash card full screen, even over the lock screen. It wakes the device, vibrates,
 * loads the card's local HTML into a WebView and records the card as viewed and completed in the
 * local database. The page reports answers through a JavaScript bridge registered as "Android",
 * and its callbacks fill shared fields (currentQuestion, selectedAnswer, feedback, dragAnswers,
 * earnedPoints, the point counters) that submitAnswer then evaluates. Evaluation leads to result
 * dialogs, progress and points writes through the application's session manager, and a sync
 * service whose outcome comes back through onResult. loadContent must run before any bridge
 * callback, and a callback must fill the fields before submitAnswer reads them.
 */
package com.telvero.ml.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.Vibrator;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.bookaudiovideo.InteractiveVideoActivity;
import com.telvero.ml.bookaudiovideo.VideoPlayerActivity;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.GaEventKeys;
import com.telvero.ml.common.IntentKeys;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.customviews.ObservableWebView;
import com.telvero.ml.dbpojo.LessonProgressPojo;
import com.telvero.ml.dbpojo.MessagePojo;
import com.telvero.ml.dbpojo.ParcelableRecord;
import com.telvero.ml.dbpojo.ProfileRecordPojo;
import com.telvero.ml.dbpojo.ProfileSummary;
import com.telvero.ml.dbpojo.ProgressPojo;
import com.telvero.ml.discussionforum.AddPostActivity;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ContentParser;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.pojo.AnalyticsPojo;
import com.telvero.ml.pojo.CardShareGroupListPojo;
import com.telvero.ml.pojo.CompletedCourseDetailspojo;
import com.telvero.ml.pojo.CourseDescriptionDetailPojo;
import com.telvero.ml.pojo.PointsBreakupsInnerPojo;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.snippet.ContentFetchTask;
import com.telvero.ml.ui.CourseClickListener;
import com.telvero.ml.utilites.AssetCopier;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.CourseDatabase;
import com.telvero.ml.utils.EncryptedImageManager;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.utils.ParcelHelper;
import com.telvero.ml.utils.ResultRelay;
import com.telvero.ml.utils.SwipeTouchListener;
import com.telvero.ml.view.MCTextViewRegular;

import java.io.File;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class FlashScreenActivity extends BaseActivity implements
        ResultRelay.ResultListener {

    private String moduleName = "";
    private String courseCode = "";
    private String courseName = "";
    private String moduleCode = "";
    private String dragAnswers = "";
    /**
     * Set to true after a swipe on which the rendered content was taller than the view. The next
     * swipe that finds the content fitting skips saveProgress once and clears the flag. Later
     * fitting swipes save again on each swipe.
     */
    public boolean isBottomReached = false;
    ObservableWebView webView;
    private ParcelableRecord trackingDetails;
    private ImageView likeImageView;
    MessagePojo cardIdentifier;
    private EncryptedImageManager contentLoader;
    private String contentPath;
    /**
     * earnedPoints starts as "0" and is replaced by the score of the option picked in a
     * single-choice card. Several methods parse it with Integer.parseInt, so it must stay numeric
     * or be guarded as it is in loadContent and submitAnswer.
     */
    String layoutType, earnedPoints = "0", selectedAnswer = "";
    /**
     * Reuses ProgressPojo's fields as a card key: total holds the course id, completed the card
     * id, score the module id and comment the content path. loadContent replaces it, and
     * saveProgress reads it.
     */
    ProgressPojo cardPojo = new ProgressPojo();
    private String basePath;
    private MCTextViewRegular goToCourseButton;
    SharedPreferences preferences;
    ArrayList<ProgressPojo> cardList = new ArrayList<ProgressPojo>();
    String pendingData = null;
    Vibrator vibrator;
    public ResultRelay syncManager;
    /**
     * Filled by showQuestionResultDialog from the correct and wrong answer tallies and shown as
     * percentages.
     */
    private double wrongPercent, rightPercent, totalPoints;
    private String correctPoints, wrongPoints;
    String questionText = "";
    String feedback = "";
    public ProfileRecordPojo currentQuestion;
    private Toast toast;
    /**
     * Written only by evaluateChoice and read by showQuestionResultDialog to choose the
     * right-answer or wrong-answer banner.
     */
    private boolean isCorrectAttempt;
    /**
     * Holds "c" for correct or "w" for wrong. The partial outcomes store a third value, and
     * showResponseBranchDialog treats any value other than "c" or "w" as partially correct.
     */
    private String notFoundUrl, resultFlag;
    boolean isCourseCompleted = false;
    int attemptCount = 0;
    /**
     * True when the database reports this card as answered correctly. loadContent then disables
     * the quiz options on the page and re-saves the card's progress.
     */
    boolean isCompletedCard;
    /**
     * Gates the pictureorhotspot branch of the bridge so that only the first tap after a load or a
     * dialog choice is evaluated. Both buttons of the response dialog set it back to true.
     */
    boolean isFirstAttempt = true;
    /**
     * Option count read from the database in loadContent and passed to disableQuizOptions. It is
     * also parsed as an integer after each page load for most layouts.
     */
    String sequenceNumber = "0";
    private Activity activity;
    MlearningApplication app;
    /**
     * Kept as a field so that onResume can tell whether the redo dialog is still showing, and so
     * that the do-not-post confirmation can dismiss it.
     */
    public Dialog redoDialog;

    /**
     * True once the card has an answer in the database. When true, sharing is refused,
     * saveProgress writes nothing, the go-to-course button is hidden and loadContent disables
     * options on the page.
     */
    boolean isLocked;
    String cardPath;
    private String correctOption;
    private String correctAnswer;
    String explanation = "";
    TextView notFoundText;
    private String correctAnswerValue;
    private LinearLayout resultLayout;
    /**
     * First segment of the course's "code/title" string. It selects the document folder, builds
     * the image manager, and is sent with points, analytics and review data.
     */
    String programCode;
    int courseId;
    private String courseTitle;
    private String cardData;

    /**
     * Stores status "102" for the card, then looks up the course title. If the lookup throws, the
     * title keeps its earlier value and the course still opens. The app is marked offline, the
     * ongoing course opens through CourseClickListener, and this screen finishes.
     */
    private void openOngoingCourse() {
        saveTrackingEvent("102");
        try {
            app.getSessionManager().openWritableDatabase();
            courseTitle = app.getSessionManager().getVehicleType(courseId + "");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        app.setOffline(true);
        CourseClickListener clickListener = new CourseClickListener(this, app, courseCode);
        clickListener.openCourse(courseId + "", courseTitle, "Ongoing_courses");
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The Handler binds to the main thread's looper, so results posted by the sync service
        // reach onResult on the UI thread.
        syncManager = new ResultRelay(new Handler());
        syncManager.setListener(this);
        setContentView(R.layout.flash_screen);
        app = (MlearningApplication) getApplication();
        // permitAll lifts StrictMode's disk and network checks for this thread. The database calls
        // below and in the click handlers run on the UI thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        notFoundText = (TextView) findViewById(R.id.filenotfound_tv);
        try {

            preferences = getSharedPreferences(getPackageName(),
                    Context.MODE_PRIVATE);
            // These flags let the card appear over the keyguard and switch the screen on, so it
            // shows when it fires while the phone is locked.
            this.getWindow()
                    .addFlags(
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                                    | WindowManager.LayoutParams.FLAG_FULLSCREEN);
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 1000 milliseconds each time the screen is created.
            vibrator.vibrate(1000);
            app = (MlearningApplication) getApplication();
            webView = (ObservableWebView) findViewById(R.id.display_webview);
            LinearLayout snoozeLayout = (LinearLayout) findViewById(R.id.snooze);
            RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
            goToCourseButton = (MCTextViewRegular) findViewById(R.id.go_to_course);
            MlearningUtils.applyThemeColor(activity, headerLayout);
            MlearningUtils.applyThemeColor(activity, (View) goToCourseButton);
            likeImageView = (ImageView) findViewById(R.id.like_imageview);
            findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            goToCourseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOngoingCourse();
                }
            });
            likeImageView.setTag("like_flashcard");
            LinearLayout shareLayout = (LinearLayout) findViewById(R.id.share);
            // The share button is hidden only when both the forum and the peer-update features are
            // off. With either on, showShareDialog decides which option to show.
            if (AppPreferences.getPrefInt("DISCUSSIONFORUM_STATUS") == 0
                    && AppPreferences.getPrefInt("PEER_UPDATES_STATUS") == 0) {
                shareLayout.setVisibility(View.GONE);
            } else {
                shareLayout.setVisibility(View.VISIBLE);
            }
            // The tracking details arrive as a marshalled Parcel byte array in the intent, not as
            // a Parcelable extra, and ParcelHelper rebuilds them with the record's CREATOR.
            trackingDetails = ParcelHelper.unmarshall(getIntent().getByteArrayExtra("trackingdetails"), ParcelableRecord.CREATOR);
            notFoundUrl = "file:///android_asset/filenot_found.html";

            // The session manager returns the course as "code/title". Only the part before the
            // first slash is kept. Without a slash programCode stays null, which then reaches
            // EncryptedImageManager and getDocumentPath.
            String courseCodeAndTitle = app.getSessionManager().getCourseCodeAndTitle(trackingDetails.getCategoryId());

            if (courseCodeAndTitle.contains("/")) {
                String split[] = courseCodeAndTitle.split("/");

                if (split.length > 0) {
                    programCode = split[0];
                }
            }
            contentLoader = new EncryptedImageManager(programCode, app);
            basePath = AppPreferences.getDocumentPath(FlashScreenActivity.this,
                    programCode);
            AppPreferences
                    .logInfo("Data Phone state activity", "Phone state activity"
                            + trackingDetails.getCategoryId());
            if (trackingDetails != null) {
                courseId = trackingDetails.getCategoryId();
            }
            // The record's code is stored as the card's progress date-time through saveCardData,
            // but only when AppHelper reports it as a valid string.
            cardData = trackingDetails.getCode();
            saveCardData();
            loadcoursenames();

            AppPreferences.logInfo("ALl tracking details ", "" + trackingDetails);
            shareLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isLocked) {
                        Toast.makeText(
                                activity,
                                getString(R.string.sharing_assesment_card_isnot_allowed),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        showShareDialog();
                    }

                }
            });
            snoozeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    saveTrackingEvent("101");
                    showSnoozeDialog();
                }
            });
            // Swipes measure whether the page fits in the view. The rendered height is the content
            // height times the scale, floored. For example, 500 at scale 2.0 gives 1000; with a
            // view 999 high the difference is 1, which counts as fitting on API 19 and later
            // (tolerance 2) but not on older devices (tolerance 0). Both swipe directions apply
            // the same rule.
            webView.setOnTouchListener(new SwipeTouchListener() {
                @Override
                public void swipeLeft() {
                    super.swipeLeft();
                    int heightCalculation = (int) Math.floor(webView.getContentHeight()
                            * webView.getScale());
                    int webViewHeight = webView.getHeight();
                    int diff = heightCalculation - webViewHeight;
                    if (Build.VERSION.SDK_INT >= 19) {
                        if (diff <= 2) {
                            if (!isBottomReached) {

                                saveProgress();
                            }
                            isBottomReached = false;
                        } else {
                            isBottomReached = true;
                        }
                    } else {
                        if (diff <= 0) {
                            if (!isBottomReached) {
                                saveProgress();
                            }
                            isBottomReached = false;
                        } else {
                            isBottomReached = true;
                        }
                    }

                }

                @Override
                public void swipeRight() {
                    super.swipeRight();
                    int heightCalculation = (int) Math.floor(webView.getContentHeight()
                            * webView.getScale());
                    int webViewHeight = webView.getHeight();
                    int diff = heightCalculation - webViewHeight;
                    if (Build.VERSION.SDK_INT >= 19) {
                        if (diff <= 2) {
                            if (!isBottomReached) {
                                saveProgress();
                            }
                            isBottomReached = false;
                        } else {
                            isBottomReached = true;
                        }
                    } else {
                        if (diff <= 0) {
                            if (!isBottomReached) {
                                saveProgress();
                            }
                            isBottomReached = false;
                        } else {
                            isBottomReached = true;
                        }
                    }

                }

                @Override
                public boolean onTouch(View v, MotionEvent event) {


                    // Below API 19 the wide viewport setting is applied again on every touch
                    // before the swipe detector sees the event.
                    if (Build.VERSION.SDK_INT < 19) {
                        webView.getSettings().setUseWideViewPort(true);
                    }

                    return super.onTouch(v, event);

                }
            });

            MessagePojo identifier = new MessagePojo(trackingDetails.getSortOrder(),
                    trackingDetails.getUnitId(), trackingDetails.getImageUrl());
            ProgressPojo pojo = new ProgressPojo();
            pojo.setTotal(trackingDetails.getCategoryId());// Set course id
            pojo.setCompleted(trackingDetails.getUnitId());// Set card id
            pojo.setScore(trackingDetails.getSortOrder());// Set module id
            pojo.setComment(trackingDetails.getImageUrl());// Set path
            String courseTitleStr = app.getSessionManager().getCourseTitle(
                    String.valueOf(trackingDetails.getCategoryId()));
            if (courseTitleStr != null && !courseTitleStr.equals("")) {
                MCTextViewRegular courseTitle = (MCTextViewRegular) findViewById(R.id.course_title);
                courseTitle.setText(courseTitleStr);
            }

            // Loads the card page and sets isLocked, isCompletedCard and the other card state.
            // Everything after this line that reads those fields depends on it having run.
            loadContent(trackingDetails.getImageUrl(), webView, pojo, identifier);

        } catch (Exception e) {
            // Any exception during setup is only printed. The progress save and status write below
            // still run with whatever state was set before the failure.
            ThrowableExtension.printStackTrace(e);
        }
        // Runs on every open, so viewing a card already marks it completed and updates course and
        // module progress, unless loadContent found the card answered.
        saveProgress();
        // Records status "101" for this card on each creation. The snooze button stores the same
        // code again before its dialog.
        saveTrackingEvent("101");
        if (isLocked) {
            goToCourseButton.setVisibility(View.GONE);
        }
    }

    /**
     * To show image onclick of hotspot image.
     */
    protected void showImagePopup() {

        // Opened from the page's action button on "pictureorhotspot_row" cards. The dialog cannot
        // be cancelled by touch or back, so its close button is the only way out, and closing also
        // completes the card through completeCard.
        View view = LayoutInflater.from(activity).inflate(
                R.layout.picturehotspot_row_popup, null);
        final ImageView imageView = (ImageView) view
                .findViewById(R.id.imageview);
        ImageView closeButton = (ImageView) view.findViewById(R.id.btn_close);
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            completeCard(cardIdentifier.getCardId());
                        }
                    });

                }
            }
        });

        dialog.setView(view);
        dialog.getWindow().getAttributes().gravity = 17;
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The display width and height are passed as the upper bounds for sizing the image from
        // contentPath inside the dialog.
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        float maxWidth = display.getWidth();
        float maxHeight = display.getHeight();
        AppHelper.showImageInDialog(activity, contentPath, imageView, dialog, maxWidth, maxHeight);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The event JSON pairs the four keys with the four values by position, using the course
        // title looked up by programCode, the course code, the module id and the category id.
        String courseTitle = app.getSessionManager().getCourseTitle2(programCode);
        JSONObject jsonObject = AppHelper.buildJson(new String[]{QgEventKeys.courseWareKey, QgEventKeys.courseCodeKey, QgEventKeys.moduleIdKey, QgEventKeys.cardIdKey}, new String[]{courseTitle, courseCode, trackingDetails.getSortOrder() + "", String.valueOf(trackingDetails.getCategoryId())});
        MlearningApplication.getInstance().handleEvent(QgEventKeys.flashcardScreen, jsonObject);

        // A resume while the global sync flag is set builds a new redo dialog and replaces the
        // field, unless the current one is still showing.
        if (MlearningApplication.syncFlag && (redoDialog == null || !redoDialog.isShowing())) {
            showRedoDialog();
        }
    }

    /**
     * Builds a fresh non-cancellable dialog with four themed options. Each option gets its own
     * RedoOptionClickListener, which switches on the clicked view's id. The dialog closes only
     * through an option, or through the do-not-post confirmation's yes button.
     */
    public void showRedoDialog() {
        redoDialog = new Dialog(activity);
        redoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        redoDialog.setContentView(R.layout.redo_dialog_layout);
        View view = redoDialog.findViewById(R.id.top_bar_dialog);
        MlearningUtils.applyThemeColor(activity, view);
        LinearLayout redoModuleLayout = (LinearLayout) redoDialog.findViewById(R.id.redo_modules_layout);
        MlearningUtils.applyThemeColor(activity, redoModuleLayout);
        LinearLayout redoCourseLayout = (LinearLayout) redoDialog.findViewById(R.id.redo_course_layout);
        MlearningUtils.applyThemeColor(activity, redoCourseLayout);
        LinearLayout publicPostLayout = (LinearLayout) redoDialog.findViewById(R.id.public_post_layout);
        MlearningUtils.applyThemeColor(activity, publicPostLayout);
        LinearLayout donotPublishLayout = (LinearLayout) redoDialog.findViewById(R.id.donot_post_layout);
        MlearningUtils.applyThemeColor(activity, donotPublishLayout);
        redoModuleLayout.setOnClickListener(new RedoOptionClickListener());
        redoCourseLayout.setOnClickListener(new RedoOptionClickListener());
        publicPostLayout.setOnClickListener(new RedoOptionClickListener());
        donotPublishLayout.setOnClickListener(new RedoOptionClickListener());
        redoDialog.setCanceledOnTouchOutside(false);
        redoDialog.setCancelable(false);
        redoDialog.show();
    }

    public class RedoOptionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Every branch except do-not-post clears the global sync flag, so onResume and
            // onBackPressed stop blocking, then dismisses the dialog and checks whether the
            // write-review screen should open.
            switch (v.getId()) {
                // Redo modules resets each module that is below the threshold locally, whether or
                // not the network is available, and joins their ids. For ["3","7"] the loop builds
                // "3,7," and the trailing comma is cut to "3,7". An empty list gives "". The
                // server is told only when the device is online.
                case R.id.redo_modules_layout:
                    String moduleId = "";
                    ArrayList<String> moduleList = app.getSessionManager().getBelowThresholdIds(String.valueOf(courseId));
                    if (moduleList != null && moduleList.size() > 0) {
                        for (String id : moduleList) {
                            app.getSessionManager().resetCourseItem(String.valueOf(courseId), id, activity);
                            moduleId = moduleId + id + ",";
                        }
                    }

                    String id = moduleId.isEmpty() ? "" : moduleId.substring(0, moduleId.length() - 1);
                    if (AppHelper.isNetworkAvailable(activity)) {
                        uploadCourseData("module", id);
                    }
                    MlearningApplication.syncFlag = false;
                    redoDialog.dismiss();
                    openWriteReview();
                    break;
                // Redo course resets the local course only when the network is available, so
                // offline both the reset and the upload are skipped, yet the dialog still closes.
                case R.id.redo_course_layout:
                    if (AppHelper.isNetworkAvailable(activity)) {
                        app.getSessionManager().resetCourse(String.valueOf(courseId));
                        uploadCourseData("course", "");
                    }
                    MlearningApplication.syncFlag = false;
                    redoDialog.dismiss();
                    openWriteReview();
                    break;
                // Public post clears the below-threshold marks locally for each module and sends
                // nothing to the server.
                case R.id.public_post_layout:
                    ArrayList<String> courseList = app.getSessionManager().getBelowThresholdIds(String.valueOf(courseId));
                    if (courseList != null && courseList.size() > 0) {
                        for (String id1 : courseList) {
                            app.getSessionManager().clearBelowThreshold(courseId + "", id1);
                        }
                    }
                    MlearningApplication.syncFlag = false;
                    redoDialog.dismiss();
                    openWriteReview();
                    break;
                case R.id.donot_post_layout:
                    showDoNotPostDialog();
                    break;
            }
        }
    }

    /**
     * Yes resets the course points, asks the server to hide the course score when online, clears
     * the sync flag and closes both this dialog and the redo dialog. No closes only this
     * confirmation, so the redo dialog stays open for another choice.
     */
    public void showDoNotPostDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.do_not_post_dialog);
        View view = dialog.findViewById(R.id.top_bar_dialog);
        MlearningUtils.applyThemeColor(activity, view);
        Button yes = (Button) dialog.findViewById(R.id.btnyes);
        Button no = (Button) dialog.findViewById(R.id.btnno);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.getSessionManager().resetCoursePoints(courseId + "");
                if (AppHelper.isNetworkAvailable(activity)) {
                    uploadCourseCompletion();
                }
                MlearningApplication.syncFlag = false;
                dialog.dismiss();
                redoDialog.dismiss();
                openWriteReview();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * MessageFormat fills the URL pattern's numbered placeholders by index with the redo type, the
     * course id and the comma-separated item ids. A clone of the call is enqueued, so the request
     * runs on Retrofit's background threads and the callbacks report back asynchronously.
     */
    public void uploadCourseData(String redoType, String itemIds) {

        String baseUrl = ApiConstants.courseRedoUrl;
        Object[] params = {redoType, String.valueOf(courseId), itemIds};
        try {
            if (AppHelper.isNetworkAvailable(activity)) {
                ApiInterface apiService = RetrofitClient.createRetrofit().create(ApiInterface.class);
                Call<JsonObject> call = apiService.getDataCommon(MessageFormat.format(baseUrl, params));
                Call<JsonObject> cloneCall = call.clone();
                cloneCall.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response != null) {
                            if (response.isSuccessful()) {
                                final String jsonData = StringUtils.trimmed(response.body().toString());


                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {

                        String errorMessage = "";
                        // A failure is classified by exception type and mapped to a message. When
                        // no mapped message exists, a generic error is shown instead.
                        String exType = ExceptionTypeResolver.classifyException(t, activity);
                        MlearningApplication ctx = MlearningApplication.getInstance();
                        errorMessage = ErrorMessages.getErrorMessage(exType, ctx);
                        if (!"".equals(errorMessage)) {
                            AppHelper.showErrorDialog(activity, errorMessage);
                        } else {
                            AppHelper.showErrorDialog(activity, getString(R.string.something_wrong_msg));
                        }
                    }
                });

            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Sends the hide-score request with programCode as the only URL placeholder value. It reports
     * failures in the same way as uploadCourseData.
     */
    public void uploadCourseCompletion() {

        String baseUrl = ApiConstants.hideCourseScoreUrl;
        Object[] params = {programCode};
        try {
            if (AppHelper.isNetworkAvailable(activity)) {
                ApiInterface apiService = RetrofitClient.createRetrofit().create(ApiInterface.class);
                Call<JsonObject> call = apiService.getDataCommon(MessageFormat.format(baseUrl, params));
                Call<JsonObject> cloneCall = call.clone();
                cloneCall.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response != null) {
                            if (response.isSuccessful()) {
                                final String jsonData = StringUtils.trimmed(response.body().toString());


                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {

                        String errorMessage = "";
                        String exType = ExceptionTypeResolver.classifyException(t, activity);
                        MlearningApplication ctx = MlearningApplication.getInstance();
                        errorMessage = ErrorMessages.getErrorMessage(exType, ctx);
                        if (!"".equals(errorMessage)) {
                            AppHelper.showErrorDialog(activity, errorMessage);
                        } else {
                            AppHelper.showErrorDialog(activity, getString(R.string.something_wrong_msg));
                        }
                    }
                });

            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * To show share dialog onclick of share button
     */
    protected void showShareDialog() {
        // Each share option is shown only when its feature status is exactly 1. Either option is
        // tinted green with white text as it is tapped, before it acts, and both close the dialog
        // afterwards.
        final Dialog shareDialog = new Dialog(activity);
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareDialog.setContentView(R.layout.share_dialog_layout);
        RelativeLayout topBarLayout = (RelativeLayout) shareDialog.findViewById(R.id.top_bar_dialog);
        MlearningUtils.applyThemeColor(activity, topBarLayout);
        final TextView shareToForum = (TextView) shareDialog.findViewById(R.id.share_to_forum);
        final TextView recommendToPeer = (TextView) shareDialog.findViewById(R.id.recomended_to_peer);

        if (AppPreferences.getPrefInt("DISCUSSIONFORUM_STATUS") == 1) {
            shareToForum.setVisibility(View.VISIBLE);
        } else {
            shareToForum.setVisibility(View.GONE);
        }

        if (AppPreferences.getPrefInt("PEER_UPDATES_STATUS") == 1) {
            recommendToPeer.setVisibility(View.VISIBLE);
        } else {
            recommendToPeer.setVisibility(View.GONE);
        }
        shareToForum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToForum.setBackgroundColor(getResources().getColor(R.color.course_module_green));
                shareToForum.setTextColor(getResources().getColor(R.color.white_two));
                MlearningApplication.getInstance().trackEvent(GaEventKeys.addForumPostScreen, GaEventKeys.addCardPostEvent);
                // The forum post screen receives the course and module names from loadcoursenames
                // together with the course, module and card ids. Offline, only a toast is shown.
                if (AppHelper.isNetworkAvailable(getApplicationContext())) {
                    Intent i = new Intent(getApplicationContext(), AddPostActivity.class);
                    i.putExtra("ACTIVITY_MODE", "mode_add_post");
                    i.putExtra("from_activity", "fromCard");
                    i.putExtra("course_name", courseName);
                    i.putExtra("module_name", moduleName);
                    i.putExtra("course_id", String.valueOf(courseId));
                    i.putExtra("Module_id", String.valueOf(trackingDetails.getSortOrder()));
                    i.putExtra("Card_no", String.valueOf(trackingDetails.getUnitId()));
                    startActivity(i);
                } else {
                    Toast.makeText(getApplicationContext(), activity.getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();
                }
                shareDialog.dismiss();
            }
        });

        recommendToPeer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recommendToPeer.setBackgroundColor(getResources().getColor(R.color.course_module_green));
                recommendToPeer.setTextColor(getResources().getColor(R.color.white_two));
                shareCard(String.valueOf(courseId), String.valueOf(trackingDetails.getSortOrder()), trackingDetails.getUnitId());
                shareDialog.dismiss();
            }
        });
        shareDialog.show();
    }

    /**
     * To get the peers on the shared post
     *
     * @param courseId is the course id of the post
     * @param moduleId is the Module id of the post
     * @param cardId   is the card id of the post
     */
    protected void shareCard(final String courseId, final String moduleId, final int cardId) {

        // Fetches the group members for the course and shows a progress dialog that both callbacks
        // hide. A body without "Success" in it, or without a non-empty course_visibility, ends
        // with no message. A private course gets a toast. Otherwise the parsed member list opens
        // CardShareActivity, or an empty list gets a toast.
        if (AppHelper.isNetworkAvailable(activity)) {
            String url = ApiConstants.groupMembersUrl + courseId;
            AppPreferences.showProgressDialog(activity, "");
            Call<JsonObject> call = RetrofitClient.createRetrofit().create(ApiInterface.class).getDataCommon(url);
            call.clone().enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    AppPreferences.hideProgressDialog(activity);
                    if (response != null) {
                        if (response.isSuccessful()) {
                            final String jsonData = StringUtils.trimmed(response.body().toString());
                            if (jsonData.contains("Success")) {

                                // private course check
                                try {
                                    JSONObject obj = new JSONObject(jsonData);
                                    if (obj != null) {
                                        if (obj.has("course_visibility")) {
                                            String visibility = obj.getString("course_visibility");
                                            if (AppHelper.isValidString(visibility)) {
                                                if (visibility.equalsIgnoreCase("private")) {
                                                    Toast.makeText(activity, getString(R.string.course_private_donot_shared), Toast.LENGTH_SHORT).show();
                                                } else {
                                                    ArrayList<CardShareGroupListPojo> groupMemberList = new ArrayList<>();
                                                    groupMemberList = ContentParser.parseGroupMembers(jsonData);

                                                    if (groupMemberList != null && groupMemberList.size() > 0) {
                                                        Intent i = new Intent(getApplicationContext(), CardShareActivity.class);
                                                        Bundle b = new Bundle();
                                                        b.putSerializable("pojo_data", groupMemberList);
                                                        i.putExtras(b);
                                                        i.putExtra("course_id", courseId);
                                                        i.putExtra("Module_id", moduleId);
                                                        i.putExtra("card_id", String.valueOf(cardId));
                                                        AppPreferences.logInfo("card share ", cardId + moduleId + courseId);
                                                        startActivity(i);
                                                    } else {
                                                        Toast.makeText(activity, getString(R.string.group_member_not_available), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    AppPreferences.hideProgressDialog(activity);
                    String errorMessage = "";
                    String exType = ExceptionTypeResolver.classifyException(t, activity);
                    MlearningApplication ctx = MlearningApplication.getInstance();
                    errorMessage = ErrorMessages.getErrorMessage(exType, ctx);
                    if (!"".equals(errorMessage)) {
                        if (errorMessage.equalsIgnoreCase("sockettimeout") || errorMessage.equalsIgnoreCase("connecttimeout")) {
                            AppHelper.showErrorDialog(activity, errorMessage);
                        } else {
                            AppHelper.showErrorDialog(activity, errorMessage);
                        }
                    } else {
                        AppHelper.showErrorDialog(activity, getString(R.string.something_wrong_msg));
                    }
                }
            });

        } else {
            AppHelper.showErrorDialog(activity, activity.getString(R.string.internet_connect_error));
        }
    }

    /**
     * To set the state drawable
     *
     * @param pressed  for pressed states
     * @param normal   for normal states
     * @param btnImage for the image on which image view has to be updated
     */

    public void setStateDrawable(int pressed, int normal, ImageView btnImage) {
        // StateListDrawable uses the first state set that matches, so the pressed and focused
        // entries come first and the empty set, which matches any state, is added last as the
        // fallback.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed},
                getResources().getDrawable(pressed));
        states.addState(new int[]{android.R.attr.state_focused},
                getResources().getDrawable(pressed));
        states.addState(new int[]{},
                getResources().getDrawable(normal));
        btnImage.setImageDrawable(states);
    }

    /**
     * To evaluate correct option and user selected option
     *
     * @param correctOption to evaluate the correct option
     * @param questioPojo   is the user selected pojo of the question
     * @param selectedanswer is the option selected by the user
     */
    public void evaluateChoice(String correctOption,
                               ProfileRecordPojo questioPojo, String selectedanswer) {
        // The last character of the selected answer is taken as the option number, so "option3"
        // yields '3', which is compared with the correct option string "3". An empty answer would
        // throw here, and submitAnswer calls this only after checking the answer is not blank.
        char selectedChar = selectedanswer.charAt(selectedanswer.length() - 1);
        switch (correctOption) {
            case "1":
                questioPojo.getOption1();
                break;
            case "2":
                questioPojo.getOption2();
                break;
            case "3":
                questioPojo.getOption3();
                break;
            case "4":
                questioPojo.getOption4();
                break;
            case "5":
                questioPojo.getOption5();
                break;
            case "6":
                questioPojo.getOption6();
                break;
        }

        if (correctOption.equals(selectedChar + "")) {
            // Right answer
            resultFlag = "c";
            isCorrectAttempt = true;
        } else {
            // Wrong answer
            isCorrectAttempt = false;
            resultFlag = "w";
        }

    }

    /**
     * Both lookups return slash-joined pairs. The course gives courseCode then courseName, and the
     * module path gives moduleName then moduleCode. A value like "abc/" splits to a single
     * element, so reading split[1] throws. That is caught, leaving only the first part assigned.
     */
    private void loadcoursenames() {
        try {
            app.getSessionManager().openWritableDatabase();
            String titlepath = app.getSessionManager().getItemTitlePath(trackingDetails.getCategoryId(), trackingDetails.getSortOrder(), trackingDetails.getUnitId());
            String coursepath = app.getSessionManager().getCourseCodeAndTitle(trackingDetails.getCategoryId());
            if (coursepath.contains("/")) {
                String split[] = coursepath.split("/");
                if (split != null && split.length > 0) {
                    courseCode = split[0];
                    courseName = split[1];
                }
            }
            if (titlepath.contains("/")) {
                String split[] = titlepath.split("/");
                if (split != null && split.length > 0) {
                    moduleName = split[0];
                    moduleCode = split[1];
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Does nothing for an answered card. Otherwise the card is marked completed before the
     * progress methods run, so the completed counts they read already include it. Module progress
     * is recalculated with an added score of 0.
     */
    protected void saveProgress() {
        if (cardPojo != null) {

            try {
                app.getSessionManager().openWritableDatabase();
                if (!isLocked) {
                    app.getSessionManager().updateItemStatusById(
                            cardPojo.getTotal(), cardPojo.getCompleted(),
                            cardPojo.getScore(), "completed");

                    saveCourseProgress(cardPojo.getTotal(), String.valueOf(cardPojo.getCompleted()), String.valueOf(cardPojo.getScore()));
                    saveModuleProgress(cardPojo.getTotal() + "", cardPojo.getScore(), 0);

                    app.getSessionManager().setCardType(trackingDetails.getCategoryId(), trackingDetails.getSortOrder(), trackingDetails.getUnitId());
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

    }

    /**
     * Writes the card's code against the course as its progress date-time when the code is a valid
     * string. Failures are only printed.
     */
    protected void saveCardData() {
        if (AppHelper.isValidString(cardData)) {
            try {
                app.getSessionManager().openWritableDatabase();
                app.getSessionManager().updateProgressDateTime(trackingDetails.getCategoryId(), cardData);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * A non-zero snooze interval stored for the course wins over the app-wide "snooze_flash"
     * preference in minutes. Values of 60 or more are shown in whole hours by integer division: 90
     * gives "1 hour", 120 gives "2 hours", and 45 stays "45 minutes". The OK button logs the
     * event, closes the dialog, calls onRetry with the minutes and finishes the screen.
     */
    protected void showSnoozeDialog() {
        try {
            app.getSessionManager().openWritableDatabase();
            int coursePrefInterval = app.getSessionManager().getCourseSnooze(trackingDetails.getCategoryId() + "");
            SharedPreferences pref = getSharedPreferences(getPackageName(),
                    Context.MODE_PRIVATE); // In minutes
            int snoozeInterval = pref.getInt("snooze_flash", 0);
            snoozeInterval = (coursePrefInterval == 0) ? snoozeInterval
                    : coursePrefInterval;
            try {
                // inflate the custom popup layout
                final View inflatedView = LayoutInflater.from(activity)
                        .inflate(R.layout.dialog_custom, null);
                TextView textMessage = (TextView) inflatedView
                        .findViewById(R.id.display_tv);

                TextView see = (TextView) inflatedView.findViewById(R.id.tv_ok);
                TextView cancel = (TextView) inflatedView
                        .findViewById(R.id.cancel);
                String snoozeDialogInterval = "";
                if (snoozeInterval >= 60) {
                    int snoozeHours = snoozeInterval / 60;
                    if (snoozeHours == 1) {
                        snoozeDialogInterval = snoozeHours + " hour";
                    } else {
                        snoozeDialogInterval = snoozeHours + " hours";
                    }
                } else {
                    snoozeDialogInterval = snoozeInterval + " minutes";
                }

                textMessage.setText(getString(R.string.card_alert_msg)
                        + snoozeDialogInterval);
                AlertDialog.Builder ab = new AlertDialog.Builder(activity);
                ab.setView(inflatedView);
                AlertDialog dialog = ab.create();
                dialog.setCancelable(true);
                final int snoozeTime = snoozeInterval;
                see.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MlearningApplication.getInstance().trackEvent(GaEventKeys.flashCardKey, GaEventKeys.snoozedKey);
                        dialog.cancel();
                        onRetry(snoozeTime);
                        finish();
                    }
                });
                // Only the OK button is offered. The dialog can still be dismissed with back or an
                // outside touch because it is cancelable.
                cancel.setVisibility(View.GONE);
                dialog.show();
            } catch (NullPointerException e) {
                ThrowableExtension.printStackTrace(e);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Offline route to the analytics screen. The analytics are prepared locally, the total
     * assessment score and the maximum points come from the database, and the screen is flagged
     * with is_offline.
     */
    private void openAnalytics() {
        try {
            app.getSessionManager().openWritableDatabase();
            app.getSessionManager().prepareCourseAnalytics(courseId + "", programCode);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        AnalyticsPojo pojo = new AnalyticsPojo();
        int userPoints = app.getSessionManager().getTotalAssessmentScore(String.valueOf(courseId));
        int maxPoints = app.getSessionManager().getTotalLpPoints(String.valueOf(courseId));
        pojo.setMax_points(maxPoints + "");
        pojo.setUser_points(userPoints + "");

        Intent i = new Intent(getApplicationContext(), AnalyticsActivity.class);
        i.putExtra("pojo_data", pojo);
        i.putExtra("course_name", courseName);
        i.putExtra("course_id", String.valueOf(courseId));
        i.putExtra("Course_type", "Ongoing_courses");
        i.putExtra("is_offline", true);
        i.putExtra(AppHelper.notificationStatusKey, "fromModule");
        startActivity(i);
    }

    /**
     * To calculate and save the score of the card
     *
     * @param courseId   is the course id of the card
     * @param moduleId   is the module id of the card
     * @param Questionid is the card id of the card
     */
    protected void calculateAndSaveScore(String courseId, String moduleId,
                                         String Questionid) {
        // Parses each of the four stored option scores. An empty or null score counts as 0, and a
        // non-numeric one throws and is caught, so nothing is saved. The largest is stored as the
        // card's maximum with earnedPoints as the earned score. For "5", "0", "" and "2" the
        // maximum is 5. The update uses the field courseId, not the courseId argument.
        try {
            app.getSessionManager().openWritableDatabase();
            ProfileRecordPojo pojoPanel = app.getSessionManager().getAssessment(courseId, moduleId, Questionid);

            String correctScoreStr = pojoPanel.getScore1();
            String wrongScoreStr = pojoPanel.getScore2();
            String dragScoreStr = pojoPanel.getScore3();
            String sequencingScoreStr = pojoPanel.getScore4();
            int correctScore = 0;
            int wrongScore = 0;
            int dragScore = 0;
            int sequencingScore = 0;
            int learnModeScore = 0;
            if (!("").equalsIgnoreCase(correctScoreStr)
                    && correctScoreStr != null) {
                correctScore = Integer.parseInt(correctScoreStr);
            }
            if (!("").equalsIgnoreCase(wrongScoreStr) && wrongScoreStr != null) {
                wrongScore = Integer.parseInt(wrongScoreStr);
            }
            if (!("").equalsIgnoreCase(dragScoreStr) && dragScoreStr != null) {
                dragScore = Integer.parseInt(dragScoreStr);
            }
            if (!("").equalsIgnoreCase(sequencingScoreStr)
                    && sequencingScoreStr != null) {
                sequencingScore = Integer.parseInt(sequencingScoreStr);
            }
            if (!("").equalsIgnoreCase(earnedPoints)
                    && earnedPoints != null) {
                learnModeScore = Integer.parseInt(earnedPoints);
            }

            ArrayList<Integer> arrayList = new ArrayList<>();
            arrayList.add(correctScore);
            arrayList.add(wrongScore);
            arrayList.add(dragScore);
            arrayList.add(sequencingScore);

            int maxScore = arrayList.get(0);
            for (int i = 1; i < arrayList.size(); i++) {
                if (arrayList.get(i) > maxScore) {
                    maxScore = arrayList.get(i);
                }
            }

            app.getSessionManager().updateLpItemPoints(this.courseId,
                    Integer.parseInt(moduleId), Integer.parseInt(Questionid),
                    maxScore, learnModeScore);

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    protected void onDestroy() {
        // Hides the WebView before the activity is torn down.
        webView.setVisibility(View.GONE);
        super.onDestroy();

    }

    /**
     * Returns the percentage that one item is worth: "4" gives 25.0. The division is done in
     * floating point, so "0" gives Infinity rather than throwing, and a non-numeric string throws
     * NumberFormatException.
     */
    public double calculateProgressPercent(String count) {

        double percent = 100.0 / Float.parseFloat(count);
        AppPreferences.logInfo("progress", percent + "");

        AppPreferences.logInfo("return progress", percent + "");
        return percent;
    }

    /**
     * Counts the module's items and its completed items. Stored points (or "0" when there is no
     * record) plus the score are written back with a truncated percentage: 2 of 3 gives (int)
     * 66.66 = 66. When all are done, the status is completed and progress is 100, since 3 of 3
     * would truncate to 99. The course's new point total is then appended as a points-breakup row.
     */
    public void saveModuleProgress(String courseId, Integer parentId, int score) {
        Log.d("courseid ", courseId);
        Log.d("parent Id", parentId + "");
        int cardCount = 0;
        int progress = 0;
        int mpoints = 0;
        cardCount = app.getSessionManager().countLpItemsByParent(
                Integer.parseInt(courseId), parentId);
        int completedCount = app.getSessionManager()
                .getCompletedItemIds(Integer.parseInt(courseId), parentId).size();
        LessonProgressPojo progressPojo = app.getSessionManager()
                .getProgressDetail(Integer.parseInt(courseId), parentId);
        String mpointstr = progressPojo != null ? progressPojo.getPoints() : "0";

        mpoints = mpoints + (Integer.parseInt(mpointstr));
        progressPojo = new LessonProgressPojo();
        progressPojo.setCourseId(Integer.parseInt(courseId));
        progressPojo.setModuleId(parentId);
        progressPojo.setCardCount(cardCount);
        progressPojo.setCardNo(completedCount);
        mpoints = mpoints + score;
        progressPojo.setPoints(mpoints + "");
        progress = (int) (calculateProgressPercent(cardCount + "") * completedCount);
        if (cardCount == completedCount) {
            progressPojo.setStatus("completed");
            progressPojo.setProgress(100);
        } else {
            progressPojo.setStatus("started");
            progressPojo.setProgress(progress);
        }
        app.getSessionManager().updateProgressDetail(progressPojo);

        int coursePoints = app.getSessionManager().getTotalPoints(courseId);
        PointsBreakupsInnerPojo p2 = new PointsBreakupsInnerPojo();
        p2.setCourse_id(courseId + "");
        p2.setCourse_code(programCode);
        p2.setPoints(coursePoints + "");
        app.getSessionManager().insertPointsBreakup(p2);
    }

    /**
     * Every caller in this file passes the card id as parentId and the module id as cardno, the
     * same order hasAnsweredCard takes in loadContent. Course progress is rounded, not truncated:
     * 7 of 9 gives 77.78, which rounds to 78. All done gives 100. The stored start and end years
     * are kept, and the middle value is always "0".
     */
    public void saveCourseProgress(Integer courseId, String parentId, String cardno) {
        int tcardcount = 0;
        try {
            tcardcount = app.getSessionManager().countLpItems(courseId);
            int tcardcountcompl = app.getSessionManager().countCompletedItems(courseId);
            int progress = (tcardcount == tcardcountcompl) ? 100
                    : (int) Math.round(tcardcountcompl
                    * calculateProgressPercent(tcardcount + ""));
            ProfileSummary profileview = app.getSessionManager().getLpView(
                    courseId);

            String isdp_defaultValue = "0";
            String dp_data = isdp_defaultValue;

            profileview = new ProfileSummary(profileview.getStartYear(),
                    profileview.getEndYear(), dp_data, parentId, progress + "");

            app.getSessionManager().updateCourseProgress(profileview);

            int coursePoints = 0;
            // An unanswered card contributes its stored item points. An answered one contributes
            // earnedPoints, which must then be numeric or the whole update after this line is
            // skipped by the catch.
            boolean isanswered = app.getSessionManager().hasAnsweredCard(Integer.parseInt(parentId), Integer.parseInt(cardno), courseId);

            if (!isanswered) {
                coursePoints = app.getSessionManager().getItemPoints(courseId, Integer.parseInt(cardno), Integer.parseInt(parentId));
            } else {
                coursePoints = Integer.parseInt(earnedPoints);
            }

            PointsBreakupsInnerPojo p2 = new PointsBreakupsInnerPojo();
            p2.setCourse_id(this.courseId + "");
            p2.setCourse_code(programCode);
            p2.setPoints(coursePoints + "");
            app.getSessionManager().insertPointsBreakup(p2);

            saveCompletionDate(this.courseId + "");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Stamps the course with the current time formatted by AppHelper's UTC formatter, using a
     * separate CourseDatabase instance whose transaction is finished in the finally block.
     */
    private void saveCompletionDate(String courseId) {
        CourseDatabase database = null;
        try {
            String completedon = AppHelper.getUtcDateFormat().format(new Date());
            database = new CourseDatabase(activity);
            database.openWritableDatabase();
            database.updateCompleteDateTimespent(courseId, completedon);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            database.finishTransaction();
        }
    }

    protected void onRetry(int snoozeInterval) {

    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the global sync flag is set, so the redo dialog has to be answered
        // first. Otherwise the page is replaced with a blank one before finishing.
        if (!MlearningApplication.syncFlag) {
            clearWebView();
            this.finish();
        }
    }

    private void clearWebView() {
        if (webView != null) {
            webView.loadUrl("about:blank");
        }
    }

    /**
     * Shared by onCreate and the try-again button. It configures the WebView, reads the card's
     * state from the database, and installs a page-finished hook that injects image paths and
     * locks answered cards. It then loads the local file, or the bundled not-found page when the
     * file is missing.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void loadContent(String url, final WebView webView,
                             final ProgressPojo cardDetail, final MessagePojo identifier) {
        // This local basePath hides the field of the same name. The card file is the document
        // folder joined with the relative path from the tracking record.
        final String basePath = AppPreferences.getDocumentPath(activity, programCode);
        String urlPassed = url;
        String fileUrl = basePath + urlPassed;
        AppPreferences.logInfo("load url", fileUrl);
        // Makes saveProgress and the bridge's showToast work on the card loaded here.
        cardPojo = cardDetail;
        // Settings and the bridge are applied on the UI thread, which WebView requires. The bridge
        // is exposed to page scripts as window.Android, and its constructor also stores the
        // identifier as cardIdentifier.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                webView.clearCache(true);
                webView.clearHistory();
                webView.getSettings().setSupportZoom(false);
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setDisplayZoomControls(false);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setAllowFileAccess(true);
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                webView.getSettings().setPluginState(WebSettings.PluginState.ON);

                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                webView.addJavascriptInterface(
                        new JavascriptBridge(activity, identifier), "Android");
            }
        });
        try {
            app.getSessionManager().openWritableDatabase();
            // All card state is read before the page-finished hook can run. The hook and
            // saveProgress then use sequenceNumber, isCompletedCard, cardPath, isLocked,
            // layoutType and contentPath.
            sequenceNumber = app.getSessionManager().getOptionCount(cardDetail.getTotal() + "", cardDetail.getScore() + "", cardDetail.getCompleted() + "");
            isCompletedCard = app.getSessionManager().isCardCorrect(cardDetail.getCompleted(), cardDetail.getScore(), cardDetail.getTotal());
            cardPath = app.getSessionManager().getSelectedOption(cardDetail.getCompleted(), cardDetail.getScore(), cardDetail.getTotal());
            isLocked = app.getSessionManager().hasAnsweredCard(cardDetail.getCompleted(), cardDetail.getScore(), cardDetail.getTotal());
            layoutType = app.getSessionManager().getAnswerType(cardDetail.getCompleted(), cardDetail.getScore(), cardDetail.getTotal());
            // contentPath may hold several image paths separated by commas. The page-finished hook
            // splits it according to the layout type.
            contentPath = contentLoader.loadImagePaths(app, activity, courseId + "", cardDetail.getCompleted(), basePath, courseCode, false);
            if ("pictureorhotspot_row".equals(layoutType)) {
                ProfileRecordPojo profileRecordPojo = getQuestion(cardDetail.getTotal() + "", cardDetail.getScore() + "", cardDetail.getCompleted() + "");
                String mPath = AppPreferences.getDocumentPath(activity, programCode);
                int cardno = 0;
                if (AppHelper.isValidString(profileRecordPojo.getTotalOptionCount())) {
                    cardno = Integer.parseInt(profileRecordPojo.getTotalOptionCount());
                }
                String zoneproperty = profileRecordPojo.getOption2();

            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        if (fileUrl != null) {
            // Spaces become %20 so URI.create accepts the string. getPath decodes them again, so
            // "/docs/My Card.html" becomes "/docs/My%20Card.html" and then File gets "/docs/My
            // Card.html" back. Other characters that are illegal in a URI still make URI.create
            // throw IllegalArgumentException.
            fileUrl = fileUrl.replaceAll(" ", "%20"); // To handle file name containing
            // space
            final File f = new File(URI.create(fileUrl).getPath());// To handle
            // special chars
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // Runs after every page load. "pictureorhotspot_row" pages get only the first
                    // image, "pictureorhotspot" pages get all images as a JavaScript array call,
                    // and other pages get the whole contentPath string. For answered cards other
                    // than the row layout, a missing file switches to the not-found page, and
                    // comparing the URL with notFoundUrl stops that page from reloading itself
                    // forever.
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            if ("pictureorhotspot_row".equals(layoutType)) {
                                String[] splitPaths = contentPath.split(",");
                                String imageSource = splitPaths[0];
                                webView.loadUrl("javascript:assignImageSrc('"
                                        + imageSource + "');");
                            } else if ("pictureorhotspot".equals(layoutType)) {
                                webView.loadUrl(AppHelper.buildJsArrayCall(contentPath.split(",")));
                            } else {
                                webView.loadUrl("javascript:assignImageSrc('"
                                        + contentPath + "');");
                                int zoneNumber = (Integer.parseInt(sequenceNumber));
                            }
                            if (isLocked && !"pictureorhotspot_row".equals(layoutType)) {
                                if (f.exists()) {
                                    if (isCompletedCard) {
                                        new EncryptedImageManager().disableQuizOptions(cardPath, layoutType, sequenceNumber, view);
                                    }
                                    notFoundText.setVisibility(View.GONE);
                                    webView.setVisibility(View.VISIBLE);
                                } else if (!notFoundUrl.equals(url)) {
                                    webView.setVisibility(View.VISIBLE);
                                    webView.loadUrl(notFoundUrl);
                                }
                            }
                        }
                    });
                }
            });

            // The loaded URL keeps the %20 encoding, since only the File check used the decoded
            // path.
            if (f.exists()) {
                fileUrl = "file:///" + fileUrl;
                final String finalFileUrl = fileUrl;
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        webView.loadUrl(finalFileUrl);
                    }
                });
                // A card already answered correctly is marked completed again and its course and
                // module progress recalculated. The module score is earnedPoints when it holds a
                // value, which at this point is usually the initial "0".
                if (isCompletedCard) {
                    try {
                        app.getSessionManager().openWritableDatabase();
                        app.getSessionManager().updateItemStatusById(
                                trackingDetails.getCategoryId(),
                                trackingDetails.getUnitId(),
                                trackingDetails.getSortOrder(),
                                "completed");

                        saveCourseProgress(trackingDetails.getCategoryId(), String.valueOf(trackingDetails.getUnitId()), trackingDetails.getSortOrder() + "");
                        if (!"".equals(earnedPoints) && earnedPoints != null && !"null".equals(earnedPoints)) {
                            saveModuleProgress(trackingDetails.getCategoryId() + "", trackingDetails.getSortOrder(), Integer.parseInt(earnedPoints));
                        } else {
                            saveModuleProgress(trackingDetails.getCategoryId() + "", trackingDetails.getSortOrder(), 0);
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                }
                notFoundText.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            } else {
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(notFoundUrl);
            }
        } else {
            webView.loadUrl(notFoundUrl);
        }
    }

    public class JavascriptBridge {

        Context context;

        /**
         * Each construction overwrites the activity's cardIdentifier, so the most recent
         * loadContent call decides which card the bridge and completeCard refer to.
         */
        JavascriptBridge(Context c, MessagePojo identify) {
            this.context = c;
            cardIdentifier = identify;

        }

        @JavascriptInterface
        public void showToast(String dragStr, String islastdraggedStr) {

        }

        /**
         * The page's action button opens the image popup on row-hotspot cards and submits the
         * answer on all others.
         */
        @JavascriptInterface
        public void actionButtonClicked() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ("pictureorhotspot_row".equals(layoutType)) {
                        showImagePopup();
                    } else {
                        submitAnswer(false);
                    }
                }
            });
        }

        /**
         * Parses the page's answer string as comma-separated "key:value" entries, and the last
         * entry with a non-empty value wins. For "d1:option2,d2:" the second entry splits to one
         * element and is skipped, so selectedAnswer becomes "option2" and the option digit is '2'.
         * If no entry has a value, the digit stays '\0' and matches no option.
         */
        @JavascriptInterface
        public void showToast(String arrangedDataString) {
            AppPreferences.logInfo("Flashcard asse @@@@@@@@@@",
                    arrangedDataString);
            try {
                app.getSessionManager().openWritableDatabase();
                currentQuestion = app.getSessionManager()
                        .getAssessment(String.valueOf(courseId),
                                String.valueOf(cardPojo.getScore()),
                                (cardIdentifier.getCardId()) + "");

                // Hotspot cards are graded at once on the first tap: correct or wrong, the
                // feedback and the picked option's text are set, no points are recorded, and the
                // response dialog is shown. Later taps are ignored until a dialog button resets
                // isFirstAttempt.
                if ("pictureorhotspot".equals(currentQuestion
                        .getAnswerType())) {
                    if (isFirstAttempt) {

                        isFirstAttempt = false;
                        correctOption = currentQuestion.getRightOption();
                        correctAnswerValue = currentQuestion.getAssessmentDescription();

                        String[] dagelem = arrangedDataString.split(",");
                        correctOption = currentQuestion.getRightOption();
                        char selectedChar = '\0';
                        for (int i = 0; i < dagelem.length; i++) {
                            String id = "";
                            String[] dragsplit = dagelem[i].split(":");
                            if (dragsplit.length >= 2
                                    && !"".equals(dragsplit[1])) {
                                id = dragsplit[1];
                                selectedAnswer = id.trim();
                                selectedChar = id.charAt(id.length() - 1);
                            }
                        }
                        if (correctOption.equals(selectedChar + "")) {
                            resultFlag = "c";
                        } else {
                            // Wrong answer
                            resultFlag = "w";
                        }
                        switch (selectedChar) {
                            case '1':
                                feedback = currentQuestion.getFeedback1();
                                correctAnswer = currentQuestion.getOption1();
                                break;
                            case '2':
                                feedback = currentQuestion.getFeedback2();
                                correctAnswer = currentQuestion.getOption2();
                                break;
                            case '3':
                                feedback = currentQuestion.getFeedback3();
                                correctAnswer = currentQuestion.getOption3();
                                break;
                            case '4':
                                feedback = currentQuestion.getFeedback4();
                                correctAnswer = currentQuestion.getOption4();
                                break;
                            case '5':
                                feedback = currentQuestion.getFeedback5();
                                correctAnswer = currentQuestion.getOption5();
                                break;
                            case '6':
                                feedback = currentQuestion.getFeedback6();
                                correctAnswer = currentQuestion.getOption6();
                                break;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showResponseBranchDialog();
                            }
                        });
                    }
                } else if ("multiple"
                        .equals(currentQuestion.getAnswerType())
                        || "template_drag_drop".equals(currentQuestion
                        .getAnswerType())
                        || "template_sequencing".equals(currentQuestion
                        .getAnswerType())) {

                    // Multiple-choice, drag-and-drop and sequencing cards only keep the raw string
                    // here. submitAnswer parses and grades it.
                    dragAnswers = arrangedDataString;

                } else {
                    // Single-choice cards load the correct and wrong tallies from the first two
                    // scores. The picked option then sets the feedback, the earned points and
                    // correctAnswer, which holds the text of the picked option. A digit outside 1
                    // to 6 leaves the earlier values in place.
                    correctPoints = currentQuestion.getScore1();
                    wrongPoints = currentQuestion.getScore2();
                    String[] dagelem = arrangedDataString.split(",");
                    correctOption = currentQuestion.getRightOption();
                    char selectedChar = '\0';
                    for (int i = 0; i < dagelem.length; i++) {
                        String id = "";
                        String[] dragsplit = dagelem[i].split(":");
                        if (dragsplit.length >= 2 && !"".equals(dragsplit[1])) {
                            id = dragsplit[1];
                            selectedAnswer = id.trim();
                            selectedChar = id.charAt(id.length() - 1);
                        }
                    }
                    switch (selectedChar) {
                        case '1':
                            feedback = currentQuestion.getFeedback1();
                            earnedPoints = currentQuestion.getScore1();
                            correctAnswer = currentQuestion.getOption1();
                            break;
                        case '2':
                            feedback = currentQuestion.getFeedback2();
                            earnedPoints = currentQuestion.getScore2();
                            correctAnswer = currentQuestion.getOption2();
                            break;
                        case '3':
                            feedback = currentQuestion.getFeedback3();
                            earnedPoints = currentQuestion.getScore3();
                            correctAnswer = currentQuestion.getOption3();
                            break;
                        case '4':
                            feedback = currentQuestion.getFeedback4();
                            earnedPoints = currentQuestion.getScore4();
                            correctAnswer = currentQuestion.getOption4();
                            break;
                        case '5':
                            feedback = currentQuestion.getFeedback5();
                            earnedPoints = currentQuestion.getScore5();
                            correctAnswer = currentQuestion.getOption5();
                            break;
                        case '6':
                            feedback = currentQuestion.getFeedback6();
                            earnedPoints = currentQuestion.getScore6();
                            correctAnswer = currentQuestion.getOption6();
                            break;
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        @JavascriptInterface
        public void dragStarted() {
        }

        @JavascriptInterface
        public void dragStopped() {
        }


        /**
         * Paths containing the index-page key open the interactive player, and others open the
         * plain video player. The path is the activity's basePath field joined with the
         * page-supplied relative path, and progress is passed as -1.
         */
        @JavascriptInterface
        public void startVideo(String videoPath) {

            String videoTitle = app.getSessionManager().getItemTitle(Integer.parseInt(String.valueOf(courseId)), cardIdentifier.getCardId());
            Intent i = null;
            if (videoPath.contains(IntentKeys.indexHtml)) {
                i = new Intent(getApplicationContext(),
                        InteractiveVideoActivity.class);
            } else {
                i = new Intent(getApplicationContext(),
                        VideoPlayerActivity.class);
            }
            i.putExtra(AppHelper.courseCodeParam, programCode);
            i.putExtra("course_id", courseId);
            i.putExtra("path", basePath + "/" + videoPath);
            i.putExtra("title", videoTitle);
            i.putExtra("progress", -1);
            startActivity(i);

        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        if (toast != null) {
            toast.cancel();
        }

        super.onPause();
    }

    /**
     * Treats the course as completed when at least one completed-course row exists. In that case
     * it also saves a completed-course record with the current UTC time and, when the course
     * details are found, their title, images and a fixed "100" points value. If the count query
     * throws, the field's earlier value is returned.
     */
    private boolean checkCourseCompleted(int courseId) {
        try {
            app.getSessionManager().openWritableDatabase();
            isCourseCompleted = (app.getSessionManager()
                    .countCompletedCourses(trackingDetails.getCategoryId()) > 0);

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        if (isCourseCompleted) {
            Calendar calendar = Calendar.getInstance();
            String completedon = "";
            try {
                completedon = AppHelper.getUtcDateFormat().format(calendar.getTime())
                        .toString();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            CompletedCourseDetailspojo cdetailspojo = new CompletedCourseDetailspojo();
            cdetailspojo.setCourseid(this.courseId + "");
            cdetailspojo.setCoursecode(programCode);
            cdetailspojo.setCompletedon(completedon);
            CourseDatabase database = null;
            try {
                database = new CourseDatabase(getApplicationContext());
                database.openWritableDatabase();
                CourseDescriptionDetailPojo details = database
                        .getCourseDetail(this.courseId);
                if (details != null) {
                    cdetailspojo.setCoursetitle(details.getCourse_title());
                    cdetailspojo.setCourse_image(details.getCourse_image());
                    cdetailspojo.setCourse_image_full(details.getCourse_image_full());
                    cdetailspojo.setPointsearnedoutof("100");
                }
                database.saveCompletedCourse(cdetailspojo);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (database != null) {
                    database.finishTransaction();
                }
            }

        }

        return isCourseCompleted;
    }

    /**
     * To fetch analytics from the server
     *
     * @param courseId is the course id of course
     */
    protected void fetchAnalytics(String courseId) {

        // Fetches analytics for the course from the user's company URL with spaces encoded. The
        // progress dialog shows before the request and hides after it. Only a result containing
        // "Success" is parsed and opens the analytics screen, and a null or other result just
        // hides the dialog. Exceptions while starting the task are swallowed.
        String companyUrlPref = AppPreferences
                .getUserCompanyUrl(MlearningApplication.getAppContext());
        String url = companyUrlPref + ApiConstants.analyticsUrl + courseId;
        try {
            new ContentFetchTask(activity, StringUtils.encodeSpaces(url)) {
                @Override
                protected void onPostExecute(Object result) {
                    handleResponse((String) result);
                }

                @Override
                protected void onPreExecute() {
                    AppPreferences.showProgressDialog(activity, "");
                }

                protected void handleResponse(String result) {
                    if (activity != null) {
                        AppPreferences.hideProgressDialog(activity);
                        if (result != null) {
                            AnalyticsPojo pojo = new AnalyticsPojo();
                            if (result.contains("Success")) {

                                pojo = ContentParser.parseAnalytics(result);

                                openAnalyticsScreen(pojo);
                            }
                        }
                    }
                }


            }
                    .execute();
        } catch (Exception e) {

        }

    }

    /**
     * To open analytics screen
     *
     * @param pojo is the Analytics pojo of the data
     */
    protected void openAnalyticsScreen(AnalyticsPojo pojo) {

        // Online counterpart of openAnalytics: it prepares the local analytics the same way but
        // passes the server's data and sets no is_offline extra.
        try {
            app.getSessionManager().openWritableDatabase();
            app.getSessionManager().prepareCourseAnalytics(courseId + "", programCode);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        Intent i = new Intent(getApplicationContext(), AnalyticsActivity.class);
        i.putExtra("pojo_data", pojo);
        i.putExtra("course_name", courseName);
        i.putExtra("course_id", String.valueOf(courseId));
        i.putExtra("Course_type", "Ongoing_courses");
        i.putExtra(AppHelper.notificationStatusKey, "fromModule");
        startActivity(i);
    }

    /*
     * open write review
     */
    protected void openWriteReview() {
        // The review screen opens only when the course's stored view has summary "100" and
        // location "F". Otherwise the call does nothing.
        try {
            Log.d("back pressed", "back pressed");
            ProfileSummary summary = app.getSessionManager()
                    .getLpView(courseId);
            if (summary != null && "100".equals(summary.getSummary())
                    && "F".equals(summary.getLocation())) {
                Intent i = new Intent(activity, WriteReviewActivity.class);
                i.putExtra("hide_back_button", true);
                i.putExtra("course_code", programCode);
                i.putExtra("course_id", "" + courseId);
                i.putExtra("from_review", "coursedetails");
                startActivity(i);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Saves the card, then opens the ongoing course, which also finishes this screen.
     */
    public void refreshCard() {
        saveProgress();
        openOngoingCourse();
    }

    /**
     * Shows the assessment result with the share of correct and wrong answers. The text shown as
     * the user's answer is correctAnswer, the text of the option picked in the bridge.
     */
    public void showQuestionResultDialog(String questionid, String selectedanswer) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Rect displayRectange = new Rect();
        Window window = getWindow();

        window.getDecorView().getWindowVisibleDisplayFrame(displayRectange);

        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(
                R.layout.piecaht_assesment_dialog, null);
        // The layout's minimum size is 70% of the window's visible frame in each direction.
        layout.setMinimumWidth((int) (displayRectange.width() * 0.7f));
        layout.setMinimumHeight((int) (displayRectange.height() * 0.7f));
        dialog.setContentView(layout);

        LinearLayout mainlayout = (LinearLayout) dialog
                .findViewById(R.id.piechartView);

        ProfileRecordPojo pojo;

        pojo = app.getSessionManager().getAssessment(
                courseId + "", trackingDetails.getSortOrder() + "", questionid);

        TextView question_text = (TextView) dialog
                .findViewById(R.id.question_text);
        TextView answer_text = (TextView) dialog
                .findViewById(R.id.answer_text);
        TextView correct_answer_text = (TextView) dialog
                .findViewById(R.id.correct_answer_text);

        ImageView remindmelater_image = (ImageView) dialog
                .findViewById(R.id.cross);
        setStateDrawable(R.drawable.btn_close_pressed, R.drawable.btn_close,
                remindmelater_image);

        LinearLayout cross_layout = (LinearLayout) dialog
                .findViewById(R.id.cross_layout);
        TextView youarehere = (TextView) dialog.findViewById(R.id.youarehere);

        if (pojo != null) {
            question_text.setText(getString(R.string.question_text)
                    + pojo.getQuestion());
            questionText = pojo.getQuestion();
            answer_text.setText(getString(R.string.your_answer)
                    + selectedanswer);
            correct_answer_text.setText(getString(R.string.right_answer)
                    + rightOptionText(pojo));
            if (isCorrectAttempt) {
                answer_text.setVisibility(View.GONE);

                SpannableStringBuilder span = new SpannableStringBuilder(
                        (getString(R.string.right_answer_attempt)));
                span.setSpan(new ForegroundColorSpan(getResources().getColor(
                                R.color.graph_green_color)), 15, 20,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                youarehere.setText(span);
            } else {
                answer_text.setVisibility(View.VISIBLE);
                SpannableStringBuilder span = new SpannableStringBuilder(getString(R.string.wrong_answer_attempt));
                span.setSpan(
                        new ForegroundColorSpan(getResources().getColor(
                                R.color.graph_red_color)), 15, 20,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                youarehere.setText(span);
            }

            // With tallies "3" and "1" the percentages are 75.0 and 25.0, shown with their decimal
            // part. When both tallies are 0 the division gives NaN for both.
            double rightdouble = 0;
            double wrongdouble = 0;

            if (correctPoints != null && !"null".equals(correctPoints) && !"".equals(correctPoints)) {
                rightdouble = Double.parseDouble(correctPoints);
            }

            if (wrongPoints != null && !"null".equals(wrongPoints) && !"".equals(wrongPoints)) {
                wrongdouble = Double.parseDouble(wrongPoints);
            }
            explanation = pojo.getAssessmentDescription();
            totalPoints = (rightdouble + wrongdouble);
            rightPercent = rightdouble / totalPoints * 100;
            wrongPercent = wrongdouble / totalPoints * 100;

            // The question and answer lines are filled above but end up hidden, so only the
            // banner, the correct answer and the percentages stay visible.
            question_text.setVisibility(View.GONE);
            answer_text.setVisibility(View.GONE);

            TextView wrongTextView = (TextView) dialog
                    .findViewById(R.id.wrongTextView);

            TextView rightTextView = (TextView) dialog
                    .findViewById(R.id.rightTextView);

            rightTextView.setText(rightPercent
                    + getString(R.string.percent_given_correct_answer));
            wrongTextView.setText(wrongPercent
                    + getString(R.string.percent_given_wrong_answer));

        }

        // The dialog cannot be cancelled, and closing it saves the card and leaves for the ongoing
        // course through refreshCard.
        cross_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshCard();
                    }
                });
            }
        });

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int mWidth = display.getWidth();
        int mHeight = display.getHeight();

        // Width times 6/6 keeps the full display width, and height times 3/6 halves it: 1080 by
        // 1920 gives 1080 by 960.
        dialog.getWindow().setLayout(mWidth * 6 / 6, mHeight * 3 / 6);

        dialog.setCanceledOnTouchOutside(false);

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Maps the correct option number "1" to "6" to that option's text. Any other value gives an
     * empty string.
     */
    private String rightOptionText(ProfileRecordPojo pojo) {
        switch (correctOption) {
            case "1": return pojo.getOption1();
            case "2": return pojo.getOption2();
            case "3": return pojo.getOption3();
            case "4": return pojo.getOption4();
            case "5": return pojo.getOption5();
            case "6": return pojo.getOption6();
            default: return "";
        }
    }

    /**
     * To evaluate correct option and user selected option for Multi Choice Options
     *
     * @param correctOption is the correct option of the card
     * @param userselection is the option selected by the user
     */

    public String evaluateMultipleChoice(String correctOption,
                                         String userselection) {
        // Only the user's picks are checked against the correct list, so a correct option that was
        // not picked costs nothing. For correct "1,3": picking "1" gives 1 right and 0 wrong,
        // which is correct. Picking "1,2,3" gives 2 right and 1 wrong, which is partial. Picking
        // "1,2" gives 1 each, which is wrong because right must exceed wrong.
        String[] correctOptionArray = correctOption.split(",");
        String[] userselectionArray = userselection.split(",");

        int rightNum = 0;
        int wrongNum = 0;
        for (int j = 0; j < userselectionArray.length; j++) {
            boolean found = false;
            for (int k = 0; k < correctOptionArray.length; k++) {
                if (correctOptionArray[k].equals(userselectionArray[j])) {
                    found = true;
                    break;

                }
            }
            if (found) {
                rightNum++;
            } else {
                wrongNum++;
            }
        }
        String feedback;
        // Perfect Answer
        if (wrongNum == 0) {
            feedback = getString(R.string.right_ans);
            resultFlag = "c";
            // Partially correct answer
        } else if (rightNum > wrongNum) {
            feedback = getString(R.string.partially_correct);
            resultFlag = "learningPathPojo";
            // Wrong Answer
        } else {
            feedback = getString(R.string.wron_ans);
            resultFlag = "w";

        }
        return feedback;
    }

    /**
     * Shows the feedback as HTML in a scrolling text view whose height is capped at the content
     * height minus three dimension values. The banner colour follows resultFlag. Try again clears
     * the answer state and reloads the card for all types except "pictureorhotspot", where
     * resetting isFirstAttempt is enough for the next tap to be graded. Learn mode completes the
     * card.
     */
    public void showResponseBranchDialog() {
        final Dialog Resposne_branch_dailog = new Dialog(activity);
        Resposne_branch_dailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Resposne_branch_dailog.setContentView(R.layout.response_branch_dialog);
        LinearLayout try_again = (LinearLayout) Resposne_branch_dailog
                .findViewById(R.id.try_again);
        MlearningUtils.applyThemeColor(activity, try_again);
        LinearLayout learn_mode = (LinearLayout) Resposne_branch_dailog
                .findViewById(R.id.learn_mode);

        MlearningUtils.applyThemeColor(activity, learn_mode);

        TextView cause_feedback = (TextView) Resposne_branch_dailog
                .findViewById(R.id.responsebranchtext);

        cause_feedback.setMovementMethod(new ScrollingMovementMethod());
        float maxheight = getResources().getDimension(R.dimen.TextSize_dp_40)
                + getResources().getDimension(R.dimen.TextSize_dp_50)
                + getResources().getDimension(R.dimen.TextSize_dp_15);

        cause_feedback.setMaxHeight((AssetCopier.getContentHeight(getApplicationContext())) - (int) maxheight);

        ImageView image_text = (ImageView) Resposne_branch_dailog
                .findViewById(R.id.smileimage);
        TextView text_respnse = (TextView) Resposne_branch_dailog
                .findViewById(R.id.correctwrongtext);
        resultLayout = (LinearLayout) Resposne_branch_dailog
                .findViewById(R.id.rightwrong);
        cause_feedback.setText(Html.fromHtml(feedback));

        try_again.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Resposne_branch_dailog.dismiss();

                isFirstAttempt = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        feedback = "";
                        selectedAnswer = "";
                        dragAnswers = "";
                        if (!"pictureorhotspot".equals(currentQuestion.getAnswerType())) {
                            MessagePojo identify = new MessagePojo(trackingDetails.getSortOrder(),
                                    trackingDetails.getUnitId(), trackingDetails.getImageUrl());
                            ProgressPojo pojo = new ProgressPojo();
                            pojo.setTotal(trackingDetails.getCategoryId());// Set course id
                            pojo.setCompleted(trackingDetails.getUnitId());// Set card id
                            pojo.setScore(trackingDetails.getSortOrder());// Set module id
                            pojo.setComment(trackingDetails.getImageUrl());// Set path
                            loadContent(trackingDetails.getImageUrl(), webView, pojo, identify);
                        }
                    }
                });

            }
        });
        learn_mode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Resposne_branch_dailog.dismiss();

                isFirstAttempt = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        completeCard(trackingDetails.getUnitId());
                    }
                });
            }
        });
        if (resultFlag.equals("c")) {
            resultLayout.setBackgroundColor(getResources().getColor(
                    R.color.graph_green_color));
            text_respnse.setText(R.string.your_answer_correct);
            // A correct answer hides try again, leaving learn mode as the only way on.
            try_again.setVisibility(View.GONE);
        } else if (resultFlag.equals("w")) {
            resultLayout.setBackgroundColor(getResources().getColor(
                    R.color.graph_red_color));
            text_respnse.setText(R.string.your_answer_wrong);
            image_text.setImageResource(R.drawable.thats_incorrect);
        } else {
            resultLayout.setBackgroundColor(getResources().getColor(
                    R.color.graph_orange_color));
            text_respnse.setText(R.string.your_answer_partial_correct);
            image_text.setImageResource(R.drawable.partially_correct);
        }

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int mWidth = display.getWidth();
        int mHeight = display.getHeight();

        Resposne_branch_dailog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Resposne_branch_dailog.setCanceledOnTouchOutside(false);
        Resposne_branch_dailog.show();
    }

    /**
     * To perform checks before submit answer for assessment on a card
     *
     * @param isRetry skips the check for a loaded question when true
     */
    public void submitAnswer(boolean isRetry) {

        // With a loaded question, assessment cards need both a picked option and its feedback
        // before grading. Other types are graded according to their answer type and show the
        // response dialog. Without a question, only a prompt to select an option is shown.
        if (isRetry || currentQuestion != null) {

            try {

                correctOption = currentQuestion.getRightOption();
                correctAnswerValue = currentQuestion.getAssessmentDescription();
                // Grades the pick, adds one to the correct or wrong tally ("4" becomes "5"), and
                // stores the answer with those tallies. When online it starts the sync. It then
                // marks the card completed, updates progress and scores, and shows the result
                // dialog. The answer fields are cleared afterwards so the next pick starts fresh.
                if ("assessment".equals(currentQuestion.getAssessmentScoreType())) {
                    if ((!("").equalsIgnoreCase(selectedAnswer)
                            && selectedAnswer != null && (!("")
                            .equalsIgnoreCase(feedback)) && feedback != null)
                            && (selectedAnswer.trim().length() != 0 && feedback
                            .trim().length() != 0)) {
                        String completedon = AppHelper
                                .getUtcDateFormat().format(new Date());
                        app.getSessionManager().openWritableDatabase();
                        evaluateChoice(correctOption, currentQuestion,
                                selectedAnswer);

                        if (isCorrectAttempt) {
                            if (correctPoints != null
                                    && !("").equals(correctPoints) && !"null".equals(correctPoints)) {
                                correctPoints = (Integer.parseInt(correctPoints) + 1)
                                        + "";
                            }
                        } else {

                            if (wrongPoints != null && !("").equals(wrongPoints) && !"null".equals(wrongPoints)) {
                                wrongPoints = (Integer.parseInt(wrongPoints) + 1)
                                        + "";
                            }
                        }
                        app.getSessionManager().updateAssessment(courseId + "", trackingDetails.getSortOrder() + "", trackingDetails.getUnitId() + "", selectedAnswer, earnedPoints, completedon, correctPoints, wrongPoints);

                        if (AppHelper.isNetworkAvailable(activity)) {
                            sendTrackingEvent(trackingDetails.getCategoryId()
                                    + "", trackingDetails.getSortOrder()
                                    + "", trackingDetails.getUnitId()
                                    + "");
                        }

                        app.getSessionManager().updateItemStatusById(
                                trackingDetails.getCategoryId(),
                                trackingDetails.getUnitId(),
                                trackingDetails.getSortOrder(),
                                "completed");

                        saveCourseProgress(trackingDetails.getCategoryId(), String.valueOf(trackingDetails.getUnitId()), String.valueOf(trackingDetails.getSortOrder()));
                        if (!"".equals(earnedPoints) && earnedPoints != null && !"null".equals(earnedPoints)) {
                            saveModuleProgress(trackingDetails.getCategoryId() + "", trackingDetails.getSortOrder(), Integer.parseInt(earnedPoints));
                        } else {
                            saveModuleProgress(trackingDetails.getCategoryId() + "", trackingDetails.getSortOrder(), 0);
                        }

                        calculateAndSaveScore(courseId + "",
                                trackingDetails.getSortOrder() + "",
                                trackingDetails.getUnitId() + "");
                        String msg = resultFlag.equals("c") ? getString(R.string.correct)
                                : getString(R.string.wrong);
                        Toast.makeText(getApplicationContext(), msg,
                                Toast.LENGTH_LONG).show();

                        app.getSessionManager().setCardType(trackingDetails.getCategoryId(), trackingDetails.getSortOrder(),
                                trackingDetails.getUnitId());

                        showQuestionResultDialog("" + cardIdentifier.getCardId(), correctAnswer);
                        feedback = "";
                        selectedAnswer = "";
                    } else {
                        Toast.makeText(activity,
                                getString(R.string.Please_select_option),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {

                    // Each "key:value" entry adds its value to selectedAnswer with "@" and its
                    // last character to the option list. For "a:option1,b:option3" this gives
                    // "option1@option3" and "1,3" once the trailing separators are cut. The list
                    // is then graded by evaluateMultipleChoice.
                    if (currentQuestion.getAnswerType().equals("multiple")) {

                        if (!("").equalsIgnoreCase(dragAnswers) && (dragAnswers.trim().length() != 0)) {
                            String[] splitDrag = dragAnswers.split(",");
                            String drag = "";
                            if (splitDrag.length > 0) {
                                for (int i = 0; i < splitDrag.length; i++) {
                                    String[] dragValueSplit = splitDrag[i].split(":");
                                    if (dragValueSplit.length >= 2) {
                                        String value = dragValueSplit[1];
                                        selectedAnswer = selectedAnswer + value.trim() + "@";
                                        drag = drag + value.substring(value.length() - 1) + ",";
                                    }
                                }
                            }

                            selectedAnswer = selectedAnswer.substring(0, (selectedAnswer.length() - 1));

                            String dragValue = drag.substring(0, (drag.length() - 1));
                            feedback = evaluateMultipleChoice(correctOption, dragValue);
                            showResponseBranchDialog();
                        } else {
                            Toast.makeText(activity,
                                    getString(R.string.Please_select_option),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else if (currentQuestion.getAnswerType().equals(
                            "template_drag_drop")
                            || currentQuestion.getAnswerType().equals(
                            "template_sequencing")) {

                        // Drag-and-drop and sequencing answers are passed whole to
                        // evaluateDragDrop, which compares them position by position with the
                        // right option list.
                        if (!("").equalsIgnoreCase(dragAnswers)
                                && (dragAnswers.trim().length() != 0)) {
                            correctOption = currentQuestion.getRightOption();
                            String dragValue = dragAnswers;

                            feedback = evaluateDragDrop(correctOption, dragValue);
                            showResponseBranchDialog();

                        } else {
                            Toast.makeText(this,
                                    getString(R.string.Please_select_option),
                                    Toast.LENGTH_SHORT).show();
                        }

                    } else {

                        if (currentQuestion.getAnswerType().equals(
                                "pictureorhotspot")) {
                            // Hotspot cards were already graded in the bridge, so submitting just
                            // closes the screen.
                            activity.finish();
                        } else {
                            // Other single-choice cards compare the last character of the pick
                            // with the right option and show the response dialog. Nothing is
                            // stored here, and completing happens later through learn mode.
                            if (!("").equalsIgnoreCase(selectedAnswer)
                                    && selectedAnswer != null
                                    && selectedAnswer.trim().length() != 0) {
                                char selectedChar = selectedAnswer
                                        .charAt(selectedAnswer.length() - 1);
                                if (correctOption.equals(selectedChar + "")) {
                                    // Right answer
                                    resultFlag = "c";
                                } else {
                                    // Wrong answer
                                    resultFlag = "w";
                                }
                                showResponseBranchDialog();
                            } else {
                                Toast.makeText(activity,
                                        getString(R.string.Please_select_option),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            Toast.makeText(this, getString(R.string.Please_select_option),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the answer with earned points "0" and the current tallies under the given card id,
     * and syncs when online. It marks the tracked card completed and updates progress with a
     * module score of 0. It then clears the answer state and leaves through refreshCard, which
     * saves the card again.
     */
    protected void completeCard(final int cardId) {
        String completedon = AppHelper.getUtcDateFormat().format(new Date());
        app.getSessionManager().openWritableDatabase();
        app.getSessionManager().updateAssessment(this.courseId + "", this.trackingDetails.getSortOrder() + "", cardId + "", selectedAnswer, "0", completedon, correctPoints, wrongPoints);

        if (AppHelper.isNetworkAvailable(activity)) {
            sendTrackingEvent(this.courseId + "",
                    this.trackingDetails.getSortOrder()
                            + "",
                    cardId + "");
        }

        app.getSessionManager().updateItemStatusById(
                trackingDetails.getCategoryId(),
                trackingDetails.getUnitId(),
                trackingDetails.getSortOrder(),
                "completed");

        saveCourseProgress(trackingDetails.getCategoryId(), String.valueOf(trackingDetails.getUnitId()), String.valueOf(trackingDetails.getSortOrder()));

        saveModuleProgress(trackingDetails.getCategoryId() + "", trackingDetails.getSortOrder(), 0);

        app.getSessionManager().setCardType(trackingDetails.getCategoryId(), trackingDetails.getSortOrder(),
                trackingDetails.getUnitId());
        feedback = "";
        selectedAnswer = "";
        dragAnswers = "";
        refreshCard();
    }

    /**
     * To evaluate correct option and user selected option for Drag Drop
     *
     * @param correctOptions is the correct option of the card
     * @param selected       is the option selected by the user
     */
    public String evaluateDragDrop(String correctOptions, String selected) {

        // Checks each correct option against the selection at the same position after trimming.
        // For correct "a,b,c" and selected "a,c,b", the marks are t,f,f: 1 of 3, which is partial.
        // All true is correct. None true is wrong.
        String[] correctOptionArray = correctOptions.split(",");
        String[] selectedArray = selected.split(",");

        // Positions past the end of the selection are marked false, and selections beyond the
        // number of correct options are ignored. For correct "a,b" and selected "a" the marks are
        // t,f, which counts as partial.
        boolean isAllTrue = false;
        boolean isPartialTrue = false;
        String[] individualSelection = new String[correctOptionArray.length];
        for (int i = 0; i < individualSelection.length; i++) {
            individualSelection[i] = "n";
        }

        for (int i = 0; i < individualSelection.length; i++) {
            if (i < selectedArray.length && (correctOptionArray[i].trim()).equals(selectedArray[i]
                    .trim())) {
                individualSelection[i] = "t";

            } else {
                individualSelection[i] = "f";
            }

        }

        int trueElem = 0;
        for (int i = 0; i < individualSelection.length; i++) {
            // Reference comparison works here because the array holds only the "t" and "f"
            // literals, and Java interns identical string literals.
            if (individualSelection[i] == "t") {
                trueElem++;

                isPartialTrue = true;
            }

        }

        if (trueElem == individualSelection.length) {
            isAllTrue = true;
            isPartialTrue = false;
        }

        String feedback;
        if (isAllTrue) {
            feedback = currentQuestion.getCorrectAnswerFeedback();
            resultFlag = "c";
        } else if (isPartialTrue) {
            feedback = currentQuestion.getPartialCorrectAnswerFeedback();
            resultFlag = "learningPathPojo";
        } else {
            feedback = currentQuestion.getWrongAnswerFeedback();
            resultFlag = "w";
        }
        return feedback;
    }

    /**
     * Returns a new empty ProfileRecordPojo when the lookup throws, so callers get an object even
     * on a database error.
     */
    private ProfileRecordPojo getQuestion(String courseid, String moduleid,
                                          String cardid) {
        ProfileRecordPojo pojo = new ProfileRecordPojo();
        try {
            app.getSessionManager().openWritableDatabase();
            pojo = app.getSessionManager().getAssessment(courseid, moduleid, cardid);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return pojo;
    }

    /**
     * To save tracking event
     *
     * @param courseId   is the course id of the card
     * @param moduleId   is the module id of the card
     * @param Questionid is the card id of the card
     */
    public void sendTrackingEvent(String courseId, String moduleId, String Questionid) {
        // Passing syncManager makes the sync service report back through this activity's onResult.
        AppHelper.startSyncServiceForCard(activity, syncManager, courseId, moduleId, Questionid);
    }

    @Override
    public void onResult(int resultCode, Bundle data) {
        // Only results tagged with sync type 333 are handled. After a successful sync, a completed
        // course opens analytics from the server when online, or the local analytics otherwise.
        // After a failed sync a completed course opens the local analytics. Either way
        // checkCourseCompleted also stores the completed-course record.
        if (data.getInt("syncType") == 333) {
            boolean dataSynced = data.getBoolean("dataSynced");
            AppPreferences.hideProgressDialog(activity);
            if (dataSynced) {
                if (checkCourseCompleted(this.courseId)) {
                    if (AppHelper.isNetworkAvailable(activity)) {
                        // to get analytics from the server
                        fetchAnalytics(this.courseId + "");
                    } else {
                        openAnalytics();
                    }
                }
            } else {
                if (checkCourseCompleted(this.courseId)) {
                    openAnalytics();
                }
            }
        }
    }

    /**
     * Stores the status of this flash card in the app database
     *
     * @param deliveredFlag is the status code to store
     */
    private void saveTrackingEvent(final String deliveredFlag) {
        // Does nothing without tracking details. Otherwise it stores the status code with the
        // current time in milliseconds as text.
        if (trackingDetails != null) {
            app.getSessionManager().insertFlashCardStatus(this.courseId + "", trackingDetails.getSortOrder() + "", trackingDetails.getUnitId() + "", deliveredFlag, System.currentTimeMillis() + "");
        }
    }

}
