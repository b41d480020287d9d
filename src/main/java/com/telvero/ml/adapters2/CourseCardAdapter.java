/*
 * Binds course records to cards in a RecyclerView and adapts each card to the course type string.
 * For each position it reads the course fields, plus the level and assigned date that the
 * application's session manager keeps by course id. It then sets the title, type tag and header
 * colour, rating and review count, icon and click handlers, and either a progress bar or a
 * days-since-assigned line. Snippets and surveys hide ratings and reviews, and surveys get a fixed
 * icon and a detail listener in place of the course listener.
 */
package com.telvero.ml.adapters2;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.pojo.CourseDetailNew;
import com.telvero.ml.ui.ReviewsClickListener;
import com.telvero.ml.utils.AppPreferences;

import java.util.ArrayList;

public class CourseCardAdapter extends RecyclerView.Adapter {
	private final Activity activity;
	private ArrayList<CourseDetailNew> courses;
	private final int[] usernameColors;
	private MlearningApplication application;

	public CourseCardAdapter(ArrayList<CourseDetailNew> courses, Activity activity) {
		this.activity = activity;
		this.courses = courses;
		// The application object supplies the session manager that onBindViewHolder queries for
		// each course's level and assigned date.
		application = (MlearningApplication) activity.getApplication();
		usernameColors = activity.getResources().getIntArray(R.array.username_colors);
	}


