/*
 * Shows saved bookmarks as a list of course card titles, and opens a card's notes when its row is
 * tapped. getView inflates a row or reuses one, keeps the row's views in a BookmarkViewHolder
 * stored as the row's tag, sets the title, and attaches a BookmarkClickListener holding that
 * card's course id, code and title. On a click, the listener opens a CourseDatabase and fills in a
 * missing course code from the id. It then loads the notes content and passes it to
 * NotesContentActvity in a serialized bundle.
 */
package com.telvero.ml.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.activities.NotesContentActvity;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.dbpojo.CourseCard;
import com.telvero.ml.pojo.NotesContentDetails;
import com.telvero.ml.utils.CourseDatabase;

import java.util.ArrayList;
import java.util.List;

// this class renders bookmarks saved by a user
public class BookmarksAdapter2 extends BaseAdapter{

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The constructor replaces this default list with the caller's list, so getCount and getView
     * read that same list object.
     */
    private List<CourseCard> bookmarks = new ArrayList<>();

    public BookmarksAdapter2(Activity activity, List<CourseCard> bookmarks){
        this.activity=activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.bookmarks=bookmarks;
    }

    @Override
    public int getCount() {
        return bookmarks.size();
    }

    @Override
    public Object getItem(int i) {
        return bookmarks.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are plain positions, so an item's id changes when the list order changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookmarkViewHolder holder;
        // A null convertView means there is no row to recycle, so a new row is inflated and its
        // views are looked up once here.
        if(convertView==null){
            convertView = inflater.inflate(com.comviva.palmleaf.R.layout.book_marks_row, parent, false);
            // Declare Views
            holder = new BookmarkViewHolder();
            holder.courseNameView = (TextView) convertView.findViewById(com.comviva.palmleaf.R.id.book_marks_course_textView);
            holder.pointsView = (TextView) convertView.findViewById(com.comviva.palmleaf.R.id.course_points);
            holder.itemLayout = (RelativeLayout)convertView.findViewById(com.comviva.palmleaf.R.id.list_item);
            holder.cardsView =(TextView)convertView.findViewById(com.comviva.palmleaf.R.id.cards);
        } else {
            // A reused row gets its holder back from the tag set during binding below, so
            // findViewById is not repeated.
            holder = (BookmarkViewHolder) convertView.getTag();
        }
        try {
            CourseCard course = bookmarks.get(position);
            holder.courseNameView.setText(course.getCardTitle());
            // The points and card-count views are hidden on every bind, so a bookmark row shows
            // only its title.
            holder.pointsView.setVisibility(View.GONE);
            holder.cardsView.setVisibility(View.GONE);
            // The tag is set here, after binding, for new and reused rows alike; the else branch
            // above depends on it being present.
            convertView.setTag(holder);
            // Each listener gets its own copy of this row's id, code and title, so a recycled row
            // opens the card it currently shows.
            convertView.setOnClickListener(new BookmarkClickListener(course.getCourseId()+"", course.getCourseCode()+"", course.getCardTitle()));

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return convertView;
    }

    private class BookmarkClickListener implements View.OnClickListener {
        private String courseId = "";
        private String courseCode = "";
        private String courseName ="";

        BookmarkClickListener(String courseId, String courseCode, String courseName){
            this.courseId = courseId;
            this.courseCode =courseCode;
            this.courseName = courseName;
        }

        @Override
        public void onClick(View v)
        {

            CourseDatabase databaseAdapter = null;
            try{
                databaseAdapter = new CourseDatabase(activity);
                // The database is opened writable before any lookup, and the finally block below
                // closes the transaction.
                databaseAdapter.openWritableDatabase();
                NotesContentDetails sampleNotesDetails = new NotesContentDetails();
                // When the stored code fails AppHelper.isValidString, it is looked up from the
                // course id, and the result replaces the field for later clicks on the same
                // listener.
                if(!com.telvero.ml.common.AppHelper.isValidString(courseCode)) {
                    courseCode = databaseAdapter.getCourseCode(courseId);
                }
                // courseId must parse as an int; a non-numeric id throws here, the stack trace is
                // printed and no screen opens.
                sampleNotesDetails = databaseAdapter.getNotesContent(Integer.parseInt(courseId),courseCode);
                Bundle toNewActivityBundle = new Bundle();
                toNewActivityBundle.putSerializable(AppHelper.notesContentResponseKey, sampleNotesDetails);
                Intent intent = new Intent(activity, NotesContentActvity.class);
                intent.putExtras(toNewActivityBundle);
                activity.startActivity(intent);
            }catch(Exception e){
                ThrowableExtension.printStackTrace(e);
            } finally {
                // The null check skips cleanup when the CourseDatabase constructor itself threw;
                // otherwise finishTransaction runs whether loading succeeded or failed.
                if (databaseAdapter != null)
                    databaseAdapter.finishTransaction();
            }
        }
    }

    static class BookmarkViewHolder {
        RelativeLayout itemLayout;
        TextView courseNameView;
        TextView pointsView;
        TextView cardsView;
    }
}
