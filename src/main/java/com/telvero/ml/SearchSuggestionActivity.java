/*
 * Lets the user type a search, shows matching saved past searches, and opens the results screen. A
 * search comes from the keyboard action or the search icon; it is trimmed and must have at least
 * three characters. It is then stored through the content provider, sent to the keyword endpoint,
 * reported to both event trackers and passed to SearchResultActivity. onResume reloads the saved
 * list and builds a fresh adapter, which the text watcher filters as the user types. Text returned
 * from the results screen, or a course id from CourseIdListener, is written back into the search
 * bar.
 */
package com.telvero.ml;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.gson.JsonObject;
import com.telvero.ml.adapters.SuggestionAdapter;
import com.telvero.ml.activities.SearchResultActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.GaEventKeys;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.ui.CourseIdListener;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.view.MCEditText;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Handle all search related functionalities here
 */

public class SearchSuggestionActivity extends AppCompatActivity implements CourseIdListener {
    // Views definitions starts here
    private RecyclerView resultsList;
    /**
     * Both are looked up again on each setupToolbar call.
     */
    private ImageView backButton, searchButton;
    private Toolbar toolbar;
    private MCEditText searchBar;
    // Views definitions ends here

    // Global variable starts here
    private Activity activity;
    /**
     * Rebuilt from the database on every onResume, then handed to a new adapter.
     */
    private ArrayList<String> suggestions;
    private SuggestionAdapter adapter;
    /**
     * Holds the last trimmed query that went through performSearch.
     */
    private String query;
    /**
     * Request code for SearchResultActivity; onActivityResult acts only on results carrying this
     * code.
     */
    private final int searchRequestCode = 101;
    // Global variable ends here

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = SearchSuggestionActivity.this;
        setContentView(R.layout.activity_search_suggestion);
        // bindViews and setupToolbar must run before any listener is attached, since they assign
        // resultsList, searchBar and searchButton.
        bindViews(); // Binding  views here
        setupToolbar(); // Setting up up toolbar

