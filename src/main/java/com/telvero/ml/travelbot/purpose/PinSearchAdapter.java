/*
 * Shows the search results held in TravelPINSearchActivity.projects as rows and checkmarks the row
 * whose id matches the activity's selectedProject. The adapter keeps no list of its own: its count
 * and row data come straight from the activity, so the activity must call notifyDataSetChanged
 * after it changes projects. Tapping a row reads the row's position from its tag, stores that
 * result as selectedProject, redraws every row so the checkmark moves, and asks the activity to
 * fetch the cost for the chosen PIN.
 */
package com.telvero.ml.travelbot.purpose;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.travelbot.purpose.response.TravelDetail;

public class PinSearchAdapter extends RecyclerView.Adapter {
    TravelPINSearchActivity activity;

    @Override
    public int getItemCount() {
        return activity.projects.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateCell(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCell((PinViewHolder) holder, position);
    }

    public PinSearchAdapter(TravelPINSearchActivity activity) {
        this.activity = activity;
    }

    static class PinViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        RelativeLayout rootLayout;
        ImageView checkmarkView;

        PinViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootLayout);
            titleView = (TextView) itemView.findViewById(R.id.titleView);
            checkmarkView = (ImageView) itemView.findViewById(R.id.checkmarkView);
        }
    }

    /**
     * One shared click listener is attached when the row is created; it finds its row from the tag
     * that bindCell sets, not from anything captured here.
     */
    public PinViewHolder inflateCell(ViewGroup parent, int viewType) {
        View story = LayoutInflater.from(parent.getContext()).inflate(R.layout.travel_pin_cell, parent, false);
        PinViewHolder holder = new PinViewHolder(story);
        holder.rootLayout.setOnClickListener(itemClickListener);
        return holder;
    }

    public void bindCell(PinViewHolder holder, int position) {
        TravelDetail travelDetail = activity.projects.get(position);
        holder.titleView.setText(travelDetail.getValue() + "\n" + travelDetail.getId());
        // The position is stored as a String tag, for example "3", and itemClickListener parses it
        // back with Integer.valueOf; each rebind refreshes the tag when a view is reused for
        // another row.
        holder.rootLayout.setTag(position + "");
        // Ids are compared ignoring case, so a selectedProject built from the intent extras, which
        // holds only an id and a name, still matches its result row.
        if (activity.selectedProject != null && activity.selectedProject.getId().equalsIgnoreCase(travelDetail.getId())) {
            holder.checkmarkView.setImageDrawable(activity.getResources().getDrawable(R.drawable.check_selected));
        } else {
            // The checkmark is cleared explicitly because a recycled view may still show the
            // checkmark of an earlier row.
            holder.checkmarkView.setImageDrawable(null);
        }
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = Integer.valueOf((String) view.getTag());
            activity.selectedProject = activity.projects.get(position);
            notifyDataSetChanged();
            activity.fetchProjectCost();
        }
    };
}
