/*
 * Binds each AdvanceDetails in the fragment's items list to a row with a currency spinner, cash
 * and card amounts, instructions, and add and remove buttons. The adapter reads and changes
 * fragment.items directly. Shared listeners find their row through the position string stored as
 * each view's tag at bind time. Typed values reach the model only when a box loses focus, so add
 * and remove first move focus to rootLayout to commit pending text, and rows whose advance id is
 * not "0" are read-only.
 */
package com.telvero.ml.travelbot.tripneeds;

import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.travelbot.data.AdvanceDetails;

import java.util.ArrayList;
import java.util.List;

public class TripNeedsAdapter extends RecyclerView.Adapter<TripNeedsAdapter.TripNeedsViewHolder> {

    /**
     * Index 0 is a placeholder label standing for no currency; the other entries are the currency
     * values stored on an advance.
     */
    private List<String> currencyLabels = new ArrayList<String>();
    TripNeedsFragment fragment;

    /**
     * Reads resources through the fragment, so it must be built while the fragment is attached, as
     * bindViews does.
     */
    public TripNeedsAdapter(TripNeedsFragment fragment) {
        this.fragment = fragment;
        currencyLabels.add(fragment.getResources().getString(R.string.typeLabel));
        currencyLabels.add(fragment.getResources().getString(R.string.currencyPound));
        currencyLabels.add(fragment.getResources().getString(R.string.currencyEuro));
        currencyLabels.add(fragment.getResources().getString(R.string.currencyDollar));
        currencyLabels.add(fragment.getResources().getString(R.string.currencyRupee));
    }

    @Override
    public int getItemCount() {
        // items stays null until the fragment's refresh assigns it, so the list starts with no
        // rows.
        if (this.fragment.items == null) {
            return 0;
        } else {
            return this.fragment.items.size();
        }
    }

