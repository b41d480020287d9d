/*
 * Hosts EventsFragment in the frame container and passes the "event_type" intent extra through to
 * the fragment's arguments. The toolbar title is derived from that type. Because onCreate calls
 * setupToolbar before eventType is read, the first title always falls back to lms_other. The call
 * in onResume, which runs after onCreate, then sets the title for the real type.
 */
package com.telvero.ml.activities;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.comviva.palmleaf.R;
import com.telvero.ml.fragments.EventsFragment;
import com.telvero.ml.pojo.lmsdata.EventType;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCTextView;

public class LMSCommonEventActivity extends BaseActivity {

    private Toolbar toolbar;
    private ImageView backButton;
    private EventType eventType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lms_common_event);
        setupToolbar();

        FragmentTransaction eventTransaction = getSupportFragmentManager().beginTransaction();
        EventsFragment eventsFragment = new EventsFragment();
        Bundle bundle = new Bundle();
        // The same serializable value is handed on unchanged under the same key, so the fragment
        // reads it as this activity received it.
        eventType = (EventType) getIntent().getSerializableExtra("event_type");
        bundle.putSerializable("event_type", eventType);
        eventsFragment.setArguments(bundle);
        eventTransaction.add(R.id.frame, eventsFragment);
        eventTransaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupToolbar();
    }

    /**
     * If the stored theme colour cannot be parsed, or the background is not a GradientDrawable,
     * the catch applies darkish_purple instead.
     */
    private void setupToolbar() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        try {
            GradientDrawable toolbarBg = (GradientDrawable) toolbar.getBackground();
            toolbarBg.setColor(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")));
        } catch(Exception e) {
            GradientDrawable toolbarBg = (GradientDrawable)toolbar.getBackground();
            toolbarBg.setColor(getResources().getColor(R.color.darkish_purple));
        }
        setSupportActionBar(toolbar);
        backButton = (ImageView) toolbar.findViewById(R.id.backBtn);
        MCTextView toolbarTitle = (MCTextView) toolbar.findViewById(R.id.title_text);
        toolbarTitle.setText(resolveTitle());
        backButton.setOnClickListener(view -> {
            finish();
        });
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_left);
        drawable.setColorFilter(getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        backButton.setImageDrawable(drawable);
    }

    /**
     * A null type, or any type other than the four checked here, gets the lms_other title.
     */
    private String resolveTitle() {
        if(eventType == EventType.COMPLETED) {
            return getString(R.string.lms_completed);
        } else if(eventType == EventType.MISSED) {
            return getString(R.string.lms_missed);
        } else if(eventType == EventType.TRENDING) {
            return getString(R.string.lms_trending);
        } else if(eventType == EventType.RELEVANT) {
            return getString(R.string.lms_relevant);
        }
        return getString(R.string.lms_other);
    }
}
