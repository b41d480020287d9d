/*
 * Shows a course review form with five groups of four rating images and a free-text field, then
 * records the review on the server or, when offline or when no server reply arrives, in the local
 * session database. onCreate reads the course and any earlier review from the launching Intent,
 * prefills the form and wires one click handler per image. Each handler stores a rating constant
 * in a shared field. The Done button opens a confirmation dialog whose OK button calls
 * submitReview, which posts the form and hands the reply to handleResponse; saveReviewLocally is
 * the local alternative. Both save paths update the stored course rating, record a completed
 * course, and then leave for a screen chosen by the from_review extra. The back paths only close
 * the screen once validateRating passes.
 */
package com.telvero.ml.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.dbpojo.ProfileSummary;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.json.FormPostTask;
import com.telvero.ml.pojo.CompletedCourseDetailspojo;
import com.telvero.ml.pojo.CourseDescriptionDetailPojo;
import com.telvero.ml.pojo.ReadreviewPojo;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.CourseDatabase;
import com.telvero.ml.utils.MlearningUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Date formatting in this class goes through the SimpleDateFormat that AppHelper.getDateFormat
 * returns, in the remote save path and in saveCompletedCourse.
 */
@SuppressLint("SimpleDateFormat")
public final class WriteReviewActivity extends BaseActivity {

