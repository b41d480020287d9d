/*
 * Renders course reviews in a ListView and lets the viewer open a review for editing. getView
 * reads each review from the static ReadReviewsActivity.reviews list, not from the list passed to
 * the constructor, and fills the avatar, name, formatted date, optional text and rating. When a
 * review is marked deletable, an edit icon is shown for entries named "you" and a
 * ReviewDeleteListener is attached. The listener launches WriteReviewActivity with the review id,
 * course and score fields, taking rating and content from the adapter's own list.
 */
package com.telvero.ml.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.ReadReviewsActivity;
import com.telvero.ml.activities.WriteReviewActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.ReadreviewPojo;
import com.telvero.ml.utils.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Adapter for the Read Review Activity, displaying reviews
 */
public class ReadReviewsAdapter extends ArrayAdapter<ReadreviewPojo> {
	ReadReviewsActivity activity;

	List<ReadreviewPojo> reviews;
	/**
	 * Overwritten on every getView call. Listeners copy values out of it at bind time instead of
	 * reading it later.
	 */
	ReadreviewPojo currentReview;
	MlearningApplication app;
	/**
	 * One course id for the whole adapter, passed to every edit intent.
	 */
	String courseId;
    com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user_icon_128).
			showImageForEmptyUri(R.drawable.user_icon_128).bitmapConfig(Bitmap.Config.RGB_565).build();

	public ReadReviewsAdapter(Context context, int resource, List<ReadreviewPojo> objects, ReadReviewsActivity activity, String courseId) {
		super(context, resource, objects);
		this.activity = activity;
		this.reviews = objects;
		this.app = (MlearningApplication) activity.getApplication();
		this.courseId = courseId;
	}

	


	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ReviewViewHolder holder;
		if (view == null) {

			// With a null parent, the root layout params of read_review_items are ignored.
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.read_review_items, null);
			holder = new ReviewViewHolder();
			holder.reviewImage = (ImageView) view.findViewById(R.id.review_imageview);
			holder.userName = (TextView) view.findViewById(R.id.rev_user);
			holder.dateView = (TextView) view.findViewById(R.id.rev_date);
			holder.contentView = (TextView) view.findViewById(R.id.rev_content);
			holder.editButton = (ImageView) view.findViewById(R.id.rev_edit);
			holder.ratingBar = (RatingBar) view.findViewById(R.id.avarage);
			view.setTag(holder);
		} else {
			holder = (ReviewViewHolder) view.getTag();
		}
		try {
			// An empty static list leaves the row as it was inflated or recycled. A position
			// beyond its size throws, and the outer catch logs it.
			if (ReadReviewsActivity.reviews.size() > 0) {
				currentReview = ReadReviewsActivity.reviews.get(position);

				if (currentReview != null) {

					AppPreferences.loadCircularImage(currentReview.getImage(), holder.reviewImage, activity, R.drawable.user_icon_128);

					holder.userName.setText(currentReview.getName());

					
					if (currentReview.getDate() != null && currentReview.getDate().trim().length() != 0) {
						
						// Only dates that contain a dash are parsed with the UTC format and shown
						// in month-date form. Other non-blank text is shown as it is. A parse
						// failure or a blank date leaves the earlier text of a recycled row.
						if (currentReview.getDate().contains("-")) {
							try {
		                        SimpleDateFormat pickerFormat = AppHelper.getUtcDateFormat();
		                        SimpleDateFormat viewFormat = AppHelper.getMonthDateFormat();
		                        Date itemDate = pickerFormat.parse(currentReview.getDate());

		                        holder.dateView.setText(viewFormat.format(itemDate));
									
							} catch (Exception e) {
			                    e.printStackTrace();
							}
							
						} else {
							holder.dateView.setText(currentReview.getDate());
						}
					}

					// Text that is not a valid string hides the content view entirely instead of
					// leaving it empty.
					if (AppHelper.isValidString(currentReview.getContent())) {
						holder.contentView.setText(currentReview.getContent().trim());
						holder.contentView.setVisibility(View.VISIBLE);
					} else {
						holder.contentView.setVisibility(View.GONE);
					}
					// Editing needs the exact string "Yes". The icon is visible only when the name
					// equals "you" ignoring case, but the listener is attached even while the icon
					// is invisible.
					if ("Yes".equals(currentReview.getDelete())) {
						if (currentReview.getName().equalsIgnoreCase("you")) {
							holder.editButton.setVisibility(View.VISIBLE);
						} else {
							holder.editButton.setVisibility(View.INVISIBLE);
						}

						// The arguments follow the constructor's order: review id, course code,
						// position, then the rating and the four category scores.
						holder.editButton.setOnClickListener(new ReviewDeleteListener(currentReview.getReviewid(), currentReview.getCoursecode(), position,
								currentReview.getRating(), currentReview.getAddedValue(), currentReview.getMaintained_engagement(), currentReview
										.getMethodology(), currentReview.getContent_quality()));

					} else {
						holder.editButton.setVisibility(View.INVISIBLE);
					}

					String rating = currentReview.getRating();
					if (AppHelper.isValidString(rating)) {
						// Non-numeric rating text throws NumberFormatException, which the outer
						// catch logs, and the bar keeps its earlier value.
						holder.ratingBar.setRating(Float.parseFloat(rating));
					} else {
						holder.ratingBar.setRating(0);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * This class will contain the Views
	 * 
	 */
	private class ReviewViewHolder {
		ImageView reviewImage;
		TextView userName;
		TextView dateView;
		TextView contentView;
		ImageView editButton;
		RatingBar ratingBar;
	}

	/**
	 * Opens the review editor for the selected review
	 */
	public class ReviewDeleteListener implements View.OnClickListener {
		String reviewId;
		String courseCode, rating;
		int position;
		String addedValue, maintainedEngagement, methodology;
		String contentQuality;

		/**
		 * Every value is captured when the row is bound, apart from the rating and content sent in
		 * the intent.
		 */
		public ReviewDeleteListener(String reviewId, String courseCode, int position, String rating, String addedValue, String maintainedEngagement, String methodology, String contentQuality) {
			this.reviewId = reviewId;
			this.courseCode = courseCode;
			this.position = position;
			this.rating = rating;
			this.addedValue = addedValue;
			this.maintainedEngagement = maintainedEngagement;
			this.methodology = methodology;
			this.contentQuality = contentQuality;
		}

		@Override
		public void onClick(View v) {
			Intent editIntent = new Intent(activity, WriteReviewActivity.class);
			editIntent.putExtra("course_code", courseCode);
			editIntent.putExtra("course_id", courseId);
			editIntent.putExtra("from_review", "fromreviewadapter");
			// These two extras are re-read from the adapter's list at the captured position,
			// whereas the row itself was bound from ReadReviewsActivity.reviews.
			editIntent.putExtra("rating", reviews.get(position).getRating());
			editIntent.putExtra("content", reviews.get(position).getContent());
			editIntent.putExtra("reviewId", reviewId);
			editIntent.putExtra("av", addedValue);
			editIntent.putExtra("me", maintainedEngagement);
			editIntent.putExtra("mt", methodology);
			editIntent.putExtra("cq", contentQuality);
			activity.startActivity(editIntent);
		}
	}
}
