/*
 * Shows one course card in a web view, records that it was read and completed, and grades the
 * learner's answer when the card holds a question. onCreate unpacks the card identity from a
 * parcel extra, reads course and module names from the session database and calls loadFlashCard,
 * which configures the web view, registers JsBridge as the page's Android object and loads the
 * card page. The page reports picks through JsBridge.showToast, which fills shared fields such as
 * currentQuestion, selectedOption, lastScore and responseHtml. A later actionButtonClicked call
 * reads those fields in submitAnswer, grades the pick and writes progress and points through the
 * session manager. Grading ends in the pie chart or response dialog, and from there in
 * submitResultAndFinish or finishWithSync, which mark the card completed and reopen the course,
 * while network calls report card status, redo choices and sharing, with sync results coming back
 * through onResult.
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
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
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

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements ResultRelay.ResultListener so that the card sync started by syncCardStatus can report
 * back to onResult through syncReceiver.
 */
public final class NewFlashScreenActivity extends BaseActivity implements ResultRelay.ResultListener {

    /**
     * Set by the swipe handler when the scaled content is taller than the view; while it is true,
     * the next swipe on content that fits skips marking the card completed, and the flag is then
     * cleared.
     */
    public boolean scrolledToEnd = false;
    /**
     * Score text of the option last picked, set by JsBridge.showToast for single-choice answers;
     * starts as "0" and feeds recordCourseScore, recordPointsBreakup and updateModuleProgress.
     */
    String lastScore = "0";
    /**
     * Trimmed value of the picked option, or the "@"-joined values for multiple answers; cleared
     * after each submit and on Try again.
     */
    String selectedOption = "";
    /**
     * Built by showRedoDialog and dismissed by ButtonClickListener and by the do-not-post
     * confirmation.
     */
    public Dialog redoDialog;
    private Activity activity;
    /**
     * Card identity from the "trackingdetails" extra: category id is the course, sort order the
     * module and unit id the card.
     */
    private ParcelableRecord trackingDetails;
    /**
     * Course completion percent computed by recordPointsBreakup and reported by markFlashRead.
     */
    private int pointsPercent;
    MlearningApplication app;
    ObservableWebView webView;
    private LinearLayout resultBanner;
    /**
     * Ids of the shown card, replaced on each loadFlashCard call; total holds the course,
     * completed the card and score the module.
     */
    ProgressPojo flashData;
    ArrayList<ProgressPojo> flashDataList;
    int courseId;
    String courseCode;
    private Integer moduleId, cardNo;
    private EncryptedImageManager courseHelper;
    private String courseType;
    private ImageView likeImageView;
    private String basePath;
    String pendingText, responseHtml;
    /**
     * Asset page loaded in place of a card whose url is null.
     */
    private String fileNotFoundUrl;
    boolean hasRecords;
    /**
     * Set by markAnswer; chooses the right or wrong styling of the pie chart dialog.
     */
    private boolean answeredCorrectly;
    private Toast toast;
    int pageIndex;
    /**
     * sharingDisabled is true once the card has a stored answer, which blocks sharing and the
     * completion writes in markCourseCompleted; isDone comes from isCardCorrect for that stored
     * answer.
     */
    boolean sharingDisabled, isDone;
    private MCTextViewRegular goToCourseButton;
    String cardLayoutType;
    /**
     * Assessment row reloaded on each JsBridge.showToast call; null until the page reports a pick,
     * which submitAnswer checks.
     */
    public ProfileRecordPojo currentQuestion;
    /**
     * Set as a side effect of constructing JsBridge.
     */
    MessagePojo cardInfo;
    /**
     * Lets a hotspot pick be graded only once until Try again or Learn resets it.
     */
    boolean isFirstAttempt;
    /**
     * Read from the database in loadFlashCard and passed on when locking the options of an
     * answered card.
     */
    String cardScore, cardMarker;

    private String moduleName = "";
    private String imagePaths = "";
    private String moduleCode = "";
    private String courseName;
    private String courseTitle = "";
    private String moduleTitle = "";
    /**
     * Raw pick string for multiple, drag-drop and sequencing answers, parsed later in
     * submitAnswer.
     */
    private String multipleAnswers = "";
    /**
     * "c" for right, "w" for wrong; any other value is shown as partial by showResponseBranch.
     */
    private String answerState;
    /**
     * Text of an option chosen by markAnswer or JsBridge.showToast, shown in the pie chart dialog.
     */
    private String rightAnswerText;
    SharedPreferences prefs;
    TextView notFoundText;
    /**
     * Right and wrong answer counts are kept as text from the assessment row and written back by
     * updateAssessment.
     */
    private String correctCount;
    private String wrongCount;
    private double totalAttempts;
    private double wrongPercent;
    private double correctPercent;
    public ResultRelay syncReceiver;
    private String explanation, correctAnswer;
    String answerExplanation, questionText;



