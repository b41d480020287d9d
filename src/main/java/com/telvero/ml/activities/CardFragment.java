/*
 * Shows one card of a module inside a WebView. It loads the card's HTML from local storage, fills
 * in its images and, for some question types, adds a script that shuffles the options. The page
 * reports back in two ways: "js" URLs carrying JSON progress or speech requests, handled in the
 * WebViewClient, and calls on the JsBridge object registered as "Android", which store the
 * learner's answer in fields such as selectedOption, selectedAnswers, feedbackHtml and
 * questionPoints. A button press on the page runs submitAnswer, which grades that stored answer,
 * writes status, points and progress through the application's session manager, and shows a result
 * or feedback dialog whose close path ends in finishCard or advanceCard. finishCard either pages
 * the host ModulesActivity forward or, when the module or course is done, runs redo checks, a
 * course sync whose result returns through onResult, and the analytics screen; courseId and
 * courseTitle are static, so every instance shares them.
 */
package com.telvero.ml.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.bookaudiovideo.InteractiveVideoActivity;
import com.telvero.ml.bookaudiovideo.VideoPlayerActivity;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.IntentKeys;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.customviews.ObservableWebView;
import com.telvero.ml.dbpojo.LessonProgressPojo;
import com.telvero.ml.dbpojo.MessagePojo;
import com.telvero.ml.dbpojo.ParcelableRecord;
import com.telvero.ml.dbpojo.ProfileRecordPojo;
import com.telvero.ml.dbpojo.ProfileSummary;
import com.telvero.ml.fragments2.BaseFragment;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ContentParser;
import com.telvero.ml.pojo.AnalyticsPojo;
import com.telvero.ml.pojo.CompletedCourseDetailspojo;
import com.telvero.ml.pojo.CourseDescriptionDetailPojo;
import com.telvero.ml.pojo.PointsBreakupsInnerPojo;
import com.telvero.ml.pojo.PopupWindowPojo;
import com.telvero.ml.services.LearningHourDataSyncService;
import com.telvero.ml.snippet.ContentFetchTask;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.CourseDatabase;
import com.telvero.ml.utils.DirectionalTouchListener;
import com.telvero.ml.utils.EncryptedImageManager;
import com.telvero.ml.utils.ResultRelay;
import com.telvero.ml.utils.SwipeDirection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * One page of the ModulesActivity card pager. The host must be a ModulesActivity, because onCreate
 * and onAttach cast to it and many methods reach into its pager, progress bar and card list. The
 * fragment also listens for sync results through ResultRelay, using the request codes 333 and 335
 * in onResult.
 */
@SuppressLint({"ClickableViewAccessibility","SimpleDateFormat"})
public final class CardFragment extends BaseFragment implements ResultRelay.ResultListener {

    // Static, so it is shared by every card page and rewritten by each onCreateView from the
    // course_title preference.
    private static String courseTitle;
    // Joins option texts in buildOptionText; showResultDialog splits the joined text again with
    // optionSplitPattern.
    public static String optionSeparator = "$";
    // Regex form of optionSeparator. String.split takes a regular expression, in which a bare $ is
    // an end anchor, so it must be escaped to split on the literal character.
    public static String optionSplitPattern = "\\$";
    // Static application handle, set in onCreateView and used for every session-manager database
    // call.
    static MlearningApplication application;
    // Static course id read from preferences; it is parsed with Integer.parseInt in many places,
    // so a non-numeric value throws there.
    static String courseId;
    // Template or answer type of the card, filled by loadCardState from getAnswerType, and used to
    // pick page scripts, swipe rules and hints.
    String templateName;
    // Receives sync service results and forwards them to onResult; it is also passed on to the
    // learning-hour sync service.
    public ResultRelay syncReceiver;
    ObservableWebView webView;
    // Assessment record for this card. JsBridge.showToast and applyAnswerState load it,
    // submitAnswer refuses to grade while it is null, and reloadWebViews clears it for every page.
    public ProfileRecordPojo currentQuestion;
    // Dismissed, if showing, before the activity closes on a data mismatch.
    public Dialog mismatchDialog;
    // Module or section id from the lesson_section_id preference; it is passed with courseId to
    // most database lookups.
    String lessonSectionId;
    String courseCode;
    String courseType;
    // Result of isCardCorrect for this card; when true, applyAnswerState locks the page's inputs
    // and marks the right options.
    boolean isAnswerTemplate;
    // Result of hasAnsweredCard for this card. When true, openLesson restricts swiping to the left
    // and waits for an answer instead of marking the card done.
    boolean isAssessment;
    MessagePojo currentLesson;
    // Set when an assessment card opens and cleared after each submit or advance.
    public boolean hasPendingAnswer = false;
    // Lets showAnalyticsOrExit open AnalyticsActivity only once per fragment.
    public boolean firstLaunch = true;
    String completedFlag = "no";
    // Count of items in the module, refreshed by saveCardProgress.
    int totalCardCount = 0;
    // Chosen option id, such as opt3, or for multiple choice the chosen ids joined with @, such as
    // opt1@opt3.
    String selectedOption = "";
    // Points for the chosen answer, kept as text; evaluateMatch sets it to "0" for partial or
    // wrong answers.
    String questionPoints = "";
    boolean isNotAssessment = true;
    // HTML feedback for the chosen option, shown in showAnswerDialog after doubled single quotes
    // are collapsed.
    String feedbackHtml = "";
    boolean moduleCompleted = false;
    boolean courseCompleted = false;
    // Number of options on the card as text; applyAnswerState parses it to disable opt1 through
    // optN.
    String optionCount = "0";
    // Pager index bound from the noOfCards argument; finishCard completes the module instead of
    // paging when the next index is greater.
    int lastCardPosition;
    // Element ids of the stored selection, joined with @, as read by loadCardState.
    String correctOptionIds;
    private String lessonTitle;
    private int cardId = 0;
    private int lessonPoints = 0;
    // "c" for correct, "w" for wrong, or the partial marker set by evaluateMatch and
    // evaluateDragDrop; any other value gets the partial texts in the dialogs.
    private String resultStatus = "";
    // Raw answer string from the page for multiple, drag-drop and sequencing cards, as entries
    // such as a:opt1 separated by commas.
    private String selectedAnswers = "";
    private boolean isPictureHotspot = false;
    private String contentPath;
    // Comma-separated image sources for the card, injected into the page in onPageFinished.
    private String imageList = "";
    private Dialog resultDialog;
    private EncryptedImageManager htmlBuilder;
    // This flag and the four after it come from the fragment arguments and default to true when
    // absent.
    private boolean showFeedbackDialog;
    private boolean showProgressBar;
    private boolean showAnalytics;
    private boolean showCorrectFeedback;
    private boolean shuffleOptions;
    private boolean isCorrectAnswer;
    // Counts of right and wrong answers, kept as strings and checked against null, empty and the
    // text "null" before parsing.
    private String correctAttempts;
    private String wrongAttempts;
    private String correctAnswerText;
    private String selectedOptionText;
    private boolean isAnalyticsPending;
    // Bundled page shown when the card's HTML file is missing.
    private String errorPageUrl;
    private Activity activityRef;
    // Lets fetchAnalytics re-run the sync once when local and server points disagree before it
    // gives up and opens the review screen.
    private int retryAttempts = 0;
    private Toast scrollToast;
    private String blankUrl = "about:blank";
    private boolean shouldShowScrollToast;
    // Gate for picture hotspot answers: showToast handles one answer and closes it; the try-again
    // and next buttons open it again.
    private boolean answerReady = true;
    private List<PopupWindowPojo> popupList = new ArrayList<PopupWindowPojo>();
    private AnalyticsPojo analyticsResult;
    private String correctAnswerKey;
    private double totalAnswers;
    private double wrongPercent;
    private double correctPercent;
    // Whether the card's item is marked completed in the database; showInteractionHint uses it to
    // decide which hint to show.
    private boolean isCardCompleted;
    private TextView fileNotFoundView;
    private ModulesActivity modulesActivity;
    // Set in onCreateView and cleared in onDestroy.
    private boolean isActive;
    // This page's index in the activity's pager.
    private int cardPosition;
    private String moduleId;
    private ActionBar actionBar;
    private TextToSpeech tts;
    // Set by applyAnswerState and by the page's isHorizontalSwipeQuestion flag; the assessment
    // hint in showInteractionHint needs it.
    private boolean isHorizontalSwipe;

    // Set once the learning-hour sync has started; finishModule then fetches analytics instead of
    // starting another sync.
    private boolean syncStarted = false;

    // Listeners
    private DirectionalTouchListener noSwipeListener = new DirectionalTouchListener(
            modulesActivity, false, false){
        // Handles only double taps, which toggle the action bar; setSwipeMode attaches this
        // listener for the none direction and for any direction without its own case.
        @Override
        public void onDoubleTapAction() {
            super.onDoubleTapAction();
            toggleActionBar();
        }
    };

    // Swipes in either direction only show the hint for an unfinished card; they do not move the
    // pager themselves.
    private DirectionalTouchListener allSwipeListener = new DirectionalTouchListener(
            modulesActivity, true, true){

        @Override
        public void onSwipeLeft() {
            super.onSwipeLeft();
            showInteractionHint();
        }

        @Override
        public void onSwipeRight() {
            super.onSwipeRight();
            showInteractionHint();
        }

        @Override
        public void onDoubleTapAction() {
            super.onDoubleTapAction();
            toggleActionBar();
        }
    };

    // Used while swiping is limited to the left; a left swipe shows the hint for an unfinished
    // card.
    private DirectionalTouchListener leftSwipeListener = new DirectionalTouchListener(
            modulesActivity, true, false){
        @Override
        public void onSwipeLeft() {
            super.onSwipeLeft();
            showInteractionHint();
        }

        @Override
        public void onDoubleTapAction() {
            super.onDoubleTapAction();
            toggleActionBar();
        }
    };

    // The template checks run in order and each returns after its toast, so at most one template
    // hint shows. For example, an unfinished media card shows media_not_completed even when it is
    // also an assessment.
    private void showInteractionHint() {
        if (("template_tabbed".equals(templateName) || "template_process".equals(templateName)) &&
                !isCardCompleted) {
            Toast.makeText(activityRef, getResources()
                    .getString(R.string.tab_select_all), Toast.LENGTH_SHORT).show();

            return;
        }else if("media".equals(templateName) && !isCardCompleted){
            Toast.makeText(activityRef, getResources()
                    .getString(R.string.media_not_completed), Toast.LENGTH_SHORT).show();

            return;
        }else if("pictureorhotspot_row".equals(templateName) && !isCardCompleted){
            // For the row picture variant, the page is scrolled to the bottom before the toast so
            // the learner sees the content below.
            webView.scrollTo(0, webView.getContentHeight());
            Toast.makeText(activityRef, getResources()
                    .getString(R.string.scroll_down_toast), Toast.LENGTH_SHORT).show();

            return;
        }

        // The assessment hint needs all three conditions: an assessment card, a module not yet
        // complete, and a card whose answer state or page flag allows horizontal swiping.
        if(isAssessment && !moduleCompleted && isHorizontalSwipe){
            webView.scrollTo(0, webView.getContentHeight());
            Toast.makeText(activityRef,
                    getResources()
                            .getString(R.string.complete_assessment),
                    Toast.LENGTH_SHORT).show();

        }
    }

    // Flips the action bar and the progress bar together. The WebView reload is asynchronous, so
    // each page's onPageFinished runs after the bar has changed and applies the centred layout
    // only when the bar ends up hidden.
    private void toggleActionBar() {
        actionBar = modulesActivity.getSupportActionBar();
        if(actionBar.isShowing()){
            modulesActivity.volumeBar.setVisibility(View.GONE);
            reloadWebViews();
            actionBar.hide();
        }else{
            modulesActivity.volumeBar.setVisibility(View.VISIBLE);
            reloadWebViews();
            actionBar.show();
        }
    }

    // Returns a bare fragment and ignores the activity. The caller must set the arguments bundle
    // with the card data, counts and flags before the view is created, because onCreateView reads
    // it without a null check.
    public static CardFragment newInstance(Activity activity) {
        CardFragment cardFragment = new CardFragment();

        return cardFragment;
    }

    // Caches the host activity. The cast throws ClassCastException if the host is not a
    // ModulesActivity.
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = getActivity();
        modulesActivity = (ModulesActivity)activityRef;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Built on the main thread, so the Handler delivers sync results back to the main thread.
        syncReceiver = new ResultRelay(new Handler());
        syncReceiver.setListener(this);
        View view = inflater.inflate(R.layout.modules_fragment, null);

