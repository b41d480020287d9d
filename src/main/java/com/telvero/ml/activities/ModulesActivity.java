/*
 * Plays one module of a course as a swipeable pager of card fragments, reopening the learner's
 * last card and driving a seek bar whose secondary progress marks how far through the module they
 * have got. onCreate reads the course and module ids from application preferences and the display
 * flags from the launching Intent. It then loads the module's cards from the session manager and
 * wires the header, the popup menu and the page listeners. Swiping past the last card, the back
 * key and the header back button all lead to completeModule, which refreshes module thresholds and
 * completion records and then routes to the end-of-module dialog, a sync, or the course details
 * screen. Per-card reading time is buffered in two lists that saveState writes out on pause. Two
 * connectivity receivers react to network changes: one closes the screen when the course is
 * flagged as updated, and the other warns learners on randomized courses that their progress would
 * be lost.
 */
package com.telvero.ml.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.gson.JsonObject;
import com.telvero.ml.NameValueItem;
import com.telvero.ml.adapters.PopupWindowAdapter;
import com.telvero.ml.adapters2.ModulePagerAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.GaEventKeys;
import com.telvero.ml.common.IntentKeys;
import com.telvero.ml.customviews.SlideTransformer;
import com.telvero.ml.dbpojo.MessagePojo;
import com.telvero.ml.discussionforum.AddPostActivity;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ContentParser;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.pojo.AnalyticsPojo;
import com.telvero.ml.pojo.CardShareGroupListPojo;
import com.telvero.ml.pojo.CompletedCourseDetailspojo;
import com.telvero.ml.pojo.CourseDescriptionDetailPojo;
import com.telvero.ml.pojo.LearningHourBean;
import com.telvero.ml.pojo.PopupWindowPojo;
import com.telvero.ml.pojo.ReadTimeBean;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.CourseDatabase;
import com.telvero.ml.utils.CustomViewPager;
import com.telvero.ml.utils.EncryptedImageManager;
import com.telvero.ml.utils.MlearningUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