	@Override
	public CourseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View group_view = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.assigned_ongoing_learning_card, viewGroup, false);
		CourseViewHolder evh = new CourseViewHolder(group_view, i);
		return evh;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {

		// The cast holds because onCreateViewHolder only creates CourseViewHolder instances.
		final CourseViewHolder holder = (CourseViewHolder) viewHolder;
		final CourseDetailNew course = courses.get(position);
		String rating = course.getmCourseRating();
		String ratingCount = course.getReviewCount();
		course.getmCourseCompletedUsers();
		String vehicleType = course.getmVehicleType();
		// courseType must be non-null: it is compared with equals and used in a string switch
		// below, and both throw on null.
		String courseType = course.getmCourseType();
		//Show level of the course
		String level = application.getSessionManager().getCourseLevel(course.getmCourseID());
		String assignedDate = application.getSessionManager().getAssignedDate(course.getmCourseID());

		setTextIfNotNull(course.getmCourseTitle(), holder.courseName);
		// Snippets take the "SNIPPETS" vehicle type, so the tag, header colour, icon and progress
		// below all use it in place of the course's own vehicle type.
		if (courseType.equals("ongoing_snippet")) {
			vehicleType = "SNIPPETS";  //then set icon of course tagText as snippets
		}
		if (vehicleType == null) {
			holder.tagText.setVisibility(View.GONE);
		} else {
			holder.tagText.setVisibility(View.VISIBLE);
			// The header tint on the next line calls mutate() first, so this card gets its own
			// background drawable and tinting it does not recolour other cards built from the same
			// resource.
			holder.tagText.setText(AppHelper.toCourseTypeLabel(vehicleType));
			((GradientDrawable) holder.headerLayout.getBackground().mutate()).setColor(activity.getResources().getColor(AppHelper.getCourseTypeColor(vehicleType)));
		}

		if (level == null || level.equals("")) {
			holder.levelText.setVisibility(View.GONE);
		} else {
			holder.levelText.setVisibility(View.VISIBLE);
			holder.levelText.setText(level);
		}

		// A null rating shows 0 stars; a non-null one must parse as a float, e.g. "4.5" gives four
		// and a half stars, because a NumberFormatException is not caught here.
		float validRating = rating != null ? Float.parseFloat(rating) : 0;
		holder.ratingBar.setRating(validRating);
		// Holders are recycled, so the else branch clears the listener; without that, a card with
		// no review count would keep the previous course's review click handler.
		if (AppHelper.isValidString(ratingCount)) {
			holder.reviewCountText.setText("(" + ratingCount + ")");
			holder.reviewCountText.setOnClickListener(new ReviewsClickListener(course.getmCourseID(), course.getmCourseCode(), courseType, activity));
		} else {
			holder.reviewCountText.setText("(0)");
			holder.reviewCountText.setOnClickListener(null);
		}
		holder.headerText.setText(AppHelper.getListTitle(activity, courseType));

		if (courseType.equals("ongoing_snippet") || courseType.equals("SURVEY")) {
			//hide reviews  for snippets
			holder.reviewCountText.setVisibility(View.INVISIBLE);
			// INVISIBLE keeps the space the review count and rating bar take in the layout, while
			// the divider is removed outright.
			holder.divider.setVisibility(View.GONE);
			holder.ratingBar.setVisibility(View.INVISIBLE);
		} else {
			//show review count
			holder.reviewCountText.setVisibility(View.VISIBLE);
			String themeColor = "";
			try {
				// An empty or malformed preference makes Color.parseColor throw
				// IllegalArgumentException, which lands in the catch and falls back to
				// darkish_purple; a value such as "#3F51B5" is used as is.
				themeColor = AppPreferences.getPrefOrEmpty("THEME_COLOR");
				holder.reviewCountText.setTextColor(Color.parseColor(themeColor));
			} catch (Exception e) {
				holder.reviewCountText.setTextColor(activity.getResources().getColor(R.color.darkish_purple));
			}
			holder.divider.setVisibility(View.GONE);
			holder.ratingBar.setVisibility(View.VISIBLE);
		}

		// Surveys get the fixed feedback icon and no long-click dialog; every other type takes its
		// icon from vehicleType.
		if (!courseType.equalsIgnoreCase("SURVEY")) {
			AppHelper.setCourseTypeIcon(vehicleType, holder.courseIcon, activity);
			DateUtils.attachLongClickDialog(holder.mainLayout, course.getmCourseCode(), course.getmCourseTitle(), activity);
		} else {
			Drawable myIcon = activity.getResources().getDrawable(R.drawable.feedback_survey);
			holder.courseIcon.setImageDrawable(myIcon);
		}

		// Progress is computed for every card, though the bar and text are shown only for
		// Ongoing_courses below.
		DateUtils.updateProgress(holder.progressBar, holder.progressText, vehicleType, course.getmCourseID());

		//Set onclick listener for each type o courses
		switch (courseType) {
			case "Assigned_courses":
				holder.mainLayout.setOnClickListener(AppHelper.createCourseClickListener(course, "Assigned_courses", activity, application, activity));
				break;
			case "Ongoing_courses":
				holder.mainLayout.setOnClickListener(AppHelper.createCourseClickListener(course, "Ongoing_courses", activity, application, activity));
				break;
			case "SURVEY":
				holder.mainLayout.setOnClickListener(AppHelper.createCourseDetailListener(course, activity));
				break;

			case "ongoing_snippet":
				holder.mainLayout.setOnClickListener(AppHelper.createStringClickListener(course.getmCourseID(), activity));
				break;
		}
		if (courseType.equals("Ongoing_courses")) {
			//show progress bar,text
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressText.setVisibility(View.VISIBLE);
			holder.assignedTimeText.setVisibility(View.GONE);
		} else {
			//hide progress bar, text and show assigned time passed like 1 week ago
			holder.progressBar.setVisibility(View.GONE);
			holder.progressText.setVisibility(View.GONE);
			holder.assignedTimeText.setVisibility(View.VISIBLE);
			// For example, if daysSince yields 7, the text is 7 followed by the days_ago string;
			// an empty or missing date hides the line.
			if (assignedDate != null && !assignedDate.equals("")) {
				//show assigned date
				holder.assignedTimeText.setText(DateUtils.daysSince(assignedDate) + activity.getString(R.string.days_ago));
			} else {
				//hide assigned date
				holder.assignedTimeText.setVisibility(View.GONE);
			}
		}


	}

	@Override
	public int getItemCount() {
		return courses.size();
	}

	/**
	 * Holds the card's views, looked up once when a card is inflated so binding can reuse them.
	 */
	public static class CourseViewHolder extends RecyclerView.ViewHolder {
		private TextView courseName;
		private TextView levelText;
		private TextView tagText;
		private TextView reviewCountText;
		private ImageView courseIcon;
		private LinearLayout headerLayout;
		private TextView headerText;
		private RatingBar ratingBar;
		private ProgressBar progressBar;
		private TextView progressText;
		private final View divider;
		private LinearLayout mainLayout;
		private TextView assignedTimeText;

		public CourseViewHolder(View itemView, int viewType) {
			super(itemView);
			mainLayout = itemView.findViewById(R.id.main_layout);
			courseName = itemView.findViewById(R.id.course_name);
			levelText = itemView.findViewById(R.id.course_level);
			tagText = itemView.findViewById(R.id.tag_course);
			reviewCountText = itemView.findViewById(R.id.review_count);
			ratingBar = itemView.findViewById(R.id.rating_bar);
			headerText = itemView.findViewById(R.id.tv_card_header);
			headerLayout = itemView.findViewById(R.id.lin_card_header);
			courseIcon = itemView.findViewById(R.id.course_icon);
			divider = itemView.findViewById(R.id.divider_2);
			progressBar = itemView.findViewById(R.id.course_progress);
			progressText = itemView.findViewById(R.id.progress_text);
			assignedTimeText = itemView.findViewById(R.id.assigned_time_text);

		}
	}

	/**
	 * Null text is skipped, so the view keeps whatever it last showed.
	 */
	private void setTextIfNotNull(String text, TextView textView) {
		if (text != null) {
			textView.setText(text);
		}
	}
}
