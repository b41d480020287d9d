/*
 * Lists the My Work options as icon-and-title rows and opens the matching screen when a row is
 * tapped. iconIds and titles are parallel lists read at the same position. The row count comes
 * from titles, so iconIds needs at least as many entries. The target screen is chosen inside the
 * click listener from the row's position and, after the first two rows, from the title text.
 */
package com.telvero.ml.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.BookmarksCoursesActvity;
import com.telvero.ml.activities.CertificateActivity;
import com.telvero.ml.activities.CompletedCoursesActvity;
import com.telvero.ml.activities.MyContributionActivity;
import com.telvero.ml.activities.NotesActvity;
import com.telvero.ml.view.MCTextView;

import java.util.ArrayList;

//this class renders the options in the 'My Work' view
public class MyWorkAdapter extends RecyclerView.Adapter{
    private Context context;
    /**
     * Each entry is a drawable resource id passed to setImageResource for the row at the same
     * index.
     */
    private ArrayList<Integer> iconIds;
    private ArrayList<String> titles;

    public MyWorkAdapter(Context con, ArrayList<Integer> iconIds, ArrayList<String> titles){
        this.context=con;
        this.iconIds=iconIds;
        this.titles = titles;

    }

    @Override
    public MyWorkViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View itemInflaterView= LayoutInflater.from(parent.getContext()).inflate(R.layout.my_work_row, parent, false);
        return new MyWorkViewHolder(itemInflaterView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates MyWorkViewHolder instances.
        onBindViewHolder((MyWorkViewHolder) holder, position);
    }
    @Override
    public int getItemCount() {
        return titles.size();
    }

    /**
     * position is final so the click listener can capture the position this row was bound at.
     */
    public void onBindViewHolder(MyWorkViewHolder holder, final int position) {
        // bind data
        holder.iconView.setImageResource(iconIds.get(position));
        holder.textView.setText(titles.get(position));
        //when clicked, redirect to the corresponding activity
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Class<?> activityName;
                // Position 0 always opens completed courses and position 1 always opens bookmarks,
                // whatever their titles say. From position 2 on, the title is compared
                // case-insensitively with the my_contri and notes_title strings, and any other
                // title opens CertificateActivity. For example, with three titles, the third row
                // opens CertificateActivity unless it matches one of those two strings.
                switch (position) {
                    case 0:
                        activityName = CompletedCoursesActvity.class;
                        break;

                    case 1:
                        activityName = BookmarksCoursesActvity.class;
                        break;

                    default:
                        if(titles.get(position).equalsIgnoreCase(context.getString(com.comviva.palmleaf.R.string.my_contri))){
                            activityName = MyContributionActivity.class;
                        }else if(titles.get(position).equalsIgnoreCase(context.getString(com.comviva.palmleaf.R.string.notes_title))){
                            activityName = NotesActvity.class;
                        }else {
                            activityName = CertificateActivity.class;
                        }
                }
                // The intent is built and started from the context given to the constructor, not
                // from the clicked view's context.
                Intent intent = new Intent(context, activityName);
                context.startActivity(intent);
            }
        });
    }

    /* Holds the views of a single row.*/
    class MyWorkViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private MCTextView textView;
        private RelativeLayout parentLayout;

        /**
         * Views are looked up once when RecyclerView creates the holder, so each bind only sets
         * the icon, text and listener.
         */
        MyWorkViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView)itemView.findViewById(com.comviva.palmleaf.R.id.my_work_icon);
            textView = (MCTextView)itemView.findViewById(com.comviva.palmleaf.R.id.my_work_text);
            parentLayout = (RelativeLayout)itemView.findViewById(com.comviva.palmleaf.R.id.parent);
        }
    }
}
