/*
 * A full-screen city picker, started with a leg index and the current city of that leg. Each
 * change to the search text replaces the cities list with results from the session manager. The
 * list adapter reads that list and selectedCity directly. Tapping a row sets selectedCity and
 * calls onBackPressed, which puts the city's id, name, country, region and the unchanged
 * targetIndex into a RESULT_OK result before closing. If no city was preselected or tapped, no
 * result is set.
 */
package com.telvero.ml.travelbot.Itinerary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.BaseActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.travelbot.Itinerary.model.ItineraryOption;

import java.util.ArrayList;

public class TravelCitySearchActivity extends BaseActivity {

    private MlearningApplication app;
    private Toolbar toolbar;
    private ImageView backButton;
    private SearchView searchView;
    private RecyclerView recyclerView;
    CitySearchAdapter cityAdapter;
    /**
     * The list is package-visible so CitySearchAdapter can read it. It is refilled in place and
     * never reassigned, so the adapter always sees the same list object.
     */
    ArrayList<ItineraryOption> cities = new ArrayList<>();;
    /**
     * Stays null until a city is preselected from the intent or tapped; onBackPressed only returns
     * a result when it is set.
     */
    ItineraryOption selectedCity;
    int targetIndex;
    private String requestUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_pinsearch);

        setupToolbar();
        setupSearch();
        // A city is preselected only when an id was sent. ItineraryAdapter sends no
        // selectedCountryID, so subValue is null in that case.
        if (getIntent().getStringExtra("selectedCityID") != null) {
            selectedCity = new ItineraryOption();
            selectedCity.setId(getIntent().getStringExtra("selectedCityID"));
            selectedCity.setValue(getIntent().getStringExtra("selectedCityName"));
            selectedCity.setSubValue(getIntent().getStringExtra("selectedCountryID"));
        }
        // A missing index falls back to 0, the first leg.
        targetIndex = getIntent().getIntExtra("targetIndex", 0);
        requestUrl = getIntent().getStringExtra("RequestURL");
        // app is set after setupSearch, which is fine because the listener only uses it later,
        // when the search text changes.
        app = (MlearningApplication) getApplication();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupToolbar();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        backButton = (ImageView) toolbar.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText("City");
    }

    private void setupSearch() {
        searchView = (SearchView) findViewById(R.id.searchView);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // The RecyclerView needs a layout manager before it can lay out any rows.
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(llm);
        cityAdapter = new CitySearchAdapter(this);
        recyclerView.setAdapter(cityAdapter);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke clears the list, so stale results never mix with new ones; an
                // empty query is passed to searchCities as-is.
                cities.clear();
                cities.addAll(app.getSessionManager().searchCities(newText));

                // Without this refresh the list would keep showing the rows of the previous query.
                cityAdapter.notifyDataSetChanged();
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Result keys mirror the request extras, plus selectedRegion. targetIndex goes back
        // unchanged so the caller knows which leg to update.
        if (selectedCity != null) {
            Intent data = new Intent();
            data.putExtra("selectedCityID", selectedCity.getId());
            data.putExtra("selectedCityName", selectedCity.getValue());
            data.putExtra("selectedCountryID", selectedCity.getSubValue());
            data.putExtra("selectedRegion", selectedCity.getRegion());
            data.putExtra("targetIndex", targetIndex);
            setResult(RESULT_OK, data);
        }
        // setResult must run before super.onBackPressed finishes the activity, or the caller would
        // not receive the result.
        super.onBackPressed();
    }


}
