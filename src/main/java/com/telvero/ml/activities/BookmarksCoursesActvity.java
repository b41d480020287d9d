/*
 * Lists the courses that have bookmarked cards, one row per course with its bookmark count. On
 * create it shows the bookmarks already in the local database. If there are none, it fetches them
 * from the server, stores them and rebuilds the list from the database. Pull-to-refresh posts
 * refreshRunnable, which repeats the fetch every second while the refresh spinner is still active.
 * The list is always rebuilt from the session manager's stored bookmarks, so server data shows up
 * only after it has been inserted.
 */
package com.telvero.ml.activities;

import android.content.Context;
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
import com.telvero.ml.adapters.BookmarksAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.customviews.CustomSwipeRefreshLayout;
import com.telvero.ml.dbpojo.BookmarkPojo;
import com.telvero.ml.pojo.BookmarksDetailPojo;
import com.telvero.ml.pojo.bookmarks.BookmarksData;
import com.telvero.ml.pojo.bookmarks.Data;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCTextView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class BookmarksCoursesActvity extends BaseActivity {

	private List<BookmarkPojo> bookmarks;
	private ArrayList<BookmarksDetailPojo> courses;
	private MlearningApplication application;
	private Context context;
	ListView courseList;
	BookmarksAdapter adapter;
	private Context hostContext;
	private TextView emptyView;

	private CustomSwipeRefreshLayout swipeRefresh;
	private Handler refreshHandler = new Handler();
	/**
	 * Repeats while the swipe layout still reports refreshing: each pass starts a new fetch and
	 * posts itself again one second later. Once refreshing has stopped, it clears the flag and
	 * does not post again, which ends the loop.
	 */
	private final Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (swipeRefresh.isRefreshing()) {
					fetchBookmarks();
					refreshHandler.postDelayed(this, 1000);
				} else {
					swipeRefresh.setRefreshing(false);
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		hostContext = this;
		setContentView(R.layout.book_marks_activity);
		setupToolbar();
		swipeRefresh = (CustomSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Posted to the main-thread handler rather than fetched directly, so the repeating
				// loop in refreshRunnable takes over.
				refreshHandler.post(refreshRunnable);

			}
		});
		applyThemeColors(swipeRefresh);

		context = this;
		application = (MlearningApplication) this.getApplication();
		try {
			courseList = (ListView) this.findViewById(R.id.book_mark_courses_lv);
			emptyView = (TextView) findViewById(R.id.nobooktxt);

			// Bookmarks already stored are shown without a network call; hasLocalBookmarks has
			// just loaded them into the field. The server is asked only when the local result is
			// null or empty.
			if (hasLocalBookmarks()) {
				showBookmarks();
			} else {
				fetchBookmarks();
			}

		} catch (NullPointerException e) {
			ThrowableExtension.printStackTrace(e);
		}

	}

	private void fetchBookmarks() {

		// During a pull-to-refresh the spinner already shows progress, so the progress dialog is
		// used only for a first load.
		if (!swipeRefresh.isRefreshing()) {
			AppPreferences.showProgressDialog(hostContext, "");
		}
		String urlStr = ApiConstants.notesBookmarksTypeTwoUrl;

		ApiInterface apiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);
		Call<BookmarksData> call = apiInterface.getBookmarksData(urlStr);
		// A clone is enqueued so a fresh call object runs asynchronously; Retrofit on Android
		// delivers the callbacks on the main thread, which lets them update views.
		call.clone().enqueue(new Callback<BookmarksData>() {
			@Override
			public void onResponse(Call<BookmarksData> call, Response<BookmarksData> response) {

				AppHelper.stopRefreshing(swipeRefresh);
				if (!swipeRefresh.isRefreshing()) {
					AppPreferences.hideProgressDialog(context);
				}

				// Server bookmarks are inserted into the database only when the list is non-empty,
				// and showBookmarks then reads back from the database. A false status still shows
				// local data. An unsuccessful HTTP response or a missing data object leaves the
				// list as it was.
				if (null != response && response.isSuccessful()) {
					if(AppHelper.isNotEmpty(response.body().toString())){
						BookmarksData bookmarksData = null;
						bookmarksData = response.body();
						if (bookmarksData.getStatus()) {
							Data data = bookmarksData.getData();
							if(null != data) {
								List<BookmarkPojo> dataArray = data.getBookmarks();
								if (dataArray != null && dataArray.size() > 0) {

									application.getSessionManager().open();
									application.getSessionManager().insertBookmarks(dataArray);

									showBookmarks();
								} else {
									showBookmarks();
								}
							}

						} else {
							showBookmarks();
						}
					}

				}
			}

			@Override
			public void onFailure(Call<BookmarksData> call, Throwable t) {

				AppHelper.stopRefreshing(swipeRefresh);
				if (!swipeRefresh.isRefreshing()) {
					AppPreferences.hideProgressDialog(context);
				}
				// On network failure the list falls back to whatever is stored locally.
				showBookmarks();
			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applies the toolbar again, including its theme color, each time the screen returns to
		// the foreground.
		setupToolbar();
	}

	private void showBookmarks() {
		bookmarks = application.getSessionManager().getBookmarks("");
		courses = new ArrayList<BookmarksDetailPojo>();

		// An empty list shows the no-bookmarks text; a null list goes to the other branch and sets
		// an adapter with no rows.
		if (null != bookmarks && bookmarks.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setText(getString(R.string.no_bookmarks));
			courseList.setVisibility(View.GONE);
		} else {

			emptyView.setVisibility(View.GONE);
			courseList.setVisibility(View.VISIBLE);
			if (null != bookmarks) {
				for (BookmarkPojo bookmark : bookmarks) {
					addBookmarkCourse(bookmark);
				}
			}
			adapter = new BookmarksAdapter(this, courses);
			courseList.setAdapter(adapter);

		}
	}

	/**
	 * The entry is built for every bookmark but kept only for the first bookmark of its course.
	 * Bookmarks with course ids 5, 5 and 7 give two rows: course 5 with total "2" and course 7
	 * with total "1".
	 */
	private void addBookmarkCourse(BookmarkPojo bookmark) {
		// Check for course is added to courses or not
		BookmarksDetailPojo bkc = new BookmarksDetailPojo();
		bkc.setCourse_code(bookmark.getCourseCode());
		bkc.setTitle(bookmark.getCourseTitle());
		bkc.setCourse_id(bookmark.getCId() + "");
		bkc.setBookmark_title(bookmark.getCourseTitle());
		bkc.setBookmark_total_cards(countCardsInCourse(bookmark.getCId()) + "");
		bkc.setCourse_image(bookmark.getVehicleType());
		if (!isCourseAdded(bookmark)) {
			courses.add(bkc);

		}
	}

	/**
	 * Counts the bookmarks in the current field list with a matching course id; called once per
	 * bookmark, so the whole list is scanned each time.
	 */
	public int countCardsInCourse(int courseId) {
		int c = 0;
		for (BookmarkPojo card : bookmarks) {
			if (card.getCId() == courseId) {
				c += 1;
			}
		}
		return c;
	}

	/**
	 * Compares course ids as strings, since each stored entry keeps its id as text.
	 */
	public boolean isCourseAdded(BookmarkPojo bookmark) {
		for (BookmarksDetailPojo course : courses) {
			if (course.getCourse_id().equals(bookmark.getCId() + "")) {

				return true;

			}
		}
		return false;
	}

	/**
	 * Opens the session and leaves the loaded list in the bookmarks field as a side effect; a null
	 * or empty result returns false.
	 */
	private boolean hasLocalBookmarks() {
		application.getSessionManager().open();
		bookmarks = application.getSessionManager().getBookmarks("");
		if (null != bookmarks && bookmarks.size() > 0) {
			return true;
		}
		return false;
	}

	private void setupToolbar() {
		Toolbar toolbar = (Toolbar)
				findViewById(R.id.toolbar);

		try

		{
			// The theme color comes from preferences. An empty or unparsable value makes
			// Color.parseColor throw, and the catch paints the toolbar with the darkish_purple
			// resource instead.
			GradientDrawable gradientDrawable = (GradientDrawable) toolbar.getBackground();
			gradientDrawable.setColor(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")));

		} catch(
				Exception e)

		{
			android.graphics.drawable.GradientDrawable gradientDrawable = (android.graphics.drawable.GradientDrawable) toolbar.getBackground();
			gradientDrawable.setColor(getResources().	getColor(R.color.darkish_purple));
		}


		setSupportActionBar(toolbar);
		ImageView backBtn = (ImageView) toolbar.findViewById(R.id.backBtn);
		MCTextView titleTV = (MCTextView) toolbar.findViewById(R.id.title_text);
		String titleStr = getString(R.string.bookmarks_title);
		titleTV.setText(titleStr);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();

			}
		});

		// The left arrow is tinted with the white_two color using SRC_IN, which keeps the icon's
		// shape and replaces its color.
		Drawable arrowIcon = getResources().getDrawable(R.drawable.ic_arrow_left);
		arrowIcon.setColorFilter(getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
		backBtn.setImageDrawable(arrowIcon);

	}

}
