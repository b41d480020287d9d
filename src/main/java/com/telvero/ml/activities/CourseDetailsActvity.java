/*
 * Shows one course's detail screen. It takes the course object and its type from the launching
 * intent, decides whether randomized questions apply, and draws the lesson map in one of three
 * forms: a game-style recycler, a list recycler, or a grid of inflated row layouts. It then wires
 * the download, redo or enroll button to match the course type string. Each lesson's state comes
 * from the session manager's progress records, and a content observer on the lesson-details
 * provider rebuilds the map whenever those rows change while the screen is started. Retrofit calls
 * fetch course content, export details or team members, and fetchAndStoreCourse saves fetched
 * content and relaunches this screen after a one-second delay. Several fields are static and are
 * overwritten by the newest instance, which the static enableDownloadButton depends on.
 */
package com.telvero.ml.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.comviva.palmleaf.R;
import com.google.gson.JsonObject;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.bookaudiovideo.AudioVideoBooksDescription;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.GaEventKeys;
import com.telvero.ml.common.IntentKeys;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.dbpojo.AddressSettingsPojo;
import com.telvero.ml.dbpojo.LessonProgressPojo;
import com.telvero.ml.dbpojo.ProfileSummary;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ContentParser;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.listeners.ToggleListener;
import com.telvero.ml.pojo.CourseDescriptionDetailPojo;
import com.telvero.ml.pojo.CourseLessonDetailsPojo;
import com.telvero.ml.pojo.DatabaseContentPojo;
import com.telvero.ml.pojo.FlashCardTrackingPojo;
import com.telvero.ml.pojo.TeamMemberPojo;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.services.LearningHourDataSyncService;
import com.telvero.ml.ui.CourseClickListener;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.CourseDataSaver;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.utils.ResultRelay;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.view.MCTextViewRegular;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class CourseDetailsActvity extends BaseActivity implements
        ToggleListener, ResultRelay.ResultListener {

    /**
     * Set to the current instance in onCreate before any helper that needs it runs. Because it is
     * static, it points at the most recently created screen, and enableDownloadButton, the
     * Retrofit callbacks and the delayed relaunch runnables all go through it.
     */
    public static Activity activity;
    private static final String TAG = "CourseDetailsActvity";
    private Toolbar toolbar;
    private TextView titleView;
    private String courseTitle;
    private LinearLayout moduleContainer;
    private ImageView vehicleIcon;
    private ScrollView standardScroll;
    private RecyclerView listRecycler;
    private RecyclerView gameRecycler;
    private boolean listViewMapStatus;
    private LinearLayout lessonDetailsLayout;
    /**
     * Parses course_expire_content in buildLessonView. The US locale keeps parsing independent of
     * the device language.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US);
    /**
     * Used both to parse expiration_date and to cut the current time down to the start of the day,
     * by formatting today and then parsing the result back.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
    /**
     * Replaced with the truncated start of the current day each time an expiry check runs, so
     * comparisons are made by whole days.
     */
    private Date today = new Date();
    private AlertDialog moreInfoDialog;
    private CourseDescriptionDetailPojo courseDetails;
    private Date expiryDate;
    /**
     * Static lesson list shared by the grid binder, both adapters, openNextLesson,
     * launchCourseDownload and the relaunch runnable. populateCourseView, refreshLessonView,
     * buildLessonView and fetchAndStoreCourse each replace it.
     */
    private static ArrayList<CourseLessonDetailsPojo> lessonList;
    private ArrayList<ImageView> moduleCircles;
    private ArrayList<TextView> moduleNameViews;
    private ArrayList<TextView> moduleNumberViews;
    private ArrayList<FrameLayout> moduleClickables;
    private ArrayList<ProgressBar> moduleProgressBars;
    private ImageView moreInfoButton;
    /**
     * Static so that the static enableDownloadButton can reach it. buildLessonView reassigns it on
     * every rebuild, so it refers to the newest inflated tree.
     */
    private static LinearLayout downloadLayout;
    private static MCTextViewRegular offlineDownloadButton;
    /**
     * Row layouts for the first five lessons, taken in this order by fillLayoutTypes.
     */
    private int[] allLayouts = new int[]{
            R.layout.type_one,
            R.layout.type_two,
            R.layout.type_three,
            R.layout.type_four,
            R.layout.type_five};

    /**
     * Row layouts that repeat in blocks of four after the first five lessons.
     */
    private int[] laterLayouts = new int[]{

            R.layout.type_two,
            R.layout.type_three,
            R.layout.type_four,
            R.layout.type_five};

    /**
     * Set whenever a write-review screen is launched from here. onCreate checks it so that the
     * export fetch does not start over the review screen.
     */
    boolean writeReviewShown = false;
    /**
     * One layout resource id per lesson. A slot value of 0 means "not filled yet", which
     * findFreeLayoutSlot relies on.
     */
    private int[] layoutTypes;
    private int lessonCount;
    private int allLayoutCount = allLayouts.length;
    private int laterLayoutCount = laterLayouts.length;
    /**
     * lastRowAligned becomes true for 3, 7, 11 and similar lesson counts. hasGameBadge selects the
     * game-map presentation.
     */
    private boolean lastRowAligned, hasGameBadge;
    /**
     * threeTvHeight is the measured height of the name view tagged "three_tv" and is used for
     * negative top margins. cursorCount is the number of stored course rows and decides whether an
     * offline screen closes.
     */
    private int threeTvHeight, cursorCount;
    private LinearLayout bookmarkLayout, noteLayout;
    private String courseType, courseMapType;
    private int courseId;
    /**
     * Titles longer than this are cut to 40 characters and "..." is appended, so a 50-character
     * name shows its first 40.
     */
    private int maxTitleLength = 40;
    private ImageView backButton;
    /**
     * Created while the activity is constructed on the main thread, so observer callbacks posted
     * through it run on the main thread and can touch views.
     */
    private Handler handler = new Handler();
    /**
     * Null whenever no observer is registered. unregisterLessonObserver checks for null, so
     * calling it twice is harmless.
     */
    private LessonContentObserver contentObserver = null;
    private static MlearningApplication app;
    private Context context;
    private boolean enrolled = false;
    /**
     * Receives results from the sync service started by startDataSync and forwards them to
     * onResult.
     */
    private ResultRelay syncReceiver;
    /**
     * Sum of all lessons' card counts, recomputed inside the relaunch runnable of
     * fetchAndStoreCourse.
     */
    private int totalCards = 0;
    private CourseDownloader courseDownloadTask;
    /**
     * True when either the intent's course or the stored course row allows randomized questions.
     * It hides bookmarks, notes and the options menu, and it requires a network connection.
     */
    private boolean randomizedQuestions = false;

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so lesson-detail changes rebuild the screen only
        // while it is started.
        registerLessonObserver();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();

        // Assigned first because MlearningUtils.applyThemeColor and later helpers read the static
        // field.
        activity = CourseDetailsActvity.this;
        // The relay is created with a handler and then given this screen as listener, so sync
        // results come back through onResult.
        syncReceiver = new ResultRelay(new Handler());
        syncReceiver.setListener(CourseDetailsActvity.this);
        setContentView(R.layout.course_details_activity_180315);
        app = (MlearningApplication) getApplication();
        // Opens the session database before populateCourseView and refreshLessonView read from it.
        app.getSessionManager().open();

        lessonDetailsLayout = findViewById(
                R.id.lessiondetails_layout);

        vehicleIcon = findViewById(R.id.vehicle_icon);
        titleView = findViewById(R.id.course_name_textView);
        moreInfoButton = findViewById(R.id.moreinfo);
        toolbar = findViewById(R.id.toolbar);
        TextView actionBarTitle = findViewById(R.id.title_bar);
        MlearningUtils.applyThemeColor(activity, toolbar);
        MlearningUtils.applyThemeColor(activity, (View) actionBarTitle);
        Bundle bundle = getIntent().getExtras();
        // The serialized course object, id and type all come from the extras. The course type is
        // also copied into the object so that later downloads carry it.
        courseDetails = (CourseDescriptionDetailPojo) bundle.getSerializable(AppHelper.courseDetailRequestKey);
        courseId = bundle.getInt("course_id");
        courseType = bundle.getString("Course_type");
        courseDetails.setCourse_type(courseType);

        // Check randomized questions
        if (courseDetails != null) {
            String IsRandomizedQuestionsAllowed = courseDetails.getIsRandomizedQuestionsAllowed();
            if (IsRandomizedQuestionsAllowed != null && (IsRandomizedQuestionsAllowed.equalsIgnoreCase("1") || IsRandomizedQuestionsAllowed.equalsIgnoreCase("Y"))) {
                randomizedQuestions = true;
            } else {
                randomizedQuestions = false;
            }
        }
        // Falls back to the stored course row, which readRandomizedFlag accepts only when it is
        // "Y".
        if (!randomizedQuestions) {
            //from SQLite
            randomizedQuestions = readRandomizedFlag();
        }


        // A missing or "trending" type is replaced by the course's own status. For example, a
        // status of "completed" sends the screen down the completed path below.
        if (courseType == null || courseType.equals("trending")) {
            courseType = courseDetails.getCourseStatus();
        }
        setSupportActionBar(toolbar);

        backButton = findViewById(R.id.backBtn);
        // The toolbar back button follows the same exit routing as the system back key.
        backButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitScreen();

            }
        });
        bookmarkLayout = findViewById(R.id.on_bookmarklayout);
        noteLayout = findViewById(R.id.on_notelayout);


        bookmarkLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (courseDetails != null) {
                    // The course id is passed as a string together with the course code.
                    AppHelper.openBookmarks(activity, courseId + "", courseDetails.getCourse_code());

                }
            }
        });

        noteLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.openNotesContent(activity, courseId, courseDetails.getCourse_code());

            }
        });
        // A completed course reloads its lessons from the database. If no review is stored for it
        // (count 0), the review screen opens and writeReviewShown is set so that the export fetch
        // below is skipped.
        if ("completed".equals(courseType)) {
            refreshLessonView();
            if (app.getSessionManager().getReviewCount(courseId) == 0) {
                openWriteReview();
                writeReviewShown = true;
            }
        } else {
            // Every other type builds the view from the intent's course data, or from the database
            // for ongoing courses.
            populateCourseView();
        }

        // Stays -1 when there is no LaunchNextModule extra. openNextLesson treats any position
        // that is not between 1 and the last index as "resume", which it acts on only when the
        // application is flagged offline.
        int moduleClicked = -1;
        if (bundle.containsKey("LaunchNextModule")) {
            moduleClicked = bundle.getInt("LaunchNextModule");
        }
        openNextLesson(moduleClicked);

        // Shows the course info dialog after logging an analytics event.
        moreInfoButton.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                MlearningApplication.getInstance().trackEvent(
                        GaEventKeys.courseDetailsLabel,
                        GaEventKeys.courseInfoLabel);

                showMoreInfoDialog();

            }

        });

        Boolean isEnrolled = false;
        Boolean isFromExport = bundle.getBoolean("isFromExport", false);
        // The course counts as enrolled when its files exist in the learning content folder.
        if (AppHelper.isFileDownloaded(AppHelper.learningContentFolder, courseDetails.getCourse_code(), this)) {
            isEnrolled = true;
        } else {
            isEnrolled = false;
        }

        // The export fetch runs only for enrolled, randomized, not completed courses that were not
        // relaunched from an export and had no review screen opened. fetchAndStoreCourse
        // relaunches with isFromExport set to true, so the new instance does not fetch again.
        if (isEnrolled && randomizedQuestions && !"completed".equals(courseType) && !isFromExport && !writeReviewShown) {
            String courseCode = courseDetails.getCourse_code();
            // The course code and "&download_stat=Success" are appended to the export URL, and
            // "Success" is passed as the status so that the save branch runs.
            String exportUrl = ApiConstants.lpExportUrl + courseCode + "&download_stat=Success";
            // The progress dialog is shown before the request is queued, so its callbacks can hide
            // it.
            AppPreferences.showProgressDialog(activity, "");

            fetchAndStoreCourse(exportUrl, "Success");

        } else if (randomizedQuestions && !courseType.equalsIgnoreCase("completed")) {

            // A randomized course that is not completed and not being exported shows the info
            // dialog instead.
            showMoreInfoDialog();
        }
        // Randomized courses hide bookmarks and notes and need a network connection. Without one,
        // a dialog that cannot be dismissed offers only "Go Back", which closes the screen.
        if (randomizedQuestions) {
            bookmarkLayout.setVisibility(View.GONE);
            noteLayout.setVisibility(View.GONE);
            boolean isNetworkAvailable = AppHelper.isNetworkAvailable(activity);
            if (!isNetworkAvailable) {
                final Dialog dialog = new Dialog(activity, R.style.ProgressDialogCustomTheme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_custom);
                TextView msgTextView = dialog.findViewById(R.id.display_tv);
                msgTextView.setText("Internet connection required");
                TextView okBtn = dialog.findViewById(R.id.tv_ok);
                TextView cancelBtn = dialog.findViewById(R.id.cancel);
                cancelBtn.setVisibility(View.GONE);
                okBtn.setText("Go Back");
                // Not cancelable, so the button that finishes the screen is the only way out of
                // the dialog.
                dialog.setCancelable(false);
                cancelBtn.setVisibility(View.GONE);
                okBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        finish();
                    }
                });
                dialog.show();

            }
        }
    }

    @Override
    protected void onNewIntent(Intent data) {
        super.onNewIntent(data);
        // Replacing the stored intent makes later getIntent calls, such as the activity_name
        // lookup in exitScreen, see the newest extras. onCreate does not run again for this
        // intent.
        setIntent(data);
    }

    public void populateCourseView() {
        if (courseDetails != null) {
            // For all types except ongoing courses, the lessons come from the course object passed
            // in the intent.
            if (!"Ongoing_courses".equals(courseType)) {
                if (courseDetails.getLessionDetails() != null) {
                    lessonList = null;
                    lessonList = courseDetails.getLessionDetails();
                }
            }


            if ("Ongoing_courses".equals(courseType)) {


                // This inflater is not used further in this method.
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                ProfileSummary pro = null;

                try {
                    app.getSessionManager().open();
                    // Reads the course's profile summary. Its review flag decides whether the
                    // review screen must open first.
                    pro = app.getSessionManager().getLpView(courseId);
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
                if (pro != null) {
                    // A review flag of "F" opens WriteReviewActivity without a back button and
                    // records writeReviewShown.
                    if ("F".equals(pro.getReviewFlag()) && courseDetails != null) {
                        Intent intent = new Intent(this, WriteReviewActivity.class);
                        intent.putExtra("hide_back_button", true);
                        intent.putExtra("course_code", courseDetails.getCourse_code());
                        intent.putExtra("course_id", courseId + "");
                        intent.putExtra("from_review", "coursedetails");
                        writeReviewShown = true;
                        startActivity(intent);
                    }

                }
                try {
                    app.getSessionManager().open();
                    // Ongoing courses take their lesson list from the session database.
                    lessonList = app.getSessionManager().getLessonDetails(courseId, app);
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }

                boolean checkIsOpenNextLesson = false;
                List<LessonProgressPojo> cList = null;
                List<String> lessonIds = new ArrayList<>();
                try {

                    app.getSessionManager().open();
                    // Reads the lesson statuses, the lesson ids and whether a next lesson has
                    // already been opened. A failure here is only logged.
                    cList = app.getSessionManager().getLpStatuses("" + courseId);
                    lessonIds = app.getSessionManager().getLessonIds("" + courseId);

                    checkIsOpenNextLesson = app.getSessionManager().isNextLessonOpened("" + courseId);

                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }


                // Counts completed statuses. For example, 5 statuses with 3 completed takes the
                // "not all done" branch, while 5 of 5 takes the completed-summary branch.
                if (cList.size() > 0) {

                    int count = 0;
                    for (int i = 0; i < cList.size(); i++) {
                        if ("completed".equals(cList.get(i).getStatus())) {
                            ++count;
                        }
                    }

                    // Starts a sync of type 333 whenever the course has at least one status row.
                    startDataSync("" + courseId, 333);
                    if (cList.size() != count) {

                        // When no lesson is marked as opened yet, the first id from getLessonIds
                        // is marked opened.
                        if (!checkIsOpenNextLesson) {
                            try {
                                app.getSessionManager().open();
                                app.getSessionManager().markLessonOpened(courseId, Integer.parseInt(lessonIds.get(0)));
                            } catch (Exception e) {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            }
                        }
                    } else if (cList.size() == count) {
                        ProfileSummary pSummary = null;
                        try {
                            app.getSessionManager().open();
                            // When every lesson is complete, the completed summary is copied with
                            // its start year, end year and subject, the literal values "0" and
                            // "100" are set, and the copy is inserted as a new summary.
                            pSummary = app.getSessionManager().getCompletedSummary(courseId);
                        } catch (Exception e) {
                        }
                        if (pSummary!=null){
                            ProfileSummary pSummary1= new ProfileSummary(pSummary.getStartYear(), pSummary.getEndYear(), "0", pSummary.getSubject(), "100");
                            try {
                                app.getSessionManager().open();
                                app.getSessionManager().insertSummary(pSummary1);
                            } catch (Exception e) {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            }
                        }
                    }

                }
            }


            // buildLessonView replaces lessonList with the course object's own lesson details
            // whenever that object carries them, so the header and grid are built after that
            // choice.
            buildLessonView();
            bindCourseHeader(courseDetails);
        }

    }

    private void buildLessonView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent. The tree is attached to lessonDetailsLayout only at the end,
        // after every branch below has wired its views.
        View view = inflater.inflate(R.layout.other_lessiondetails,
                null);
        moduleContainer = view
                .findViewById(R.id.ongoind_lessionlist);
        listRecycler = view.findViewById(R.id.list_lesson_details);
        gameRecycler = view.findViewById(R.id.game_lesson_details);
        standardScroll = view.findViewById(R.id.standard_lesson_details);
        RelativeLayout parentLayout = view.findViewById(R.id.fatherLayout);

        // The static download references are reassigned here, so enableDownloadButton acts on this
        // build's button.
        offlineDownloadButton = view
                .findViewById(R.id.download_for_offline_btn);
        downloadLayout = view
                .findViewById(R.id.downloadlayout);
        MlearningUtils.applyThemeColor(activity, downloadLayout);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float screenWidth = displaymetrics.widthPixels;
        // Combined width of the progress element and two view_dimen elements, which the padding
        // below centres on screen.
        float elementCombinedWidth = getResources().getDimension(R.dimen.progress_horizontal) + getResources().getDimension(R.dimen.view_dimen) + getResources().getDimension(R.dimen.view_dimen);

        float screenMargin = getResources().getDimension(R.dimen.main_padding) + getResources().getDimension(R.dimen.main_padding);
        // Half of the leftover width. For example, a 1080 px screen with a main_padding of 16 and
        // elements 600 px wide gives (1080 − 32 − 600) / 2 = 224, so each side is padded 16 + 224
        // = 240.
        float sidePadding = (screenWidth - screenMargin - elementCombinedWidth) / 2;
        parentLayout.setPadding((int) (getResources().getDimension(R.dimen.main_padding) + sidePadding), 0, (int) (getResources().getDimension(R.dimen.main_padding) + sidePadding), 0);


        if (courseDetails.getLessionDetails() != null) {
            lessonList = courseDetails.getLessionDetails();
        }

        // Finds the first lesson whose id equals "99999" and removes it from the shared list
        // before any view is built.
        int flagPos = -1;
        for (int i = 0; i < lessonList.size(); i++) {
            if (lessonList.get(i).getLession_id().equalsIgnoreCase("99999")) {
                flagPos = i;
                break;
            }
        }
        if (flagPos > -1) {
            lessonList.remove(flagPos);
        }

        // List mode is chosen when the stored preference equals 1.
        listViewMapStatus = AppPreferences.getPrefInt("LIST_VIEW_MAP_STATUS") == 1;
        hasGameBadge = readIsGameBadge();
        courseMapType = readCourseMapType();

        // Presentation priority is game map first, then list (by preference or map type "101"),
        // then the standard grid. readCourseMapType returns "" rather than null when there is no
        // row, so the equals call is made on a non-null value.
        if (hasGameBadge) {

            standardScroll.setVisibility(View.GONE);
            gameRecycler.setVisibility(View.VISIBLE);
            listRecycler.setVisibility(View.GONE);
            gameRecycler.setLayoutManager(new LinearLayoutManager(activity));
            RecyclerView.Adapter adapter = new GameMapAdapter();
            gameRecycler.setAdapter(adapter);

        } else if (listViewMapStatus || courseMapType.equals("101")) {
            standardScroll.setVisibility(View.GONE);
            gameRecycler.setVisibility(View.GONE);
            listRecycler.setVisibility(View.VISIBLE);
            listRecycler.setLayoutManager(new LinearLayoutManager(activity));
            RecyclerView.Adapter adapter = new ListMapAdapter();
            listRecycler.setAdapter(adapter);
        } else {
            standardScroll.setVisibility(View.VISIBLE);
            listRecycler.setVisibility(View.GONE);
            gameRecycler.setVisibility(View.GONE);

            // The grid is bound only when there is at least one lesson.
            if (lessonList != null && lessonList.size() > 0)
                bindLessonModules();
        }

        // Enrolment is re-derived from the downloaded files. It controls the notes and bookmarks
        // buttons here and the menu items in onPrepareOptionsMenu.
        if (AppHelper.isFileDownloaded(AppHelper.learningContentFolder, courseDetails.getCourse_code(), CourseDetailsActvity.this)) {
            enrolled = true;
            noteLayout.setVisibility(View.VISIBLE);
            bookmarkLayout.setVisibility(View.VISIBLE);
        } else {
            enrolled = false;
            noteLayout.setVisibility(View.GONE);
            bookmarkLayout.setVisibility(View.GONE);
        }

        // The randomized setting overrides the enrolment result and hides both buttons.
        if (randomizedQuestions) {
            bookmarkLayout.setVisibility(View.GONE);
            noteLayout.setVisibility(View.GONE);
        }

        // Forces onPrepareOptionsMenu to run again with the new enrolled value.
        invalidateOptionsMenu();
        if ("completed".equals(courseType)) {
            if (AppHelper.isFileDownloaded(AppHelper.learningContentFolder, courseDetails.getCourse_code(),
                    CourseDetailsActvity.this)) {
                // A downloaded completed course turns the button into "Redo", which asks for
                // confirmation first.
                downloadLayout.setVisibility(View.VISIBLE);
                offlineDownloadButton.setText(R.string.Redo);

                downloadLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        final Dialog dialog = new Dialog(CourseDetailsActvity.this, R.style.ProgressDialogCustomTheme);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_custom);
                        TextView msgTextView = dialog.findViewById(R.id.display_tv);
                        msgTextView.setText("Are you sure you want to redo this course. You will lose your current scores/progress on redo.");
                        TextView okBtn = dialog.findViewById(R.id.tv_ok);
                        TextView cancelBtn = dialog.findViewById(R.id.cancel);
                        // Not cancelable, so the user must pick cancel or confirm.
                        dialog.setCancelable(false);
                        cancelBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        okBtn.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                // Redo marks the summary's location and status as "F" and writes
                                // both the status and the sync state.
                                ProfileSummary pro = app.getSessionManager()
                                        .getLpView(Integer.valueOf(Integer.parseInt(courseId + "")));
                                if (pro != null) {
                                    pro.setLocation("F");
                                    pro.setStatus("F");
                                    app.getSessionManager().updateSummaryStatus(pro);
                                    app.getSessionManager().updateSummarySync(pro);
                                }
                                // Course and lesson progress are reset before the progress data is
                                // read, so the data sent or saved describes the reset state.
                                app.getSessionManager().resetCourseProgress("" + courseId);
                                MlearningApplication.syncFlag = false;
                                app.getSessionManager().resetLessonProgress(courseId + "");
                                String sqlData = app.getSessionManager().getCourseProgressData("" + courseId);

                                // With a network connection the redo is synced at once. Without
                                // one, it is saved as a record for later.
                                if (AppHelper.isNetworkAvailable(CourseDetailsActvity.this)) {
                                    AppPreferences.syncRedo(activity,
                                            "" + courseId, app, "course", sqlData);
                                } else {
                                    AppPreferences.saveRedoRecord("" + courseId, "course", sqlData, activity,
                                            app);
                                }

                                // The course is removed from the session database and from both
                                // provider tables, keyed by course_id.
                                app.getSessionManager().deleteCourse(courseId + "");

                                String deleteWhere = "course_id=?";
                                String[] selectionArg = {String.valueOf(courseId)};
                                LocalContentStore.deleteRows(activity,
                                        PalmLeafContentProvider.courseDescriptionUri, deleteWhere,
                                        selectionArg);
                                LocalContentStore.deleteRows(activity,
                                        PalmLeafContentProvider.lessonDetailsUri, deleteWhere,
                                        selectionArg);


                                // The course is reopened as an ongoing course through the shared
                                // course-open flow, and this screen closes.
                                CourseClickListener listener = new CourseClickListener(CourseDetailsActvity.this,
                                        app, courseDetails.getCourse_code());
                                listener.openCourse(courseId + "", courseDetails.getVehicle_code(), "Ongoing_courses");

                                finish();
                            }
                        });
                        dialog.show();
                    }
                });
            } else {
                // A completed course that is not downloaded is checked against its expiry
                // timestamp. A timestamp that cannot be parsed skips the whole setup and is only
                // logged.
                String courseExpireContent = courseDetails
                        .getCourse_expire_content();
                try {

                    expiryDate = dateTimeFormat
                            .parse(courseExpireContent);
                    today = dateFormat.parse(dateFormat.format(today));
                    if (expiryDate
                            .compareTo(today) < 0 && !"completed".equals(courseType)) {
                        downloadLayout.setVisibility(View.GONE);
                        AppHelper.showErrorDialog(CourseDetailsActvity.this, getString(R.string.course_is_expired));

                    } else {
                        // Fetches the course description to refresh the stored content, then
                        // offers a re-download.
                        requestCourseDownload(false);
                        downloadLayout.setVisibility(View.VISIBLE);
                        offlineDownloadButton.setText(R.string.re_download_text);
                        downloadLayout.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The download starts only when the space check passes and a
                                // network connection exists. Otherwise the button is made
                                // clickable again and, when offline, an error is shown.
                                if (AppPreferences.hasEnoughSpace(
                                        0.0,
                                        CourseDetailsActvity.this)) {
                                    if (AppHelper.isNetworkAvailable(CourseDetailsActvity.this)) {
                                        courseDetails.setCourse_type(courseType);
                                        courseDownloadTask = new CourseDownloader(activity, courseDetails, offlineDownloadButton);
                                        courseDownloadTask.startDownload(false);

                                    } else {
                                        CourseDetailsActvity.enableDownloadButton();
                                        AppHelper.showErrorDialog(CourseDetailsActvity.this, activity.getString(R.string.internet_connect_error));

                                    }

                                } else {
                                    CourseDetailsActvity.enableDownloadButton();
                                }
                            }
                        });
                    }
                } catch (ParseException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        } else if ("Ongoing_courses".equals(courseType)) {

            // A downloaded ongoing course hides the button. Otherwise the description is fetched
            // and a re-download button is shown that checks space before starting.
            if (AppHelper.isFileDownloaded(AppHelper.learningContentFolder, courseDetails.getCourse_code(),
                    CourseDetailsActvity.this)) {
                downloadLayout.setVisibility(View.GONE);
            } else {
                requestCourseDownload(false);
                downloadLayout.setVisibility(View.VISIBLE);
                offlineDownloadButton.setText(getString(R.string.re_download_text));
                downloadLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (AppPreferences.hasEnoughSpace(
                                0.0,
                                CourseDetailsActvity.this)) {
                            courseDownloadTask = new CourseDownloader(activity, courseDetails, offlineDownloadButton);
                            courseDownloadTask.startDownload(false);
                        } else {
                            CourseDetailsActvity.enableDownloadButton();
                        }
                    }
                });
            }


        } else if ("Assigned_courses".equals(courseType)) {
            downloadLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The analytics label depends on whether the button currently shows the
                    // re-download text or the enroll text.
                    if (offlineDownloadButton.getText().toString().equalsIgnoreCase(getString(R.string.redownload_text))) {
                        MlearningApplication.getInstance().trackEvent(GaEventKeys.courseDetailsLabel, GaEventKeys.reDownloadLabel);
                    } else {
                        MlearningApplication.getInstance().trackEvent(GaEventKeys.courseDetailsLabel, GaEventKeys.enrollLabel);
                    }
                    launchCourseDownload();
                }
            });

        } else {
            // Other course types start with the button hidden. A course already marked completed
            // in the database shows a notice, and anything else gets a button that runs
            // launchCourseDownload.
            downloadLayout.setVisibility(View.GONE);
            try {
                app.getSessionManager().open();
                if (app.getSessionManager().isCourseCompleted(courseId + "")) {

                    downloadLayout.setVisibility(View.GONE);
                    AppHelper.showErrorDialog(CourseDetailsActvity.this, getString(R.string.Notification_Course_is_COmpleted));
                } else {
                    downloadLayout.setVisibility(View.VISIBLE);
                    downloadLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            launchCourseDownload();
                        }

                    });
                    // Both downloaded and not-downloaded courses request the export details here,
                    // because courseType is never "Ongoing_courses" in this branch.
                    if (AppHelper.isFileDownloaded(AppHelper.learningContentFolder, courseDetails.getCourse_code(),

                            CourseDetailsActvity.this)) {
                        if (!"Ongoing_courses".equals(courseType)) {
                            downloadLayout.setVisibility(View.VISIBLE);
                            requestCourseDetails(courseDetails.getCourse_code());

                        }
                    } else {
                        requestCourseDetails(courseDetails.getCourse_code());
                    }
                }

            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }

        // The fully wired lesson view is added to the screen only after every branch above has
        // run.
        lessonDetailsLayout.addView(view);

    }

    private void launchCourseDownload() {
        // Filled with course metadata: code, title, type, id, module count, image, description,
        // rating and card total.
        Bundle courseMap = new Bundle();
        try {
            courseMap.putString("course_code", courseDetails.getCourse_code());
            courseMap.putString("title",
                    courseTitle);
            courseMap.putString(AppHelper.contentTypeKey,
                    courseType);
            courseMap.putString("course_id", courseId + "");
            int tempLessonCount = lessonList.size();
            courseMap.putInt(AppHelper.modulesKey, tempLessonCount);
            courseMap.putString("course_image",
                    courseDetails.getCourse_image());
            courseMap.putString(AppHelper.moreInfoKey,
                    courseDetails.getCourse_description());
            courseMap.putString(AppHelper.ratingKey,
                    courseDetails.getCourse_rating());

            String courseExpireContent = courseDetails
                    .getCourse_expire_content();
            String expireDate = courseDetails
                    .getExpiration_date();
            // The button is disabled and greyed before the expiry check so that repeated taps are
            // ignored. enableDownloadButton restores it on the paths that do not start a download.
            downloadLayout.setClickable(false);
            downloadLayout
                    .setBackgroundResource(R.color.dark_39);
            // Parses expiration_date with the day pattern. A ParseException shows the exception
            // text in a toast, and the button stays disabled.
            expiryDate = dateFormat.parse(expireDate);
            today = dateFormat.parse(dateFormat
                    .format(today));
            // The course counts as expired only when its day is before today, so a course that
            // expires today can still be downloaded.
            if (expiryDate
                    .compareTo(today) < 0) {
                downloadLayout.setVisibility(View.GONE);
                AppHelper.showErrorDialog(CourseDetailsActvity.this, getString(R.string.course_is_expired));
            } else {

                AppPreferences.logInfo("expire date", courseExpireContent);
                int averageCards = 0;
                // Adds up the card counts and skips the literal "null". For example, "12", "null"
                // and "8" give 20.
                for (int i = 0; i < lessonList.size(); i++) {
                    CourseLessonDetailsPojo lessonPOJO = lessonList.get(i);
                    String lessoncards=lessonPOJO.getLesson_cards();
                    if(!"null".equals(lessoncards)) {
                        averageCards = averageCards + Integer.parseInt(lessonPOJO.getLesson_cards());
                    }
                }
                courseMap.putInt(AppHelper.modulesSettingsKey,
                        tempLessonCount);
                courseMap.putInt("avgvalue_settings",
                        averageCards);
                String courseDescription = courseDetails.getCourse_description();

                // A download task starts only when the space check passes.
                if (AppPreferences.hasEnoughSpace(
                        0.0,
                        CourseDetailsActvity.this)) {

                    courseDownloadTask = new CourseDownloader(activity, courseDetails, offlineDownloadButton);
                    courseDownloadTask.startDownload(false);

                } else {
                    CourseDetailsActvity.enableDownloadButton();
                }

            }

        } catch (ParseException e) {
            Toast.makeText(CourseDetailsActvity.this, e.toString(), Toast.LENGTH_LONG).show();
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }



    private void requestCourseDownload(boolean isfromExport) {
        // Spaces in the description URL built from the course id are encoded before the request.
        String requestUrl = StringUtils.encodeSpaces(ApiConstants.courseClickDescUrl + courseDetails.getCourse_id());

        fetchCourseDetails(requestUrl, isfromExport);
    }


    public void refreshLessonView() {

        if (courseDetails != null) {
            // Reloads the lessons from the database and rebuilds the header and lesson view. The
            // content observer also calls this.
            lessonList = app.getSessionManager().getLessonDetails(courseId, app);
            buildLessonView();
            bindCourseHeader(courseDetails);
        }

    }

    // Fills the layout slots: the first five use every type, later ones repeat types two to five
    private void fillLayoutTypes() {
        // With five or fewer lessons, the first types are used in order. For example, 3 lessons
        // get type_one, type_two and type_three.
        if (lessonCount <= allLayoutCount) {
            for (int i = 0; i < lessonCount; i++) {
                layoutTypes[i] = allLayouts[i];
            }

        } else {
            // remainder is the number of lessons after the first five.
            int remainder = lessonCount - allLayoutCount;
            for (int i = 0; i < allLayoutCount; i++) {
                layoutTypes[i] = allLayouts[i];
            }
            int blockValue;
            int blockRemainder;

            // Up to four extra lessons take the later types in order. For example, 7 lessons put
            // type_two and type_three into slots 5 and 6.
            if (remainder <= laterLayoutCount) {
                for (int i = 0; i < remainder; i++)
                    layoutTypes[allLayoutCount + i] = laterLayouts[i];
            } else {
                // For 11 lessons, remainder is 6, so there is one full block of four (slots 5–8)
                // and 2 left over, which fill slots 9 and 10 with type_two and type_three.
                blockValue = remainder / laterLayoutCount;
                blockRemainder = remainder % laterLayoutCount;
                for (int i = 0; i < blockValue; i++) {
                    // Each block starts at the first zero slot. This works because the array is
                    // freshly allocated as zeros and layout ids are non-zero.
                    int starting = findFreeLayoutSlot();
                    for (int j = 0; j < laterLayoutCount; j++) {
                        layoutTypes[starting + j] = laterLayouts[j];
                    }
                }
                int starting = findFreeLayoutSlot();

                for (int k = 0; k < blockRemainder; k++) {
                    layoutTypes[starting + k] = laterLayouts[k];
                }
            }
        }
    }

    /**
     * Returns the index of the first unfilled (0) slot, or -1 when every slot is filled.
     * fillLayoutTypes calls it only while unfilled slots remain.
     */
    private int findFreeLayoutSlot() {
        for (int i = 0; i < layoutTypes.length; i++) {
            if (layoutTypes[i] == 0) {
                return i;
            }

        }
        return -1;
    }

    /**
     * Depth-first walk that collects leaf ImageViews that are not INVISIBLE, in layout order.
     * bindLessonModules matches these by index with lessonList, so the traversal order fixes which
     * circle belongs to which lesson.
     */
    private void collectIconViews(ViewGroup moduleList) {
        int childCount = moduleList.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = moduleList.getChildAt(i);
            if (child instanceof ViewGroup) {
                collectIconViews((ViewGroup) child);
            } else {
                if (child instanceof ImageView && child.getVisibility() != View.INVISIBLE) {
                    moduleCircles.add((ImageView) child);
                }
            }

        }
    }

    /**
     * Collects every leaf MCTextViewRegular in layout order, with no visibility filter. These hold
     * the lesson names and the measured "three_tv" view.
     */
    private void collectNameViews(ViewGroup moduleList) {
        int childCount = moduleList.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = moduleList.getChildAt(i);
            if (child instanceof ViewGroup) {
                collectNameViews((ViewGroup) child);
            } else {
                if (child instanceof MCTextViewRegular) {
                    moduleNameViews.add((TextView) child);

                }
            }

        }
    }

    /**
     * Collects leaf progress bars in layout order, so bar i belongs to lesson i.
     */
    private void collectProgressBars(ViewGroup moduleList) {
        int childCount = moduleList.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = moduleList.getChildAt(i);
            if (child instanceof ViewGroup) {
                collectProgressBars((ViewGroup) child);
            } else {
                if (child instanceof ProgressBar) {
                    moduleProgressBars.add((ProgressBar) child);
                }
            }

        }
    }

    private void bindLessonModules() {
        // The view lists are recreated on every bind so that no index points into views from an
        // earlier build.
        moduleCircles = new ArrayList<>();
        moduleNameViews = new ArrayList<>();
        moduleNumberViews = new ArrayList<>();
        moduleClickables = new ArrayList<>();
        moduleProgressBars = new ArrayList<>();


        lessonCount = lessonList.size();


        // A fresh zero-filled array is required, because fillLayoutTypes finds free slots by
        // looking for zeros.
        layoutTypes = new int[lessonCount];
        fillLayoutTypes();
        // Clears the previous rows before the new ones are inflated.
        moduleContainer.removeAllViews();

        for (int i = 0; i < layoutTypes.length; i++) {
            View v = getLayoutInflater().inflate(
                    layoutTypes[i], null);

            // Each row is tagged with its layout id so that the margin loop below can tell the row
            // types apart.
            v.setTag(layoutTypes[i]);
            moduleContainer.addView(v);
        }

        collectIconViews(moduleContainer);
        collectNameViews(moduleContainer);
        collectNumberViews(moduleContainer);
        collectClickableLayouts(moduleContainer);
        collectProgressBars(moduleContainer);

        // measure(0, 0) asks for the view's unconstrained size. If several views carry the
        // "three_tv" tag, the last one measured sets the height.
        for (int i = 0; i < moduleNameViews.size(); i++) {
            TextView obj = moduleNameViews.get(i);
            if (obj.getTag() != null && obj.getTag().equals("three_tv")) {
                obj.measure(0, 0);
                threeTvHeight = obj.getMeasuredHeight();
            }
        }


        // Marks lesson counts 3, 7, 11 and so on.
        if (lessonCount == 3) {
            lastRowAligned = true;
        }
        if ((lessonCount - 3) % 4 == 0) {
            lastRowAligned = true;
        }

        for (int i = 0; i < moduleContainer.getChildCount(); i++) {


            // type_three rows are pulled up by module_dimen plus the measured text height so that
            // they overlap the row above.
            if (moduleContainer.getChildAt(i).getTag().equals(R.layout.type_three)) {
                RelativeLayout three = (RelativeLayout) moduleContainer.getChildAt(i).findViewById(R.id.three_main);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) three.getLayoutParams();
                if (lessonCount == i + 1 && lastRowAligned) {
                    lp.setMargins(0, -((int) getResources().getDimension(R.dimen.module_dimen) + threeTvHeight), 0, 0);
                    three.setLayoutParams(lp);
                } else {
                    lp.setMargins(0, -((int) getResources().getDimension(R.dimen.module_dimen) + threeTvHeight), 0, 0);
                    three.setLayoutParams(lp);
                }
            }

            getResources().getDimension(R.dimen.module_flag_dimen);
            int moduleDimension = (int) getResources().getDimension(R.dimen.module_dimen);

            // type_five rows are pulled up by one module_dimen.
            if (moduleContainer.getChildAt(i).getTag().equals(R.layout.type_five)) {
                LinearLayout five = moduleContainer.getChildAt(i).findViewById(R.id.five_main);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) five.getLayoutParams();
                lp.setMargins(0, -moduleDimension, 0, 0);
                five.setLayoutParams(lp);
            }

            // type_two rows get a right margin of a fifth of module_dimen. For example, 50 px
            // gives 10 px.
            if (moduleContainer.getChildAt(i).getTag().equals(R.layout.type_two)) {
                LinearLayout two = moduleContainer.getChildAt(i).findViewById(R.id.two_main);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) two.getLayoutParams();
                lp.setMargins(0, 0, moduleDimension / 5, 0);
                two.setLayoutParams(lp);
            }

            // type_four rows are pulled up by the measured text height only.
            if (moduleContainer.getChildAt(i).getTag().equals(R.layout.type_four)) {
                LinearLayout four = moduleContainer.getChildAt(i).findViewById(R.id.four_main);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) four.getLayoutParams();
                lp.setMargins(0, -(threeTvHeight), 0, 0);
                four.setLayoutParams(lp);
            }
        }

        // The first circle is tinted with the theme colour. When the stored colour is empty or
        // unparsable, parseColor throws and the darkish_purple resource is used instead.
        for (int t = 0; t < moduleCircles.size(); t++) {
            if (t == 0) {
                try {
                    moduleCircles.get(t).getBackground().setColorFilter(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")), PorterDuff.Mode.SRC);
                } catch (Exception e) {

                    moduleCircles.get(t).getBackground().setColorFilter(activity.getResources().getColor(R.color.darkish_purple), PorterDuff.Mode.SRC);
                }
            } else {
                // The last collected circle becomes the end flag: its click area is disabled, the
                // circle is hidden, and the number view shows the flag drawable with a theme tint.
                if (t == moduleCircles.size() - 1) {
                    moduleClickables.get(t).setEnabled(false);
                    moduleCircles.get(t).setVisibility(View.INVISIBLE);
                    Drawable txtDrawable = activity.getResources().getDrawable(R.drawable.map_flag_end);
                    moduleNumberViews.get(t).setCompoundDrawablesWithIntrinsicBounds(null, txtDrawable, null, null);
                    try {
                        moduleNumberViews.get(t).getBackground().setColorFilter(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")), PorterDuff.Mode.SRC);
                    } catch (Exception e) {
                        moduleNumberViews.get(t).getBackground().setColorFilter(activity.getResources().getColor(R.color.darkish_purple), PorterDuff.Mode.SRC);
                    }
                    continue;
                }
            }

        }

        // When the layouts provide more name views than there are lessons, the one just past the
        // last lesson is hidden. For example, with 4 lessons and 5 name views, index 4 is hidden.
        if (lessonList != null && lessonList.size() > 0 && moduleNameViews.size() > lessonList.size()) {
            int backId = lessonList.size();
            moduleNameViews.get(backId).setVisibility(View.GONE);
        }
        for (int i = 0; i < lessonList.size(); i++) {
            String title;
            Integer progressValue = 0;

            final CourseLessonDetailsPojo lessonPOJO = lessonList.get(i);
            String lessonPointsTemp = lessonPOJO.getLesson_points();
            String lessonPoints;
            // For points written as "x/y", the part after the first slash is kept, so " 10/ 50 "
            // becomes "50". Text without a slash is used unchanged.
            if (lessonPointsTemp.trim().contains("/")) {
                lessonPoints = lessonPointsTemp.trim().split("/")[1].trim();
            } else {
                lessonPoints = lessonPointsTemp;
            }


            LessonProgressPojo lessonModal = null;

            // Module numbers shown to the user start at 1.
            moduleNumberViews.get(i).setText((i + 1) + "");

            title = lessonPOJO.getLesson_name();
            // Collapses doubled single quotes, so "Don''t" becomes "Don't".
            title = title.replace("''", "'");
            String lessonCards = lessonPOJO.getLesson_cards();
            String descr = "";
            if (AppHelper.isValidString(lessonCards)) {
                // Builds a title line and, when a card count is present, a second line with the
                // count and the leaf label. String.valueOf then takes the plain text of the parsed
                // HTML, so the view receives the text without the font colours.
                descr = "<font color=#21232c>" + (title.length() > maxTitleLength ? (title.substring(0, maxTitleLength) + "...") : title) + "</font><br/><font color=#808285>" + lessonCards + " " + getString(R.string.leaf_text) + "</font>";
            } else {
                descr = "<font color=#21232c>" + (title.length() > maxTitleLength ? (title.substring(0, maxTitleLength) + "...") : title) + "</font>";
            }

            Spanned text = Html.fromHtml(descr);
            moduleNameViews.get(i).setText(String.valueOf(text));
            // The lesson id must be numeric, because it is parsed to look up the stored progress.
            Integer lessonSectionId = Integer
                    .parseInt(lessonPOJO.getLession_id());

            try {
                app.getSessionManager().open();
                lessonModal = app.getSessionManager().getProgressDetail(courseId,
                        lessonSectionId);
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
            // The stored status picks one of three states: "completed", "started", or anything
            // else, which is treated as locked.
            String completedFlag = lessonModal.getStatus();

            if ("started"
                    .equals(lessonModal.getStatus())) {
                progressValue = lessonModal.getProgress();

            }

            if ("completed".equals(completedFlag)) {
                String score = "";
                try {

                    app.getSessionManager().open();
                    score = app.getSessionManager().getLessonScore("" + courseId, "" + lessonSectionId);

                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }

                // When the stored score is empty, null, "null" or "0", the progress record is
                // fetched again and its score is reset.
                if ("".equals(score) || (score == null) || "null".equals(score) || "0".equals(score)) {
                    LessonProgressPojo l = null;
                    try {
                        app.getSessionManager().open();
                        l = app.getSessionManager().getProgressDetail(courseId,
                                lessonSectionId);
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                    if (l != null) {
                        l.resetScore();
                    }
                }

                try {
                    app.getSessionManager().open();
                    // The lesson is written as completed again each time the grid is bound.
                    app.getSessionManager().updateLessonCompleted(courseId, lessonSectionId);
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }

                // A completed lesson hides its circle, gets a green number and a full bar. Tapping
                // it opens the player with "yes" only when the course files are downloaded.
                // Otherwise an empty listener replaces any earlier one.
                moduleCircles.get(i).setVisibility(View.GONE);
                MlearningUtils.setGradientColor(activity, moduleNumberViews.get(i), "#4DBD33");
                moduleProgressBars.get(i).setProgress(100);

                if (AppHelper.isFileDownloaded(AppHelper.learningContentFolder, courseDetails.getCourse_code(), CourseDetailsActvity.this)) {
                    LessonClickListener lessonClickListener = new LessonClickListener(
                            i, lessonPOJO.getLesson_name(), lessonPOJO.getLession_id(),
                            courseDetails.getCourse_title(), courseDetails.getCourse_code(),
                            lessonPOJO.getLesson_cards(), "yes", courseType, lessonPoints
                    );
                    moduleClickables.get(i).setOnClickListener(lessonClickListener);
                } else {
                    moduleClickables.get(i).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            } else if ("started"
                    .equals(completedFlag)) {
                AppPreferences.logInfo("with out progress", progressValue + "");
                // The bar is set to 0 before the stored progress, then the row is enabled and
                // coloured green.
                moduleProgressBars.get(i).setProgress(0);
                moduleProgressBars.get(i).setProgress(progressValue);
                moduleCircles.get(i).setVisibility(View.GONE);
                moduleClickables.get(i).setEnabled(true);
                MlearningUtils.setGradientColor(activity, moduleNumberViews.get(i), "#4DBD33");

                if (AppHelper.isFileDownloaded(AppHelper.learningContentFolder, courseDetails.getCourse_code(), CourseDetailsActvity.this)) {
                    // A started lesson opens with completed flag "no". Like completed lessons, it
                    // is clickable only when the files are downloaded.
                    LessonClickListener lessonClickListener = new LessonClickListener(i, lessonPOJO.getLesson_name(), lessonPOJO.getLession_id(),
                            courseDetails.getCourse_title(), courseDetails.getCourse_code(), lessonPOJO.getLesson_cards(), "no", courseType, lessonPoints);

                    moduleClickables.get(i).setOnClickListener(lessonClickListener);
                } else {

                    moduleClickables.get(i).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            } else {

                // A locked lesson takes its bar value from the lesson object, gets a theme-tinted
                // circle and a grey number, and its click area is disabled.
                moduleProgressBars.get(i).setProgress(lessonPOJO.getLessonProgress());
                try {
                    moduleCircles.get(i).getBackground().setColorFilter(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")), PorterDuff.Mode.SRC);
                } catch (Exception e) {
                    moduleCircles.get(i).getBackground().setColorFilter(activity.getResources().getColor(R.color.darkish_purple), PorterDuff.Mode.SRC);
                }
                MlearningUtils.setGradientColor(activity, moduleNumberViews.get(i), "#d7d7d7");
                moduleClickables.get(i).setEnabled(false);

            }


        }

    }

    /**
     * Collects leaf MCTextViews that are not INVISIBLE, in layout order. Each one shows a module
     * number or, for the last one, the end flag.
     */
    private void collectNumberViews(ViewGroup moduleList) {
        int childCount = moduleList.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = moduleList.getChildAt(i);
            if (child instanceof ViewGroup) {
                collectNumberViews((ViewGroup) child);
            } else {
                if (child instanceof MCTextView && child.getVisibility() != View.INVISIBLE) {
                    moduleNumberViews.add((TextView) child);
                }
            }

        }
    }

    /**
     * Unlike the other collectors, this one takes a visible FrameLayout as a whole and does not
     * look inside it. Only other ViewGroups are searched further.
     */
    private void collectClickableLayouts(ViewGroup moduleList) {
        int childCount = moduleList.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = moduleList.getChildAt(i);
            if (child instanceof FrameLayout && child.getVisibility() != View.INVISIBLE) {

                moduleClickables.add((FrameLayout) child);
            } else {
                if (child instanceof ViewGroup) {
                    collectClickableLayouts((ViewGroup) child);
                }
            }

        }
    }

    /**
     * Holds one lesson's data, captured when the row was bound, and opens the player with it on
     * tap.
     */
    private class LessonClickListener implements OnClickListener {

        private String lessonName;
        private String lessonId;
        String courseTitle;
        String courseCode;
        String lessonCards;
        String completedFlag;
        String courseType;
        String lessonPoints;
        int position;

        LessonClickListener(int position, String title, String id, String courseTitle,
                            String courseCode, String cards, String completedFlag, String courseType, String lessonPoints) {
            // Doubled single quotes in the name are collapsed, as in the row titles.
            this.lessonName = title.replace("''", "'");
            this.lessonId = id;
            this.courseTitle = courseTitle;
            this.courseCode = courseCode;
            this.lessonCards = cards;
            this.completedFlag = completedFlag;
            this.courseType = courseType;
            this.lessonPoints = lessonPoints;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // When checkMultiDeviceLogin starts a sync (returns true), the lesson does not open.
            // onResult then asks the user whether to download again.
            if (!checkMultiDeviceLogin()) {
                openLessonPlayer(position, lessonName, lessonId, courseTitle, courseCode, lessonCards, completedFlag, courseType,
                        lessonPoints);
            }
        }

    }

    protected void requestCourseDetails(String courseCode) {
        // Requests the export details for the course code, handled as a normal, non-export fetch.
        String requestUrl = StringUtils.encodeSpaces(ApiConstants.lpExportUrl + courseCode);
        fetchCourseDetails(requestUrl, false);
    }

    public void fetchCourseDetails(final String requestUrl, final boolean isFromExport) {

        // The stored row count is read before the network check. Offline, the screen stays open
        // when a stored row exists and closes with a toast when the count is 0.
        final Cursor lastSyncCursor = AppHelper.queryCourseById(activity, courseDetails.getCourse_id());

        if (lastSyncCursor != null) {
            cursorCount = lastSyncCursor.getCount();

        }
        try {
            if (AppHelper.isNetworkAvailable(activity)) {
                ApiInterface apiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);
                // clone() gives a new, unexecuted call to enqueue.
                Call<JsonObject> call = apiInterface.getCourseDetailsData(requestUrl).clone();
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response != null && response.isSuccessful()) {
                            // A successful response closes any progress dialog before the body is
                            // handled.
                            AppPreferences.hideProgressDialog(activity);
                            String responseData = StringUtils.trimmed(response.body().toString());
                            if (AppHelper.isValidString(responseData)) {

                                // In export mode only Export_URL and the zip and unzip sizes are
                                // copied into the course object. A missing key leaves "" in place.
                                if (isFromExport) {
                                    try {
                                        JSONObject json_data = new JSONObject(responseData);
                                        String url = "";
                                        String zipSize = "";
                                        String unzipSize = "";
                                        if (AppHelper.isValidString(json_data.toString())) {
                                            if (json_data.has("Export_URL")) {
                                                url = json_data.getString("Export_URL");
                                            }
                                            if (json_data.has("course_zip_Size")) {
                                                zipSize = json_data.getString("course_zip_Size");
                                            }
                                            if (json_data.has("course_unzip_Size")) {
                                                unzipSize = json_data.getString("course_unzip_Size");
                                            }
                                        }

                                        courseDetails.setCourse_zip_Size(zipSize);
                                        courseDetails.setExport_url(url);
                                        courseDetails.setCourse_unzip_Size(unzipSize);


                                    } catch (JSONException e) {
                                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                                    }

                                } else {
                                    // Otherwise the content is parsed and the download button is
                                    // re-enabled. A body that contains "expiry_date_match"
                                    // anywhere closes the screen with an expiry toast.
                                    ContentParser.parseCourseContent(responseData, "");
                                    enableDownloadButton();
                                    if (responseData.contains("expiry_date_match")) {
                                        AppPreferences.hideProgressDialog(CourseDetailsActvity.this);
                                        Toast.makeText(CourseDetailsActvity.this, getString(R.string.Course_isexpire_please_contact_admin), Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                }

                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // Failures are classified and mapped to a message. An empty message leaves
                        // the screen open, and any other message is shown in a toast before the
                        // screen finishes.
                        String errorMsg = ErrorMessages.getErrorMessage(ExceptionTypeResolver.classifyException(t, activity), app);
                        AppPreferences.hideProgressDialog(activity);
                        if (!"".equals(errorMsg)) {
                            Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                            finish();
                        }

                    }
                });
            } else if (0 == cursorCount) {

                Toast.makeText(activity, activity.getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

    }

    @Override
    public void onBackPressed() {
        // super finishes the screen first. exitScreen may then also start the main drawer screen.
        super.onBackPressed();
        exitScreen();
    }

    private void exitScreen() {
        // The application's connectedFlag is set to true before the exit route is chosen.
        MlearningApplication.connectedFlag= true;
        String activity_status = getIntent().getStringExtra("activity_name");
        SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        String activity_status_name = sp.getString(AppHelper.expireStatusKey, null);
        Intent intent1;
        // An activity_name extra that contains the course-details notification name opens the main
        // drawer on its explore list, with NEW_TASK and CLEAR_TOP. Any other extra just finishes.
        if (activity_status != null) {
            if (activity_status.contains(AppHelper.courseDetailsGcmActivityName)) {
                intent1 = new Intent(getApplicationContext(), MainDrawerActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.putExtra("explorelist", true);
                startActivity(intent1);
            } else {
                finish();
            }
        } else {
            // Without that extra, the stored expire-status preference decides. A value that
            // contains "ExploreList" opens the explore list, and anything else finishes.
            if (activity_status_name != null) {
                if (activity_status_name.contains("ExploreList")) {
                    intent1 = new Intent(getApplicationContext(), MainDrawerActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent1.putExtra("explorelist", true);
                    startActivity(intent1);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    // Binding the Course Header
    private void bindCourseHeader(CourseDescriptionDetailPojo courseDetails) {
        if (AppHelper.isValidString(courseDetails.getCourse_code())) {
            courseDetails.getCourse_code();
            AppPreferences.logInfo(TAG, "getCourse_code" + courseDetails.getCourse_code());
        }
        if (AppHelper.isValidString(courseDetails.getCourse_title())) {
            // Set course name
            titleView.setText(courseDetails.getCourse_title());
            AppPreferences.logInfo(TAG, "getCourse_title" + courseDetails.getCourse_title());
            // The courseTitle field is filled only here, and launchCourseDownload reads it.
            courseTitle = courseDetails.getCourse_title();
        }
        // Every branch loads the course image. Ongoing and completed courses may also set the
        // lesson path template below.
        if (!"Ongoing_courses".equals(courseType)
                && !"completed".equals(courseType)) {
            if (!"Assigned_courses".equals(courseType)
                    && !"completed".equals(courseType)) {
                if (AppHelper.isValidString(courseDetails.getTotal_learner())) {
                    AppPreferences.logInfo(TAG, "getTotal_learner"
                            + courseDetails.getTotal_users());
                }

                loadCourseImage(vehicleIcon, courseDetails.getCourse_id(), courseDetails.getVehicle_code());
            } else {

                if (AppHelper.isValidString(courseDetails.getTotal_learner())) {
                    AppPreferences.logInfo(TAG, "getTotal_learner"
                            + courseDetails.getTotal_users());
                }

                loadCourseImage(vehicleIcon, courseDetails.getCourse_id(), courseDetails.getVehicle_code());
            }
        } else {

            loadCourseImage(vehicleIcon, courseDetails.getCourse_id(), courseDetails.getVehicle_code());
            if (AppHelper.isValidString(courseDetails.getTotal_notes())
                    || AppHelper
                    .isValidString(courseDetails.getTotal_bookmarks())) {

                // When notes or bookmarks exist and an image is set, a file URL template with a
                // "{0}" placeholder under the learning content folder is stored. The template ends
                // in "scorm" when the application's screen name is "dir" and in "document"
                // otherwise.
                if (AppHelper
                        .isValidString(courseDetails.getCourse_image())) {
                    String courseOndernisUrl = "";
                    if ("dir".equals(app.getScreenName())) {

                        courseOndernisUrl = "file:///"
                                + AppHelper.getLearningContentDir(CourseDetailsActvity.this)
                                .getAbsolutePath()
                                + "/{0}/scorm/";
                        app.setCurrentLessonId(courseOndernisUrl);
                    } else {
                        courseOndernisUrl = "file:///"
                                + AppHelper.getLearningContentDir(CourseDetailsActvity.this)
                                .getAbsolutePath()
                                + "/{0}/document/";
                        app.setCurrentLessonId(courseOndernisUrl);

                    }

                }

            }
        }
    }

    private void loadCourseImage(ImageView imageView, String courseID, String vehicleCode) {
        String imageUrl;
        // A valid vehicle code is used directly as the image source. Otherwise the image path
        // stored for the course id is used.
        if (AppHelper.isValidString(vehicleCode)) {
            imageUrl = vehicleCode;
            AppHelper.setCourseTypeBackground(imageUrl, imageView);
        } else {
            imageUrl = readCourseImagePath("" + courseID);
            AppHelper.setCourseTypeBackground(imageUrl, imageView);
        }
    }

    /**
     * Returns "" when the database lookup throws, so callers receive a string rather than an
     * exception.
     */
    private String readCourseImagePath(String courseId) {
        String imagePath = "";

        try {
            app.getSessionManager().open();
            imagePath = app.getSessionManager().getCourseImagePath(courseId);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return imagePath;
    }

    @SuppressLint("NewApi")
    public void showMoreInfoDialog() {
        final AlertDialog.Builder moreInfoBuilder;

        LayoutInflater inflater = LayoutInflater
                .from(CourseDetailsActvity.this);

        View dialogView = inflater.inflate(R.layout.more_info, null);
        RelativeLayout relativeLayout = dialogView.findViewById(R.id.title_layout);

        MlearningUtils.applyThemeColor(activity, relativeLayout);
        TextView tvMoreInfo = dialogView
                .findViewById(R.id.moreinfotext);
        // This local view shadows the courseTitle field inside the dialog code.
        final TextView courseTitle = dialogView
                .findViewById(R.id.coursetitle);
        final TextView avgrate = dialogView
                .findViewById(R.id.avarage);
        final TextView totalUser = dialogView
                .findViewById(R.id.total_course_users);
        RelativeLayout cencelBtnMoreinfo = dialogView.findViewById(R.id.cencel);
        ImageView commentImage = dialogView.findViewById(R.id.commentimge);
        // Rating, title and user count are filled only when a rating value exists.
        if (courseDetails.getCourse_rating() != null) {
            String avgRating = courseDetails.getCourse_rating();
            if (AppHelper.isValidString(avgRating)) {
                avgrate.setText(avgRating);
            }
            if (AppHelper.isValidString(courseDetails.getCourse_title())) {
                courseTitle.setText(courseDetails.getCourse_title());

            }
            if (AppHelper.isValidString(courseDetails.getTotal_users())) {
                totalUser.setText(courseDetails.getTotal_users());
            }
        }

        // The comment icon opens the review list for this course.
        commentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(CourseDetailsActvity.this, ReadReviewsActivity.class);
                intent.putExtra("course_code", courseDetails.getCourse_code());
                intent.putExtra("course_id", courseDetails.getCourse_id());
                startActivity(intent);

            }
        });
        // The description is rendered as HTML only when it is non-null, not the literal "null",
        // and not blank.
        if (!"null".equalsIgnoreCase(courseDetails.getCourse_description()) && courseDetails.getCourse_description() != null) {
            if (courseDetails.getCourse_description().trim().length() != 0){
                tvMoreInfo.setText(Html.fromHtml(courseDetails.getCourse_description()));
            }
        }


        moreInfoBuilder = new AlertDialog.Builder(this);
        moreInfoBuilder.setView(dialogView);
        moreInfoBuilder.setCancelable(true);
        moreInfoDialog = moreInfoBuilder.create();
        moreInfoDialog.show();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display actualWidth = wm.getDefaultDisplay();
        int width = actualWidth.getWidth();
        int height = actualWidth.getHeight();
        // The dialog spans the full width and four sixths of the height. For example, a 1920 px
        // tall display gives 1280 px.
        moreInfoDialog.getWindow().setLayout(width * 6 / 6, height * 4 / 6);
        cencelBtnMoreinfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog stored in the field, which showMoreInfoDialog replaces each
                // time it runs.
                if (moreInfoDialog != null) {

                    moreInfoDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onToggled(boolean isOn) {
        // Only an "on" toggle re-enables the download button. "Off" is ignored.
        if (isOn) {

            enableDownloadButton();
        }

    }

    private void openLessonPlayer(int position, String lessonName, String lessinId, String courseName,
                                  String courseCode, String cards, String completedFlag, String courseType, String lessonPoints) {
        // "yes" or "no" is derived from the screen's courseType field and decides which route
        // below is taken.
        String completed = String.valueOf("completed"
                .equals(this.courseType) ? "yes" : "no");
        Log.d("lession id", lessinId);
        try {
            // An analytics event is sent and lesson tracking starts. A failure in any of these is
            // logged, and the lesson still opens.
            JSONObject eventData = AppHelper
                    .buildJson(
                            new String[]{QgEventKeys.courseTitleKey, QgEventKeys.courseCodeKey,
                                    QgEventKeys.moduleIdKey},
                            new String[]{courseName, courseCode, lessinId});
            MlearningApplication.getInstance().handleEvent(
                    QgEventKeys.moduleViewEvent, eventData);
            MlearningApplication
                    .getInstance()
                    .trackEvent(GaEventKeys.courseDetailsLabel,
                            courseName + "-"
                                    + lessonName);
            app.getSessionManager().open();
            app.getSessionManager().startLessonTracking(app.getPageIndex(), Integer.parseInt(lessinId),
                    courseCode, app, this);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        // The lesson context is stored in application preferences for the screens that play the
        // lesson.
        MlearningApplication.instance.putPreference("course_code", courseCode);
        MlearningApplication.instance.putPreference("course_id", "" + courseId);
        MlearningApplication.instance.putPreference("lesson_section_id", lessinId);
        MlearningApplication.instance.setLastEvent(lessinId);
        MlearningApplication.instance.putPreference("code", courseCode);
        MlearningApplication.instance.putPreference("lessionPoints", lessonPoints);
        MlearningApplication.instance.putPreference("course_title", courseName);
        MlearningApplication.instance.putPreference("lesson_title", lessonName);
        MlearningApplication.instance.putPreference("completed", completed);

        MlearningApplication.instance.putPreference("coursetype", courseType);
        MlearningApplication.instance.putPreference("cards", cards);

        // Completed courses go straight to the module list and this screen stays on the back
        // stack. The randomized flag is passed as "Y" or "N".
        if ("yes".equals(completed)) {
            Intent moduleIntent = new Intent(CourseDetailsActvity.this,
                    ModulesActivity.class);
            moduleIntent.putExtra(IntentKeys.courseName, courseName);
            moduleIntent.putExtra(IntentKeys.lessonName, lessonName);
            moduleIntent.putExtra(IntentKeys.courseId, courseId);
            moduleIntent.putExtra(IntentKeys.lessonId, lessinId);
            moduleIntent.putExtra(IntentKeys.lessonNo, position);
            moduleIntent.putExtra("isRandomizedQuestionsAllowed", randomizedQuestions ? "Y" : "N");
            startActivity(moduleIntent);
        } else {
            try {

                app.getSessionManager().open();
                // When feedback is due and the tapped lesson is the last one, the first-feedback
                // dialog is tried. If it shows, that is recorded and the module list does not open
                // from this tap. In every other case openModuleList runs.
                boolean showfeedback = AppHelper.shouldShowFeedback(context, true);
                if (showfeedback) {
                    if (position == lessonList.size() - 1 && !AppHelper.isFeedbackShownFirst(CourseDetailsActvity.this)) {
                        boolean fedbckShownFirst = AppHelper.showFeedbackDialog(CourseDetailsActvity.this, true);
                        if (fedbckShownFirst) {
                            AppHelper.setFeedbackShownFirst(CourseDetailsActvity.this, true);
                        } else {
                            openModuleList(lessonName, lessinId, position);

                        }
                    } else {
                        openModuleList(lessonName, lessinId, position);
                    }
                } else {
                    openModuleList(lessonName, lessinId, position);
                }

            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }


        }
    }

    /**
     * Opens the module list for an unfinished course and closes this screen.
     */
    private void openModuleList(String lessonName, String lessinId, int position) {
        Intent moduleIntent = new Intent(CourseDetailsActvity.this, ModulesActivity.class);
        moduleIntent.putExtra(IntentKeys.courseName, courseDetails.getCourse_title());
        moduleIntent.putExtra(IntentKeys.lessonName, lessonName);
        moduleIntent.putExtra(IntentKeys.courseId, courseId);
        moduleIntent.putExtra(IntentKeys.lessonId, lessinId);
        moduleIntent.putExtra(IntentKeys.lessonNo, position);
        // Passes the course's raw randomization string, unlike the "Y"/"N" used for completed
        // courses.
        moduleIntent.putExtra("isRandomizedQuestionsAllowed", courseDetails.getIsRandomizedQuestionsAllowed());
        try {
            // Each analytics flag is true unless its value equals "0". A null value throws at that
            // line, so that flag and the ones after it are not added, but the screen still starts.
            moduleIntent.putExtra(IntentKeys.showAssessmentAnalytics, !(courseDetails.getAssessment_analytics().equals("0")));
            moduleIntent.putExtra(IntentKeys.showModuleAnalytics, !(courseDetails.getModule_analytics().equals("0")));
            moduleIntent.putExtra(IntentKeys.showCourseAnalytics, !(courseDetails.getCourse_analytics().equals("0")));
            moduleIntent.putExtra(IntentKeys.showRightAssessmentAnalytics, !(courseDetails.getAssessment_right_analytics().equals("0")));
            moduleIntent.putExtra(IntentKeys.assessmentRandomisation, !(courseDetails.getAssessment_randomisation().equals("0")));
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        startActivity(moduleIntent);
        finish();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {


        // Returning false keeps the options menu from showing for randomized courses.
        if (randomizedQuestions) {
            return false;
        }

        // The assign item is visible only to users who are managers.
        if (AppPreferences.isUserManager(this)) {
            menu.findItem(R.id.action_assign).setVisible(true);
        } else {
            menu.findItem(R.id.action_assign).setVisible(false);
        }
        // Enrolled users see the write-review item, and the unenroll item for courses that are not
        // completed. Users who are not enrolled see neither.
        if (enrolled) {
            try {
                menu.findItem(R.id.action_writereview).setVisible(true);
                MenuItem unenroll = menu.findItem(R.id.unenroll);
                if ("completed".equals(courseType)) {
                    unenroll.setVisible(false);
                } else {
                    unenroll.setVisible(true);
                }
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }

            return true;
        } else {
            menu.findItem(R.id.action_writereview).setVisible(false);
            menu.findItem(R.id.unenroll).setVisible(false);
            return true;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();


        try {
            MlearningApplication.getInstance().trackScreenView(
                    GaEventKeys.courseDetailsLabel);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } finally {

            // The finally block runs whether or not screen tracking failed. It sends the
            // course-detail event, checks for a login on another device, sets the back icon and
            // starts the learning-hour sync service.
            JSONObject pageLessionView = AppHelper
                    .buildJson(
                            new String[]{QgEventKeys.courseTitleKey,
                                    QgEventKeys.courseCodeKey},
                            new String[]{courseDetails.getCourse_title(), courseDetails.getCourse_code()});

            MlearningApplication.getInstance().handleEvent(
                    QgEventKeys.courseDetailScreen, pageLessionView);
            checkMultiDeviceLogin();
            applyBackIcon(backButton);
            startService(new Intent(activity, LearningHourDataSyncService.class));
        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbar, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // This item opens ReadReviewsActivity, the same screen as the dialog's comment icon.
            case R.id.action_writereview:

                Intent intent = new Intent(this, ReadReviewsActivity.class);
                intent.putExtra("course_code", courseDetails.getCourse_code());
                intent.putExtra("course_id", courseDetails.getCourse_id());
                startActivity(intent);

                return true;
            case R.id.action_assign:
                shareCourse(true);
                return true;
            case R.id.action_share:

                // Demo users cannot share. The item is still consumed.
                if (!AppPreferences.isDemoUser(this)) {
                    shareCourse(false);
                }

                return true;
            case R.id.unenroll:
                AppHelper.fetchDataAndSave(activity, courseDetails.getCourse_code(), courseDetails.getCourse_title());

                return true;
            // The home button repeats the exit routing of exitScreen.
            case android.R.id.home:

                MlearningApplication.connectedFlag= true;

                String activity_status = getIntent().getStringExtra("activity_name");
                SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                String activity_status_name = sp.getString(AppHelper.expireStatusKey, null);
                Intent intent1;
                if (activity_status != null) {
                    if (activity_status.contains(AppHelper.courseDetailsGcmActivityName)) {
                        intent1 = new Intent(getApplicationContext(), MainDrawerActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent1.putExtra("explorelist", true);
                        startActivity(intent1);
                    } else {
                        finish();
                    }
                } else {
                    if (activity_status_name != null) {
                        if (activity_status_name.contains("ExploreList")) {
                            intent1 = new Intent(getApplicationContext(), MainDrawerActivity.class);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent1.putExtra("explorelist", true);
                            startActivity(intent1);
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void shareCourse(final boolean isAssignSelected) {
        final String courseCode = courseDetails.getCourse_code();
        // Assigning adds "&directReportee=1" so the request is for direct reportees.
        String requestUrl = ApiConstants.peerRecommendUsersUrl + courseCode + (isAssignSelected ? "&directReportee=1" : "");
        try {
            if (AppHelper.isNetworkAvailable(activity)) {
                AppPreferences.showProgressDialog(activity, "");
                ApiInterface apiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);
                Call<JsonObject> call = apiInterface.getDataCommon(requestUrl).clone();
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response != null && response.isSuccessful()) {

                            String teamMembers = StringUtils.trimmed(response.body().toString());
                            // A body other than "error" is parsed into team members and handed to
                            // ShareCourses together with the assign mode and course code.
                            if (!teamMembers.equalsIgnoreCase("error")) {
                                ArrayList<TeamMemberPojo> teamList = ContentParser
                                        .parseTeamMembers(teamMembers);
                                Bundle data = new Bundle();
                                data.putSerializable(AppHelper.memberResponseKey,
                                        teamList);
                                data.putBoolean("isAssign", isAssignSelected);
                                Intent intent = new Intent(context, ShareCourses.class);
                                // The second setFlags call replaces the first, so only
                                // FLAG_ACTIVITY_NEW_TASK remains. That flag is what starting an
                                // activity from the application context needs.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtras(data);
                                intent.putExtra(AppHelper.courseCodeKey, courseCode);
                                context.startActivity(intent);
                            }

                        }
                        // The progress dialog is hidden after every response, successful or not.
                        AppPreferences.hideProgressDialog(activity);
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        AppPreferences.hideProgressDialog(activity);
                        String errorMessage = ErrorMessages.getErrorMessage(ExceptionTypeResolver.classifyException(t, activity), MlearningApplication.getInstance());
                        // A non-empty mapped message is shown in an error dialog. An empty one
                        // falls back to the generic error text.
                        if (!"".equals(errorMessage)) {
                            if (errorMessage.equalsIgnoreCase("sockettimeout") || errorMessage.equalsIgnoreCase("connecttimeout")) {
                                AppHelper.showErrorDialog(activity,
                                        errorMessage);
                            } else {
                                AppHelper.showErrorDialog(activity,
                                        errorMessage);
                            }
                        } else {
                            AppHelper.showErrorDialog(activity,
                                    getString(R.string.something_wrong_msg));
                        }

                    }
                });
                // The selected-member indexes are cleared as soon as the request is queued, before
                // any response arrives.
                ShareCourses.memberIndexes = new HashMap<>();

            } else {
                AppHelper.showErrorDialog(activity, activity.getString(R.string.internet_connect_error));
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

    }

    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with registerLessonObserver in onStart. onDestroy calls it again, which does
        // nothing once the field is null.
        unregisterLessonObserver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLessonObserver();
    }

    private void registerLessonObserver() {
        ContentResolver resolver = getContentResolver();
        contentObserver = new LessonContentObserver(handler);
        // notifyForDescendants is true, so changes to URIs under the lesson-details URI also
        // trigger a rebuild.
        resolver.registerContentObserver(
                PalmLeafContentProvider.lessonDetailsUri, true, contentObserver);
    }

    private void unregisterLessonObserver() {
        ContentResolver resolver = getContentResolver();
        if (contentObserver != null) {
            resolver.unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
    }

    /**
     * Rebuilds the screen from the provider on every lesson-detail change, including changes this
     * screen causes itself, because deliverSelfNotifications returns true.
     */
    private class LessonContentObserver extends ContentObserver {
        LessonContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            onLessonProgressChanged();
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }


    }

    /**
     * Makes the static download button clickable again and re-applies the theme colour. It depends
     * on buildLessonView having assigned downloadLayout.
     */
    public static void enableDownloadButton() {
        downloadLayout.setClickable(true);
        MlearningUtils.applyThemeColor(activity, downloadLayout);
    }

    private void onLessonProgressChanged() {
        AppLog.logInfo("pragati", "record updated CourseLessionDetailsContentObserver");
        // Queries the course row and its lessons by course id so that the course object can be
        // rebuilt from stored data.
        Cursor data = activity.getContentResolver().query(
                PalmLeafContentProvider.courseDescriptionUri, null,
                "course_id=?",
                new String[]{String.valueOf(courseId)}, null);
        Cursor lessonCursor = activity.getContentResolver().query(
                PalmLeafContentProvider.lessonDetailsUri, null,
                "course_id=?",
                new String[]{String.valueOf(courseId)}, null);

        int size = data.getCount();
        AppLog.logInfo("dnotify size", size + "");
        // The course object is replaced only when a stored row exists and a course object is
        // already present. refreshLessonView then reloads the lessons and rebuilds the views.
        if (size > 0) {
            if (courseDetails != null) {
                courseDetails = null;
                courseDetails = LocalContentStore
                        .readCourseDetails(data, lessonCursor);

            }
        }
        refreshLessonView();


    }

    /**
     * Reads the stored course row and reports randomized only when its flag equals "Y", ignoring
     * case. No row gives false.
     */
    private boolean readRandomizedFlag() {
        ContentResolver resolver = activity.getContentResolver();
        boolean isRandomized = false;
        Uri query_one = PalmLeafContentProvider.courseDescriptionUri;
        String[] projectionOne = null;
        String selectionOne = "course_id=?";
        String[] selectionArgsOne = {String.valueOf(courseId)};
        Cursor courseDetailsCursor = resolver.query(query_one, projectionOne,
                selectionOne, selectionArgsOne, null);

        Cursor mLessonsCursor = activity.getContentResolver().query(
                PalmLeafContentProvider.lessonDetailsUri, null,
                "course_id=?",
                new String[]{String.valueOf(courseId)}, null);

        int totalCoursesCount = courseDetailsCursor.getCount();
        AppLog.logInfo("dnotify size", totalCoursesCount + "");
        CourseDescriptionDetailPojo storedDetails = null;
        if (totalCoursesCount > 0) {
            storedDetails = LocalContentStore.readCourseDetails(courseDetailsCursor, mLessonsCursor);
        }

        if (storedDetails != null) {

            String IsRandomizedQuestionsAllowed = storedDetails.getIsRandomizedQuestionsAllowed();
            if (IsRandomizedQuestionsAllowed != null && IsRandomizedQuestionsAllowed.equalsIgnoreCase("Y")) {
                isRandomized = true;
            }

        }

        return isRandomized;
    }

    public void startDataSync(String courseid, final int syncType) {
        // The relay is passed to the sync service so that its result reaches onResult together
        // with the sync type.
        AppHelper.startSyncService(activity, syncReceiver,
                courseid, false, syncType);
    }

    @Override
    public void onResult(int resultCode, Bundle resultData) {
        // Any progress dialog is hidden when a sync result arrives.
        AppPreferences.hideProgressDialog(activity);
        // 336 is the sync type started by checkMultiDeviceLogin. Confirming the dialog shows
        // progress and starts a forced download (startDownload(true)).
        if (resultData.getInt("syncType") == 336) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AppPreferences.showProgressDialog(activity, "");
                    CourseDownloader courseDownloadTask = new CourseDownloader(activity, courseDetails, offlineDownloadButton);
                    courseDownloadTask.startDownload(true);

                }
            };
            AppHelper.showConfirmDialog(activity, getString(R.string.multiple_device_login_for_data_mismatch), listener);
        }
    }

    @Override
    public void onReset() {


    }

    /**
     * Runs only for downloaded courses. A stored logout flag of "F" shows progress, starts sync
     * type 336 and returns true so that the caller stops. A lookup failure returns false.
     */
    private boolean checkMultiDeviceLogin() {
        String courseCode = courseDetails.getCourse_code();
        if (AppHelper.isFileDownloaded(AppHelper.learningContentFolder, courseCode, context)) {
            try {
                app.getSessionManager().open();
                String isLogooutFromServer = app.getSessionManager().getLogoutFlag(courseId);
                if (isLogooutFromServer.equals("F")) {
                    AppPreferences.showProgressDialog(activity, "");
                    startDataSync("" + courseId, 336);
                    return true;
                }
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }


        }
        return false;
    }

    private void openWriteReview() {
        Intent intent = new Intent(this, WriteReviewActivity.class);
        intent.putExtra("hide_back_button", true);
        intent.putExtra("course_code", courseDetails.getCourse_code());
        intent.putExtra("course_id", courseId + "");
        // Marks the review as launched from the completed list and records writeReviewShown.
        intent.putExtra("from_review", "completedList");
        writeReviewShown = true;
        startActivity(intent);


    }

    private void openNextLesson(int position) {
        String courseCode = courseDetails.getCourse_code();
        // Opens a lesson automatically only for downloaded courses, and only when an explicit
        // position between 1 and the last index is given or the application is flagged offline.
        // The flag is cleared at once so the automatic open happens a single time.
        if (AppHelper.isFileDownloaded(AppHelper.learningContentFolder, courseCode, this) && ((position > 0 && position < lessonList.size()) || app.isOffline())) {
            app.setOffline(false);

            CourseLessonDetailsPojo lessonDetail = null;
            String completedStatus = "";
            // An explicit position, for example LaunchNextModule 2 with 5 lessons, opens the
            // lesson at index 2 as completed only when the course is completed.
            if (position > 0 && position < lessonList.size()) {
                lessonDetail = lessonList.get(position);
                completedStatus = "completed".equals(courseType) ? "yes" : "no";

            } else {
                lessonDetail = lessonList.get(0);
                // A completed course resumes at the first lesson as completed.
                if ("completed".equals(courseType)) {
                    position = 0;
                    completedStatus = "yes";
                } else {
                    completedStatus = "no";
                    // An open mode of 1 resumes the last opened lesson. Any other mode uses the
                    // next lesson id, which is then looked up in lessonList.
                    int lesson = app.getSessionManager().getLessonOpenMode(courseId, app);
                    String lessonId;
                    if (lesson == 1) {
                        lessonId = app.getSessionManager().getLastOpenedLessonId(courseId);
                    } else {
                        lessonId = app.getSessionManager().getNextLessonId(courseId);
                    }
                    // Falls back to the first lesson when no matching lesson is found
                    position = 0;
                    if (!lessonId.equals("-1")) {

                        for (int i = 0; i < lessonList.size(); i++) {
                            if (lessonList.get(i).getLession_id().equals(lessonId)) {
                                lessonDetail = lessonList.get(i);
                                position = i;
                                completedStatus = "no";
                                break;
                            }
                        }

                    }


                }
            }
            String lesonPointsTemp = lessonDetail.getLesson_points();
            String lessonPoints;
            // Lesson points are taken from after the slash, as in the grid binder.
            if (lesonPointsTemp.trim().contains("/")) {
                lessonPoints = lesonPointsTemp.trim().split("/")[1].trim();
            } else {
                lessonPoints = lesonPointsTemp;
            }
            // Goes through the same player entry as a tap, including the feedback check and the
            // preference writes.
            openLessonPlayer(position, lessonDetail.getLesson_name(), lessonDetail.getLession_id(),
                    courseDetails.getCourse_title(), courseDetails.getCourse_code(), lessonDetail.getLesson_cards(), completedStatus, courseType, lessonPoints);
        }
    }

    private String readCourseMapType() {
        String courseMapType = "";
        String[] projection = {"course_map_type"};
        String selection = "course_id=?";
        String[] selectionArgs = {String.valueOf(courseId)};
        Cursor c = app.getContentResolver().query(
                PalmLeafContentProvider.courseDescriptionUri, projection,
                selection, selectionArgs, null);

        // When several rows match, the last row's value is kept. A null column becomes "".
        if (c != null && c.getCount() > 0) {

            while (c.moveToNext()) {

                courseMapType = c.getString(c
                        .getColumnIndex("course_map_type"));
                if (courseMapType == null) {

                    courseMapType = "";

                }

            }
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return courseMapType;

    }

    private boolean readIsGameBadge() {
        String[] projection = {"is_game_badge"};
        String selection = "course_id=?";
        String[] selectionArgs = {String.valueOf(courseId)};
        Cursor c = app.getContentResolver().query(
                PalmLeafContentProvider.courseDescriptionUri, projection,
                selection, selectionArgs, null);

        if (c != null && c.getCount() > 0) {

            boolean isGameBadge = false;

            while (c.moveToNext()) {

                // Badge mode is on when the last matching row's is_game_badge equals 1. No row
                // gives false.
                isGameBadge = c.getInt(c
                        .getColumnIndex("is_game_badge")) == 1;
            }
            if (c != null && !c.isClosed()) {
                c.close();
            }

            return isGameBadge;
        }
        return false;

    }

    /**
     * List presentation with one row per lesson, using the same completed, started and locked
     * rules as the grid.
     */
    public class ListMapAdapter extends RecyclerView.Adapter {


        class ListRowHolder extends RecyclerView.ViewHolder {

            private MCTextView moduleNumberView;
            private MCTextViewRegular moduleNameView;
            private ImageView moduleIcon;
            private ProgressBar progressBar;
            private ConstraintLayout mainLayout;

            ListRowHolder(View itemView) {
                super(itemView);
                moduleNumberView = itemView.findViewById(R.id.module_no);
                moduleNameView = itemView.findViewById(R.id.module_name);
                moduleIcon = itemView.findViewById(R.id.module_icon);
                progressBar = itemView.findViewById(R.id.module_progress);
                mainLayout = itemView.findViewById(R.id.main_layout);
            }


        }

        @Override
        public int getItemCount() {

            // Reads the shared static list, so a rebuilt list is only reflected once the adapter
            // is bound again.
            return lessonList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindListRow((ListRowHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createListRow(parent, viewType);
        }

        public ListRowHolder createListRow(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_module_layout, parent, false);

            return new ListRowHolder(view);
        }

        /**
         * Binds a row like the grid does: name text without colours, progress from the stored
         * status, and a click listener only for completed or started lessons with downloaded
         * files.
         */
        public void bindListRow(ListRowHolder viewHolder, int position) {
            String title;
            Integer progressValue = 0;
            LessonProgressPojo lessonModal = null;
            CourseLessonDetailsPojo lessonPOJO = lessonList.get(position);
            viewHolder.moduleNumberView.setText((position + 1) + "");
            title = lessonPOJO.getLesson_name();
            title = title.replace("''", "'");
            String lessonCards = lessonPOJO.getLesson_cards();
            String descr = "";
            if (AppHelper.isValidString(lessonCards)) {
                descr = "<font color=#21232c>" + (title.length() > maxTitleLength ? (title.substring(0, maxTitleLength) + "...") : title) + "</font><br/><font color=#808285>" + lessonCards + " " + getString(R.string.leaf_text) + "</font>";
            } else {
                descr = "<font color=#21232c>" + (title.length() > maxTitleLength ? (title.substring(0, maxTitleLength) + "...") : title) + "</font>";
            }

            Spanned text = Html.fromHtml(descr);
            viewHolder.moduleNameView.setText(String.valueOf(text));
            String lessonPointsTemp = lessonPOJO.getLesson_points();
            String lessonPoints;
            if (lessonPointsTemp.trim().contains("/")) {
                lessonPoints = lessonPointsTemp.trim().split("/")[1].trim();
            } else {
                lessonPoints = lessonPointsTemp;
            }

            Integer lessonSectionId = Integer
                    .parseInt(lessonPOJO.getLession_id());
            try {
                app.getSessionManager().open();
                lessonModal = app.getSessionManager().getProgressDetail(courseId,
                        lessonSectionId);
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
            // The row state comes from the stored progress record for this course and lesson id.
            String completedFlag = lessonModal.getStatus();

            if ("started"
                    .equals(lessonModal.getStatus())) {
                progressValue = lessonModal.getProgress();

            }

            if ("completed"
                    .equals(completedFlag)) {
                // A completed row hides its icon and fills its bar.
                viewHolder.moduleIcon.setVisibility(View.GONE);
                viewHolder.progressBar.setProgress(100);


                if (AppHelper.isFileDownloaded(AppHelper.learningContentFolder,
                        courseDetails.getCourse_code(), CourseDetailsActvity.this)) {
                    LessonClickListener lessonClickListener = new LessonClickListener(
                            position, lessonPOJO.getLesson_name(), lessonPOJO.getLession_id(),
                            courseDetails.getCourse_title(), courseDetails.getCourse_code(),
                            lessonPOJO.getLesson_cards(), "yes", courseType, lessonPoints
                    );

                    viewHolder.mainLayout.setOnClickListener(lessonClickListener);
                } else {
                    viewHolder.mainLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                        }
                    });
                }

            } else if ("started"
                    .equals(completedFlag)) {
                AppPreferences.logInfo("with out progress", progressValue + "");
                // A started row shows its stored progress and hides the icon.
                viewHolder.progressBar.setProgress(progressValue);
                viewHolder.moduleIcon.setVisibility(View.GONE);

                if (AppHelper.isFileDownloaded(AppHelper.learningContentFolder,
                        courseDetails.getCourse_code(),
                        CourseDetailsActvity.this)) {
                    LessonClickListener lessonClickListener = new LessonClickListener(
                            position, lessonPOJO.getLesson_name(), lessonPOJO.getLession_id(),
                            courseDetails.getCourse_title(), courseDetails.getCourse_code(),
                            lessonPOJO.getLesson_cards(), "no", courseType, lessonPoints
                    );

                    viewHolder.mainLayout.setOnClickListener(lessonClickListener);
                } else {
                    viewHolder.mainLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                        }
                    });
                }

            } else {

                // A locked row takes its bar value from the lesson object and tints its icon with
                // the theme colour, falling back to darkish_purple when parsing fails.
                viewHolder.progressBar.setProgress(lessonPOJO.getLessonProgress());
                try {
                    viewHolder.moduleIcon.getBackground().setColorFilter(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")), PorterDuff.Mode.SRC);
                } catch (Exception e) {
                    viewHolder.moduleIcon.getBackground().setColorFilter(activity.getResources().getColor(R.color.darkish_purple), PorterDuff.Mode.SRC);
                }

            }
        }
    }

    /**
     * Game-style map with one curved row per lesson plus a final finishing row.
     */
    public class GameMapAdapter extends RecyclerView.Adapter {
        class GameRowHolder extends RecyclerView.ViewHolder {
            private int rowType;
            private ImageView curveImage;
            private ImageView mascotImage;
            private MCTextView moduleNumberView;
            private MCTextViewRegular moduleNameView;
            private LinearLayout mascotParent;

            /**
             * Finds the start, left or right view set to match the inflated layout and records a
             * row type of 1, 2 or 3 for bindGameRow.
             */
            GameRowHolder(View itemView, int viewType) {
                super(itemView);
                if (viewType == startViewType) {
                    rowType = 1;
                    curveImage = itemView.findViewById(R.id.start_image);
                    mascotImage = itemView.findViewById(R.id.start_mascot);
                    moduleNumberView = itemView.findViewById(R.id.start_module_no);
                    moduleNameView = itemView.findViewById(R.id.start_module_name);
                    mascotParent = itemView.findViewById(R.id.start_mascot_parent);
                } else if (viewType == leftViewType) {
                    rowType = 2;
                    curveImage = itemView.findViewById(R.id.left_curve_image);
                    mascotImage = itemView.findViewById(R.id.left_mascot);
                    moduleNumberView = itemView.findViewById(R.id.left_module_no);
                    moduleNameView = itemView.findViewById(R.id.left_module_name);
                    mascotParent = itemView.findViewById(R.id.left_mascot_parent);
                } else {
                    rowType = 3;
                    curveImage = itemView.findViewById(R.id.right_curve_image);
                    mascotImage = itemView.findViewById(R.id.right_mascot);
                    moduleNumberView = itemView.findViewById(R.id.right_module_no);
                    moduleNameView = itemView.findViewById(R.id.right_module_name);
                    mascotParent = itemView.findViewById(R.id.right_mascot_parent);
                }

            }
        }

        public GameMapAdapter() {

        }

        private final int startViewType = 100;
        private final int leftViewType = 101;
        private final int rightViewType = 102;


        @Override
        public int getItemCount() {

            // One extra row after the last lesson serves as the finishing row.
            return lessonList.size() + 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            bindGameRow((GameRowHolder) holder, position);

        }


        @Override
        public int getItemViewType(int position) {

            // Position 0 is the start row, even positions are right curves and odd positions are
            // left curves. For example, positions 0–3 give start, left, right, left.
            if (position == 0) {
                return startViewType;
            } else if (position % 2 == 0) {
                return rightViewType;

            } else {
                return leftViewType;
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return createGameRow(parent, viewType);
        }

        public GameRowHolder createGameRow(ViewGroup parent, int viewType) {
            int resId;
            if (viewType == startViewType) {
                resId = R.layout.game_row_start;
            } else if (viewType == leftViewType) {
                resId = R.layout.game_row_left_curve;
            } else {
                resId = R.layout.game_row_right_curve;
            }
            // Inflated into the parent without attaching, as RecyclerView requires.
            View view = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
            return new GameRowHolder(view, viewType);

        }

        public void bindGameRow(GameRowHolder holder, int position) {
            int curveLocked = R.drawable.grey;
            int curveActive = R.drawable.grey;
            int curveCompleted;
            int holderType = holder.rowType;

            // The finishing row hides its curve and mascot and colours its number circle. The
            // number view's background must be a GradientDrawable for the cast to work.
            if (position == lessonList.size()) {
                holder.curveImage.setVisibility(View.INVISIBLE);
                holder.mascotParent.setVisibility(View.INVISIBLE);
                GradientDrawable backGround = (GradientDrawable) holder.moduleNumberView.getBackground();

                backGround.setColor(getResources().getColor(R.color.mascot_circle_color));
                holder.moduleNumberView.setBackground(backGround);

            } else {

                CourseLessonDetailsPojo lessonPojo = lessonList.get(position);
                Integer progressValue = 0;
                String lessonPoints = lessonPointsText(lessonPojo);
                LessonProgressPojo lessonModal = null;
                try {
                    app.getSessionManager().open();
                    lessonModal = app.getSessionManager().getProgressDetail(courseId,
                            Integer.parseInt(lessonPojo.getLession_id()));
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }

                String completedFlag = lessonModal.getStatus();
                holder.moduleNumberView.setText((position + 1) + "");
                // The name text comes from buildLessonTitleHtml, so it is the same truncated plain
                // text the grid shows.
                holder.moduleNameView.setText(buildLessonTitleHtml(lessonPojo));

                if ("started"
                        .equals(lessonModal.getStatus())) {
                    progressValue = lessonModal.getProgress();

                }

                if ("completed".equals(completedFlag)) {
                    // A completed row uses the green curve for its row type, hides the mascot, and
                    // colours its number circle with the theme colour or the purple fallback.
                    if (holderType == 1) {
                        curveCompleted = R.drawable.green_start;
                    } else if (holderType == 2) {
                        curveCompleted = R.drawable.green_left;
                    } else {
                        curveCompleted = R.drawable.green_right;
                    }


                    holder.curveImage.setImageResource(curveCompleted);
                    holder.mascotParent.setVisibility(View.GONE);
                    GradientDrawable backGround = (GradientDrawable) holder.moduleNumberView.getBackground();
                    int color;
                    try {
                        color = Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR"));
                    } catch (Exception e) {
                        color = activity.getResources().getColor(R.color.darkish_purple);
                    }
                    backGround.setColor(color);
                    holder.moduleNumberView.setBackground(backGround);
                    holder.moduleNumberView.setTextColor(getResources().getColor(R.color.white_two));
                    if (AppHelper.isFileDownloaded(AppHelper.learningContentFolder,
                            courseDetails.getCourse_code(), CourseDetailsActvity.this)) {
                        LessonClickListener lessonClickListener = new LessonClickListener(
                                position, lessonPojo.getLesson_name(), lessonPojo.getLession_id(),
                                courseDetails.getCourse_title(), courseDetails.getCourse_code(),
                                lessonPojo.getLesson_cards(), "yes", courseType, lessonPoints
                        );

                        // Taps go to the number view. With downloaded files it opens the lesson as
                        // completed, and otherwise the tap does nothing.
                        holder.moduleNumberView.setOnClickListener(lessonClickListener);
                    } else {
                        holder.moduleNumberView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                            }
                        });
                    }

                } else if ("started"
                        .equals(completedFlag)) {
                    // A started row shows the mascot. Left rows flip it with scaleX -1 and keep
                    // the default grey curve, while start and right rows use their own grey
                    // curves.
                    if (holderType == 1) {
                        curveActive = R.drawable.grey_start;
                        holder.mascotImage.setScaleX(1.0f);
                    } else if (holderType == 2) {
                        holder.mascotImage.setScaleX(-1.0f);
                    } else {
                        curveActive = R.drawable.grey_1;
                        holder.mascotImage.setScaleX(1.0f);
                    }

                    holder.curveImage.setImageResource(curveActive);
                    GradientDrawable backGround = (GradientDrawable) holder.moduleNumberView.getBackground();
                    backGround.setColor(getResources().getColor(R.color.module_circle_color));
                    holder.moduleNumberView.setBackground(backGround);
                    holder.mascotParent.setVisibility(View.VISIBLE);
                    holder.moduleNumberView.setTextColor(getResources().getColor(R.color.dark_three));

                    // The mascot comes from the URL stored for the course through Glide, with the
                    // rocket drawable as placeholder and error image. With no stored URL, the
                    // rocket is set directly.
                    String mascotImageUrl = readMascotImageUrl();
                    if (!mascotImageUrl.equals("")) {
                        Glide.with(activity).load(mascotImageUrl)
                                .placeholder(R.drawable.rocket)
                                .error(R.drawable.rocket)
                                .into(holder.mascotImage);
                    } else {
                        holder.mascotImage.setImageResource(R.drawable.rocket);
                    }

                    AppPreferences.logInfo("with out progress", progressValue + "");
                    if (AppHelper.isFileDownloaded(AppHelper.learningContentFolder,
                            courseDetails.getCourse_code(), CourseDetailsActvity.this)) {
                        LessonClickListener lessonClickListener = new LessonClickListener(
                                position, lessonPojo.getLesson_name(), lessonPojo.getLession_id(),
                                courseDetails.getCourse_title(), courseDetails.getCourse_code(),
                                lessonPojo.getLesson_cards(), "no", courseType, lessonPoints
                        );

                        holder.moduleNumberView.setOnClickListener(lessonClickListener);
                    } else {
                        holder.moduleNumberView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                            }
                        });
                    }

                } else {

                    // A locked row gets the grey curve for its row type and a neutral number
                    // circle, its mascot is hidden, and no click listener is set.
                    if (holderType == 1) {
                        curveLocked = R.drawable.grey_start;
                    } else if (holderType == 2) {
                        curveLocked = R.drawable.grey;
                    } else {
                        curveLocked = R.drawable.grey_1;
                    }
                    holder.curveImage.setImageResource(curveLocked);


                    GradientDrawable backGround = (GradientDrawable) holder.moduleNumberView.getBackground();
                    backGround.setColor(getResources().getColor(R.color.module_circle_color));
                    holder.moduleNumberView.setBackground(backGround);
                    holder.mascotParent.setVisibility(View.GONE);
                    holder.moduleNumberView.setTextColor(getResources().getColor(R.color.dark_three));


                }
            }
        }

    }

    /**
     * Builds the same truncated two-colour title as the grid and returns only its plain text.
     */
    private String buildLessonTitleHtml(CourseLessonDetailsPojo lessonPOJO) {
        String title = lessonPOJO.getLesson_name();
        title = title.replace("''", "'");
        String lessonCards = lessonPOJO.getLesson_cards();
        String descr = "";
        if (AppHelper.isValidString(lessonCards)) {
            descr = "<font color=#21232c>" + (title.length() > maxTitleLength ? (title.substring(0, maxTitleLength) + "...") : title) + "</font><br/><font color=#808285>" + lessonCards + " " + getString(R.string.leaf_text) + "</font>";
        } else {
            descr = "<font color=#21232c>" + (title.length() > maxTitleLength ? (title.substring(0, maxTitleLength) + "...") : title) + "</font>";
        }

        Spanned text = Html.fromHtml(descr);

        return String.valueOf(text);
    }

    /**
     * Returns the part after the first slash, trimmed, so "12 / 40" gives "40". Text without a
     * slash is returned untrimmed.
     */
    private String lessonPointsText(CourseLessonDetailsPojo lessonPojo) {
        String lessonPointsTemp = lessonPojo.getLesson_points();
        String lessonPoints;
        if (lessonPointsTemp.trim().contains("/")) {
            lessonPoints = lessonPointsTemp.trim().split("/")[1].trim();
        } else {
            lessonPoints = lessonPointsTemp;
        }
        return lessonPoints;
    }

    /**
     * Reads the mascot URL from the course row's "macsotImageUrl" column, keeping the last
     * matching row. Missing or null values become "".
     */
    private String readMascotImageUrl() {
        String mascotImageUrl = "";
        String[] projection = {"macsotImageUrl"};
        String selection = "course_id=?";
        String[] selectionArgs = {String.valueOf(courseId)};
        Cursor c = app.getContentResolver().query(
                PalmLeafContentProvider.courseDescriptionUri, projection,
                selection, selectionArgs, null);

        if (c != null && c.getCount() > 0) {

            while (c.moveToNext()) {

                mascotImageUrl = c.getString(c
                        .getColumnIndex("macsotImageUrl"));
                if (mascotImageUrl == null) {

                    mascotImageUrl = "";

                }

            }
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return mascotImageUrl;


    }

    /**
     * Fetches course content without checking the network itself. The caller shows the progress
     * dialog, and both callbacks hide it.
     */
    private void fetchAndStoreCourse(String requestUrl, final String status) {
        try {
            ApiInterface apiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);
            Call<JsonObject> call = apiInterface.getDataCommon(requestUrl).clone();
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response != null && response.isSuccessful()) {
                        // This local string shadows the courseDetails field, which is why the code
                        // below reaches the field through CourseDetailsActvity.this.
                        String courseDetails = StringUtils.trimmed(response.body().toString());
                        final int cId = Integer.parseInt(CourseDetailsActvity.this.courseDetails
                                .getCourse_id());
                        final String courseCode = CourseDetailsActvity.this.courseDetails
                                .getCourse_code();
                        final String courseTitle = CourseDetailsActvity.this.courseDetails
                                .getCourse_title();
                        // An empty body only shows a generic error toast.
                        if (!AppHelper.isValidString(courseDetails)) {
                            Toast.makeText(activity, activity.getString(R.string.something_wrong_msg), Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                // Content is saved only when the status is not "fail". The branch
                                // taken depends on the type of the static activity field.
                                if (!"fail".equals(status)) {
                                    DatabaseContentPojo moduleContent = ContentParser
                                            .parseCourseContent(courseDetails, "");
                                    CourseDataSaver savecourseType = new CourseDataSaver();
                                    app = (MlearningApplication) activity.getApplication();
                                    app.getSessionManager().open();

                                    if (activity instanceof CourseDetailsActvity) {
                                        app.getSessionManager().open();
                                        lessonList = app.getSessionManager().getLessonDetails(cId, app);
                                        savecourseType.saveCourseData(app, moduleContent, "n");
                                        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                                        // Flash-card settings are rebuilt from shared preferences,
                                        // with snooze defaulting to 0 and start and end to null.
                                        // Any existing tracking rows for the course are deleted
                                        // first.
                                        int snooze = sharedPreferences.getInt("snooze_flash", 0);
                                        String start = sharedPreferences.getString("start_flash", null);
                                        String end = sharedPreferences.getString("end_flash", null);
                                        ArrayList<FlashCardTrackingPojo> flashList = app.getSessionManager().getFlashCardTracking("" + cId);
                                        if (flashList != null && flashList.size() > 0) {
                                            app.getSessionManager().deleteFlashCardTracking("" + cId);
                                            app.getSessionManager().insertFlashCardSettings(cId, start, end, snooze, moduleContent.getCoursecode(), courseTitle);
                                        } else {
                                            app.getSessionManager().insertFlashCardSettings(cId, start, end, snooze, moduleContent.getCoursecode(), courseTitle);
                                        }

                                        CourseDescriptionDetailPojo courseDescription = new CourseDescriptionDetailPojo();
                                        app.getSessionManager().open();
                                        // Reloads the stored course and adds the current bookmark
                                        // and note counts, so the relaunched screen receives fresh
                                        // values.
                                        courseDescription = app.getSessionManager().getCourseDetail(Integer.valueOf(cId));
                                        courseDescription.setTotal_bookmarks("" + app.getSessionManager().getBookmarkCount(cId));
                                        courseDescription.setTotal_notes("" + app.getSessionManager().getNotesCount(cId));

                                        final Bundle bundle = new Bundle();
                                        bundle.putInt("childType", 0);
                                        // The type is "completed" or "Ongoing_courses". A
                                        // completed course is then overwritten with the type
                                        // stored on the current course object.
                                        if (courseType.equals("completed")) {
                                            bundle.putString("Course_type", "completed");
                                        } else {
                                            bundle.putString("Course_type", "Ongoing_courses");
                                        }
                                        if (courseType.equals("completed")) {
                                            bundle.putString("Course_type", CourseDetailsActvity.this.courseDetails.getCourse_type());
                                        }
                                        bundle.putInt("Course_id", cId);
                                        bundle.putString("from_activity", "from_courselist_activity");
                                        bundle.putSerializable(AppHelper.courseDetailRequestKey, courseDescription);
                                        // After one second the screen finishes and restarts itself
                                        // with these extras. onCreate reads "Course_type" from the
                                        // bundle and "course_id" from courseMap, and isFromExport
                                        // = true keeps the new instance from fetching the export
                                        // again.
                                        new Handler().postDelayed(new Runnable() {

                                            @Override
                                            public void run() {

                                                if (activity != null) {
                                                    activity.finish();
                                                    Intent intent = new Intent(activity,
                                                            CourseDetailsActvity.class);
                                                    intent.putExtras(bundle);
                                                    intent.putExtra("status", "coursedetails");
                                                    intent.putExtra("course_code", courseCode);
                                                    Bundle courseMap = new Bundle();
                                                    courseMap.putString("course_code", courseCode);
                                                    courseMap.putString("course_title",
                                                            courseTitle);
                                                    courseMap.putString(AppHelper.contentTypeKey,
                                                            courseType);
                                                    courseMap.putInt("course_id", cId);
                                                    courseMap.putString("course_image",
                                                            CourseDetailsActvity.this.courseDetails
                                                                    .getCourse_image());
                                                    courseMap.putString(AppHelper.moreInfoKey,
                                                            CourseDetailsActvity.this.courseDetails
                                                                    .getCourse_description());
                                                    courseMap.putInt(AppHelper.modulesKey,
                                                            lessonList.size());
                                                    courseMap.putString(AppHelper.ratingKey,
                                                            CourseDetailsActvity.this.courseDetails
                                                                    .getCourse_rating());
                                                    totalCards = 0;
                                                    // Sums the card counts and skips the literal "null".
                                                    // For example, "10", "null" and "5" give 15, which
                                                    // is stored both in the extras and in preferences.
                                                    for (int i = 0; i < lessonList.size(); i++) {
                                                        CourseLessonDetailsPojo lessonPOJO = lessonList.get(i);
                                                        String cardNumber=lessonPOJO.getLesson_cards();
                                                        if(!"null".equals(cardNumber)) {
                                                            totalCards = totalCards + Integer.parseInt(lessonPOJO.getLesson_cards());
                                                        }
                                                    }
                                                    courseMap.putInt(AppHelper.modulesSettingsKey,
                                                            lessonList.size());
                                                    courseMap.putInt("avgvalue_settings",
                                                            totalCards);
                                                    SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                                    editor.putString("course_code", courseCode);
                                                    editor.putString("course_id", "" + cId);
                                                    editor.putInt("avgvalue_settings", totalCards);
                                                    editor.putString("coursenameSettings", courseTitle);
                                                    editor.putInt(AppHelper.modulesSettingsKey, lessonList.size());
                                                    editor.apply();
                                                    intent.putExtra("courseDetailspage", "courseDetailspage");
                                                    intent.putExtra("courseTitle", courseTitle);
                                                    intent.putExtras(courseMap);
                                                    intent.putExtra("isFromExport", true);
                                                    intent.putExtra(AppHelper.openFirstModuleKey, false);
                                                    activity.startActivity(intent);
                                                    activity.finish();
                                                }

                                            }
                                        }, 1000);

                                    } else if (activity instanceof AudioVideoBooksDescription) {
                                        // Audio, video and book screens are saved in the same way,
                                        // enriched with the book details, and relaunched as an
                                        // ongoing course after one second. The preferences record
                                        // 0 cards and 1 module.
                                        savecourseType.saveCourseData(app, moduleContent, "n");
                                        CourseDescriptionDetailPojo courseDescriptionPOJO = new CourseDescriptionDetailPojo();
                                        app.getSessionManager().open();
                                        courseDescriptionPOJO = app.getSessionManager().getCourseDetail(Integer.valueOf(cId));
                                        AddressSettingsPojo addressSettingsPojo = app.getSessionManager().getAudioVideoBookDetails(cId);

                                        courseDescriptionPOJO.setAvbTitle(addressSettingsPojo.getTitle());
                                        courseDescriptionPOJO.setAvbAuthor(addressSettingsPojo.getAuthor());
                                        courseDescriptionPOJO.setAvbPrice(addressSettingsPojo.getPrice());
                                        courseDescriptionPOJO.setAvbDesc(addressSettingsPojo.getDescription());
                                        courseDescriptionPOJO.setAvbImage(courseDescriptionPOJO.getCourse_image_full());
                                        courseDescriptionPOJO.setAvbFileName(addressSettingsPojo.getFileName());
                                        courseDescriptionPOJO.setAvbFormatType(addressSettingsPojo.getFormatType());
                                        courseDescriptionPOJO.setAvbVehicleType(addressSettingsPojo.getVehicleType());

                                        final Bundle bundle = new Bundle();
                                        courseDescriptionPOJO.setCourse_type("Ongoing_courses");
                                        bundle.putSerializable(AppHelper.courseDetailRequestKey, courseDescriptionPOJO);
                                        new Handler().postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                editor.putString("course_code", courseCode);
                                                editor.putString("course_id", "" + cId);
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
                                        // Game screens save the content with the "g" flag and open
                                        // the game module screen after one second.
                                        CourseDataSaver saver = new CourseDataSaver();
                                        saver.saveCourseData(app, moduleContent, "g");
                                        app.getSessionManager().open();
                                        new Handler().postDelayed(new Runnable() {

                                            @Override
                                            public void run() {

                                                Intent introduction = new Intent(activity, GameContentModuleActivitry.class);
                                                introduction.putExtra("course_id", "" + cId);
                                                introduction.putExtra("course_code", courseCode);
                                                introduction.putExtra("course_name", courseTitle);
                                                activity.startActivity(introduction);
                                                activity.finish();
                                            }
                                        }, 1000);

                                    }

                                }


                            } catch (Exception ex) {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
                            } finally {
                                // The progress dialog is hidden here as soon as saving ends,
                                // before the delayed relaunch runs.
                                AppPreferences.hideProgressDialog(activity);
                            }
                        }
                    } else {
                        AppPreferences.hideProgressDialog(activity);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Network failures hide the progress dialog and show the mapped message, or
                    // the generic error text when the mapped message is empty.
                    AppPreferences.hideProgressDialog(activity);
                    String errorMessage = ErrorMessages.getErrorMessage(ExceptionTypeResolver.classifyException(t, activity), MlearningApplication.getInstance());
                    if (!"".equals(errorMessage)) {
                        AppHelper.showErrorDialog(activity, errorMessage);
                    } else {
                        AppHelper.showErrorDialog(activity,
                                activity.getString(R.string.something_wrong_msg));
                    }
                }

            });

        } catch (Exception e1) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e1);
        }


    }
}
