/*
 * Shows one course's snippet repository as a searchable, pull-to-refresh list. onCreate reads the
 * course extras, builds the analytics parameters and an adapter, then calls loadSnippets.
 * loadSnippets first shows whatever the session manager has stored for the course, and when the
 * network is up it fetches fresh data, saves it and redraws from the store. Typing in the search
 * box filters the current adapter. Results returned with request code 10000 move currentPosition
 * one step and open the neighbouring snippet. showSnippets replaces the adapter field each time,
 * so search and swipe navigation act on the list shown last.
 */
package com.telvero.ml.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.telvero.ml.adapters.SnippetsAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.customviews.CustomSwipeRefreshLayout;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ContentParser;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.pojo.SnippetDetailsPojo;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class AllSnippetsListActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	private String courseCode;
	private String courseName;
	private int courseId;
	private CustomSwipeRefreshLayout swipeRefresh;
	private ListView snippetList;
	private SearchView searchView;
    /**
     * Starts empty and is handed to the first adapter. loadSnippets later reassigns this field to
     * the list read from the store.
     */
    private ArrayList<SnippetDetailsPojo> snippets = new ArrayList<SnippetDetailsPojo>();
	private SnippetsAdapter adapter;
	/**
	 * True when the store held at least one snippet at the start of the latest loadSnippets. It
	 * decides whether the progress dialog, the offline toast and the failure dialog appear, so a
	 * cached list is not interrupted by them.
	 */
	private boolean hasData;
	public static TextView noSnippetsText;
	private MlearningApplication app;
	/**
	 * Built once in onCreate and sent with the analytics event on every load, including each swipe
	 * refresh.
	 */
	private JSONObject requestParams;
	/**
	 * Index of the snippet last opened, or -1 for none. onActivityResult moves it by one per swipe
	 * and keeps it between 0 and getCount() - 1.
	 */
	public int currentPosition=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allsnippet_list);
		// A missing course_id extra leaves courseId at 0, and that value is then used both as the
		// store key and in the request URL.
		if (getIntent() != null) {
			courseName = getIntent().getStringExtra("course_name");
			courseCode = getIntent().getStringExtra("course_code");
			courseId = getIntent().getIntExtra("course_id", 0);
		}

		// Keys and values are paired by index, so the card id key gets an empty value.
		requestParams = AppHelper.buildJson(
				new String[] { QgEventKeys.courseCodeKey,
						QgEventKeys.courseWareKey, QgEventKeys.cardIdKey },
				new String[] { courseCode, courseName, "" });
		app = (MlearningApplication) getApplication();

		if (getSupportActionBar() != null) {
			ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			View mCustomView = getLayoutInflater().inflate(
					R.layout.custom_actionbar_white, null);
			ImageView backButton = (ImageView) mCustomView
					.findViewById(R.id.back_button);
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					finish();
				}
			});
			TextView title = (TextView) mCustomView
					.findViewById(R.id.header_title);
			// The header reads as the course name followed by the repository suffix string.
			title.setText(courseName.concat(getString(R.string.repo_title)));
			actionBar.setCustomView(mCustomView);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.white_two)));
		}

		swipeRefresh = (CustomSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		applyThemeColors(swipeRefresh);
		swipeRefresh.setOnRefreshListener(this);
		snippetList = (ListView) findViewById(R.id.snippet_list);
		searchView = (SearchView) findViewById(R.id.searchView);
		noSnippetsText = (TextView) findViewById(R.id.nosnippet_tv);
		// An adapter over the empty list is attached at once so the ListView has one before any
		// data arrives.
		adapter = new SnippetsAdapter(snippets, AllSnippetsListActivity.this,
				courseCode);
		snippetList.setAdapter(adapter);

		// Get snippet repository data
		loadSnippets(courseId);
		// Attached after the first load, so when the cache was not empty the listener filters the
		// adapter that showSnippets installed.
		setSearch();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}


	/**
	 * Calling Snippet WS
	 */
	private void loadSnippets(final int courseId) {
		MlearningApplication.getInstance().handleEvent(
				QgEventKeys.snippetRepoEvent, requestParams);
		// The cached list is read first so the screen can show stored snippets before, or without,
		// any network call.
		snippets = getSnippetsFromDb(courseId);
		if(snippets.isEmpty())
			hasData = false;
		else
			hasData = true;

		// Cached data is drawn immediately and a running refresh spinner is stopped. The network
		// branch below starts the spinner again while it fetches.
		if (hasData) {
			showSnippets(snippets);

			if (swipeRefresh != null && swipeRefresh.isRefreshing())
				swipeRefresh.setRefreshing(false);
		}

		// Any exception thrown while opening the session or building the request is only logged,
		// and the cached view stays as it is.
		try{
			app.getSessionManager().open();
			if (AppHelper.isNetworkAvailable(AllSnippetsListActivity.this)) {

				// The blocking progress dialog appears only when nothing is cached, so a cached
				// list stays usable during the fetch.
				if (!hasData)
					AppPreferences.showProgressDialog(
							AllSnippetsListActivity.this, "");
				swipeRefresh.setRefreshing(true);
				ApiInterface apiService = RetrofitClient.createRetrofit().create(
						ApiInterface.class);
				// The course id is appended as a query parameter. For example, courseId 42 adds
				// "&course_id=42" to the repository URL.
				Call<JsonObject> listCall = apiService.getDataCommon(ApiConstants.snippetRepositoryUrl + "&course_id=" + courseId);

				// A clone is enqueued so that a fresh copy of the call is sent. Retrofit on
				// Android delivers these callbacks on the main thread, so the views can be touched
				// here.
				listCall.clone().enqueue(new Callback<JsonObject>() {

					@Override
					public void onResponse(Call<JsonObject> call,
							Response<JsonObject> response) {
						AppPreferences
								.hideProgressDialog(AllSnippetsListActivity.this);
						swipeRefresh.setRefreshing(false);
						// A response that is not successful only clears the dialog and the
						// spinner, and whatever was shown before stays.
						if (response != null && response.isSuccessful()) {

							String snippetData = StringUtils.trimmed(response.body()
									.toString());

							if (AppHelper.isValidString(snippetData)) {
								ArrayList<SnippetDetailsPojo> snippets = ContentParser
										.parseSnippets(snippetData);
								// Parsed snippets are saved under the course id and then re-read
								// from the store. The list on screen therefore matches what was
								// stored, not the raw parse.
								app.getSessionManager().saveSnippets(snippets,
										courseId);
								showSnippets(getSnippetsFromDb(courseId));
							}

						}

					}

					@Override
					public void onFailure(Call<JsonObject> call, Throwable t) {
						swipeRefresh.setRefreshing(false);
						String exceptionTypeFlag = ExceptionTypeResolver
								.classifyException(t, AllSnippetsListActivity.this);
						String errorString = ErrorMessages.getErrorMessage(
								exceptionTypeFlag, MlearningApplication
										.getInstance());
						AppPreferences
								.hideProgressDialog(AllSnippetsListActivity.this);

						// Errors are shown only when nothing was cached. The generic message is
						// used when the resolved message is empty.
						if (!hasData) {
							if (!("").equals(errorString))
								AppHelper.showErrorDialog(
										AllSnippetsListActivity.this,
										errorString);
							else
								AppHelper.showErrorDialog(
										AllSnippetsListActivity.this,
										getString(R.string.something_wrong_msg));
						}

					}

				});

			} else if (!hasData)
				Toast.makeText(AllSnippetsListActivity.this,
						getString(R.string.internet_connect_error),
						Toast.LENGTH_SHORT).show();
		}catch(Exception e){
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Get stored snippet data
	 *
	 * @param courseId
	 *            Snippet data courseId
	 */
	private ArrayList<SnippetDetailsPojo> getSnippetsFromDb(
			final int courseId) {
		// The store is keyed by the course id as text; for example, 42 becomes "42".
		return app.getSessionManager().getSnippets(courseId + "");
	}

	/**
	 * Apply snippet data to UI
	 *
	 * @param snippets
	 *            DataObject
	 */
	private void showSnippets(ArrayList<SnippetDetailsPojo> snippets) {
		// A new adapter replaces the old one on each call, so the field that search and swipe
		// navigation use always refers to this list.
		adapter = new SnippetsAdapter(snippets, AllSnippetsListActivity.this,
				courseCode);
		snippetList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Showing the No snippets available if there is no snippet
		if (snippets != null && snippets.isEmpty())
			Toast.makeText(getApplicationContext(),
					R.string.no_snippets_string, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRefresh() {
		// A pull-to-refresh reruns the whole load, including the cache display and the analytics
		// event.
		loadSnippets(courseId);
	}

	private void setSearch() {

		// searching code

		SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves submit handling to the SearchView itself.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// The query is lowercased with the default locale but not trimmed, so " Abc" is
				// filtered as " abc". A blank query passes "" to clear the filter.
				String text = newText.toLowerCase(Locale.getDefault());

				if (newText.trim().isEmpty()) {

					adapter.filterSnippets("");

				} else {
					try {

						if (!text.trim().isEmpty())
							adapter.filterSnippets(text);

					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}

				adapter.notifyDataSetChanged();
				return false;
			}
		};

		// Set search settings

		searchView.setOnQueryTextListener(onQueryTextListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SwipeLeft opens the next snippet and SwipeRight opens the previous one. With 5 items and
		// currentPosition 3, SwipeLeft opens item 4; at item 4 nothing happens. SwipeLeft wins if
		// both flags are set.
		if (requestCode == 10000 && data != null) {
			boolean swipeLeft = data.getBooleanExtra("SwipeLeft", false);
			boolean swipeRight = data.getBooleanExtra("SwipeRight", false);
			if (swipeLeft) {
				if (currentPosition < adapter.getCount() - 1)
					adapter.openSnippet(++currentPosition);
			} else if(swipeRight) {
				if (currentPosition > 0)
					adapter.openSnippet(--currentPosition);
			}
		}
	}

}
