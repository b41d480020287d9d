/*
 * Feeds a RecyclerView that shows a read-only summary of the activity's current travel request.
 * Rows come in a fixed order: six single-value rows, then one row per itinerary, per advance line
 * and per accommodation entry, with each group's first row also showing a group header. Every row
 * uses the same layout and holder. bindCell maps a position to its data on each call by reading
 * fragment.activity.travelRequest, so SummaryFragment.refresh shows later edits to that request.
 */
package com.telvero.ml.travelbot.summary;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.travelbot.accommodation.Accommodation;
import com.telvero.ml.travelbot.data.AdvanceDetails;
import com.telvero.ml.travelbot.data.TravelRequest;
import com.telvero.ml.travelbot.data.TravelRequest2;
import com.telvero.ml.utils.MlearningUtils;

import java.util.List;

public class SummaryAdapter extends RecyclerView.Adapter {

    /**
     * The adapter reaches through this field to the activity's travelRequest on every count and
     * bind, so the fragment's activity field must be set before the list is laid out.
     */
    SummaryFragment fragment;

    public SummaryAdapter(SummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        // Example: 2 itineraries, 1 advance line and 3 accommodation entries give 6 + 2 + 1 + 3 =
        // 12 rows. Positions 0 to 5 are the fixed rows, 6 and 7 the itineraries, 8 the advance and
        // 9 to 11 the accommodation entries. All three lists must be non-null.
        return 6 + fragment.activity.travelRequest.getTravelItineraries().size()
                + fragment.activity.travelRequest.getAdvanceDetails().size()
                + fragment.activity.travelRequest.getAccommodationDetails().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCell(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCell((SummaryViewHolder) holder, position);
    }

    public SummaryViewHolder createCell(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // No viewType is used: every row inflates the same cell, which is attached to the parent
        // only when RecyclerView adds it.
        View view = inflater.inflate(R.layout.travel_summary_cell, parent, false);
        return new SummaryViewHolder(view);
    }

    public void bindCell(SummaryViewHolder holder, int position) {


        TravelRequest travelData = fragment.activity.travelRequest;

        // Holders are reused across positions, so the header is hidden first and shown again only
        // for the first row of a group. Without this, a recycled header would show on later rows.
        holder.headerView.setVisibility(View.GONE);
        int itinerarySize = fragment.activity.travelRequest.getTravelItineraries().size();
        int advanceSize = fragment.activity.travelRequest.getAdvanceDetails().size();
        switch (position) {
            case 0:
                holder.titleView.setText("Business Reason");
                holder.detailView.setText(travelData.getBusinessReason());
                break;
            case 1:
                holder.titleView.setText("Charged PIN");
                holder.detailView.setText(travelData.getProjectPin());
                break;
            case 2:
                holder.titleView.setText("Purpose Of Travel");
                holder.detailView.setText(travelData.getTravelPurpose());
                break;
            case 3:
                holder.titleView.setText("Advance");
                holder.detailView.setText(travelData.getIsAdvanceRequired());
                break;
            case 4:
                holder.titleView.setText("Accommodation");
                holder.detailView.setText(travelData.getIsAccomodationRequired());
                break;
            case 5:
                holder.titleView.setText("Trip Type");
                holder.detailView.setText(travelData.getTripType());
                break;
            default:


                // newpos counts from the first list row. It is compared first against the
                // itinerary count, then shifted past the itineraries for advances and past both
                // groups for accommodation.
                int newpos = position - 6;
                if (newpos < travelData.getTravelItineraries().size()) {
                    // From City    To City    Date/Time    Mode
                    TravelRequest2 travelDetails = travelData.getTravelItineraries().get(newpos);
                    holder.titleView.setText("From City\nTo City\nDate/Time\nMode");
                    // The itinerary date is shown in full, while the accommodation dates below are
                    // cut to their first 8 characters.
                    String date = MlearningUtils.formatTimeMillis(DateUtils.parseUtcDate(travelDetails.getOnDate()).getTime());
                    holder.detailView.setText(
                            travelDetails.getSourceLocationDetails().getCity() + "\n" +
                                    travelDetails.getDestinationLocationDetails().getCity() + "\n" +
                                    date + "\n" +
                                    travelDetails.getTravelMode());
                    if (newpos == 0) {
                        holder.headerView.setVisibility(View.VISIBLE);
                        holder.headerView.setText("Itinerary Details");
                    }
                    break;
                } else if (advanceSize > 0 && (newpos - itinerarySize) < travelData.getAdvanceDetails().size()) {
                    // Currency    Cash Amount    Card Amount    Special Instructions

                    List<AdvanceDetails> advanceData = travelData.getAdvanceDetails();
                    AdvanceDetails details = advanceData.get(newpos - itinerarySize);
                    holder.titleView.setText("Currency\nCash Amount\nCard Amount\nSpecial Instructions");
                    // The amounts are Integers, so one cleared to null through a setter prints as
                    // "null", since string concatenation turns null into that word.
                    holder.detailView.setText(details.getCurrency() + "\n" +
                            details.getCashAmount() + "\n" +
                            details.getCardAmount() + "\n" +
                            details.getSpecialInstructions());
                    if (newpos - itinerarySize == 0) {
                        holder.headerView.setVisibility(View.VISIBLE);
                        holder.headerView.setText("Advance Details");
                    }
                    break;
                } else {

                    // City    Checkin Date    Checkout Date
                    List<Accommodation> accommodationData = travelData.getAccommodationDetails();
                    // Trace for the 12-row example at position 9: newpos is 3, which is not below
                    // 2 itineraries, and 3 - 2 = 1 is not below 1 advance. The row therefore falls
                    // through to accommodation index 3 - 2 - 1 = 0 and shows the header.
                    Accommodation accDetails = accommodationData.get(newpos - itinerarySize - advanceSize);
                    holder.titleView.setText("City\nCheckin Date\nCheckout Date");

                    String checkInDate = MlearningUtils.formatTimeMillis(DateUtils.parseUtcDate(accDetails.getCheckInDate()).getTime());
                    // The length test keeps substring from throwing when the formatted text is 8
                    // characters or shorter.
                    if (checkInDate.length() > 8)
                        checkInDate = checkInDate.substring(0, 8);
                    String checkOutDate = MlearningUtils.formatTimeMillis(DateUtils.parseUtcDate(accDetails.getCheckOutDate()).getTime());
                    if (checkOutDate.length() > 8)
                        checkOutDate = checkOutDate.substring(0, 8);
                    holder.detailView.setText(
                            accDetails.getCheckInLocation().getCity() + "\n" +
                                    checkInDate + "\n" +
                                    checkOutDate);

                    if (newpos - itinerarySize - advanceSize == 0) {
                        holder.headerView.setVisibility(View.VISIBLE);
                        holder.headerView.setText("Accommodation Details");
                    }
                    break;
                }
        }
    }

    static class SummaryViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView detailView;
        TextView headerView;

        /**
         * Looks up the three text views once per inflated cell, so binding only sets text and
         * visibility.
         */
        SummaryViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.titleView);
            detailView = (TextView) itemView.findViewById(R.id.detailView);
            headerView = (TextView) itemView.findViewById(R.id.headerView);
        }
    }


}
