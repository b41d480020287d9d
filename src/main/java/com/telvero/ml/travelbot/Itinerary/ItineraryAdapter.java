/*
 * Draws the fragment's list of travel legs as cards and turns each card's buttons into edits of
 * that list. host.itineraries is the shared state that the adapter reads and changes in place, and
 * host.tripType decides the titles, which add and remove buttons show, and how removal works. The
 * city and date buttons start other activities for a result with request codes 2000, 3000 and
 * 4000. updateOrigin, updateDestination and updateDateAndMode take a leg index plus picked values
 * and write them into that leg. Every button is tagged with its row position as a string, and each
 * listener parses that tag to find its leg.
 */
package com.telvero.ml.travelbot.Itinerary;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.SelectCalendarDateActivity;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.travelbot.TravelRequestActivity;
import com.telvero.ml.travelbot.data.Location2;
import com.telvero.ml.travelbot.data.Place;
import com.telvero.ml.travelbot.data.TravelRequest2;
import com.telvero.ml.utils.MlearningUtils;

import java.util.Date;

public class ItineraryAdapter extends RecyclerView.Adapter {

    /**
     * Must be non-null; supplies itineraries, tripType, recyclerView and the activity whose
     * travelRequest and mode flags are read and set.
     */
    ItineraryFragment host;
    public ItineraryAdapter(ItineraryFragment host) {
        this.host = host;
    }

    @Override
    public int getItemCount() {
        return host.itineraries.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItineraryViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItineraryViewHolder((ItineraryViewHolder) holder, position);
    }

