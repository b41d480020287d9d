/*
 * Lists bookmarked cards by title in an AdapterView, reusing row views through a holder kept in
 * each view's tag. Tapping a row checks whether the card's zip exists at the local path the
 * session manager builds from the course id, card index and course code. If it exists,
 * BookmarkModuleShowActivity opens with those ids and the title. Otherwise a one-button dialog
 * reports that the content is not available.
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
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.activities.BookmarkModuleShowActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.dbpojo.BookmarkPojo;
import com.telvero.ml.view.MCTextViewRegular;

import java.io.File;
import java.net.URI;
import java.util.List;

public class BookmarkAdapter extends BaseAdapter {
	BookmarkPojo currentItem;
	Activity activity;
	LayoutInflater inflater;
	List<BookmarkPojo> bookmarks;
	String courseCode;
	MlearningApplication app;
	String emptyText = "";

	public BookmarkAdapter(Activity act, List<BookmarkPojo> searchResult, String emptyText, String courseCode) {
		activity = act;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.bookmarks = searchResult;
		this.courseCode = courseCode;
		app = (MlearningApplication) activity.getApplication();
	}

	@Override
	public int getCount() {
		// An empty list still reports one row. Binding it makes bookmarks.get(0) throw, which
		// getView catches, so that row gets no click listener and keeps the layout's or the
		// recycled view's text.
		if (this.bookmarks.size() > 0) {
			return this.bookmarks.size();
		}
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookmarkViewHolder viewHolder;
		View currentView = convertView;
		// A row is inflated and its holder created only when there is no view to reuse; reused
		// views bring their holder back through the tag.
		if(currentView == null){
			currentView = inflater.inflate(R.layout.book_marks_row, parent, false);
			viewHolder = new BookmarkViewHolder();		
			viewHolder.titleView = (MCTextViewRegular)currentView.findViewById(R.id.courseName);
			currentView.setTag(viewHolder);	
		} else {
			viewHolder = (BookmarkViewHolder)currentView.getTag();
		}

		try {
			currentItem = this.bookmarks.get(position);
			viewHolder.titleView.setText(currentItem.getCardTitle());	
			// The ids are turned into strings here and parsed back as integers in
			// isContentAvailable.
			currentView.setOnClickListener( new BookmarkClickListener(""+ currentItem.getCardId(), ""+currentItem.getCId(), this.courseCode, currentItem.getCardTitle()));
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

		return currentView;
	}

	static class BookmarkViewHolder {
		MCTextViewRegular titleView;
	}


	public class BookmarkClickListener implements android.view.View.OnClickListener {

		private String cardId = "";
		private String courseId;
		private String cardTitle = "";
		private String courseCode;

		public BookmarkClickListener(String cardId, String courseId, String courseCode, String cardTitle) {
			this.cardId = cardId;
			this.courseId  = courseId;
			this.courseCode = courseCode;
			this.cardTitle = cardTitle;
		}

		@Override
		public void onClick(View v) {

			if (isContentAvailable()) {
				try{
					Intent myIntent = new Intent(activity, BookmarkModuleShowActivity.class);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					myIntent.putExtra("card_id",cardId);
					myIntent.putExtra("course_id", courseId);
					myIntent.putExtra("course_code",courseCode);
					myIntent.putExtra("Card_title", cardTitle);
					activity.startActivity(myIntent);
				} catch(Exception e){
					ThrowableExtension.printStackTrace(e);
				}
			}
			else{
				// The dialog is not cancelable by back press or outside touch. Its cancel view is
				// hidden, so the OK view is the only way to close it.
				final Dialog dialog = new Dialog(activity, R.style.ProgressDialogCustomTheme);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_custom);

				TextView displayText = (TextView) dialog.findViewById(R.id.display_tv);
				displayText.setText(R.string.content_not_available);
				TextView buttonOk = (TextView) dialog.findViewById(R.id.tv_ok);

				TextView buttonCancel = (TextView) dialog.findViewById(R.id.cancel);
				buttonCancel.setVisibility(View.GONE);

				dialog.setCancelable(false);

				buttonOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				dialog.show();
			}
		}

		/**
		 * Both ids must parse as integers. A NumberFormatException from here is not inside
		 * onClick's try block, so it propagates out of the click handler.
		 */
		private boolean isContentAvailable(){
			Integer cId = Integer.parseInt(courseId);
			Integer cardIndex = Integer.parseInt(cardId);

			app.getSessionManager().getFileExtension();
			String zipURL = app.getSessionManager().getCardZipPath(courseId, cardIndex, app, activity, courseCode);
			final String localZipFile = zipURL.replaceAll(" ", "%20");
			File localZIP = new File(URI.create(localZipFile).getPath());
			return localZIP.exists();
		}


	}
}