        try {

            application =(MlearningApplication)activityRef.getApplication();
            // Opens the session database before any query below.
            application.getSessionManager().openWritableDatabase();
            MlearningApplication.pendingFlag = false;
            fileNotFoundView=(TextView) view.findViewById(R.id.filenotfound_tv);
            errorPageUrl = "file:///android_asset/filenot_found.html";
            courseTitle = MlearningApplication.instance.getPreference("course_title");
            webView = (ObservableWebView) view.findViewById(R.id.smallflashcard_image);
            courseId = MlearningApplication.instance.getPreference("course_id");
            lessonSectionId = MlearningApplication.instance.getPreference("lesson_section_id");
            courseCode = MlearningApplication.instance.getPreference("code");
            courseType = MlearningApplication.instance.getPreference("coursetype");

            // The image manager and content path must exist before initCardContent, which uses
            // both.
            htmlBuilder = new EncryptedImageManager(courseCode, application);
            contentPath = AppPreferences.getDocumentPath(activityRef, courseCode);
            String pts = MlearningApplication.instance.getPreference("lessionPoints");
            // The lesson points preference is parsed only when valid. A non-numeric value throws,
            // which skips the rest of the set-up through the catch.
            if (AppHelper.isValidString(pts))
                lessonPoints = Integer.parseInt(pts);

            completedFlag = MlearningApplication.instance.getPreference("completed");
            Bundle args = getArguments();
            // The card record arrives as a Serializable argument; its module id and file path
            // drive everything after this.
            currentLesson = (MessagePojo)args.getSerializable(IntentKeys.cardData);
            moduleId = currentLesson.getModuleId();
            lastCardPosition = args.getInt(IntentKeys.noOfCards);
            cardPosition = args.getInt(IntentKeys.cardPos);
            // Each flag defaults to true when its key is missing from the arguments.
            showFeedbackDialog = args.getBoolean(IntentKeys.showAssessmentAnalytics, true);
            showProgressBar = args.getBoolean(IntentKeys.showModuleAnalytics, true);
            showAnalytics = args.getBoolean(IntentKeys.showCourseAnalytics, true);
            showCorrectFeedback = args.getBoolean(IntentKeys.showRightAssessmentAnalytics, true);
            shuffleOptions = args.getBoolean(IntentKeys.assessmentRandomisation, true);

            isActive = true;

            // Loads image paths and then the page for this card.
            initCardContent();

            // Neighbouring pages built ahead by the pager skip this, so only the visible card is
            // marked opened.
            if(isCurrentCard()){
                loadLessonIfNeeded(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    // Chat cards keep their pages. For other cards, every fragment held in the adapter's map fades
    // and reloads its page, and its currentQuestion is cleared so the next answer reloads it from
    // the database.
    private void reloadWebViews() {
        if(!"template_chat".equals(templateName)){
            for(Map.Entry<String, CardFragment> entry: modulesActivity.cardPagerAdapter.fragmentsByPosition.entrySet()){
                CardFragment c = entry.getValue();
                fadeWebView(c.webView);
                c.webView.reload();
                c.currentQuestion = null;
            }

        }
    }

    // Runs a 750 ms fade-out followed by a 750 ms fade-in, 1.5 seconds in all;
    // play(fadeIn).after(fadeOut) puts them in that order.
    private void fadeWebView(WebView webView) {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(webView, "alpha", 1f, 0f);
        fadeOut.setDuration(750);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(webView, "alpha", 0f, 1f);
        fadeIn.setDuration(750);

        AnimatorSet animatorSet=new AnimatorSet();
        animatorSet.play(fadeIn).after(fadeOut);

        animatorSet.start();
    }

    // Locks swiping first and then, only for the visible card, refreshes its state, progress and
    // last item. An unfinished card is opened again; a finished card has its answer state applied
    // and all swipe directions allowed.
    public void loadCurrentCard() {
        setSwipeMode(SwipeDirection.none);
        if(isCurrentCard()){
            loadCardState(currentLesson.getCardId());
            modulesActivity.updateChatButton();
            Log.e("", "checkCurrentScreenVisible");
            // The progress bar takes a 1-based position, so the first card passes 1.
            updateProgress(cardPosition + 1);
            application.getSessionManager().updateLastItem(courseId, "" + currentLesson.getCardId());
            // The completion check must come after updateLastItem and before the branch; it also
            // feeds showInteractionHint.
            isCardCompleted = application.getSessionManager().isLpItemCompleted(courseId, lessonSectionId, "" + currentLesson.getCardId());
            if (!isCardCompleted) {
                openLesson(currentLesson);
            } else {
                applyAnswerState(new File(URI.create(currentLesson.getFilePath()).getPath()), webView);
                setSwipeMode(SwipeDirection.all);
            }
        }
    }

    // When a page becomes hidden while it is within one page of the current item, the activity is
    // told that this card loaded. For example, with the current item 4, pages 3, 4 and 5 qualify.
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(currentLesson != null){
            int currentItem = modulesActivity.cardsViewPager.getCurrentItem();
            if(!isVisibleToUser){
                if((currentItem - 1 <= cardPosition) && (cardPosition <= (currentItem + 1))){
                    modulesActivity.onCardLoaded(modulesActivity.cards.get(cardPosition));
                }
            }
        }
    }

    // Fills the module progress bar. The last card gives 100; otherwise the bar shows card number
    // times the per-card percentage, so 3 of 8 cards gives 12.5 × 3 = 37.5, cast to 37.
    public void updateProgress(int cardNum) {
        // Card count comes from the database for the current course and module.
        int cardCount = application.getSessionManager().getModuleCardCount(courseId, moduleId);

        int barPr = 0;
        if (cardCount == cardNum)
            barPr = 100;
        else
            barPr = (int) (percentOf(cardCount + "") * cardNum);

        modulesActivity.volumeBar.setProgress(barPr);
    }

    // Drops the card record and marks the fragment inactive when it is destroyed.
    @Override
    public void onDestroy() {
        super.onDestroy();

        currentLesson = null;
        isActive = false;
    }

    // Image paths are loaded before the page, because onPageFinished injects imageList into it.
    private void initCardContent() {
        imageList = htmlBuilder.loadImagePaths(application, activityRef, courseId, currentLesson.getCardId(), contentPath, courseCode, false);

        loadCardContent(currentLesson);
    }

    // Opens the lesson only when isVisible is false; onCreateView passes false.
    private void loadLessonIfNeeded(boolean isVisible) {
        if (!isVisible) {
            openLesson(currentLesson);
        }
    }

    // Non-assessment cards are completed as soon as they open: swiping is allowed in all
    // directions and the status, lesson progress and card progress are saved with a score of 0.
    // Assessment cards allow only left swipes, may be completed by updateCompletion, and wait for
    // an answer.
    public void openLesson(MessagePojo lesson) {
        cardId = lesson.getCardId();
        if (!isAssessment) {
            setSwipeMode(SwipeDirection.all);
            markCompleted(Integer.parseInt(courseId), lesson.getCardId());

            saveLessonProgress(Integer.parseInt(courseId), lesson.getCardId() + "", cardId);

            saveCardProgress(courseId, lesson.getCardId(), 0);
        } else {
            setSwipeMode(SwipeDirection.left);
            updateCompletion(lesson);
            hasPendingAnswer = true;
        }
    }

    // Records learning time and checks course completion. A completed course goes to suggested
    // readings or the redo check. Otherwise the module completes when no items remain or the next
    // index passes lastCardPosition, and in any other case the pager moves to the next card on the
    // UI thread.
    public void finishCard(String lessonId, boolean isGone) {
        Log.d("Time_Start", System.currentTimeMillis() + "");
        modulesActivity.recordLearningTime(lessonId);
        moduleCompleted = checkCourseCompletion(courseId, new String[] { lessonSectionId });

        if (moduleCompleted) {
            try {
                modulesActivity.recordCourseAccess(courseId);
                ArrayList<ParcelableRecord> feeds = application.getSessionManager()
                        .getCardRecords(Integer.valueOf(courseId), true);
                // The suggested-readings prompt is skipped inside the 99999 module that
                // openSuggestedReadings launches, so those cards do not prompt again.
                if ((feeds != null) && (feeds.size() > 0) &&
                        (Integer.valueOf(modulesActivity.moduleId) != 99999)) {
                    showSuggestedDialog();
                } else {
                    checkModuleRedo();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                application.getSessionManager().openWritableDatabase();
                int noOfIncompleteLessons = application.getSessionManager()
                        .countIncompleteItems(Integer.parseInt(courseId), Integer.parseInt(lessonSectionId));
                // Zero incomplete items ends the module even when pages remain in the pager.
                if (noOfIncompleteLessons == 0) {
                    modulesActivity.completeModule(false);
                } else {
                    // Re-applies the answer state so the page shows the locked answer before the
                    // pager moves on.
                    applyAnswerState(new File(URI.create(currentLesson.getFilePath()).getPath()), webView);
                    final int nextItem = modulesActivity.cardsViewPager.getCurrentItem() + 1;
                    // For example, with lastCardPosition 7 and the current item 7, the next index
                    // 8 is greater, so the module completes instead of paging.
                    if (nextItem > lastCardPosition){
                        activityRef.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                modulesActivity.completeModule(false);
                            }
                        });
                    }else{
                        activityRef.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                modulesActivity.cardsViewPager.setCurrentItem(nextItem);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Asks the server for the course's analytics. The URL is the company URL, then the analytics
    // path, then the course id, with spaces encoded. The reply is compared with local totals
    // before the analytics screen opens.
    protected void fetchAnalytics(final String courseId) {
        String siteUrl = AppPreferences.getUserCompanyUrl(MlearningApplication.getAppContext()) + ApiConstants.analyticsUrl + courseId;
        try {

            // Runs as an asynchronous task. The progress dialog opens in onPreExecute and closes
            // when the response arrives.
            new ContentFetchTask(activityRef, StringUtils.encodeSpaces(siteUrl)) {

                @Override
                protected void onPostExecute(Object result) {
                    handleResponse((String) result);
                }

                @Override
                protected void onPreExecute() {
                    AppPreferences.showProgressDialog(activityRef, "");
                    Log.d("analytics call", "");
                }

                protected void handleResponse(String result) {
                    // A null trimmed reply, or one without "Success", only closes the progress
                    // dialog.
                    String str = StringUtils.trimmed(result);
                    AppPreferences.hideProgressDialog(activityRef);
                    if (str != null) {
                        AnalyticsPojo analyticsPojo = new AnalyticsPojo();
                        if (str.contains("Success")) {
                            Log.d("analytics done", "");
                            analyticsPojo = ContentParser.parseAnalytics(str);
                            int assessmentScore = application.getSessionManager().getTotalAssessmentScore(courseId);
                            int totalLpPoints = application.getSessionManager().getTotalLpPoints(courseId);
                            // Local and server data agree only when the stored assessment score
                            // equals the server's user points and the local LP point total equals
                            // the server's max points.
                            if (assessmentScore == Integer.parseInt(analyticsPojo.getUser_points())
                                    && totalLpPoints == Integer.parseInt(analyticsPojo
                                    .getMax_points())) {
                                showAnalyticsOrExit(analyticsPojo);
                            } else {
                                // The first mismatch raises retryAttempts from 0 to 1 and syncs
                                // again; a second mismatch opens the review screen.
                                if (retryAttempts != 1) {
                                    retryAttempts++;
                                    startSync();
                                } else {
                                    modulesActivity.openWriteReview();
                                }
                            }
                        }
                    }
                }
            }.execute(new String[0]);
        } catch (Exception e) {
        }
    }

    // With analytics on, the course is marked complete in the database and AnalyticsActivity opens
    // once, carrying the parsed result and course details. With analytics off, the review screen
    // opens unless isAnalyticsPending is set.
    protected void showAnalyticsOrExit(AnalyticsPojo analytics) {
        analyticsResult = analytics;
        if (showAnalytics) {
            try {
                application.getSessionManager().openWritableDatabase();
                application.getSessionManager().updateCourseCompletion(courseId,courseCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(firstLaunch) {
                firstLaunch = false;
                Intent writeReview = new Intent(activityRef, AnalyticsActivity.class);
                writeReview.putExtra("pojo_data", analyticsResult);
                writeReview.putExtra("course_id", courseId);
                writeReview.putExtra("Course_type", courseType);
                writeReview.putExtra("course_name", courseTitle);
                writeReview.putExtra(AppHelper.notificationStatusKey, "fromModule");
                startActivity(writeReview);
            }
        } else if (!isAnalyticsPending) {
            modulesActivity.openWriteReview();
        }
    }

    // Stores two numbers for the item: the highest score any of its six options can give, and the
    // points earned. Blank or null option scores count as 0, so scores "0", "5", "10" and "" give
    // a highest score of 10, and questionPoints "5" gives 5 earned.
    protected void saveCardScore(String courseId, String lessonId, String cardId) {

        try {
            application.getSessionManager().openWritableDatabase();
            ProfileRecordPojo assessment = application.getSessionManager()
                    .getAssessment(courseId, lessonId, cardId);
            String pt0 = assessment.getScore1();
            String pt1 = assessment.getScore2();
            String pt2 = assessment.getScore3();
            String pt3 = assessment.getScore4();
            String pt4 = assessment.getScore5();
            String pt5 = assessment.getScore6();

            int correctScore = 0, incorrectScore = 0, unattemptedScore = 0,
                    zeroScore = 0, onlyScore = 0, redundantScore = 0, earnedScore = 0;

            // The empty check comes first; it is false for null, so the null check after it still
            // stops a null from being parsed.
            if (!"".equalsIgnoreCase(pt0) && pt0 != null)
                correctScore = Integer.parseInt(pt0);
            if (!"".equalsIgnoreCase(pt1) && pt1 != null)
                incorrectScore = Integer.parseInt(pt1);
            if (!"".equalsIgnoreCase(pt2) && pt2 != null)
                unattemptedScore = Integer.parseInt(pt2);
            if (!"".equalsIgnoreCase(pt3) && pt3 != null)
                zeroScore = Integer.parseInt(pt3);
            if (!"".equalsIgnoreCase(pt4) && pt4 != null)
                onlyScore = Integer.parseInt(pt4);
            if (!"".equalsIgnoreCase(pt5) && pt5 != null)
                redundantScore = Integer.parseInt(pt5);

            // A non-numeric score or point text throws, and the catch below skips the update.
            if (!"".equalsIgnoreCase(questionPoints) && questionPoints != null)
                earnedScore = Integer.parseInt(questionPoints);

            ArrayList<Integer> scores = new ArrayList<Integer>();
            scores.add(correctScore);
            scores.add(incorrectScore);
            scores.add(unattemptedScore);
            scores.add(zeroScore);
            scores.add(onlyScore);
            scores.add(redundantScore);

            // Linear scan for the maximum of the six scores, starting from the first.
            int highestScore = scores.get(0);
            for (int i = 1; i < scores.size(); i++) {
                if (scores.get(i) > highestScore) {
                    highestScore = scores.get(i);
                }
            }

            application.getSessionManager().updateLpItemPoints(Integer.parseInt(CardFragment.courseId), Integer.parseInt(lessonId), Integer.parseInt(cardId), highestScore, earnedScore);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Builds the page for a card. It logs a screen event, sets up the WebView on the UI thread,
    // loads the card state, installs the WebViewClient, and then loads either the card's HTML with
    // a base URL or the error page. The steps that touch the WebView are posted to the UI thread
    // in this order, so the client is in place before the page loads.
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void loadCardContent(final MessagePojo lesson) {
        final String url = lesson.getFilePath();
        // Event payload with course title, course code, module id and card id, in matching key and
        // value order.
        final JSONObject payload = AppHelper.buildJson(
                new String[]{QgEventKeys.courseWareKey, QgEventKeys.courseCodeKey, QgEventKeys.moduleIdKey, QgEventKeys.cardIdKey},
                new String[]{courseTitle, courseCode, lesson.getModuleId(), lesson.getCardId() + ""});

        MlearningApplication.getInstance().handleEvent(QgEventKeys.cardScreen, payload);

        activityRef.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Cache and history are cleared on every load, so a try-again reload starts from
                // the file rather than a cached copy.
                webView.clearCache(true);
                webView.getSettings().setUseWideViewPort(false);
                // Remote WebView debugging is turned on only for debuggable builds on KitKat or
                // later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        && (activityRef.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
                webView.clearHistory();
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setDisplayZoomControls(false);

                // JavaScript, file access and DOM storage are needed by the card pages; file URLs
                // may not read other files or cross origins.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setAllowFileAccess(true);
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                webView.getSettings().setAllowFileAccessFromFileURLs(false);
                webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                // Registers the bridge as window.Android for page scripts. Its constructor also
                // points currentLesson at this lesson.
                webView.addJavascriptInterface(new JsBridge(activityRef, lesson), "Android");
            }
        });

        // Refreshes templateName and isAssessment before the flags below are derived from them.
        try {
            String lessonId = lessonSectionId;
            application.getSessionManager().openWritableDatabase();
            loadCardState(lesson.getCardId());
            if (isAssessment) {
                isNotAssessment = false;
            } else {
                isNotAssessment = true;
            }

            if ("pictureorhotspot".equals(templateName)) {
                isPictureHotspot = true;
            } else {
                isPictureHotspot = false;
            }

            // For the row picture variant, the record is loaded and the WebView hidden; the file
            // branch below sets it visible again.
            if ("pictureorhotspot_row".equals(templateName)) {
                ProfileRecordPojo p = loadProfile(courseId, lessonSectionId, lesson.getCardId());

                if (AppHelper.isValidString(p.getTotalOptionCount())) {
                    Integer.parseInt(p.getTotalOptionCount());
                }

                p.getOption2().replace("''", "'");
                webView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Spaces are replaced with %20 because URI.create throws on a raw space.
            final String uri = url.replaceAll(" ", "%20");
            final File file = new File(URI.create(uri).getPath());
            activityRef.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Intercepts two kinds of link: http and https open in an external browser,
                    // and "js" links carry URL-encoded JSON from the page. Both return true so the
                    // WebView does not navigate.
                    webView.setWebViewClient(new WebViewClient() {

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {

                            if (url.startsWith("http")) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(url));
                                startActivity(browserIntent);

                                return true;
                            } else if (url.startsWith("js")) {
                                String json = null;
                                try {
                                    // Skips the first three characters and URL-decodes the rest,
                                    // so a link such as js:%7B%22progress%22%3A50%7D yields
                                    // {"progress":50}.
                                    json = URLDecoder.decode(url.substring(3), "UTF-8");
                                } catch (UnsupportedEncodingException e1) {
                                    e1.printStackTrace();
                                }

                                System.out.println("JSON is : " + json);
                                if (AppHelper.isValidString(json)) {
                                    try {
                                        JSONObject obj = new JSONObject(json);
                                        // A progress message drives the module bar only when the
                                        // module has exactly one item.
                                        if (obj.has("progress")) {
                                            int value = obj.optInt("progress", 0);

                                            int isPriorKnowledge = application.getSessionManager().countLpItemsByParent(Integer.valueOf(Integer.parseInt(courseId)), Integer.valueOf(Integer.parseInt(lessonSectionId)));
                                            if (isPriorKnowledge == 1) {
                                                modulesActivity.volumeBar.setProgress(value);
                                                modulesActivity.volumeBar.setSecondaryProgress(value);
                                            }

                                            // A completed flag from the page does what openLesson
                                            // does for plain cards, then finishes the card, which
                                            // may page forward or end the module.
                                            if (obj.optBoolean("completed")) {
                                                markCompleted(Integer.parseInt(courseId), currentLesson.getCardId());

                                                saveLessonProgress(
                                                        Integer.parseInt(courseId),
                                                        currentLesson.getCardId() + "", cardId);

                                                saveCardProgress(courseId, currentLesson.getCardId(), 0);
                                                setSwipeMode(SwipeDirection.all);
                                                finishCard(currentLesson.getCardId() + "", false);
                                            }

                                        } else if (obj.has("isTextToSpeech")) {
                                            // A speech request passes the text and language code
                                            // to speakText; missing keys become empty strings.
                                            speakText(obj.optString("StringToSpeech", ""), obj.optString("languageCode", ""));
                                        }

                                        // Every parsed message updates the swipe flag and reloads
                                        // the card state, whichever keys it had.
                                        isHorizontalSwipe = obj.optBoolean("isHorizontalSwipeQuestion", false);

                                        loadCurrentCard();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Returned even when the JSON is empty or fails to parse, so the
                                // link is always swallowed.
                                return true;
                            }

                            // Other schemes get the default WebView handling.
                            return super.shouldOverrideUrlLoading(view, url);
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {

                            // Image injection depends on the template. The row variant gets only
                            // the first image, the plain picture variant gets all images through
                            // one array call, and every other template gets the whole
                            // comma-separated list as a single argument.
                            if ("pictureorhotspot_row".equals(templateName)) {
                                String[] str = imageList.split(",");
                                webView.loadUrl("javascript:assignImageSrc('" + str[0] + "');");

                                // The scroll hint is skipped for about:blank loads.
                                if(!url.contains(blankUrl) && shouldShowScrollToast){
                                    scrollToBottomHint(view);
                                }
                            } else if ("pictureorhotspot".equals(templateName)) {
                                String[] str = imageList.split(",");
                                String s = AppHelper.buildJsArrayCall(str);
                                webView.loadUrl(s);
                            } else {
                                webView.loadUrl("javascript:assignImageSrc('" + imageList + "');");
                            }
                            application.getSessionManager().openWritableDatabase();
                            // Assessment cards other than the row variant get their answer state
                            // once the page exists; the row variant is handled through its popup.
                            if (isAssessment && !"pictureorhotspot_row".equals(templateName)) {
                                applyAnswerState(file, view);
                            }

                            actionBar = modulesActivity.getSupportActionBar();
                            // With the action bar hidden on a non-assessment card, the image is
                            // set to auto size and, except on chat cards, the body becomes a
                            // centred grid.
                            if(!actionBar.isShowing() && !isAssessment){
                                webView.loadUrl("javascript:(function() {document.getElementById('image').style.height='auto';javascript:document.getElementById('image').width='auto';})()");
                                if(!"template_chat".equals(templateName)){
                                    webView.loadUrl(
                                            "javascript:document.body.setAttribute('style','display:grid;align-items:center;')"
                                    );
                                }
                            }
                        }
                    });
                }
            });

            if (file.exists()) {
                activityRef.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        File actualFile = new File(uri.replace("file:///", ""));
                        if (actualFile.exists()) {
                            // The base URL is the file's folder with a trailing slash, so relative
                            // sources in the page, such as jquery.min.js and images, resolve
                            // beside the card file.
                            String pathString = "file:///" + actualFile.getParent() + "/";

                            StringBuilder text = new StringBuilder();
                            try {
                                BufferedReader br = new BufferedReader(new FileReader(actualFile));

                                String line;
                                // Reads line by line and appends a newline after each line. An
                                // IOException keeps whatever was read so far.
                                while ((line = br.readLine()) != null) {
                                    text.append(line);
                                    text.append('\n');
                                }
                                br.close();

                            } catch (IOException ignored) { }

                            String html = text.toString();

                            // Shuffling applies only when the shuffleOptions argument is on.
                            // Multiple, trueorfalse and yesorno pages get the .container variant;
                            // single pages get the #myP variant.
                            if (templateName != null && shuffleOptions) {
                                if (templateName.equalsIgnoreCase("multiple") ||
                                        templateName.equalsIgnoreCase("trueorfalse") ||
                                        templateName.equalsIgnoreCase("yesorno")) {

                                    // String.replace inserts the script after every exact <head>
                                    // tag; a head tag with attributes or different case gets none.
                                    html = html.replace("<head>", "<head>" + randomizeScriptLabel());

                                } else if (templateName.equalsIgnoreCase("single")) {
                                    html = html.replace("<head>", "<head>" + randomizeScriptAlt());
                                }
                            }

                            // Loaded as data with the folder as base URL, so the inserted script
                            // runs with the page and its relative links still work.
                            webView.loadDataWithBaseURL(pathString,
                                    html,
                                    "text/html",
                                    "UTF-8", "");
                        }
                    }
                });
                boolean isCorrect = isAnswerTemplate;

                // The file exists, so the not-found label is hidden and the page shown.
                fileNotFoundView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            } else {
                // The file is missing, so the bundled error page is loaded instead.
                activityRef.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        webView.loadUrl(errorPageUrl);
                    }
                });
                webView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Creates the speech engine on first use and speaks from its init callback once it is ready;
    // later calls reuse it. QUEUE_FLUSH drops any speech in progress, and the four-argument speak
    // is used on Lollipop and later.
    private void speakText(final String text, final String languageCode) {
        if(tts == null){
            tts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {

                @Override
                public void onInit(int status) {
                    // Language is set from the page's code through the Locale constructor before
                    // each utterance.
                    tts.setLanguage(new Locale(languageCode));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
                    } else {
                        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                    }
                }
            });
        }else{
            tts.setLanguage(new Locale(languageCode));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
            } else {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }

    // Six database reads for this card, keyed by card id, section id and course id. They must run
    // before templateName, isAssessment, optionCount or correctOptionIds are read. A non-numeric
    // section or course id throws NumberFormatException here.
    void loadCardState(int cardId) {
        optionCount = application.getSessionManager().getOptionCount(courseId, lessonSectionId, cardId + "");
        isAnswerTemplate = application.getSessionManager().isCardCorrect(cardId, Integer.parseInt(lessonSectionId), Integer.parseInt(courseId));
        correctOptionIds = application.getSessionManager().getSelectedOption(cardId, Integer.parseInt(lessonSectionId), Integer.parseInt(courseId));
        lessonTitle = application.getSessionManager().getCorrectAnswer(cardId, Integer.parseInt(lessonSectionId), Integer.parseInt(courseId));
        isAssessment = application.getSessionManager().hasAnsweredCard(cardId, Integer.parseInt(lessonSectionId), Integer.parseInt(courseId));
        templateName = application.getSessionManager().getAnswerType(cardId, Integer.parseInt(lessonSectionId), Integer.parseInt(courseId));
    }

    // Re-reads the card state and, when the card is correct, locks its inputs. Other pages have
    // each option disabled and the chosen ones checked and coloured; the plain picture page has
    // its chosen region greyed and every region made unclickable. A card that is not correct only
    // allows horizontal swiping, and a missing file shows the error page.
    protected void applyAnswerState(File file, final WebView webView) {
        loadCardState(currentLesson.getCardId());

        if (file.exists()) {
            boolean isCorrect = isAnswerTemplate;
            if (isCorrect) {
                isHorizontalSwipe = false;
                final StringBuilder disableCallBuilder = new StringBuilder();
                final StringBuilder colorScript = new StringBuilder();
                disableCallBuilder.append("javascript:");
                if (!"pictureorhotspot".equals(templateName)) {
                    // Disables opt1 through optN, where N is the stored option count; a blank
                    // count disables none.
                    int options = AppHelper.isValidString(optionCount) ? Integer.parseInt(optionCount) : 0;
                    for (int i = 1; i <= options; i++) {
                        disableCallBuilder.append("document.getElementById('opt" + i + "').disabled=true;");
                    }

                    currentQuestion = application.getSessionManager().getAssessment(courseId,
                            lessonSectionId, currentLesson.getCardId() + "");

                    // Right options are option numbers separated by commas, such as "2,3".
                    String[] correctOptions = currentQuestion.getRightOption().split(",");
                    List<String> correctOptionList = new ArrayList<>();

                    for (int i = 0; i < correctOptions.length; i++) {
                        correctOptionList.add(correctOptions[i]);
                    }

                    if (AppHelper.isValidString(correctOptionIds)) {
                        // For example, with right options "2,3" and stored ids "opt1@opt3", opt1
                        // is checked and coloured red and opt3 is checked and coloured green,
                        // because "opt3" without "opt" is "3".
                        String[] selectedAnswers = correctOptionIds.split("@");
                        for (int i = 0; i < selectedAnswers.length; i++) {
                            disableCallBuilder.append(
                                    "document.getElementById('" +
                                            selectedAnswers[i] +
                                            "').checked=true;");

                            if (correctOptionList.contains(selectedAnswers[i].replaceAll("opt", ""))) {
                                colorScript.append(
                                        "document.getElementById('" + selectedAnswers[i] +
                                                "').parentElement.querySelector('div font').style.color='green';"
                                );
                            } else {
                                colorScript.append(
                                    "document.getElementById('" + selectedAnswers[i] +
                                    "').parentElement.querySelector('div font').style.color='red';"
                                );
                            }
                        }
                    }

                    // Every correct option's container is then coloured green, whether or not it
                    // was chosen.
                    for (int i = 0; i < correctOptions.length; i++) {
                        colorScript.append(
                                "document.getElementById('opt" + correctOptions[i] +
                                        "').parentElement.style.color=\"green\";");
                    }

                    // The action button is disabled first, then the inputs; the colour script runs
                    // through evaluateJavascript only on KitKat or later, where that method
                    // exists.
                    activityRef.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Log.e("TARGET", disableCallBuilder.toString());
                            webView.loadUrl("javascript:disableActionButton();");
                            webView.loadUrl(disableCallBuilder.toString());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                CardFragment.this.webView.evaluateJavascript(colorScript.toString(), null);
                            }
                        }
                    });

                } else {
                    disableCallBuilder.append("document.getElementById('"
                            + correctOptionIds + "').style.backgroundColor = \"#A1A1A1\";");

                    // The number of hotspot regions to disable equals the number of images in
                    // imageList.
                    int options = imageList.split(",").length;
                    for (int i = 1; i <= options; i++) {
                        disableCallBuilder.append("document.getElementById('opt" + i
                                + "').style.pointerEvents ='none'");
                        disableCallBuilder.append(";");
                    }

                    activityRef.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            webView.loadUrl(disableCallBuilder.toString());
                        }
                    });
                }
                isPictureHotspot = false;
                // A completed drag-drop card has its stored arrangement replayed on the page
                // through trigger_drop.
                isCardCompleted = application.getSessionManager().isLpItemCompleted(courseId, lessonSectionId, currentLesson.getCardId() + "");
                if ("template_drag_drop".equals(templateName) && isCardCompleted) {
                    activityRef.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            webView.loadUrl("javascript:trigger_drop('" + correctOptionIds + "');");
                        }
                    });
                }
            }else{
                // A card that is not correct allows horizontal swiping, which the assessment hint
                // in showInteractionHint needs.
                isHorizontalSwipe = true;
            }
            webView.setVisibility(View.VISIBLE);
        } else {
            activityRef.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    webView.loadUrl(errorPageUrl);
                }
            });
            isPictureHotspot = false;
            webView.setVisibility(View.VISIBLE);
        }
    }

    // Starts from an empty record and replaces it with the stored assessment. If the lookup
    // throws, the empty record is returned instead.
    private ProfileRecordPojo loadProfile(String courseId, String lessonId, Integer cardId) {
        ProfileRecordPojo profileRecordPojo = null;
        profileRecordPojo = new ProfileRecordPojo();
        try {
            application.getSessionManager().openWritableDatabase();
            profileRecordPojo = application.getSessionManager()
                    .getAssessment(CardFragment.courseId, lessonSectionId, cardId + "");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return profileRecordPojo;
    }

    // Percentage that one item is worth out of the given count, so "8" gives 12.5. "0" gives
    // Infinity through float division, and non-numeric text throws NumberFormatException.
    public double percentOf(String no) {
        double percentCount = 100.0 / Float.parseFloat(no);
        return percentCount;
    }

    // Writes the module progress row: completed items against the total card count, accumulated
    // points, and a status. When every card is done the module is marked completed and the next
    // module is started. Afterwards the course point total is recorded and the activity's progress
    // is restored. Any failure is printed and skips the remaining steps.
    public void saveCardProgress(String courseID, Integer cardId, int cardScore) {
        try {

            // On the last card, once it is completed, all child items of the module are marked
            // completed first.
            if (isLastCard()) {
                application.getSessionManager().markMarkChildItemsCompleted(courseID,  moduleId);
            }

            String s = MlearningApplication.instance
                    .getPreference("cards");

            // The total is the first word of the cards preference, so "12 cards" gives 12; a
            // missing preference throws and aborts the method.
            String[] mystring = s.split(" ");
            String cardCount = mystring[0];

            int total = Integer.parseInt(cardCount);

            totalCardCount = application.getSessionManager().getLpItemsByKey(Integer.valueOf(Integer.parseInt(courseID)), Integer.valueOf(Integer.parseInt(lessonSectionId))).size();

            LessonProgressPojo lp = application.getSessionManager()
                    .getProgressDetail(Integer.valueOf(Integer.parseInt(courseID)),
                            Integer.valueOf(Integer.parseInt(lessonSectionId)));

            String scoreString = "0";
            if (lp != null)
                scoreString = lp.getPoints();

            // The new score adds this card's score to the module's stored points, which count as 0
            // when no progress row exists yet.
            int totalScore = cardScore + Integer.parseInt(scoreString);

            LessonProgressPojo progressPojo = new LessonProgressPojo();
            progressPojo.setCourseId(Integer.valueOf(Integer.parseInt(courseID)));
            progressPojo
                    .setModuleId(Integer.valueOf(Integer.parseInt(lessonSectionId)));

            progressPojo.setCardCount(Integer.valueOf(total));
            progressPojo.setCardNo(Integer.valueOf(totalCardCount));
            progressPojo.setPoints(totalScore + "");

            int perc = 0;
            // For example, 3 done out of 12 gives 8.33 × 3 = 25 percent after the int cast.
            perc = (int) (percentOf(cardCount) * totalCardCount);

            // Status becomes completed only when the stored item count equals the preference
            // total.
            if (total == totalCardCount) {
                progressPojo.setStatus("completed");
                progressPojo.setProgress(Integer.valueOf(100));
                unlockNextCard(moduleId);
            } else {
                progressPojo.setStatus("started");
                progressPojo.setProgress(Integer.valueOf(perc));
            }

            application.getSessionManager().updateProgressDetail(progressPojo);

            // The course's total points are read after the progress row is written, so the breakup
            // includes this card.
            int userPoint = application.getSessionManager().getTotalPoints(courseID);

            PointsBreakupsInnerPojo pointsPojo = new PointsBreakupsInnerPojo();
            pointsPojo.setCourse_id(courseID + "");
            pointsPojo.setCourse_code(courseCode);
            pointsPojo.setPoints(userPoint + "");
            application.getSessionManager().insertPointsBreakup(pointsPojo);

            // The activity restores progress with the 1-based position of this card.
            modulesActivity.restoreProgress(cardPosition + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // True only when the activity's card list is non-empty, its last card has this card's id, and
    // this card is completed in the database. Any exception counts as false.
    private boolean isLastCard() {
        boolean isLastCardCompleted = application.getSessionManager().isLpItemCompleted(courseId, lessonSectionId, currentLesson.getCardId() + "");

        try {
            int cardsCount = modulesActivity.cards.size();
            return cardsCount > 0 && modulesActivity.cards.get(cardsCount - 1).getCardId().equals(currentLesson.getCardId()) && isLastCardCompleted;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    // When the given module's progress is not complete, the first module whose status is "not
    // started" is marked started; later ones stay as they are.
    private void unlockNextCard(String currentCardIndex) {
        boolean completed = application.getSessionManager().isProgressComplete(courseId, currentCardIndex);

        if (!completed) {
            List<LessonProgressPojo> lList = application.getSessionManager().getLpStatuses(courseId);

            for (int i = 0; i < lList.size(); i++) {
                if (lList.get(i).getStatus().equals("not started")) {
                    application.getSessionManager().markProgressStarted(courseId, lList.get(i).getModuleId().intValue());
                    break;
                }
            }
        }
    }

    // Computes course progress as completed items over all items, so 5 of 20 gives 5 × 5 = 25
    // percent. It saves that progress with the current UTC time as the completion date and adds
    // the item and course ids to the application's tag lists. From 50 percent on, an unclicked
    // feed triggers a toast once and is then marked clicked.
    public void saveLessonProgress(Integer courseId, String lessonId, int cardScore) {
        try {
            int lessonPoints = application.getSessionManager().countLpItems(courseId);
            int completedCards = application.getSessionManager().countCompletedItems(courseId);

            AppPreferences.logInfo("totalcards", lessonPoints + "");
            AppPreferences.logInfo("compcount", completedCards + "");
            int barPr = 0;
            // A course whose completed count equals its item count shows 100 directly, avoiding
            // rounding below it.
            if (lessonPoints == completedCards)
                barPr = 100;
            else
                barPr = (int) (percentOf(lessonPoints + "") * completedCards);

            AppPreferences.logInfo("prog", barPr + "");

            ProfileSummary courseProgress = application.getSessionManager().getLpView(courseId);

            // Keeps the stored start and end years and replaces the progress text with the new
            // percentage.
            ProfileSummary profileSummary = new ProfileSummary(courseProgress.getStartYear(), courseProgress.getEndYear(),"0", lessonId + "", barPr + "");
            final SimpleDateFormat sdf = AppHelper.getUtcDateFormat();

            String completionDate = sdf.format(new Date());

            // The UTC completion time is stored through setPhone on the summary.
            profileSummary.setPhone(completionDate);
            application.getSessionManager().updateCourseProgressFull(profileSummary);
            application.getSessionManager().setCompletionDate(CardFragment.courseId + "", lessonSectionId + "", lessonId + "", completionDate);
            application.getTagList().add(lessonId);
            application.getSelectedTags().add(CardFragment.courseId);

            if (barPr >= 50) {
                try {
                    application.getSessionManager().openWritableDatabase();
                    boolean isClicked = application.getSessionManager().hasUnclickedFeed(Integer.valueOf(Integer.parseInt(CardFragment.courseId)));

                    // The feed is marked clicked right after the toast, so later cards past 50
                    // percent do not show it again.
                    if(isClicked){
                        modulesActivity.showCardToast();
                        application.getSessionManager().markFeedClicked(Integer.valueOf(Integer.parseInt(CardFragment.courseId)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Writes a completed status record for the item in the current section and opens the pager to
    // every direction.
    public void markCompleted(Integer courseId, Integer lessonId) {
        try {
            ParcelableRecord courseSnippet = new ParcelableRecord(courseId, Integer.valueOf(0), lessonId, "completed", Integer.valueOf(Integer.parseInt(lessonSectionId)));

            application.getSessionManager().updateItemStatus(courseSnippet);
            setSwipeMode(SwipeDirection.all);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // For multiple choice, buildMultipleAnswer sets the feedback, points and status. For other
    // types, the option text for the key is looked up and the status set by comparing the key with
    // the last character of the chosen id.
    public void evaluateAnswer(String correctAnswer, ProfileRecordPojo q, String result) {

        // For example, "opt3" gives '3', which matches a key of "3"; a two-digit key such as "10"
        // cannot match a single character.
        char resultChar = result.charAt(result.length() - 1);
        if (q.getAnswerType().equals("multiple")) {
            buildMultipleAnswer();
        } else {
            // Keys outside 1 to 6 leave correctAnswerText unchanged; doubled single quotes from
            // storage are collapsed to one.
            switch (correctAnswer) {
                case "1":
                    correctAnswerText = (q.getOption1().replace("''", "'"));
                    break;
                case "2":
                    correctAnswerText = (q.getOption2().replace("''", "'"));
                    break;
                case "3":
                    correctAnswerText = (q.getOption3().replace("''", "'"));
                    break;
                case "4":
                    correctAnswerText = (q.getOption4().replace("''", "'"));
                    break;
                case "5":
                    correctAnswerText = (q.getOption5().replace("''", "'"));
                    break;
                case "6":
                    correctAnswerText = (q.getOption6().replace("''", "'"));
                    break;
            }

            if (correctAnswer.equals(resultChar + "")) {
                resultStatus = "c";
                isCorrectAnswer = true;
            } else {
                isCorrectAnswer = false;
                resultStatus = "w";
            }
        }

    }

    // Re-checks the pass thresholds for the given sections, then reports whether the course counts
    // as completed. A completed course gets a completed-course row with the UTC time, title and
    // images from the course database, and points out of "100". The transaction is finished in the
    // finally block even if saving fails.
    @SuppressLint("SimpleDateFormat")
    private boolean checkCourseCompletion(String courseId, String[] lessonIds) {
        try {
            application.getSessionManager().openWritableDatabase();
            updateSequenceScores(lessonIds);

            // Completion is based only on the count of completed course rows for this course being
            // above zero.
            moduleCompleted = application.getSessionManager().countCompletedCourses(Integer.parseInt(courseId)) > 0;

            if (moduleCompleted) {
                Calendar cal = Calendar.getInstance();
                String isTime = "";
                try {
                    final SimpleDateFormat sdf = AppHelper.getUtcDateFormat();
                    isTime = sdf.format(cal.getTime()).toString();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                CompletedCourseDetailspojo courseDetailspojo = new CompletedCourseDetailspojo();
                courseDetailspojo.setCourseid(CardFragment.courseId);
                courseDetailspojo.setCoursecode(courseCode);
                courseDetailspojo.setCompletedon(isTime);
                CourseDatabase couseDbHeper = null;
                try {
                    couseDbHeper = new CourseDatabase(activityRef.getApplicationContext());
                    couseDbHeper.openWritableDatabase();
                    CourseDescriptionDetailPojo courseDescriptionDetailPojo = couseDbHeper.getCourseDetail(Integer.valueOf(Integer.parseInt(CardFragment.courseId)));

                    if (null != courseDescriptionDetailPojo) {
                        courseDetailspojo.setCoursetitle(courseDescriptionDetailPojo
                                .getCourse_title());
                        courseDetailspojo.setCourse_image(courseDescriptionDetailPojo
                                .getCourse_image());
                        courseDetailspojo.setCourse_image_full(courseDescriptionDetailPojo
                                .getCourse_image_full());
                        courseDetailspojo.setPointsearnedoutof("100");
                    }

                    couseDbHeper.saveCompletedCourse(courseDetailspojo);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (null != couseDbHeper)
                        couseDbHeper.finishTransaction();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If an exception comes before the assignment above, the previous value of moduleCompleted
        // is returned.
        return moduleCompleted;
    }

    // For each section whose progress is complete, compares the points scored with a cut-off taken
    // from the section's threshold percentage, and sets or clears its below-threshold mark. A
    // cut-off of 0 leaves the mark unchanged.
    private void updateSequenceScores(String[] lessonIds) {

        for (int i = 0; i < lessonIds.length; i++) {

            String lessonId = lessonIds[i];

            boolean progressCompleted = application.getSessionManager().isProgressComplete(courseId, lessonId);

            if (progressCompleted) {
                // The threshold is stored as a percentage; blank means 0.
                String percent = application.getSessionManager().getThresholdValue(courseId + "", lessonId + "");
                int requiredPoints = 0;

                if (AppHelper.isValidString(percent))
                    requiredPoints = Integer.parseInt(percent);

                int pointsScored = application.getSessionManager().getCompletedPoints(courseId + "", lessonId + "");

                // This overwrites the fragment's lessonPoints field with the section's total item
                // points.
                lessonPoints = application.getSessionManager().sumItemPoints(Integer.parseInt(courseId), Integer.parseInt(lessonId));
                // The integer division runs before Math.round, so the result is truncated: 45
                // points at 30 percent gives 1350 / 100 = 13.
                int cutOff = Math.round(lessonPoints * requiredPoints / 100);

                if (cutOff > 0) {
                    if (pointsScored < cutOff) {
                        application.getSessionManager().markBelowThreshold(courseId + "", lessonId + "");
                    } else {
                        application.getSessionManager().clearBelowThreshold(courseId + "", lessonId + "");
                    }
                }
            }

        }

    }

    // Returns whether analytics were submitted for the id. If the query fails, the previous value
    // of courseCompleted is returned.
    public boolean isLessonDone(int id) {
        try {
            application.getSessionManager().openWritableDatabase();
            courseCompleted = application.getSessionManager().isAnalyticsSubmitted(
                    id);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return courseCompleted;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // Shows a progress dialog and starts the course sync with code 333, which onResult looks for.
    public void startSync() {
        AppPreferences.showProgressDialog(activityRef, "");
        AppHelper.startSyncService(activityRef, syncReceiver, courseId, true, 333 );
    }

    // Builds the assessment result dialog. It shows the correct answer, a coloured verdict and,
    // for single-answer questions, the share of all users who answered right and wrong. Closing it
    // finishes the card. The dialog is shown only when feedback is on and the answer is not
    // correct or correct feedback is enabled; otherwise the card finishes at once.
    public void showResultDialog(final String lessionId) {

        final Dialog dialog = new Dialog(activityRef);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Rect displayRectangle = new Rect();
        Window window = activityRef.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        LayoutInflater inflater = (LayoutInflater) activityRef
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.piecaht_assesment_dialog, null);

        // The layout's minimum size is 70 percent of the activity's visible frame in each
        // direction.
        layout.setMinimumWidth((int) (displayRectangle.width() * 0.7f));
        layout.setMinimumHeight((int) (displayRectangle.height() * 0.7f));
        dialog.setContentView(layout);

        ProfileRecordPojo q = application.getSessionManager().getAssessment(courseId,
                lessonSectionId, lessionId);
        TextView questionTv = (TextView) dialog.findViewById(R.id.question_text);
        TextView yourAnswer = (TextView) dialog.findViewById(R.id.answer_text);
        TextView correctAnswer = (TextView) dialog.findViewById(R.id.correct_answer_text);
        TextView youAre = (TextView) dialog.findViewById(R.id.youarehere);
        TextView rightTextView = (TextView) dialog.findViewById(R.id.rightTextView);
        TextView wrongTextView = (TextView) dialog.findViewById(R.id.wrongTextView);
        LinearLayout crossLayout = (LinearLayout) dialog.findViewById(R.id.cross_layout);
        if (q != null) {
            // For multiple choice the joined answer text is split on the separator and numbered,
            // so "A$B" shows "1) A" and "2) B" on separate lines.
            if (currentQuestion.getAnswerType().equals("multiple")) {
                String[] myData = correctAnswerText.split(optionSplitPattern);
                String string = "\n";
                for (int i = 0; i < myData.length; i++) {
                    int text = i + 1;
                    string += "  " + text + ")  " + myData[i] + "\n";
                }
                correctAnswer.setText(getString(R.string.right_answer) + string);
            } else {
                correctAnswer.setText(getString(R.string.right_answer) + correctAnswerText);
            }

            // "c" shows the green correct text and hides the user's answer, "w" shows the red
            // text, and any other status shows the orange partial text.
            if (resultStatus.equals("c")) {
                yourAnswer.setVisibility(View.GONE);
                SpannableStringBuilder string1 = new SpannableStringBuilder(
                        getString(R.string.your_answer_correct));
                string1.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.graph_green_color)), 0,
                        string1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                youAre.setText(string1);

            } else if (resultStatus.equals("w")) {
                yourAnswer.setVisibility(View.VISIBLE);
                SpannableStringBuilder string2 = new SpannableStringBuilder(
                        getString(R.string.your_answer_wrong));
                string2.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.graph_red_color)), 0,
                        string2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                youAre.setText(string2);

            } else {
                yourAnswer.setVisibility(View.VISIBLE);
                SpannableStringBuilder string3 = new SpannableStringBuilder(
                        getString(R.string.your_answer_partial_correct));
                string3.setSpan(
                        new ForegroundColorSpan(getResources().getColor(
                                R.color.graph_orange_color)), 0, string3.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                youAre.setText(string3);
            }

            if (currentQuestion.getAnswerType().equals("multiple")) {
                rightTextView.setVisibility(View.GONE);
                wrongTextView.setVisibility(View.GONE);
            } else {
                // Missing, empty or "null" counts become 0.0 before parsing.
                Double refdCorrectAnswers = null;
                if(correctAttempts != null && !"null".equals(correctAttempts) && !"".equals(correctAttempts)){
                    refdCorrectAnswers = Double.parseDouble(correctAttempts);
                }else{
                    refdCorrectAnswers = 0.0;
                }

                Double refdWrongAnswers = null;
                if(wrongAttempts != null && !"null".equals(wrongAttempts) && !"".equals(wrongAttempts)){
                    refdWrongAnswers = Double.parseDouble(wrongAttempts);
                }else{
                    refdWrongAnswers = 0.0;
                }

                // For example, 3 right and 1 wrong give 75 and 25 percent. With both counts 0 the
                // division gives NaN, which the format prints as "NaN".
                totalAnswers = refdCorrectAnswers + refdWrongAnswers;
                correctPercent = (refdCorrectAnswers / totalAnswers) * 100;
                wrongPercent = (refdWrongAnswers / totalAnswers) * 100;

                // Setting up texts
                rightTextView.setText(String.format("%.0f", correctPercent) + "% of the users have given the correct answer");
                wrongTextView.setText(String.format("%.0f", wrongPercent) + "% of the users have given the wrong answer");
            }
        }

        // The card finishes only after the dialog is dismissed, on the UI thread.
        crossLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activityRef.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        finishCard(lessionId, false);
                    }
                });
            }
        });

        // The question and your-answer views are hidden here whatever the status branch above set.
        questionTv.setVisibility(View.GONE);
        yourAnswer.setVisibility(View.GONE);
        WindowManager wm = (WindowManager) activityRef
                .getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // The window spans the full display width and half its height.
        dialog.getWindow().setLayout(width * 6 / 6, height * 3 / 6);

        // The dialog cannot be cancelled, so the close button is the only way to finish the card
        // from it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        if (showFeedbackDialog) {
            if ((resultStatus.equals("c") && showCorrectFeedback)
                    || !resultStatus.equals("c")) {
                dialog.show();
            } else {
                finishCard(lessionId, false);
            }
        } else {
            finishCard(lessionId, false);
        }
    }

    // Feedback dialog for practice cards. It shows feedbackHtml as HTML, colours the next button
    // from the theme preference, and offers try-again unless the answer is correct. Try-again
    // clears the answer fields and reloads the page; next advances the card. The same feedback
    // flags as showResultDialog decide whether it appears or the card advances straight away.
    public void showAnswerDialog() {
        resultDialog = new Dialog(activityRef);
        resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        feedbackHtml = feedbackHtml.replace("''", "'");

        resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        resultDialog.setContentView(R.layout.right_wrong_view);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activityRef.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);

        LinearLayout nextQuestionLL = (LinearLayout) resultDialog.findViewById(R.id.next_question_linear_layout);

        // The next button's background must be a GradientDrawable for this cast to work.
        GradientDrawable shape =  (GradientDrawable) nextQuestionLL.getBackground();

        // An empty or unparseable theme colour falls back to the app's purple.
        try{
            shape.setColor(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")));
        }catch (Exception e){
            shape.setColor(activityRef.getResources().getColor(R.color.darkish_purple));
        }

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // The window covers 85 percent of the width and 80 percent of the height.
        resultDialog.getWindow().setLayout((int) (width * 0.85), (int) (height * 0.8));

        TextView tryAgainTv = (TextView) resultDialog.findViewById(R.id.try_again_textView);
        tryAgainTv.setPaintFlags(tryAgainTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        TextView contentTv = (TextView) resultDialog.findViewById(R.id.titleTextView);


        contentTv.setText(Html.fromHtml(feedbackHtml));

        tryAgainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clears the stored answer so a new choice must be made; picture hotspot pages are
                // not reloaded.
                feedbackHtml = ""; selectedOption = "";
                selectedAnswers = "";
                hasPendingAnswer = false;
                if(!"pictureorhotspot".equals(currentQuestion.getAnswerType())) {
                    loadCardContent(currentLesson);
                }
                // Re-opens the hotspot answer gate closed by showToast.
                answerReady = true;
                resultDialog.dismiss();
            }
        });

        nextQuestionLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                resultDialog.dismiss();
                answerReady = true;
                activityRef.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        advanceCard( currentLesson.getCardId(),false);
                    }
                });
            }
        });

        // A correct answer cannot be retried.
        if (resultStatus.equals("c")) {
            tryAgainTv.setVisibility(View.GONE);
        }
        WindowManager wm = (WindowManager) activityRef.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        resultDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        resultDialog.setCanceledOnTouchOutside(false);
        resultDialog.setCancelable(false);
        if (showFeedbackDialog) {
            if ((resultStatus.equals("c") && showCorrectFeedback)
                    || !resultStatus.equals("c")) {
                resultDialog.show();
            } else {
                advanceCard(currentLesson.getCardId(), false);
            }
        } else {
            advanceCard(currentLesson.getCardId(), false);
        }
    }

    // Grades the answer stored by the bridge. Assessment-scored cards save the answer, counts,
    // time, points and progress, sync the card when online, and show the result dialog. Practice
    // cards only compute feedback and show the answer dialog; their saving happens later in
    // advanceCard. No question, or an empty selection, shows a "please select" toast.
    public void submitAnswer() {
        if (currentQuestion != null) {
            try {
                correctAnswerKey = currentQuestion.getRightOption();

                String nextAction = currentQuestion.getAnswerType();

                // The assessment score type decides whether this answer is saved at once or only
                // shown as practice feedback.
                if ("assessment".equals(currentQuestion.getAssessmentScoreType())) {
                    if (nextAction.equals("multiple")) {
                        // The empty check comes before the null check, which is still safe because
                        // "".equalsIgnoreCase(null) is false.
                        if ("".equalsIgnoreCase(selectedOption) || selectedOption == null || selectedOption.trim().length() == 0) {
                            Toast.makeText(activityRef, getString(R.string.Please_select_option), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String formattedDate = AppHelper.getUtcDateFormat().format(new Date());

                        application.getSessionManager().openWritableDatabase();

                        evaluateAnswer(correctAnswerKey, currentQuestion, selectedOption);

                        // Saves the selection, points, UTC time and answer counts for this card
                        // before progress is updated.
                        application.getSessionManager().updateAssessment(courseId,
                                lessonSectionId, currentLesson.getCardId() + "", selectedOption, questionPoints, formattedDate, correctAttempts, wrongAttempts);
                        // The per-card sync runs only when a network is available; the local
                        // writes happen either way.
                        if (AppHelper.isNetworkAvailable((Context) activityRef)) {
                            syncCourse(courseId, lessonSectionId, currentLesson.getCardId() + "");
                        }

                        markCompleted(Integer.parseInt(courseId), currentLesson.getCardId());

                        saveLessonProgress(Integer.parseInt(courseId), currentLesson.getCardId() + "", cardId);

                        // Blank, null or "null" points save progress with a score of 0.
                        if (!"".equals(questionPoints) && questionPoints != null && !"null".equals(questionPoints)) {
                            saveCardProgress(courseId, currentLesson.getCardId(), Integer.parseInt(questionPoints));
                        } else {
                            saveCardProgress(courseId, currentLesson.getCardId(), 0);
                        }

                        saveCardScore(courseId, lessonSectionId,
                                currentLesson.getCardId() + "");

                        // The dialog opens before the answer fields are cleared; its close path
                        // reads resultStatus and correctAnswerText, not these fields.
                        showResultDialog(currentLesson.getCardId() + "");
                        feedbackHtml = "";
                        selectedOption = "";
                        hasPendingAnswer = false;

                    } else {
                        // Single-answer assessment cards need both a selection and feedback, which
                        // showToast sets together when the page reports an option.
                        if (!"".equalsIgnoreCase(selectedOption) && selectedOption != null
                                && !"".equalsIgnoreCase(feedbackHtml) && feedbackHtml != null
                                && selectedOption.trim().length() != 0
                                && feedbackHtml.trim().length() != 0) {
                        } else {
                            Toast.makeText(activityRef, getString(R.string.Please_select_option), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        final SimpleDateFormat sdf = AppHelper.getUtcDateFormat();
                        String formattedDate = sdf.format(new Date());

                        application.getSessionManager().openWritableDatabase();

                        evaluateAnswer(correctAnswerKey, currentQuestion, selectedOption);

                        // The right or wrong count is raised by one, with a missing count starting
                        // at "1"; the new counts are saved with the answer.
                        if (isCorrectAnswer) {
                            if (correctAttempts == null || "".equals(correctAttempts) || "null".equals(correctAttempts)) {
                                correctAttempts = "1";
                            } else {
                                correctAttempts = (Integer.parseInt(correctAttempts) + 1) + "";
                            }
                        } else {
                            if (wrongAttempts == null || "".equals(wrongAttempts) || "null".equals(wrongAttempts)) {
                                wrongAttempts = "1";
                            } else {
                                wrongAttempts = (Integer.parseInt(wrongAttempts) + 1) + "";
                            }
                        }

                        application.getSessionManager().updateAssessment(courseId,
                                lessonSectionId, currentLesson.getCardId() + "", selectedOption, questionPoints, formattedDate,
                                correctAttempts, wrongAttempts);

                        if (AppHelper.isNetworkAvailable((Context) activityRef)) {
                            syncCourse(courseId, lessonSectionId,
                                    currentLesson.getCardId() + "");
                        }

                        markCompleted(Integer.parseInt(courseId),
                                currentLesson.getCardId());

                        saveLessonProgress(Integer.parseInt(courseId),
                                currentLesson.getCardId() + "",
                                cardId);
                        if (!"".equals(questionPoints) && questionPoints != null && !"null".equals(questionPoints)) {
                            saveCardProgress(courseId, currentLesson.getCardId(),
                                    Integer.parseInt(questionPoints));
                        } else {
                            saveCardProgress(courseId, currentLesson.getCardId(), 0);
                        }
                        saveCardScore(courseId, lessonSectionId,
                                currentLesson.getCardId() + "");

                        showResultDialog(currentLesson.getCardId() + "");
                        feedbackHtml = "";
                        selectedOption = "";
                        hasPendingAnswer = false;
                    }
                } else {

                    // Practice multiple choice turns the raw answer into ids and feedback first,
                    // and the dialog then reads those fields.
                    if (nextAction.equals("multiple")) {
                        if ("".equalsIgnoreCase(selectedAnswers) || selectedAnswers.trim().length() == 0) {
                            Toast.makeText(activityRef, getString(R.string.Please_select_option), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        buildMultipleAnswer();
                        showAnswerDialog();

                    } else if (nextAction.equals("template_drag_drop") || nextAction.equals("template_sequencing")) {
                        if ("".equalsIgnoreCase(selectedAnswers) || selectedAnswers.trim().length() == 0) {
                            Toast.makeText(activityRef, getString(R.string.Please_select_option), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        correctAnswerKey = currentQuestion.getRightOption();
                        String result = selectedAnswers;

                        // Drag-drop and sequencing compare positions in order; see
                        // evaluateDragDrop.
                        feedbackHtml = evaluateDragDrop(correctAnswerKey, result);
                        showAnswerDialog();

                    } else {

                        if ("".equalsIgnoreCase(selectedOption) || selectedOption == null || selectedOption.trim().length() == 0) {
                            Toast.makeText(activityRef, getString(R.string.Please_select_option), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Compares the key with the last character of the chosen id, so "opt2"
                        // against a key of "2" is correct.
                        char resultChar = selectedOption.charAt(selectedOption.length() - 1);

                        if (correctAnswerKey.equals(resultChar + "")) {
                            resultStatus = "c";
                        } else {
                            resultStatus = "w";
                        }

                        showAnswerDialog();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(activityRef, getString(R.string.Please_select_option), Toast.LENGTH_SHORT).show();
        }
    }

    // Turns the raw page answer into the stored selection and option numbers, then grades them.
    // For example, "a:opt1,b:opt3" gives selectedOption "opt1@opt3" and the numbers "1,3" passed
    // to evaluateMatch; entries without a colon are skipped.
    private void buildMultipleAnswer() {
        String[] answerString = selectedAnswers.split(",");
        String answerIndexList = "";
        selectedOption = "";
        if (answerString.length > 0) {
            for (int i = 0; i < answerString.length; i++) {
                String[] str = answerString[i].split(":");
                if (str.length >= 2) {
                    String opt = str[1];
                    selectedOption += opt.trim() + "@";
                    char rem = opt.charAt(opt.length() - 1);
                    answerIndexList += rem + ",";
                }
            }

            // The trailing @ and comma added in the loop are cut off here.
            selectedOption = selectedOption.substring(0, selectedOption.length() - 1);

            answerIndexList = (answerIndexList.substring(0, answerIndexList.length() - 1));
            feedbackHtml = evaluateMatch(correctAnswerKey, answerIndexList);
        }
    }

    // Saves the answer with 0 points and the current counts, syncs the card when online, marks it
    // completed, saves lesson and card progress, clears the answer fields, and then finishes the
    // card, which may page forward or end the module.
    public void advanceCard(int itemId , boolean showTestAlert) {
        final SimpleDateFormat sdf = AppHelper.getUtcDateFormat();
        final String formattedDate = sdf.format(new Date());

        application.getSessionManager().openWritableDatabase();

        application.getSessionManager().updateAssessment(
                courseId, lessonSectionId,
                itemId + "", selectedOption, "0", formattedDate, correctAttempts,
                wrongAttempts);
        if (AppHelper.isNetworkAvailable((Context) activityRef)) {
            syncCourse(courseId, lessonSectionId, itemId + "");
        }

        markCompleted(Integer.parseInt(courseId), itemId);

        saveLessonProgress(Integer.parseInt(courseId), itemId + "", cardId);
        saveCardProgress(courseId, currentLesson.getCardId(), 0);
        feedbackHtml = "";
        selectedOption = "";
        selectedAnswers = "";
        hasPendingAnswer = false;
        finishCard(itemId + "", showTestAlert);
    }


    // After 200 ms the page is scrolled to the bottom and a single reused toast is shown, unless
    // it is already on screen.
    private void scrollToBottomHint(final WebView webView) {
        if(scrollToast == null){
            scrollToast = Toast.makeText(activityRef, getResources().getString(R.string.scroll_down_toast), Toast.LENGTH_SHORT);
        }
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                webView.scrollTo(0, webView.getContentHeight());
                if(!scrollToast.getView().isShown()){
                    scrollToast.show();
                }

            }

        }, 200);
    }

    // Handles sync results while the fragment is attached; otherwise only the progress dialog is
    // closed. Code 333 is the course sync from startSync; code 335 reports data mismatches; a
    // fromLearningService result makes the same suggested-readings or redo choice as finishCard.
    @Override
    public void onResult(int resultCode, Bundle resultData) {
        if (CardFragment.this.isAdded()) {
            boolean isNeeded = resultData.getBoolean("fromLearningService");
            int type = resultData.getInt("syncType");
            // A successful course sync without a mismatch for this course saves state and starts
            // the learning-hour sync with the same receiver. A mismatch closes the screens, and a
            // failed sync opens analytics.
            if (type == 333) {
                if (resultData.getBoolean("dataSynced")) {
                    if (!isDataMismatched(resultData)) {
                        modulesActivity.saveState();
                        Intent learningSyncIntent = new Intent(activityRef, LearningHourDataSyncService.class);
                        learningSyncIntent.putExtra("receiverTagLearning", syncReceiver);
                        learningSyncIntent.putExtra("courseId", courseId);
                        activityRef.startService(learningSyncIntent);
                        // From now on finishModule fetches analytics instead of starting another
                        // sync.
                        syncStarted = true;
                    } else {
                        closeScreens();
                    }
                } else{
                    modulesActivity.openAnalytics();
                }
            }

            // A mismatch that includes this course dismisses any open dialogs and closes the
            // activity.
            if (type == 335 && isDataMismatched(resultData)) {
                String mismatchedMessage = resultData.getString("mismatchedMessage");
                if (mismatchDialog != null && mismatchDialog.isShowing()) {
                    mismatchDialog.dismiss();
                }

                if(resultDialog != null){
                    if(resultDialog.isShowing()){
                        resultDialog.dismiss();
                    }
                }

                activityRef.finish();
            }

            // A result flagged fromLearningService re-enters the completion choice; if that
            // reaches finishModule, syncStarted is now true, so analytics is fetched.
            if (isNeeded) {
                ArrayList<ParcelableRecord> feeds = application.getSessionManager().getCardRecords(Integer.valueOf(courseId), true);
                if ((feeds != null) && (feeds.size() > 0) && (Integer.valueOf(modulesActivity.moduleId) != 99999)) {
                    showSuggestedDialog();
                } else {
                    checkModuleRedo();
                }
            }

        }else{
            AppPreferences.hideProgressDialog(activityRef);
        }
    }

    // For courses flagged mandatory, every section below its threshold is reset and the reset ids
    // are sent for redo, right away when online or saved for later when offline. The card type is
    // reset and an alert leads to course details. Without below-threshold sections, or for courses
    // that are not mandatory, the module finishes normally.
    public void checkModuleRedo(){
        if(hasMandatoryModules()){
            String ids = "";
            ArrayList<String> belowThreshold = application.getSessionManager().getBelowThresholdIds(courseId);
            if(belowThreshold != null && belowThreshold.size() > 0){
                for(String id : belowThreshold){
                    application.getSessionManager().resetCourseItem(courseId, id, activityRef);
                    ids = ids + id + ",";
                }

                // Drops the trailing comma, so sections 4 and 7 give "4,7".
                ids = ids.substring(0, ids.length() - 1);

                if(ids.length() > 0){
                    if(AppHelper.isNetworkAvailable((Context) activityRef)){
                        AppPreferences.syncRedo(activityRef, courseId, application, "module", ids);
                    }else{
                        AppPreferences.saveRedoRecord(courseId, "module", ids, activityRef, application);
                    }

                    // Resets the course's card type after the redo is sent or saved.
                    application.getSessionManager().resetCardType(courseId);

                    View.OnClickListener listener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            modulesActivity.openCourseDetails(false);
                        }
                    };

                    AppHelper.createAlertDialog(activityRef, "Some modules needs to be redone", listener, null, true, getString(R.string.ok), "");

                }else{
                    finishModule();
                }
            }else{
                finishModule();
            }
        }else{
            finishModule();
        }
    }

    // Online, the first call starts the course sync and a later call, once the learning-hour sync
    // has started, fetches analytics. Offline, the analytics screen opens directly.
    private void finishModule() {
        if (AppHelper.isNetworkAvailable((Context) activityRef)) {
            if(!syncStarted){
                Log.d("Time_End", System.currentTimeMillis() + "");
                startSync();
            }else {
                fetchAnalytics(courseId);
            }
        } else {
            modulesActivity.openAnalytics();
        }
    }

    // Switches to the suggested readings: the section preference and last event become 99999, and
    // a new ModulesActivity starts for lesson 99999 before this one closes. finishCard and
    // onResult skip the suggested prompt inside module 99999.
    private void openSuggestedReadings() {
        MlearningApplication.instance.setPreference("lesson_section_id", "99999");
        MlearningApplication.instance.setLastEvent("99999");
        MlearningApplication.instance.setPreference("lesson_title", "Flash Leaf");

        Intent startflashcard = new Intent(modulesActivity, ModulesActivity.class);
        startflashcard.putExtra(IntentKeys.courseName, modulesActivity.courseName);
        startflashcard.putExtra(IntentKeys.lessonName, modulesActivity.courseName);
        startflashcard.putExtra(IntentKeys.courseId, courseId);
        startflashcard.putExtra(IntentKeys.lessonId, "99999");

        try {
            // Copies the current activity's five flags into the extras that the new fragments read
            // as their analytics and randomisation arguments.
            startflashcard.putExtra(IntentKeys.showAssessmentAnalytics, modulesActivity.showHeader);
            startflashcard.putExtra(IntentKeys.showModuleAnalytics, modulesActivity.allowBack);
            startflashcard.putExtra(IntentKeys.showCourseAnalytics, modulesActivity.showNavigation);
            startflashcard.putExtra(IntentKeys.showRightAssessmentAnalytics, modulesActivity.showTimer);
            startflashcard.putExtra(IntentKeys.assessmentRandomisation, modulesActivity.showScore);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(startflashcard);
        modulesActivity.finish();
    }

    // Asks whether to open suggested readings. OK opens them; Cancel goes on to the redo check.
    public void showSuggestedDialog() {
        // Uses the Material alert theme on Lollipop and later and the default theme before that.
        AlertDialog.Builder myAlertBuilder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new AlertDialog.Builder(modulesActivity, android.R.style.Theme_Material_Dialog_Alert) :  new AlertDialog.Builder(modulesActivity));
        myAlertBuilder.setTitle("")
                .setMessage(getResources().getString(R.string.suggested_readings))
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                openSuggestedReadings();
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                checkModuleRedo();
                            }
                        }).show();
    }

    /**
     * Starts the sync service for a single card.
     */
    public void syncCourse(String courseId, String lessonSectionId, String itemId) {
         AppHelper.startSyncServiceForCard( activityRef, syncReceiver, courseId, lessonSectionId, itemId);
    }


    // True only when the bundle reports a mismatch and its id list contains this course. For
    // example, ids {12, 3, 7} are sorted to {3, 7, 12}, and course "7" is found. A missing id list
    // gives false.
    private boolean isDataMismatched(Bundle bundle) {
        boolean flag = bundle.getBoolean("isDataMismatched");
        int[] ids = bundle.getIntArray("mismatchedCardIds");
        if (ids != null) {
            // Binary search needs a sorted array, so the list is sorted in place first.
            Arrays.sort(ids);
            if (flag && Arrays.binarySearch(ids, Integer.parseInt(courseId)) >= 0) {
                return true;
            }
        }
        return false;
    }

    // Dismisses whichever dialogs are showing, then closes the activity.
    private void closeScreens() {
        if(mismatchDialog != null && mismatchDialog.isShowing()) {
            mismatchDialog.dismiss();
        }

        if(resultDialog != null){
            if(resultDialog.isShowing()){
                resultDialog.dismiss();
            }
        }

        activityRef.finish();
    }

    // Decides swiping and completion for an assessment card as it opens. A completed card allows
    // every direction. An answered card allows every direction, except tabbed and process cards,
    // which stay left-only and incomplete; other answered cards are completed here. An unanswered
    // card allows left swipes only.
    private void updateCompletion(MessagePojo lesson) {
        String sectionId = lesson.getModuleId();
        int lessonId = lesson.getCardId();

        // Both lookups use the lesson's own module id rather than the section preference.
        boolean isAssessmentAnswered = application.getSessionManager().isAssessmentAnswered(courseId, sectionId, lessonId + "");
        boolean isCardCompleted = application.getSessionManager().isLpItemCompleted(courseId, sectionId, lessonId + "");

        if (isCardCompleted) {
            setSwipeMode(SwipeDirection.all);
            application.getSessionManager().updateLastItem(courseId, lessonId
                    + "");
        } else if (isAssessmentAnswered) {
            setSwipeMode(SwipeDirection.all);
            if ("template_tabbed".equals(templateName) || "template_process".equals(templateName)) {
                setSwipeMode(SwipeDirection.left);
            } else {
                application.getSessionManager().markLpItemCompleted(courseId, sectionId, lessonId + "");
                application.getSessionManager().updateLastItem(courseId, lessonId + "");
            }
        } else {
            setSwipeMode(SwipeDirection.left);
        }
    }

    // Sets the pager's allowed direction and attaches the matching touch listener to the WebView.
    // The left direction gets leftSwipeListener; none and every other direction get
    // noSwipeListener.
    private void setSwipeMode(SwipeDirection direction){
        modulesActivity.cardsViewPager.setAllowedSwipeDirection(direction);
        switch (direction){
            case none:{
                webView.setOnTouchListener(noSwipeListener);
                break;
            }
            case left:{
                webView.setOnTouchListener(leftSwipeListener);
                break;
            }
            default:{
                webView.setOnTouchListener(noSwipeListener);
                break;
            }
        }
    }

    // Caches the host activity as both Activity and ModulesActivity; the cast throws if the host
    // is another activity.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activityRef = (Activity)context;
        modulesActivity = (ModulesActivity) activityRef;
    }

    // Opens a popup with the card's image for the row picture variant. Its close button records
    // "opt2" as the selection and advances the card if the card is not yet completed. The dialog
    // is shown before it is made non-cancellable, and the image is then sized to the display.
    protected void showPictureHotspotPopup() {

        LayoutInflater li = LayoutInflater.from(activityRef);
        View promptsView = li.inflate(R.layout.picturehotspot_row_popup, null);
        ImageView imageView = (ImageView) promptsView.findViewById(R.id.imageview);
        ImageView cross = (ImageView) promptsView.findViewById(R.id.btn_close);

        final AlertDialog dialog = new AlertDialog.Builder(activityRef).create();
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog!=null) {
                    dialog.dismiss();
                    selectedOption = "opt2";

                    activityRef.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The completion check runs on the UI thread just before advancing, so
                            // a card completed meanwhile is not advanced twice.
                            boolean completed = application.getSessionManager().isLpItemCompleted(courseId, lessonSectionId, currentLesson.getCardId() + "");
                            if (!completed) {
                                advanceCard(currentLesson.getCardId(),true);
                            }
                        }
                    });
                }
            }
        });

        int cross_btn_width = (int) getResources().getDimension(R.dimen.TextSize_dp_45);

        dialog.setView(promptsView);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        WindowManager wm = (WindowManager) activityRef
                .getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        float width = display.getWidth();
        float height = display.getHeight();
        // The image list and display size go to the helper that draws the image into the popup.
        AppHelper.showImageInDialog(activityRef, imageList, imageView, dialog,
                width, height);
    }

    // Grades a multiple-choice answer against the key. Both are option numbers separated by
    // commas, such as key "1,3". It fills correctAnswerText, sums the points of the chosen
    // options, and returns the correct, partial or wrong feedback. Partial and wrong answers reset
    // the points to "0".
    public String evaluateMatch(String correctAnswer, String result) {

        String questionOptionOneList[] = correctAnswer.split(",");
        String answerOptionOneList[] = (result.split(","));

        correctAnswerText = buildOptionText(questionOptionOneList);
        // Points are summed before grading and kept only when the answer is fully correct.
        questionPoints = String.valueOf(sumPoints(answerOptionOneList));

        boolean isAllCorrect = false;
        boolean isPartialCorrect = false;

        // With equal lengths, every chosen number must be in the key: key "1,3" and answer "1,3"
        // is correct, and answer "1,4" is partial.
        if (answerOptionOneList.length == questionOptionOneList.length) {
            int correctOptionCount = 0;
            boolean hasCorrectInString = false;
            for (int i = 0; i < answerOptionOneList.length; i++) {
                for (int j = 0; j < questionOptionOneList.length; j++) {
                    if (questionOptionOneList[j].equals(answerOptionOneList[i])) {
                        correctOptionCount++;
                        hasCorrectInString = true;
                    }
                }
            }

            if (correctOptionCount == answerOptionOneList.length) {
                isAllCorrect = true;
            } else if (hasCorrectInString) {
                isPartialCorrect = true;
            }
        } else if (answerOptionOneList.length > questionOptionOneList.length) {
            // A longer answer must have every chosen number in the key, so key "1,3" with answer
            // "1,3,4" counts 2 of 3 and is partial.
            int correctOptionCount = 0;
            boolean hasCorrectInString = false;
            for (int i = 0; i < answerOptionOneList.length; i++) {
                for (int j = 0; j < questionOptionOneList.length; j++) {
                    if (questionOptionOneList[j].equals(answerOptionOneList[i])) {
                        correctOptionCount++;
                        hasCorrectInString = true;
                    }
                }
            }

            if (correctOptionCount == answerOptionOneList.length) {
                isAllCorrect = true;
            } else if (hasCorrectInString) {
                isPartialCorrect = true;
            }
        } else {
            // A shorter answer must match as many keys as the key holds, so key "1,3" with answer
            // "1" counts 1 of 2 and is partial.
            int correctOptionCount = 0;
            boolean hasCorrectInString = false;
            for (int i = 0; i < answerOptionOneList.length; i++) {
                for (int j = 0; j < questionOptionOneList.length; j++) {
                    if (questionOptionOneList[j].equals(answerOptionOneList[i])) {
                        correctOptionCount++;
                        hasCorrectInString = true;
                    }
                }
            }

            if (correctOptionCount == questionOptionOneList.length) {
                isAllCorrect = true;
            } else if (hasCorrectInString) {
                isPartialCorrect = true;
            }
        }

        String feedback = "";

        // The partial status is a marker other than "c" and "w", which the dialogs treat as
        // partial.
        if (isAllCorrect) {
            feedback = currentQuestion.getCorrectAnswerFeedback();
            resultStatus = "c";
        } else if (isPartialCorrect) {
            feedback = currentQuestion.getPartialCorrectAnswerFeedback();
            resultStatus = "learningPathPojo";
            questionPoints = "0";

        } else {
            feedback = currentQuestion.getWrongAnswerFeedback();
            resultStatus = "w";
            questionPoints = "0";
        }

        return feedback;
    }

    // Adds the score of each chosen option number from 1 to 6. Other values add nothing, so
    // answers "1,3" with scores "5" and "0" give 5. A non-numeric score throws
    // NumberFormatException.
    private int sumPoints(String[] options) {
        int pointsSum = 0;
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals("1")) {
                pointsSum += Integer.parseInt(currentQuestion.getScore1());
            } else if (options[i].equals("2")) {
                pointsSum += Integer.parseInt(currentQuestion.getScore2());
            } else if (options[i].equals("3")) {
                pointsSum += Integer.parseInt(currentQuestion.getScore3());
            } else if (options[i].equals("4")) {
                pointsSum += Integer.parseInt(currentQuestion.getScore4());
            } else if (options[i].equals("5")) {
                pointsSum += Integer.parseInt(currentQuestion.getScore5());
            } else if (options[i].equals("6")) {
                pointsSum += Integer.parseInt(currentQuestion.getScore6());
            }
        }
        return pointsSum;
    }

    // Joins the texts of the given option numbers with the separator and drops the trailing one,
    // so "2,4" gives option 2's text, then $, then option 4's text. Numbers outside 1 to 6 are
    // skipped, and none at all gives "".
    private String buildOptionText(String[] options) {
        StringBuffer finalOption = new StringBuffer();
        String s = "";
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals("1")) {
                finalOption.append(currentQuestion.getOption1().replace("''", "'"));
                finalOption.append(optionSeparator);

            } else if (options[i].equals("2")) {
                finalOption.append(currentQuestion.getOption2().replace("''", "'"));
                finalOption.append(optionSeparator);
            } else if (options[i].equals("3")) {
                finalOption.append(currentQuestion.getOption3().replace("''", "'"));
                finalOption.append(optionSeparator);
            } else if (options[i].equals("4")) {
                finalOption.append(currentQuestion.getOption4().replace("''", "'"));
                finalOption.append(optionSeparator);
            } else if (options[i].equals("5")) {
                finalOption.append(currentQuestion.getOption5().replace("''", "'"));
                finalOption.append(optionSeparator);
            } else if (options[i].equals("6")) {
                finalOption.append(currentQuestion.getOption6().replace("''", "'"));
                finalOption.append(optionSeparator);
            }
        }
        /*Remove last option separator*/
        if (finalOption.length() > 0) {
            s = finalOption.toString();
            return s.substring(0, s.length() - 1);
        }
        return s;
    }

    // Grades drag-drop and sequencing answers by position and returns the matching feedback. It
    // leaves questionPoints unchanged.
    public String evaluateDragDrop(String correctAnswer, String result) {
        String questionOptionOneList[] = correctAnswer.split(",");
        String answerOptionOneList[] = (result.split(","));
        // One mark per key position; the "n" start values are all overwritten in the next loop.
        String compareValues[] = new String[questionOptionOneList.length];
        for (int i = 0; i < compareValues.length; i++) {
            compareValues[i] = "n";
        }

        // Marks each expected item "t" if the answer holds it at the same position, so order counts.
        // For example, key "a,b,c" and answer "a,c,b" marks t,f,f, which is partial; answer "c,a,b"
        // marks none, which is wrong.
        for (int i = 0; i < questionOptionOneList.length; i++) {
            // A shorter answer marks its missing positions "f", and extra answer entries past the
            // key's length are ignored.
            if (i < answerOptionOneList.length && questionOptionOneList[i].trim().equals(answerOptionOneList[i].trim())) {
                compareValues[i] = "t";
            } else {
                compareValues[i] = "f";
            }
        }

        boolean isAll = false;
        boolean isPartial = false;
        int count = 0;

        for (int i = 0; i < compareValues.length; i++) {
            // The == comparison works because both sides are the same interned string literal;
            // computed strings would not match this way.
            if (compareValues[i] == "t") {
                count++;
                isPartial = true;
            }
        }

        // Every position must match for a correct answer; at least one match makes it partial.
        if (count == compareValues.length) {
            isAll = true;
            isPartial = false;
        }

        String feedback = "";

        if (isAll) {
            feedback = currentQuestion.getCorrectAnswerFeedback();
            resultStatus = "c";
        } else if (isPartial) {
            feedback = currentQuestion.getPartialCorrectAnswerFeedback();
            resultStatus = "learningPathPojo";

        } else {
            feedback = currentQuestion.getWrongAnswerFeedback();
            resultStatus = "w";
        }

        return feedback;
    }

    // Whether this page is the one the pager is showing now.
    private boolean isCurrentCard() {
        return cardPosition == modulesActivity.cardsViewPager.getCurrentItem();
    }

    // The result reflects the is_mandatory flag of the last row returned.
    private boolean hasMandatoryModules() {
        String[] projection = {"is_mandatory"};
        String[] selectionArgs = {String.valueOf(courseId)};
        // Reads the mandatory flag for the course through the app's content provider; a null or
        // empty cursor gives false.
        Cursor cursor = application.getContentResolver().query(PalmLeafContentProvider.courseDescriptionUri, projection, "course_id=?", selectionArgs, null);
        if (cursor != null && cursor.getCount() > 0) {
            boolean isMandatory = false;
            while (cursor.moveToNext()) {
                isMandatory = cursor.getInt(cursor.getColumnIndex("is_mandatory")) == 1;
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return isMandatory;
        }
        return false;
    }

    // Script that loads jQuery from the page folder and, once the document is ready, shuffles the
    // label contents inside .container>div with a Fisher–Yates swap. It then rebuilds that div
    // from the shuffled labels and the first center block, so other children of the div are
    // dropped.
    private String randomizeScriptLabel() {
        return "<script type=\"text/javascript\" src=\"jquery.min.js\"></script><script type='text/javascript'>function randomize(){   var labels=$('.container>div').children('label');  var button=$('.container>div').children('center'); ctr=labels.length;while (ctr > 0) {   index = Math.floor(Math.random() * ctr);  ctr--; temp = labels[ctr].innerHTML;labels[ctr].innerHTML = labels[index].innerHTML;labels[index].innerHTML = temp;}var finalHtml='';for (var i=0; i<labels.length; i++) {   finalHtml+='<label class=\"radio\">'+labels[i].innerHTML+'</label><br/>';}finalHtml+='<center>'+button[0].innerHTML+'</center>';$('.container>div').html(finalHtml);}$(document).ready(function(e){   randomize();});</script>";
    }

    // Same shuffle as randomizeScriptLabel, but for the labels and center block inside #myP.
    private String randomizeScriptAlt() {
        return "<script type=\"text/javascript\" src=\"jquery.min.js\"></script><script type='text/javascript'>function randomize(){var labels=$('#myP').children('label');var button=$('#myP').children('center');ctr=labels.length;while (ctr > 0) {index = Math.floor(Math.random() * ctr);ctr--;temp = labels[ctr].innerHTML;labels[ctr].innerHTML = labels[index].innerHTML;labels[index].innerHTML = temp;}var finalHtml='';for (var i=0; i<labels.length; i++) {  finalHtml+='<label class=\"radio\">'+labels[i].innerHTML+'</label><br/>';}finalHtml+='<center>'+button[0].innerHTML+'</center>';$('#myP').html(finalHtml);}$(document).ready(function(e){randomize();});</script>";
    }

    // Object that page scripts reach as window.Android. WebView calls its @JavascriptInterface
    // methods on a background thread, not the main thread, so UI work in them is posted with
    // runOnUiThread or postDelayed.
    public class JsBridge {
        Context context;

        /**
         * Also makes the given lesson the fragment's current card.
         */
        JsBridge(Context ctx, MessagePojo lesson) {
            context = ctx;
            currentLesson = lesson;
        }

        /**
         * Receives the learner's answer as entries such as "q:opt3" separated by commas. The page
         * is scrolled to the bottom and the question reloaded. A picture hotspot answer is graded
         * and its dialog shown at once; multiple, drag-drop and sequencing answers are stored raw;
         * other types store the selection, feedback, points and option text for submitAnswer.
         */
        @JavascriptInterface
        public void showToast(final String answer) {
            try {
                // The scroll runs 100 ms later on the WebView's own thread.
                webView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        webView.scrollTo(0, webView.getContentHeight());
                    }
                }, 100);

                application.getSessionManager().openWritableDatabase();

                currentQuestion = application.getSessionManager().getAssessment(courseId, lessonSectionId, currentLesson.getCardId() + "");
                if ("pictureorhotspot".equals(currentQuestion.getAnswerType())) {
                    // One hotspot answer is handled per open gate, and an answer of exactly ":: "
                    // is ignored.
                    if (answerReady && !":: ".equals(answer)) {
                        answerReady = false;

                        correctAnswerKey = currentQuestion.getRightOption();
                        char resultChar = '\0';
                        String[] anser = answer.split(",");

                        correctAnswerKey = (currentQuestion.getRightOption());
                        // The last entry with a non-empty option wins, and its last character
                        // picks the option, so "q:opt4" gives '4'.
                        for (int i = 0; i < anser.length; i++) {
                            String[] str = anser[i].split(":");
                            if (str.length >= 2) {
                                String opt = str[1];
                                if (!"".equals(opt)) {
                                    selectedOption = opt.trim();
                                    resultChar = (opt.charAt(opt.length() - 1));
                                }
                            }
                        }

                        // A character that matches no option leaves the previous feedback in
                        // place; a character outside 1 to 6 also leaves the option text unchanged.
                        if (correctAnswerKey.equals(resultChar + "")) {
                            resultStatus = "c";

                        } else {
                            resultStatus = "w";
                        }

                        switch (resultChar) {
                            case '1':
                                feedbackHtml = (currentQuestion.getFeedback1().replace("''", "'"));
                                selectedOptionText = (currentQuestion.getOption1()
                                        .replace("''", "'"));
                                break;
                            case '2':
                                feedbackHtml = (currentQuestion.getFeedback2().replace("''", "'"));
                                selectedOptionText = (currentQuestion.getOption2()
                                        .replace("''", "'"));
                                break;
                            case '3':
                                feedbackHtml = (currentQuestion.getFeedback3().replace("''", "'"));
                                selectedOptionText = (currentQuestion.getOption3()
                                        .replace("''", "'"));
                                break;
                            case '4':
                                feedbackHtml = (currentQuestion.getFeedback4().replace("''", "'"));
                                selectedOptionText = (currentQuestion.getOption4()
                                        .replace("''", "'"));
                                break;
                            case '5':
                                feedbackHtml = (currentQuestion.getFeedback5().replace("''", "'"));
                                selectedOptionText = (currentQuestion.getOption5()
                                        .replace("''", "'"));
                                break;
                            case '6':
                                feedbackHtml = (currentQuestion.getFeedback6().replace("''", "'"));
                                selectedOptionText = (currentQuestion.getOption6()
                                        .replace("''", "'"));
                                break;
                        }
                        activityRef.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAnswerDialog();
                            }
                        });
                    }
                } else if ("multiple".equals(currentQuestion.getAnswerType()) ||
                        "template_drag_drop".equals(currentQuestion.getAnswerType()) ||
                        "template_sequencing".equals(currentQuestion.getAnswerType())
                        ) {

                    // Stored raw for submitAnswer, which parses them through buildMultipleAnswer
                    // or evaluateDragDrop.
                    selectedAnswers = answer;
                    selectedOption = answer;

                    correctAttempts = currentQuestion.getRightCount();
                    wrongAttempts = currentQuestion.getWrongCount();
                } else {
                    // The right and wrong counts are copied from the record so submitAnswer can
                    // raise one of them.
                    correctAttempts = currentQuestion.getRightCount();
                    wrongAttempts = currentQuestion.getWrongCount();
                    String[] anser = answer.split(",");

                    correctAnswerKey = (currentQuestion.getRightOption());

                    char resultChar = '\0';

                    for (int i = 0; i < anser.length; i++) {
                        String[] str = anser[i].split(":");
                        if (str.length >= 2) {
                            String opt = str[1];
                            if (!"".equals(opt)) {
                                selectedOption = opt.trim();
                                resultChar = (opt.charAt(opt.length() - 1));
                            }
                        }
                    }

                    // The chosen option's feedback, points and text are set together; an option
                    // outside 1 to 6 leaves them from the previous answer.
                    switch (resultChar) {
                        case '1':
                            feedbackHtml = (currentQuestion.getFeedback1().replace("''", "'"));
                            questionPoints = currentQuestion.getScore1();
                            selectedOptionText = (currentQuestion.getOption1()
                                    .replace("''", "'"));
                            break;
                        case '2':
                            feedbackHtml = (currentQuestion.getFeedback2().replace("''", "'"));
                            questionPoints = currentQuestion.getScore2();
                            selectedOptionText = (currentQuestion.getOption2()
                                    .replace("''", "'"));
                            break;
                        case '3':
                            feedbackHtml = (currentQuestion.getFeedback3().replace("''", "'"));
                            questionPoints = currentQuestion.getScore3();
                            selectedOptionText = (currentQuestion.getOption3()
                                    .replace("''", "'"));
                            break;
                        case '4':
                            feedbackHtml = (currentQuestion.getFeedback4().replace("''", "'"));
                            questionPoints = currentQuestion.getScore4();
                            selectedOptionText = (currentQuestion.getOption4()
                                    .replace("''", "'"));
                            break;
                        case '5':
                            feedbackHtml = (currentQuestion.getFeedback5().replace("''", "'"));
                            questionPoints = currentQuestion.getScore5();
                            selectedOptionText = (currentQuestion.getOption5()
                                    .replace("''", "'"));
                            break;
                        case '6':
                            feedbackHtml = (currentQuestion.getFeedback6().replace("''", "'"));
                            questionPoints = currentQuestion.getScore6();
                            selectedOptionText = (currentQuestion.getOption6()
                                    .replace("''", "'"));
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void dragStopped() {

        }

        /**
         * While an unfinished drag-drop card is the visible page, a drag start stops the pager
         * from being swiped. Tabbed and process cards pass the outer check but are left as they
         * are.
         */
        @JavascriptInterface
        public void dragStarted() {

            if (("template_tabbed".equals(templateName) || "template_process".equals(templateName) || "template_drag_drop".equals(templateName) ) &&
                    !application.getSessionManager().isLpItemCompleted(courseId, lessonSectionId, "" + currentLesson.getCardId())) {
                if(isCurrentCard() && "template_drag_drop".equals(templateName)){
                    setSwipeMode(SwipeDirection.none);
                }
            }
        }

        /**
         * Opens the card's video. Paths containing the interactive index name go to the
         * interactive player, others to the plain player; the path is taken relative to the course
         * content folder.
         */
        @JavascriptInterface
        public void startVideo(String path) {

            String title = application.getSessionManager().getItemTitle(Integer.valueOf(Integer.parseInt(courseId)), currentLesson.getCardId());

            Intent i = null;

            if (path.contains(IntentKeys.indexHtml))
                i = new Intent(modulesActivity, InteractiveVideoActivity.class);
            else
                i = new Intent(modulesActivity, VideoPlayerActivity.class);

            i.putExtra(AppHelper.courseCodeParam, courseCode);
            i.putExtra("course_id", courseId);
            i.putExtra("path", contentPath + "/" + path);
            i.putExtra("title", title);
            i.putExtra("progress", 0);

            // Started through the activity with request code 10000, so the result goes to
            // ModulesActivity.
            modulesActivity.startActivityForResult(i, 10000);
        }

        /**
         * Handles the page's action button on the UI thread. The row picture variant opens its
         * popup; tabbed and process cards are completed and unlocked without grading; every other
         * card goes through submitAnswer.
         */
        @JavascriptInterface
        public void actionButtonClicked() {
            activityRef.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            if ("pictureorhotspot_row".equals(templateName)) {
                showPictureHotspotPopup();
            } else if ("template_tabbed".equals(templateName)  || "template_process".equals(templateName)) {
                markCompleted(Integer.parseInt(courseId), currentLesson.getCardId());

                saveLessonProgress(Integer.parseInt(courseId), currentLesson.getCardId() + "", cardId);

                saveCardProgress(courseId, currentLesson.getCardId(), 0);
                setSwipeMode(SwipeDirection.all);

            } else
                submitAnswer();
            }
            });
        }

    }

}
