/*
 * List adapter that draws ChoiceItems as rows and shows each one's selection through background
 * and text colours. Rows are recycled through a ViewHolder kept in the view tag. The item list is
 * held in a static field, so building a new adapter replaces the list every instance reads from.
 * Each row's checkbox is hidden but still wired to update its item's selection.
 */
package com.telvero.ml.discussionforum;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.comviva.palmleaf.R;

import java.util.ArrayList;

public class GroupAdapter extends BaseAdapter {

    /**
     * Caches a row's views in its tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        CheckBox checkBox;
        TextView titleText;
    }

    private LayoutInflater inflater;
    /**
     * Static and public, so the newest list passed to any constructor is the one every adapter and
     * outside reader sees.
     */
    public static ArrayList<ChoiceItem> items;
    private final Context context;

    public GroupAdapter(Context context, ArrayList<ChoiceItem> listItems) {
        items = listItems;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the id.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        // A new row is inflated only when no recycled view is offered.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dialog_row_view, null);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(com.comviva.palmleaf.R.id.text);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ChoiceItem item = items.get(i);
        holder.titleText.setText(item.getLabel());
        if (item.isSelected()) {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.accentColorOfTheme));
            holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.forum_dialog_text));
        }
        // A new listener replaces the one from the row's previous item before setChecked runs, so
        // the recycled checkbox cannot change the old item; if setChecked fires it, it writes the
        // item's own value back.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                item.setSelected(b);
                notifyDataSetChanged();
            }
        });
        holder.checkBox.setChecked(item.isSelected());
        // The checkbox stays hidden, so the colours set above are the only visible sign of
        // selection.
        holder.checkBox.setVisibility(View.GONE);
        return convertView;
    }
}
