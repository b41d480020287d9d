/*
 * Lists the entries of the My Work menu. onCreate builds two lists, drawable ids and titles, in
 * the same order and drops the contribution entry when the discussion forum preference is 0. It
 * then gives both lists to MyWorkAdapter in a vertical RecyclerView. The toolbar is themed and its
 * back button closes the screen, both on create and again on resume.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.comviva.palmleaf.R;
import com.telvero.ml.adapters.MyWorkAdapter;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCTextView;

import java.util.ArrayList;

public class MyWorkActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private Activity activity;
    private Toolbar toolbar;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_work);
        // The two lists are filled in matching order, so the same index in each refers to the same
        // item. There are five entries, and the last two share the my_notes icon.
        ArrayList<Integer> icon_id = new ArrayList<>();
        ArrayList<String> title = new ArrayList<>();

        icon_id.add(R.drawable.my_completed_course);
        icon_id.add(R.drawable.bookmark_learning);
        icon_id.add(R.drawable.my_contribution);
        icon_id.add(R.drawable.my_notes);
        icon_id.add(R.drawable.my_notes);

        title.add(getString(R.string.completed_courses));
        title.add(getString(R.string.bookmarks_title));
        title.add(getString(R.string.my_contri));
        title.add(getString(R.string.notes_title));
        title.add("My Certificates");

        if (AppPreferences.getPrefInt("DISCUSSIONFORUM_STATUS") == 0) {
            // Integer.valueOf makes this remove by value; passing the raw int would select
            // List.remove(int index) instead. Both removals take out the third entry, leaving four
            // aligned items.
            icon_id.remove(Integer.valueOf(R.drawable.my_contribution));
            title.remove(getString(R.string.my_contri));
        }

        activity = this;
        setupToolbar();
        // The RecyclerView must be looked up before the layout manager and adapter are attached.
        bindRecyclerView();

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        MyWorkAdapter workAdapter = new MyWorkAdapter(activity, icon_id, title);
        recyclerView.setAdapter(workAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupToolbar();
    }

    private void bindRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.my_work);
    }

    /**
     * Applies THEME_COLOR to the toolbar background, with darkish_purple as the fallback on any
     * exception, then sets the title and a white-tinted back arrow that closes the screen.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        try {
            ((GradientDrawable) toolbar.getBackground())
                    .setColor(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")));
        } catch (Exception e) {
            ((GradientDrawable) toolbar.getBackground())
                    .setColor(getResources().getColor(R.color.darkish_purple));
        }
        setSupportActionBar(toolbar);
        backButton = (ImageView) toolbar.findViewById(R.id.backBtn);

        MCTextView titleText = (MCTextView) toolbar.findViewById(R.id.title_text);
        titleText.setText(getString(R.string.my_work));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Drawable backArrow = getResources().getDrawable(R.drawable.ic_arrow_left);
        backArrow.setColorFilter(getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        backButton.setImageDrawable(backArrow);
    }
}
