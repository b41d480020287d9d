/*
 * Opens the survey form for a course when its view is tapped, or when openSurvey is called
 * directly. The course detail is passed as a serializable extra with the "MainPage" origin, and an
 * offline device gets an error dialog instead.
 */
package com.telvero.ml.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.SurveyFormActivity;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.CourseDetailNew;

/**
 * SurveyClickListener - Opens survey content for a course.
 *
 * <p>This listener handles navigation to the SurveyFormActivity.</p>
 *
 * <p>Prerequisites checked:</p>
 * <ul>
 *   <li>Network availability</li>
 * </ul>
 *
 * @see SurveyFormActivity
 */
public class SurveyClickListener implements View.OnClickListener {

    private final Context context;
    /**
     * Sent to the form under "survey_data".
     */
    private CourseDetailNew courseDetail;

    public SurveyClickListener(CourseDetailNew courseDetail, Context context) {
        this.courseDetail = courseDetail;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        openSurvey();
    }

    /**
     * Public so callers can open the survey without a click. The check runs each time, and no
     * screen opens when there is no network.
     */
    public void openSurvey() {
        if (AppHelper.isNetworkAvailable(context)) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("survey_data", courseDetail);
            Intent intent = new Intent(context, SurveyFormActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("from", "MainPage");
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else {
            AppHelper.showErrorDialog(context,
                    context.getString(R.string.internet_connect_error));
        }
    }

}
