/*
 * Shows the user's notes as rows in the shared course-card layout, with each note's title, card
 * count and course-type icon, and opens that course's notes when a row is tapped. getView inflates
 * a row or reuses one through its NotesViewHolder tag, and hides the parts of the layout meant for
 * courses. It then attaches a NoteClickListener that passes the note's course id and code to
 * AppHelper.openNotesContent.
 */
package com.telvero.ml.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.pojo.Notes;

import java.util.ArrayList;

public class NotesAdapter extends BaseAdapter {

    private ArrayList<Notes> notes = new ArrayList<>();
    private LayoutInflater inflater;
    private Activity activity;
    MlearningApplication application;

    public NotesAdapter(Activity activity, ArrayList<Notes> notes) {
        this.activity = activity;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The caller's list replaces the default empty list, so the adapter reads that same list
        // object.
        this.notes = notes;
        application= (MlearningApplication)this.activity.getApplication();
    }

    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public Object getItem(int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an item's id changes when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotesViewHolder holder = null;
        // The note is fetched before the row is prepared, so an out-of-range position fails before
        // any inflation.
        Notes note = notes.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.explore_course_view,parent,false);
            holder = new NotesViewHolder();
            holder.courseNameView = (TextView)convertView.findViewById(R.id.courseName);
            holder.usersView = (TextView)convertView.findViewById(R.id.noOfUsers);
            holder.ratingView = (TextView)convertView.findViewById(R.id.review_rating);
            holder.mainLayout = (RelativeLayout)convertView.findViewById(R.id.main_layout);
            holder.iconView = (ImageView) convertView.findViewById(R.id.courseIcon);
            holder.reviewLayout = (LinearLayout)convertView.findViewById(R.id.review_layout);
            holder.progressBar = (ProgressBar)convertView.findViewById(R.id.progress_course);
            // The tag is set once when the row is created; reused rows get the holder back from it
            // instead of looking up views again.
            convertView.setTag(holder);
        } else {
            holder = (NotesViewHolder) convertView.getTag();
        }
        // explore_course_view is a course layout, so its progress bar, review section and
        // users-count drawables are cleared on every bind. This leaves a notes row with only a
        // title, card count and icon.
        holder.progressBar.setVisibility(View.GONE);
        holder.reviewLayout.setVisibility(View.GONE);
        holder.usersView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        String courseName = note.getNotestitle();
        holder.courseNameView.setText(courseName);
        // The label is the cards string, a space, then the note's total, so a total of 8 shows as
        // the cards text followed by " 8".
        holder.usersView.setText(activity.getString(com.comviva.palmleaf.R.string.cards) + " " + note.getTotalcards());
        com.telvero.ml.common.AppHelper.setCourseTypeIcon(note.getCourseimage(), holder.iconView, activity);
        // A new listener is attached on every bind, so a reused row opens the note now shown at
        // this position.
        holder.mainLayout.setOnClickListener(new NoteClickListener(note.getCourseId(), note.getCoursecode()));
        return convertView;
    }

    /**
     * Holds the course id and code copied when the row was bound, and hands both to
     * AppHelper.openNotesContent together with the activity.
     */
    private class NoteClickListener implements View.OnClickListener {
        private String courseCode;
        private int courseId;

        NoteClickListener(int courseId, String courseCode) {
            this.courseId = courseId;
            this.courseCode = courseCode;
        }

        @Override
        public void onClick(View v) {
            com.telvero.ml.common.AppHelper.openNotesContent(activity, courseId, courseCode);
        }
    }

    static class NotesViewHolder {
        private TextView courseNameView;
        private TextView usersView;
        private TextView ratingView;
        private RelativeLayout mainLayout;
        private ImageView iconView;
        private LinearLayout reviewLayout;
        private ProgressBar progressBar;
    }
}
