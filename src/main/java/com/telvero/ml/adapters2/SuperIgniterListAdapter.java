/*
 * Lists igniter entries in a RecyclerView, each row showing an entry's values beside field labels.
 * The adapter keeps the IgniterInfo and its item list. Values come from each item, while labels
 * come from the shared IgniterInfo, so all rows show the same labels. Every holder uses one layout
 * and gets view type 1, so bindRow fills every row.
 */
package com.telvero.ml.adapters2;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.comviva.palmleaf.R;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.view.MCTextViewRegular;
import com.telvero.ml.vo.IgniterInfo;

import java.util.List;

public class SuperIgniterListAdapter extends RecyclerView.Adapter<SuperIgniterListAdapter.IgniterViewHolder> {

    private List<IgniterInfo.IgniterItem> items;
    private Activity activity;
    /**
     * Source of the labels shared by all rows.
     */
    private IgniterInfo details;

    /**
     * details must be non-null; its item list is read once here, and getItemCount reports that
     * list's size.
     */
    public SuperIgniterListAdapter(IgniterInfo details, Activity context) {
        this.activity = context;
        this.items = details.getItems();
        this.details = details;
    }

    public static class IgniterViewHolder extends RecyclerView.ViewHolder {

        MCTextViewRegular tvName, tvCountry, tvContinent, tvCustContDetails, tvOppDetails;
        MCTextView tvCreatedDate;
        MCTextView tvNameLabel, tvCountryLabel, tvContinentLabel, tvCustContDetailsLabel, tvOppDetailsLabel;
        /**
         * Set to 1 in the constructor whatever type is passed in.
         */
        int viewType;

        IgniterViewHolder(View itemView, int type) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvNameVal);
            tvCountry = itemView.findViewById(R.id.tvCountryVal);
            tvContinent = itemView.findViewById(R.id.tvContNameVal);
            tvCustContDetails = itemView.findViewById(R.id.tvCustContDetailsVal);
            tvOppDetails = itemView.findViewById(R.id.tvOppDetailsVal);
            tvCreatedDate = itemView.findViewById(R.id.tvCreatedDateVal);

            tvNameLabel = itemView.findViewById(R.id.tvNameLable);
            tvCountryLabel = itemView.findViewById(R.id.tvcountryLab);
            tvContinentLabel = itemView.findViewById(R.id.tvContNameLable);
            tvCustContDetailsLabel = itemView.findViewById(R.id.tvCustContDetailsLable);
            tvOppDetailsLabel = itemView.findViewById(R.id.tvOppDetails);
            viewType = 1;
        }


    }

    @Override
    public void onBindViewHolder(IgniterViewHolder holder, int position) {
        bindRow(holder, position);
    }

    @Override
    public IgniterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public IgniterViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // The same layout serves every view type.
        int layoutType = R.layout.super_igniter_list_row_items;
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutType, parent, false);
        return new IgniterViewHolder(v, viewType);
    }

    public void bindRow(IgniterViewHolder holder, int position) {
        // Always true for holders built by newViewHolder.
        if (holder.viewType == 1) {
            IgniterInfo.IgniterItem item = items.get(position);
            holder.tvName.setText(item.getName());
            holder.tvCountry.setText(item.getCountry());
            // The contact name goes into the view held as tvContinent (R.id.tvContNameVal), and
            // its label below comes from getContactNameLabel.
            holder.tvContinent.setText(item.getContactName());
            holder.tvCustContDetails.setText(item.getCustomerContactDetails());
            holder.tvOppDetails.setText(item.getOpportunityDetails());
            holder.tvCreatedDate.setText(item.getCreatedDate());

            // Labels are set on every bind even though they are identical for all rows.
            holder.tvNameLabel.setText(details.getNameLabel());
            holder.tvCountryLabel.setText(details.getCountryLabel());
            holder.tvContinentLabel.setText(details.getContactNameLabel());
            holder.tvCustContDetailsLabel.setText(details.getCustomerContactDetailsLabel());
            holder.tvOppDetailsLabel.setText(details.getOpportunityDetailsLabel());

        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }
}
