/*
 * Feeds the accommodation list of AccommodationFragment into a RecyclerView, one row per stay, and
 * reads and edits fragment.items directly. Each row's buttons carry their position as a string
 * tag, which the shared click listeners parse to find the stay. Rows whose id is set and not "0"
 * are locked. Other rows open a city search (request 1000) or a date picker (2000 for check-in,
 * 3000 for check-out) through the fragment, and updateCity and updateDates write the picks back.
 * Adding or removing a row sets the activity's isFormSaved flag.
 */
package com.telvero.ml.travelbot.accommodation;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.SelectCalendarDateActivity;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.travelbot.Itinerary.TravelCitySearchActivity;
import com.telvero.ml.travelbot.TravelRequestActivity;
import com.telvero.ml.travelbot.data.Location2;
import com.telvero.ml.utils.MlearningUtils;

import java.util.Date;

@SuppressWarnings("ALL")
public class AccommodationAdapter extends RecyclerView.Adapter {

    AccommodationFragment fragment;

    /**
     * Inserts a blank stay right after the tapped row. The rows below it have shifted, so their
     * tags are refreshed too: with 3 rows and a tap on row 0, the new row goes to 1 and rows 1 to
     * 3 rebind. The list then scrolls to its last row, which is not necessarily the new one.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Get Tag Value and index
            int targetIndex = Integer.parseInt((String)view.getTag());
            Accommodation accommodation = new Accommodation();
            // Set form data is saved to true
            fragment.activity.isFormSaved = true;

            fragment.items.add(targetIndex+1, accommodation);
            // This is notification of insertion
            notifyItemInserted(targetIndex + 1);
            // The rows below shift down one, so they rebind to take their new position tags.
            notifyItemRangeChanged(targetIndex + 1, fragment.items.size() - targetIndex - 1);
            fragment.recycler.scrollToPosition(fragment.items.size() -1);
        }
    };


    /**
     * Removes the tapped stay and rebinds all rows so every tag matches its new position; once the
     * list is empty, the fragment's travel switch is turned off.
     */
    private View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Get Tag Value and index
            int targetIndex = Integer.parseInt((String)view.getTag());
            fragment.items.remove(targetIndex);
            // Set form data is saved to true
            fragment.activity.isFormSaved = true;
            notifyDataSetChanged();
            if(fragment.items.size() == 0) {
                fragment.travelSwitch.setChecked(false);
            }
        }
    };
    /**
     * Locked rows only get a toast, while editable rows open the check-in date picker under
     * request code 2000.
     */
    private View.OnClickListener checkInClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Open date picker
            int targetIndex = Integer.valueOf((String)view.getTag());
            Accommodation item = fragment.items.get(targetIndex);
            if(item.getAccommodationId() != null && !item.getAccommodationId().isEmpty() && !(item.getAccommodationId().equalsIgnoreCase("0"))) {
                //This is stored item, update it NO
                MlearningUtils.showToast(fragment.getActivity(), "You can't modify existing itinerary");
            } else {
                launchDatePicker(targetIndex, 2000);
            }

        }
    };

    /**
     * Same lock check as check-in, with request code 3000 for check-out.
     */
    private View.OnClickListener checkOutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Open date picker
            int targetIndex = Integer.valueOf((String)view.getTag());
            Accommodation item = fragment.items.get(targetIndex);
            if(item.getAccommodationId() != null && !item.getAccommodationId().isEmpty() && !(item.getAccommodationId().equalsIgnoreCase("0"))) {
                //This is stored item, update it NO
            MlearningUtils.showToast(fragment.getActivity(), "You can't modify existing itinerary");

            } else {
                launchDatePicker(targetIndex, 3000);
            }

        }
    };
    /**
     * Opens the city search with the current city id and name and the host's request URL; the cast
     * requires the host to be a TravelRequestActivity. The result comes back under request code
     * 1000.
     */
    private View.OnClickListener cityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Open Activity for result
            int targetIndex = Integer.valueOf((String)view.getTag());
            Accommodation item = fragment.items.get(targetIndex);
            if(item.getAccommodationId() != null && !item.getAccommodationId().isEmpty() && !(item.getAccommodationId().equalsIgnoreCase("0"))) {
                //This is stored item, update it NO
                MlearningUtils.showToast(fragment.getActivity(), "You can't modify existing itinerary");
            } else {
                Intent intent = new Intent(fragment.getActivity(), TravelCitySearchActivity.class);
                intent.putExtra("targetIndex", targetIndex);
                intent.putExtra("selectedCityID",  item.getCheckInLocation().getPlaceId());
                intent.putExtra("selectedCityName",  item.getCheckInLocation().getCity());
                intent.putExtra("RequestURL", ((TravelRequestActivity)fragment.getActivity()).requestUrl);
                fragment.startActivityForResult(intent, 1000);
            }

        }
    };

    /**
     * Holds the row's views; the city and both date fields are TextViews found under button ids,
     * and each one is a tap target.
     */
    static class AccommodationViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView cityView;
        TextView checkInView;
        TextView checkOutView;
        Button addButton;
        Button removeButton;

        AccommodationViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.titleView);
            cityView = view.findViewById(R.id.cityBtn);
            checkInView = view.findViewById(R.id.checkinBtn);
            checkOutView = view.findViewById(R.id.checkOutBtn);
            addButton = view.findViewById(R.id.addButton);
            removeButton = view.findViewById(R.id.removeButton);
        }
    }

    public AccommodationAdapter(AccommodationFragment accommodationFragment) {
        fragment = accommodationFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindViewHolder((AccommodationViewHolder) holder, position);

    }

    public AccommodationViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.accommodation_cell, parent, false);
        return new AccommodationViewHolder(view);
    }

    /**
     * Rebinding resets every tag to the current position, which keeps the tag-based listeners
     * pointing at the right stay. Empty fields show placeholder labels, and set dates are parsed
     * as UTC and shown through formatDateTime.
     */
    public void bindViewHolder(AccommodationViewHolder holder, int position) {

        holder.addButton.setOnClickListener(addClickListener);
        holder.addButton.setTag(""+position);
        holder.removeButton.setOnClickListener(removeClickListener);
        holder.removeButton.setTag(""+position);
        holder.checkInView.setTag(""+position);
        holder.checkInView.setOnClickListener(checkInClickListener);
        holder.cityView.setOnClickListener(cityClickListener);
        holder.cityView.setTag(""+position);

        holder.titleView.setText("Item " + (position + 1));
        holder.checkOutView.setTag(""+position);
        holder.checkOutView.setOnClickListener(checkOutClickListener);

        // Get the item
        Accommodation item = fragment.items.get(position);

        String cityName = item.getCheckInLocation().getCity();
        holder.cityView.setText(cityName == null || cityName.isEmpty() ? "City" : cityName);

        // Set checkin date when date is set
        if(item.getCheckInDate() == null || item.getCheckInDate().isEmpty()){
            holder.checkInView.setText("Checkin Date");
        } else {
            Date isDate = DateUtils.parseUtcDate(item.getCheckInDate());
            holder.checkInView.setText(MlearningUtils.formatDateTime(isDate.getTime()));
        }

        // Set checkout date when date is set
        if(item.getCheckOutDate() == null || item.getCheckOutDate().isEmpty()) {
            holder.checkOutView.setText("Checkout Date");
        } else {
            Date osDate = DateUtils.parseUtcDate(item.getCheckOutDate());
            holder.checkOutView.setText(MlearningUtils.formatDateTime(osDate.getTime()));
        }
    }

    @Override
    public int getItemCount() {

        // A null list shows no rows instead of failing.
        if (fragment.items == null) {
            return 0;
        } else {
            return fragment.items.size();
        }
    }

    /**
     * The date is stored as the start of its UTC day, with the time kept separately; isCheckin is
     * unboxed, so it must not be null. Only the changed row is redrawn.
     */
    void updateDates(int targetIndex, Date selectedDate, int time, Boolean isCheckin) {
        Accommodation item = fragment.items.get(targetIndex);
        if(isCheckin) {
            item.setCheckInDate(DateUtils.formatStartOfDayUtc(selectedDate));
            item.setCheckInTime(time);
        } else {
            item.setCheckOutDate(DateUtils.formatStartOfDayUtc(selectedDate));
            item.setCheckOutTime(time);
        }

        // Notify change for this item
        notifyItemChanged(targetIndex);
    }

    /**
     * The picker's range start is the current moment in ISO UTC form, and the request code is
     * passed through unchanged, which keeps the check-in (2000) and check-out (3000) results
     * apart.
     */
    private void launchDatePicker(int targetIndex, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), SelectCalendarDateActivity.class);
        intent.putExtra("targetIndex", targetIndex);
        long now = new Date().getTime();
        Date startOfTime = new Date(now);
        intent.putExtra("range_start_tag", DateUtils.formatIsoUtc(startOfTime));
        // Show Date picker
        fragment.startActivityForResult(intent, requestCode);

    }

    /**
     * Replaces the stay's location with a new Location2 built from the search result instead of
     * changing the existing one.
     */
    void updateCity(int targetIndex, String place_id, String city, String country, String region) {
        Accommodation item = fragment.items.get(targetIndex);
        Location2 location = new Location2();
        location.setPlaceId(place_id);
        location.setCity(city);
        location.setCountry(country);
        location.setRegion(region);
        item.setCheckInLocation(location);

        // Notify change for this item
        notifyItemChanged(targetIndex);
    }
}
