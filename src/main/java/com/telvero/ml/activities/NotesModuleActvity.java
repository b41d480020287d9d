/*
 * Lists the stored notes of a single course, reusing the notes_activity layout. The course ID and
 * an expected note count arrive as string extras. When the count is "0", the store is not queried
 * and the no-notes text is shown. Otherwise the course's records from the session manager are
 * bound to BookmarksAdapter2.
 */
package com.telvero.ml.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.adapters.BookmarksAdapter2;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.dbpojo.CourseCard;

import java.util.List;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public final class NotesModuleActvity extends BaseActivity {

    List<CourseCard> notes;
    ListView listView;
    BookmarksAdapter2 adapter;
    MlearningApplication application;
    TextView emptyText;
    String noteCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_activity);
        listView = findViewById(R.id.book_mark_courses_lv);
        emptyText = findViewById(R.id.nonotetxt);
        try {
            this.application = (MlearningApplication) getApplication();
            this.application.getSessionManager().open();
            Intent intent = getIntent();
            // The courseid extra must be a decimal string. If it is missing or not a number,
            // parseInt throws, the catch prints the exception, and the views keep their layout
            // defaults.
            int course_id = Integer.parseInt(intent.getStringExtra("courseid"));
            noteCount = intent.getStringExtra("nonotecount");
            // Only the exact string "0" takes the empty branch. A missing count extra is null,
            // "0".equals(null) is false, so the list branch runs.
            if (!("0".equals(noteCount))) {
                emptyText.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // The branch is chosen from the count passed in, not from this query's result, so
                // a nonzero count with no stored rows shows an empty list instead of the no-notes
                // text.
                notes = this.application.getSessionManager().getCourseNotes(course_id);
                adapter = new BookmarksAdapter2(this, notes);
                listView.setAdapter(adapter);
            } else {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(getString(R.string.no_notes));
                listView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
