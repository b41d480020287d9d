/*
 * Asks the user to confirm removing a downloaded course and, on confirmation, deletes the course
 * folder under the learning-content directory. showConfirmation builds the dialog and wires the
 * confirm and cancel buttons. It shows the dialog only when the course folder is reported as
 * downloaded, so otherwise nothing appears. After a delete attempt, the hosting screen is
 * refreshed if it is the completed-courses activity.
 */
package com.telvero.ml.customviews;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.activities.CompletedCoursesActvity;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.utils.AppPreferences;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

public class DeleteCourseDialog {

    private Context context;
    private String courseName;
    private String courseDirName;

    public DeleteCourseDialog(Context context, String courseName, String courseDirName) {
        this.context = context;
        this.courseName = courseName;
        this.courseDirName = courseDirName;
    }

    public void showConfirmation() {

        // MessageFormat fills the string resource's placeholder with the course name, so the user
        // sees which course will be removed.
        final String message = MessageFormat.format(context.getString(R.string.delete_completed_course_message), courseName);
        final Dialog deletecourseDialog = new Dialog(context, R.style.ProgressDialogCustomTheme);
        deletecourseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deletecourseDialog.setContentView(R.layout.dialog_custom);
        TextView displayMessage = (TextView) deletecourseDialog.findViewById(R.id.display_tv);
        displayMessage.setText(message);
        TextView pincodeSubmitButton = (TextView) deletecourseDialog.findViewById(R.id.tv_ok);
        TextView cancel = (TextView) deletecourseDialog.findViewById(R.id.cancel);
        cancel.setVisibility(View.VISIBLE);
        // Back press and outside taps do not close it, so only the two buttons dismiss it.
        deletecourseDialog.setCancelable(false);
        pincodeSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The folder is resolved by name inside the learning-content directory, the same
                // place isFileDownloaded checks before the dialog is shown.
                File file = new File(AppHelper.getLearningContentDir(context), courseDirName);
                if (!file.exists()) {
                    System.out.println("Directory does not exist.");
                } else {
                    try {
                        AppHelper.deleteDirectory(file);
                        Toast.makeText(context, context.getString(R.string.course_deleted), Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                AppPreferences.logInfo("Done", "Done");
                // Only this activity type is refreshed, and any other context just sees the dialog
                // close.
                if (context instanceof CompletedCoursesActvity) {
                    ((CompletedCoursesActvity) context).refreshAdapter("", "");
                }
                deletecourseDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletecourseDialog.dismiss();
            }
        });


        // The dialog is built in every case but shown only when the course is downloaded, so a
        // missing course produces no prompt.
        if (AppHelper.isFileDownloaded(AppHelper.learningContentFolder, courseDirName, context)) {
            deletecourseDialog.show();
        }
    }
}
