/*
 * Feeds a RecyclerView with one header row followed by one row per OJEPOJO, shifting positions by
 * one between the adapter and the list. getItemViewType returns 0 for position 0 and 2 for the
 * rest. onCreateViewHolder inflates the matching layout and builds an OjeViewHolder that looks up
 * only that layout's views. onBindViewHolder fills list rows with the month title, a random
 * background and the score. The list is kept by reference, so the rows reflect its changes only
 * after the caller notifies the adapter.
 */
package com.telvero.ml.adapters;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.pojo.OJE.OJEPOJO;

import java.util.ArrayList;
import java.util.Random;

/**
 * Position 0 is a "Completed" header, and positions 1 to n map to ojeList entries 0 to n-1. An
 * empty list shows no rows at all, not even the header.
 */
public class OjeListAdapter extends RecyclerView.Adapter{


    /**
     * Header rows use 0 and list rows use 2. The holder itself only checks for 0.
     */
    private final int headerViewType = 0;
    private final int itemViewType = 2;
    /**
     * headerView and currentHolder only carry the latest created view and holder out of
     * onCreateViewHolder; headerView also holds list-row views.
     */
    View headerView;
    Activity activity;
    OjeViewHolder currentHolder;
    private final LayoutInflater inflater;
    private ArrayList<OJEPOJO> ojeList;

    /**
     * The list-row backgrounds to pick from at random; nextInt takes its range from the array
     * length, so entries can be added or removed freely.
     */
    private int[] backgrounds = { R.drawable.explore_vehicle_bg_course,
            R.drawable.explore_vehicle_bg_assesso,
            R.drawable.explore_vehicle_bg_snippet,
            R.drawable.explore_vehicle_bg_aud_vdo,
            R.drawable.explore_vehicle_bg_book,
            R.drawable.explore_vehicle_bg_games, };

    public OjeListAdapter(Activity activity, ArrayList<OJEPOJO> ojeList) {
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
        // The list is stored as given, not copied, and must not be null, because getItemCount
        // calls size on it.
        this.ojeList=ojeList;
    }

    @Override
    public int getItemViewType(int position) {
        int itemType;
        if (position == 0) {
            itemType = headerViewType;
        } else {
            itemType = itemViewType;
        }
        return itemType;
    }

    @Override
    public OjeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // getItemViewType returns only 0 or 2, so one of these two branches always runs.
        if (viewType == headerViewType) {
            headerView = inflater.inflate(R.layout.oje_header_cell, parent, false);
            currentHolder = new OjeViewHolder(headerView, headerViewType);
            // rowType is set only here; list-row holders keep the default 0 in rowType as well, so
            // viewType, not rowType, tells the two kinds apart.
            currentHolder.rowType = headerViewType;
            // The header text is set once, when the holder is created, not on each bind.
            currentHolder.leftTitleView.setText("Completed");
            currentHolder.rightTitleView.setVisibility(View.GONE);
            currentHolder.leftTitleView.setVisibility(View.VISIBLE);
        } else if (viewType == itemViewType) {
            headerView = inflater.inflate(R.layout.oje_list_cell, parent, false);
            // The holder gets 1 here rather than itemViewType. Any non-zero value makes it look up
            // the list-row views.
            currentHolder = new OjeViewHolder(headerView, 1);
        }

        return currentHolder;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // RecyclerView calls this untyped overload; the cast holds because onCreateViewHolder only
        // creates OjeViewHolder instances.
        onBindViewHolder((OjeViewHolder) holder, position);
    }

    public void onBindViewHolder(OjeViewHolder holder, final int position) {
        // Header rows need nothing at bind time, and list rows are shifted by one to skip the
        // header.
        if(position!=0) {
            // The list layout's progress bar is hidden on every bind, and nothing in this adapter
            // ever shows it.
            holder.progressBar.setVisibility(View.GONE);
            // Position 1 reads entry 0 and position 3 reads entry 2.
            OJEPOJO obj = ojeList.get(position-1);
            // The month value is appended after "OJE_" as it is, for example a month of 5 gives
            // "OJE_5".
            holder.titleView.setText("OJE_"+obj.getOje_month());
            // A background is picked at random on every bind, so a row can change background when
            // it is rebound.
            Random r = new Random();
            // With six backgrounds nextInt(6) gives 0 to 5, one index per drawable.
            int randomNum= r.nextInt(backgrounds.length);
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < 16) {
                holder.profileImageView.
                        setBackgroundDrawable(ContextCompat.getDrawable(activity, backgrounds[randomNum ]));
            } else {
                holder.profileImageView.
                        setBackground(ContextCompat.getDrawable(activity, backgrounds[randomNum]));
            }
            // For example a score of 80 shows as "Score 80".
            holder.percentageView.setText("Score " + obj.getScore());
        }
    }
    @Override
    public int getItemCount() {
        // Three entries give four rows, the header plus three, and zero entries give zero rows.
        return ojeList.size() > 0 ? ojeList.size() + 1 : 0;
    }

    class OjeViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener {
        int rowType;
        int viewType;
        TextView leftTitleView;
        TextView rightTitleView;
        String emptyText = "";
        TextView percentageView;
        RelativeLayout mainView;
        TextView titleView;
        ImageView profileImageView;
        ProgressBar progressBar;

        /**
         * viewType here is the value onCreateViewHolder passes in, 0 for the header and 1 for list
         * rows, not the adapter's item view type of 2.
         */
        public OjeViewHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;
            // Only the view type's own fields are looked up; the other type's fields stay null.
            if (this.viewType == 0) {
                this.leftTitleView = (TextView) view.findViewById(R.id.leftTitle);
                this.rightTitleView = (TextView) view.findViewById(R.id.rightTitle);
            } else {
                this.profileImageView=(ImageView) view.findViewById(R.id.profile_image);
                this.titleView=(TextView)  view.findViewById(R.id.titleTextView);
                this.progressBar=(ProgressBar)  view.findViewById(R.id.horizontalPb);
                this.percentageView=(TextView)  view.findViewById(R.id.percentage_textview);
                this.mainView = (RelativeLayout)  view.findViewById(R.id.mainView);
            }
        }

        @Override
        public void onClick(View view) {

        }
    }


}
