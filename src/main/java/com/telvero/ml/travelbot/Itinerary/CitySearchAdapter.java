/*
 * Shows the activity's current city list as rows and lets the user pick one. The adapter keeps no
 * list of its own: counting, binding and clicks all read the activity's cities and selectedCity
 * fields directly. A click stores that row's city as selected, redraws the rows and then calls the
 * activity's back handling, which hands the choice back.
 */
package com.telvero.ml.travelbot.Itinerary;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.travelbot.Itinerary.model.ItineraryOption;

public class CitySearchAdapter extends RecyclerView.Adapter {

    TravelCitySearchActivity activity;
    public CitySearchAdapter(TravelCitySearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return activity.cities.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCityViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCityViewHolder((CityViewHolder) holder, position);
    }

    public CityViewHolder createCityViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.travel_pin_cell, parent, false);
        CityViewHolder vh = new CityViewHolder(v);
        // One listener instance serves every row; it tells rows apart by the position tag written
        // in bindCityViewHolder, not by the holder.
        vh.rootLayout.setOnClickListener(onCityClick);
        return vh;
    }

    View.OnClickListener onCityClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the row position as a decimal string, so "3" becomes index 3 into
            // activity.cities.
            int idx = Integer.valueOf((String) view.getTag());
            // cities.get throws if the list shrank after this row was bound and the tagged index
            // is now past its end.
            activity.selectedCity = activity.cities.get(idx);
            notifyDataSetChanged();
            activity.onBackPressed();
        }
    };

    public void bindCityViewHolder(CityViewHolder holder, int position) {
        ItineraryOption city = activity.cities.get(position);
        holder.titleView.setText(city.getValue() + ", " + city.getSubValue());
        // The tag must be rewritten on every bind because recycled holders still carry the
        // position of the row they showed before.
        holder.rootLayout.setTag("" + position);
        // Rows match the selection by id, ignoring case, so "ab1" matches "AB1"; more than one row
        // can show a check if ids repeat.
        if (activity.selectedCity != null && activity.selectedCity.getId().equalsIgnoreCase(city.getId())) {
            holder.checkmarkView.setImageDrawable(activity.getResources().getDrawable(R.drawable.check_selected));
        } else {
            // Clearing the image is needed because a recycled holder would otherwise keep the
            // check from an earlier row.
            holder.checkmarkView.setImageDrawable(null);
        }

    }

    static class CityViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        TextView titleView;
        ImageView checkmarkView;

        CityViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootLayout);
            titleView = (TextView) itemView.findViewById(R.id.titleView);
            checkmarkView = (ImageView) itemView.findViewById(R.id.checkmarkView);
        }
    }
}
