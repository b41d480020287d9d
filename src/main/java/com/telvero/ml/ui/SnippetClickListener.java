/*
 * Opens a snippet course when its view is tapped. A locally stored ongoing snippet opens first,
 * then a completed course shows a toast and its stored completed snippet. Failing both, snippet
 * details are requested over the network, or an error dialog appears when offline. Any exception
 * in the tap is caught and only printed.
 */
package com.telvero.ml.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.activities.SnippetCourseDetailsActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.SnippetCourseDetailsPojo;
import com.telvero.ml.snippet.SnippetCourseDetailsLoader;
import com.telvero.ml.utils.ApiConstants;

import java.util.ArrayList;

/**
 * SnippetClickListener - Opens snippet content for a course.
 *
 * <p>The listener handles:</p>
 * <ul>
 *   <li>Opening locally stored snippet content</li>
 *   <li>Requesting snippet details when none are stored locally</li>
 *   <li>Launching SnippetCourseDetailsActivity</li>
 *   <li>Handling completed snippets</li>
 * </ul>
 *
 * @see SnippetCourseDetailsActivity
 * @see SnippetCourseDetailsLoader
 */
public class SnippetClickListener implements View.OnClickListener {
    /**
     * Passed to the session queries through Integer.parseInt, so it must be numeric.
     */
    private String courseId;
    private final Activity activity;
    private final MlearningApplication application;

    public SnippetClickListener(String courseId, Activity activity) {
        this.courseId = courseId;
        this.activity = activity;
        // Reads the session manager from the activity's application, which must be a
        // MlearningApplication or the cast fails.
        this.application = (MlearningApplication) activity.getApplication();
    }

    @Override
    public void onClick(View v) {
        // Any exception here, such as NumberFormatException from a non-numeric id, is caught below
        // and only printed, so the tap does nothing visible.
        try {
            // The session manager is opened before the lookups that follow.
            application.getSessionManager().open();
            boolean isCourseCompleted = application.getSessionManager()
                    .isCourseCompleted(courseId);
            ArrayList<SnippetCourseDetailsPojo> snippets = application
                    .getSessionManager().getOngoingSnippets(
                            Integer.parseInt(courseId));
            // Ongoing snippets are checked before completion, so a course that has a stored
            // ongoing snippet opens it even if it is marked completed; only the first entry is
            // used.
            if( snippets != null && snippets.size() > 0 ) {

                SnippetCourseDetailsPojo pojo = snippets.get(0);
                Bundle bundle = new Bundle();

                bundle.putSerializable("snippetDetails", pojo);
                Intent intent = new Intent(activity, SnippetCourseDetailsActivity.class);
                intent.putExtra("activity_name", "ongoingList");
                intent.putExtras(bundle);
                activity.startActivity(intent);

            }else if (isCourseCompleted) {
                Toast.makeText(activity,
                        activity.getString(R.string.Notification_Course_is_COmpleted),
                        Toast.LENGTH_SHORT).show();
                openCompletedSnippet(courseId);
            } else {
                // The network request happens only when nothing is stored for the course.
                if (AppHelper.isNetworkAvailable(activity)) {
                    String snippetUrl = ApiConstants.snippetDetailsUrl + courseId;
                    SnippetCourseDetailsLoader snippetCourseDetailsLoader = new SnippetCourseDetailsLoader();
                    snippetCourseDetailsLoader.requestCourseDetails(activity,
                            snippetUrl, courseId);
                } else {
                    AppHelper.showErrorDialog(activity,
                            activity.getString(R.string.internet_connect_error));
                }
            }
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Opens the first stored completed snippet for a valid id, tagged "completedlist" instead of
     * the "ongoingList" tag used for ongoing snippets. It does nothing if the id fails
     * isValidString or no rows exist.
     */
    private void openCompletedSnippet(String courseId){
        if(AppHelper.isValidString(courseId)){
            ArrayList<SnippetCourseDetailsPojo> completedSnippets = application
                    .getSessionManager().getCompletedSnippets(
                            Integer.parseInt(courseId));
            if(completedSnippets != null
                    && completedSnippets.size() > 0){
                SnippetCourseDetailsPojo pojo = completedSnippets.get(0);
                Bundle bundle = new Bundle();

                bundle.putSerializable("snippetDetails", pojo);
                Intent intent = new Intent(activity,SnippetCourseDetailsActivity.class);
                intent.putExtra("activity_name","completedlist");
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        }
    }

}
