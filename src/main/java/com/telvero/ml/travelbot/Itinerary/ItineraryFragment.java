/*
 * Runs the itinerary page of a travel request, where the user picks one way, round trip or multi
 * city and edits a list of legs shown by ItineraryAdapter. The fragment works directly on the host
 * activity's travelRequest list, so every change lands in the request. Choosing a trip type
 * reshapes that list. Picker results come back through onActivityResult and are forwarded to the
 * adapter, and a date result first opens a time picker. Next runs validateItineraries, which also
 * sets domestic or international, and moves on only if it passes; Back always goes to the previous
 * page.
 */
package com.telvero.ml.travelbot.Itinerary;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.comviva.palmleaf.R;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.travelbot.TravelRequestActivity;
import com.telvero.ml.travelbot.data.Location2;
import com.telvero.ml.travelbot.data.Place;
import com.telvero.ml.travelbot.data.TravelRequest2;
import com.telvero.ml.utils.MlearningUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ItineraryFragment extends Fragment {

    /**
     * Set in onAttach and again in onCreate; it is the context for validation toasts and for the
     * recycler's layout manager.
     */
    private Activity hostActivity;

    private RadioGroup tripTypeGroup;
    private RadioButton oneWayButton;
    private RadioButton roundTripButton;
    private RadioButton multiCityButton;
    RecyclerView recyclerView;
    private Button nextButton;
    private Button backButton;
    /**
     * This is set through newInstance. A fragment the system recreates through its no-arg
     * constructor gets it from the host activity in onAttach.
     */
    public TravelRequestActivity activity;

    /**
     * Encodes the selected radio button: 0 is one way, 1 is round trip and 2 is multi city; the
     * listener's default branch also falls back to 0.
     */
    int tripType = 0; // Defaults to one way
    /**
     * This is the same list object as activity.travelRequest.getTravelItineraries(), so edits here
     * change the request directly.
     */
    List<TravelRequest2> itineraries;

    /**
     * Created in bindViews, so the trip type listener, onActivityResult and the time picker
     * callback all need onCreateView to have run first.
     */
    ItineraryAdapter adapter;
    /**
     * Gives the new fragment its host activity before it is attached, so onCreateView can read
     * travelRequest straight away.
     */
    public static ItineraryFragment newInstance(TravelRequestActivity activity) {

        ItineraryFragment fragment = new ItineraryFragment();
        fragment.activity = activity;
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {

        // Inflated without a parent and returned to the framework, which adds it to the container
        // itself.
        View rootView = inflater.inflate(R.layout.travel_itinerary_fragment, null);

        // Set from activity's instance
        if(activity.travelRequest.getTravelItineraries() == null) {
            // A request without a list gets a new empty one, so the reference taken below is never
            // null and is shared with the request.
            activity.travelRequest.setTravelItineraries(new ArrayList<>());
        }
        itineraries =  activity.travelRequest.getTravelItineraries();

        if(itineraries.isEmpty()) {
            // Seeds one blank leg so the page shows at least one row and the listener's
            // itineraries.get(0) has an entry to keep.
            itineraries.add(new TravelRequest2());
        }

        // Must run before the switch below, which checks and disables the radio buttons this call
        // looks up.
        bindViews(rootView);
        // Only these stored labels restore a selection. Any other non-empty value falls back
        // to one way and is overwritten.
        if(activity.travelRequest.getTripType() != null && !activity.travelRequest.getTripType().isEmpty()) {
            String rType = activity.travelRequest.getTripType();

            switch (rType) {
                case "Round" : {
                    roundTripButton.setChecked(true);
                    // Disable oneway
                    oneWayButton.setEnabled(false);
                    tripType = 1;
                    break;
                }
                case "One Way": {
                    oneWayButton.setChecked(true);
                    tripType =0;
                    break;
                }
                // Both multi labels select the same button, but a later change made through the
                // listener stores only "Multi City".
                case "Multi Way":
                case "Multi City": {
                    multiCityButton.setChecked(true);
                    tripType =2;
                    //############### DISABLE ROUND WAY AND ONE WAY BUTTONS
                    // Disable oneway
                    oneWayButton.setEnabled(false);
                    roundTripButton.setEnabled(false);
                    break;
                }
                default: {
                    oneWayButton.setChecked(true);
                    tripType = 0;
                    activity.travelRequest.setTripType("One Way");

                }
            }

        } else {
            // A missing or empty stored type is written back as "One Way", so the request carries
            // a label once this page has opened.
            oneWayButton.setChecked(true);
            activity.travelRequest.setTripType("One Way");
            tripType = 0;
        }

        // Attached only after the initial setChecked calls, so restoring the stored type above
        // does not reshape the itinerary list.
        tripTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Keep the first itinerary
                TravelRequest2 firstItinerary = itineraries.get(0);

                switch (checkedId) {
                    case R.id.oneWayBtn : {
                        // There can be only one
                        tripType =0;

                        activity.travelRequest.setTripType("One Way");
                        // Drops every later leg but keeps the same first object, so data already
                        // entered on it survives the switch.
                        itineraries.clear();
                        // Add the first itinerary
                        itineraries.add(firstItinerary);

                        break;
                    }
                    case R.id.roundbtn : {
                        // Two of same pattern
                        tripType =1;

                        activity.travelRequest.setTripType("Round");
                        // More than two legs are cut down to the first two, exactly two are left
                        // as they are, and a single leg gets a return leg built below.
                        if(itineraries.size() > 2) {
                            // This was Multiway trip earlier so we have many itineraries
                            // Save second one
                            TravelRequest2 secondItinerary = itineraries.get(1);
                            itineraries.clear();
                            itineraries.add(firstItinerary);
                            itineraries.add(secondItinerary);
                        } else if(itineraries.size() == 1) {
                            // Only one itinerary so far
                            // Create second copy
                            TravelRequest2 secondItinerary = new TravelRequest2();

                            // The return leg swaps the first leg's ends: if leg one runs from A to
                            // B, leg two runs from B to A. The fields are copied into new objects,
                            // so changing one leg's place object does not alter the other; date
                            // and mode stay unset.
                            Location2 source =new Location2();
                            source.setPlaceId(firstItinerary.getDestinationLocationDetails().getPlaceId());
                            source.setCity(firstItinerary.getDestinationLocationDetails().getCity());
                            source.setCountry(firstItinerary.getDestinationLocationDetails().getCountry());
                            source.setRegion(firstItinerary.getDestinationLocationDetails().getRegion());
                            secondItinerary.setSourceLocationDetails(source);

                            Place destinations = new Place();
                            destinations.setPlaceId(firstItinerary.getSourceLocationDetails().getPlaceId());
                            destinations.setCity(firstItinerary.getSourceLocationDetails().getCity());
                            destinations.setCountry(firstItinerary.getSourceLocationDetails().getCountry());
                            destinations.setRegion(firstItinerary.getSourceLocationDetails().getRegion());

                            secondItinerary.setDestinationLocationDetails(destinations);
                            itineraries.add(secondItinerary);
                        }
                        break;
                    }
                    case R.id.multiBtn : {
                        tripType =2;
                        // Keep whatever is saved on itineraries
                        // End user can start fresh by adding itineraries
                        activity.travelRequest.setTripType("Multi City");
                        break;
                    }
                    default : {
                        // Any other id resets only the number; the stored label and the list are
                        // left as they were.
                        tripType =0;
                    }
                }

                // Trigger update to adapter
                adapter.notifyDataSetChanged();

            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (Activity) context;
        // Fills activity only when newInstance did not; the host must be a TravelRequestActivity
        // for onCreateView to find travelRequest.
        if (activity == null && context instanceof TravelRequestActivity) {
            activity = (TravelRequestActivity) context;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result without data is ignored; the request code tells which field of the leg at
        // targetIndex the picker chose, and a missing index defaults to the first leg.
        if(data != null) {
           String place_id, city, country, region;
            int targetIndex;
            switch (requestCode) {
                // 2000 carries the origin pick, and its place id, city, country and region go to
                // updateOrigin for the leg at targetIndex.
                case 2000 : {
                    targetIndex = data.getIntExtra("targetIndex", 0);
                    place_id = data.getStringExtra("selectedCityID");
                    city = data.getStringExtra("selectedCityName");
                    country = data.getStringExtra("selectedCountryID");
                    region = data.getStringExtra("selectedRegion");
                    adapter.updateOrigin(targetIndex, place_id, city, country, region);
                    break;
                }
                // Same extras as 2000, but passed to updateDestination.
                case 3000: {
                    targetIndex = data.getIntExtra("targetIndex", 0);
                    place_id = data.getStringExtra("selectedCityID");
                    city = data.getStringExtra("selectedCityName");
                    country = data.getStringExtra("selectedCountryID");
                    region = data.getStringExtra("selectedRegion");
                    adapter.updateDestination(targetIndex, place_id, city, country, region);
                    break;
                }
                // 4000 carries only a date in milliseconds, and a missing value reads as 0, the
                // epoch. The time of day is asked for next, and the adapter is updated only once a
                // time is set.
                case 4000 : {
                    Date selectedDate = new Date();
                    selectedDate.setTime(data.getLongExtra("from_date_key", 0));
                    // Show time picker
                    int targetIndex1 = data.getIntExtra("targetIndex", 0);
                    showTimePicker(targetIndex1, selectedDate);
                    break;
                }
            }
        }
    }

    /**
     * Opens a time picker preset to the current clock time in 12-hour form; if it is dismissed
     * without a time, the adapter is not called.
     */
    private void showTimePicker(int targetIndex, Date selectedDate) {
        // Use the current time as the default values for the time picker
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create and show a TimePickerDialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), android.R.style.Theme_Material_Dialog_Alert, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Time of day is kept as minutes since midnight, e.g. 2:30 PM gives 60 * 14 + 30 =
                // 870.
                int timeInmins = (60 * hourOfDay) + minute;
                adapter.updateDateAndMode(targetIndex, selectedDate, timeInmins);
            }
        }, hour, minute, false);
        timePickerDialog.show();
    }
    /**
     * Looks up views, wires Next and Back and creates the adapter; it reads hostActivity, so it
     * must run after attach.
     */
    private void bindViews(View rootView) {
        tripTypeGroup = rootView.findViewById(R.id.tripRadio);
        oneWayButton = rootView.findViewById(R.id.oneWayBtn);
        roundTripButton = rootView.findViewById(R.id.roundbtn);
        multiCityButton = rootView.findViewById(R.id.multiBtn);
        recyclerView = rootView.findViewById(R.id.itineraryRecycler);

        nextButton = rootView.findViewById(R.id.nextBtn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validateItineraries()) {
                    activity.nextPage();
                }

            }
        });

        backButton = rootView.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.previousPage();
            }
        });

        // Bind the recycler
        LinearLayoutManager layoutManager = new LinearLayoutManager(hostActivity.getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ItineraryAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Checks legs in list order and stops at the first problem with a toast naming the leg by its
     * 1-based number. For each leg the checks run FROM, TO, date/time and mode, then order against
     * the previous leg. Domestic or international is written to the request only when every leg
     * passes.
     */
    private boolean validateItineraries() {
        // Becomes true once any leg's two ends fail the adapter's same-country test, and stays
        // true from then on.
        boolean isInternational = false;

        // iterate over itineraries
        for (int i = 0; i < activity.travelRequest.getTravelItineraries().size(); i++) {
            TravelRequest2 itinerary =  activity.travelRequest.getTravelItineraries().get(i);
            if(!isInternational && !adapter.isSameCountry(itinerary)) {
                // Mark this as International trip
                isInternational = true;
            }

            // A ticket id of "0", compared ignoring case, sets the activity's isFormSaved flag
            // even if this validation fails later.
            if(itinerary.getTicketId().equalsIgnoreCase("0")) {
                // ID isn't saved yet
                activity.isFormSaved = true;
            }

            if(itinerary.getSourceLocationDetails().getPlaceId() == null || itinerary.getSourceLocationDetails().getPlaceId().isEmpty())
            {
                MlearningUtils.showToast(hostActivity, "Please select itinerary "+ (i + 1) +" FROM location.");
                return false;
            } else if( itinerary.getDestinationLocationDetails().getPlaceId() == null || itinerary.getDestinationLocationDetails().getPlaceId().isEmpty()) {
                MlearningUtils.showToast(hostActivity, "Please select itinerary "+ (i + 1) +" TO location.");
                return false;
            } else if( itinerary.getOnDate() == null || itinerary.getOnDate().isEmpty()) {
                MlearningUtils.showToast(hostActivity, "Please select itinerary "+ (i + 1) +" Date/Time.");
                return false;
            } else if( itinerary.getTravelMode() == null || itinerary.getTravelMode().isEmpty()) {
                MlearningUtils.showToast(hostActivity, "Please select itinerary "+ (i + 1) +" Mode.");
                return false;
            } else {
                // Make sure next itinerary has date later than previous

                if(i > 0) {
                    TravelRequest2 previousIternary = activity.travelRequest.getTravelItineraries().get(i -1);
                    long previousDate = DateUtils.parseUtcDate(previousIternary.getOnDate()).getTime();
                    long currentDate = DateUtils.parseUtcDate(itinerary.getOnDate()).getTime();

                    if(previousDate > currentDate) {
                        // Current is older than pre
                        MlearningUtils.showToast(hostActivity, "Itinerary "+ ( i + 1) + " Travel Date can not be older than previous itinerary.");
                        return false;
                    }
                    else {
                        if(previousDate == currentDate) {
                            // Compare time
                            int previousTime = previousIternary.getOnTime();
                            int currentTime = itinerary.getOnTime();
                            // On the same date the time must be strictly later: previous 600 and
                            // current 600 minutes fails, while current 601 passes.
                            if(previousTime >= currentTime) {
                                MlearningUtils.showToast(hostActivity, "Itinerary "+ (i + 1) +" Travel Preferred Time can not be older than previous itinerary.");
                                return false;
                            }
                        }
                    }
                }
            }
        }

        // Set domestic / International
        if(isInternational) {
            activity.travelRequest.setTravelType("International");
        } else {
            activity.travelRequest.setTravelType("Domestic");
        }
        return true;
    }
}
