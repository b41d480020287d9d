/*
 * Shows one team member's details screen. onCreate builds the themed toolbar, then reads the
 * member's code and name from the launching intent. It hosts an LmsSelfFragment in the frame
 * container, passing the code as its "emp_code" argument. The toolbar is built again in onResume
 * so that its title picks up the name, which is only read after the first setup call.
 */
package com.telvero.ml.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.comviva.palmleaf.R;
import com.telvero.ml.fragments2.LmsSelfFragment;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCTextView;

public class LMSTeamDetailsActivity extends BaseActivity {

    private Toolbar toolbar;
    private ImageView backButton;
    private Intent intent;
    private String empCode;
    private String empName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lms_common_event);
        setupToolbar();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        LmsSelfFragment lmsSelfFragment = LmsSelfFragment.newInstance(this);
        Bundle bundle = new Bundle();
        // Either extra may be absent; getStringExtra then yields null, so the fragment gets a null
        // code and the title shows nothing.
        intent = getIntent();
        empCode = intent.getStringExtra("emp_code");
        empName = intent.getStringExtra("emp_name");
        bundle.putString("emp_code", empCode);
        lmsSelfFragment.setArguments(bundle);
        fragmentTransaction.add(R.id.frame, lmsSelfFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch this second call is what puts empName in the title, since onCreate set
        // up the toolbar before reading the extra.
        setupToolbar();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Color.parseColor throws on an empty or malformed THEME_COLOR value, so the catch falls
        // back to the darkish_purple resource.
        try {
            ((GradientDrawable) toolbar.getBackground()).setColor(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")));
        } catch (Exception e) {
            ((GradientDrawable) toolbar.getBackground()).setColor(getResources().getColor(R.color.darkish_purple));
        }
        setSupportActionBar(toolbar);
        backButton = (ImageView) toolbar.findViewById(R.id.backBtn);
        MCTextView title = (MCTextView) toolbar.findViewById(R.id.title_text);
        title.setText(empName);
        backButton.setOnClickListener(view -> finish());
        Drawable wrappedDrawable = getResources().getDrawable(R.drawable.ic_arrow_left);
        // SRC_IN keeps the arrow's shape but paints it entirely in white_two.
        wrappedDrawable.setColorFilter(getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        backButton.setImageDrawable(wrappedDrawable);
    }

}
