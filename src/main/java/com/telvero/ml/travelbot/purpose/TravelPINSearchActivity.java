/*
 * Lets the user search project PINs on a server, pick one, see its planned and actual travel
 * costs, and return the choice to the caller. It starts from intent extras: an optional preset PIN
 * and name, and the base URL that both requests extend. A submitted query refills projects from a
 * search request. PinSearchAdapter shows the results, and a tap sets selectedProject and calls
 * fetchProjectCost. The cost reply opens a dialog whose Ok button leads to onBackPressed, which
 * puts the selected PIN and name into the result with RESULT_OK.
 */
package com.telvero.ml.travelbot.purpose;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.telvero.ml.activities.BaseActivity;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.retrofit.ApiInterface;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.travelbot.purpose.response.TravelDetail;
import com.telvero.ml.travelbot.purpose.response.TravelDetails;
import com.telvero.ml.travelbot.purpose.response.TravelResponse;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class TravelPINSearchActivity extends BaseActivity {

    private Toolbar toolbar;
    private ImageView backButton;
    private SearchView searchView;
    private RecyclerView recyclerView;
    /**
     * Base URL from the RequestURL extra; searchPin and fetchProjectCost append their paths to it,
     * so it has to be set before a query is submitted.
     */
    private String requestUrl;
    private Call<TravelResponse> pinSearchCall;
    PinSearchAdapter adapter;
    /**
     * Shared with PinSearchAdapter, which reads it directly; each successful search replaces its
     * whole contents.
     */
    ArrayList<TravelDetail> projects = new ArrayList<>();
    /**
     * Null until a preset PIN arrives or a row is tapped; onBackPressed returns a result only when
     * this is set.
     */
    TravelDetail selectedProject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_pinsearch);
        setupToolbar();
        setupSearch();
        // A preset PIN lets the adapter checkmark the matching row once results load; the name
        // comes from getStringExtra and is null if that extra is absent.
        if (getIntent().getStringExtra("ProjectPIN") != null) {
            selectedProject = new TravelDetail();
            selectedProject.setId(getIntent().getStringExtra("ProjectPIN"));
            selectedProject.setValue(getIntent().getStringExtra("ProjectName"));
        }
        requestUrl = getIntent().getStringExtra("RequestURL");
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupToolbar();
    }

    private void setupSearch() {
        searchView = (SearchView) findViewById(R.id.searchView);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new PinSearchAdapter(this);
        recyclerView.setAdapter(adapter);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Searching runs only on submit, with the query trimmed; onQueryTextChange does
                // nothing, so typing alone never sends a request.
                searchPin(query.trim());
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With nothing selected, setResult is never called, so the caller gets the default
        // canceled result with null data.
        if (selectedProject != null) {
            Intent intent = new Intent();
            intent.putExtra("ProjectPIN", selectedProject.getId());
            intent.putExtra("ProjectName", selectedProject.getValue());
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        backButton = toolbar.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView titleTextView = (TextView) findViewById(R.id.header_title);
        titleTextView.setText("Project PIN");
    }

    private void searchPin(String name) {
        AppPreferences.showProgressDialog(this, "");
        // For example, a base "base" and the text "AB" give "base/pin/search?searchText=AB", which
        // is then split into the parent path for Retrofit and the last segment for the call.
        String requestURL = requestUrl + "/pin/search?searchText=" + name;
        Retrofit retrofit = RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(requestURL));
        ApiInterface apiService = retrofit.create(ApiInterface.class);
        pinSearchCall = apiService.getTravelPINSearch(MlearningUtils.getFileName(requestURL));
        // A clone is enqueued, so the call kept in pinSearchCall is itself never executed.
        pinSearchCall.clone().enqueue(new Callback<TravelResponse>() {
            @Override
            public void onResponse(Call<TravelResponse> call, Response<TravelResponse> response) {
                AppPreferences.hideProgressDialog(TravelPINSearchActivity.this);
                // On any other status the list keeps its previous results, and only the progress
                // dialog is hidden.
                if (response != null && response.isSuccessful() && response.code() == 200) {
                    TravelDetails travelDetails = response.body().getDetails();
                    projects.clear();
                    projects.addAll(travelDetails.getDetails());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<TravelResponse> call, Throwable t) {
                AppPreferences.hideProgressDialog(TravelPINSearchActivity.this);
            }
        });
    }

    /**
     * The adapter calls this right after it sets selectedProject, whose id becomes the pinNumber
     * parameter, so selectedProject must not be null here.
     */
    public void fetchProjectCost() {
        AppPreferences.showProgressDialog(this, "");
        String requestURL = requestUrl + "/pin/cost?pinNumber=" + selectedProject.getId();
        Retrofit retrofit = RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(requestURL));
        ApiInterface apiService = retrofit.create(ApiInterface.class);
        Call<JsonObject> call = apiService.getAPIResponseInJson(MlearningUtils.getFileName(requestURL));
        Call<JsonObject> call1 = call.clone();
        call1.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                AppPreferences.hideProgressDialog(TravelPINSearchActivity.this);
                // Both 200 and 201 count as success; an empty body only hides the progress dialog
                // and leaves the screen open.
                if (response != null && (response.code() == 200 || response.code() == 201)) {
                    if (!response.body().toString().isEmpty()) {
                        try {
                            // The Gson JsonObject is re-parsed as org.json so the code can read
                            // data.details[0].
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            try {
                                // If "data" is absent, dataJSON is null and the next line throws;
                                // the inner catch turns that into onBackPressed.
                                JSONObject dataJSON = jsonObject.optJSONObject("data");
                                JSONArray detailsArray = dataJSON.optJSONArray("details");
                                if (detailsArray != null && detailsArray.length() > 0) {
                                    JSONObject detailsJSON = detailsArray.optJSONObject(0);
                                    // Missing cost fields become empty strings, so the dialog
                                    // still opens, with blank values.
                                    String pcsCost = detailsJSON.optString("pcsCost", "");
                                    String c1Cost = detailsJSON.optString("c1Cost", "");
                                    String actualTravelCostAsOnDate = detailsJSON.optString("actualTravelCostAsOnDate", "");

                                    showCostDialog(pcsCost, c1Cost, actualTravelCostAsOnDate);
                                } else {
                                    // With no details there is no cost to show, so the screen
                                    // closes and still returns the selection.
                                    onBackPressed();
                                }
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                                onBackPressed();
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            onBackPressed();
                        }
                    }
                } else if (response != null) {
                    // A 401 shows the user-status dialog with "deleted"; any other error shows the
                    // message from the error body. In both cases the screen stays open.
                    if (response.code() == 401) {
                        AppHelper.showUserStatusDialog(TravelPINSearchActivity.this, "deleted");
                    } else {
                        AppHelper.showResponseMessage(response.errorBody(), TravelPINSearchActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                AppPreferences.hideProgressDialog(TravelPINSearchActivity.this);
                MlearningUtils.showToast(TravelPINSearchActivity.this,
                        "Please check your network connection and retry again.");
                // A network failure calls finish directly instead of onBackPressed, so no result
                // is set even when a project was selected.
                finish();
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so Ok is the only way out; it dismisses the dialog and calls
     * onBackPressed, which returns the selection.
     */
    private void showCostDialog(String pcsCost, String c1Cost, String actualCost) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.AlertDialogTheme);
        String message = "Planned Travel Cost (PCS)        :    " + pcsCost + "\n" + "Planned Travel Cost (C1)           :    " +
                c1Cost + "\n" + "Actual Travel Cost as on Date  :    " + actualCost;
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        onBackPressed();
                    }
                });
        builder.show();
    }
}