    /**
     * Order matters here: loadCourseDetails and loadFlashCard must run before markCourseCompleted
     * and markFlashRead, because those read sharingDisabled, flashData and the courseCode parsed
     * from the session database, and markFlashRead sends the pointsPercent that
     * markCourseCompleted may compute. An exception in the setup block is printed and swallowed,
     * so the steps after it still run with fields left at the defaults set here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The relay is created on the main thread, since onCreate runs there, and setting this
        // activity as its listener is what lets onResult receive sync results.
        syncReceiver = new ResultRelay(new Handler());
        syncReceiver.setListener(this);
        this.setContentView(R.layout.flash_screen);
        flashData = new ProgressPojo();
        flashDataList = new ArrayList<ProgressPojo>();
        pendingText = null;
        responseHtml = "";
        hasRecords = false;
        pageIndex = 0;
        isFirstAttempt = true;
        cardScore = "0";
        answerExplanation = "";
        questionText = "";
        app = (MlearningApplication) getApplication();
        StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(threadPolicy);
        notFoundText = (TextView) findViewById(R.id.filenotfound_tv);
        try {
            prefs = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
            // show over the lock screen, dismiss the keyguard and turn the screen on
            this.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            app = (MlearningApplication) getApplication();
            webView = (ObservableWebView) findViewById(R.id.display_webview);
            LinearLayout snoozeLayout = (LinearLayout) findViewById(R.id.snooze);
            RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
            goToCourseButton = (MCTextViewRegular) findViewById(R.id.go_to_course);
            MlearningUtils.applyThemeColor(activity, headerLayout);
            MlearningUtils.applyThemeColor(activity, (View) goToCourseButton);
            View close = findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            goToCourseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openOngoingCourse();

                }
            });
            likeImageView = (ImageView) findViewById(R.id.like_imageview);

            likeImageView.setTag("like_flashcard");

            final LinearLayout shareLayout = (LinearLayout) findViewById(R.id.share);
            // The share bar is removed from the layout only when both the discussion forum and
            // peer updates flags are 0; otherwise it keeps its space but stays hidden, as
            // INVISIBLE views still take part in layout.
            if (AppPreferences.getPrefInt("DISCUSSIONFORUM_STATUS") == 0 && AppPreferences.getPrefInt("PEER_UPDATES_STATUS") == 0) {
                shareLayout.setVisibility(View.GONE);
            } else {
                shareLayout.setVisibility(View.INVISIBLE);
            }
            // The card identity arrives as a marshalled parcel byte array; unmarshalling it with
            // ParcelableRecord.CREATOR rebuilds the record that later steps read their ids from.
            byte[] data = getIntent().getByteArrayExtra("trackingdetails");

            trackingDetails = ParcelHelper.unmarshall(data, ParcelableRecord.CREATOR);
            courseName = trackingDetails.getNote();
            fileNotFoundUrl = "file:///android_asset/filenot_found.html";
            // The session returns a slash-separated code and title; the part before the first
            // slash becomes courseCode, so "ABC101/Intro" gives "ABC101". Without a slash
            // courseCode stays null, which the checks before markCourseCompleted and in
            // markFlashRead test for.
            String codeAndTitle = app.getSessionManager().getCourseCodeAndTitle(trackingDetails.getCategoryId());
            if (codeAndTitle.contains("/")) {
                String[] splitArray = codeAndTitle.split("/");
                if (splitArray.length > 0) {
                    courseCode = splitArray[0];
                }
            }
            // The image manager and document path are keyed by courseCode, so they are built only
            // after it is parsed.
            courseHelper = new EncryptedImageManager(courseCode, app);
            basePath = AppPreferences.getDocumentPath(this, courseCode);
            AppPreferences.logInfo("Data Phone state activity", "Phone state activity" + trackingDetails.getCategoryId());
            if (trackingDetails != null) {
                courseId = trackingDetails.getCategoryId();
            }
            courseType = trackingDetails.getCode();
            saveCourseType();
            loadCourseDetails();
            AppPreferences.logInfo("ALl tracking details ", "" + trackingDetails);
            shareLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (sharingDisabled) {
                        Toast.makeText(activity, getString(R.string.sharing_assesment_card_isnot_allowed), Toast.LENGTH_SHORT).show();

                    } else {
                        showShareDialog();
                    }

                }
            });
            snoozeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Records a time-spent event with the same code used at creation, then offers
                    // the snooze dialog.
                    saveTimeSpent("101");
                    showSnoozeDialog();
                }
            });
            // Both swipe directions apply one rule: range is how far the scaled content overflows
            // the view. Content 800 high at scale 1.5 in a 1180 view gives 1200 - 1180 = 20, more
            // than the 2 pixel tolerance, so the swipe only sets scrolledToEnd. When the content
            // fits (range at most 2 on KitKat and later, at most 0 before), the card is marked
            // completed unless scrolledToEnd was set, and the flag is cleared either way.
            webView.setOnTouchListener(new SwipeTouchListener() {
                @Override
                public void swipeLeft() {
                    super.swipeLeft();
                    int range = (int) Math.floor(webView.getContentHeight() * webView.getScale());
                    range = range - webView.getHeight();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (range <= 2) {
                            if (!scrolledToEnd) {
                                markCourseCompleted();
                            }
                            scrolledToEnd = false;

                        } else {
                            scrolledToEnd = true;
                        }
                    } else {
                        if (range <= 0) {

                            if (!scrolledToEnd) {
                                markCourseCompleted();
                            }
                            scrolledToEnd = false;
                        } else {
                            scrolledToEnd = true;
                        }
                    }
                }

                @Override
                public void swipeRight() {
                    super.swipeRight();
                    int range = (int) Math.floor(webView.getContentHeight() * webView.getScale());
                    range = range - webView.getHeight();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (range <= 2) {
                            if (!scrolledToEnd) {
                                markCourseCompleted();
                            }
                            scrolledToEnd = false;

                        } else {
                            scrolledToEnd = true;
                        }
                    } else {
                        if (range <= 0) {

                            if (!scrolledToEnd) {
                                markCourseCompleted();
                            }
                            scrolledToEnd = false;
                        } else {
                            scrolledToEnd = true;
                        }
                    }
                }

                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    // Before KitKat, wide view port mode is switched on at each touch before the
                    // base listener looks at the gesture.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        webView.getSettings().setUseWideViewPort(true);
                    }
                    return super.onTouch(v, ev);
                }
            });
            // The ProgressPojo below reuses its generic setters for card ids: total holds the
            // course, completed the card and score the module sort order. markCourseCompleted,
            // loadFlashCard and JsBridge.showToast all read flashData with this mapping.
            moduleId = trackingDetails.getSortOrder();
            cardNo = trackingDetails.getUnitId();
            MessagePojo messagePojo = new MessagePojo(moduleId, cardNo, trackingDetails.getImageUrl());
            ProgressPojo flashPojo = new ProgressPojo();
            flashPojo.setTotal(courseId);
            flashPojo.setCompleted(trackingDetails.getUnitId());
            flashPojo.setScore(trackingDetails.getSortOrder());
            flashPojo.setComment(trackingDetails.getImageUrl());

            // This local shadows the courseTitle field filled by loadCourseDetails; it only feeds
            // the header text, falling back to the parcel link when the session has no title,
            // while the share and analytics intents use the field.
            String courseTitle = app.getSessionManager().getCourseTitle(String.valueOf(trackingDetails.getCategoryId()));
            if (courseTitle == null) {
                courseTitle = trackingDetails.getLink();
            }
            ((MCTextViewRegular) findViewById(R.id.course_title)).setText(courseTitle);
            loadFlashCard(trackingDetails.getImageUrl(), webView, flashPojo, messagePojo);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Marks the card completed on open only for a known course whose content folder is
        // downloaded and whose sort order is not 99999; markFlashRead repeats the same test to
        // choose between the computed percent and 0.
        if (courseCode != null && trackingDetails.getSortOrder() != 99999) {
            if (AppHelper.isFileDownloaded(AppHelper.learningContentFolder, courseCode, activity)) {
                markCourseCompleted();
            }
        }

        // The time event and the read report run last, after the card is loaded and possibly
        // marked completed, so markFlashRead sees the pointsPercent that step left behind.
        saveTimeSpent("101");
        markFlashRead();
    }

    /**
     * Shows the card images from imagePaths sized to the display in a dialog that neither back nor
     * an outside tap can close; only its close button leaves it.
     */
    protected void showPictureHotspot() {
        View dailog = LayoutInflater.from(activity).inflate(R.layout.picturehotspot_row_popup, null);
        final ImageView hotspot = (ImageView) dailog.findViewById(R.id.imageview);

        ImageView btnClose = (ImageView) dailog.findViewById(R.id.btn_close);

        final AlertDialog hotspotdialog = new AlertDialog.Builder(activity).create();
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hotspotdialog != null) {
                    hotspotdialog.dismiss();
                    // Posted to the UI thread after the dismiss; submitResultAndFinish writes the
                    // result with the card id from cardInfo and then leaves the screen through
                    // finishWithSync.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            submitResultAndFinish(cardInfo.getCardId());
                        }
                    });
                }
            }
        });
        hotspotdialog.setView(dailog);
        // Gravity is set on the window attributes before show so the dialog opens centred.
        hotspotdialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        hotspotdialog.show();
        hotspotdialog.setCanceledOnTouchOutside(false);
        hotspotdialog.setCancelable(false);
        WindowManager windowManager = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
        Display display = windowManager.getDefaultDisplay();
        float dialogWidth = display.getWidth();
        float dialogHeight = display.getHeight();
        AppHelper.showImageInDialog(activity, imagePaths, hotspot, hotspotdialog, dialogWidth, dialogHeight);

    }

    @Override
    protected void onResume() {
        // Sends a screen event with course, module and card values each time the screen resumes.
        // While the application-wide syncFlag is set, a new redo dialog is shown on every resume
        // until one of its choices clears the flag.
        super.onResume();
        String courseTitle = app.getSessionManager().getCourseTitle2(courseCode);
        JSONObject jsonObject = AppHelper.buildJson(new String[]{
                        QgEventKeys.courseWareKey,
                        QgEventKeys.courseCodeKey,
                        QgEventKeys.moduleIdKey,
                        QgEventKeys.cardIdKey},
                new String[]{
                        courseTitle,
                        moduleCode,
                        "" + trackingDetails.getSortOrder(),
                        "" + trackingDetails.getCategoryId()});
        MlearningApplication.getInstance().handleEvent(QgEventKeys.flashcardScreen, jsonObject);
        if (MlearningApplication.syncFlag == true) {
            showRedoDialog();
        }
    }

    /**
     * Offers four choices, all handled by ButtonClickListener, which tells them apart by view id.
     * The dialog cannot be cancelled, so the learner must pick one; three choices clear
     * MlearningApplication.syncFlag directly, which also unblocks onBackPressed, and the fourth
     * opens a confirmation that clears it on Yes.
     */
    public void showRedoDialog() {
        redoDialog = new Dialog(activity);
        redoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        redoDialog.setContentView(R.layout.redo_dialog_layout);
        MlearningUtils.applyThemeColor(activity, redoDialog.findViewById(R.id.top_bar_dialog));
        LinearLayout redoModuleLayout = (LinearLayout) redoDialog.findViewById(R.id.redo_modules_layout);
        MlearningUtils.applyThemeColor(activity, redoModuleLayout);
        LinearLayout redoCourseLayout = (LinearLayout) redoDialog.findViewById(R.id.redo_course_layout);
        MlearningUtils.applyThemeColor(activity, redoCourseLayout);
        LinearLayout writepostLayout = (LinearLayout) redoDialog.findViewById(R.id.public_post_layout);
        MlearningUtils.applyThemeColor(activity, writepostLayout);
        LinearLayout preferPvtLayout = (LinearLayout) redoDialog.findViewById(R.id.donot_post_layout);
        MlearningUtils.applyThemeColor(activity, preferPvtLayout);

        redoModuleLayout.setOnClickListener(new ButtonClickListener());
        redoCourseLayout.setOnClickListener(new ButtonClickListener());
        writepostLayout.setOnClickListener(new ButtonClickListener());
        preferPvtLayout.setOnClickListener(new ButtonClickListener());

        redoDialog.setCanceledOnTouchOutside(false);
        redoDialog.setCancelable(false);
        redoDialog.show();

    }

    /**
     * Confirms the private choice. Yes resets the course points locally, asks the server to hide
     * the course score when online, clears syncFlag and closes both dialogs before
     * openWriteReview; No only closes this dialog and leaves the redo dialog open.
     */
    public void showDoNotPostDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.do_not_post_dialog);
        MlearningUtils.applyThemeColor(activity, dialog.findViewById(R.id.top_bar_dialog));
        Button btnYes = (Button) dialog.findViewById(R.id.btnyes);
        Button btnNo = (Button) dialog.findViewById(R.id.btnno);

        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                app.getSessionManager().resetCoursePoints("" + courseId);
                if (AppHelper.isNetworkAvailable(activity)) {
                    requestCardData();
                }

                MlearningApplication.syncFlag = false;
                dialog.dismiss();
                redoDialog.dismiss();
                openWriteReview();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Reports a redo choice to the server. MessageFormat fills the courseRedoUrl template with
     * type, courseId and ids as arguments 0, 1 and 2, for example "module", 42 and "12,15".
     * Nothing is sent offline; a successful body is read but not used, and a failure shows the
     * classified error text, or the generic message when that text is empty.
     */
    public void sendCardFeedback(String type, String ids) {
        String baseUrl = ApiConstants.courseRedoUrl;
        try {
            if (AppHelper.isNetworkAvailable(activity)) {
                String url = MessageFormat.format(baseUrl, type, courseId, ids);
                ApiInterface apiService = RetrofitClient.createRetrofit().create(ApiInterface.class);
                apiService.getDataCommon(url).clone().enqueue(new retrofit2.Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response != null) {
                            if (response.isSuccessful()) {
                                String responseString = StringUtils.trimmed(response.body().toString());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        String errorType = ExceptionTypeResolver.classifyException(t, activity);
                        String exceptionMessage = ErrorMessages.getErrorMessage(errorType, MlearningApplication.getInstance());
                        if (!"".equals(exceptionMessage)) {
                            AppHelper.showErrorDialog(activity, exceptionMessage);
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
     * Asks the server to hide the course score by filling the hideCourseScoreUrl template with
     * courseCode as argument 0; offline and error handling match sendCardFeedback.
     */
    public void requestCardData() {
        String url = ApiConstants.hideCourseScoreUrl;
        try {
            if (AppHelper.isNetworkAvailable(activity)) {
                ApiInterface apiService = RetrofitClient.createRetrofit().create(ApiInterface.class);
                apiService.getDataCommon(MessageFormat.format(url, courseCode)).clone().enqueue(new retrofit2.Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response != null) {
                            if (response.isSuccessful()) {
                                String responseString = StringUtils.trimmed(response.body().toString());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        String errorType = ExceptionTypeResolver.classifyException(t, activity);
                        String exceptionMessage = ErrorMessages.getErrorMessage(errorType, MlearningApplication.getInstance());
                        if (!"".equals(exceptionMessage)) {
                            AppHelper.showErrorDialog(activity, exceptionMessage);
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
     * Each share option is shown only when its preference flag is exactly 1. Tapping one
     * highlights it before acting: forum sharing opens AddPostActivity with the course title,
     * module name and ids when online, and peer sharing goes through shareCardToGroup; both
     * dismiss the dialog afterwards.
     */
    protected void showShareDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.share_dialog_layout);
        RelativeLayout topBar = (RelativeLayout) dialog.findViewById(R.id.top_bar_dialog);
        MlearningUtils.applyThemeColor(activity, topBar);
        final TextView shareToForum = (TextView) dialog.findViewById(R.id.share_to_forum);
        final TextView recommendToPeer = (TextView) dialog.findViewById(R.id.recomended_to_peer);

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
            public void onClick(View v) {
                shareToForum.setBackgroundColor(getResources().getColor(R.color.course_module_green));
                shareToForum.setTextColor(getResources().getColor(R.color.white_two));
                MlearningApplication.getInstance().trackEvent(GaEventKeys.addForumPostScreen, GaEventKeys.addCardPostEvent);
                if (AppHelper.isNetworkAvailable(getApplicationContext())) {
                    Intent intent = new Intent(getApplicationContext(), AddPostActivity.class);
                    intent.putExtra("ACTIVITY_MODE", "mode_add_post");
                    intent.putExtra("from_activity", "fromCard");
                    intent.putExtra("course_name", courseTitle);
                    intent.putExtra("module_name", moduleName);
                    intent.putExtra("course_id", String.valueOf(courseId));
                    intent.putExtra("Module_id", String.valueOf(trackingDetails.getSortOrder()));
                    intent.putExtra("Card_no", String.valueOf(trackingDetails.getUnitId()));
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), activity.getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        recommendToPeer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                recommendToPeer.setBackgroundColor(getResources().getColor(R.color.course_module_green));
                recommendToPeer.setTextColor(getResources().getColor(R.color.white_two));
                shareCardToGroup(String.valueOf(courseId), String.valueOf(trackingDetails.getSortOrder()), trackingDetails.getUnitId());
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Fetches group members for the course and, when the course is not private and has members,
     * opens CardShareActivity with the list and the card ids. The progress dialog shown here is
     * hidden again once a response or failure arrives. A successful response without "Success" in
     * its body just closes the dialog, and JSON errors are printed and swallowed.
     */
    protected void shareCardToGroup(String courseId, String moduleid, int cardid) {
        if (AppHelper.isNetworkAvailable(activity)) {
            String url = ApiConstants.groupMembersUrl + courseId;
            AppPreferences.showProgressDialog(activity, "");
            ApiInterface apiService = RetrofitClient.createRetrofit().create(ApiInterface.class);
            apiService.getDataCommon(url).clone().enqueue(new retrofit2.Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response != null) {
                        if (response.isSuccessful()) {
                            AppPreferences.hideProgressDialog(activity);
                            String responseStr = StringUtils.trimmed(response.body().toString());
                            if (responseStr.contains("Success")) {
                                try {
                                    JSONObject json = new JSONObject(responseStr);
                                    if (json != null) {
                                        if (json.has("course_visibility")) {
                                            String visibility = json.getString("course_visibility");
                                            if (AppHelper.isValidString(visibility)) {
                                                // A "private" visibility in any letter case blocks
                                                // sharing; any other value that
                                                // AppHelper.isValidString accepts lets the member
                                                // list through.
                                                if (visibility.equalsIgnoreCase("private")) {
                                                    Toast.makeText(activity, getString(R.string.course_private_donot_shared), Toast.LENGTH_SHORT).show();
                                                } else {
                                                    ArrayList<CardShareGroupListPojo> list = new ArrayList<CardShareGroupListPojo>();
                                                    list = ContentParser.parseGroupMembers(responseStr);
                                                    if (list != null && list.size() > 0) {
                                                        Intent intent = new Intent(getApplicationContext(), CardShareActivity.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putSerializable("pojo_data", list);
                                                        intent.putExtras(bundle);
                                                        intent.putExtra("course_id", courseId);
                                                        intent.putExtra("Module_id", moduleid);
                                                        intent.putExtra("card_id", String.valueOf(cardid));
                                                        AppPreferences.logInfo("card share ", "" + cardid + moduleid + courseId);
                                                        startActivity(intent);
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
                        } else {
                            AppPreferences.hideProgressDialog(activity);
                            AppHelper.showErrorDialog(activity, getString(R.string.something_wrong_msg));
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    AppPreferences.hideProgressDialog(activity);
                    String errorType = ExceptionTypeResolver.classifyException(t, activity);
                    String exceptionMessage = ErrorMessages.getErrorMessage(errorType, MlearningApplication.getInstance());
                    if (!"".equals(exceptionMessage)) {
                        if (exceptionMessage.equalsIgnoreCase("sockettimeout") || exceptionMessage.equalsIgnoreCase("connecttimeout")) {
                            AppHelper.showErrorDialog(activity, exceptionMessage);
                        } else {
                            AppHelper.showErrorDialog(activity, exceptionMessage);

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
     * StateListDrawable picks the first state set that matches, so pressed and focused come first
     * and the empty set, which matches every state, is added last as the fallback.
     */
    public void setPressedDrawable(int pressed, int released, ImageView imageview) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(pressed));
        drawable.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(pressed));
        drawable.addState(new int[]{}, getResources().getDrawable(released));
        imageview.setImageDrawable(drawable);
    }

    /**
     * s is the right option number from the assessment row, and the pick is judged by the last
     * character of selectedAnswer. With s "3" and selectedAnswer "option3", rightAnswerText
     * becomes option 3's text and answerState "c"; "option2" gives "w". rightAnswerText is the
     * right option's text whatever was picked, and an s outside "1" to "6" leaves it unchanged.
     * Only single-digit option numbers can match, and an empty selectedAnswer would make charAt
     * throw, so callers check it first.
     */
    public void markAnswer(String s, ProfileRecordPojo questionPojo, String selectedAnswer) {
        char selectedChar = selectedAnswer.charAt(selectedAnswer.length() - 1);
        switch (s) {
            case "1":
                rightAnswerText = questionPojo.getOption1();
                break;
            case "2":
                rightAnswerText = questionPojo.getOption2();
                break;
            case "3":
                rightAnswerText = questionPojo.getOption3();
                break;
            case "4":
                rightAnswerText = questionPojo.getOption4();
                break;
            case "5":
                rightAnswerText = questionPojo.getOption5();
                break;
            case "6":
                rightAnswerText = questionPojo.getOption6();
                break;
            default:
                break;
        }
        if (s.equals("" + selectedChar)) {
            answerState = "c";
            answeredCorrectly = true;
        } else {
            answeredCorrectly = false;
            answerState = "w";
        }
    }

    /**
     * Splits two slash-separated strings from the session database: the course string gives
     * moduleCode and the courseTitle field, and the module/card path gives moduleName and
     * moduleTitle. Each needs a second part: "ABC101/Intro" works, but "ABC101/" splits to one
     * element because split drops trailing empty strings, so the index 1 read throws into the
     * catch and the fields assigned after that point keep their defaults.
     */
    private void loadCourseDetails() {
        try {
            app.getSessionManager().openWritableDatabase();
            String moduleAndCard = app.getSessionManager().getItemTitlePath(trackingDetails.getCategoryId(), trackingDetails.getSortOrder(), trackingDetails.getUnitId());
            String courseAndTitle = app.getSessionManager().getCourseCodeAndTitle(trackingDetails.getCategoryId());
            if (courseAndTitle.contains("/")) {
                String[] splitArray = courseAndTitle.split("/");
                if (splitArray != null && splitArray.length > 0) {
                    moduleCode = splitArray[0];
                    courseTitle = splitArray[1];
                }
            }
            if (moduleAndCard.contains("/")) {
                String[] splitArray = moduleAndCard.split("/");
                if (splitArray != null && splitArray.length > 0) {
                    moduleName = splitArray[0];
                    moduleTitle = splitArray[1];
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Writes completion only for a card with no stored answer yet (sharingDisabled false). It
     * reads ids from flashData in the mapping set by loadFlashCard and updates item status, the
     * points breakup, module progress with score 0 and the card type in that order, all inside one
     * catch, so a failing step skips the rest.
     */
    protected void markCourseCompleted() {
        if (flashData != null) {
            try {
                app.getSessionManager().openWritableDatabase();

                if (!sharingDisabled) {
                    app.getSessionManager().updateItemStatusById(flashData.getTotal(), flashData.getCompleted(), flashData.getScore(), "completed");

                    recordPointsBreakup(flashData.getTotal(), String.valueOf(flashData.getCompleted()), String.valueOf(flashData.getScore()));
                    updateModuleProgress(flashData.getTotal() + "", flashData.getScore(), 0);
                    app.getSessionManager().setCardType(trackingDetails.getCategoryId(), trackingDetails.getSortOrder(), trackingDetails.getUnitId());
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Stamps the course's progress date with the parcel code as type, skipped when
     * AppHelper.isValidString rejects the code.
     */
    protected void saveCourseType() {
        if (AppHelper.isValidString(courseType)) {
            try {
                app.getSessionManager().openWritableDatabase();
                app.getSessionManager().updateProgressDateTime(trackingDetails.getCategoryId(), courseType);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * The snooze length in minutes comes from the course's own setting, falling back to the
     * "snooze_flash" preference (0 when unset) when the course value is 0. The message shows whole
     * hours from 60 minutes up through integer division: 45 gives "45 minutes", 60 gives "1 hour"
     * and 150 gives "2 hours". OK records an analytics event, closes the dialog and finishes the
     * screen.
     */
    protected void showSnoozeDialog() {
        try {
            app.getSessionManager().openWritableDatabase();
            int val = app.getSessionManager().getCourseSnooze(trackingDetails.getCategoryId() + "");
            int short_snooze_time = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE).getInt("snooze_flash",
                    0);
            if (val == 0) {
                val = short_snooze_time;
            }
            // Copied before val is turned into hours below, so the click handler passes minutes to
            // onSnoozeSet.
            final int val2 = val;
            try {
                LayoutInflater dialogInflater = LayoutInflater.from(activity);
                final View dialogView = dialogInflater.inflate(R.layout.dialog_custom, null);

                TextView tvMsg = (TextView) dialogView.findViewById(R.id.display_tv);
                TextView okButton = (TextView) dialogView.findViewById(R.id.tv_ok);
                TextView cancelButton = (TextView) dialogView.findViewById(R.id.cancel);

                String val_complete = val + " minutes";

                if (val >= 60) {
                    val = val / 60;
                    if (val == 1) {
                        val_complete = val + " hour";
                    } else {
                        val_complete = val + " hours";
                    }
                }
                tvMsg.setText(getString(R.string.card_alert_msg) + val_complete);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(dialogView);
                final AlertDialog dialog = builder.create();
                dialog.setCancelable(true);
                okButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MlearningApplication.getInstance().trackEvent(GaEventKeys.flashCardKey, GaEventKeys.snoozedKey);

                        dialog.cancel();
                        onSnoozeSet(val2);
                        finish();

                    }
                });
                cancelButton.setVisibility(View.GONE);
                dialog.show();

            } catch (NullPointerException e) {
                ThrowableExtension.printStackTrace(e);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    protected void onSnoozeSet(int snoozeDuration) {

    }

    /**
     * Local analytics: calls prepareCourseAnalytics, then builds the points summary from the local
     * assessment score and learning path totals and opens AnalyticsActivity with is_offline set.
     * onResult uses it when sync failed or there is no network, while fetchAnalytics is the online
     * path.
     */
    private void openAnalytics() {
        try {
            app.getSessionManager().openWritableDatabase();
            app.getSessionManager().prepareCourseAnalytics(courseId + "", courseCode);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        AnalyticsPojo analyticsPojo = new AnalyticsPojo();
        int userPoints = app.getSessionManager().getTotalAssessmentScore(String.valueOf(courseId));
        int maxPoints = app.getSessionManager().getTotalLpPoints(String.valueOf(courseId));
        analyticsPojo.setMax_points("" + maxPoints);
        analyticsPojo.setUser_points(userPoints + "");

        Intent intent = new Intent(getApplicationContext(), AnalyticsActivity.class);
        intent.putExtra("pojo_data", analyticsPojo);
        intent.putExtra("course_name", courseTitle);
        intent.putExtra("course_id", String.valueOf(courseId));
        intent.putExtra("Course_type", "Ongoing_courses");
        intent.putExtra("is_offline", true);
        intent.putExtra(AppHelper.notificationStatusKey, "fromModule");
        startActivity(intent);
    }

    /**
     * Stores the card's possible and earned points. Only option scores 1 to 4 are read; a blank
     * one counts as 0 and the highest becomes the maximum, so "5", "10", "" and "2" give 10. The
     * earned score is lastScore from the learner's pick. A non-numeric value throws
     * NumberFormatException, which the catch absorbs, so no points are written for that card.
     */
    protected void recordCourseScore(String courseId, String moduleId, String cardId) {
        try {
            app.getSessionManager().openWritableDatabase();
            ProfileRecordPojo questionPojo = app.getSessionManager().getAssessment(courseId, moduleId, cardId);
            String pLesson = questionPojo.getScore1();
            String ppt = questionPojo.getScore2();
            String video = questionPojo.getScore3();
            String pdf = questionPojo.getScore4();
            int totalpLesson = 0, totalppt = 0, totalvideo = 0, totalpdf = 0, score = 0;
            // The empty check comes first, but "".equalsIgnoreCase(null) is false, so a null still
            // reaches the null test and is skipped without a parse.
            if (!"".equalsIgnoreCase(pLesson) && pLesson != null) {
                totalpLesson = Integer.parseInt(pLesson);
            }
            if (!"".equalsIgnoreCase(ppt) && ppt != null) {
                totalppt = Integer.parseInt(ppt);
            }
            if (!"".equalsIgnoreCase(video) && video != null) {
                totalvideo = Integer.parseInt(video);
            }
            if (!"".equalsIgnoreCase(pdf) && pdf != null) {
                totalpdf = Integer.parseInt(pdf);
            }
            if (!"".equalsIgnoreCase(lastScore) && lastScore != null) {
                score = Integer.parseInt(lastScore);
            }

            List<Integer> scoreList = new ArrayList<Integer>();
            scoreList.add(totalpLesson);
            scoreList.add(totalppt);
            scoreList.add(totalvideo);
            scoreList.add(totalpdf);
            int maxScore = scoreList.get(0);
            for (int i = 1; i < scoreList.size(); i++) {
                if (scoreList.get(i) > maxScore) {
                    maxScore = scoreList.get(i);
                }
            }

            app.getSessionManager()
                    .updateLpItemPoints(this.courseId, Integer.parseInt(moduleId), Integer.parseInt(cardId), maxScore, score);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    protected void onDestroy() {
        webView.setVisibility(View.GONE);
        super.onDestroy();
    }

    /**
     * Share of 100 that one item is worth: "8" gives 12.5 and "3" gives 33.33. The argument is
     * parsed as a float, so a non-numeric string throws NumberFormatException.
     */
    public double percentPerUnit(String total) {
        double total_item = (double) 100 / Float.parseFloat(total);
        AppPreferences.logInfo("progress", "" + total_item);
        AppPreferences.logInfo("return progress", "" + total_item);
        return total_item;
    }

    /**
     * Recomputes one module's progress from the database, counting items by course and module sort
     * order. The percent truncates, so 3 of 8 items gives 37.5 stored as 37; when the counts are
     * equal the status is "completed" with 100, otherwise "started". score is added to the
     * module's saved points, so 4 on top of 10 stores "14". Finally a points breakup row with the
     * course's total points is inserted.
     */
    public void updateModuleProgress(String courseId, Integer moduleid, int score) {
        Log.d("courseid ", "" + courseId);
        Log.d("parent Id", "" + moduleid);
        int totalItemsCount = app.getSessionManager().countLpItemsByParent(Integer.parseInt(courseId), moduleid);
        int completedItemsCount = app.getSessionManager().getCompletedItemIds(Integer.parseInt(courseId), moduleid).size();
        int prevModuleScore = 0;
        LessonProgressPojo lessonProgressPojo = app.getSessionManager().getProgressDetail(Integer.parseInt(courseId), moduleid);
        if (lessonProgressPojo != null) {
            prevModuleScore = Integer.parseInt(lessonProgressPojo.getPoints());
        }
        int moduleScore = score + prevModuleScore;
        double total_item = 0.0;
        LessonProgressPojo lessonPojo = new LessonProgressPojo();
        lessonPojo.setCourseId(Integer.parseInt(courseId));
        lessonPojo.setModuleId(moduleid);
        lessonPojo.setCardCount(totalItemsCount);
        lessonPojo.setCardNo(completedItemsCount);

        lessonPojo.setPoints("" + moduleScore);
        int percentCompleted;
        total_item = percentPerUnit(totalItemsCount + "") * completedItemsCount;
        percentCompleted = (int) total_item;
        if (totalItemsCount == completedItemsCount) {
            lessonPojo.setStatus("completed");
            lessonPojo.setProgress(100);
        } else {
            lessonPojo.setStatus("started");
            lessonPojo.setProgress(percentCompleted);
        }
        app.getSessionManager().updateProgressDetail(lessonPojo);
        int pointsEarned = app.getSessionManager().getTotalPoints(courseId);
        PointsBreakupsInnerPojo pojo = new PointsBreakupsInnerPojo();
        pojo.setCourse_id("" + courseId);
        pojo.setCourse_code(courseCode);
        pojo.setPoints("" + pointsEarned);
        app.getSessionManager().insertPointsBreakup(pojo);
    }

    /**
     * Every caller passes the card's unit id as moduleId and the module sort order as itemId, the
     * same order hasAnsweredCard receives in loadFlashCard. Course progress is rounded here, so 3
     * of 8 items gives round(37.5) = 38, unlike the truncation in updateModuleProgress. The result
     * stays in pointsPercent for markFlashRead.
     */
    public void recordPointsBreakup(Integer courseId, String moduleId, String itemId) {
        try {
            int totalItems = app.getSessionManager().countLpItems(courseId);
            int completedItems = app.getSessionManager().countCompletedItems(courseId);
            pointsPercent = 0;
            if (totalItems == completedItems) {
                pointsPercent = 100;
            } else {
                double itemScore = percentPerUnit(totalItems + "");
                pointsPercent = (int) Math.round(itemScore * completedItems);
            }

            ProfileSummary profileSummary = app.getSessionManager().getLpView(courseId);
            ProfileSummary summary = new ProfileSummary(profileSummary.getStartYear(),
                    profileSummary.getEndYear(), "0", moduleId, pointsPercent + "");

            app.getSessionManager().updateCourseProgress(summary);

            // An unanswered card earns the points stored for the item; an answered one earns
            // lastScore, the score of the option picked in this session.
            int score = 0;
            if (!app.getSessionManager().hasAnsweredCard(Integer.parseInt(moduleId), Integer.parseInt(itemId), courseId)) {
                score = app.getSessionManager().getItemPoints(courseId, Integer.parseInt(itemId), Integer.parseInt(moduleId));
            } else {
                score = Integer.parseInt(lastScore);
            }
            PointsBreakupsInnerPojo pojo = new PointsBreakupsInnerPojo();
            pojo.setCourse_id("" + this.courseId);
            pojo.setCourse_code(courseCode);
            pojo.setPoints("" + score);
            app.getSessionManager().insertPointsBreakup(pojo);

            saveCourseDate("" + this.courseId);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Writes the current UTC date as the course's completion and time-spent date;
     * finishTransaction sits in finally so the transaction is closed after an update error too.
     */
    private void saveCourseDate(String courseId) {
        CourseDatabase database = null;
        try {
            String date = AppHelper.getUtcDateFormat().format(new Date());
            database = new CourseDatabase(activity);
            database.openWritableDatabase();
            database.updateCompleteDateTimespent(courseId, date);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            database.finishTransaction();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while MlearningApplication.syncFlag is set, so the redo dialog has to
        // be answered first. Otherwise the page is replaced with about:blank before finish closes
        // the screen, and super is not called.
        if (!MlearningApplication.syncFlag) {
            clearWebView();
            finish();
        }
    }

    private void clearWebView() {
        if (webView != null) {
            webView.loadUrl("about:blank");
        }
    }

    /**
     * Central loader, also used by Try again in showResponseBranch. It stores pojo as flashData,
     * configures the web view and registers JsBridge, reads the card's saved answer state, builds
     * imagePaths, installs a WebViewClient that injects images after load, and loads the page.
     * runOnUiThread runs its action at once when already on the UI thread, as in every caller
     * here, so the client is in place before loadUrl.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void loadFlashCard(String url, final WebView webView, ProgressPojo pojo, MessagePojo msgPojo) {
        AppPreferences.logInfo("load url", url);
        flashData = pojo;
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

                // Page scripts reach the bridge as the global Android, and the interface takes
                // effect with the next page load, which follows below; its constructor also sets
                // cardInfo from msgPojo.
                webView.addJavascriptInterface(new JsBridge(activity, msgPojo), "Android");
            }
        });
        try {
            app.getSessionManager().openWritableDatabase();
            // Saved state for this card: cardScore comes from getOptionCount, isDone from
            // isCardCorrect, cardMarker from getSelectedOption, and sharingDisabled tells whether
            // any answer is stored. They drive the option locking after page load and the
            // completion steps further down.
            cardScore = app.getSessionManager().getOptionCount(pojo.getTotal() + "", pojo.getScore() + "", pojo.getCompleted() + "");
            isDone = app.getSessionManager().isCardCorrect(pojo.getCompleted(), pojo.getScore(), pojo.getTotal());
            cardMarker = app.getSessionManager().getSelectedOption(pojo.getCompleted(), pojo.getScore(), pojo.getTotal());
            sharingDisabled = app.getSessionManager().hasAnsweredCard(pojo.getCompleted(), pojo.getScore(), pojo.getTotal());
            cardLayoutType = "document";
            imagePaths = "";
            // Joins the label folder with each comma-separated image name: label "img" and type
            // "a.png,b.png" give "img/a.png,img/b.png", with no comma after the last name.
            String imagesRef[] = trackingDetails.getType().split(",");
            for (int i = 0; i < imagesRef.length; i++) {
                if (i == imagesRef.length - 1) {
                    imagePaths = imagePaths + trackingDetails.getLabel() + "/" + imagesRef[i];
                } else {
                    imagePaths = imagePaths + trackingDetails.getLabel() + "/" + imagesRef[i] + ",";
                }
            }
            if ("pictureorhotspot_row".equals(cardLayoutType)) {
                ProfileRecordPojo questionPojo = loadCardData(pojo.getTotal() + "", pojo.getScore() + "", pojo.getCompleted() + "");
                if (AppHelper.isValidString(questionPojo.getTotalOptionCount())) {
                    Integer.parseInt(questionPojo.getTotalOptionCount());
                }
                questionPojo.getOption2();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);

        }
        // A null url skips the web view client and the completion steps and only loads the local
        // missing-file page.
        if (url != null) {
            // Spaces in the card URL are encoded before loading, so "Card 1.html" becomes
            // "Card%201.html".
            final String real_url = url.replaceAll(" ", "%20");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs after each page load and hands the image paths to the page through
                    // javascript: URLs; for the document layout set above, the whole joined path
                    // string goes to assignImageSrc. For an answered card it then locks the quiz
                    // options when the stored answer was correct and shows the web view in place
                    // of the not-found text.
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            if ("pictureorhotspot_row".equals(cardLayoutType)) {
                                String imagePath = imagePaths.split(",")[0];
                                webView.loadUrl("javascript:assignImageSrc('" + imagePath + "');");
                            } else if ("pictureorhotspot".equals(cardLayoutType)) {
                                String[] pathAray = imagePaths.split(",");
                                String inlineCommand = AppHelper.buildJsArrayCall(pathAray);
                                webView.loadUrl(inlineCommand);
                            } else {
                                webView.loadUrl("javascript:assignImageSrc('" + imagePaths + "');");
                                Integer.parseInt(cardScore);
                            }
                            if (sharingDisabled && !"pictureorhotspot_row".equals(cardLayoutType)) {
                                if (url != null) {

                                    if (isDone) {
                                        new EncryptedImageManager().disableQuizOptions(cardMarker, cardLayoutType, cardScore, view);
                                    }
                                    notFoundText.setVisibility(View.GONE);
                                    webView.setVisibility(View.VISIBLE);
                                } else {
                                    webView.setVisibility(View.VISIBLE);
                                    webView.loadUrl(fileNotFoundUrl);
                                }
                            }
                        }
                    });
                }
            });
            if (real_url != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(real_url);

                    }
                });
                // For a card whose stored answer is correct, the completion steps also run on
                // open: the item is marked completed and points and module progress are
                // recomputed.
                if (isDone) {
                    try {
                        app.getSessionManager().openWritableDatabase();
                        app.getSessionManager().updateItemStatusById(trackingDetails.getCategoryId(), trackingDetails.getUnitId(), trackingDetails.getSortOrder(), "completed");
                        recordPointsBreakup(trackingDetails.getCategoryId(), String.valueOf(trackingDetails.getUnitId()), trackingDetails.getSortOrder() + "");
                        // lastScore is still "0" at first load, so this usually passes 0; the
                        // empty and "null" checks cover score text copied from the assessment row
                        // by an earlier pick.
                        if ("".equals(lastScore) || lastScore == null || "null".equals(lastScore)) {
                            updateModuleProgress(trackingDetails.getCategoryId() + "", trackingDetails.getSortOrder(), 0);
                        } else {
                            updateModuleProgress(trackingDetails.getCategoryId() + "", trackingDetails.getSortOrder(), Integer.parseInt(lastScore));
                        }

                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                notFoundText.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            } else {
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(fileNotFoundUrl);
            }
        } else {
            webView.loadUrl(fileNotFoundUrl);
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
     * Counts completed-course records for the card's category id. When there is at least one, it
     * also saves a completed-course entry with the current UTC time and the course's title and
     * images, scored out of "100", so onResult both tests and records completion in one call.
     */
    private boolean isCourseComplete(int courseId) {
        try {
            app.getSessionManager().openWritableDatabase();
            int countCompleted = app.getSessionManager().countCompletedCourses(trackingDetails.getCategoryId());
            if (countCompleted <= 0) {
                hasRecords = false;
            } else {
                hasRecords = true;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (hasRecords) {
            String completedon = "";
            Calendar calobj = Calendar.getInstance();
            try {
                completedon = AppHelper.getUtcDateFormat().format(calobj.getTime()).toString();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            CompletedCourseDetailspojo completedCoursePojo = new CompletedCourseDetailspojo();
            completedCoursePojo.setCourseid(this.courseId + "");
            completedCoursePojo.setCoursecode(courseCode);
            completedCoursePojo.setCompletedon(completedon);

            CourseDatabase database = null;
            try {
                database = new CourseDatabase(getApplicationContext());
                database.openWritableDatabase();
                CourseDescriptionDetailPojo descriptionDetailPojo = database.getCourseDetail(this.courseId);
                if (descriptionDetailPojo != null) {
                    completedCoursePojo.setCoursetitle(descriptionDetailPojo.getCourse_title());
                    completedCoursePojo.setCourse_image(descriptionDetailPojo.getCourse_image());
                    completedCoursePojo.setCourse_image_full(descriptionDetailPojo.getCourse_image_full());
                    completedCoursePojo.setPointsearnedoutof("100");
                }
                database.saveCompletedCourse(completedCoursePojo);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (database != null) {
                    database.finishTransaction();
                }
            }
        }
        return hasRecords;
    }


    /**
     * Server analytics: ContentFetchTask's onPreExecute shows the progress dialog and
     * onPostExecute passes the result to handleAnalytics, which hides it and opens the analytics
     * screen only for a body containing "Success". Exceptions while starting the task are dropped
     * without a trace.
     */
    protected void fetchAnalytics(String courseId) {
        String url = AppPreferences.getUserCompanyUrl(MlearningApplication.getAppContext()) + ApiConstants.analyticsUrl + courseId;
        try {
            ContentFetchTask task = new ContentFetchTask(activity, StringUtils.encodeSpaces(url)) {
                @Override
                protected void onPostExecute(Object result) {
                    handleAnalytics((String) result);
                }

                @Override
                protected void onPreExecute() {
                    AppPreferences.showProgressDialog(activity, "");
                }

                protected void handleAnalytics(String result) {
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
            };
            task.execute();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the same screen as openAnalytics, but with the server's AnalyticsPojo and without the
     * is_offline extra.
     */
    protected void openAnalyticsScreen(AnalyticsPojo pojo) {
        try {
            app.getSessionManager().openWritableDatabase();
            app.getSessionManager().prepareCourseAnalytics(courseId + "", courseCode);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        Intent intent = new Intent(getApplicationContext(), AnalyticsActivity.class);
        intent.putExtra("pojo_data", pojo);
        intent.putExtra("course_name", courseTitle);
        intent.putExtra("course_id", String.valueOf(courseId));
        intent.putExtra("Course_type", "Ongoing_courses");
        intent.putExtra(AppHelper.notificationStatusKey, "fromModule");
        startActivity(intent);
    }

    /**
     * Switches the app to offline mode, opens the course through CourseClickListener as an ongoing
     * course and finishes this screen, so every path that ends here leaves the card.
     */
    private void openOngoingCourse() {
        app.setOffline(true);
        String courseType = "Ongoing_courses";
        new CourseClickListener(this, app).openCourse(courseId + "", courseName, courseType);
        this.finish();
    }

    /**
     * Opens the review screen, without a back button, only when the course view summary is exactly
     * "100" and its location is "F"; any other state, or a null summary, leaves the learner on
     * this screen.
     */
    protected void openWriteReview() {
        try {
            Log.d("back pressed", "back pressed");
            ProfileSummary summary = app.getSessionManager().getLpView(courseId);
            if (summary != null) {
                if ("100".equals(summary.getSummary()) && "F".equals(summary.getLocation())) {
                    Intent intent = new Intent(activity, WriteReviewActivity.class);
                    intent.putExtra("hide_back_button", true);
                    intent.putExtra("course_code", courseCode);
                    intent.putExtra("course_id", courseId + "");
                    intent.putExtra("from_review", "coursedetails");
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * One listener class serves all four redo choices, told apart by the clicked view's id.
     */
    public class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Redo modules: each below-threshold card is reset locally and its id joined into
                // a list such as "12,15,", whose trailing comma is cut before it is sent as
                // "module" feedback when online. With no such cards an empty list is sent.
                case R.id.redo_modules_layout: {
                    String result = "";
                    ArrayList<String> belowThresholdIds = app.getSessionManager().getBelowThresholdIds(String.valueOf(courseId));
                    if (belowThresholdIds != null && belowThresholdIds.size() > 0) {
                        for (String cardId : belowThresholdIds) {
                            app.getSessionManager().resetCourseItem(String.valueOf(courseId), cardId, activity);
                            result = result + cardId + ",";
                        }
                    }
                    if (result.length() > 0) {
                        result = result.substring(0, result.length() - 1);
                    }
                    if (AppHelper.isNetworkAvailable(activity)) {
                        sendCardFeedback("module", result);
                    }
                    MlearningApplication.syncFlag = false;
                    redoDialog.dismiss();
                    openWriteReview();
                    break;
                }

                // Redo course: unlike the module case, the local reset also runs only when online,
                // together with the "course" feedback.
                case R.id.redo_course_layout:
                    if (AppHelper.isNetworkAvailable(activity)) {
                        app.getSessionManager().resetCourse(String.valueOf(courseId));
                        sendCardFeedback("course", "");
                    }
                    MlearningApplication.syncFlag = false;
                    redoDialog.dismiss();
                    openWriteReview();
                    break;

                // Public post keeps the answers and only clears the below-threshold marks of those
                // cards, without any server call.
                case R.id.public_post_layout: {
                    ArrayList<String> belowThresholdIds = app.getSessionManager().getBelowThresholdIds(String.valueOf(courseId));
                    if (belowThresholdIds != null && belowThresholdIds.size() > 0) {
                        for (String cardId : belowThresholdIds) {
                            app.getSessionManager().clearBelowThreshold(courseId + "",
                                    cardId);
                        }
                    }

                    MlearningApplication.syncFlag = false;
                    redoDialog.dismiss();
                    openWriteReview();
                    break;
                }

                case R.id.donot_post_layout:
                    showDoNotPostDialog();
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Object the card page calls as Android. WebView calls its JavascriptInterface methods on a
     * background thread, so actionButtonClicked and the hotspot branch of showToast post their
     * view work to the UI thread, while the database work in showToast and startVideo runs on that
     * background thread.
     */
    public class JsBridge {
        Context context;

        JsBridge(Context context, MessagePojo pojo) {
            this.context = context;
            cardInfo = pojo;
        }

        @JavascriptInterface
        public void actionButtonClicked() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ("pictureorhotspot_row".equals(cardLayoutType)) {
                        showPictureHotspot();

                    } else {
                        submitAnswer(false);

                    }
                }
            });
        }


        @JavascriptInterface
        public void dragStarted() {

        }


        @JavascriptInterface
        public void dragStopped() {

        }

        @JavascriptInterface
        public void showToast(String first, String second) {

        }

        @JavascriptInterface
        public void startVideo(String srcvideo) {
            String title = app.getSessionManager().getItemTitle(courseId, cardInfo.getCardId());
            Intent videoPlayerIntent;
            if (srcvideo.contains(IntentKeys.indexHtml)) {
                videoPlayerIntent = new Intent(getApplicationContext(), InteractiveVideoActivity.class);
            } else {
                videoPlayerIntent = new Intent(getApplicationContext(), VideoPlayerActivity.class);
            }

            videoPlayerIntent.putExtra(AppHelper.courseCodeParam, courseCode);
            videoPlayerIntent.putExtra("course_id", courseId);
            videoPlayerIntent.putExtra("path", basePath + "/" + srcvideo);
            videoPlayerIntent.putExtra("title", title);
            videoPlayerIntent.putExtra("progress", -1);
            startActivity(videoPlayerIntent);
        }

        @JavascriptInterface
        public void showToast(String feedback) {
            AppPreferences.logInfo("Flashcard asse @@@@@@@@@@", feedback);
            try {
                app.getSessionManager().openWritableDatabase();
                currentQuestion = app.getSessionManager().getAssessment(courseId + "", flashData.getScore() + "", cardInfo.getCardId() + "");
                if ("pictureorhotspot".equals(currentQuestion.getAnswerType())) {
                    if (isFirstAttempt) {
                        isFirstAttempt = false;
                        correctAnswer = currentQuestion.getRightOption();
                        explanation = currentQuestion.getAssessmentDescription();
                        // The last entry with a non-empty value wins: its trimmed text becomes
                        // selectedOption and its last character the option digit, so "q:option4"
                        // gives '4'. With no such entry result stays '\0' and the switch below
                        // leaves the fields as they were.
                        String[] data = feedback.split(",");
                        correctAnswer = currentQuestion.getRightOption();
                        char result = '\0';
                        for (int i = 0; i < data.length; i++) {
                            String[] result2 = data[i].split(":");
                            if (result2.length >= 2 && !"".equals(result2[1])) {
                                String option = result2[1];
                                selectedOption = option.trim();
                                result = option.charAt(option.length() - 1);
                            }
                        }

                        // correctAnswer is the right option number as text, compared with the
                        // picked digit, so "4" matches '4'.
                        if (correctAnswer.equals("" + result)) {
                            answerState = "c";
                        } else {
                            answerState = "w";
                        }

                        switch (result) {
                            case '1':
                                responseHtml = currentQuestion.getFeedback1();
                                rightAnswerText = currentQuestion.getOption1();
                                break;
                            case '2':
                                responseHtml = currentQuestion.getFeedback2();
                                rightAnswerText = currentQuestion.getOption2();
                                break;
                            case '3':
                                responseHtml = currentQuestion.getFeedback3();
                                rightAnswerText = currentQuestion.getOption3();
                                break;
                            case '4':
                                responseHtml = currentQuestion.getFeedback4();
                                rightAnswerText = currentQuestion.getOption4();
                                break;
                            case '5':
                                responseHtml = currentQuestion.getFeedback5();
                                rightAnswerText = currentQuestion.getOption5();
                                break;
                            case '6':
                                responseHtml = currentQuestion.getFeedback6();
                                rightAnswerText = currentQuestion.getOption6();
                                break;
                            default:
                                break;
                        }
                        // The dialog must be built on the UI thread, not on the bridge thread this
                        // method runs on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showResponseBranch();
                            }
                        });
                    }
                } else if ((!"multiple".equals(currentQuestion.getAnswerType())) && (!"template_drag_drop".equals(currentQuestion.getAnswerType())) && (!"template_sequencing".equals(currentQuestion.getAnswerType()))) {
                    // The stored answer counts are kept so submitAnswer can add this attempt
                    // before writing them back.
                    correctCount = currentQuestion.getRightCount();
                    wrongCount = currentQuestion.getWrongCount();

                    // Same parsing as the hotspot branch: the last "key:value" entry with a value
                    // picks the option digit.
                    String[] data = feedback.split(",");
                    correctAnswer = currentQuestion.getRightOption();
                    char result = '\0';
                    for (int i = 0; i < data.length; i++) {
                        String[] result2 = data[i].split(":");
                        if (result2.length >= 2 && !"".equals(result2[1])) {
                            String option = result2[1];
                            selectedOption = option.trim();
                            result = option.charAt(option.length() - 1);
                        }
                    }

                    // Besides the feedback HTML and option text, the picked option's score becomes
                    // lastScore, which submitAnswer writes and adds to module points; the hotspot
                    // branch does not set it.
                    switch (result) {
                        case '1':
                            responseHtml = currentQuestion.getFeedback1();
                            lastScore = currentQuestion.getScore1();
                            rightAnswerText = currentQuestion.getOption1();
                            break;
                        case '2':
                            responseHtml = currentQuestion.getFeedback2();
                            lastScore = currentQuestion.getScore2();
                            rightAnswerText = currentQuestion.getOption2();
                            break;
                        case '3':
                            responseHtml = currentQuestion.getFeedback3();
                            lastScore = currentQuestion.getScore3();
                            rightAnswerText = currentQuestion.getOption3();
                            break;
                        case '4':
                            responseHtml = currentQuestion.getFeedback4();
                            lastScore = currentQuestion.getScore4();
                            rightAnswerText = currentQuestion.getOption4();
                            break;
                        case '5':
                            responseHtml = currentQuestion.getFeedback5();
                            lastScore = currentQuestion.getScore5();
                            rightAnswerText = currentQuestion.getOption5();
                            break;
                        case '6':
                            responseHtml = currentQuestion.getFeedback6();
                            lastScore = currentQuestion.getScore6();
                            rightAnswerText = currentQuestion.getOption6();
                            break;
                        default:
                            break;
                    }
                } else {
                    // Only the raw string is kept; submitAnswer parses it.
                    multipleAnswers = feedback;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }


    }

    /**
     * Records the card as attempted with score "0" and the current UTC time, syncs it when online,
     * marks it completed, recomputes points and module progress with score 0, clears the pick
     * fields and leaves through finishWithSync. Called from the hotspot dialog's close button and
     * the response dialog's Learn choice.
     */
    public void submitResultAndFinish(int cardId) {
        String dateTime = "";

        dateTime = AppHelper.getUtcDateFormat().format(new Date()).toString();
        app.getSessionManager().openWritableDatabase();
        app.getSessionManager().updateAssessment(courseId + "", trackingDetails.getSortOrder() + "", cardId + "", selectedOption, 0 + "", dateTime, correctCount, wrongCount);
        if (AppHelper.isNetworkAvailable(activity)) {
            syncCardStatus(courseId + "", trackingDetails.getSortOrder() + "", cardId + "");
        }
        app.getSessionManager().updateItemStatusById(trackingDetails.getCategoryId(), trackingDetails.getUnitId(), trackingDetails.getSortOrder(), "completed");
        recordPointsBreakup(trackingDetails.getCategoryId(), String.valueOf(trackingDetails.getUnitId()), String.valueOf(trackingDetails.getSortOrder()));

        updateModuleProgress(trackingDetails.getCategoryId() + "", trackingDetails.getSortOrder(), 0);
        app.getSessionManager().setCardType(trackingDetails.getCategoryId(), trackingDetails.getSortOrder(), trackingDetails.getUnitId());
        responseHtml = "";
        selectedOption = "";
        multipleAnswers = "";
        finishWithSync();
    }

    /**
     * When the lookup throws, the empty pojo created first is returned in place of a database
     * result.
     */
    private ProfileRecordPojo loadCardData(String pid, String mid, String cid) {
        ProfileRecordPojo pojo = new ProfileRecordPojo();
        try {
            app.getSessionManager().openWritableDatabase();
            pojo = app.getSessionManager().getAssessment(pid, mid, cid);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return pojo;
    }

    /**
     * Starts the card sync service with syncReceiver, whose result arrives in onResult.
     */
    public void syncCardStatus(String cid, String lpid, String pid) {
        AppHelper.startSyncServiceForCard(activity, syncReceiver, cid, lpid, pid);
    }

    @Override
    public void onResult(int resultCode, Bundle resultData) {
        boolean dataSynced = false;
        switch (resultData.getInt("syncType")) {
            case 333:
                dataSynced = resultData.getBoolean("dataSynced");
                AppPreferences.hideProgressDialog(activity);
                if (dataSynced) {
                    if (isCourseComplete(courseId)) {
                        if (AppHelper.isNetworkAvailable(activity)) {
                            fetchAnalytics(courseId + "");
                        } else {
                            openAnalytics();
                        }
                    }
                } else {
                    if (isCourseComplete(courseId)) {
                        openAnalytics();
                    }
                }
                break;
        }
    }

    /**
     * Marks the card completed, a step markCourseCompleted skips for an answered card, and then
     * leaves for the course screen.
     */
    public void finishWithSync() {
        markCourseCompleted();
        openOngoingCourse();

    }

    /**
     * Shows how learners answered this question. The percentages use the counts already raised by
     * submitAnswer, so 3 right and 1 wrong before a right answer become 4 and 1, shown as 80.0 and
     * 20.0 percent. The close cross is the only way out and ends in finishWithSync.
     */
    public void showPieChartDialog(String question_id, String right_ans) {
        final Dialog pie_dialog = new Dialog(activity);
        pie_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Rect displayRectangle = new Rect();
        Window window = this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.piecaht_assesment_dialog, null);
        layout.setMinimumWidth((int) (displayRectangle.width() * 0.7f));
        layout.setMinimumHeight((int) (displayRectangle.height() * 0.7f));
        pie_dialog.setContentView(layout);
        LinearLayout layoutImage = (LinearLayout) pie_dialog.findViewById(R.id.piechartView);

        ProfileRecordPojo pojo = app.getSessionManager().getAssessment(courseId + "", trackingDetails.getSortOrder() + "", question_id);

        TextView questionTitle = (TextView) pie_dialog.findViewById(R.id.question_text);
        TextView wrongText = (TextView) pie_dialog.findViewById(R.id.answer_text);
        TextView rightDialog = (TextView) pie_dialog.findViewById(R.id.correct_answer_text);

        setPressedDrawable(R.drawable.btn_close_pressed, R.drawable.btn_close, (ImageView) pie_dialog.findViewById(R.id.cross));
        LinearLayout cancelCross = (LinearLayout) pie_dialog.findViewById(R.id.cross_layout);

        final TextView youarehere = (TextView) pie_dialog.findViewById(R.id.youarehere);
        if (pojo != null) {

            questionTitle.setText(getString(R.string.question_text) + pojo.getQuestion());
            questionText = pojo.getQuestion();
            wrongText.setText(getString(R.string.your_answer) + right_ans);
            rightDialog.setText(getString(R.string.right_answer) + rightAnswerText);
            if (answeredCorrectly) {
                wrongText.setVisibility(View.GONE);
                SpannableStringBuilder spannable = new SpannableStringBuilder(getString(R.string.right_answer_attempt));
                // colour a fixed character range of the message
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.graph_green_color)), 15, 20, 0x12);
                youarehere.setText(spannable);
            } else {
                wrongText.setVisibility(View.VISIBLE);
                SpannableStringBuilder spannable = new SpannableStringBuilder(getString(R.string.wrong_answer_attempt));
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.graph_red_color)), 15, 20, 0x12);
                youarehere.setText(spannable);

            }
            double correctCount1 = 0, wrongCount1 = 0;
            // Counts are text from the assessment row; null, "null" and empty count as 0.
            if (!(correctCount == null || "null".equals(correctCount) || "".equals(correctCount))) {
                correctCount1 = Double.parseDouble(correctCount);
            }
            if (!(wrongCount == null || "null".equals(wrongCount) || "".equals(wrongCount))) {
                wrongCount1 = Double.parseDouble(wrongCount);
            }
            answerExplanation = pojo.getAssessmentDescription();
            totalAttempts = correctCount1 + wrongCount1;
            correctPercent = (correctCount1 / totalAttempts) * 100;
            wrongPercent = (wrongCount1 / totalAttempts) * 100;
            questionTitle.setVisibility(View.GONE);
            wrongText.setVisibility(View.GONE);
            TextView rightTextView = (TextView) pie_dialog.findViewById(R.id.rightTextView);
            rightTextView.setText(correctPercent + getString(R.string.percent_given_correct_answer));
            TextView wrongTextView = (TextView) pie_dialog.findViewById(R.id.wrongTextView);
            wrongTextView.setText(wrongPercent + getString(R.string.percent_given_wrong_answer));
        }

        cancelCross.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pie_dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishWithSync();

                    }
                });

            }
        });
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // (6 * width) / 6 is the full display width and (3 * height) / 6 half its height, so 1080
        // by 1920 gives 1080 by 960.
        pie_dialog.getWindow().setLayout((6 * width) / 6, (3 * height) / 6);
        pie_dialog.setCanceledOnTouchOutside(false);
        pie_dialog.setCancelable(false);
        pie_dialog.show();
    }

    /**
     * Grades picks against the key; both are comma-separated option digits. Each pick found in the
     * key counts as correct and any other as wrong, while key options the learner left out are not
     * counted. Against "1,3": "1,3" and "1" are right ("c"), "1,2,3" has 2 correct and 1 wrong and
     * is partial, "2" is wrong, and a tie such as "1,2" is also graded wrong.
     */
    public String gradeMultipleChoice(String correctAns, String userAns) {
        String response_message = "";
        String[] answerMatrix = correctAns.split(",");
        String[] keyResult = userAns.split(",");
        boolean pickCorrect = false;
        int correctCount = 0;
        int wrongCount = 0;
        for (int i = 0; i < keyResult.length; i++) {
            pickCorrect = false;
            for (int j = 0; j < answerMatrix.length; j++) {
                if (answerMatrix[j].equals(keyResult[i])) {
                    pickCorrect = true;
                    break;
                } else {
                    pickCorrect = false;

                }
            }
            if (pickCorrect) {
                correctCount++;
            } else {
                wrongCount++;
            }
        }
        if (wrongCount == 0) {
            response_message = getString(R.string.right_ans);
            answerState = "c";
        } else {
            if (correctCount > wrongCount) {
                response_message = getString(R.string.partially_correct);
                // Any answerState other than "c" or "w" is shown as partial by showResponseBranch,
                // and this value serves as that marker.
                answerState = "learningPathPojo";
            } else {
                response_message = getString(R.string.wron_ans);
                answerState = "w";
            }
        }

        return response_message;
    }

    /**
     * Shows responseHtml as HTML under a banner chosen by answerState: "c" green with Try again
     * hidden, "w" red, anything else orange for partial. Try again clears the pick fields and
     * reloads the card except for hotspot questions, and Learn records the result through
     * submitResultAndFinish. The dialog cannot be cancelled, so one of the two must be chosen.
     */
    public void showResponseBranch() {
        final Dialog response_dialog = new Dialog(activity);
        response_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        response_dialog.setContentView(R.layout.response_branch_dialog);
        LinearLayout classTryAgain = (LinearLayout) response_dialog.findViewById(R.id.try_again);
        MlearningUtils.applyThemeColor(activity, classTryAgain);
        LinearLayout classLearn = (LinearLayout) response_dialog.findViewById(R.id.learn_mode);
        MlearningUtils.applyThemeColor(activity, classLearn);
        TextView responseText = (TextView) response_dialog.findViewById(R.id.responsebranchtext);
        responseText.setMovementMethod(new ScrollingMovementMethod());
        int textHeight = (int) (getResources().getDimension(R.dimen.TextSize_dp_40)
                + getResources().getDimension(R.dimen.TextSize_dp_50) + getResources().getDimension(R.dimen.TextSize_dp_15));
        // The feedback text scrolls and is capped at the content height minus three fixed
        // dimensions.
        responseText.setMaxHeight((AssetCopier.getContentHeight(getApplicationContext())) - textHeight);

        ImageView smileImage = (ImageView) response_dialog.findViewById(R.id.smileimage);
        final TextView correctWrongText = (TextView) response_dialog.findViewById(R.id.correctwrongtext);
        resultBanner = (LinearLayout) response_dialog.findViewById(R.id.rightwrong);
        responseText.setText(Html.fromHtml(responseHtml));
        classTryAgain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                response_dialog.dismiss();
                // Reset so the next hotspot pick is graded again.
                isFirstAttempt = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        responseHtml = "";
                        selectedOption = "";
                        multipleAnswers = "";
                        if (!"pictureorhotspot".equals(currentQuestion.getAnswerType())) {
                            MessagePojo messagePojo = new MessagePojo(trackingDetails.getSortOrder(), trackingDetails.getUnitId(), trackingDetails.getImageUrl());
                            ProgressPojo flashPojo = new ProgressPojo();
                            flashPojo.setTotal(trackingDetails.getCategoryId());
                            flashPojo.setCompleted(trackingDetails.getUnitId());
                            flashPojo.setScore(trackingDetails.getSortOrder());
                            flashPojo.setComment(trackingDetails.getImageUrl());
                            loadFlashCard(trackingDetails.getImageUrl(), webView, flashPojo, messagePojo);
                        }

                    }
                });

            }
        });
        classLearn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                response_dialog.dismiss();
                isFirstAttempt = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        submitResultAndFinish(trackingDetails.getUnitId());

                    }
                });
            }
        });
        if (answerState.equals("c")) {
            resultBanner.setBackgroundColor(getResources().getColor(R.color.graph_green_color));
            correctWrongText.setText(R.string.your_answer_correct);
            classTryAgain.setVisibility(View.GONE);

        } else if (answerState.equals("w")) {
            resultBanner.setBackgroundColor(getResources().getColor(R.color.graph_red_color));
            correctWrongText.setText(R.string.your_answer_wrong);
            smileImage.setImageResource(R.drawable.thats_incorrect);
        } else {
            resultBanner.setBackgroundColor(getResources().getColor(R.color.graph_orange_color));
            correctWrongText.setText(R.string.your_answer_partial_correct);
            smileImage.setImageResource(R.drawable.partially_correct);
        }

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        response_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        response_dialog.setCanceledOnTouchOutside(false);
        response_dialog.show();
    }

    /**
     * Grades the pick stored by JsBridge.showToast. Questions scored as "assessment" are written
     * at once (counts, answer, sync, completion, points and course score) and followed by a toast
     * and the pie chart. Other questions are graded by type and shown in the response dialog
     * without writing: multiple uses gradeMultipleChoice, drag-drop and sequencing use
     * gradeDragDrop, hotspot closes the screen, and the rest compare the last character of
     * selectedOption with the right option. A missing pick shows the select-option toast.
     */
    public void submitAnswer(boolean isBack) {
        if (!isBack && currentQuestion == null) {
            Toast.makeText(this, getString(R.string.Please_select_option), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            correctAnswer = currentQuestion.getRightOption();
            explanation = currentQuestion.getAssessmentDescription();
            if ("assessment".equals(currentQuestion.getAssessmentScoreType())) {

                // Both a pick and its feedback HTML must be present, so an option without feedback
                // text is refused with the select-option toast.
                if (!"".equalsIgnoreCase(selectedOption) && (selectedOption != null) && !"".equalsIgnoreCase(responseHtml) && (responseHtml != null) && (selectedOption.trim().length() != 0)
                        && (responseHtml.trim().length() != 0)) {
                    String dateTime = AppHelper.getUtcDateFormat().format(new Date()).toString();
                    app.getSessionManager().openWritableDatabase();
                    markAnswer(correctAnswer, currentQuestion, selectedOption);

                    // A count grows only when it already holds a number; a missing count is
                    // written back unchanged.
                    if (answeredCorrectly) {
                        if (!("".equals(correctCount) || correctCount == null || "null".equals(correctCount))) {
                            int value = Integer.parseInt(correctCount);
                            correctCount = (value + 1) + "";
                        }
                    } else {
                        if (!("".equals(wrongCount) || wrongCount == null || "null".equals(wrongCount))) {
                            int value = Integer.parseInt(wrongCount);
                            wrongCount = (value + 1) + "";
                        }

                    }
                    app.getSessionManager().updateAssessment(courseId + "", trackingDetails.getSortOrder() + "", trackingDetails.getUnitId() + "", selectedOption, lastScore, dateTime, correctCount, wrongCount);

                    if (AppHelper.isNetworkAvailable(activity)) {
                        syncCardStatus(trackingDetails.getCategoryId() + "", trackingDetails.getSortOrder() + "", trackingDetails.getUnitId() + "");
                    }
                    app.getSessionManager().updateItemStatusById(trackingDetails.getCategoryId(), trackingDetails.getUnitId(), trackingDetails.getSortOrder(), "completed");
                    recordPointsBreakup(trackingDetails.getCategoryId(), String.valueOf(trackingDetails.getUnitId()), String.valueOf(trackingDetails.getSortOrder()));
                    if ("".equals(lastScore) || lastScore == null || "null".equals(lastScore)) {
                        updateModuleProgress(trackingDetails.getCategoryId() + "", trackingDetails.getSortOrder(), 0);
                    } else {
                        updateModuleProgress(trackingDetails.getCategoryId() + "", trackingDetails.getSortOrder(), Integer.parseInt(lastScore));
                    }

                    recordCourseScore(courseId + "", trackingDetails.getSortOrder() + "", trackingDetails.getUnitId() + "");
                    String toast_msg = getString(R.string.wrong);
                    if (answerState.equals("c")) {
                        toast_msg = getString(R.string.correct);
                    }
                    Toast.makeText(getApplicationContext(), toast_msg, Toast.LENGTH_LONG).show();
                    app.getSessionManager().setCardType(trackingDetails.getCategoryId(), trackingDetails.getSortOrder(), trackingDetails.getUnitId());
                    // The pie chart closes through finishWithSync, so the screen ends from there.
                    showPieChartDialog(cardInfo.getCardId() + "", rightAnswerText);
                    responseHtml = "";
                    selectedOption = "";
                }

                else {
                    Toast.makeText(activity, getString(R.string.Please_select_option), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (currentQuestion.getAnswerType().equals("multiple")) {
                    if (!"".equalsIgnoreCase(multipleAnswers) && (multipleAnswers.trim().length() != 0)) {
                        // Parses "key:value" entries: "a:opt1,b:opt3" gives selectedOption
                        // "opt1@opt3" and resultmultiple "1,3", the last character of each value.
                        // Both trailing separators are then cut; if no entry has a colon,
                        // resultmultiple is empty, substring(0, -1) throws and the outer catch
                        // ends the call without a dialog.
                        String[] options = multipleAnswers.split(",");
                        String resultmultiple = "";
                        if (options.length > 0) {
                            for (int i = 0; i < options.length; i++) {
                                String strTemp = options[i];
                                String[] result2 = strTemp.split(":");
                                if (result2.length >= 2) {
                                    String temp = result2[1];
                                    selectedOption = selectedOption + temp.trim() + "@";
                                    resultmultiple = resultmultiple + temp.substring(temp.length() - 1) + ",";

                                }

                            }
                        }
                        selectedOption = selectedOption.substring(0, selectedOption.length() - 1);
                        resultmultiple = resultmultiple.substring(0, resultmultiple.length() - 1);
                        responseHtml = gradeMultipleChoice(
                                correctAnswer,
                                resultmultiple);
                        showResponseBranch();
                    } else {
                        Toast.makeText(activity, getString(R.string.Please_select_option), Toast.LENGTH_SHORT).show();
                    }
                } else if (currentQuestion.getAnswerType().equals("template_drag_drop") || currentQuestion.getAnswerType().equals("template_sequencing")) {
                    String userAnswer = "";
                    if (!"".equalsIgnoreCase(multipleAnswers) && (multipleAnswers.trim().length() != 0)) {
                        correctAnswer = currentQuestion.getRightOption();
                        userAnswer = multipleAnswers;
                        responseHtml = gradeDragDrop(correctAnswer,
                                userAnswer);
                        showResponseBranch();
                    } else {
                        Toast.makeText(this, getString(R.string.Please_select_option), Toast.LENGTH_SHORT).show();
                    }
                } else if (currentQuestion.getAnswerType().equals("pictureorhotspot")) {
                    // Hotspot questions are graded in JsBridge.showToast, so here the screen just
                    // closes.
                    this.activity.finish();
                } else {
                    if (!"".equalsIgnoreCase(selectedOption) && (selectedOption != null) && (selectedOption.trim().length() != 0)) {
                        // selectedOption "option2" with right option "2" is graded right.
                        char result = selectedOption.charAt(selectedOption.length() - 1);
                        if (correctAnswer.equals(result + "")) {
                            answerState = "c";
                        } else {
                            answerState = "w";

                        }
                    } else {
                        Toast.makeText(activity, getString(R.string.Please_select_option), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showResponseBranch();
                }
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Compares position by position after trimming; missing user positions count as false and
     * extra ones are ignored. Against "a,b,c", "a,b,c" gives the question's correct feedback with
     * "c", "a,c,b" matches only the first slot and gives partial feedback, and "b,c,a" matches
     * none and gives wrong feedback with "w".
     */
    public String gradeDragDrop(String correctAns, String userAns) {
        String resultMessage = "";

        String[] answerMatrix = correctAns.split(",");
        String[] keyResult = userAns.split(",");
        String[] userMessage = new String[answerMatrix.length];

        for (int j = 0; j < answerMatrix.length; j++) {
            userMessage[j] = "n";
        }
        for (int i = 0; i < answerMatrix.length; i++) {
            if (i < keyResult.length && answerMatrix[i].trim().equals(keyResult[i].trim())) {
                userMessage[i] = "t";
            } else {
                userMessage[i] = "f";
            }
        }
        int trueCount = 0;
        String resultMatrix[] = userMessage;
        for (int i = 0; i < userMessage.length; i++) {
            // The identity check works because every slot holds one of the literals assigned
            // above, and equal string literals are one interned object.
            if (resultMatrix[i] == "t") {
                trueCount++;
            }
        }

        if (trueCount == resultMatrix.length) {
            resultMessage = currentQuestion.getCorrectAnswerFeedback();
            answerState = "c";
        } else {
            if (trueCount > 0) {
                resultMessage = currentQuestion.getPartialCorrectAnswerFeedback();
                answerState = "learningPathPojo";
            } else {
                resultMessage = currentQuestion.getWrongAnswerFeedback();
                answerState = "w";
            }
        }
        return resultMessage;
    }

    /**
     * Inserts a card status row with the given event code and the current epoch time in
     * milliseconds; nothing is written while trackingDetails is null.
     */
    private void saveTimeSpent(String eventcode) {
        if (trackingDetails != null) {
            app.getSessionManager().insertFlashCardStatus(courseId + "", trackingDetails.getSortOrder() + "", trackingDetails.getUnitId() + "", eventcode, System.currentTimeMillis() + "");
        }
    }


    /**
     * Tells the server the card was read, sending the course id, cardNo and pointsPercent. The
     * percent goes out only for a known, downloaded course whose sort order is not 99999, the same
     * test that lets onCreate call markCourseCompleted; otherwise 0 is sent. No network check is
     * made, and both the response and a failure are ignored.
     */
    private void markFlashRead() {
        String url = AppPreferences.getUserCompanyUrl(activity) + ApiConstants.updateCardStatusUrl;
        if (courseCode != null && trackingDetails.getSortOrder() != 99999) {
            if (!AppHelper.isFileDownloaded(AppHelper.learningContentFolder, courseCode, activity)) {
                pointsPercent = 0;
            }
        } else {
            pointsPercent = 0;
        }
        ApiInterface apiService = RetrofitClient.createRetrofit().create(ApiInterface.class);
        apiService.setFlashRead(url, courseId + "", cardNo + "", pointsPercent + "").clone().enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });
    }
}
