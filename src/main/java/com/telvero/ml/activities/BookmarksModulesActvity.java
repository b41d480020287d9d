/*
 * Shows the bookmarks of one course in a list backed by BookmarkAdapter, or a no-bookmarks message
 * when there are none; the course id, image and code arrive as intent extras. onCreate picks the
 * state: the caller's no-bookmark flag is checked first, and only otherwise is the session manager
 * opened and asked for that course's bookmarks. setupToolbar colours the toolbar from the saved
 * theme colour and wires the back arrow to finish. It runs in onCreate and again in onResume, so a
 * theme colour changed elsewhere is picked up when the screen returns.
 */
package com.telvero.ml.activities;

import android.annotation.TargetApi;
import android.content.Intent;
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
import com.telvero.ml.adapters.BookmarkAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.customviews.CustomSwipeRefreshLayout;
import com.telvero.ml.dbpojo.BookmarkPojo;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCTextView;

import java.util.List;

public final class BookmarksModulesActvity extends BaseActivity {

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.book_marks_activity);
        CustomSwipeRefreshLayout swipeRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh is turned off because the list is filled once in onCreate and this
        // screen has no reload path.
        swipeRefreshLayout.setEnabled(false);
        setupToolbar();
        try {

            final TextView noBookTextView = findViewById(R.id.nobooktxt);
            final ListView myBookmarksList = findViewById(R.id.book_mark_courses_lv);


            final MlearningApplication mlApplication = (MlearningApplication) getApplication();

            mlApplication.getSessionManager().open();

            final Intent intent = getIntent();

            // Integer.parseInt throws NumberFormatException on a missing or non-numeric course_id;
            // the catch below then leaves both views as the layout defines them.
            final Integer courseId = Integer.parseInt(intent.getStringExtra("course_id"));

            final String courseImage = intent.getStringExtra("course_image");

            final String courseName = intent.getStringExtra("course_code");

            final String nobookmarks = intent.getStringExtra(AppHelper.noBookmarkStatus);

            // Calling equals on the literal keeps a missing extra null-safe: null, or any value
            // other than "0", falls through to the bookmark lookup.
            final boolean isnoBookmark = "0".equals(nobookmarks);

            if (isnoBookmark) {

                // No bookmarks to display
                noBookTextView.setVisibility(View.VISIBLE);
                noBookTextView.setText(getString(R.string.no_bookmarks));
                myBookmarksList.setVisibility(View.GONE);

            } else {

                // Stays true unless the lookup returns at least one bookmark, so a null result and
                // an empty list both end in the no-bookmarks message below.
                boolean mybook = true;

                final List<BookmarkPojo> myBookmarksList1 = mlApplication.getSessionManager().getCourseBookmarks(courseId);

                if (myBookmarksList1 != null) {
                    if (myBookmarksList1.size() > 0) {

                        mybook = false;

                        noBookTextView.setVisibility(View.GONE);
                        myBookmarksList.setVisibility(View.VISIBLE);

                        final BookmarkAdapter bookmarkAdapter = new BookmarkAdapter(BookmarksModulesActvity.this, myBookmarksList1, courseImage,
                                courseName);
                        myBookmarksList.setAdapter(bookmarkAdapter);
                    }

                }

                if (mybook) {

                    noBookTextView.setVisibility(View.VISIBLE);
                    noBookTextView.setText(getString(R.string.no_bookmarks));
                    myBookmarksList.setVisibility(View.GONE);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupToolbar();
    }

    private void setupToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        try {
            final GradientDrawable background = (GradientDrawable) toolbar.getBackground();
            // Color.parseColor throws IllegalArgumentException for a string it cannot read, and
            // that sends control to the darkish_purple fallback.
            background.setColor(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")));
        } catch (Exception e) {
            // Fall back to the default colour when the theme colour is missing or invalid
            final GradientDrawable background = (GradientDrawable) toolbar.getBackground();
            background.setColor(getResources().getColor(R.color.darkish_purple));
        }
        // Because this method also runs from onResume, the action bar is set and the back listener
        // and arrow tint are installed again on each resume, with the same values each time.
        setSupportActionBar(toolbar);
        /*Back navigation*/
        ImageView backBtn = toolbar.findViewById(R.id.backBtn);
        MCTextView mcTextView = toolbar.findViewById(R.id.title_text);
        mcTextView.setText(getString(R.string.bookmarks_cards));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_left);
        drawable.setColorFilter(getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        backBtn.setImageDrawable(drawable);
    }

}
