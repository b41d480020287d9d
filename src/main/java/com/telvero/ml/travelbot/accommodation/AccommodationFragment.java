/*
 * Drives the accommodation step of a travel request. A switch records on the host activity's
 * travelRequest whether a stay is needed, then fills or empties a list of Accommodation entries
 * derived from the itinerary legs. The adapter renders those entries, and the user edits them
 * through city and date pickers whose results return via onActivityResult. The items list is
 * shared state: refreshView points it at the request's accommodation list, while syncItinerary and
 * the Multi City branch of loadItems replace it with a new list and hand that list to the request.
 * onAttach must run before onCreateView, which reads hostActivity, and refreshView does nothing
 * until onCreateView has built the adapter.
 */
package com.telvero.ml.travelbot.accommodation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.travelbot.TravelRequestActivity;
import com.telvero.ml.travelbot.data.Location2;
import com.telvero.ml.travelbot.data.Place;
import com.telvero.ml.travelbot.data.TravelRequest2;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCButtonParple;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccommodationFragment extends Fragment {
    private Activity hostActivity;
    RecyclerView recycler;
    SwitchCompat travelSwitch;
    private AccommodationListener listener;
    AccommodationAdapter adapter;
    /**
     * Entries shown by the adapter. The list is null until refreshView assigns it, so loadItems
     * and clearItems do nothing before that; after refreshView it is the list returned by the
     * request's getAccommodationDetails.
     */
    List<Accommodation> items;

    /**
     * Every list builder, handler and validation step dereferences this host for the request data
     * and for page navigation.
     */
    public TravelRequestActivity activity;

    public AccommodationFragment() {

    }

    /**
     * The host activity is set here, and again in onAttach when the host is a TravelRequestActivity,
     * so a fragment built through the bare constructor also gets it.
     */
    public static AccommodationFragment newInstance( TravelRequestActivity activity ){
        AccommodationFragment frag = new AccommodationFragment();
        frag.activity = activity;
        return frag;

    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState ){
        View v = inflater.inflate(R.layout.fragment_travel_accommodation, null  );
        recycler = (RecyclerView) v.findViewById(R.id.accommodationRecycler);
        adapter = new AccommodationAdapter(AccommodationFragment.this);
        LinearLayoutManager manager = new LinearLayoutManager(hostActivity.getApplicationContext());
        recycler.setLayoutManager(manager);
        recycler.setAdapter(adapter);

        travelSwitch = (SwitchCompat) v.findViewById(R.id.accommodationSwitch);
        travelSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The flag is stored as the text of the yesTravel or noTravel resource,
                        // and loadItems compares against the same yesTravel text, so a list built
                        // from here takes its itinerary branch.
                        if (isChecked) {
                            activity.travelRequest.setIsAccomodationRequired(activity.getResources().getString(R.string.yesTravel));
                            loadItems();
                        } else {
                            activity.travelRequest.setIsAccomodationRequired(activity.getResources().getString(R.string.noTravel));
                            clearItems();
                        }
                    }
                }
        );

        MCButtonParple addTravelItr = (MCButtonParple) v.findViewById(R.id.submitBtn);
        addTravelItr.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Moves on only if every entry passes validateItems; otherwise a toast
                        // names the first entry that fails.
                        if (validateItems()) {
                            activity.addHostFragment();
                        }
                    }
                }
        );

        MCButtonParple backNeeds = (MCButtonParple) v.findViewById(R.id.backBtn);
        backNeeds.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        activity.previousPage();
                    }
                }
        );

        return v;
    }

    /**
     * Rebuilds the entries from the itinerary, choosing a case by trip type text compared
     * case-insensitively; a type other than One Way, Round or Multi City leaves the list empty. A
     * null items list, before refreshView, makes this a no-op.
     */
    void loadItems(){
        if ( this.items != null ){
            // Cleared in place, so when items is the request's own list the old entries disappear
            // from the request too.
            this.items.clear();

            if ( activity.travelRequest.getIsAccomodationRequired().equalsIgnoreCase(activity.getResources().getString(R.string.yesTravel))) {
                // One Way gives one stay at the first leg's destination, checking in on that leg's
                // date, with no check-out date.
                if (this.activity.travelRequest.getTripType().equalsIgnoreCase("One Way")) {
                    Accommodation itr = new Accommodation();
                    itr.setCheckInDate(this.activity.travelRequest.getTravelItineraries().get(0).getOnDate());
                    itr.setCheckInLocation(toLocation(this.activity.travelRequest.getTravelItineraries().get(0).getDestinationLocationDetails()));
                    this.items.add(itr);

                } else if (this.activity.travelRequest.getTripType().equalsIgnoreCase("Round")) {
                    // Round is the same plus a check-out on the last leg's date; for legs A→B on
                    // day 1 and B→A on day 5 that is a stay in B from day 1 to day 5.
                    Accommodation itr = new Accommodation();
                    itr.setCheckInDate(this.activity.travelRequest.getTravelItineraries().get(0).getOnDate());
                    itr.setCheckInLocation(toLocation(this.activity.travelRequest.getTravelItineraries().get(0).getDestinationLocationDetails()));

                    itr.setCheckOutDate(this.activity.travelRequest.getTravelItineraries().get(this.activity.travelRequest.getTravelItineraries().size()-1).getOnDate());
                    this.items.add(itr);

                } else if (this.activity.travelRequest.getTripType().equalsIgnoreCase("Multi City")) {
                    // Multi City: every leg yields a check-out entry at its source city and a
                    // check-in entry at its destination, so a city in the middle of the trip gets
                    // two partial entries that the steps below merge.
                    for (TravelRequest2 _tr : this.activity.travelRequest.getTravelItineraries()) {
                        Accommodation outitr = new Accommodation();
                        outitr.setCheckInLocation(_tr.getSourceLocationDetails());

                        outitr.setCheckOutDate(_tr.getOnDate());
                        this.items.add(outitr);

                        Accommodation initr = new Accommodation();
                        initr.setCheckInDate(_tr.getOnDate());
                        initr.setCheckInLocation(toLocation(_tr.getDestinationLocationDetails()));
                        this.items.add(initr);
                    }

                    //populate city filter
                    ArrayList<String> cityFilter = new ArrayList<>();
                    // Seeding the filter with the first leg's source city drops the home city, and
                    // each later city keeps only its first entry.
                    cityFilter.add(this.activity.travelRequest.getTravelItineraries().get(0).getSourceLocationDetails().getCity());

                    List<Accommodation> temp = new ArrayList<>();
                    // For legs A→B on d1 and B→C on d2 the raw list is A(out d1), B(in d1), B(out
                    // d2), C(in d2); the filter skips A, keeps B(in d1), skips B(out d2) and keeps
                    // C(in d2).
                    for (Accommodation _tac : items) {
                        if (!cityFilter.contains(_tac.getCheckInLocation().getCity())) {
                            temp.add(_tac);
                            cityFilter.add(_tac.getCheckInLocation().getCity());
                        }
                    }

                    // Each kept entry then takes dates from the legs in order: a leg leaving its
                    // city sets check-out, and a leg arriving there sets check-in. Continuing the
                    // example, B gets check-out d2 from the second leg and ends as d1 to d2, while
                    // C, which no leg leaves, keeps only check-in d2.
                    for (Accommodation _tac2 : temp) {
                        for (TravelRequest2 _tr : this.activity.travelRequest.getTravelItineraries()) {
                            // Tested before each leg, so once both dates are set, later legs
                            // through the same city no longer change them.
                            if (_tac2.getCheckInDate() != null && _tac2.getCheckInDate().length() > 0 && _tac2.getCheckOutDate() != null && _tac2.getCheckOutDate().length() > 0) {
                                //ALREADY PROCESSED SKIP..
                                break;
                            }
                            if (_tac2.getCheckInLocation().getCity().equalsIgnoreCase(_tr.getSourceLocationDetails().getCity())) {
                                _tac2.setCheckOutDate(_tr.getOnDate());
                            }
                            if (_tac2.getCheckInLocation().getCity().equalsIgnoreCase(_tr.getDestinationLocationDetails().getCity())) {
                                _tac2.setCheckInDate(_tr.getOnDate());
                            }
                        }
                    }


                    // The merged list goes to the request and replaces items, so later adapter
                    // edits act on this new list.
                    this.activity.travelRequest.setAccommodationDetails(temp);
                    items = temp;

                }
            }else{
                // When the flag holds any other text, one blank entry is shown for the user to
                // fill in.
                items.add(new Accommodation());
            }
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Reconciles saved entries with a changed itinerary. It keeps entries whose city is still some
     * leg's source or destination, drops any for the home city (the first leg's source), then adds
     * partial entries for leg cities that no entry covers. Kept entries keep their dates; added
     * ones carry only the date of the leg that created them.
     */
    void syncItinerary(){

        List<Accommodation> temp = new ArrayList<>();
        String primaryCity = this.activity.travelRequest.getTravelItineraries().get(0).getSourceLocationDetails().getCity();

        //who doesnt belong to the leg itinerary
        for (Accommodation ta : this.activity.travelRequest.getAccommodationDetails() ) {
            Boolean blnCheckInCity_InItinerary =false;

            for ( TravelRequest2 tr : this.activity.travelRequest.getTravelItineraries() ){
                if( ta.getCheckInLocation().getCity().equalsIgnoreCase(tr.getSourceLocationDetails().getCity()) || ta.getCheckInLocation().getCity().equalsIgnoreCase(tr.getDestinationLocationDetails().getCity()) ){
                    blnCheckInCity_InItinerary = true;
                    break;
                }
            }

            // The home city is dropped even though it is part of the itinerary.
            if ( blnCheckInCity_InItinerary &&  !primaryCity.equalsIgnoreCase(ta.getCheckInLocation().getCity())   ) {
                temp.add(ta);
            }

        }

        // items becomes the kept list, which is also handed to the request before the coverage
        // scan below reads the request's list.
        this.items = temp;
        this.activity.travelRequest.setAccommodationDetails(temp);


        //who isn't exist in our accommodation list
        for ( TravelRequest2 tr : this.activity.travelRequest.getTravelItineraries() ){
            // A flag starts true when that end of the leg is the home city, so the home city never
            // gets a new entry.
            Boolean blnSourceCity_InTE = primaryCity.equalsIgnoreCase(tr.getSourceLocationDetails().getCity());
            Boolean blnDestCity_InTE = primaryCity.equalsIgnoreCase(tr.getDestinationLocationDetails().getCity());

            // A city counts as covered when any entry on the request's list checks in there.
            // Example: legs A→B and B→D with kept entry B add only D, checking in on the second
            // leg's date.
            for (Accommodation ta : this.activity.travelRequest.getAccommodationDetails() ) {
                if( ta.getCheckInLocation().getCity().equalsIgnoreCase(tr.getSourceLocationDetails().getCity()) || primaryCity.equalsIgnoreCase(tr.getSourceLocationDetails().getCity())){
                    blnSourceCity_InTE = true;
                }
                if( ta.getCheckInLocation().getCity().equalsIgnoreCase(tr.getDestinationLocationDetails().getCity()) || primaryCity.equalsIgnoreCase(tr.getDestinationLocationDetails().getCity())){
                    blnDestCity_InTE = true;
                }
            }

            // An uncovered source city gets an entry that only checks out on the leg's date.
            if ( !blnSourceCity_InTE ){
                Accommodation ta = new Accommodation();
                ta.setCheckInLocation( tr.getSourceLocationDetails() );
                ta.setCheckOutDate( tr.getOnDate() );
                this.items.add(ta);
            }

            // An uncovered destination city gets an entry that only checks in on the leg's date.
            if( !blnDestCity_InTE ){
                Accommodation ta = new Accommodation();
                ta.setCheckInLocation( toLocation(tr.getDestinationLocationDetails()) );
                ta.setCheckInDate( tr.getOnDate() );
                this.items.add(ta);
            }

        }

        // Stores the extended list on the request so validateItems and later steps see the added
        // entries.
        this.activity.travelRequest.setAccommodationDetails(this.items);
        adapter.notifyDataSetChanged();

    }

    /**
     * Copies city, country, place id and region from a Place into a new Location2, the type passed
     * to setCheckInLocation.
     */
    Location2 toLocation( Place _p){
        Location2 l = new Location2();
        l.setCity(_p.getCity());
        l.setCountry(_p.getCountry());
        l.setPlaceId(_p.getPlaceId());
        l.setRegion(_p.getRegion());
        return l;
    }

    /**
     * Empties the list in place and redraws; a null list, before refreshView, is left alone.
     */
    void clearItems(){
        if ( this.items != null ){
            this.items.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Re-syncs the page from the request whenever it is shown; returns at once until onCreateView
     * has created the adapter.
     */
    public void refreshView(){
        if ( adapter != null ) {
            // setChecked runs the switch handler only when the state changes, and it runs before
            // items is reassigned below, so that handler acts on the previously held list.
            travelSwitch.setChecked(this.activity.travelRequest.getIsAccomodationRequired() != null && activity.travelRequest.getIsAccomodationRequired().equalsIgnoreCase(activity.getResources().getString(R.string.yesTravel)));

            // A missing list is replaced by an empty one, so items below is never null.
            if ((activity.travelRequest.getAccommodationDetails() == null)) {
                activity.travelRequest.setAccommodationDetails(new ArrayList<Accommodation>());
            }

            // Shares the request's list, so adapter edits and validateItems work on the same
            // entries.
            items = activity.travelRequest.getAccommodationDetails();

            // Builds from the itinerary only when the list is empty, so saved entries survive
            // returning to this page.
            if (items.isEmpty() && travelSwitch.isChecked()){
                loadItems();
            }
            // The modified flag is reset before prompting, so the prompt appears once per
            // itinerary change.
            if ( activity.travelRequest.modified){
                activity.travelRequest.modified = false;
                showUpdatePrompt();
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // hostActivity feeds the layout manager in onCreateView and the toasts in validateItems.
        hostActivity = (Activity) context;
        if (context instanceof TravelRequestActivity) {
            activity = (TravelRequestActivity) context;
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
        listener = null;

    }

    public interface AccommodationListener {
    }


    /**
     * Picker results are routed by request code: 1000 carries a city, 2000 a check-in date and
     * 3000 a check-out date. A result without an Intent is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(data!=null) {
            switch (requestCode) {
                case 1000: // city selected
                    // A missing targetIndex falls back to 0, the first entry.
                    int targetIndex = data.getIntExtra("targetIndex", 0);
                    String selectedCityID = data.getStringExtra("selectedCityID");
                    String selectedCityName = data.getStringExtra("selectedCityName");
                    String selectedCountryID = data.getStringExtra("selectedCountryID");
                    String selectedRegion = data.getStringExtra("selectedRegion");
                    adapter.updateCity(targetIndex, selectedCityID, selectedCityName, selectedCountryID, selectedRegion);
                    break;
                case 2000: // check-in date selected
                    // Both date cases read the from_date_key extra; a missing value gives 0, which
                    // setTime turns into the epoch instant.
                    Long fromDate = data.getLongExtra("from_date_key", 0);
                    int targetInd = data.getIntExtra("targetIndex", 0);
                    Date checkInDate = new Date();
                    checkInDate.setTime(fromDate);
                    // true makes applyDate write the check-in date, false the check-out date.
                    applyDate(targetInd, checkInDate, true);
                    break;
                case 3000: // check-out date selected
                    Long toDate = data.getLongExtra("from_date_key", 0);
                    int targetInd1 = data.getIntExtra("targetIndex", 0);
                    Date checkOutDate = new Date();
                    checkOutDate.setTime(toDate);
                    applyDate(targetInd1, checkOutDate, false);
                    break;
            }
        }

    }

    /**
     * Show Update Prompt
     */
    void showUpdatePrompt(){
        // In update mode only a toast is shown and the entries are not synced; otherwise a dialog
        // lets the user choose whether syncItinerary runs.
        if (this.activity.isUpdateMode){
            Toast.makeText(this.getActivity(), getString(R.string.accommodation_update_toast_message), Toast.LENGTH_SHORT).show();

        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setMessage("You have changed your itinerary. Would you like to update your itinerary?");
            // Cancelable, so dismissing with back or an outside touch acts like No and leaves the
            // entries unchanged.
            builder.setCancelable(true);
            builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Only Yes reconciles the entries before the dialog closes.
                            syncItinerary();
                            dialog.cancel();
                        }
                    }
            );
            builder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }
            );

            final android.app.AlertDialog alert = builder.create();
            // grey text on the dialog buttons
            alert.setOnShowListener( new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    // The dialog's buttons exist only once it is shown, so their colour is set in
                    // the show callback rather than right after create.
                    alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color._grey));
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color._grey));
                }
            });
            alert.show();

        }
    }

    private void applyDate(int targetIndex, Date date, Boolean blnUpdateCheckInDate){
        // The boolean decides whether the adapter writes the check-in or the check-out of entry
        // targetIndex.
        this.adapter.updateDates(targetIndex, date, 0, blnUpdateCheckInDate);
    }

    /**
     * Checks the request's entries in order and stops at the first failure, with a toast naming it
     * by its 1-based number; an empty list passes. Each entry needs a check-in location with a
     * region, a check-in date and a check-out date before its dates are compared.
     */
    private boolean validateItems() {
        for (int i = 0; i < activity.travelRequest.getAccommodationDetails().size(); i++) {
            Accommodation ta = activity.travelRequest.getAccommodationDetails().get(i);
            //Check from city
            if (ta.getCheckInLocation().getRegion() == null || ta.getCheckInLocation().getRegion().isEmpty()) {
                MlearningUtils.showToast(hostActivity, "Please select item " + (i + 1) + " FROM location.");
                return false;
            }

            //Check check-in date
            else if (ta.getCheckInDate() == null || ta.getCheckInDate().isEmpty()) {
                MlearningUtils.showToast(hostActivity, "Please select item " + (i + 1) + "checkin Date.");
                return false;
            }

            //Check check-out date
            else if (ta.getCheckOutDate() == null || ta.getCheckOutDate().isEmpty()) {
                MlearningUtils.showToast(hostActivity, "Please select item " + (i + 1) + "checkout Date.");
                return false;
            }

            //Checkout date shouldn't be older than checkin date
            else if (i>=0) {
                // Reached by every entry that has all three fields. Equal instants pass, so
                // checking out on the check-in instant is accepted, while check-in on the 5th and
                // check-out on the 3rd fails.
                Accommodation itr = activity.travelRequest.getAccommodationDetails().get(i);
                // Both dates are held as text and parsed as UTC, then compared by millisecond
                // value.
                Date checkin = DateUtils.parseUtcDate( itr.getCheckInDate());
                Date checkout = DateUtils.parseUtcDate(itr.getCheckOutDate());
                if( checkin.getTime()>checkout.getTime()){
                    MlearningUtils.showToast(hostActivity, "Item " + (i+1) + " checkout date can not be older than checkin date.");
                    return false;
                }
            }

        }

        return true;
    }


}
