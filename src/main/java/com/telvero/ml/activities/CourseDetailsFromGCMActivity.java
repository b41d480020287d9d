/*
 * Opens a course by running the course click listener. The course id and vehicle type come from
 * intent extras, and the title and code come from the session manager. The resulting
 * CourseDetailNew feeds AppHelper.createCourseClickListener on a detached View, whose click is
 * triggered at once; no layout is ever set.
 */
package com.telvero.ml.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.CourseDetailNew;

public final class CourseDetailsFromGCMActivity extends BaseActivity {

    Bundle extras = new Bundle();
    private Context context;
    private MlearningApplication app;
    private String courseTitle;
    private String courseCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // The title bar is removed and any action bar hidden, since this activity sets no content
        // of its own.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        app = (MlearningApplication) getApplication();
        Intent i = getIntent();
        String courseID = i.getStringExtra("course_id");
        i.getStringExtra("Course_type");
        String vehicleType = i.getStringExtra("Vehicle_type");
        try {
            // If the lookup throws, the trace is printed and the title and code stay null, which
            // are still passed on below.
            app.getSessionManager().open();
            courseTitle = app.getSessionManager().getCourseTitle(courseID);
            courseCode = app.getSessionManager().getCourseCode(courseID);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        CourseDetailNew courseDetailNew = new CourseDetailNew();
        courseDetailNew.setmCourseID(courseID);
        courseDetailNew.setmCourseExpireDate("");
        courseDetailNew.setmCourseCode(courseCode);
        courseDetailNew.setmVehicleType(vehicleType);
        courseDetailNew.setmCourseTitle(courseTitle);

        // The view is never added to a layout; performClick runs the listener from
        // AppHelper.createCourseClickListener immediately, with this activity among its arguments.
        View view = new View(this);
        view.setOnClickListener(AppHelper.createCourseClickListener(courseDetailNew, "", context, app, this));
        view.performClick();
    }
}