    /**
     * Holds this activity so it can serve as the Context inside the anonymous listeners and the
     * post task, where the word this would mean the listener object.
     */
    private Activity activity;
    /**
     * Each rating stays 0 until the user picks a value or the Intent prefills one. validateRating
     * checks only overallRating for 0, so the other four can still be 0 when a review is
     * submitted, and they are then sent and stored as "0".
     */
    private int overallRating = 0, addedValueRating = 0, engagementRating = 0,
            methodologyRating = 0, contentQualityRating = 0;
    /**
     * Four images per rating group. Every click handler and every highlight method sets the
     * background of all four images in the group, so exactly one shows its _selected drawable
     * afterwards and any earlier choice is cleared.
     */
    private ImageView osVeryGoodImage, osGoodImage, osAverageImage, osPoorImage,
            avVeryGoodImage, avGoodImage, avAverageImage, avPoorImage,
            meVeryGoodImage, meGoodImage, meAverageImage, mePoorImage,
            muVeryGoodImage, muGoodImage, muAverageImage, muPoorImage,
            cqVeryGoodImage, cqGoodImage, cqAverageImage, cqPoorImage;
    /**
     * Becomes true when the screen opens on an existing review, or when either save path runs.
     * validateRating needs it before back navigation may close the screen.
     */
    private boolean reviewSaved = false;
    private Button doneButton;
    private EditText feedbackEditText;
    /**
     * One field holds the most recent Toast; each new message replaces the reference before
     * showing.
     */
    private Toast toast;
    /**
     * courseCode is what the server request and the local review rows are keyed on, while courseId
     * is parsed to an int for the local profile, rating and course-detail lookups.
     */
    private String courseCode, courseId, reviewContent, fromScreen, courseTitle;
    private MlearningApplication application;
    private TextView headerTitle;
    private ImageView backButton;
    /**
     * Filled in onCreate from the AppHelper constants and only when the application object is
     * non-null; otherwise they keep 0. The click handlers store these values, and the highlight
     * methods compare against them.
     */
    private int ratingVeryGood, ratingGood, ratingAverage, ratingPoor;
    /**
     * Set from the reviewId extra only when the screen is opened from the review adapter. It is
     * added to the request in submitReview only when it is non-empty.
     */
    public String reviewId;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_review);
        activity = this;
        try {
            application = (MlearningApplication) activity.getApplication();
            // The back button and the header title are looked up inside the included toolbar view
            // rather than the whole layout.
            View inflatedLayout = findViewById(R.id.toolbar_colleboration);
            backButton = (ImageView) inflatedLayout
                    .findViewById(R.id.back_button);
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toolbar back image goes through the same handleBackAction gate as the
                    // hardware back key, so it cannot close the screen before a rating exists and
                    // the review is saved.
                    handleBackAction();
                }
            });
            headerTitle = (TextView) inflatedLayout
                    .findViewById(R.id.header_title);
            AppPreferences.setPrefBoolean("CALLED_FROM_FCM", true);
            // bindViews must run before the lines below, which touch doneButton, feedbackEditText
            // and the rating images; an earlier access would dereference null fields.
            bindViews();
            SharedPreferences sharedPreference = activity.getSharedPreferences(
                    activity.getPackageName(), Context.MODE_PRIVATE);
            // When the package's private preferences hold true under AppHelper.notifyUserKey, an
            // error dialog with the notify_user_msg text is shown over the form on entry.
            if (sharedPreference.getBoolean(AppHelper.notifyUserKey, false))
                AppHelper.showErrorDialog(activity,
                        activity.getString(R.string.notify_user_msg));
            // Done starts disabled with the plain fill background. Only resetRatingButtons enables
            // it and applies the theme colour, and only overall-rating actions call that method.
            doneButton.setClickable(false);
            doneButton.setEnabled(false);
            doneButton.setBackgroundResource(R.drawable.background_fill);
            // The four rating constants must be assigned before the prefill below, because the
            // highlight methods compare the prefilled numbers against them.
            if (application != null) {
                ratingVeryGood = AppHelper.fiveValue;
                ratingGood = AppHelper.fourValue;
                ratingAverage = AppHelper.threeValue;
                ratingPoor = AppHelper.twoIntValue;
            }

            Intent intent = getIntent();
            // Extras read here: course_code, course_id, from_review (which decides where the
            // screen goes after saving), and further down the five ratings, the content and the
            // reviewId.
            courseCode = intent.getStringExtra("course_code");
            courseId = intent.getStringExtra("course_id");
            fromScreen = intent.getStringExtra("from_review");
            boolean hide_back_button = intent.getBooleanExtra(
                    "hide_back_button", false);
            if (hide_back_button) {
                backButton.setVisibility(View.GONE);
            }

            // The course title lookup has its own try, so a failure here leaves the header blank
            // but lets the rest of onCreate run.
            try {
                application.getSessionManager().openWritableDatabase();
                courseTitle = application.getSessionManager().getCourseTitle(
                        courseId);
                headerTitle.setText(courseTitle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Extra keys map to fields as follows: rating to overallRating, av to
            // addedValueRating, me to engagementRating, mt to methodologyRating and cq to
            // contentQualityRating.
            String rating = intent.getStringExtra("rating");
            String avRating = intent.getStringExtra("av");
            String meRating = intent.getStringExtra("me");
            String muRating = intent.getStringExtra("mt");
            String cqRating = intent.getStringExtra("cq");

            reviewContent = intent.getStringExtra("content");
            // When the from_review value is "fromreviewadapter", the screen edits a review that
            // already exists. reviewSaved is set to true so the user may leave without submitting
            // again.
            if (fromScreen.equals("fromreviewadapter")) {
                reviewId = intent.getStringExtra("reviewId");
                reviewSaved = true;
            }
            // A missing or invalid content extra clears the field instead of leaving text from the
            // layout in place.
            if (AppHelper.isValidString(reviewContent))
                feedbackEditText.setText(reviewContent);
            else
                feedbackEditText.setText("");
            // Only the overall rating is trimmed before parsing, so " 3 " becomes 3. A value that
            // does not parse throws NumberFormatException. The outer catch then logs it and skips
            // every listener set up further down.
            if (AppHelper.isValidString(rating)) {
                overallRating = Integer.parseInt(rating.trim());
                // Only positive values are highlighted. highlightOsRating also enables Done, so a
                // review prefilled with an overall rating can be submitted without a new tap.
                if (overallRating > 0)
                    highlightOsRating(overallRating);
            }
            if (AppHelper.isValidString(avRating)) {
                addedValueRating = Integer.parseInt(avRating);

                if (addedValueRating > 0)
                    highlightAvRating(addedValueRating);
            }
            if (AppHelper.isValidString(meRating)) {
                engagementRating = Integer.parseInt(meRating);
                if (engagementRating > 0)
                    highlightMeRating(engagementRating);
            }
            if (AppHelper.isValidString(muRating)) {
                methodologyRating = Integer.parseInt(muRating);
                if (methodologyRating > 0)
                    highlightMuRating(methodologyRating);
            }
            if (AppHelper.isValidString(cqRating)) {
                contentQualityRating = Integer.parseInt(cqRating);
                if (contentQualityRating > 0)
                    highlightCqRating(contentQualityRating);
            }
            // Marks the course's profile summary with review-screen-shown "T" once the form has
            // opened. The blank check keeps parseInt from seeing an empty id, and any other
            // failure is caught locally.
            try {
                application.getSessionManager().openWritableDatabase();
                if (courseId != null && courseId.trim().length() != 0) {
                    ProfileSummary profileSummary = application
                            .getSessionManager().getLpView(
                                    Integer.valueOf(Integer.parseInt(courseId)));
                    if (profileSummary != null) {
                        profileSummary.setReviewScreenShown("T");
                        application.getSessionManager()
                                .updateReviewScreen(profileSummary);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Overall-rating handlers call resetRatingButtons first. This enables Done, so the
            // first overall pick is what makes submitting possible; taps in the other four groups
            // leave Done as it was.
            osVeryGoodImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetRatingButtons();
                    osVeryGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_four_selected);
                    osGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_three);
                    osAverageImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_two);
                    osPoorImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_one);
                    // Stores the very-good constant, not an image index. The value is sent to the
                    // server as is and averaged into the stored course rating later.
                    overallRating = ratingVeryGood;
                }
            });

            osGoodImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetRatingButtons();
                    osVeryGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_four);
                    osGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_three_selected);
                    osAverageImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_two);
                    osPoorImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_one);
                    overallRating = ratingGood;
                }
            });
            osAverageImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetRatingButtons();
                    osVeryGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_four);
                    osGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_three);
                    osAverageImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_two_selected);
                    osPoorImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_one);
                    overallRating = ratingAverage;
                }
            });
            osPoorImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetRatingButtons();
                    osVeryGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_four);
                    osGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_three);
                    osAverageImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_two);
                    osPoorImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_one_selected);
                    overallRating = ratingPoor;
                }
            });
            // From here on, the added-value, engagement, methodology and content-quality handlers
            // follow the overall pattern. They select one image, reset the other three and store a
            // constant, but they leave the Done button unchanged.
            avVeryGoodImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    avVeryGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_four_selected);
                    avGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_three);
                    avAverageImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_two);
                    avPoorImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_one);
                    addedValueRating = ratingVeryGood;
                }
            });

            avGoodImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    avVeryGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_four);
                    avGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_three_selected);
                    avAverageImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_two);
                    avPoorImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_one);
                    addedValueRating = ratingGood;
                }
            });
            avAverageImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    avVeryGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_four);
                    avGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_three);
                    avAverageImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_two_selected);
                    avPoorImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_one);
                    addedValueRating = ratingAverage;
                }
            });
            avPoorImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    avVeryGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_four);
                    avGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_three);
                    avAverageImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_two);
                    avPoorImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_one_selected);
                    addedValueRating = ratingPoor;
                }
            });
            meVeryGoodImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    meVeryGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_four_selected);
                    meGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_three);
                    meAverageImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_two);
                    mePoorImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_one);
                    engagementRating = ratingVeryGood;
                }
            });

            meGoodImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    meVeryGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_four);
                    meGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_three_selected);
                    meAverageImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_two);
                    mePoorImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_one);
                    engagementRating = ratingGood;
                }
            });
            meAverageImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    meVeryGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_four);
                    meGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_three);
                    meAverageImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_two_selected);
                    mePoorImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_one);
                    engagementRating = ratingAverage;
                }
            });
            mePoorImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    meVeryGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_four);
                    meGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_three);
                    meAverageImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_two);
                    mePoorImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_one_selected);
                    engagementRating = ratingPoor;
                }
            });
            muVeryGoodImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    muVeryGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_four_selected);
                    muGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_three);
                    muAverageImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_two);
                    muPoorImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_one);
                    methodologyRating = ratingVeryGood;
                }
            });
            muGoodImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    muVeryGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_four);
                    muGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_three_selected);
                    muAverageImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_two);
                    muPoorImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_one);
                    methodologyRating = ratingGood;
                }
            });
            muAverageImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    muVeryGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_four);
                    muGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_three);
                    muAverageImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_two_selected);
                    muPoorImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_one);
                    methodologyRating = ratingAverage;
                }
            });
            muPoorImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    muVeryGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_four);
                    muGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_three);
                    muAverageImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_two);
                    muPoorImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_one_selected);
                    methodologyRating = ratingPoor;
                }
            });
            cqVeryGoodImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    cqVeryGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_four_selected);
                    cqGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_three);
                    cqAverageImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_two);
                    cqPoorImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_one);
                    contentQualityRating = ratingVeryGood;
                }
            });

            cqGoodImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    cqVeryGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_four);
                    cqGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_three_selected);
                    cqAverageImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_two);
                    cqPoorImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_one);
                    contentQualityRating = ratingGood;
                }
            });
            cqAverageImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    cqVeryGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_four);
                    cqGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_three);
                    cqAverageImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_two_selected);
                    cqPoorImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_one);
                    contentQualityRating = ratingAverage;
                }
            });
            cqPoorImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    cqVeryGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_four);
                    cqGoodImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_three);
                    cqAverageImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_two);
                    cqPoorImage
                            .setBackgroundResource(R.drawable.btn_smiley_rating_one_selected);
                    contentQualityRating = ratingPoor;
                }
            });
            // Done does not submit directly. It opens the confirmation dialog with the delete_info
            // text, and submitReview runs only from that dialog's OK button.
            doneButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(WriteReviewActivity.this, getString(R.string.delete_info));
                }
            });
            // The soft keyboard is closed whenever the feedback field loses focus, for example
            // when the user taps a rating image after typing.
            feedbackEditText
                    .setOnFocusChangeListener(new OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                hideKeyboard();
                            }

                        }

                        // The null check matters because this helper may run before the field is
                        // bound; with no field there is no window token to pass.
                        private void hideKeyboard() {
                            InputMethodManager mgr;
                            if (feedbackEditText != null) {
                                mgr = (InputMethodManager) activity
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                mgr.hideSoftInputFromWindow(
                                        feedbackEditText.getWindowToken(), 0);
                            }
                        }
                    });

            // A tap makes the field focusable in touch mode, so that later touches can focus it
            // and bring up the keyboard.
            feedbackEditText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    feedbackEditText.setFocusableInTouchMode(true);

                }
            });
            // Only the IME Done action hides the keyboard here; other editor actions pass through
            // untouched.
            feedbackEditText.setOnEditorActionListener(new OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    InputMethodManager mgr;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        mgr = (InputMethodManager) activity
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(
                                feedbackEditText.getWindowToken(), 0);
                    }
                    // Returning false does not consume the action, so the framework's default
                    // handling for it still runs after the keyboard is hidden.
                    return false;
                }
            });


        } catch (Exception e) {
            // Catches anything thrown in onCreate after setContentView. Statements after the
            // failing one are skipped, so later listeners may never be attached.
            e.printStackTrace();
        }
    }

    /**
     * Builds a modal custom dialog with a single OK button. Submission happens only from that
     * button, so this dialog is the one path from Done to the network or local save.
     */
    public void showDialog(final Context context, String text) {
        try {
            // With an invalid text the method shows nothing and returns, and the review is then
            // not submitted either.
            if (AppHelper.isValidString(text)) {
                final Dialog dialog = new Dialog(context, R.style.ProgressDialogCustomTheme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_custom);
                TextView text1 = (TextView) dialog.findViewById(R.id.display_tv);
                text1.setText(text);
                TextView dialogButton = (TextView) dialog.findViewById(R.id.tv_ok);
                TextView cancelButton = (TextView) dialog.findViewById(R.id.cancel);
                // The cancel view is hidden and the dialog cannot be cancelled, so OK is the only
                // way to dismiss it.
                cancelButton.setVisibility(View.GONE);
                dialog.setCancelable(false);
                dialogButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Checking isShowing before dismissing means a second tap that arrives
                        // after dismissal does nothing, so submitReview runs at most once per
                        // dialog.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                            // Any progress dialog left open is hidden before submitReview, whose
                            // post task shows a fresh one in onPreExecute.
                            AppPreferences.hideProgressDialog(context);
                            submitReview();

                        }
                    }
                });
                dialog.show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every resume, not only the first, so the feedback-screen event is sent again each
     * time the user returns to this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The event content pairs the course title key with the title looked up by courseCode, and
        // the course code key with the code itself.
        JSONObject cgEventMsgContent = AppHelper.buildJson(
                new String[]{QgEventKeys.courseTitleKey, QgEventKeys.courseCodeKey},
                new String[]{application.getSessionManager().getCourseTitle2(courseCode),
                        courseCode});
        MlearningApplication.getInstance().handleEvent(QgEventKeys.courseFeedbackScreen,
                cgEventMsgContent);
    }

    /**
     * Shows a prefilled content-quality rating. A matching value selects one image and resets the
     * other three. A value that equals none of the four constants leaves all four images
     * unchanged. This method does not touch Done.
     */
    private void highlightCqRating(int cqRating) {

        if (cqRating == ratingVeryGood) {
            cqVeryGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_four_selected);
            cqGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_three);
            cqAverageImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_two);
            cqPoorImage.setBackgroundResource(R.drawable.btn_smiley_rating_one);
        } else if (cqRating == ratingGood) {
            cqVeryGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_four);
            cqGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_three_selected);
            cqAverageImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_two);
            cqPoorImage.setBackgroundResource(R.drawable.btn_smiley_rating_one);
        } else if (cqRating == ratingAverage) {
            cqVeryGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_four);
            cqGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_three);
            cqAverageImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_two_selected);
            cqPoorImage.setBackgroundResource(R.drawable.btn_smiley_rating_one);

        } else if (cqRating == ratingPoor) {
            cqVeryGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_four);
            cqGoodImage.setBackgroundResource(R.drawable.btn_smiley_rating_three);
            cqAverageImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_two);
            cqPoorImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_one_selected);
        }
    }

    /**
     * Same selection logic as highlightCqRating, applied to the methodology (mu) images.
     */
    private void highlightMuRating(int muRating) {

        if (muRating == ratingVeryGood) {
            muVeryGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_four_selected);
            muGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_three);
            muAverageImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_two);
            muPoorImage.setBackgroundResource(R.drawable.btn_smiley_rating_one);
        } else if (muRating == ratingGood) {
            muVeryGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_four);
            muGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_three_selected);
            muAverageImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_two);
            muPoorImage.setBackgroundResource(R.drawable.btn_smiley_rating_one);
        } else if (muRating == ratingAverage) {
            muVeryGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_four);
            muGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_three);
            muAverageImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_two_selected);
            muPoorImage.setBackgroundResource(R.drawable.btn_smiley_rating_one);

        } else if (muRating == ratingPoor) {
            muVeryGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_four);
            muGoodImage.setBackgroundResource(R.drawable.btn_smiley_rating_three);
            muAverageImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_two);
            muPoorImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_one_selected);
        }
    }

    /**
     * Same selection logic as highlightCqRating, applied to the engagement (me) images.
     */
    private void highlightMeRating(int meRating) {
        if (meRating == ratingVeryGood) {
            meVeryGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_four_selected);
            meGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_three);
            meAverageImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_two);
            mePoorImage.setBackgroundResource(R.drawable.btn_smiley_rating_one);
        } else if (meRating == ratingGood) {
            meVeryGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_four);
            meGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_three_selected);
            meAverageImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_two);
            mePoorImage.setBackgroundResource(R.drawable.btn_smiley_rating_one);
        } else if (meRating == ratingAverage) {
            meVeryGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_four);
            meGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_three);
            meAverageImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_two_selected);
            mePoorImage.setBackgroundResource(R.drawable.btn_smiley_rating_one);

        } else if (meRating == ratingPoor) {
            meVeryGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_four);
            meGoodImage.setBackgroundResource(R.drawable.btn_smiley_rating_three);
            meAverageImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_two);
            mePoorImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_one_selected);
        }
    }

    /**
     * Same selection logic as highlightCqRating, applied to the added-value (av) images.
     */
    private void highlightAvRating(int avRating) {
        if (avRating == ratingVeryGood) {
            avVeryGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_four_selected);
            avGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_three);
            avAverageImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_two);
            avPoorImage.setBackgroundResource(R.drawable.btn_smiley_rating_one);
        } else if (avRating == ratingGood) {
            avVeryGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_four);
            avGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_three_selected);
            avAverageImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_two);
            avPoorImage.setBackgroundResource(R.drawable.btn_smiley_rating_one);
        } else if (avRating == ratingAverage) {
            avVeryGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_four);
            avGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_three);
            avAverageImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_two_selected);
            avPoorImage.setBackgroundResource(R.drawable.btn_smiley_rating_one);

        } else if (avRating == ratingPoor) {
            avVeryGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_four);
            avGoodImage.setBackgroundResource(R.drawable.btn_smiley_rating_three);
            avAverageImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_two);
            avPoorImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_one_selected);
        }
    }

    /**
     * Differs from the other highlight methods in calling resetRatingButtons first, so Done is
     * enabled even when osRating equals none of the four constants.
     */
    private void highlightOsRating(int osRating) {
        resetRatingButtons();
        if (osRating == ratingVeryGood) {
            osVeryGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_four_selected);
            osGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_three);
            osAverageImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_two);
            osPoorImage.setBackgroundResource(R.drawable.btn_smiley_rating_one);
        } else if (osRating == ratingGood) {
            osVeryGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_four);
            osGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_three_selected);
            osAverageImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_two);
            osPoorImage.setBackgroundResource(R.drawable.btn_smiley_rating_one);
        } else if (osRating == ratingAverage) {
            osVeryGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_four);
            osGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_three);
            osAverageImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_two_selected);
            osPoorImage.setBackgroundResource(R.drawable.btn_smiley_rating_one);

        } else if (osRating == ratingPoor) {
            osVeryGoodImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_four);
            osGoodImage.setBackgroundResource(R.drawable.btn_smiley_rating_three);
            osAverageImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_two);
            osPoorImage
                    .setBackgroundResource(R.drawable.btn_smiley_rating_one_selected);
        }
    }

    /**
     * Despite its name this changes no rating image. It only gives Done the theme colour and makes
     * it clickable and enabled, and nothing in this class disables Done again afterwards.
     */
    private void resetRatingButtons() {
        MlearningUtils.applyThemeColor(activity, doneButton);
        doneButton.setClickable(true);
        doneButton.setEnabled(true);
    }

    /**
     * The action-bar home item uses the same validateRating gate as the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                if (validateRating()) {
                    activity.finish();
                }
                // Returns true even when validation fails and the screen stays open, so the home
                // event is treated as handled and not passed to the superclass.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The system back key is fully replaced by handleBackAction; super.onBackPressed is never
     * called, so the screen closes only through finish.
     */
    @Override
    public void onBackPressed() {
        handleBackAction();
    }

    /**
     * Closes the screen only when validateRating passes; otherwise the toast shown by
     * validateRating explains why the screen stays.
     */
    private void handleBackAction() {
        if (validateRating()) {
            finish();
        }
    }

    /**
     * Two checks in order: an overall rating must exist, then the review must be saved. With no
     * overall rating, the first message is shown even if the review was saved.
     */
    private boolean validateRating() {
        if (overallRating == 0) {
            toast = Toast
                    .makeText(
                            activity,
                            getString(R.string.Please_write_review_and_select_rating),
                            Toast.LENGTH_LONG);
            toast.show();
            return false;
        }
        // A chosen but unsubmitted rating still blocks leaving; reviewSaved is set by the
        // edit-existing case in onCreate and by both save paths.
        if (!reviewSaved) {
            toast = Toast
                    .makeText(
                            activity,
                            getString(R.string.Please_write_review_and_select_rating1),
                            Toast.LENGTH_LONG);
            toast.show();
            return false;
        }
        return true;
    }

    /**
     * The request URL is the user's company URL followed by ApiConstants.baseUrl. The posted
     * fields are a switch value naming the operation, the course code, the review text, the
     * reviewId when present, the five ratings and a timestamp. Without a network connection the
     * local path runs at once.
     */
    protected void submitReview() {
        /***
         * api call to save review on server
         */
        String writeReviewSubmitUrl = AppPreferences
                .getUserCompanyUrl(MlearningApplication.getAppContext())
                + ApiConstants.baseUrl;

        // The field order below is the order in which the pairs are added to the form body.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("switch", "courseReviewV2"));
        nameValuePairs.add(new BasicNameValuePair("c_code", courseCode));
        nameValuePairs.add(new BasicNameValuePair("review", feedbackEditText
                .getText().toString()));
        // reviewId is left out when it is null or empty, so a new review's request carries no
        // reviewId field.
        if (reviewId != null && !reviewId.isEmpty()) {
            nameValuePairs.add(new BasicNameValuePair(
                    "reviewId", reviewId));
        }
        // Each rating is turned into a decimal string by concatenating it with an empty string; an
        // unchosen sub-rating becomes "0".
        nameValuePairs.add(new BasicNameValuePair("overall_satisfaction",
                "" + overallRating));
        nameValuePairs.add(new BasicNameValuePair("added_value", ""
                + addedValueRating));
        nameValuePairs.add(new BasicNameValuePair("maintained_engagement", ""
                + engagementRating));
        nameValuePairs.add(new BasicNameValuePair("methodology", ""
                + methodologyRating));
        nameValuePairs.add(new BasicNameValuePair("content_quality", ""
                + contentQualityRating));
        nameValuePairs.add(new BasicNameValuePair("completed_date", ""
                + AppHelper.getCurrentTimestamp()));

        // The availability check decides between the post task and an immediate call to
        // saveReviewLocally.
        if (AppHelper.isNetworkAvailable(activity)) {
            Log.d("name value pair ", "" + nameValuePairs.size());
            // The anonymous subclass overrides onPreExecute to show a progress dialog and
            // onPostExecute to pass the response string to handleResponse.
            FormPostTask formPostTask = new FormPostTask(writeReviewSubmitUrl,
                    activity, nameValuePairs) {
                @Override
                protected void onPostExecute(String result) {

                    handleResponse(result);
                }

                @Override
                protected void onPreExecute() {
                    AppPreferences.showProgressDialog(activity, "");
                }

                // Sorts the reply into one of these cases: no reply, which saves locally; an error
                // message from ErrorMessages, which is shown in a dialog; a JSON success, which
                // saves and navigates; a user-status object, which is shown; or a failure toast.
                protected void handleResponse(String results) {
                    // Set before the response is inspected, so every reply outcome, error dialogs
                    // and failure toasts included, lets the user leave afterwards.
                    reviewSaved = true;
                    Log.d("results", "" + results);
                    // A null result means no server text came back; the review is then stored
                    // through saveReviewLocally, which also navigates away.
                    if (results != null) {
                        // A non-empty message from ErrorMessages stops processing here, and the
                        // JSON below is not parsed.
                        String message = ErrorMessages
                                .getErrorMessage(results, application);
                        if (!"".equals(message)) {
                            AppHelper.showErrorDialog(activity, message);
                        } else {
                            try {
                                // org.json's getJSONObject throws JSONException when the key is
                                // absent. A reply without Authentication_status therefore goes to
                                // the catch below, and no failure toast is shown.
                                JSONObject json = new JSONObject(results);
                                JSONObject auth_response = json
                                        .getJSONObject("Authentication_status");
                                if (auth_response != null) {
                                    if (auth_response.has("status")) {
                                        // Status is compared without regard to case, so "success"
                                        // and "SUCCESS" both count.
                                        if (auth_response.getString("status")
                                                .equalsIgnoreCase("Success")) {
                                            application.getSessionManager()
                                                    .openWritableDatabase();
                                            ProfileSummary profileSummary = application
                                                    .getSessionManager()
                                                    .getLpView(
                                                            Integer.valueOf(Integer
                                                                    .parseInt(courseId)));

                                            if (profileSummary != null) {
                                                // Only a profile whose summary is "100" and whose
                                                // location is "F" is updated: location is set to "T"
                                                // and phone is set to today's formatted date. Other
                                                // states are left as they are.
                                                if ("100".equals(profileSummary
                                                        .getSummary())
                                                        && "F"
                                                        .equals(profileSummary
                                                                .getLocation())) {

                                                    profileSummary.setLocation("T");
                                                    profileSummary
                                                            .setPhone(AppHelper
                                                                    .getDateFormat()
                                                                    .format(new Date()));
                                                    application
                                                            .getSessionManager()
                                                            .updateCourseReview(
                                                                    profileSummary);

                                                }
                                            }
                                            // The success toast is shown before the rating and
                                            // completion records are written and before the screen
                                            // navigates.
                                            toast = Toast
                                                    .makeText(
                                                            activity,
                                                            getString(R.string.Review_success_save),
                                                            Toast.LENGTH_SHORT);
                                            toast.show();
                                            // Averages the new overall rating into the stored
                                            // course rating, where 0 means none is stored yet.
                                            // Stored 3 and new 4: (4 + 3) / 2f = 3.5, and
                                            // Math.round gives 4. Stored 0 and new 4: the result
                                            // is 4.
                                            int rating = application
                                                    .getSessionManager()
                                                    .getCourseRating(
                                                            Integer.valueOf(Integer
                                                                    .parseInt(courseId)));
                                            if (rating == 0) {
                                                rating = overallRating;
                                            } else {
                                                rating = Math
                                                        .round((overallRating + rating) / 2f);
                                            }

                                            // The averaged rating is stored as a decimal string
                                            // together with the flag "Y".
                                            application
                                                    .getSessionManager()
                                                    .saveCourseRating(
                                                            courseId,
                                                            "" + rating,
                                                            "Y");
                                            // Records the course as completed in CourseDatabase
                                            // and then marks that feedback exists for it, on every
                                            // successful save whatever the ratings were.
                                            saveCompletedCourse();
                                            application
                                                    .getSessionManager()
                                                    .markCourseFeedbackExist(
                                                            courseId);

                                            // The from_review extra chooses where to go next.
                                            // "completedList" just closes this screen;
                                            // "fromreview" and "fromreviewadapter" reopen the
                                            // review list; any other value, null included, goes to
                                            // the drawer screen.
                                            if ("completedList"
                                                    .equals(fromScreen)) {
                                                finish();
                                            } else if ("fromreview"
                                                    .equals(fromScreen)
                                                    || "fromreviewadapter"
                                                    .equals(fromScreen)) {
                                                // A ReadReviewsActivity instance still held in its
                                                // static field is finished first, so the fresh
                                                // instance started below does not stack on the old
                                                // one.
                                                if (ReadReviewsActivity.activity != null)
                                                    ReadReviewsActivity.activity.finish();
                                                Intent intent = new Intent(
                                                        activity,
                                                        ReadReviewsActivity.class);
                                                intent.putExtra("course_code",
                                                        courseCode);
                                                intent.putExtra("course_id",
                                                        courseId);

                                                WriteReviewActivity.this
                                                        .startActivity(intent);
                                                finish();
                                            } else {
                                                // FLAG_ACTIVITY_CLEAR_TOP removes activities above
                                                // an existing MainDrawerActivity; the explorelist
                                                // extra is passed to that screen.
                                                Intent intent = new Intent(
                                                        activity,
                                                        MainDrawerActivity.class);
                                                intent.putExtra(
                                                        "explorelist", true);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                                WriteReviewActivity.this
                                                        .startActivity(intent);
                                                // Only this remote success path sets these two
                                                // application-wide flags; the local save path
                                                // navigates to the same screen without changing
                                                // them.
                                                MlearningApplication.pendingFlag = false;
                                                MlearningApplication.connectedFlag = true;
                                                finish();
                                            }
                                        } else if (json.has("Status")) {
                                            JSONObject errorJson = json.getJSONObject("Status");
                                            if (errorJson != null) {
                                                if (errorJson.has("user_status")) {
                                                    String userStatus = errorJson.getString("user_status");
                                                    AppHelper.showUserStatusDialog(activity, userStatus);
                                                }

                                            } else
                                                showSaveFailed();
                                        } else
                                            showSaveFailed();
                                    } else
                                        showSaveFailed();
                                } else
                                    showSaveFailed();

                            } catch (JSONException e) {
                                // A parse failure or a missing object only logs here; the progress
                                // dialog is still hidden by the line after this block.
                                e.printStackTrace();
                            }

                        }
                    } else {
                        saveReviewLocally();
                    }
                    // Runs for every outcome except an exception other than JSONException,
                    // including the null-result local save.
                    AppPreferences.hideProgressDialog(activity);
                }
            };
            // Starts the task; the review is stored and the screen navigates later, from
            // handleResponse.
            formPostTask.execute();
        } else {
            // Offline submissions skip the network entirely and take the same local path as a null
            // server reply.
            saveReviewLocally();
        }
    }

    /**
     * Shown when the JSON reply has no Success status and the user-status branch does not apply.
     */
    private void showSaveFailed() {
        toast = Toast.makeText(activity,
                getString(R.string.Review_isnot_save), Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Stores the review in the session database, then updates the profile summary, the course
     * rating and the completion records. It then navigates exactly like a remote success, using
     * the from_review extra.
     */
    private void saveReviewLocally() {
        reviewContent = feedbackEditText.getText().toString();
        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        String timeStamp = AppHelper.getCurrentTimestamp();

        // The local row carries fixed values: name "You", delete "Yes", review id "newid". The
        // date is the current timestamp and the ratings are decimal strings.
        ReadreviewPojo readreviewpojo = new ReadreviewPojo();
        readreviewpojo.setCoursecode(courseCode);
        readreviewpojo.setContent(reviewContent);
        readreviewpojo.setDate(timeStamp);
        readreviewpojo.setDelete("Yes");
        readreviewpojo.setName("You");
        readreviewpojo.setRating("" + overallRating);
        readreviewpojo.setReviewid("newid");
        readreviewpojo.setAddedValue("" + addedValueRating);
        readreviewpojo.setMaintained_engagement("" + engagementRating);
        readreviewpojo.setMethodology("" + methodologyRating);
        readreviewpojo.setContent_quality("" + contentQualityRating);
        try {
            application.getSessionManager().openWritableDatabase();
            // A result of 1 from hasCourseReview means a row already exists for this course code.
            // It is deleted and then saved again, so each course keeps at most one local review
            // from this path and the update toast is shown.
            if (application.getSessionManager().hasCourseReview(courseCode) == 1) {
                application.getSessionManager().deleteUserReview(courseCode);
                application.getSessionManager().saveCourseReview(readreviewpojo);
                toast = Toast.makeText(activity,
                        getString(R.string.Review_update_success),
                        Toast.LENGTH_SHORT);
                toast.show();
            } else {
                application.getSessionManager().saveCourseReview(readreviewpojo);
                toast = Toast.makeText(activity,
                        getString(R.string.Review_success_save),
                        Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same "100"/"F" to "T" location update as the remote path, but no date is written to
        // phone here. courseId is parsed outside any try, so a non-numeric id throws from this
        // method.
        ProfileSummary profileSummary = application.getSessionManager()
                .getLpView(
                        Integer.valueOf(Integer.parseInt(courseId)));
        if (profileSummary != null) {
            if ("100".equals(profileSummary
                    .getSummary()) && "F".equals(profileSummary.getLocation())) {
                profileSummary.setLocation("T");
                application.getSessionManager()
                        .updateCourseReview(profileSummary);

            }
        }
        // Same averaging as the remote path: stored 2 and new 5 gives (5 + 2) / 2f = 3.5, which
        // rounds to 4, and stored 0 simply takes the new value.
        int rating = application.getSessionManager().getCourseRating(
                Integer.valueOf(Integer.parseInt(courseId)));
        if (rating == 0) {
            rating = overallRating;
        } else {
            rating = Math.round((overallRating + rating) / 2f);
        }
        // Set before navigation so validateRating would pass if the user returned to this screen.
        reviewSaved = true;
        application.getSessionManager()
                .saveCourseRating(courseId, "" + rating, "Y");
        saveCompletedCourse();
        application.getSessionManager().markCourseFeedbackExist(courseId);

        // Same destinations as the remote success path, except that the drawer intent is sent
        // without changing the application's pending and connected flags.
        if ("completedList".equals(fromScreen)) {
            finish();
        } else if ("fromreview".equals(fromScreen) || "fromreviewadapter".equals(fromScreen)) {
            if (ReadReviewsActivity.activity != null)
                ReadReviewsActivity.activity.finish();
            Intent intent = new Intent(activity, ReadReviewsActivity.class);
            intent.putExtra("course_code", courseCode);
            intent.putExtra("course_id", courseId);

            WriteReviewActivity.this.startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(activity, MainDrawerActivity.class);
            intent.putExtra("explorelist", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            WriteReviewActivity.this.startActivity(intent);
            finish();
        }
    }

    /**
     * Looks up every view that onCreate and the handlers use; it must run after setContentView, or
     * findViewById has no layout to search.
     */
    private void bindViews() {
        osVeryGoodImage = (ImageView) findViewById(R.id.verygood_os);
        osGoodImage = (ImageView) findViewById(R.id.good_os);
        osAverageImage = (ImageView) findViewById(R.id.average_os);
        osPoorImage = (ImageView) findViewById(R.id.poor_os);

        avVeryGoodImage = (ImageView) findViewById(R.id.verygood_AV);
        avGoodImage = (ImageView) findViewById(R.id.good_AV);
        avAverageImage = (ImageView) findViewById(R.id.average_AV);
        avPoorImage = (ImageView) findViewById(R.id.poor_AV);

        meVeryGoodImage = (ImageView) findViewById(R.id.verygood_ME);
        meGoodImage = (ImageView) findViewById(R.id.good_ME);
        meAverageImage = (ImageView) findViewById(R.id.average_ME);
        mePoorImage = (ImageView) findViewById(R.id.poor_ME);

        muVeryGoodImage = (ImageView) findViewById(R.id.verygood_MU);
        muGoodImage = (ImageView) findViewById(R.id.good_MU);
        muAverageImage = (ImageView) findViewById(R.id.average_MU);
        muPoorImage = (ImageView) findViewById(R.id.poor_MU);

        cqVeryGoodImage = (ImageView) findViewById(R.id.verygood_CQ);
        cqGoodImage = (ImageView) findViewById(R.id.good_CQ);
        cqAverageImage = (ImageView) findViewById(R.id.average_CQ);
        cqPoorImage = (ImageView) findViewById(R.id.poor_CQ);

        // The feedback text is read from this field when the request is built and when a local
        // review is saved.
        feedbackEditText = (EditText) findViewById(R.id.openffedback_et);
        doneButton = (Button) findViewById(R.id.done);

    }

    /**
     * Writes a completed-course record for courseId and courseCode with today's date, adding the
     * title and images from CourseDatabase when the course is found there, and then marks the
     * course completed in that database.
     */
    public void saveCompletedCourse() {
        Calendar calendar = Calendar.getInstance();
        String completedOnStr = "";
        try {
            SimpleDateFormat sdf = AppHelper.getDateFormat();
            // If formatting fails, completedOnStr keeps its initial empty string and the record is
            // still saved with that value.
            completedOnStr = sdf.format(calendar.getTime()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        CompletedCourseDetailspojo completedCourseDetailspojo = new CompletedCourseDetailspojo();
        completedCourseDetailspojo.setCourseid(courseId);
        completedCourseDetailspojo.setCoursecode(courseCode);
        completedCourseDetailspojo.setCompletedon(completedOnStr);
        CourseDatabase db = null;
        try {
            // The database is opened here and closed in the finally block, so it is also closed
            // when parsing the id or a database call throws.
            db = new CourseDatabase(getApplicationContext());
            db.open();
            CourseDescriptionDetailPojo courseDetailsPojo = db
                    .getCourseDetail(Integer.valueOf(Integer
                            .parseInt(courseId)));
            // When no course detail exists, the record is still saved, but without title, images
            // or points.
            if (courseDetailsPojo != null) {
                completedCourseDetailspojo.setCoursetitle(courseDetailsPojo
                        .getCourse_title());
                completedCourseDetailspojo.setCourse_image(courseDetailsPojo.getCourse_image());
                completedCourseDetailspojo.setCourse_image_full(courseDetailsPojo
                        .getCourse_image_full());
                // Points earned are always recorded as "100" whenever the course detail is found,
                // whatever the ratings.
                completedCourseDetailspojo.setPointsearnedoutof("100");
            }
            // Saving the record and marking the course completed happen in this order inside one
            // try; if the save throws, the course is not marked.
            db.saveCompletedCourse(completedCourseDetailspojo);
            db.markCourseCompleted(courseId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The null check covers a constructor failure, where db was never assigned and there
            // is nothing to close.
            if (db != null) {
                db.close();
            }
        }
    }
}
