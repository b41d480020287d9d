/*
 * Runs a scripted conversation loaded from a bundled JSON asset. The BOT_ID extra picks the asset
 * and the toolbar title, and Gson turns the asset into a list of LearningData. The first entry is
 * placed in selectedData to start the exchange. ConversationAdapter receives the full script, the
 * entries shown so far and the title, and the RecyclerView is laid out from the bottom like a
 * chat.
 */
package com.telvero.ml.activities;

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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvero.ml.adapters2.ConversationAdapter;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.LearningData;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.CustomGridLayoutManager;
import com.telvero.ml.view.MCTextView;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class NewLearningActivity extends BaseActivity {
    public FlowLayout optionLayout;
    private ImageView backButton,undoButton;
    private Toolbar toolbar;
    public RecyclerView recyclerView;
    private ConversationAdapter learningAdapter;
    private List<LearningData> learningData;
    private List<LearningData> selectedData = new ArrayList<>();
    String json;
    private String title, fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_learning_actvity);
        // Only the exact id "123456abcde" selects the family script; any other value loads the
        // introduction script.
        if (getIntent().getStringExtra("BOT_ID").equals("123456abcde")) {
            fileName = "Answering questions about your family.json";
            title = "Family";
        } else {
            fileName = "Introducing Yourself.json";
            title = "Introduction";
        }
        // title is assigned above because setupToolbar reads it for the toolbar text.
        bindViews();
        setupToolbar();
        json = AppHelper.readAssetFile(this, fileName);

        // The anonymous TypeToken subclass keeps the generic type List<LearningData> available to
        // Gson at runtime.
        learningData = new Gson().fromJson(json, new TypeToken<List<LearningData>>() {
        }.getType());
        // The asset must contain at least one entry, since the first one seeds the conversation.
        selectedData.add(learningData.get(0));
        learningAdapter = new ConversationAdapter(this, learningData, selectedData, title);
        LinearLayoutManager layoutManager = new CustomGridLayoutManager(this);
        // Stacking from the end anchors the messages to the bottom, so new ones appear next to the
        // options.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(learningAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupToolbar();
    }

    /**
     * Looks up the message list, the option area and the undo image; the first two are public
     * fields.
     */
    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.bodyMainView);
        optionLayout = (FlowLayout) findViewById(R.id.optionView);
        undoButton = (ImageView) findViewById(R.id.undo);
    }

    /**
     * The toolbar text is the title chosen in onCreate, and it is reapplied with the theme color
     * on every resume.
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
        titleText.setText(title);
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