        // Returning true consumes the search action; other editor actions return false and fall
        // through to default handling.
        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        resultsList.setLayoutManager(layoutManager);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performSearch();
            }
        });

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                if (adapter != null) {
                    // The adapter stays null until onResume creates it. Typed text, or an empty
                    // string once the bar is cleared, is passed to its filter.
                    if (cs.length() >= 1) {
                        adapter.getFilter().filter(cs);
                    } else {
                        adapter.getFilter().filter("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Perform search
     */
    private void performSearch() {
        // Order matters: the query is saved and reported before the results screen opens. For
        // example, "  java  " becomes "java", passes validation and goes through every step, while
        // "ab" only shows a toast.
        query = searchBar.getText().toString().trim();
        if (isValidQuery(query)) { // if Query is valid
            saveSuggestion(query);
            String[] searchKeys = new String[]{QgEventKeys.enteredSearchText};
            String[] searchValues = new String[]{query};

            //send search text to API
            fetchSuggestions(query);
            // Build Json with device
            JSONObject json = AppHelper.buildJsonWithDeviceInfo(searchKeys, searchValues, this);
            // send Search text event to ChatEvent
            MlearningApplication.getInstance().handleEvent(QgEventKeys.searchEvent, json);
            MlearningApplication.getInstance().trackEvent(GaEventKeys.searchEvent, query);
            openResults(query); // Open Result page with query
        }
    }

    /**
     * The request returns silently when offline and otherwise sends the encoded query appended to
     * searchKeywordsUrl. It only logs a successful body and ignores failures, so it never changes
     * what the user sees.
     */
    private void fetchSuggestions(String query) {
        if (!AppHelper.isNetworkAvailable(activity))
            return;
        String encodeUrl = AppHelper.encodeUrl(activity, query);

        Retrofit retrofit = RetrofitClient.createRetrofit();
        ApiInterface retrofitInterface = retrofit.create(ApiInterface.class);
        Call<JsonObject> responseJsonCall = retrofitInterface.getDataCommon(ApiConstants.searchKeywordsUrl + encodeUrl);
        // enqueue runs the request asynchronously on a clone of the call.
        responseJsonCall.clone().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response != null && response.isSuccessful())
                    Log.d(">>>>>", StringUtils.trimmed(response.body().toString()));
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
            }
        });
    }

    /**
     * Validate the user entered query string
     */
    private boolean isValidQuery(String text) {
        // Requires more than two characters: "abc" returns true, while "ab" returns false and
        // shows a toast asking for at least three.
        boolean flag = false;
        if (text.length() > 2)
            flag = true;
        else
            Toast.makeText(activity, "Please enter at least 3 characters", Toast.LENGTH_SHORT).show();
        return flag;
    }


    /**
     * Open activity with query
     */
    private void openResults(String searchText) {

        // Started for a result so the results screen can send text back under "search_text".
        Intent intent = new Intent(activity, SearchResultActivity.class);
        intent.putExtra("search_text", searchText);
        startActivityForResult(intent, searchRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that carry data and the matching request code are used. Setting the text
        // also fires the text watcher, which refilters the suggestions.
        if (data != null) {
            if (requestCode == searchRequestCode) {
                String searchText = data.getStringExtra("search_text");
                searchBar.setText(searchText);
            }
        }
    }

    /**
     * Binding views here
     */
    private void bindViews() {
        resultsList = (RecyclerView) findViewById(R.id.searched_item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setupToolbar runs again here. findViewById returns the same view instances, so listeners
        // attached in onCreate remain in effect.
        setupToolbar();
        loadSavedSuggestions();
        // A new adapter on each resume means suggestions saved during the last search appear when
        // the user returns.
        adapter = new SuggestionAdapter(activity, suggestions);
        resultsList.setAdapter(adapter);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The cast requires the toolbar background to be a GradientDrawable; its fill is recolored
        // to white_two.
        GradientDrawable waterInColor = (GradientDrawable) toolbar.getBackground();
        waterInColor.setColor(DateUtils.getCompatColor(this, R.color.white_two));

        setSupportActionBar(toolbar);

        backButton = (ImageView) toolbar.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        searchButton = (ImageView) toolbar.findViewById(R.id.search);

        searchBar = (MCEditText) toolbar.findViewById(R.id.searchBar);
        searchBar.setHint(getResources().getString(R.string.search_message));

        // Both icons are tinted battleship_grey. SRC_IN keeps each icon's shape and replaces its
        // colors.
        Drawable dr = getResources().getDrawable(R.drawable.ic_arrow_left);
        dr.setColorFilter(getResources().getColor(R.color.battleship_grey), PorterDuff.Mode.SRC_IN);
        backButton.setImageDrawable(dr);

        Drawable dr2 = getResources().getDrawable(R.drawable.search);
        dr2.setColorFilter(getResources().getColor(R.color.battleship_grey), PorterDuff.Mode.SRC_IN);
        searchButton.setImageDrawable(dr2);
    }

    /**
     * Loading already saved Suggestion list from local DB
     */
    private void loadSavedSuggestions() {
        // Each row's "_item" column becomes one suggestion, in the order the cursor returns the
        // rows.
        Cursor cursor = AppHelper.queryRecentRows(activity);
        suggestions = new ArrayList<>();
        while (cursor.moveToNext()) {
            String item = cursor.getString(cursor.getColumnIndex("_item"));
            suggestions.add(item);
        }
    }


    /**
     * Insert into local database
     */
    private void saveSuggestion(String item) {
        // bulkInsert takes an array, so the single row is wrapped in a one-element array.
        final ContentValues data[] = new ContentValues[1];
        ContentValues values = new ContentValues();
        values.put("_item", item);

        // Insert errors are logged and printed but not rethrown, so a failed save does not stop
        // the search.
        try {
            data[0] = values;
            getContentResolver().bulkInsert(PalmLeafContentProvider.suggestionItemsUri, data);

        } catch (Exception e) {
            AppLog.logInfo("insertSuggestion ", e.toString());
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

    }

    @Override
    public void onCourseId(String courseId) {
        searchBar.setText(courseId);
        String searchText = searchBar.getText().toString();
        if (isValidQuery(searchText)) {
            searchBar.setSelection(searchText.length());
            openResults(courseId);
        }
    }
}
