/*
 * Opens the leaderboard filter screen, packing the dashboard's courses, departments and groups,
 * the vehicles read from the session manager, and the caller's current selections into one Bundle.
 * Without a dashboard response nothing is launched and a connection error dialog is shown instead.
 */
package com.telvero.ml.engagement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.activities.LeaderBoardFilterActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.dbpojo.dashboard.DashboardResponse;
import com.telvero.ml.pojo.explore.Vehicle;

import java.io.Serializable;
import java.util.ArrayList;

public class LeaderBoardFilterLauncher {

    public static void launchLeaderBoardFilter(Activity context, DashboardResponse dashboardResponse, boolean hasFilter, ArrayList<String> checkedCoursesList1, ArrayList<String> checkedvehicleList1, ArrayList<String> checkeddepartmentList1, String checkedGroup, boolean isFinish)
    {
        MlearningApplication app  = (MlearningApplication)context
                .getApplication();
        Intent intent = new Intent(context, LeaderBoardFilterActivity.class);

        // Starts as an empty list so that if the session read throws, an empty vehicle list is
        // still sent.
        ArrayList<Vehicle> vehicleList = new ArrayList<>();
        try {
            // The session manager is opened before vehicles are read from it.
            app.getSessionManager().open();
            vehicleList =  app.getSessionManager().getVehicles();
        }catch (Exception ex){
            ThrowableExtension.printStackTrace(ex);
        }


        if(dashboardResponse!=null) {

            Bundle bundle = new Bundle();
            // These casts need the dashboard lists to be Serializable implementations, otherwise a
            // ClassCastException is thrown here.
            bundle.putSerializable("courseList",(Serializable)dashboardResponse.getCourses());
            bundle.putSerializable("dept", (Serializable)dashboardResponse.getDepartments());
            bundle.putSerializable("vehicleList", vehicleList);
            bundle.putSerializable("GroupList", (Serializable)dashboardResponse.getGroups());

            bundle.putSerializable("checkedCourseList", checkedCoursesList1);
            bundle.putSerializable("checkedvehicleList", checkedvehicleList1);
            bundle.putSerializable("checkeddepartmentList", checkeddepartmentList1);
            bundle.putSerializable("checkedGroup", checkedGroup);

            // The hasFilter extra is only put when true, so the receiving screen sees its absence
            // rather than a false value.
            if (hasFilter) {
                intent.putExtra("hasFilter", hasFilter);
            }
            intent.putExtras(bundle);
            context.startActivity(intent);
            // With isFinish the calling activity is finished right after the launch, so back does
            // not return to it.
            if(isFinish){
                context.finish();
            }

        }else{
            AppHelper.showErrorDialog(context, context.getString(R.string.internet_connect_error));
        }



    }
}
