/*
 * Opens the reviews screen for a course when its view is tapped, logging an analytics event first.
 * The course code and id are passed as extras, and a "trending" extra is added only for the
 * trending list.
 */
package com.telvero.ml.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telvero.ml.activities.ReadReviewsActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.GaEventKeys;

/**
 * ReviewsClickListener - Opens the reviews activity for a course.
 *
 * <p>This lightweight listener navigates to ReadReviewsActivity to show
 * course reviews.</p>
 *
 * @see ReadReviewsActivity
 */
public class ReviewsClickListener implements View.OnClickListener {

    /**
     * Only the value "trending" changes the intent; any other value, null included, is ignored.
     */
    private String listType;
    private String courseId;
    private String courseCode;
    private Context context;

    public ReviewsClickListener(String newCourseId, String newCourseCode, String listType, Context context) {
        this.courseId = newCourseId;
        this.courseCode = newCourseCode;
        this.context = context;
        this.listType = listType;
    }

    @Override
    public void onClick(View v) {

        MlearningApplication.getInstance().trackEvent(
                GaEventKeys.homeLabel, GaEventKeys.reviewsLabel);

        Intent intent = new Intent(context, ReadReviewsActivity.class);
        intent.putExtra("course_code", courseCode);
        intent.putExtra("course_id", courseId);
        // "trending".equals avoids a null check on listType.
        if ("trending".equals(listType)) {
            intent.putExtra("trending",
                    "trending");
        }
        context.startActivity(intent);
    }

}
