/*
 * Shows one row per bookmarked course, reusing the explore-course row layout. The progress bar,
 * review section and count icon are hidden, and the count text shows the cards label followed by
 * the number of bookmarked cards. Tapping a row calls AppHelper.openBookmarks with that course's
 * id and code.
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
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.BookmarksDetailPojo;

import java.util.ArrayList;

public class BookmarksAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<BookmarksDetailPojo> bookmarks;
	BookmarksDetailPojo currentBookmark;
	MlearningApplication app;

	public BookmarksAdapter(Activity act, ArrayList<BookmarksDetailPojo> bookmarks) {
		activity = act;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.bookmarks = bookmarks;
		app = (MlearningApplication) activity.getApplication();
	}

	@Override
	public int getCount() {
		// With no bookmarks the count is 0.
		if (this.bookmarks.size() > 0) {
			return this.bookmarks.size();
		}
		return 0;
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
		CourseViewHolder viewHolder;
		View currentView = convertView;
		// A row is inflated and its holder filled only when no view is being reused; otherwise the
		// holder comes back from the tag.
		if(currentView == null){
			currentView  = inflater.inflate(R.layout.explore_course_view, parent, false);
			viewHolder = new CourseViewHolder();
			viewHolder.courseName = (TextView)currentView.findViewById(R.id.courseName);
			viewHolder.usersCount  = (TextView)currentView.findViewById(R.id.noOfUsers);
			viewHolder.reviewRating = (TextView)currentView.findViewById(R.id.review_rating);
			viewHolder.mainLayout = (RelativeLayout)currentView.findViewById(R.id.main_layout);
			viewHolder.courseIcon = (ImageView)currentView.findViewById(R.id.courseIcon);
			viewHolder.reviewLayout = (LinearLayout)currentView.findViewById(R.id.review_layout);
			viewHolder.progressBar = (ProgressBar)currentView.findViewById(R.id.progress_course);
			currentView.setTag(viewHolder);
		} else {
			viewHolder = (CourseViewHolder)currentView.getTag();
		}
		// The shared layout carries these course-list parts, so they are hidden on every bind. The
		// zero ids strip any compound drawables from the count text.
		viewHolder.progressBar.setVisibility(View.GONE);
		viewHolder.reviewLayout.setVisibility(View.GONE);
		viewHolder.usersCount.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
		currentBookmark = bookmarks.get(position);
		String title  = currentBookmark.getTitle();
		viewHolder.courseName.setText(title);
		// If the cards string were "Cards" and the course had 12 bookmarked cards, the text would
		// read "Cards 12".
		viewHolder.usersCount.setText(activity.getString(R.string.cards) + " " + currentBookmark.getBookmark_total_cards());
		AppHelper.setCourseTypeIcon(currentBookmark.getCourse_image(), viewHolder.courseIcon, activity);
		// The course values are copied into the listener at bind time because currentBookmark is
		// overwritten by the next getView call.
		viewHolder.mainLayout.setOnClickListener(new CourseClickListener(currentBookmark.getCourse_code(),
				currentBookmark.getCourse_id(), currentBookmark.getCourse_image()));
		return currentView;
	}

	static class CourseViewHolder {
		private TextView courseName;
		private TextView usersCount;
		private TextView reviewRating;
		private RelativeLayout mainLayout;
		private ImageView courseIcon;
		private LinearLayout reviewLayout;
		private ProgressBar progressBar;
	}

	private class CourseClickListener implements View.OnClickListener {
		private String courseCode;
		private String courseImage;
		private String courseId;

		CourseClickListener(String courseCde, String courseId, String courseImage) {
			this.courseCode = courseCde;
			this.courseId = courseId;
			this.courseImage = courseImage;
		}

		@Override
		public void onClick(View v) {
			AppHelper.openBookmarks(activity, courseId, courseCode);
		}
	}
}
