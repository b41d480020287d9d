/*
 * Shows one question and its explanation, both taken from intent extras, under a custom action bar
 * titled with the module name. The back icon, the system back key or the matching options item
 * closes the screen.
 */
package com.telvero.ml.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.common.AppHelper;

public class ShowQuestionsAnswerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_answer);


        // custom actionbar start
        if (getSupportActionBar() != null) {
            // The default home icon and title are hidden so only the tab_title custom view shows;
            // its text1 is centred and later gets the module name.
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
            getSupportActionBar().setCustomView(R.layout.tab_title);
            TextView textView = (TextView) findViewById(android.R.id.text1);
            textView.setGravity(Gravity.CENTER);

            ImageView backBtn = (ImageView)findViewById(com.comviva.palmleaf.R.id.home);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            backBtn.setVisibility(View.VISIBLE);

            // The title is set only when the module name is a valid string; otherwise the layout's
            // own text stays.
            if(AppHelper.isValidString(getIntent().getStringExtra("modulename")))
                textView.setText(getIntent().getStringExtra("modulename"));

        }
        // custom actionbar end

        String questionStr = getIntent().getStringExtra("question");
        String explanationStr = getIntent().getStringExtra("explanation");

        TextView questionTV = (TextView) findViewById(R.id.question_tv);
        TextView explanationTv = (TextView) findViewById(R.id.ans_tv);

        // " ?" is added only when the question has no question mark anywhere: "What is X" becomes
        // "What is X ?", while "Why? Explain" is left as is.
        if(AppHelper.isValidString(questionStr)){
            if(questionStr.contains("?")){
                questionTV.setText(questionStr);
            }else{
                questionTV.setText(questionStr+" ?");
            }
        }
        // An invalid explanation leaves the answer view's layout text unchanged.
        if(AppHelper.isValidString(explanationStr))
            explanationTv.setText(explanationStr);



    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }




    /**
     * Only the id in the case label leaves the switch and reaches onBackPressed, which closes the
     * screen and reports the item handled; every other id returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        View decorView = getWindow().getDecorView();
        switch (item.getItemId())
        {
        default:
            return super.onOptionsItemSelected(item);
        case 16908332:
        }
        onBackPressed();
        return true;
    }



}
