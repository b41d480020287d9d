/*
 * Renders a drawer menu from two parallel lists, where the title and icon resource id at each
 * position describe one row. Three menu ids from MainDrawerActivity mark header rows (type 101)
 * that show only text; every other entry is a clickable item row (type 100) with its icon drawn
 * left of the title. Clicks pass the row's title text, not its position, to the listener given at
 * construction.
 */
package com.telvero.ml.adapters2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.comviva.palmleaf.R;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.view.MCTextView;

import java.util.ArrayList;

/**
 * <h1>DrawerAdapter</h1>
 *
 * <p>DrawerAdapter extends {@link RecyclerView.Adapter} which set adapter to recyclerview
 * to show drawer menu.</p>
 *
 */
public class DrawerAdapter extends RecyclerView.Adapter {

    private ArrayList<String> titles;
    private OnItemClickListener itemClickListener;
    /**
     * Icon ids double as row identifiers; this list must be at least as long as titles, or
     * getItemViewType throws IndexOutOfBoundsException.
     */
    ArrayList<Integer> icons;


    public DrawerAdapter(ArrayList<String> list, ArrayList<Integer> icons, OnItemClickListener listener) {
        this.titles = list;
        this.itemClickListener = listener;
        this.icons = icons;
    }


    @Override
    public DrawerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = null;
        if (viewType == 100) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_list_item, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_list_item_header, parent, false);
        }

        return new DrawerViewHolder(v, viewType);
    }


    @Override
    public int getItemViewType(int position) {

        // Header rows are recognised by their icon slot holding one of the three section menu ids.
        int menuId = icons.get(position);
        if (menuId == MainDrawerActivity.LEARNING_MENU_ID ||
                menuId == MainDrawerActivity.ENGAGEMENT_MENU_ID ||
                menuId == MainDrawerActivity.GENERAL_MENU_ID) {
            return 101;
        }
        return 100;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mholder, int position) {

        DrawerViewHolder holder = (DrawerViewHolder) mholder;
        if (holder.viewType == 100) {
            holder.childView.setText(titles.get(position));
            holder.childView.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), 0, 0, 0);
            // Set again on every bind because holders are reused for other positions; the listener
            // receives the row's displayed title.
            holder.childView.setOnClickListener(view -> itemClickListener.onItemClick(
                    view, holder.childView.getText().toString()));
        } else {
            holder.headerView.setText(titles.get(position));
        }
    }


    @Override
    public int getItemCount() {
        return titles.size();
    }


    /**
     * clicklistener to implement at activity or fragment
     */
    public interface OnItemClickListener {

        /**
         * s is the title text of the tapped row.
         */
        void onItemClick(View view, String s);
    }


    /**
     * itemview viewholder
     */
    public static class DrawerViewHolder extends RecyclerView.ViewHolder {

        MCTextView childView, headerView;
        int viewType;

        public DrawerViewHolder(View itemView, int viewType) {
            super(itemView);

            // Any view type other than 100 builds a header holder.
            if (viewType == 100) {
                this.viewType = 100;
                childView = (MCTextView) itemView.findViewById(R.id.child);
            } else {
                this.viewType = 101;
                headerView = (MCTextView) itemView.findViewById(R.id.header);
            }
        }
    }
}
