/*
 * Adapts a list of strings into spinner_list_item rows, inflating a new row for each position and
 * setting its TextView to that string.
 */
package com.telvero.ml.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.comviva.palmleaf.R;

import java.util.ArrayList;

/**
 * Adapter that shows a list of strings as spinner items
 */
public class TextItemAdapter extends BaseAdapter {

    /**
     * The list passed in is stored as given, so later changes to it show once the adapter redraws.
     */
    ArrayList<String> items;
    Activity activity;

    /**
     * Stores the activity and the items to show
     */
    public TextItemAdapter(Activity activity, ArrayList<String> feedBackResponse) {
        super();
        this.items = feedBackResponse;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, so callers must use the position to read items.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View oldView, ViewGroup parent) {
        // oldView is ignored and a new row is inflated on every call.
        View newView = activity.getLayoutInflater().inflate(R.layout.spinner_list_item, parent, false);

        TextView textView = (TextView) newView
                .findViewById(R.id.textview);
        textView.setText(items.get(position));
        return newView;
    }
}
