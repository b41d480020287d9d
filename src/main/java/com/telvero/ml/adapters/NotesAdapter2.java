/*
 * Lists saved notes in a ListView and opens the note's card when its row is tapped. getView reuses
 * rows through a NoteViewHolder kept in the view tag, fills the title and note text with
 * placeholder strings when they are missing, and attaches a click listener that calls openNote.
 * openNote looks up the course code in CourseDatabase and asks isContentAvailable whether the
 * card's document file exists on the device. If the file is absent it shows a notice dialog with a
 * single OK button; otherwise it starts BookmarkModuleShowActivity with the card's ids as string
 * extras.
 */
package com.telvero.ml.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.BookmarkModuleShowActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.pojo.NotesContent;
import com.telvero.ml.utils.CourseDatabase;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

public class NotesAdapter2 extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<NotesContent> notes;
	private final MlearningApplication app;


	private Activity activity;

	public NotesAdapter2(Activity activity, ArrayList<NotesContent> notes) {
		this.activity = activity;
		inflater = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		this.notes = notes;
		app = (MlearningApplication) this.activity.getApplication();
	}

	@Override
	public int getCount() {
		return notes.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the NotesContent at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		// A new row gets its holder stored in the tag, and a recycled row gets its holder back
		// from the tag.
		NoteViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.quickview_list_item, parent, false);
			
			holder = new NoteViewHolder();
			
			holder.container = (LinearLayout) view.findViewById(R.id.listitem);
			holder.title = (TextView) view.findViewById(R.id.module_name);
			holder.details = (TextView) view.findViewById(R.id.coursedetails_tv);
			view.setTag(holder);
		} else {
			holder = (NoteViewHolder) view.getTag();
		}
		try {
			
				// Both the literal text "null" and the empty string count as missing and show a
				// placeholder. A real null title throws here, and the catch below logs it and
				// leaves the row partly bound.
				if (!"null".equals(notes.get(position).getCard_title()) &&
						!notes.get(position).getCard_title().equals("")) {
					holder.title.setText(notes.get(position).getCard_title() );
				} else {
					holder.title.setText(R.string.no_mod_name);
				}
				if (!"null".equals(notes.get(position).getNotes()) &&
						!notes.get(position).getNotes().equals("")) {
					holder.details.setText(notes.get(position).getNotes());
				} else {
					holder.details.setText(R.string.no_content);
				}
				
				// The listener is set again on every bind so that a recycled row opens the note at
				// its current position.
				holder.container.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						NotesContent content = notes.get(position);
						
						openNote(content);
					}
				});
				
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		
		return view;
	}

	private void openNote(NotesContent notesContent) {

		int courseID = notesContent.getCourseid();
		int cardId = notesContent.getCardid();
		int moduleId = notesContent.getModuleid();
		// This value is overwritten by the database lookup before it is used.
		String courseCode = notesContent.getCoursecode();

		CourseDatabase courseDb = null;
		try {
			try {
				courseDb = new CourseDatabase(activity);
				courseDb.openWritableDatabase();

				// The code that gets passed on comes from the database, looked up by course id,
				// and not from the note itself.
				courseCode = courseDb.getCourseCode("" + courseID);
				boolean isAvailable = isContentAvailable("" + courseID,
						cardId, courseCode);

				if (!isAvailable) {
					final Dialog dialog = new Dialog(activity, R.style.ProgressDialogCustomTheme);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_custom);
					TextView dialogBody = (TextView) dialog.findViewById(R.id.display_tv);
					dialogBody.setText(R.string.content_not_available);
					TextView okButton = (TextView) dialog.findViewById(R.id.tv_ok);
					TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
					cancel.setVisibility(View.GONE);
					// The dialog can only be closed through the OK button, because the cancel view
					// is hidden.
					dialog.setCancelable(false);
					okButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					dialog.show();
				} else {


					Intent intent = new Intent(activity, BookmarkModuleShowActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Ids are sent as String extras, made by prefixing them with an empty string,
					// rather than as ints.
					intent.putExtra("card_id", "" + cardId);
					intent.putExtra("course_id", "" + courseID);
					intent.putExtra("Module_id", "" + moduleId);
					intent.putExtra("previous_class", "Notes");
					intent.putExtra("course_code", courseCode);
					intent.putExtra("Card_title", notesContent.getCard_title());
					activity.startActivity(intent);

				}
			} catch (Exception e) {

				e.printStackTrace();
			}

		} finally {
			// The transaction is finished on both the dialog path and the launch path, and also
			// after a caught exception.
			courseDb.finishTransaction();
		}
	}


	/**
	 * Checks whether the document of the given card exists on the device.
	 */

	private boolean isContentAvailable(String courseId, int cardId, String courseCode) {
		String path = "";

		// The session database is opened before it is asked for the document path.
		app.getSessionManager().openWritableDatabase();
		path = app.getSessionManager().getDocumentPath(courseId, cardId, app, activity, courseCode);
		path = path.replaceAll(" ", "%20");
		File f = new File(URI.create(path).getPath());

		return f.exists();
	}
	
	static class NoteViewHolder{
		LinearLayout container;
		TextView title;
		TextView details;
	}
}
