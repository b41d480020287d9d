/*
 * Hosts BrowseCoursesFragment under a custom action bar with a back control and passes the
 * caller's browse and assignment settings to it. onCreate reads the intent extras and switches the
 * title to the assign-ongoing string when either assignment flag is set. It then copies the extras
 * into the fragment's arguments and adds the fragment. onResume reports a screen view tagged with
 * the search name through the application's tracker.
 */
package com.telvero.ml.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.LinearLayout;

import com.comviva.palmleaf.R;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.fragments.BrowseCoursesFragment;
import com.telvero.ml.view.MCTextView;

public final class BrowseCoursesActivity extends BaseActivity {

    private boolean isAssignOngoing;
    private Bundle intentExtras;
    private String searchName;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.browse_course_activity);

        // getExtras is dereferenced directly below, so the activity must be started with extras.
        intentExtras = getIntent().getExtras();
        final String searchType = intentExtras.getString("SEARCH_TYPE");
        final String searchCode = intentExtras.getString("SEARCH_CODE");
        isAssignOngoing = intentExtras.getBoolean("IS_ASSIGN_ONGOING", false);
        searchName = intentExtras.getString("SEARCH_NAME");
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        final View getActionMode = getLayoutInflater().inflate(R.layout.browsecourse_actionbar, null);
        final LinearLayout backPrev = (LinearLayout) getActionMode.findViewById(R.id.backprev);

        final MCTextView title = (MCTextView) getActionMode.findViewById(R.id.title);
        // Either flag gives the same title; when neither is set, the title from the inflated
        // layout stays.
        if (isAssignOngoing)
            title.setText(R.string.assign_ongoin);
        if (intentExtras.getBoolean("isFromVistaraAssigned", false))
            title.setText(R.string.assign_ongoin);
        backPrev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                finish();
            }
        });

        if (actionBar != null) {

            actionBar.setCustomView(getActionMode);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white_two)));
        }
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final BrowseCoursesFragment fragment = new BrowseCoursesFragment();
        final Bundle bundle = new Bundle();
        // In assign-ongoing mode the fragment receives only the flag and not the search type, code
        // or name; otherwise the three search values are passed, each possibly null.
        if (isAssignOngoing) {
            bundle.putBoolean("IS_ASSIGN_ONGOING", true);
        } else {
            bundle.putString("SEARCH_TYPE", searchType);
            bundle.putString("SEARCH_CODE", searchCode);
            bundle.putString("SEARCH_NAME", searchName);
        }

        bundle.putBoolean("IS_COURSE_ACTION", intentExtras.getBoolean("IS_COURSE_ACTION"));
        bundle.putBoolean("IS_ASSIGN_ACTION", intentExtras.getBoolean("IS_ASSIGN_ACTION", false));
        // The three id strings default to "" when absent, so the fragment sees an empty string
        // rather than null.
        bundle.putString("ALL_ASSIGN_IDS", intentExtras.getString("ALL_ASSIGN_IDS", ""));
        bundle.putString("MANAGER_ASSIGN_IDS", intentExtras.getString("MANAGER_ASSIGN_IDS", ""));
        bundle.putString("TO_ASSIGN_USERID", intentExtras.getString("TO_ASSIGN_USERID", ""));
        fragment.setArguments(bundle);

        // On recreation the fragment manager restores the fragment added earlier, so adding is
        // skipped and the fragment and bundle built above go unused.
        if (savedInstanceState == null) {
            transaction.add(R.id.frame, fragment);
            transaction.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Track the browse screen view
        MlearningApplication mlApplication = MlearningApplication.getInstance();
        // The tag joins the prefix and searchName directly; for example, "Sales" gives
        // "BROWSE_SCREEN-Sales", and a missing name gives "BROWSE_SCREEN-null".
        mlApplication.trackScreenView("BROWSE_SCREEN-" + searchName);
    }


}
