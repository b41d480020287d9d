/*
 * Lets the user write or replace a personal note for one lesson card. onCreate reads course, card,
 * module and course type from the intent, loads any stored note into the editor, and wires the
 * save, cancel and delete controls. Save only acts once the text has changed and is not blank; it
 * then stores the note through saveNote, hides the keyboard and closes the screen a second later.
 * All parsing and database work in onCreate sits in one try block, so a failure anywhere leaves
 * the later controls unwired and only prints the stack trace.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCTextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Note making purpose
 */
public final class MakeANoteActivity extends BaseActivity {

    String noteText;
    String cardNo;
    String courseId;
    String moduleId;
    String lessonName;
    TextView dateText;
    String courseType;
    EditText notesEditText;
    MlearningApplication app;
    private Toast toast;
    ImageView submitButton;
    ImageView editImage, deleteImage;
    private MCTextView saveButton;
    /**
     * Set by the first text watcher; the save button ignores clicks while it is false.
     */
    boolean edited = false;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Kept so the anonymous listeners below can reach the activity for toasts, keyboard hiding
        // and the closing transition.
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.make_a_note);

        try {
            app = (MlearningApplication) getApplication();
            // Opened here because the note lookup, save and delete below all go through the
            // session manager.
            app.getSessionManager().open();

            notesEditText = (EditText) findViewById(R.id.notes_edit_et);
            saveButton = (MCTextView) findViewById(R.id.save_note);
            MlearningUtils.applyThemeColor(this,saveButton);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(notesEditText.getWindowToken(), 0);
            editImage = (ImageView) findViewById(R.id.edit_note_imageView);
            deleteImage = (ImageView) findViewById(R.id.delete_textView);
            dateText = (TextView) findViewById(R.id.date_show_textView);
            submitButton = (ImageView) findViewById(R.id.submit_btn);

            // Get the current time from the device
            long currentDate = System.currentTimeMillis();

            // get the intent
            Intent intent = getIntent();
            lessonName = intent.getStringExtra("lesson_name");
            courseId = intent.getStringExtra("course_id");
            cardNo = intent.getStringExtra("Card_no");
            moduleId = intent.getStringExtra("Module_id");
            courseType = intent.getStringExtra("coursetype");
            AppPreferences.logInfo("courseid", courseId);

            // Get the date in dd/MM/yyyy format
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            // Today's device date as two-digit day, two-digit month and four-digit year, shown as
            // the edit date whether or not a note exists.
            String date = df.format(currentDate);
            dateText.setVisibility(View.VISIBLE);
            dateText.setText("Edited " + date);

            // OnTextchangerlistner
            notesEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable contents) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }
                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    edited = true;
                }

            });

            // get the old note text
            noteText = app.getSessionManager().getNotebookDescription(Integer.valueOf(Integer.parseInt(courseId)), Integer.valueOf(Integer.parseInt(cardNo)));

            // The lookup above needs courseId and cardNo to be numeric strings. A null result
            // means no stored note: the editor stays empty and the delete icon keeps its layout
            // image.
            if (noteText != null) {
                notesEditText.setText(noteText);
                // The delete-icon watcher is not attached yet, so the icon for the loaded text is
                // chosen by hand here.
                if (notesEditText.getText().length() != 0) {
                    deleteImage.setImageResource(R.drawable.btn_delete);
                } else {
                    deleteImage.setImageResource(R.drawable.btn_delete_inactive);
                }
            }

            // Save Button click Listner
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An untouched editor makes the click do nothing: no save and no message.
                    if (!edited) {
                    } else if (!"".equals(notesEditText.getText().toString().trim())) {
                        saveNote();
                        AppPreferences.hideKeyboard(notesEditText, activity);
                        // The one-second delay keeps the success toast from saveNote on screen;
                        // finish leads to onPause, which cancels that toast.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                                activity.overridePendingTransition(R.anim.rotate_leftout, R.anim.rotate_leftin);
                            }
                        }, 1000);
                    } else {
                        Toast.makeText(activity, getString(R.string.note_text), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // cancel click listner
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            // Notes text listner
            notesEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    if (notesEditText.getText().length() != 0) {
                        deleteImage.setImageResource(R.drawable.btn_delete);
                    } else {
                        deleteImage.setImageResource(R.drawable.btn_delete_inactive);
                    }

                }
            });

            // Delete Note Click
            deleteImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Notes of completed courses are not deleted here, and touching the icon then
                    // does nothing.
                    if (!"completed".equals(courseType)) {
                        app.getSessionManager().deleteNote(Integer.parseInt(courseId),
                                Integer.parseInt(cardNo));
                        // Clearing the editor fires both watchers, so edited becomes true and the
                        // icon turns inactive.
                        notesEditText.setText("");
                    }
                    return false;
                }

            });

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * FUNCTION TO SAVE THE NOTE
     */
    public void saveNote() {
        try {
            // The note is stored under its card's title. Card number, course id and
            // module id must all parse as integers, or nothing is saved and no toast appears.
            String Notestext = app.getSessionManager()
                    .getNoteTitle(Integer.valueOf(Integer.parseInt(courseId)),
                            Integer.valueOf(Integer.parseInt(cardNo)));

            // Writes the note under courseId, cardNo and moduleId, with the title fetched above
            // and the editor's untrimmed text.
            app.getSessionManager().insertNote(Integer.parseInt(courseId),
                    2, Integer.parseInt(cardNo),
                    Notestext, notesEditText.getText().toString(),
                    Integer.parseInt(moduleId));
            // Kept in a field so onPause can cancel it.
            toast = Toast.makeText(getApplicationContext(),
                    getString(R.string.Notes_succes_complete),
                    Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the save toast when the screen leaves the foreground, including the delayed
        // finish that follows a save.
        if (toast != null)
            toast.cancel();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The keyboard is hidden after super.onBackPressed has begun finishing the activity.
        AppPreferences.hideKeyboard(notesEditText, this);
    }
}
