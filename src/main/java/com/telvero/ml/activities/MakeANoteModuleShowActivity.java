/*
 * Shows the saved note for one card read-only. The editor is disabled and filled with the session
 * manager's stored description for the course and card ids passed in the intent. A custom action
 * bar shows the card title and a home icon that closes the screen.
 */
package com.telvero.ml.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.application.MlearningApplication;

public final class MakeANoteModuleShowActivity extends BaseActivity {
    EditText notesEditText;

    MlearningApplication app;
    String cardId;
    String noteText;
    String cardTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.make_a_note_show);

        try {
            app = (MlearningApplication) getApplication();
            app.getSessionManager().open();

            notesEditText = (EditText) findViewById(R.id.notes_edit_et);

            Intent intent = getIntent();
            cardId = intent.getStringExtra("cardid");
            // courseid must be numeric; a missing or non-numeric value throws here, and the catch
            // leaves the screen without title or note.
            int courseId = Integer.parseInt(intent.getStringExtra("courseid"));
            cardTitle = intent.getStringExtra("cardTitle");

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayShowCustomEnabled(true);
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
                getSupportActionBar().setCustomView(R.layout.tab_title);
                // text1 and home belong to the tab_title custom view, so they can only be found
                // after setCustomView.
                TextView textview = (TextView) findViewById(android.R.id.text1);
                textview.setText(cardTitle);

                ImageView home = (ImageView) findViewById(com.comviva.palmleaf.R.id.home);
                home.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                home.setVisibility(View.VISIBLE);

            }

            // Disabled before loading, so the note is visible but cannot be changed.
            notesEditText.setEnabled(false);
            // Integer.valueOf(String) parses cardId, so it must be numeric too. A null description
            // leaves the editor empty.
            noteText = app.getSessionManager().getNotebookDescription(Integer.valueOf(courseId), Integer.valueOf(cardId));

            if (noteText != null) {
                notesEditText.setText(noteText);
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

}