    @Override
    public TripNeedsAdapter.TripNeedsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        TripNeedsAdapter.TripNeedsViewHolder vh = inflateViewHolder(viewGroup, i);
        return vh;
    }

    public TripNeedsViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.travel_needs_cell, viewGroup, false);
        TripNeedsAdapter.TripNeedsViewHolder pvh = new TripNeedsAdapter.TripNeedsViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(TripNeedsAdapter.TripNeedsViewHolder personViewHolder, int i) {
        bindTripNeeds(personViewHolder, i);
    }

    public void bindTripNeeds(TripNeedsViewHolder holder, int position) {
        AdvanceDetails details = this.fragment.items.get(position);
        holder.cashInputBox.setText(String.valueOf(details.getCashAmount()));
        holder.cardInputBox.setText(String.valueOf(details.getCardAmount()));
        holder.instructionsInputBox.setText(details.getSpecialInstructions());
        holder.currencySpinner.setSelection(currencyLabels.indexOf(details.getCurrency()));

        // Tags are rewritten on every bind because holders are recycled and listeners are shared;
        // after a removal, notifyDataSetChanged rebinds all rows so the tags match the shifted
        // positions.
        holder.currencySpinner.setTag("" + position);
        holder.cashInputBox.setTag("" + position);
        holder.cardInputBox.setTag("" + position);
        holder.instructionsInputBox.setTag("" + position);
        holder.addButton.setTag("" + position);
        holder.removeButton.setTag("" + position);

        holder.addButton.setOnClickListener(addClickListener);
        holder.removeButton.setOnClickListener(removeClickListener);

        holder.cardInputBox.setOnFocusChangeListener(cardFocusListener);
        holder.cashInputBox.setOnFocusChangeListener(cashFocusListener);
        holder.instructionsInputBox.setOnFocusChangeListener(instructionsFocusListener);

        //binding
        holder.titleView.setText("Advance " + (position + 1));

        //handle enable disable views
        holder.cashInputBox.setEnabled(true);
        // Enabled state and button visibility are reset on each bind, since a recycled holder may
        // still carry the locked state of an existing advance.
        holder.cardInputBox.setEnabled(true);
        holder.instructionsInputBox.setEnabled(true);
        holder.currencySpinner.setEnabled(true);

        //check if it's an existing advance
        if (!details.getAdvanceId().equalsIgnoreCase("0")) {
            // An existing advance gets locked fields and no remove button; add shows only on the
            // last row so new advances can still be appended.
            holder.addButton.setVisibility(View.GONE);
            holder.removeButton.setVisibility(View.GONE);

            if (position == this.fragment.items.size() - 1) {
                holder.addButton.setVisibility(View.VISIBLE);
            }//allow addition at last one

            holder.cashInputBox.setEnabled(false);
            holder.cardInputBox.setEnabled(false);
            holder.instructionsInputBox.setEnabled(false);
            holder.currencySpinner.setEnabled(false);

        } else {

            // A new advance on the last row shows add, and shows remove too unless it is the only
            // row (position 0), so at least one row always stays.
            if (position == this.fragment.items.size() - 1) {
                holder.addButton.setVisibility(View.VISIBLE);
                if (position == 0) {
                    holder.removeButton.setVisibility(View.GONE);
                } else {
                    holder.removeButton.setVisibility(View.VISIBLE);
                }
            } else { //hide add at every node except last
                holder.addButton.setVisibility(View.GONE);
                holder.removeButton.setVisibility(View.VISIBLE);
            }

        }

        this.bindSpinner(holder, position);

    }

    private void bindSpinner(TripNeedsViewHolder holder, int position) {
        // A fresh ArrayAdapter is set on each bind, and the listener captures this row's advance,
        // so a selection writes to the right item even in a recycled holder.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.fragment.getActivity(), R.layout.spinner_item, currencyLabels);
        holder.currencySpinner.setAdapter(adapter);

        final AdvanceDetails advance = this.fragment.items.get(position);

        holder.currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // Pulls focus out of any text box so its focus listener commits before the
                // currency changes.
                fragment.rootLayout.requestFocus();
                // The placeholder at position 0 clears the currency, which the fragment's
                // validateItems then rejects.
                if (position == 0) {
                    advance.setCurrency(null);
                } else {
                    advance.setCurrency(currencyLabels.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                TripNeedsAdapter.this.fragment.rootLayout.requestFocus();
            }
        });

        // A null currency selects the placeholder row.
        holder.currencySpinner.setSelection(advance.getCurrency() == null ? 0 : currencyLabels.indexOf(advance.getCurrency()));
    }

    View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Committing focus first saves text typed in the current row before the list grows.
            fragment.rootLayout.requestFocus();
            fragment.items.add(new AdvanceDetails());
            int index = Integer.valueOf(((String) v.getTag()));
            // Rebinds the old last row so its add button hides. For example, adding to a one-item
            // list refreshes index 0 and inserts index 1.
            notifyItemChanged(index);
            notifyItemInserted(fragment.items.size() - 1);
            fragment.recycler.scrollToPosition(fragment.items.size() - 1);
        }
    };

    View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fragment.rootLayout.requestFocus();
            int index = Integer.valueOf(((String) v.getTag()));
            // Removes the row at the tagged position, which matches the current list because every
            // removal triggers a full rebind.
            fragment.items.remove(index);
            notifyDataSetChanged();

            fragment.activity.isFormSaved = true;
        }
    };


    View.OnFocusChangeListener cashFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // Commits only when focus leaves the box. The text is trimmed and parsed, then the box
            // is rewritten with the stored value, so "12a" shows as 0 and " 250 " as 250.
            if (!hasFocus) {
                EditText et = (EditText) v;
                int position = Integer.valueOf((String) v.getTag());
                AdvanceDetails advance = fragment.items.get(position);
                String val = et.getText().toString().trim();
                advance.setCashAmount(parseAmount(val));
                et.setText(String.valueOf(advance.getCashAmount()));
            }


        }
    };
    View.OnFocusChangeListener cardFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                EditText et = (EditText) v;
                int position = Integer.valueOf((String) v.getTag());
                AdvanceDetails advance = fragment.items.get(position);
                String val = et.getText().toString().trim();
                advance.setCardAmount(parseAmount(val));
                et.setText(String.valueOf(advance.getCardAmount()));
            }
        }
    };

    View.OnFocusChangeListener instructionsFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // Runs on both focus gain and focus loss, storing the raw, untrimmed text each time.
            EditText et = (EditText) v;
            int position = Integer.valueOf((String) v.getTag());
            AdvanceDetails advance = fragment.items.get(position);
            String val = et.getText().toString();
            advance.setSpecialInstructions(val);

        }
    };


    /**
     * Any parse failure gives 0: empty text, decimals such as "12.5", or values beyond int range
     * such as "3000000000". A leading minus sign does parse, so "-5" gives -5.
     */
    int parseAmount(String a) {
        try {
            int am = Integer.parseInt(a);
            return am;
        } catch (Exception e) {

        }

        return 0;
    }


    /**
     * Looks up the row's views once per inflated layout, so later binds reuse them.
     */
    static class TripNeedsViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        AppCompatSpinner currencySpinner;
        EditText cashInputBox;
        EditText cardInputBox;
        EditText instructionsInputBox;
        ImageButton addButton;
        ImageButton removeButton;

        TripNeedsViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.titleView);
            currencySpinner = (AppCompatSpinner) itemView.findViewById(R.id.currencyTypeSpinner);
            cashInputBox = (EditText) itemView.findViewById(R.id.cashInputBox);
            cardInputBox = (EditText) itemView.findViewById(R.id.cardInputBox);
            instructionsInputBox = (EditText) itemView.findViewById(R.id.instrunctionsInputBox);
            addButton = (ImageButton) itemView.findViewById(R.id.addButton);
            removeButton = (ImageButton) itemView.findViewById(R.id.removeButton);
        }
    }

}
