/*
 * Shows a two-question poll screen in which only the second question's three option rows respond
 * to taps. The questions come from a JSON string built in code and parsed with Gson into a
 * QuestionWs. The first entry's question text goes to the first question label, and its first
 * three answers fill the second question's rows. A tap restyles the rows so that the tapped one
 * looks pressed and the others normal, records that row's label in chosenAnswer and enables the
 * submit view. Tapping submit shows chosenAnswer in a toast.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.gson.Gson;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.poll.QuestionModel;
import com.telvero.ml.vo.poll.QuestionWs;

public class PollActivity extends Activity implements View.OnClickListener {

    private MCTextView q1;
    private MCTextView q2;
    private LinearLayout o1q1;
    private LinearLayout o2q1;
    private LinearLayout o3q1;
    private LinearLayout o1q2;
    private LinearLayout o2q2;
    private LinearLayout o3q2;
    private MCTextView submit;
    /**
     * One shared drawable instance each, used as the background of every row styled active
     * (pressedDrawable) or inactive (normalDrawable).
     */
    private Drawable pressedDrawable;
    private Drawable normalDrawable;
    private Activity act;
    private QuestionWs question;
    /**
     * Holds the label of the last row passed to styleOption. It is empty until the first tap.
     */
    private String chosenAnswer = "";
    /**
     * Constant state of the normal background, captured once in onCreate. hasSelection compares
     * each row's current background against it by reference.
     */
    Drawable.ConstantState normalBgState;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        setContentView(R.layout.activity_poll);

        normalBgState = getResources().getDrawable(R.drawable.poll_bg_normal).getConstantState();

        pressedDrawable = getResources().getDrawable(R.drawable.poll_bg_pressed);
        normalDrawable = getResources().getDrawable(R.drawable.poll_bg_normal);

        // Must run before loadQuestions and the listener setup below, because both use the view
        // fields it fills.
        bindViews();

        loadQuestions();

        // Runs before any tap, so submit starts disabled unless a row's background state already
        // differs from normalBgState.
        updateSubmitState();

        // Only the question-two rows get this activity as their click listener; the question-one
        // rows are never wired.
        o1q2.setOnClickListener(this);
        o2q2.setOnClickListener(this);
        o3q2.setOnClickListener(this);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast text is the chosen row's label followed directly by the
                // poll_selected_msg string.
                Toast.makeText(act, chosenAnswer+getString(com.comviva.palmleaf.R.string.poll_selected_msg), Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Caches the views. Each option row is a LinearLayout whose child 0 is an ImageView and child
     * 1 an MCTextView; loadQuestions and styleOption cast by those positions.
     */
    private void bindViews() {

        submit = (MCTextView) findViewById(R.id.submit);
        q1 = (MCTextView) findViewById(R.id.question_one);
        q2 = (MCTextView) findViewById(R.id.question_two);

        o1q1 = (LinearLayout) findViewById(R.id.q_one_o_one);
        o2q1 = (LinearLayout) findViewById(R.id.q_one_o_two);
        o3q1 = (LinearLayout) findViewById(R.id.q_one_o_three);

        o1q2 = (LinearLayout) findViewById(R.id.q_two_o_one);
        o2q2 = (LinearLayout) findViewById(R.id.q_two_o_two);
        o3q2 = (LinearLayout) findViewById(R.id.q_two_o_three);

    }

    private void loadQuestions() {

        // A JSON object whose array_data list holds question entries, each with a question and
        // four answer fields. Only the first entry is read below.
        String string = "{\n" +
                "  \"array_data\": [\n" +
                "    {\n" +
                "  \"question\": \"Are you satisfied with the canteen food ?\",\n" +
                "  \"answer_one\": \"Yes\",\n" +
                "  \"answer_two\": \"No\",\n" +
                "  \"answer_three\": \"Not Sure\",\n" +
                "  \"answer_four\": \"Faridabad\"\n" +
                "},\n\n"+
                "{\n" +
                "  \"question\": \"My Nation is ?\",\n" +
                "  \"answer_one\": \"India\",\n" +
                "  \"answer_two\": \"Noida\",\n" +
                "  \"answer_three\": \"Delhi\",\n" +
                "  \"answer_four\": \"Banglore\"\n" +
                "},\n" +
                "{\n" +
                "  \"question\": \"15 Aug important for ?\",\n" +
                "  \"answer_one\": \"India\",\n" +
                "  \"answer_two\": \"Pakistan\",\n" +
                "  \"answer_three\": \"China\",\n" +
                "  \"answer_four\": \"USA\"\n" +
                "},\n" +
                "{\n" +
                "  \"question\": \"SCALA is a ? \",\n" +
                "  \"answer_one\": \"Programing Language \",\n" +
                "  \"answer_two\": \"Food\",\n" +
                "  \"answer_three\": \"Funcation Based Language\",\n" +
                "  \"answer_four\": \"Object Oriented Language \"\n" +
                "},\n" +
                "{\n" +
                "  \"question\": \"Swift is a ?\",\n" +
                "  \"answer_one\": \"Funcation Based Language \",\n" +
                "  \"answer_two\": \"High Level Language \",\n" +
                "  \"answer_three\": \"Programing Language\",\n" +
                "  \"answer_four\": \"Car\"\n" +
                "}\n" +
                "  ]\n" +
                "  \n" +
                "   \n" +
                "}";

        Gson gson = new Gson();

        // The whole parse is repeated on every call, so each onResume replaces the question field
        // with a fresh object.
        question = gson.fromJson(string, QuestionWs.class);

        // The array in the string is non-empty, so get(0) succeeds.
        QuestionModel model = question.getArray_data().get(0);

        q1.setText(model.getQuestion());

        // Child 1 of each row is its label, matching the layout rule noted at bindViews.
        MCTextView q2_o1 = (MCTextView) o1q2.getChildAt(1);
        MCTextView q2_o2 = (MCTextView) o2q2.getChildAt(1);
        MCTextView q2_o3 = (MCTextView) o3q2.getChildAt(1);

        // answer_four is never shown, since only three rows exist.
        q2_o1.setText(model.getAnswer_one());
        q2_o2.setText(model.getAnswer_two());
        q2_o3.setText(model.getAnswer_three());

    }

    @Override
    public void onClick(View view) {
        LinearLayout selectedOption = null;
        // Maps the clicked view's id to its row.
        switch (view.getId()) {
            // question 2 clicks
            case R.id.q_two_o_one:
                selectedOption = o1q2;
                break;
            case R.id.q_two_o_two:
                selectedOption = o2q2;
                break;
            case R.id.q_two_o_three:
                selectedOption = o3q2;
                break;
        }

        selectOption(selectedOption);
        // Enables submit directly instead of going through updateSubmitState, since a row has just
        // been chosen.
        submit.setEnabled(true);
    }

    // called whenever an option is selected, marks the option as active/selected and deselects all others
    private void selectOption(LinearLayout selectedOption) {
        styleOption(o1q2, false);
        styleOption(o2q2, false);
        styleOption(o3q2, false);

        // The selected row is styled last, and styleOption overwrites chosenAnswer on every call,
        // so chosenAnswer ends as this row's label.
        styleOption(selectedOption, true);
    }

    // method that handles view changes for a list item (background and text color)
    private void styleOption(LinearLayout option, boolean isActive) {
        ImageView img = (ImageView) option.getChildAt(0);
        MCTextView txt = (MCTextView) option.getChildAt(1);
        // Set for active and inactive rows alike; only the final call in selectOption decides the
        // value that is kept.
        chosenAnswer = txt.getText().toString();
        int color = getResources().getColor(R.color.booger);
        int gray = Color.parseColor("#4F4F4F");
        if (isActive) {
            option.setBackgroundDrawable(pressedDrawable);
            txt.setTextColor(color);
        } else {
            option.setBackgroundDrawable(normalDrawable);
            txt.setTextColor(gray);
        }
    }

    private void updateSubmitState() {
        if (hasSelection()) {
            submit.setEnabled(true);
        } else {
            submit.setEnabled(false);
        }
    }

    /**
     * Returns true if any of the three rows has a background whose constant state is not the same
     * object as normalBgState.
     */
    private boolean hasSelection() {
        return o1q2.getBackground().getConstantState() != normalBgState || o2q2.getBackground().getConstantState() != normalBgState || o3q2.getBackground().getConstantState() != normalBgState;
    }

    /**
     * onResume also runs right after onCreate, so questions are parsed twice on first start.
     * Reapplying the texts leaves the row styling and chosenAnswer unchanged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadQuestions();
    }
}