@SuppressLint({"ClickableViewAccessibility", "SimpleDateFormat"})
public final class ModulesActivity extends BaseActivity {
    // Same value as the literal 10000 checked in onActivityResult; only a result under this code
    // can advance a media card.
    final int requestCode = 10000;
    // Used as a card-position scrubber, not an audio control: its progress marks the shown card
    // and its secondary progress the furthest card reached, both on the 0–100 scale set by
    // restoreProgress.
    public SeekBar volumeBar;
    // These five flags come from Intent extras (default true) and are copied into every card
    // fragment's arguments; allowBack also decides in completeModule whether the end-of-module
    // dialog is shown.
    public boolean showHeader;
    public boolean allowBack;
    public boolean showNavigation;
    public boolean showTimer;
    public boolean showScore;
    public List<MessagePojo> cards;
    // Id of the card on screen, kept in step by onPageSelected, goToCard and resumeLastCard, and
    // used for bookmarks, notes, feedback and sharing.
    public int currentCardId;
    public Dialog redoDialog;
    public View headerView;
    public CustomViewPager cardsViewPager;
    public ModulePagerAdapter cardPagerAdapter;
    // Stays -1 until the pager reports its first page selection.
    public int currentPage = -1;
    public boolean bookmarked = false;
    public boolean ttsEnabled = false;
    public boolean activeCourse = true;
    // Static, so once showFeedbackOnce clears it the feedback screen no longer opens from here for
    // the rest of the process; this class never sets it back to true.
    public static boolean feedbackPending = true;
    ImageView shareButton;
    CheckBox soundCheckBox;
    // Static, so the value loaded by the latest onCreate is what every instance and callback sees.
    static String courseId;
    static int currentCardNumber;
    static int cardType;
    String courseCode;
    String courseType;
    String lastCardId;
    String moduleId;
    // Set only by shareCard from the assessment-card check; while true, swiping past the last card
    // does not complete the module.
    boolean sharingBlocked;
    PopupWindow popupWindow;
    int pendingPosition = 0;
    // Loaded from the "completed" preference in onCreate; "no" means the module is still in
    // progress, which enables the resume and completion paths.
    String completedStatus = "no";
    boolean completedFlag = false;
    boolean hasLocalProgress = false;
    String extraText = "";
    private BroadcastReceiver networkReceiver;
    private ImageView backButton;
    private Activity activity;
    private CardFragment currentFragment;
    private ActionBar actionBar;
    private boolean reloadPending = false;
    // completedCount and totalCards are refreshed from the database in restoreProgress; totalCards
    // stays 0 until then, which makes the progress scale 0.
    private Integer completedCount = 0;
    private Integer totalCards = 0;
    // Whole-number percent per card, set by updateProgressStep; a drag back by more than this
    // jumps straight to the matching card.
    private double progressStep = 0d;
    private int currentCardIndex = 0;
    // The furthest progress the seek bar may be dragged to; drags beyond it snap back here.
    private int secondaryProgress;
    private int lessonPoints = 0;
    public String courseName = "";
    private String lessonName = "";
    private String cardNumberText = "";
    private String fromActivity = "";
    private String cardPositionLabel = "";
    private boolean reviewToggled;
    private ArrayList<LearningHourBean> learningHours;
    private ArrayList<ReadTimeBean> readTimes;
    // Static application reference, reassigned in every onCreate.
    static MlearningApplication app;
    // Start of the current reading span; reset in onResume and moved forward each time
    // recordLearningTime closes a span.
    private long startTime;
    private long endTime;
    private static String lastModuleId;
    private static String courseTitle;
    private static String lessonSectionId;
    // Registered in onResume only for randomized courses and unregistered in onPause, so it is
    // active only while the screen is in front.
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.matches("android.net.conn.CONNECTIVITY_CHANGE")) {
                showNetworkDialog();
            }
        }
    };
    // Zero-based position of this module among the course's modules, from the lessonNo extra;
    // openCourseDetails(true) asks for the module after it.
    private int moduleIndex;
    private Dialog doNotPostDialog;
    private Toast toast;
    private PopupWindowAdapter popupAdapter;
    private int pendingCount = 0;
    // Order matters only for index 0, which updateBookmarkIcon treats as the bookmark entry;
    // clicks are otherwise matched by icon resource id.
    private List<PopupWindowPojo> popupItems = new ArrayList<PopupWindowPojo>();
    private String cardName;
    private int cardCount;
    // "Y" or "1" marks a randomized course, which turns on the back confirmation and the network
    // warning and turns off the settings popup; a missing extra becomes "N".
    private String randomizedAllowed = "";
    private ImageView settingButton;

    @Override
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as the context for dialogs and callbacks that need this Activity.
        activity = this;
        // Registered first so that a CONNECTED broadcast can close the screen through
        // checkCourseStatus; it is removed only in onDestroy.
        registerNetworkReceiver();
        // permitAll lifts StrictMode's disk and network checks for the main thread, where the
        // database calls below run.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.modules_activity);


        cardsViewPager = (CustomViewPager) findViewById(R.id.cards_view_pager);
        // Creates the empty read-time buffers before any card can record time into them.
        initLists();

        try {
            app = ((MlearningApplication) getApplication());
            app.getSessionManager().openWritableDatabase();
            MlearningApplication.pendingFlag = false;
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            
            // The header is inflated on its own and shown as the action bar's custom view; each
            // button gets its own HeaderClickListener, which dispatches on the view passed to its
            // constructor.
            headerView = getLayoutInflater().inflate(
                    R.layout.header_layout, null);
			backButton = (ImageView) headerView.findViewById(R.id.backprevimg);
			backButton.setOnClickListener(new HeaderClickListener(
					backButton, this));

            //find ids of views
            RelativeLayout headerLayout = (RelativeLayout) headerView.findViewById(R.id.header_layout);
            MlearningUtils.applyThemeColor(activity,headerLayout);

            ImageView feedbackButton = (ImageView) headerView.findViewById(R.id.feedbackmoduleimg);
            feedbackButton.setOnClickListener(new HeaderClickListener(feedbackButton, this));

            shareButton = (ImageView) headerView.findViewById(R.id.sharemoduleimg);
            shareButton.setOnClickListener(new HeaderClickListener(shareButton, this));

            soundCheckBox = (CheckBox) headerView.findViewById(R.id.soundmoduleimg);
            soundCheckBox
            .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Ignores isChecked: each change asks the current card's web view to toggle
					// text-to-speech, looking the fragment up by pager position converted to a
					// String.
					cardPagerAdapter.fragmentsByPosition.get(cardsViewPager.getCurrentItem() + "").webView.
					loadUrl("javascript:BotGameManager.switchTextToSpeech()");
					
				}
            });

            settingButton=(ImageView)headerView.findViewById(R.id.settingmoduleimg);
            settingButton.setOnClickListener(new HeaderClickListener(settingButton,this));

            //place header to action bar.
            actionBar.setCustomView(headerView);
            // Only the custom header is shown; the home icon and title were turned off above.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            // Color.parseColor throws on an empty or malformed THEME_COLOR, and then the bundled
            // purple is used instead.
            try {
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR"))));
            }
            catch (Exception e)
            {
                actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.darkish_purple)));
            }

            // Static fields read by onResume for the screen-view label and by the bookmark, note
            // and analytics actions.
            courseTitle = MlearningApplication.instance.getPreference("course_title");
            lessonSectionId = MlearningApplication.instance.getPreference("lesson_section_id");

            // The first three menu entries are always added, bookmarks first; the share entry is
            // added only when the forum or peer-updates feature is on.
            addPopupItem(getString(R.string.bookmarks),R.drawable.btn_bookmarks_purple);
            addPopupItem(getString(R.string.notes),R.drawable.btn_my_notes_small_p);
            addPopupItem(getString(R.string.feedback),R.drawable.r_e_v_i_e_w_dark);
            if(AppPreferences.getPrefInt("DISCUSSIONFORUM_STATUS")!=0||
            		AppPreferences.getPrefInt("PEER_UPDATES_STATUS")!=0){
           
            	addPopupItem(getString(R.string.share_menu),R.drawable.s_h_a_r_e_dark);
            }


            volumeBar = (SeekBar) findViewById(R.id.volume_bar);

            // The cast requires the seek bar thumb to be a shape drawable; the colour parse below
            // has no fallback, so an unparsable THEME_COLOR throws into the outer catch and skips
            // the rest of this setup.
            Drawable draw = volumeBar.getThumb();
            GradientDrawable shape = (GradientDrawable) draw;
            shape.setColor(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")));



            // Course and module ids are kept as Strings and parsed with Integer.valueOf or
            // parseInt wherever the session manager needs numbers; a non-numeric value throws at
            // that point.
            courseId = MlearningApplication.instance.getPreference("course_id");
            moduleId = MlearningApplication.instance.getPreference("lesson_section_id");
            courseCode = MlearningApplication.instance.getPreference("code");
            courseType = MlearningApplication.instance.getPreference("coursetype");

            // lessonPoints stays 0 when the preference is empty or invalid; updateModulesProgress
            // later overwrites it with the module's point sum.
            String myString = MlearningApplication.instance.getPreference("lessionPoints");
            if (AppHelper.isValidString(myString))
                lessonPoints = Integer.parseInt(myString);

            Intent intent = getIntent();
            if (intent != null) {
                if (intent.hasExtra(IntentKeys.lessonNo)) {
                    moduleIndex = intent.getIntExtra(IntentKeys.lessonNo, 0);
                }
                if (intent.hasExtra(IntentKeys.courseName)) {
                    courseName = intent.getStringExtra(IntentKeys.courseName);
                }
                if (intent.hasExtra(IntentKeys.lessonName)) {
                    lessonName = intent.getStringExtra(IntentKeys.lessonName);
                }
                // When the extra was stored as an int, getStringExtra returns null, so the int
                // form is read and turned into text.
                if (intent.hasExtra(IntentKeys.courseId)) {
                    cardNumberText = intent.getStringExtra(IntentKeys.courseId);
                    if (cardNumberText == null) {
                        cardNumberText = intent.getIntExtra(IntentKeys.courseId, 0) + "";
                    }
                }
                if (intent.hasExtra(IntentKeys.lessonId)) {
                    fromActivity = intent.getStringExtra(IntentKeys.lessonId);
                }
                if (intent.hasExtra("cardposition")) {
                    cardPositionLabel = intent.getStringExtra("cardposition");
                }

                // Every flag defaults to true when its extra is absent.
                showHeader = intent.getBooleanExtra(IntentKeys.showAssessmentAnalytics, true);
                allowBack = intent.getBooleanExtra(IntentKeys.showModuleAnalytics, true);
                showNavigation = intent.getBooleanExtra(IntentKeys.showCourseAnalytics, true);


                showTimer = intent.getBooleanExtra(IntentKeys.showRightAssessmentAnalytics, true);
                showScore = intent.getBooleanExtra(IntentKeys.assessmentRandomisation, true);
                randomizedAllowed = intent.getStringExtra("isRandomizedQuestionsAllowed");
                if(randomizedAllowed==null){
                	randomizedAllowed="N";
                }
            }


            TextView textView = (TextView) this.headerView.findViewById(R.id.title_layout);
            textView.setText(lessonName);


            // Both ids must parse as integers here; a failure skips the pager setup through the
            // outer catch.
            cards = app.getSessionManager().getLpItems(Integer.valueOf(courseId), Integer.valueOf(moduleId), courseCode, app, this);
            // Rebuilds cards through a TreeSet that compares card ids, before the count and pager
            // are set up, so every later index into cards refers to the rebuilt list.
            sortCardsUnique();

            // cardCount is compared with the adapter count in the scroll listener so that
            // completion fires only for this module's own last card.
            cardCount = cards.size();
            if (cardCount > 0)
                currentCardId = cards.get(0).getCardId();

            // One fragment per card, in card order, so pager position i shows cards.get(i); each
            // fragment gets the card, its position, the total and the five display flags.
            cardPagerAdapter = new ModulePagerAdapter(getSupportFragmentManager());
            for (int i = 0; i < cards.size(); i++) {
            	currentFragment = CardFragment.newInstance(this.activity);

                Bundle cardBundle = new Bundle();
                cardBundle.putSerializable(IntentKeys.cardData, cards.get(i));
                cardBundle.putSerializable(IntentKeys.noOfCards, cards.size());
                cardBundle.putSerializable(IntentKeys.cardPos, i);
                cardBundle.putSerializable(IntentKeys.showAssessmentAnalytics, showHeader);
                cardBundle.putSerializable(IntentKeys.showModuleAnalytics, allowBack);
                cardBundle.putSerializable(IntentKeys.showCourseAnalytics, showNavigation);
                cardBundle.putSerializable(IntentKeys.showRightAssessmentAnalytics, showTimer);
                cardBundle.putSerializable(IntentKeys.assessmentRandomisation, showScore);
                currentFragment.setArguments(cardBundle);

                cardPagerAdapter.addFragment(currentFragment);
            }
            cardsViewPager.setPageTransformer(true, new SlideTransformer());
            cardsViewPager.setAdapter(cardPagerAdapter);
            // Keeps two pages on each side alive, so neighbouring cards do not reload on every
            // swipe.
            cardsViewPager.setOffscreenPageLimit(2);


            // Remembered statically for the learning-hour records written by recordLearningTime.
            lastModuleId = moduleId;
            // Only an in-progress module reopens at the last card visited; otherwise the pager
            // stays on the first card and the seek bar is not restored.
            completedStatus = MlearningApplication.instance.getPreference("completed");
            if (completedStatus.equalsIgnoreCase("no")) {
                resumeLastCard();
            }

            // Shows the sound toggle only when the first shown card is a chat template; showCard
            // repeats this check on each jump.
            updateChatButton();


        } catch (Exception ex) {
            ex.printStackTrace();

        }
        // Registered outside the try block, so it is still set when card loading failed.
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Remembers the last position reported during the drag; the decision is taken only
            // when the finger lifts.
            int lastProgress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lastProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


                // Positions up to secondaryProgress are allowed. Example with 4 cards (scale 25,
                // step 25) and secondaryProgress 75: a drag to 20 is 55 below the limit, more than
                // one step, so progressToCardIndex(20) gives 1 and card index 0 is shown.
                if (lastProgress <= secondaryProgress) {
                    volumeBar.setProgress(lastProgress);
                    int diff = secondaryProgress - lastProgress;
                    // progressStep is recomputed from totalCards just before the comparison, so it
                    // reflects the latest restoreProgress.
                    updateProgressStep();
                    if (diff > progressStep) {
                        int cardId = progressToCardIndex(lastProgress);
                        // A drag to the very start gives index 0, which is raised to card 1 so
                        // that goToCard receives 0 rather than -1.
                        if (cardId == 0) {
                            cardId = 1;
                        }

                        currentCardIndex = cardId;
                        goToCard(cardId - 1);
                    } else {
                        // Within one step of the limit, the pager moves only when the rounded card
                        // differs from currentCardIndex; currentCardIndex itself is left unchanged
                        // on this path.
                        int otherCardId = progressToCardIndex(lastProgress);
                        if (otherCardId != currentCardIndex) {
                            goToCard(otherCardId - 1);
                        }
                    }
                } else {
                    // Drags past the furthest point reached snap back to it: with 4 cards and a
                    // limit of 75, a drag to 90 returns to 75, which maps to card 3, so index 2 is
                    // shown.
                    volumeBar.setProgress(secondaryProgress);
                    int cardId = progressToCardIndex(secondaryProgress);
                    currentCardIndex = cardId;
                    goToCard(cardId - 1);
                }
            }
        });


        // Only for a course with no completed items yet.
        if (!app.getSessionManager().hasCompletedItems(courseId)) {
            showCardToast();
        }


        cardsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            boolean wasAtLast = false;
            boolean triggered = false;

            // State 1 is ViewPager.SCROLL_STATE_DRAGGING; wasAtLast records that a drag began on
            // the last page and is cleared by any other state change.
            @Override
            public void onPageScrollStateChanged(int state) {
                int count = cardPagerAdapter.getCount() - 1;
                if (cardsViewPager.getCurrentItem() == count && state == 1) {
                    wasAtLast = true;
                } else {
                    wasAtLast = false;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int count = (cardPagerAdapter.getCount() - 1);
                // Dragging while on the last page means the learner is trying to swipe past the
                // end; triggered makes this fire at most once for the life of this listener.
                if (wasAtLast && position == count && (!triggered)) {
                    // Holds only when the adapter has exactly one page per loaded card.
                    if (count == (cardCount - 1)) {
                        {
                            if (!sharingBlocked) {
                                triggered = !(triggered);
                                completeModule(false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Positions beyond cardCount keep the previous currentCardId; the fragment is
                // looked up by position text and asked to load its card, and the null check covers
                // a position with no stored fragment.
                currentPage = position;
                if (position < cardCount)
                    currentCardId = cards.get(position).getCardId();
                currentFragment = cardPagerAdapter.fragmentsByPosition.get(position + "");
                if (currentFragment != null)
                    currentFragment.loadCurrentCard();
            }
        });

    }

    // Warns about lost progress only when the network is down and returns at once otherwise, so
    // every connectivity broadcast can call it.
    void showNetworkDialog() {
        if(AppHelper.isNetworkAvailable(activity)) {
            return;
        }

        final Dialog progressDialog = new Dialog(activity, R.style.ProgressDialogCustomTheme);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        progressDialog.setContentView(R.layout.dialog_custom);

        TextView textView=(TextView)progressDialog.findViewById(R.id.display_tv);
        textView.setText("Kindly ensure network connectivity. Once you left this course, your progress will be lost.");
        TextView continueButton=(TextView)progressDialog.findViewById(R.id.tv_ok);
        TextView cancelButton=(TextView)progressDialog.findViewById(R.id.cancel);

        cancelButton.setVisibility(View.GONE);

        // "Go Back" leaves the course: it clears the task down to MainDrawerActivity with the
        // explore list and finishes this screen.
        continueButton.setText("Go Back");

        progressDialog.setCancelable(false);

        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText("OK");


        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                progressDialog.cancel();
                Intent mIntent = new Intent(activity, MainDrawerActivity.class);
                mIntent.putExtra("explorelist",true);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
                MlearningApplication.pendingFlag = false;
                MlearningApplication.connectedFlag = true;
                finish();

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK closes the dialog only once the network is back; otherwise showNetworkDialog
                // runs again and puts up a fresh dialog.
                if(AppHelper.isNetworkAvailable(activity)) {


                    progressDialog.cancel();

                }else{

                    showNetworkDialog();
                }

            }
        });


        progressDialog.show();


    }
    // Asks before leaving a randomized course; a course whose type is "completed" skips the
    // question and goes straight to completeModule(true).
    void showBackConfirmation() {
        if (courseType.equalsIgnoreCase("completed")) {
            completeModule(true);
            return;
        }

        final Dialog progressDialog = new Dialog(activity, R.style.ProgressDialogCustomTheme);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_custom);
        TextView textView=(TextView)progressDialog.findViewById(R.id.display_tv);
        textView.setText("If you press back button, your progress will be lost.");

        TextView continueButton=(TextView)progressDialog.findViewById(R.id.tv_ok);
        TextView cancelButton=(TextView)progressDialog.findViewById(R.id.cancel);

        cancelButton.setVisibility(View.GONE);

        continueButton.setText("Go Back");

        progressDialog.setCancelable(false);

        cancelButton.setVisibility(View.VISIBLE);


        // Confirming runs completeModule(true), which for an unfinished course returns to the
        // course details without the end dialog; the other button only closes the dialog and keeps
        // the learner on the card.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                progressDialog.cancel();
                completeModule(true);

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                progressDialog.cancel();

            }
        });


        progressDialog.show();


    }
    // Uses the pager's current item as an index into cards, so it needs a non-empty card list; the
    // sound toggle is visible only for cards whose answer type is "template_chat".
    void updateChatButton(){
    	MessagePojo card=cards.get(cardsViewPager.getCurrentItem());
    	app.getSessionManager().isAssessmentCard(card.getCardId(), Integer.parseInt(moduleId), Integer.parseInt(courseId));
    	String type=app.getSessionManager().getAnswerType( card.getCardId(),Integer.parseInt(moduleId), Integer.parseInt(courseId));
    	if("template_chat".equals(type)){
    		soundCheckBox.setVisibility(View.VISIBLE);
    	}
    	else{
    		soundCheckBox.setVisibility(View.GONE);
    	}
    }

    @Override
    protected void onResume() {
        // Restarting the reading clock here means time spent away from the screen is not counted
        // in the next learning-hour record.
        startTime = currentTimeMillis();
        MlearningApplication.getInstance().trackScreenView(GaEventKeys.inAppContentLabel+"-" + lessonSectionId + "(" +courseTitle+")");
        super.onResume();
        // While a sync is pending, the redo dialog appears every time the screen returns to the
        // front.
        if (MlearningApplication.syncFlag) {
            showRedoDialog();
        }

        // Paired with the unregister in onPause.
        if(randomizedAllowed.equalsIgnoreCase("Y")||randomizedAllowed.equalsIgnoreCase("1")){
            registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }

    }

    // Sets the icon of popupItems[0] from whether the current card has a bookmark;
    // onPopupItemClicked reads this icon to choose between adding and removing, so it runs before
    // the popup opens, as the settings button does.
    public void updateBookmarkIcon() {
        if (app.getSessionManager().countBookmarkForCard(Integer.parseInt(courseId), currentCardId) > 0) {
        	PopupWindowPojo pojo=popupItems.get(0);
        	pojo.setmImageResourseID(R.drawable.btn_bookmarks);
        	popupItems.remove(0);
        	popupItems.add(0, pojo);
            bookmarked = true;
        } else {
        	PopupWindowPojo pojo=popupItems.get(0);
        	pojo.setmImageResourseID(R.drawable.btn_bookmarks_purple);
        	popupItems.remove(0);
        	popupItems.add(0, pojo);
            bookmarked = false;
        }
    }

   

    @Override
    public void onBackPressed() {

        // For randomized courses the key asks for confirmation; otherwise a hidden action bar is
        // shown again together with the seek bar first, and only a later press leaves through
        // completeModule(true).
        if (randomizedAllowed.equalsIgnoreCase("Y")||randomizedAllowed.equalsIgnoreCase("1")) {
            showBackConfirmation();
            return;
        }


        if (!actionBar.isShowing()) {
            actionBar.show();
            volumeBar.setVisibility(View.VISIBLE);

        } else {
            completeModule(true);
        }

    }
    // Returns the percent one card is worth, rounded to two decimals with US symbols so
    // parseDouble accepts the text: "3" gives 33.33, "7" gives 14.29 and "0" gives 0. A
    // non-numeric input throws NumberFormatException.
    public double computeProgressScale(String totals) {
        double total = Float.parseFloat(totals);
        if(total==0){
            return 0;
        }
        double num = 100.0 / total;

        DecimalFormat newFormat = new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US));
        String value = newFormat.format(num);
        AppPreferences.logInfo("return progress", ""+num);

        return Double.parseDouble(value);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // networkReceiver is the receiver registered in onCreate; connectivityReceiver is handled
        // in onPause.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a child screen started with this request code and returning progress 100 moves on,
        // and the current fragment advances only when its template is "media".
        if (requestCode == 10000) {
            if (resultCode == Activity.RESULT_OK) {
                int progress = data.getIntExtra("progress", 0);
                if (progress == 100) {
                    CardFragment frag = cardPagerAdapter.fragmentsByPosition.get(cardsViewPager.getCurrentItem() + "");
                    if(frag!=null){
                        if(frag.templateName!=null){
                            if (frag.templateName.equalsIgnoreCase("media")){
                                frag.advanceCard(frag.currentLesson.getCardId().intValue(), false);
                            }
                        }

                    }
                }
            }
        }
    }

    public void completeModule(boolean showProgressOnly) {
    	MlearningApplication.connectedFlag = true;

    	// Nothing happens while a sync is pending (syncFlag); onResume shows the redo dialog in
    	// that state instead.
    	if (!MlearningApplication.syncFlag) {
            // This comparison is case-sensitive, unlike the check in onCreate; any other status
            // goes straight to the course details.
            if ("no".equals(completedStatus)) {
                try {
                    // Returns whether the whole course now counts as completed, after refreshing
                    // the below-threshold marks for this module.
                    completedFlag = markModulesCompleted(courseId, new String[]{moduleId});

                    if (!completedFlag) {
                        new CourseDatabase(this).openWritableDatabase();
                        // Course not finished: the back paths pass true and return to the course
                        // details; a swipe past the end passes false and, when allowBack is set,
                        // saves reading time and shows the end-of-module score dialog, otherwise
                        // asks the details screen to open the next module.
                        if (showProgressOnly) {
                            openCourseDetails(false);
                        } else {
                            if (allowBack) {
                                saveState();
                                showEndModuleDialog();
                            } else {
                                openCourseDetails(true);
                            }
                        }
                    } else {
                        // Course finished: when the fragment reports the lesson is not yet done,
                        // the access time is recorded and the code either syncs (online, unless a
                        // reload is pending) or runs the offline redo check; currentFragment must
                        // be set by then.
                        hasLocalProgress = currentFragment.isLessonDone(Integer.parseInt(courseId));
                        if(!hasLocalProgress) {
                            try {
                                recordCourseAccess(courseId);
                                if (AppHelper.isNetworkAvailable(this)) {
                                    if(!reloadPending) currentFragment.startSync();
                                } else {
                                    currentFragment.checkModuleRedo();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        else{
                            openCourseDetails(false);
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                openCourseDetails(false);
            }



        }

    }

    // Sets and returns the completedFlag field; if an exception is thrown before the count, the
    // field keeps its previous value and that value is returned.
    @SuppressLint("SimpleDateFormat")
    private boolean markModulesCompleted(String courseId, String[] moduleIds) {

        try {
            app.getSessionManager().openWritableDatabase();
            updateModulesProgress(moduleIds);
            completedFlag = app.getSessionManager().countCompletedCourses(Integer.parseInt(courseId)) > 0;
            // A finished course gets a completed-course record stamped with the current UTC time;
            // if formatting fails, the time is stored as an empty string.
            if (completedFlag) {
                String utcTime = "";
                Calendar calendar = Calendar.getInstance();
                try {
                    SimpleDateFormat utcFormat = AppHelper.getUtcDateFormat();
                    Date utcDate = calendar.getTime();
                    String value = utcFormat.format(utcDate).toString();
                    utcTime = value;
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
                CompletedCourseDetailspojo pojo = new CompletedCourseDetailspojo();
                pojo.setCourseid(ModulesActivity.courseId);
                pojo.setCoursecode(this.courseCode);
                pojo.setCompletedon(utcTime);

                CourseDatabase db = null;
                try {
                    db = new CourseDatabase(getApplicationContext());
                    db.openWritableDatabase();
                    CourseDescriptionDetailPojo courseDescriptionDetailPojo = db.getCourseDetail(Integer.valueOf(ModulesActivity.courseId));
                    if (courseDescriptionDetailPojo != null) {
                        pojo.setCoursetitle(courseDescriptionDetailPojo.getCourse_title());
                        pojo.setCourse_image(courseDescriptionDetailPojo.getCourse_image());
                        pojo.setCourse_image_full(courseDescriptionDetailPojo.getCourse_image_full());
                        // Points earned is stored as "100" whenever the course details are found;
                        // without them the record is saved with only the id, code and time.
                        pojo.setPointsearnedoutof("100");
                    }
                    db.saveCompletedCourse(pojo);
                } catch (Exception ex) {
                    ex.printStackTrace();

                } finally {
                    // finishTransaction runs even when the save fails.
                    if (db != null) db.finishTransaction();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return completedFlag;
    }

    // Deletes the stored images under the course's document path first, then either just finishes
    // (course type "completed") or rebuilds the course detail pojo with bookmark and note counts
    // and opens CourseDetailsActvity.
    public void openCourseDetails(boolean goToNext) {


        EncryptedImageManager.deleteImages(AppPreferences.getDocumentPath(activity, courseCode));

        if ("completed".equals(courseType)) {
            finish();
        } else {
            CourseDescriptionDetailPojo pojo = new CourseDescriptionDetailPojo();

            CourseDatabase database = new CourseDatabase(this);
            database.openWritableDatabase();

            // getCourseDetail must find a course for this id; its result replaces the empty pojo
            // created above.
            pojo = database.getCourseDetail(Integer.valueOf(courseId));
            pojo.setTotal_bookmarks("" + database.getBookmarkCount(Integer.parseInt(courseId)));
            pojo.setTotal_notes("" + database.getNotesCount(Integer.parseInt(courseId)));
            pojo.setIsRandomizedQuestionsAllowed(randomizedAllowed);
            database.finishTransaction();


            Bundle bundle = new Bundle();
            bundle.putInt("childType", 0);
            // LaunchNextModule carries moduleIndex + 1, so with moduleIndex 2 the details screen
            // is told 3.
            if (goToNext) {
                bundle.putInt("LaunchNextModule", (moduleIndex + 1));
            }
            bundle.putString("Course_type", this.courseType);
            bundle.putInt("course_id", Integer.parseInt(ModulesActivity.courseId));
            bundle.putString("from_activity", "from_courselist_activity");
            bundle.putSerializable(AppHelper.courseDetailRequestKey, pojo);


            Intent intent = new Intent(this, CourseDetailsActvity.class);

            // CLEAR_TOP with NEW_TASK brings up the details screen and clears the activities above
            // it; this screen finishes right after.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.putExtras(bundle);
            startActivity(intent);


            finish();
        }
    }

    // Only modules whose progress is complete are checked. The threshold is a percentage of the
    // module's total points in integer arithmetic: 30 points at 50% give 15, and 25 points at 50%
    // give 12. A module scoring below it is marked for redo and otherwise unmarked; a threshold of
    // 0 leaves the mark untouched.
    private void updateModulesProgress(String[] moduleIds) {

        for (int i = 0; i < moduleIds.length; i++) {
            String moduleId = moduleIds[i];
            if (app.getSessionManager().isProgressComplete(courseId, moduleId)) {
                String myString = app.getSessionManager().getThresholdValue(courseId + "", moduleId + "");

                int cardThreshold = 0;
                if (AppHelper.isValidString(myString)) {
                    cardThreshold = Integer.parseInt(myString);
                }

                int progress = app.getSessionManager().getCompletedPoints(courseId + "", moduleId + "");

                // lessonPoints is overwritten here with the module's point sum.
                lessonPoints = app.getSessionManager().sumItemPoints(Integer.parseInt(courseId), Integer.parseInt(moduleId));
                int threshold = Math.round(lessonPoints * cardThreshold / 100);

                if (threshold > 0) {
                    if (progress < threshold) {
                        app.getSessionManager().markBelowThreshold(courseId + "", moduleId + "");
                    } else {
                        app.getSessionManager().clearBelowThreshold(courseId + "", moduleId + "");
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (connectivityReceiver != null) {
            try
            {
                unregisterReceiver(connectivityReceiver);
            }
            catch (Exception ex)
            {
                // the receiver is only registered for randomized courses
            }
        }
        if(toast != null){
            toast.cancel(); //Removing the toast when view changes.
        }
        // Writes buffered reading time each time the screen leaves the front.
        saveState();

    }


    // Inserts the learning hours and read times, then starts fresh lists so the same entries are
    // not written again; if a write throws, initLists is skipped and the entries stay for the next
    // call.
    public void saveState() {
        try {
            app.getSessionManager().openWritableDatabase();
            app.getSessionManager().insertLearningHours(learningHours);
            app.getSessionManager().updateReadTime(readTimes);
            initLists();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addPopupItem(String title, int drawableId) {
        PopupWindowPojo sample_popupwindow_pojo = new PopupWindowPojo();
        sample_popupwindow_pojo.setmImageResourseID(drawableId);
        sample_popupwindow_pojo.setmTitle(title);
        popupItems.add(sample_popupwindow_pojo);
    }
    // A new adapter over popupItems is built each time the menu opens, so icon changes made by
    // updateBookmarkIcon show up; the window is as wide as its content measured without limits.
    private void showPopupMenu(View v) {
        LayoutInflater layoutInflater
                = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popupwindow, null);
        final ListView popupWindowItemList = (ListView) popupView.findViewById(R.id.popupList);

        popupAdapter = new PopupWindowAdapter(ModulesActivity.this, R.layout.popupwindow_listitem, popupItems);
        popupWindowItemList.setAdapter(popupAdapter);


        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = popupView.getMeasuredWidth();
        popupWindow = new PopupWindow(popupView, width, WindowManager.LayoutParams.WRAP_CONTENT);


        // Gives the window a background so that touches outside it dismiss it; it opens 20 px to
        // the right, below the anchor.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(v, 20, 0);
    }
    // Converts a seek-bar percent into a 1-based card number, rounding up on any fraction in the
    // first two decimals. With 3 cards (scale 33.33), 50 gives 1.50015 with fraction "50", so 2;
    // 66 gives 1.98, so 2; 0 gives 0. A fraction below .01 is ignored, so 25 with 4 cards gives
    // exactly 1.
    public int progressToCardIndex(int progress) {
        String value = String.valueOf(progress / computeProgressScale("" + totalCards));
        String[] values = value.split("\\.");


        if (values.length > 1) {
            String numberString = values[1];
            if (values[1].length() > 2) {
                numberString = values[1].substring(0, 2);
            }

            int something = Integer.parseInt(numberString);
            int number = Integer.parseInt(values[0]);
            if (something > 0) {
                return number + 1;
            } else {
                return number;
            }
        }

        // When the text has no decimal point, as for Infinity or NaN when totalCards is 0, the
        // result is 0.
        return 0;
    }


    public void updateProgressStep() {
        try {
            int totalCount = totalCards;
            // Integer division: 3 cards give 33 and 4 give 25; with 0 cards the
            // ArithmeticException is caught and the old step is kept.
            progressStep = 100 / totalCount;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    // stepCount is the 1-based position of the card being shown. With 4 cards, 2 completed and
    // stepCount 3, the scale is 25, so the secondary bar is 50 and the primary bar 75.
    public void restoreProgress(int stepCount) {
        completedCount = app.getSessionManager().countCompletedLpItems(Integer.valueOf(courseId), Integer.valueOf(moduleId));
        totalCards = app.getSessionManager().countLpItemsByParent(Integer.valueOf(courseId), Integer.valueOf(moduleId));

        int secondary = 0;
        int progress = 0;
        try {

            if (completedCount.intValue() != totalCards.intValue()) {
                secondary = (int) (computeProgressScale("" + totalCards) * completedCount.intValue());
                progress = (int) (computeProgressScale("" + totalCards) * stepCount);
            } else {
                // every card of the module has been visited
                secondary = 100;
                // When the module's progress is complete, the primary bar follows stepCount while
                // the secondary stays at 100.
                progress = 100;
                if (app.getSessionManager().isProgressComplete(courseId, moduleId)) {
                    progress = (int) (computeProgressScale("" + totalCards) * stepCount);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // On any failure the bars are set to whatever was computed so far, 0 by default.
            Toast.makeText(activity, getString(R.string.wrong_msg), Toast.LENGTH_SHORT).show();
        }
        // Decremented after the bars are computed, so it does not affect them.
        completedCount--;
        volumeBar.setProgress(progress);
        volumeBar.setSecondaryProgress(secondary);
        // Remembered as the drag limit for the seek bar listener.
        secondaryProgress = secondary;
    }
    // Builds a long-duration toast from R.layout.toast at the top right, 75 px down, and keeps it
    // in toast so onPause can cancel it; tapping its view opens the feedback screen.
    public void showCardToast() {

        LayoutInflater inflater = getLayoutInflater();
        getWindowManager().getDefaultDisplay();
        View view = inflater.inflate(R.layout.toast, null);
        for (int i = 0; i < 2; i++) {
            toast = new Toast(getApplicationContext());
            toast.setView(view);
            toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 75);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 openFeedback();
				
			}
		});


    }
    // Opens FeedbackDialogActivity for the current course, module and card, passing all three as
    // Strings; any exception, including a non-numeric course id, is caught and printed.
    public void openFeedback() {
        try {
            app.getSessionManager().openWritableDatabase();
            app.getSessionManager().countReviewPending(Integer.valueOf(courseId));
            Intent i = new Intent(this, FeedbackDialogActivity.class);

            i.putExtra("course_id",  courseId);
            i.putExtra("Module_id", moduleId);
            i.putExtra("card_id", String.valueOf(currentCardId));
            startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    // Indexes outside 0..cards.size()-1 are ignored. A valid jump updates the static 1-based card
    // number and the card type, saves the card as the course's last item so that resumeLastCard
    // reopens it, then shows it.
    public void goToCard(int index) {
        if (index >= 0 && index <= (cards.size() - 1)) {
            MessagePojo card = cards.get(index);
            cardType = card.getCardType();
            currentCardNumber = index + 1;
            cardName = card.getCardName();
            currentCardId = card.getCardId();

            app.getSessionManager().updateLastItem(courseId, currentCardId + "");

            if (ttsEnabled) {
                ttsEnabled = true;
            }
            showCard(index);
        }
    }

    // Actions are chosen by the item's icon resource id, not its position. Toggling a bookmark
    // swaps the icon, moves the item to the top, refreshes the adapter and adds or deletes the
    // current card's bookmark, leaving the popup open; the note, review and share entries close it
    // after starting their action.
    public void onPopupItemClicked(int position) {


        try {
        	      	
        	PopupWindowPojo pojo=popupItems.get(position);
        	
        	if (R.drawable.btn_bookmarks_purple == pojo.getmImageResourseID()) {//add bookmark
        		pojo.setmImageResourseID(R.drawable.btn_bookmarks);
        		popupItems.remove(position);
        		popupItems.add(0, pojo);
        		
            popupAdapter.updateItems(popupItems);
        	
            // Looks up the current card among the loaded cards and stores its notebook description
            // with the bookmark; nothing is written if currentCardId is not among them.
            for (int i = 0; i < cards.size(); i++) {
                MessagePojo card = cards.get(i);
                if (card.getCardId() == (currentCardId)) {
                    String description = app.getSessionManager()
                            .getNotebookDescription(Integer.valueOf(courseId), card.getCardId());
                    app.getSessionManager().insertBookmark(Integer.parseInt(courseId),
                            lessonSectionId, card.getCardId(), description, moduleId);

                }
            }
            
        	}//remove bookmark
        	else if(pojo.getmImageResourseID()==R.drawable.btn_bookmarks)
        	{
        		
        		pojo.setmImageResourseID(R.drawable.btn_bookmarks_purple);
        		popupItems.remove(position);
        		popupItems.add(0, pojo);
        		popupAdapter.updateItems(popupItems);
        		
                
                for (int i = 0; i < cards.size(); i++) {
                    MessagePojo card = cards.get(i);
                    if (card.getCardId() == (currentCardId)) {

                        app.getSessionManager().deleteBookmark(card.getCardId());

                    }
                }
                
                
            
        	} else if (R.drawable.btn_annot_note == pojo.getmImageResourseID() || R.drawable.btn_my_notes_small_p == pojo.getmImageResourseID()) {
        		int courseIdd = Integer.parseInt(courseId);
        		Intent intent = new Intent(this, MakeANoteActivity.class);
        		intent.putExtra("lesson_name", lessonSectionId);
        		intent.putExtra("course_id", "" + courseIdd);
        		intent.putExtra("Card_no", "" + currentCardId);
        		intent.putExtra("Module_id", moduleId);
        		intent.putExtra("coursetype", courseType);
        		intent.putExtra("Previous_activity", "ModulesActivity");
        		startActivity(intent);
        		overridePendingTransition(R.anim.rotate_rightin, R.anim.rotate_rightout);
        		popupWindow.dismiss();
        		
			}
            else if(R.drawable.r_e_v_i_e_w_dark == pojo.getmImageResourseID()) {
                 showFeedbackOnce();
                     overridePendingTransition(R.anim.rotate_rightin, R.anim.rotate_rightout);
                  popupWindow.dismiss();

            } else if(R.drawable.s_h_a_r_e_dark == pojo.getmImageResourseID()) {
            	shareCard();
                overridePendingTransition(R.anim.rotate_rightin, R.anim.rotate_rightout);
                popupWindow.dismiss();

            }

        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    // Each option appears only when its feature status preference is exactly 1.
    public void showShareDialog() {

        final Dialog shareDialog=new Dialog(this);
		 shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 shareDialog.setContentView(R.layout.share_dialog_layout);
		 RelativeLayout textLayout=(RelativeLayout)shareDialog.findViewById(R.id.top_bar_dialog);
        MlearningUtils.applyThemeColor(activity, textLayout);
		 final TextView sharetoForum=(TextView)shareDialog.findViewById(R.id.share_to_forum);
		 final TextView  recomendedToPeer=(TextView)shareDialog.findViewById(R.id.recomended_to_peer);
		 if(AppPreferences.getPrefInt("DISCUSSIONFORUM_STATUS")==1){
			 sharetoForum.setVisibility(View.VISIBLE);
		   }else{
			   sharetoForum.setVisibility(View.GONE);
		   }
		 if(AppPreferences.getPrefInt("PEER_UPDATES_STATUS")==1){
             recomendedToPeer.setVisibility(View.VISIBLE);
		   }else{
			 recomendedToPeer.setVisibility(View.GONE);
		   }


		
		 sharetoForum.setOnClickListener(new View.OnClickListener() {
			 
			 @Override
			 public void onClick(View v) {
				 sharetoForum.setBackgroundColor(getResources().getColor(R.color.course_module_green));
                 sharetoForum.setTextColor(getResources().getColor(R.color.white_two));
				 MlearningApplication.getInstance().trackEvent(GaEventKeys.addForumPostEvent, GaEventKeys.addCardPostKey);
				 
                 // Posting to the forum needs the network; without it a toast is shown and the
                 // dialog still closes.
                 if(AppHelper.isNetworkAvailable(getApplicationContext())){
                    Intent mIntent=new Intent(getApplicationContext(),AddPostActivity.class);
                 mIntent.putExtra("ACTIVITY_MODE","mode_add_post");
                 mIntent.putExtra("from_activity","fromCard");
                 mIntent.putExtra("course_name", courseName );
                 mIntent.putExtra("lesson_name", lessonName);
                 mIntent.putExtra("course_id",courseId);
                 mIntent.putExtra("Module_id", moduleId);
                 mIntent.putExtra("Card_no", "" + currentCardId);
                 startActivity(mIntent);

                 }
                 else {
                     Toast.makeText(getApplicationContext(), activity.getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();
                 }
                 
			     shareDialog.dismiss();

			 }
		 });
		 
		 recomendedToPeer.setOnClickListener(new View.OnClickListener() {
			 
			 @Override
			 public void onClick(View v) {
				 recomendedToPeer.setBackgroundColor(getResources().getColor(R.color.course_module_green));
                 recomendedToPeer.setTextColor(getResources().getColor(R.color.white_two));
				 // Highlights the choice, then fetches the group before any member list is shown.
				 shareCardToGroup(courseId, moduleId, currentCardId);
				 shareDialog.dismiss();
				 
			 }
		 });
		 
		 

		 shareDialog.show();
		
		
		
	}

    // Fetches the course's group members; the progress dialog is hidden on both response and
    // failure. A successful body must contain "Success"; a "private" course visibility stops with
    // a toast, otherwise a non-empty member list opens CardShareActivity with the course, module
    // and card ids. Other outcomes, such as an unsuccessful HTTP status, show nothing.
    protected void shareCardToGroup(final String courseId2, final String moduleId2,
			final int currentCardId2) {
		if (AppHelper.isNetworkAvailable(activity)) {
			AppPreferences.showProgressDialog(activity, "");
			Retrofit retrofit = RetrofitClient.createRetrofit();
			ApiInterface api = retrofit.create(ApiInterface.class);
			Call<JsonObject> call = api.getDataCommon(ApiConstants.groupMembersUrl+courseId2);
			// Enqueues a clone of the call; on Android, Retrofit delivers these callbacks on the
			// main thread, so they can touch views.
			call.clone().enqueue(new Callback<JsonObject>() {

				@Override
				public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
					AppPreferences.hideProgressDialog(activity);
					if(response!=null&&response.isSuccessful()){
						String jsonresponse = response.body().toString();
						jsonresponse=StringUtils.trimmed(jsonresponse);
						if(jsonresponse.contains("Success")){
							try {
								JSONObject json = new JSONObject(jsonresponse);
								if (json!=null&&json.has("course_visibility")) {
									String course_visibility=json.getString("course_visibility");
									if(AppHelper.isValidString(course_visibility)){
										if(course_visibility.equalsIgnoreCase("private")){
											Toast.makeText(ModulesActivity.this, ModulesActivity.this.getString(R.string.course_private_donot_shared) , Toast.LENGTH_SHORT).show();
										}else{
											ArrayList<CardShareGroupListPojo>data=new ArrayList<CardShareGroupListPojo>();
											data=ContentParser.parseGroupMembers(jsonresponse);
											if(data!=null&&data.size()>0){
											Intent intent = new Intent(getApplicationContext(),CardShareActivity.class);
											Bundle bundle=new Bundle();
											bundle.putSerializable("pojo_data", data);
											intent.putExtras(bundle);
											intent.putExtra("course_id",courseId2);
											intent.putExtra("Module_id",moduleId2);
											intent.putExtra("card_id",String.valueOf(currentCardId2));
											AppPreferences.logInfo("card share ", currentCardId2+moduleId2+courseId2);
											startActivity(intent);
						
											}else{
												Toast.makeText(ModulesActivity.this, ModulesActivity.this.getString(R.string.group_member_not_available) , Toast.LENGTH_SHORT).show();
												}
											}
										}
									}
								
							} catch (Exception ex) {
								ex.printStackTrace();
				
							}
			
						}
					}
				}
				@Override
				public void onFailure(Call<JsonObject> call, Throwable t) {
					AppPreferences.hideProgressDialog(activity);
					// The failure is classified and mapped to a message; an empty message falls
					// back to something_wrong_msg.
					String errorMessage = ErrorMessages.getErrorMessage(ExceptionTypeResolver.classifyException(t, activity),
		    				   MlearningApplication.getInstance());
		    			if (!"".equals(errorMessage)) {
		    			    if(errorMessage.equalsIgnoreCase("sockettimeout") || errorMessage.equalsIgnoreCase("connecttimeout")){
		    				AppHelper. showErrorDialog(activity, errorMessage);
		    			    }
		    			    else{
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

    // The dialog cannot be cancelled, so the learner must pick one of the four options, which
    // share one RedoDialogClickListener that dispatches on view id.
    public void showRedoDialog() {
        redoDialog=new Dialog(this);
		 redoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 redoDialog.setContentView(R.layout.redo_dialog_layout);
		 View textLayout=redoDialog.findViewById(R.id.top_bar_dialog);
        MlearningUtils.applyThemeColor(activity,textLayout);
		 
	     final LinearLayout redoModuleTextView=(LinearLayout)redoDialog.findViewById(R.id.redo_modules_layout);
        MlearningUtils.applyThemeColor(activity,redoModuleTextView);
	     final LinearLayout redoCourse=(LinearLayout)redoDialog.findViewById(R.id.redo_course_layout);
        MlearningUtils.applyThemeColor(activity,redoCourse);
	     final LinearLayout  publicPosts=(LinearLayout)redoDialog.findViewById(R.id.public_post_layout);
        MlearningUtils.applyThemeColor(activity,publicPosts);
	     final LinearLayout doNotPost=(LinearLayout)redoDialog.findViewById(R.id.donot_post_layout);
	    
	  
        MlearningUtils.applyThemeColor(activity, doNotPost);
		 
		 redoModuleTextView.setOnClickListener(new RedoDialogClickListener());
		 doNotPost.setOnClickListener(new RedoDialogClickListener());
		 publicPosts.setOnClickListener(new RedoDialogClickListener());
		 redoCourse.setOnClickListener(new RedoDialogClickListener());
		 
		 redoDialog.setCanceledOnTouchOutside(false);
		  redoDialog.setCancelable(false);
		  redoDialog.show();
		
	 
	 }
    // "Yes" resets the course points, reports the status when online, clears the pending sync,
    // closes both dialogs and returns to the course details; "No" closes only this confirmation
    // and leaves the redo dialog open.
    public void showDoNotPostDialog() {
    	
	        doNotPostDialog=new Dialog(this);
			doNotPostDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			doNotPostDialog.setContentView(R.layout.do_not_post_dialog);
			View textLayout=doNotPostDialog.findViewById(R.id.top_bar_dialog);
            MlearningUtils.applyThemeColor(activity,textLayout);
			
			
			TextView yesTextView=(TextView)doNotPostDialog.findViewById(R.id.btnyes);
			
        	
			TextView noTextView=(TextView)doNotPostDialog.findViewById(R.id.btnno);
			
			 yesTextView.setOnClickListener(new View.OnClickListener() {
				 
				 @Override
				 public void onClick(View v) {
					 app.getSessionManager().resetCoursePoints("" + courseId);
					 if (AppHelper.isNetworkAvailable(ModulesActivity.this)) {
						 submitCourseStatus();
					 } 
					 MlearningApplication.syncFlag = false;
					 doNotPostDialog.dismiss();
					 redoDialog.dismiss();
					 openCourseDetails(false);
					 
				 }
			 });
			 
			 noTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doNotPostDialog.dismiss();
					
				}
			});
			doNotPostDialog.setCanceledOnTouchOutside(false);
		 doNotPostDialog.show();
		
		
		
	}
    // The course code fills the {0} placeholder of the URL pattern through MessageFormat; only
    // failures are shown to the user, and a successful body is read but its content is not acted
    // on.
    public void submitCourseStatus() {
        String passCourseScoreKey = ApiConstants.hideCourseScoreUrl;
        try {
            if (AppHelper.isNetworkAvailable(activity)) {
                String passCourseScoreUrl = MessageFormat.format(passCourseScoreKey, courseCode);
                Retrofit retrofit = RetrofitClient.createRetrofit();
                ApiInterface api = retrofit.create(ApiInterface.class);
                Call<JsonObject> call = api.getDataCommon(passCourseScoreUrl);
                call.clone().enqueue(new Callback<JsonObject>() {

                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response != null && response.isSuccessful()) {
                            String jsonresponse = response.body().toString();
                            jsonresponse = StringUtils.trimmed(jsonresponse);
                            AppHelper.isValidString(jsonresponse);

                        }

                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        String errorMessage = ErrorMessages.getErrorMessage(ExceptionTypeResolver.classifyException(t, activity),
                                MlearningApplication.getInstance());
                        if (!"".equals(errorMessage)) {
                            AppHelper.showErrorDialog(activity, errorMessage);
                        } else {
                            AppHelper.showErrorDialog(activity, getString(R.string.something_wrong_msg));
                        }
                    }

                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Called from onCreate and after each successful save.
    private void initLists() {
        //Reinitializing the lists.
        learningHours = new ArrayList<LearningHourBean>();
        readTimes = new ArrayList<ReadTimeBean>();

    }


    // Closes the reading span that began at startTime and opens the next: a card recorded at 12
    // 000 ms after a span start of 5 000 ms gets 7 000 ms in its read-time entry. Both entries
    // wait in memory until saveState.
    public void recordLearningTime(String cardId) {
        endTime = currentTimeMillis();
        long timeSpent = endTime - startTime;
        LearningHourBean bean = new LearningHourBean();
        bean.setCourseCode(courseCode);
        bean.setCourseId(courseId);
        bean.setModuleId(lastModuleId);
        bean.setLpItemId(cardId);
        bean.setStartTime(startTime + "");
        bean.setEndTime(endTime + "");
        learningHours.add(bean);
        readTimes.add(new ReadTimeBean(courseId, cardId, timeSpent));
        // Spans are contiguous: the next card's time starts where this one ends.
        startTime = endTime;
        endTime = 0L;
    }

    private long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    // Only cards with trackReadTime 1 close a span, so time spent on other cards is added to the
    // next tracked card's span.
    public void onCardLoaded(MessagePojo pojo) {
        if (pojo.getTrackReadTime() == 1) {
            recordLearningTime(pojo.getCardId() + "");
        }
    }

    // Deletes the course images, flips reviewToggled and opens WriteReviewActivity with its back
    // button hidden; this screen stays open underneath.
    public void openWriteReview() {
        EncryptedImageManager.deleteImages(AppPreferences.getDocumentPath(activity, courseCode));

        reviewToggled = !(reviewToggled);
        Intent intent = new Intent(this, WriteReviewActivity.class);
        intent.putExtra("course_code", courseCode);
        intent.putExtra("hide_back_button", true);
        intent.putExtra("course_id", "" + courseId);
        intent.putExtra("from_review", "coursedetails");
        startActivity(intent);

    }

    private void sortCardsUnique() {
        Set<MessagePojo> uniqueCards = new TreeSet<MessagePojo>(new Comparator<MessagePojo>() {
            public int compare(MessagePojo lhs, MessagePojo rhs) {
                return lhs.getCardId() == rhs.getCardId() ? 0 : 1;
            }
        });
        uniqueCards.addAll(cards);
        cards = new ArrayList<MessagePojo>(uniqueCards);
    }

    // Opens feedback only while the static feedbackPending is true, then clears it; both the
    // header feedback button and the popup review entry go through here.
    private void showFeedbackOnce() {
        if (feedbackPending) {
            openFeedback();
            feedbackPending = false;
        }

    }

    
      
    // Assessment cards cannot be shared; for other cards the share dialog opens unless the user is
    // a demo user, who gets no response. The result also sets sharingBlocked, which the
    // swipe-past-end check reads.
    private void shareCard() { //Functionality on share button click.
        try {
        	 app.getSessionManager().openWritableDatabase();
      	 sharingBlocked=app.getSessionManager().isAssessmentCard(currentCardId, Integer.parseInt(moduleId), Integer.parseInt(courseId));
             if(sharingBlocked==false) {
            	 if (!AppPreferences.isDemoUser(ModulesActivity.this)) {
                     showShareDialog();
            	 }
             }else{
            	 Toast.makeText(this, getString(R.string.sharing_assesment_card_isnot_allowed), Toast.LENGTH_SHORT).show();
             }
         } catch (Exception ex) {
             ex.printStackTrace();
         }
    }

    // Resets the whole course locally, then opens the course details; the finish() inside
    // openCourseDetails does not stop this method, so the redo is still synced when online or
    // stored with the completed chapter ids otherwise.
    public void redoCourse() {
        app.getSessionManager().resetCourse(courseId);
        MlearningApplication.syncFlag = false;
        redoDialog.dismiss();
        reloadPending = false;
        app.getSessionManager().resetCardType(courseId);
        openCourseDetails(false);

        if (AppHelper.isNetworkAvailable(this)) {
            AppPreferences.syncRedo(activity, courseId, app, "course", "");
        } else {
            String chapterIds = app.getSessionManager().getCompletedChapterIds(courseId);
            AppPreferences.saveRedoRecord(courseId, "course", chapterIds, activity, app);
        }

    }

    // The null check keeps to one registration per instance; the broadcast's "networkInfo" extra
    // must be present, and only a CONNECTED state triggers the course status check.
    private void registerNetworkReceiver() {
        if (networkReceiver == null) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle extras = intent.getExtras();
                    NetworkInfo info = extras.getParcelable("networkInfo");
                    NetworkInfo.State state = info.getState();
                    if (state == NetworkInfo.State.CONNECTED) {
                        checkCourseStatus();
                    }
                }

            };
            IntentFilter intFilt = new IntentFilter();
            intFilt.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(networkReceiver, intFilt);
        }
    }

    // An updated-data flag of "F" for the course closes any open redo dialogs and finishes the
    // screen; this also runs at the start of resumeLastCard.
    private void checkCourseStatus() {
        app.getSessionManager().openWritableDatabase();
        String status = app.getSessionManager().getUpdatedDataFlag(Integer.parseInt(courseId));
        if (status.equals("F")) {
            closeDialogsAndFinish();
        }
    }

    // Dismisses any showing dialogs first so they are not left attached to the window of a
    // finishing Activity.
    private void closeDialogsAndFinish() {
        if (redoDialog != null) {
            if (redoDialog.isShowing()) {
                redoDialog.dismiss();
            }
        }
        if (doNotPostDialog != null) {
            if (doNotPostDialog.isShowing()) {
                doNotPostDialog.dismiss();

            }
        }
        finish();

    }

    // Stores the current UTC time as the course's completion time through CourseDatabase.
    public void recordCourseAccess(String courseId) {
        String dateTime;
        CourseDatabase db = null;
        try {
            SimpleDateFormat utcFormat = AppHelper.getUtcDateFormat();
            dateTime = utcFormat.format(new Date());
            db = new CourseDatabase(this);
            db.openWritableDatabase();
            db.updateCompleteDateTimespent(courseId, dateTime);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.finishTransaction();
        }
    }

    // Passes the course's total assessment score and maximum points as Strings in an AnalyticsPojo
    // marked offline, then sets the notify-user flag in the package-named preferences after the
    // analytics screen is started.
    public void openAnalytics() {
        EncryptedImageManager.deleteImages(AppPreferences.getDocumentPath(activity, courseCode));

        AnalyticsPojo pojo = new AnalyticsPojo();
        int scored = app.getSessionManager().getTotalAssessmentScore(courseId);
        int max = app.getSessionManager().getTotalLpPoints(courseId);


        pojo.setMax_points("" + max);
        pojo.setUser_points("" + scored);

        Intent intent = new Intent(activity, AnalyticsActivity.class);

        intent.putExtra("pojo_data", pojo);

        intent.putExtra("course_id", courseId);
        intent.putExtra("Course_type", courseType);
        intent.putExtra("course_name", courseTitle);
        intent.putExtra("is_offline", true);
        intent.putExtra(AppHelper.notificationStatusKey, "fromModule");
        intent.putExtra("isRandomise", randomizedAllowed);


        startActivity(intent);

        SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
        editor.putBoolean(AppHelper.notifyUserKey, true);
        editor.apply();

    }

    // Each stats call returns a two-element array: points gives scored and total, qAns gives
    // correct and attempted, and qTotal gives the course's running score and its maximum. When
    // addTotal is 0, no dialog appears and the details screen opens for the next module at once.
    private void showEndModuleDialog() {
        int points[] = app.getSessionManager().getItemPointsStats(Integer.parseInt(courseId), Integer.parseInt(moduleId));
        int qAns[] = app.getSessionManager().getAssessmentScoreStats(Integer.parseInt(courseId), Integer.parseInt(moduleId));

        int qTotal[] = app.getSessionManager().getLpPointsTotals(Integer.parseInt(courseId));
        int scored = points[0];
        int total = points[1];
        int correct = qAns[0];
        int attempted = qAns[1];
        int add = qTotal[0];
        int addTotal = qTotal[1];
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        // The module feedback is looked up with the application's last event id; its name and
        // value hold two messages and maxLen is the pass percentage.
        NameValueItem item = app.getSessionManager().getModuleFeedback(Integer.parseInt(app.getLastEvent()), Integer.parseInt(courseId));

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.end_module_dialog, null);
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // At least 70% of the visible window frame in each direction.
        dialogView.setMinimumWidth((int) (displayRectangle.width() * 0.7f)); //set popup dialog width.
        dialogView.setMinimumHeight((int) (displayRectangle.height() * 0.7f)); //set popup dialog height

        dialog.setContentView(dialogView);


        TextView scoredTextView = (TextView) dialog.findViewById(R.id.noOFScoredQnView);
        TextView correctTextView = (TextView) dialog.findViewById(R.id.correctAnswersView);
        TextView marksInModuleTextView = (TextView) dialog.findViewById(R.id.marksInModuleView);
        TextView marksSoFarTextView = (TextView) dialog.findViewById(R.id.marksSoFarView);
        final TextView timeToExpectTextView = (TextView) dialog.findViewById(R.id.expected_time);
        final TextView timeTakenTextView = (TextView) dialog.findViewById(R.id.read_time);

        String exepcted = "";
        String read = "";
        long timeToexpectInMillis = app.getSessionManager().getItemMinTime(courseId, moduleId);
        long timeToTakenInMillis = app.getSessionManager().getTotalMinTime(courseId, moduleId);
        exepcted = MlearningUtils.formatDuration((int) (app.getSessionManager().getItemMinTime(courseId, moduleId) / 1000));
        read = MlearningUtils.formatDuration((int) (app.getSessionManager().getTotalMinTime(courseId, moduleId) / 1000));
        if (timeToexpectInMillis > 0 && timeToexpectInMillis != 0) {
            timeToExpectTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stopwatch_red, 0, 0, 0);
            timeToExpectTextView.setText(exepcted);
        } else {
            timeToExpectTextView.setVisibility(View.GONE);
        }
        timeToExpectTextView.setVisibility(View.GONE);
        if (timeToTakenInMillis > 0 && timeToTakenInMillis != 0) {
            timeTakenTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stopwatch_green, 0, 0, 0);
            timeTakenTextView.setText(read);
        } else {
            timeTakenTextView.setVisibility(View.GONE);
        }
        timeTakenTextView.setVisibility(View.GONE);
        scoredTextView.setText(scored + getString(R.string.scored_msg));
        correctTextView.setText(correct + getString(R.string.correct_ans));
        marksInModuleTextView.setText(attempted + "/" + total + getString(R.string.module_msg));
        marksSoFarTextView.setText(add + "/" + addTotal + getString(R.string.mark_so_far));
        final Dialog endDialog = dialog;
        LinearLayout crossLayout = (LinearLayout) endDialog.findViewById(R.id.cross_layout);
        // With a feedback message set and a pass mark above 0, a smaller dialog shows one of the
        // two messages in place of the score dialog.
        if ((item.getName().length() > 0 || item.getValue().length() > 0) && item.getMaxLen() > 0) {

            final Dialog d = new Dialog(this);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Rect displayRectangle1 = new Rect();
            Window window1 = getWindow();
            window1.getDecorView().getWindowVisibleDisplayFrame(displayRectangle1);
            LayoutInflater inflater1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View dialogView1 = inflater1.inflate(R.layout.preassessment_view, null);
            dialogView1.setMinimumWidth((int) (displayRectangle.width() * 0.9f)); //set popup dialog width
            dialogView1.setMinimumHeight((int) (displayRectangle.height() * 0.2f)); //set popup dialog height

            d.setContentView(dialogView1);
            TextView popPoints = (TextView) d.findViewById(R.id.marksSoFarView);

            TextView marksInModule = (TextView) d.findViewById(R.id.marksInModuleView);


            marksInModule.setText(attempted + "/" + total + getString(R.string.module_msg));

            // attempted over total as a whole percent: 7 of 10 gives 70, so a pass mark of 60
            // shows the name message and 80 shows the value message.
            int percent = (int) ((((float) attempted / total)) * 100);
            if (percent >= item.getMaxLen()) {
                popPoints.setText(Html.fromHtml(item.getName()));
            } else {
                popPoints.setText(Html.fromHtml(item.getValue()));
            }
            LinearLayout crossLayout1 = (LinearLayout) d.findViewById(R.id.cross_layout);

            crossLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                    // Closing either dialog opens the course details and asks for the next module.
                    runOnUiThread(new Runnable() {

                        public void run() {
                            openCourseDetails(true);
                        }
                    });

                }
            });

            d.setCanceledOnTouchOutside(false);
            d.setCancelable(false);
            if (addTotal != 0) {
                d.show();
            } else {
                openCourseDetails(true);
            }
        } else {
            crossLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    endDialog.dismiss();
                    runOnUiThread(new Runnable() {

                        public void run() {
                            openCourseDetails(true);
                        }
                    });

                }
            });
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            // Full screen width and half the screen height.
            endDialog.getWindow().setLayout(6 * width / 6, 3 * height / 6);
            endDialog.setCanceledOnTouchOutside(false);
            endDialog.setCancelable(false);
            if (addTotal != 0) {
                // Without scored questions, the score lines are hidden and a message replaces the
                // module marks.
                if (total <= 0) {
                    scoredTextView.setVisibility(View.GONE);
                    correctTextView.setVisibility(View.GONE);
                    marksInModuleTextView.setText("There was no scored question in this module.");
                }
                endDialog.show();
            } else {
                openCourseDetails(true);
            }
        }
    }

    // Reopens the card stored as the course's last item and restores the seek bar with its 1-based
    // position; if the stored id is not among this module's cards nothing changes, and a missing
    // or non-numeric id is caught. checkCourseStatus runs first and may finish the screen.
    public void resumeLastCard() {
    	checkCourseStatus();
        try {
            if (cards.size() > 0) {
                Boolean isItemAvailable = false;
                lastCardId = app.getSessionManager().getLastItem(Integer.parseInt(courseId));
                int id = Integer.parseInt(lastCardId);
                for (int j = 0; j < cards.size(); j++) {
                    if (id == cards.get(j).getCardId()) {
                        currentCardId = id;
                        showCard(j);
                        int progress = j + 1;
                        restoreProgress(progress);
                        break;

                    }

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Moving the pager fires onPageSelected, which loads the card; the chat check then follows the
    // new current item.
    private void showCard(int index) {
        cardsViewPager.setCurrentItem(index);
        updateChatButton();
    }
    // Handles the four redo dialog options; every option except "do not post" clears the pending
    // sync, closes the dialog and returns to the course details.
    private class RedoDialogClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.redo_modules_layout:
                    ArrayList<String> ids = null;
                    String belowThresholdList = "";

                    // Each module below its threshold is reset and its id joined into a comma list
                    // such as "3,7", which is synced when online or stored for later.
                    ids = app.getSessionManager().getBelowThresholdIds(courseId);
                    if (ids != null && ids.size() > 0) {
                        for (String id : ids) {
                            app.getSessionManager().resetModule(courseId, id, activity);
                            belowThresholdList = belowThresholdList + id + ",";
                        }
                    }
                    // The trailing comma is dropped when at least one id was added above.
                    String moduleIdList = belowThresholdList.length() > 0 ? belowThresholdList.substring(0, belowThresholdList.length() - 1) : "";
                    MlearningApplication.syncFlag = false;
                    redoDialog.dismiss();
                    reloadPending = false;
                    app.getSessionManager().resetCardType(courseId);
                    openCourseDetails(false);

                    if (AppHelper.isNetworkAvailable(ModulesActivity.this)) {
                        AppPreferences.syncRedo(activity, courseId, app, "module", moduleIdList);
                    } else {
                        AppPreferences.saveRedoRecord(courseId, "module", moduleIdList, activity, app);
                    }

                    break;
                case R.id.redo_course_layout:
                    redoCourse();
                    break;
                case R.id.public_post_layout:

                    // Public posts keeps the scores and only clears the below-threshold marks.
                    ArrayList<String> ids2 = app.getSessionManager().getBelowThresholdIds(courseId);
                    if (ids2 != null && ids2.size() > 0) {
                        for (String id : ids2) {
                            app.getSessionManager().clearBelowThreshold(courseId + "", id);
                        }
                    }
                    MlearningApplication.syncFlag = false;
                    redoDialog.dismiss();
                    openCourseDetails(false);
                    break;
                case R.id.donot_post_layout:
                    showDoNotPostDialog();
                    break;
                default:
                    break;
            }

        }
    }

    // Dispatches on the view given to the constructor, not on the clicked view argument.
    public class HeaderClickListener implements View.OnClickListener {
        Context appContext;
        View clickedView;

        public HeaderClickListener(View v, Context appContext) {
            clickedView = v;
            this.appContext = appContext;
        }

        @Override
        public void onClick(View v) {

            switch (clickedView.getId()) {
            // Mirrors onBackPressed, except that a hidden action bar is not restored first.
            case R.id.backprevimg:
                if (randomizedAllowed.equalsIgnoreCase("Y")||randomizedAllowed.equalsIgnoreCase("1")) {
                    showBackConfirmation();
                    return;
                }
                completeModule(true);
                break;

            case R.id.feedbackmoduleimg:
                showFeedbackOnce();
                break;
            case R.id.settingmoduleimg:
            	// The settings popup is unavailable in randomized courses; otherwise the bookmark
            	// icon is refreshed before the menu opens.
            	if (randomizedAllowed.equalsIgnoreCase("Y")||randomizedAllowed.equalsIgnoreCase("1")) {
                    return;
                }
            	updateBookmarkIcon();
                showPopupMenu(clickedView);
                break;
                
            case R.id.sharemoduleimg:
            	shareCard();
                break;  

            default:
                break;
            }

        }

    }
    
    
}
