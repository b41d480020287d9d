/*
 * Hosts the learning-management page: sets the toolbar title and back button, then adds
 * LmsPageFragment into the frame container. On recreation the fragment manager restores the
 * fragment it already holds, so the early return stops a second copy from being added.
 */
package com.telvero.ml.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.comviva.palmleaf.R;
import com.telvero.ml.fragments2.LmsPageFragment;
import com.telvero.ml.view.MCTextViewRegular;

public final class LMSActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lms_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        AppCompatImageView mBackBtn = (AppCompatImageView) toolbar.findViewById(R.id.back_button);
        MCTextViewRegular headerTitle =  toolbar.findViewById(R.id.header_title);
        headerTitle.setText(R.string.drawer_item_lms);
        // The back button finishes the activity without setting a result.
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LMSActivity.this.finish();
            }
        });
        if (savedInstanceState != null) return;
        android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        LmsPageFragment lmsPageFragment = LmsPageFragment.newInstance();
        // This is an add, not a replace, which is safe only because the frame is empty on a fresh
        // start.
        fragmentTransaction.add(R.id.frame,lmsPageFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
