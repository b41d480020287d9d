/*
 * Runs a four-page travel request form over one shared TravelRequest. onCreate reads the URLs from
 * the intent, starts a city refresh when no sync stamp is stored, and then either builds the pages
 * at once or first fetches the stored request and builds them only once that succeeds. All pages
 * are added to travel_container together and afterwards only hidden or shown, so each keeps its
 * state as nextPage and previousPage move through them. The summary is laid over the current page,
 * and a result from the preferences screen fills travelRequest before the summary refreshes.
 */
package com.telvero.ml.travelbot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.activities.BaseActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.retrofit.ApiInterface;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.travelbot.Itinerary.ItineraryFragment;
import com.telvero.ml.travelbot.Itinerary.model.ItineraryResponse;
import com.telvero.ml.travelbot.accommodation.AccommodationFragment;
import com.telvero.ml.travelbot.data.TravelPreferences;
import com.telvero.ml.travelbot.data.TravelRequest;
import com.telvero.ml.travelbot.data.TravelResponse;
import com.telvero.ml.travelbot.purpose.TravelPurposeFragment;
import com.telvero.ml.travelbot.summary.SummaryFragment;
import com.telvero.ml.travelbot.tripneeds.TripNeedsFragment;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts the travel request wizard: purpose, itinerary, trip needs and accommodation pages in turn,
 * then the summary over them. The pages fill travelRequest in place. Started with RequestURL (the
 * travel bot's base URL), and for an existing request also RequestDetailURL, whose reply is loaded
 * first, and RequestUpdateURL, which takes the update.
 */
public class TravelRequestActivity extends BaseActivity {

    /**
     * Replaced wholesale when loadRequest succeeds, which happens before addPages creates any
     * page, so every page is created after the final object is in place.
     */
    public TravelRequest travelRequest = new TravelRequest();
    /**
     * Base URL of the travel service; syncCities appends the city search path to it.
     */
    public String requestUrl;
    /**
     * Endpoint for updating an existing request; a non-empty value switches on isUpdateMode.
     */
    public String requestUpdateUrl;
    public boolean isUpdateMode;
    /**
     * True once something was changed that still has to be sent; the summary submits only then.
     */
    public boolean isFormSaved;

    /**
     * Filled once by addPages, in display order. Until then it is empty, which onBackPressed uses
     * to tell a screen still loading from one with pages.
     */
    private final List<Fragment> pages = new ArrayList<>();
    /**
     * Index into pages of the page now visible; showPage keeps it in step with the fragment shown.
     */
    private int currentPage;
    /**
     * Created anew by every addHostFragment and removed by removeHostFragment, so it is only
     * usable while summaryShown is true.
     */
    private SummaryFragment summaryFragment;
    /**
     * Gates onActivityResult and onBackPressed: a preferences result is applied only while the
     * summary is up, and Back closes the summary before paging.
     */
    private boolean summaryShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_request);
        Intent intent = getIntent();
        requestUrl = intent.getStringExtra("RequestURL");
        requestUpdateUrl = intent.getStringExtra("RequestUpdateURL");
        String requestDetailUrl = intent.getStringExtra("RequestDetailURL");
        // An empty extra counts the same as a missing one, so update mode needs a non-empty update
        // URL.
        isUpdateMode = requestUpdateUrl != null && !requestUpdateUrl.isEmpty();
        // The city search reads the cities held on the phone; set-up clears CITY_SYNC_KEY so they
        // are fetched again.
        if (AppPreferences.getPrefOrEmpty("CITY_SYNC_KEY").isEmpty()) {
            // Runs in the background and does not hold up the pages. It builds its URL from
            // requestUrl, so it must come after requestUrl is read above.
            syncCities();
        }
        // With a detail URL the pages wait for the fetched request. Without one they are built at
        // once around the empty TravelRequest the field starts with.
        if (requestDetailUrl != null && !requestDetailUrl.isEmpty()) {
            loadRequest(requestDetailUrl);
        } else {
            addPages();
        }
    }

    /**
     * Fetches an existing request under a progress dialog, calling Retrofit with the URL's parent
     * path and its file name. A successful reply with data replaces travelRequest and builds the
     * pages. A 401 shows the user-status dialog with "deleted". Any other reply shows the error
     * body's message and leaves the screen without pages. A network failure shows a toast and
     * finishes the activity.
     */
    private void loadRequest(String requestDetailUrl) {
        AppPreferences.showProgressDialog(this, "");
        // A final local so the anonymous callback can hand the activity to the dialog and message
        // helpers.
        final Activity activity = this;
        ApiInterface apiInterface = RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(requestDetailUrl)).create(ApiInterface.class);
        apiInterface.getTravelRequestDetails(MlearningUtils.getFileName(requestDetailUrl)).enqueue(new Callback<TravelResponse>() {
            @Override
            public void onResponse(Call<TravelResponse> call, Response<TravelResponse> response) {
                AppPreferences.hideProgressDialog(activity);
                // A 2xx reply can still lack a body, or carry a body without data, so all three
                // checks are needed before the pages are built.
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    travelRequest = response.body().getData();
                    addPages();
                } else if (response.code() == 401) {
                    AppHelper.showUserStatusDialog(activity, "deleted");
                } else {
                    AppHelper.showResponseMessage(response.errorBody(), activity);
                }
            }

            @Override
            public void onFailure(Call<TravelResponse> call, Throwable t) {
                AppPreferences.hideProgressDialog(activity);
                ThrowableExtension.printStackTrace(t);
                MlearningUtils.showToast(activity, getString(R.string.something_wrong_msg));
                finish();
            }
        });
    }

    /**
     * Refreshes the phone's city table from the service with an empty searchText. When the reply
     * has details, the list replaces the stored cities through CourseDatabase.replaceCities and
     * CITY_SYNC_KEY is stamped with the current time, so later starts skip the fetch. On any
     * failure the key stays empty and the next start tries again.
     */
    private void syncCities() {
        final String citiesUrl = requestUrl + "/city/search?searchText=";
        ApiInterface apiInterface = RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(citiesUrl)).create(ApiInterface.class);
        apiInterface.getTravelCitySearch(MlearningUtils.getFileName(citiesUrl)).enqueue(new Callback<ItineraryResponse>() {
            @Override
            public void onResponse(Call<ItineraryResponse> call, Response<ItineraryResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null
                        && response.body().getData().getDetails() != null) {
                    ((MlearningApplication) getApplication()).getSessionManager().replaceCities(response.body().getData().getDetails());
                    // The key is stamped only after the cities are written, so a reply without
                    // details never marks the cities as synced.
                    AppPreferences.setPrefValue("CITY_SYNC_KEY", String.valueOf(System.currentTimeMillis()));
                }
            }

            @Override
            public void onFailure(Call<ItineraryResponse> call, Throwable t) {
                ThrowableExtension.printStackTrace(t);
            }
        });
    }

    /**
     * Creates the four pages in wizard order and adds each one hidden in a single transaction,
     * then shows the first. commitNow applies it before returning, so page 0 is attached and
     * currentPage is valid as soon as this ends. Meant to run once per screen, since each call
     * adds four more pages.
     */
    private void addPages() {
        pages.add(TravelPurposeFragment.newInstance(this));
        pages.add(ItineraryFragment.newInstance(this));
        pages.add(TripNeedsFragment.newInstance(this));
        pages.add(AccommodationFragment.newInstance(this));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment page : pages) {
            transaction.add(R.id.travel_container, page);
            transaction.hide(page);
        }
        transaction.show(pages.get(0));
        transaction.commitNow();
        currentPage = 0;
    }

    /**
     * Hides the current page, shows the target and updates currentPage, then asks the newly shown
     * page to refresh itself. Hidden fragments are not recreated, so without these calls a page
     * would still show what it held when it was last hidden. The itinerary page gets no refresh
     * call.
     */
    private void showPage(int index) {
        getSupportFragmentManager().beginTransaction().hide(pages.get(currentPage)).show(pages.get(index)).commitNow();
        currentPage = index;
        Fragment page = pages.get(index);
        if (page instanceof TravelPurposeFragment) {
            ((TravelPurposeFragment) page).restoreSpinnerSelections();
        } else if (page instanceof TripNeedsFragment) {
            ((TripNeedsFragment) page).refresh();
        } else if (page instanceof AccommodationFragment) {
            ((AccommodationFragment) page).refreshView();
        }
    }

    /**
     * Does nothing on the last page, so currentPage never passes pages.size() - 1.
     */
    public void nextPage() {
        if (currentPage < pages.size() - 1) {
            showPage(currentPage + 1);
        }
    }

    /**
     * On the first page, going back leaves the activity.
     */
    public void previousPage() {
        if (currentPage > 0) {
            showPage(currentPage - 1);
        } else {
            finish();
        }
    }

    /**
     * Shows the summary of what the pages hold, in place of the last page.
     */
    public void addHostFragment() {
        // A fresh SummaryFragment each time, so it is built from travelRequest as it is now. The
        // page below is only hidden, so removeHostFragment can show it again unchanged.
        summaryFragment = SummaryFragment.newInstance(this);
        getSupportFragmentManager().beginTransaction().hide(pages.get(currentPage))
                .add(R.id.travel_container, summaryFragment).commitNow();
        summaryShown = true;
    }

    /**
     * Requires a preceding addHostFragment, since summaryFragment must be set. The summary is
     * removed rather than hidden, so the next addHostFragment starts over.
     */
    public void removeHostFragment() {
        getSupportFragmentManager().beginTransaction().remove(summaryFragment)
                .show(pages.get(currentPage)).commitNow();
        summaryShown = false;
    }

    /**
     * The request can be sent once the traveller's preferences are set.
     */
    public boolean isFormComplete() {
        // Only the presence of preferences is checked; the fields inside them are not.
        return travelRequest.getPreferenceDetails() != null;
    }

    /**
     * Request code 1000 here is the preferences screen that the summary starts; the preferences it
     * saved come back as extras. Other results go on to the pages that asked for them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with another request code, a cancel or no data are ignored. summaryShown
        // guarantees summaryFragment exists for the refresh below.
        if (requestCode == 1000 && resultCode == RESULT_OK && data != null && summaryShown) {
            TravelPreferences preferences = new TravelPreferences();
            preferences.setDateOfBirth(data.getStringExtra("DateOfBirth"));
            preferences.setEmergencyContactAddress(data.getStringExtra("EmergencyContactAddress"));
            preferences.setEmergencyContactName(data.getStringExtra("EmergencyContactName"));
            preferences.setEmergencyContactNo(data.getStringExtra("EmergencyContactNo"));
            preferences.setMeal(data.getStringExtra("Meal"));
            preferences.setMotherName(data.getStringExtra("MotherName"));
            preferences.setNomineeAddress(data.getStringExtra("NomineeAddress"));
            preferences.setNomineeContactNo(data.getStringExtra("NomineeContactNo"));
            preferences.setNomineeName(data.getStringExtra("NomineeName"));
            preferences.setNomineeRelation(data.getStringExtra("NomineeRelation"));
            preferences.setPassportExpiry(data.getStringExtra("PassportExpiry"));
            preferences.setPassportIssueDate(data.getStringExtra("PassportIssueDate"));
            preferences.setPassportIssuePlace(data.getStringExtra("PassportIssuePlace"));
            preferences.setPassportName(data.getStringExtra("PassportName"));
            preferences.setPassportNo(data.getStringExtra("PassportNo"));
            preferences.setSeat(data.getStringExtra("Seat"));
            // The whole preferences object is replaced, so an extra the screen did not send
            // becomes null instead of keeping an earlier value.
            travelRequest.setPreferenceDetails(preferences);
            // Marks the form as changed so the summary sends it.
            isFormSaved = true;
            summaryFragment.refresh();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the summary first, then steps back a page. Before any page exists, while
        // loading or after a failed load, it falls through to the base behaviour.
        if (summaryShown) {
            removeHostFragment();
        } else if (!pages.isEmpty()) {
            previousPage();
        } else {
            super.onBackPressed();
        }
    }
}
