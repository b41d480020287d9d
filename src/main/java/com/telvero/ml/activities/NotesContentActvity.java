/*
 * Shows a list of note contents handed in through the intent as a serialized NotesContentDetails
 * stored under AppHelper.notesContentResponseKey. A non-empty list is bound to NotesAdapter2.
 * Missing details or an empty list show the no-notes view instead. The toolbar is tinted from the
 * THEME_COLOR preference, with a fallback color, on create and again on every resume.
 */
package com.telvero.ml.activities;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.adapters.NotesAdapter2;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.NotesContent;
import com.telvero.ml.pojo.NotesContentDetails;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCTextView;

import java.util.ArrayList;

public final class NotesContentActvity extends BaseActivity {

    ArrayList<NotesContent> notes;
    ListView listView;
    NotesContentDetails contentDetails;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_course_content);
        setupToolbar();

        try {
            listView = findViewById(R.id.listview);
            Bundle bundle = getIntent().getExtras();
            // The extra is cast to NotesContentDetails, so a value of any other type throws and
            // ends up in the catch below.
            contentDetails = (NotesContentDetails) bundle.getSerializable(AppHelper.notesContentResponseKey);

            TextView noNotesFound = findViewById(R.id.nonotes);
            // Both a missing details object and an empty contents list lead to the same result:
            // the list is hidden and the no-notes view is shown.
            if (contentDetails != null) {
                notes = contentDetails.getNotesContents();
                if (notes.size() > 0) {
                    NotesAdapter2 notesAdapter2 = new NotesAdapter2(this, notes);
                    listView.setAdapter(notesAdapter2);
                    listView.setVisibility(View.VISIBLE);
                    noNotesFound.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    noNotesFound.setVisibility(View.VISIBLE);
                }
            } else {
                listView.setVisibility(View.GONE);
                noNotesFound.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-running the setup on resume applies whatever THEME_COLOR holds at that moment.
        this.setupToolbar();
    }

    /**
     * Sets up the toolbar's theme color, title and back button.
     */

    private void setupToolbar() {
        /** Tool Bar Code START**/
        Toolbar toolbar = findViewById(R.id.toolbar);

        /**THEME_COLOR**/
        try {
            // If the stored value cannot be parsed as a color, the exception sends control to the
            // fallback, which applies darkish_purple.
            GradientDrawable headerViewBg = (GradientDrawable) toolbar.getBackground();
            headerViewBg.setColor(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")));
        } catch (Exception e) {
            GradientDrawable headerViewBg = (GradientDrawable) toolbar.getBackground();
            headerViewBg.setColor(getResources().getColor(R.color.darkish_purple));
        }

        /**THEME_COLOR**/

        setSupportActionBar(toolbar);
        ImageView backButton = toolbar.findViewById(R.id.backBtn);

        MCTextView titleView = toolbar.findViewById(R.id.title_text);
        titleView.setText(getString(R.string.bookmarks_cards));

        // Set OnClickListener on backButton.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Change backButton color.
        Drawable backButtonDrawable = getResources().getDrawable(R.drawable.ic_arrow_left);
        // SRC_IN paints the arrow's visible pixels with white_two and leaves its shape unchanged.
        backButtonDrawable.setColorFilter(getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        backButton.setImageDrawable(backButtonDrawable);
        /** Tool Bar Code END **/
    }
}
