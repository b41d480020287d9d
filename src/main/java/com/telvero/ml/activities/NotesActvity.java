/*
 * Shows the user's notes grouped into one row per course, each row carrying how many note records
 * belong to that course. On create it reads the records from the session manager's local store: if
 * any exist they are shown at once, otherwise loadNotes fetches them from the server, inserts them
 * into the store, and showNotes re-reads the store to build the list. Pull-to-refresh posts
 * refreshRunnable, which calls loadNotes again. The session manager is opened before it is read or
 * written, and notesRecords must be loaded before countCourseNotes runs, since that method scans
 * it.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.adapters.NotesAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.customviews.CustomSwipeRefreshLayout;
import com.telvero.ml.dbpojo.CourseCard;
import com.telvero.ml.pojo.Notes;
import com.telvero.ml.pojo.notes.Data;
import com.telvero.ml.pojo.notes.NotesData;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class NotesActvity extends BaseActivity  {

    private Activity activity;
    ArrayList<Notes> notes;
    ListView notesListView;
    NotesAdapter courseNotesAdapter;
    private MlearningApplication application;
    private ArrayList<CourseCard> notesRecords;
    private  TextView emptyText;
    private Toolbar toolbar;
    private ImageView backButton;
    private CustomSwipeRefreshLayout refreshLayout;
    HashSet<Integer> courseIds = new HashSet<Integer>();
    HashMap<Integer, Integer> courseNoteCounts = new HashMap<>();

    /**
     * Holds the request built in loadNotes; only clones of it are enqueued, because a Retrofit
     * Call can be executed just once.
     */
    private Call<NotesData> notesCall;
    /**
     * A Handler made with no arguments binds to the looper of the thread that constructs the
     * activity, so refreshRunnable runs on that thread and may touch views.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_activity);
        setupToolbar();
        activity = this;

        refreshLayout = findViewById(R.id.swipe_refresh_layout);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh work is posted rather than run inline, so it runs after the listener
                // returns; refreshRunnable then checks isRefreshing itself.
                handler.post(refreshRunnable);
            }
        });

        refreshLayout.setColorSchemeResources(R.color.color_purple, R.color.accentColorOfTheme, R.color.analytic_green);

        application = (MlearningApplication) activity.getApplication();
        // Opened here because hasCachedNotes and showNotes both read from the session manager
        // during this method.
        application.getSessionManager().open();

        try {

            notesListView = this.findViewById(R.id.book_mark_courses_lv);
            emptyText = this.findViewById(R.id.nonotetxt);

            // The network is skipped whenever the local store already holds at least one note
            // record; loadNotes runs only when the store returns null or an empty list.
            if (this.hasCachedNotes()) {
                this.showNotes();
            } else {
                this.loadNotes();
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void loadNotes() {
        // During a swipe refresh the layout's own spinner shows progress, so the blocking dialog
        // is shown only for a load that did not start from a swipe.
        if (!refreshLayout.isRefreshing()) {
            AppPreferences.showProgressDialog(activity, "");
        }

        String notesUrl = ApiConstants.notesBookmarksTypeOneUrl;
        ApiInterface apiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);
        notesCall = apiInterface.getNotesData(notesUrl);
        // Enqueuing a clone leaves notesCall unexecuted, so each later refresh can clone it again.
        Call<NotesData> notesDataCall = notesCall.clone();
        notesDataCall.enqueue(new Callback<NotesData>() {
            @Override
            public void onResponse(Call<NotesData> call, Response<NotesData> response) {
                // The indicator is stopped first; after that the progress dialog is hidden only if
                // the layout no longer reports that it is refreshing.
                AppHelper.stopRefreshing(refreshLayout);

                if (!refreshLayout.isRefreshing()) {
                    AppPreferences.hideProgressDialog(activity);
                }

                if (response != null && response.isSuccessful()) {

                    NotesData notesData = response.body();
                    if (notesData != null && AppHelper.isValidString(notesData.toString())) {
                        if (notesData.getStatus()) {
                            Data data = notesData.getData();
                            if (data != null) {
                                List<CourseCard> noteList = data.getNotes();
                                // Only a non-empty list is written to the store, but both branches
                                // then call showNotes, so the screen always reflects what the
                                // store holds rather than the response itself. A null data object
                                // or an unsuccessful response leaves the current screen unchanged.
                                if (noteList != null && noteList.size() > 0) {

                                    // The session manager is opened again before the insert, in
                                    // the same way onCreate opens it before reading.
                                    application.getSessionManager().open();
                                    application.getSessionManager().insertNotes(noteList);

                                    showNotes();
                                } else {
                                    showNotes();
                                }
                            }
                        } else {
                            showNotes();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<NotesData> call, Throwable t) {
                AppHelper.stopRefreshing(refreshLayout);

                if (!refreshLayout.isRefreshing()) {
                    AppPreferences.hideProgressDialog(activity);
                }
                // When the request fails, whatever the store already holds is shown.
                showNotes();
            }
        });
    }

    /**
     * Rebuilds the whole list from the store on each call. An empty list shows the no-notes text
     * and hides the list. Otherwise notes is reset and refilled, and a new adapter replaces the
     * old one.
     */
    private void showNotes() {
        notesRecords = application.getSessionManager().getNotes();
        notes = new ArrayList<>();
        if (notesRecords != null && notesRecords.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.no_notes));
            notesListView.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            notesListView.setVisibility(View.VISIBLE);
            // Example: records with course IDs 5, 5 and 7 give two rows. Course 5 gets total "2"
            // and course 7 gets total "1", in the order each course ID first appears.
            for (CourseCard course : notesRecords) {
                addNoteItem(course);
            }
            courseNotesAdapter = new NotesAdapter(this, notes);
            notesListView.setAdapter(courseNotesAdapter);
        }
    }

    /**
     * Builds a row from one note record. Its total is the number of records in notesRecords that
     * share its course ID. The row is appended only if no row for that course ID is already in
     * notes, so later records of the same course are dropped.
     */
    private void addNoteItem(CourseCard course) {
        Notes noteItem = new Notes();
        noteItem.setCoursecode(course.getCourseCode());
        noteItem.setNotestitle(course.getCourseTitle());
        noteItem.setCourseId(course.getCourseId());
        // The count is stored as a string, built by concatenating it onto an empty string.
        noteItem.setTotalcards("" + countCourseNotes(course.getCourseId().intValue()));
        // The row's course image field is filled from the record's vehicle type.
        noteItem.setCourseimage(course.getVehicleType());

        if (!isCourseListed(course)) {
            notes.add(noteItem);
        }
    }

    /**
     * Scans every loaded record on each call, so building n rows costs on the order of n squared
     * comparisons. It reads notesRecords, which must already be set.
     */
    public int countCourseNotes(int courseId) {
        int counter = 0;
        for (CourseCard course : notesRecords) {
            if (course.getCourseId().intValue() == courseId) {
                counter++;
            }
        }
        return counter;
    }

    /**
     * Checks only the rows collected so far in notes, which showNotes resets before its loop, so
     * the result depends on the records already processed.
     */
    public boolean isCourseListed(CourseCard course) {
        for (Notes note : notes) {
            if (note.getCourseId() == course.getCourseId().intValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Besides answering, this leaves the records it read in notesRecords.
     */
    private boolean hasCachedNotes(){
        application.getSessionManager().open();
        notesRecords = application.getSessionManager().getNotes();

        if (notesRecords != null && notesRecords.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {

        super.onResume();

        // The toolbar is set up again on each resume, so THEME_COLOR is re-read and its current
        // value is applied when the user returns to this screen.
        this.setupToolbar();
    }

    /* Sets up the toolbar's theme color, title and back button */

    private void setupToolbar() {
        /* Tool Bar Code START**/

        toolbar = findViewById(R.id.toolbar);

        // If the stored THEME_COLOR value is not a color Color.parseColor understands, it throws,
        // and the catch applies darkish_purple instead.
        try {
            GradientDrawable headerViewBg = (GradientDrawable) toolbar.getBackground();
            headerViewBg.setColor(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")));
        } catch (Exception e) {
            GradientDrawable headerViewBg = (GradientDrawable) toolbar.getBackground();
            headerViewBg.setColor(getResources().getColor(R.color.darkish_purple));
        }
        setSupportActionBar(toolbar);
        backButton = toolbar.findViewById(R.id.backBtn);

        MCTextView titleView = toolbar.findViewById(R.id.title_text);
        titleView.setText(getString(R.string.notes_title));

        // Set OnClickListener on backButton.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Change backButton color.
        Drawable backButtonDrawable = getResources().getDrawable(R.drawable.ic_arrow_left);
        // SRC_IN keeps the arrow's shape and paints its visible pixels with white_two.
        backButtonDrawable.setColorFilter(getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        backButton.setImageDrawable(backButtonDrawable);
        /** Tool Bar Code END**/
    }

    // Reloads the notes every second while the refresh indicator is showing.
    private final Runnable refreshRunnable = new Runnable() {
        // Each tick that finds the indicator still on starts a new loadNotes and schedules the
        // next tick one second later. The loop ends on the first tick that finds the indicator
        // off.
        @Override
        public void run() {
            try {
                if (refreshLayout.isRefreshing()) {
                    loadNotes();
                    handler.postDelayed(this, 1000);
                } else {
                    refreshLayout.setRefreshing(false);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };
}
