/*
 * Lets the user write feedback and rate a card's design and content on two 0–10 sliders, then
 * stores the record through the application's session manager. The course, module and card ids
 * from the launching intent key the record. If a stored record exists it prefills the form and is
 * later updated; otherwise a new one is inserted. Three listeners re-check the same rule: the Done
 * button is enabled only when the trimmed text is non-empty and both ratings are non-zero. A save
 * starts a sync service for the course and closes the screen, and every finish sets
 * ModulesActivity.feedbackPending.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.CardFeedbackPojo;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.utils.ResultRelay;

import java.util.Date;

public final class FeedbackDialogActivity extends BaseActivity implements View.OnClickListener, ResultRelay.ResultListener {
    /**
     * Context used inside the anonymous listeners for theming and resource lookups.
     */
    private Activity activity;
    private String cardId, moduleId, courseId;
    private Button doneButton;
    private MlearningApplication application;
    private EditText feedbackEditText;
    private SeekBar designSeekBar, contentSeekBar;
    private TextView contentValue, designValue;
    /**
     * Zero means "not rated", and every save and enable check rejects it, so a slider left at 0
     * blocks submission.
     */
    private int designRating = 0, contentRating = 0;
    /**
     * Chooses insert or update in onClick. It is static, so all instances share it, and onCreate
     * resets it to false before looking up stored feedback.
     */
    static boolean feedbackExists;
    /**
     * Holds the stored record's creation time, so an update keeps the original value instead of
     * taking the time of the edit.
     */
    private String createdDate;
    /**
     * Relay handed to the sync service in openModule. Its results reach onResult through a Handler
     * created on the thread that ran onCreate.
     */
    public ResultRelay syncObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        activity = FeedbackDialogActivity.this;
        syncObserver = new ResultRelay(new Handler());
        syncObserver.setListener(this);
        // The custom title view supplies the home icon, which simply finishes the activity.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
            getSupportActionBar().setCustomView(R.layout.tab_title);
            ImageView homeIcon = (ImageView) findViewById(com.comviva.palmleaf.R.id.home);
            homeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            homeIcon.setVisibility(View.VISIBLE);
            TextView title = (TextView) findViewById(android.R.id.text1);
            title.setText(R.string.leaf_feedback);
        }

        application=(MlearningApplication)getApplication();
        // The store is opened here, before the getCardFeedback lookup below and any later insert
        // or update.
        application.getSessionManager().open();

        Intent intent=getIntent();
        // Extra keys must match the caller exactly, including the capital M in "Module_id". A
        // missing extra leaves the id null.
        if (intent!=null)
        {
            courseId =intent.getStringExtra("course_id");
            moduleId =intent.getStringExtra("Module_id");
            cardId =intent.getStringExtra("card_id");
        }
        feedbackEditText=(EditText) findViewById(R.id.feedBackEditText);
        doneButton=(Button) findViewById(R.id.doneButton);
        designSeekBar=(SeekBar) findViewById(R.id.seekBar_design);
        contentSeekBar=(SeekBar) findViewById(R.id.seekBar_content);
        designValue=(TextView) findViewById(R.id.designvalu);
        contentValue=(TextView) findViewById(R.id.contentvalue);

        doneButton.setOnClickListener(this);
        feedbackExists = false;

        // Sliders run from 0 to 10. Because 0 counts as unrated, a valid rating is 1 to 10.
        designSeekBar.setMax(10);
        contentSeekBar.setMax(10);

        // setOnClickListener above has already made the button clickable, and the text and slider
        // listeners are not attached yet. Prefilling therefore does not re-run the enable check.
        // Only an empty form starts with Done disabled.
        CardFeedbackPojo pojo =application.getSessionManager().getCardFeedback(courseId,moduleId, cardId);
        if (pojo!=null) {
            feedbackExists = true;
            createdDate = pojo.getCreatedDate();
            loadFeedback(pojo);
        }
        else {
            doneButton.setClickable(false);
            doneButton.setBackgroundResource(R.drawable.background_fill);
        }

        feedbackEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Example: text "  " trims to length 0, so Done stays disabled even with ratings 5
                // and 7. Text "ok" with both ratings non-zero enables it and applies the theme
                // color.
                if (feedbackEditText.getText().toString().trim().length() > 0 && (contentRating != 0) && (designRating != 0)) {
                    doneButton.setClickable(true);
                        MlearningUtils.applyThemeColor(activity, doneButton);
                } else {
                    disableDoneButton();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        designSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Fires for user drags and for later setProgress calls. Progress 7 shows the
                // rating prefix followed by "7" and stores 7 as the design rating.
                designValue.setText(getString(R.string.rating)+i);
                designRating = i;
                if (feedbackEditText.getText().toString().trim().length() > 0 && (contentRating != 0) && (designRating != 0)) {
                    doneButton.setClickable(true);
                    MlearningUtils.applyThemeColor(activity, doneButton);
                } else {
                    disableDoneButton();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        contentSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Mirrors the design listener: it updates the label and the content rating, then
                // re-applies the shared enable rule.
                contentValue.setText(getString(R.string.rating)+i);
                contentRating = i;
                if (feedbackEditText.getText().toString().trim().length() > 0 && (contentRating != 0) && (designRating != 0)) {
                    doneButton.setClickable(true);
                    MlearningUtils.applyThemeColor(activity, doneButton);
                } else {
                    disableDoneButton();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Makes Done unclickable and tints its background warm grey. SRC mode replaces the drawable's
     * colors with the tint.
     */
    private void disableDoneButton() {
        doneButton.setClickable(false);
        doneButton.getBackground().setColorFilter(activity.getResources().getColor(R.color.warm_grey), PorterDuff.Mode.SRC);
    }

    /**
     * The fields are set before the show methods run, because those methods read contentRating and
     * designRating to position the sliders and build the labels.
     */
    private void loadFeedback(CardFeedbackPojo pojo) {
        contentRating = pojo.getContentRating();
        designRating = pojo.getDesignRating();
        String feedbackText = pojo.getFeedbackText();

        feedbackEditText.setText(feedbackText);

        showDesignRating();
        showContentRating();
    }

    /**
     * The label here uses the content_rating prefix, while the slider listener writes the rating
     * prefix once the user moves it.
     */
    private void showContentRating() {
            contentSeekBar.setProgress(contentRating);
            contentValue.setText(getString(R.string.content_rating) + contentRating);

    }

    private void showDesignRating() {
            designSeekBar.setProgress(designRating);
            designValue.setText(getString(R.string.design_rating) + designRating);
    }

    /**
     * Saves only when text, content and design are all present. Otherwise it shows a toast naming
     * what is missing. The seven else-branches cover the seven incomplete combinations, so the
     * final else is reached only when all three are missing. Example: design 4, content 0 and
     * empty text hit the first branch.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.doneButton:

                if (feedbackEditText.getText().toString().trim().length()>0 && (contentRating!=0) && (designRating!=0))
                {
                    // The check above trims the text, but the stored text is the raw, untrimmed
                    // input.
                    String feedBackText = feedbackEditText.getText().toString();

                    if (!feedbackExists){
                        // A new record gets the current UTC time as its creation date and an empty
                        // update date.
                        createdDate=AppHelper.getUtcDateFormat().format(new Date());
                        CardFeedbackPojo pojo = new CardFeedbackPojo(courseId, moduleId, cardId, designRating, contentRating, feedBackText,createdDate, "");
                        //put feedback into database
                        long insertResult = application.getSessionManager().insertCardFeedback(pojo);
                        // A positive result counts as a successful insert. Zero or a negative
                        // value shows the generic error toast.
                        if (insertResult > 0) {
                            Toast.makeText(FeedbackDialogActivity.this, getString(R.string.Post_Successfully), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(FeedbackDialogActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The update carries the original createdDate with a fresh UTC update
                        // date.
                        String updateDate = AppHelper.getUtcDateFormat().format(new Date());
                        CardFeedbackPojo pojo = new CardFeedbackPojo(courseId, moduleId, cardId, designRating, contentRating, feedBackText, this.createdDate,updateDate);
                        application.getSessionManager().getCardFeedback(courseId, moduleId, cardId);
                        long updateResult = application.getSessionManager().updateCardFeedback(pojo);
                        if (updateResult > 0) {
                            Toast.makeText(FeedbackDialogActivity.this, getString(R.string.feedback_update), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(FeedbackDialogActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The sync starts and the screen closes whether or not the database write
                    // succeeded.
                    openModule(courseId);
                    finish();
                }
                else if (designRating!= 0 && contentRating==0 && feedbackEditText.getText().toString().trim().length()==0){
                    Toast.makeText(FeedbackDialogActivity.this, getString(R.string.Please_give_feedback_and_rate_the_content), Toast.LENGTH_SHORT).show();
                }
                else if (designRating== 0 && contentRating!=0 && feedbackEditText.getText().toString().trim().length()==0){
                    Toast.makeText(FeedbackDialogActivity.this, getString(R.string.Please_give_feedback_and_rate_the_design), Toast.LENGTH_SHORT).show();
                }
                else if (feedbackEditText.getText().toString().trim().length()!=0 && contentRating==0 && designRating==0){
                    Toast.makeText(FeedbackDialogActivity.this, getString(R.string.Please_give_rating_for_design_and_content), Toast.LENGTH_SHORT).show();
                }
                else if (designRating!= 0 &&  contentRating!=0 &&feedbackEditText.getText().toString().trim().length()==0){
                    Toast.makeText(FeedbackDialogActivity.this, getString(R.string.Please_give_feedback), Toast.LENGTH_SHORT).show();
                }
                else if (designRating!= 0 &&  contentRating==0 && feedbackEditText.getText().toString().trim().length()!=0){
                    Toast.makeText(FeedbackDialogActivity.this, getString(R.string.Please_rate_the_content), Toast.LENGTH_SHORT).show();
                }
                else if (designRating==0 &&  contentRating!=0 && feedbackEditText.getText().toString().trim().length()!=0){
                    Toast.makeText(FeedbackDialogActivity.this, getString(R.string.Please_rate_the_design), Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(FeedbackDialogActivity.this, getString(R.string.Please_give_feedback_and_rate_the_design_and_content), Toast.LENGTH_SHORT).show();

                }

        }
    }
    /**
     * Starts the sync service for the given course through AppHelper, with syncObserver as the
     * result channel.
     */
    public void openModule(String courseId){
        AppHelper.startSyncService(activity,syncObserver,courseId,true,333);
    }
    @Override
    public void onResult(int resultCode,Bundle resultData) {

    }
    /**
     * Every call to finish sets ModulesActivity.feedbackPending after the screen closes: the home
     * icon, a save, and the default back handling. This includes closing without saving.
     */
    @Override
    public void finish() {
        super.finish();

        ModulesActivity.feedbackPending = true;
    }
}