    public ItineraryViewHolder createItineraryViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.itinerary_cell, parent, false);
        ItineraryViewHolder vh = new ItineraryViewHolder(v);
        return vh;
    }

    View.OnClickListener onAddClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int idx = Integer.valueOf((String) view.getTag());
            TravelRequest2 itinerary = host.itineraries.get(idx);
            TravelRequest2 newItinerary = new TravelRequest2();
            Location2 loc = new Location2();
            // Only the clicked leg's destination is carried over, as the new leg's source, so leg
            // A->B adds a leg B->?. The fields are copied into a fresh Location2, so the two legs
            // do not share one location object.
            loc.setPlaceId(itinerary.getDestinationLocationDetails().getPlaceId());
            loc.setCity(itinerary.getDestinationLocationDetails().getCity());
            loc.setCountry(itinerary.getDestinationLocationDetails().getCountry());
            loc.setRegion(itinerary.getDestinationLocationDetails().getRegion());
            newItinerary.setSourceLocationDetails(loc);
            // The new leg is always appended at the end, whichever row's add button was tapped.
            host.itineraries.add(newItinerary);
            notifyItemInserted(host.itineraries.size() - 1);
            // The tapped row is redrawn too, because in tripType 2 the add button shows only on
            // the last row, so the old last row must hide its own.
            notifyItemChanged(Integer.valueOf((String) view.getTag()));
            host.recyclerView.scrollToPosition(
                    host.itineraries.size() - 1);
            host.activity.travelRequest.modified = true;
        }
    };

    View.OnClickListener onRemoveClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int idx = Integer.valueOf((String) view.getTag());
            host.activity.isFormSaved = true;
            host.activity.travelRequest.modified = true;
            // For tripType 0 and 2 the leg is dropped. If the list becomes empty, a blank leg is
            // added, so at least one card always remains. For tripType 1 the list keeps its size
            // and the leg is swapped for a fresh request at the same index. Any other tripType
            // changes nothing but still sets the flags.
            switch (host.tripType) {
                case 0:
                case 2:
                    host.itineraries.remove(idx);
                    if (host.itineraries.size() == 0) {
                        TravelRequest2 newItinerary = new TravelRequest2();
                        host.itineraries.add(newItinerary);
                    }
                    break;

                case 1:
                    // keep the leg's cities, reset everything else
                    TravelRequest2 newRequest = new TravelRequest2();
                    // Source and destination are copied into new objects before the old leg is
                    // removed, so the new request does not share them with the old one.
                    TravelRequest2 itineraryRequest = host.itineraries.get(idx);
                    Location2 source = new Location2();
                    source.setPlaceId(itineraryRequest.getSourceLocationDetails().getPlaceId());
                    source.setCity(itineraryRequest.getSourceLocationDetails().getCity());
                    source.setCountry(itineraryRequest.getSourceLocationDetails().getCountry());
                    source.setRegion(itineraryRequest.getSourceLocationDetails().getRegion());
                    newRequest.setSourceLocationDetails(source);
                    Place destination = new Place();
                    destination.setPlaceId(itineraryRequest.getDestinationLocationDetails().getPlaceId());
                    destination.setCity(itineraryRequest.getDestinationLocationDetails().getCity());
                    destination.setCountry(itineraryRequest.getDestinationLocationDetails().getCountry());
                    destination.setRegion(itineraryRequest.getDestinationLocationDetails().getRegion());
                    newRequest.setDestinationLocationDetails(destination);
                    host.itineraries.remove(idx);
                    host.itineraries.add(idx, newRequest);
                    break;
            }
            host.activity.isFormSaved = true;
            // A full refresh is needed because removal shifts every later position, and with it
            // every button tag.
            notifyDataSetChanged();
        }
    };

    View.OnClickListener onModeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int idx = Integer.valueOf((String) view.getTag());
            showModeDialog(idx);
        }
    };

    View.OnClickListener onFromCityClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int idx = Integer.valueOf((String) view.getTag());
            TravelRequest2 request = host.itineraries.get(idx);
            // A leg counts as locked when its ticket id is non-empty and not "0". A null id, "" or
            // "0" lets the edit go ahead.
            if (request.getTicketId() != null && !request.getTicketId().isEmpty() && !request.getTicketId().equalsIgnoreCase("0")) {
                MlearningUtils.showToast(host.getActivity(), "You can't modify existing itinerary");
                return;
            }
            // In a return trip only the first leg's cities can be picked; the second leg's cities
            // are mirrored by updateOrigin and updateDestination.
            if (host.tripType == 1 && (idx > 0)) {
                return;
            }
            Intent in = new Intent(host.getActivity(), TravelCitySearchActivity.class);
            // TravelCitySearchActivity echoes targetIndex back in its result, so the picked city
            // can be routed to this leg.
            in.putExtra("targetIndex", idx);
            in.putExtra("selectedCityID", request.getSourceLocationDetails().getPlaceId());
            in.putExtra("selectedCityName", request.getSourceLocationDetails().getCity());
            in.putExtra("RequestURL", ((TravelRequestActivity) host.getActivity()).requestUrl);
            // Request code 2000 marks a source-city pick; the destination listener uses 3000.
            host.startActivityForResult(in, 2000);
        }
    };

    View.OnClickListener onToCityClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int idx = Integer.valueOf((String) view.getTag());
            TravelRequest2 request = host.itineraries.get(idx);
            if (request.getTicketId() != null && !request.getTicketId().isEmpty() && !request.getTicketId().equalsIgnoreCase("0")) {
                MlearningUtils.showToast(host.getActivity(), "You can't modify existing itinerary");
                return;
            }
            if (host.tripType == 1 && (idx > 0)) {
                return;
            }
            Intent in = new Intent(host.getActivity(), TravelCitySearchActivity.class);
            in.putExtra("targetIndex", idx);
            in.putExtra("selectedCityID", request.getDestinationLocationDetails().getPlaceId());
            in.putExtra("selectedCityName", request.getDestinationLocationDetails().getCity());
            in.putExtra("RequestURL", ((TravelRequestActivity) host.getActivity()).requestUrl);
            host.startActivityForResult(in, 3000);
        }
    };

    View.OnClickListener onDateClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int idx = Integer.valueOf((String) view.getTag());
            TravelRequest2 request = host.itineraries.get(idx);
            if (request.getTicketId() != null && !request.getTicketId().isEmpty() && !request.getTicketId().equalsIgnoreCase("0")) {
                MlearningUtils.showToast(host.getActivity(), "You can't modify existing itinerary");
                return;
            }
            Intent in = new Intent(host.getActivity(), SelectCalendarDateActivity.class);
            in.putExtra("targetIndex", idx);
            // This sets the earliest date the picker offers. In update mode it is now. Otherwise
            // it is 5 days ahead when both countries match or either is unknown, and 7 days ahead
            // for other legs. For example, 1000L*60*60*24*5 = 432,000,000 ms.
            if (host.activity.isUpdateMode) {
                in.putExtra("range_start_tag", DateUtils.formatIsoUtc(new Date()));
            } else {
                if (isSameCountry(request)) {
                    in.putExtra("range_start_tag", DateUtils.formatIsoUtc(new Date(new Date().getTime() + 1000L * 60 * 60 * 24 * 5)));
                } else {
                    in.putExtra("range_start_tag", DateUtils.formatIsoUtc(new Date(new Date().getTime() + 1000L * 60 * 60 * 24 * 7)));
                }
            }
            // Request code 4000 marks a date pick.
            host.startActivityForResult(in, 4000);
        }
    };

    public void bindItineraryViewHolder(ItineraryViewHolder holder, int position) {
        TravelRequest2 itinerary = host.itineraries.get(position);
        // This reads the location details without a null check, so every leg must hold non-null
        // source and destination objects.
        String sourceCityName = itinerary.getSourceLocationDetails().getCity();
        String destinationCityName = itinerary.getDestinationLocationDetails().getCity();
        // Empty or null values show placeholder labels instead of blank buttons.
        holder.fromCityButton.setText((sourceCityName == null || sourceCityName.isEmpty()) ? "From City" : sourceCityName);
        holder.toCityButton.setText((destinationCityName == null || destinationCityName.isEmpty()) ? "To City" : destinationCityName);
        holder.modeButton.setText((itinerary.getTravelMode() == null || itinerary.getTravelMode().isEmpty()) ? "Mode" : itinerary.getTravelMode());
        if (itinerary.getOnDate() == null || itinerary.getOnDate().isEmpty()) {
            holder.dateTimeButton.setText("Date/Time");
        } else {
            // onDate is a UTC date string; onTime is passed as-is to formatDuration for the second
            // half of the label.
            Date dt = DateUtils.parseUtcDate(itinerary.getOnDate());
            holder.dateTimeButton.setText(MlearningUtils.formatDateTime(dt.getTime()) + ", " + MlearningUtils.formatDuration(itinerary.getOnTime()));
        }

        // tripType 0 shows one unnumbered title; 1 and 2 number the rows from 1, so position 0
        // reads "Itinerary 1".
        switch (host.tripType) {
            case 0:
                holder.titleView.setText("Itinerary");
                break;

            case 1:
                holder.titleView.setText("Itinerary " + (position+1));
                break;

            case 2:
                holder.titleView.setText("Itinerary " + (position+1));
                break;
        }

        // Both city buttons are re-enabled on every bind, because a recycled holder may have been
        // disabled by the update-mode branch below.
        holder.fromCityButton.setEnabled(true);
        holder.toCityButton.setEnabled(true);
        // If the ticket id is anything but "0", the remove button shows for tripTypes 0 to 2, and
        // add shows only on the last row of tripType 2. If it is "0", tripType 2 shows add only on
        // the last row and hides remove only when that row is also the first. The other trip types
        // hide both buttons.
        if (!itinerary.getTicketId().equalsIgnoreCase("0")){
            holder.addButton.setVisibility(View.GONE);
            switch (host.tripType) {
                case 0:
                    holder.removeButton.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    holder.removeButton.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.removeButton.setVisibility(View.VISIBLE);
                    if (position == host.itineraries.size()-1) {
                        holder.addButton.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        } else {
            if (host.tripType == 2) {
                if (position == host.itineraries.size() - 1) {
                    holder.addButton.setVisibility(View.VISIBLE);
                    if (position == 0) {
                        holder.removeButton.setVisibility(View.GONE);
                    } else {
                        holder.removeButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.addButton.setVisibility(View.GONE);
                    holder.removeButton.setVisibility(View.VISIBLE);
                }
            } else {
                holder.addButton.setVisibility(View.GONE);
                holder.removeButton.setVisibility(View.GONE);

                // When updating a return trip, a city that already has a place id can no longer be
                // changed.
                if (host.activity.isUpdateMode && host.tripType == 1) {
                    if (itinerary.getSourceLocationDetails().getPlaceId() != null) {
                        holder.fromCityButton.setEnabled(false);
                    }
                    if (itinerary.getDestinationLocationDetails().getPlaceId() != null) {
                        holder.toCityButton.setEnabled(false);
                    }

                }
            }
        }

        // The tags are refreshed on every bind so the shared listeners always read the row's
        // current position.
        holder.dateTimeButton.setTag("" + position);
        holder.fromCityButton.setTag("" + position);
        holder.toCityButton.setTag("" + position);
        holder.modeButton.setTag("" + position);
        holder.addButton.setTag("" + position);
        holder.removeButton.setTag("" + position);

        holder.addButton.setOnClickListener(onAddClick);
        holder.removeButton.setOnClickListener(onRemoveClick);
        holder.fromCityButton.setOnClickListener(onFromCityClick);
        holder.toCityButton.setOnClickListener(onToCityClick);
        holder.dateTimeButton.setOnClickListener(onDateClick);
        holder.modeButton.setOnClickListener(onModeClick);

    }

    static class ItineraryViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, fromCityButton, toCityButton, dateTimeButton, modeButton;
        Button addButton, removeButton;

        ItineraryViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.titleView);
            fromCityButton = (TextView) itemView.findViewById(R.id.fromCityBtn);
            toCityButton = (TextView) itemView.findViewById(R.id.toCityBtn);
            dateTimeButton = (TextView) itemView.findViewById(R.id.dateTimeBtn);
            modeButton = (TextView) itemView.findViewById(R.id.modeBtn);
            addButton = (Button) itemView.findViewById(R.id.addButton);
            removeButton = (Button) itemView.findViewById(R.id.removeButton);
        }
    }

    void updateOrigin(int idx, String cityId, String city, String countryId, String region) {
        TravelRequest2 sit = host.itineraries.get(idx);
        // The pick is rejected with a toast, leaving the leg unchanged, when it matches the
        // destination's place id and city name, ignoring case.
        if (sit.getDestinationLocationDetails().getPlaceId() != null &&
                sit.getDestinationLocationDetails().getPlaceId().equalsIgnoreCase(cityId) &&
                sit.getDestinationLocationDetails().getCity().equalsIgnoreCase(city)) {
            MlearningUtils.showToast(host.getActivity(), "Source & Destination can't be the same.");
            return;
        }
        Location2 location = new Location2();
        location.setPlaceId(cityId);
        location.setCity(city);
        location.setCountry(countryId);
        location.setRegion(region);
        sit.setSourceLocationDetails(location);
        // A new source can turn a domestic leg international, so the date is checked again against
        // the longer notice.
        clearDateIfSoon(sit);
        notifyItemChanged(idx);

        // the second leg of a return trip ends where the first one starts
        if (host.tripType == 1 && idx == 0) {
            TravelRequest2 sit1 = host.itineraries.get(idx + 1);
            Place location2 = new Place();
            location2.setPlaceId(cityId);
            location2.setCity(city);
            location2.setCountry(countryId);
            location2.setRegion(region);
            sit1.setDestinationLocationDetails(location2);
            clearDateIfSoon(sit1);
            notifyItemChanged(idx + 1);
        }
    }

    void updateDestination(int idx, String cityId, String city, String countryId, String region) {
        TravelRequest2 sit = host.itineraries.get(idx);
        // This is the same check as in updateOrigin, mirrored: a destination equal to the current
        // source is refused.
        if (sit.getSourceLocationDetails().getPlaceId() != null &&
                sit.getSourceLocationDetails().getPlaceId().equalsIgnoreCase(cityId) &&
                sit.getSourceLocationDetails().getCity().equalsIgnoreCase(city)) {
            MlearningUtils.showToast(host.getActivity(), "Source & Destination can't be the same.");
            return;
        }
        Place location = new Place();
        location.setPlaceId(cityId);
        location.setCity(city);
        location.setCountry(countryId);
        location.setRegion(region);
        sit.setDestinationLocationDetails(location);
        clearDateIfSoon(sit);
        notifyItemChanged(idx);

        // the second leg of a return trip starts where the first one ends
        if (host.tripType == 1 && idx == 0) {
            TravelRequest2 sit1 = host.itineraries.get(idx + 1);
            Location2 location2 = new Location2();
            location2.setPlaceId(cityId);
            location2.setCity(city);
            location2.setCountry(countryId);
            location2.setRegion(region);
            sit1.setSourceLocationDetails(location2);
            clearDateIfSoon(sit1);
            notifyItemChanged(idx + 1);
        }
    }

    void updateDateAndMode(int idx, Date dt, int mode) {
        TravelRequest2 sit = host.itineraries.get(idx);
        // The picked date is stored as the start of its day in UTC, and the int mode is stored in
        // onTime, which bindItineraryViewHolder formats as a duration.
        sit.setOnDate(DateUtils.formatStartOfDayUtc(dt));
        sit.setOnTime(mode);
        notifyItemChanged(idx);
    }

    void showModeDialog(int idx) {
        final TravelRequest2 sit = host.itineraries.get(idx);
        // Locked legs, by the same ticket-id rule as the click listeners, get a toast and no
        // dialog.
        if (sit.getTicketId() != null && !sit.getTicketId().isEmpty() && !sit.getTicketId().equalsIgnoreCase("0")) {
            MlearningUtils.showToast(host.getActivity(), "You can't modify existing itinerary");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity(), R.style.AlertDialogTheme);
        builder.setTitle("Select Mode");

        final ArrayAdapter<String> modes = new ArrayAdapter<>(host.getActivity(), android.R.layout.select_dialog_singlechoice);
        // The three choices are the string resources in this order, and the chosen text itself is
        // saved as the travel mode.
        modes.add(host.getResources().getString(R.string.modeAir));
        modes.add(host.getResources().getString(R.string.modeTrain));
        modes.add(host.getResources().getString(R.string.modeBus));

        // Cancel only closes the dialog; the leg keeps its current mode.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(modes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = modes.getItem(which);
                sit.setTravelMode(strName);
                notifyItemChanged(idx);
            }
        });
        builder.show();
    }

    // international legs need the travel date at least eight days ahead
    void clearDateIfSoon(TravelRequest2 sit) {
        // This only runs when both countries are known and differ; a leg with no date is left
        // alone.
        if (sit.getSourceLocationDetails().getCountry() != null && sit.getDestinationLocationDetails().getCountry() != null && !isSameCountry(sit)) {
            if (sit.getOnDate() == null) {
                return;
            }
            Date now = new Date();
            Date target = DateUtils.parseUtcDate(sit.getOnDate());
            // Eight days is 691,200,000 ms. A date 6 days out (518,400,000 ms) is cleared, and the
            // card then shows "Date/Time" again.
            if ((target.getTime() - now.getTime()) < (1000L * 60 * 60 * 24 * 8)) {
                sit.setOnDate(null);
            }
        }
    }

    boolean isSameCountry(TravelRequest2 sit) {
        // A missing country on either side counts as the same country, so such a leg gets the
        // shorter 5-day notice and is never cleared by clearDateIfSoon.
        if (sit.getSourceLocationDetails().getCountry() == null) {
            return true;
        }
        if (sit.getDestinationLocationDetails().getCountry() == null) {
            return true;
        }
        // Country codes are compared ignoring case.
        return sit.getSourceLocationDetails().getCountry().equalsIgnoreCase(sit.getDestinationLocationDetails().getCountry());
    }
}
