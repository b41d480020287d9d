/*
 * Hosts NotificationFragment in the frame container below a toolbar whose title is the
 * notification string and whose back button finishes the activity. The fragment is added once per
 * fresh start and is left to the fragment manager when the activity is recreated.
 */
package com.telvero.ml.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.comviva.palmleaf.R;
import com.telvero.ml.fragments2.NotificationFragment;
import com.telvero.ml.view.MCTextViewRegular;

public final class NotificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        AppCompatImageView backButton = toolbar.findViewById(R.id.back_button);
        MCTextViewRegular headerTitle = toolbar.findViewById(R.id.header_title);
        headerTitle.setText(R.string.drawer_item_notification);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The fragment is added into the frame, not replaced, on first creation only.
        if (savedInstanceState == null) {
            // When savedInstanceState is non-null, the fragment manager restores the earlier
            // fragment by itself, so adding it again would put a second copy in the frame.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The factory receives this activity as its argument.
            transaction.add(R.id.frame, NotificationFragment.newInstance(this));
            transaction.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
