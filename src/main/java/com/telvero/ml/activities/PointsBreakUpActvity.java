/*
 * Fetches a points breakup list once when the activity is created and shows it in a RecyclerView.
 * loadPointsBreakup makes the request through Retrofit. On a usable response it installs a new
 * PointsBreakupAdapter; otherwise it reports the problem in an error dialog, a user-status dialog
 * or a toast. The swipe-refresh layout is turned off, so nothing reloads the list after creation.
 * setupToolbar styles the toolbar, wires the back button and runs again on every resume.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.adapters.PointsBreakupAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.pojo.pointsbreakup.PointsBreakup;
import com.telvero.ml.pojo.pointsbreakup.PointsData;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCTextView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public final class PointsBreakUpActvity extends AppCompatActivity {


    private static final String logTag = PointsBreakUpActvity.class.getName();
    private Activity activity;
    private Toolbar toolbar;
    private ImageView backButton;
    private RecyclerView pointsRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.points_break_up_activity);
        setupToolbar();
        pointsRecyclerView = (RecyclerView) findViewById(R.id.points_breakup);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        pointsRecyclerView.setLayoutManager(layoutManager);
        // The request starts before the swipe layout is looked up. Only the recycler view has to
        // exist first, since the adapter is attached in the callback.
        loadPointsBreakup();
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh is disabled, so this layout never starts a reload.
        swipeRefreshLayout.setEnabled(false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the theme color and toolbar wiring each time the screen comes back to the
        // foreground.
        setupToolbar();
    }

    /**
     * Without a network, only a short toast is shown and no request is made. The try block covers
     * building and enqueueing the call only; exceptions thrown later inside the callbacks are not
     * caught here.
     */
    private void loadPointsBreakup() {
        try {
            if (AppHelper.isNetworkAvailable(activity)) {
                AppPreferences.showProgressDialog(activity, "");
                RetrofitClient.createRetrofit().create(ApiInterface.class).getPointsBreakUpData(ApiConstants.userPointsBreakupUrl).clone().enqueue(new retrofit2.Callback<PointsData>() {
                    @Override
                    public void onResponse(Call<PointsData> call, Response<PointsData> response) {
                        AppPreferences.hideProgressDialog(activity);
                        // A non-successful HTTP response only dismisses the progress dialog, with
                        // no message shown.
                        if (response != null && response.isSuccessful()) {
                            final PointsData pointsData = response.body();
                            if (pointsData != null) {
                                List<PointsBreakup> pointsBreakupList = pointsData.getPointsBreakup();
                                // A false status shows the user-status dialog with the value from
                                // the response. A true status with a missing or empty list is
                                // treated as the generic error.
                                if (pointsData.getStatus()) {
                                    if (pointsBreakupList != null && pointsBreakupList.size() > 0) {
                                        PointsBreakupAdapter pointsBreakupAdapter = new PointsBreakupAdapter(activity, pointsBreakupList);
                                        pointsRecyclerView.setAdapter(pointsBreakupAdapter);
                                    } else {
                                        AppHelper.showErrorDialog(activity, getString(R.string.something_wrong_msg));
                                    }
                                } else {
                                    AppHelper.showUserStatusDialog(activity, pointsData.getUserStatus());
                                }
                            } else {
                                AppHelper.showErrorDialog(activity, getString(R.string.something_wrong_msg));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<PointsData> call, Throwable t) {
                        AppPreferences.hideProgressDialog(activity);
                        // Classifies the failure into an exception type and maps that to a
                        // message. An empty message falls back to the generic error text.
                        String typeOfExeption = ExceptionTypeResolver.classifyException(t, activity);
                        String errMsg = ErrorMessages.getErrorMessage(typeOfExeption, MlearningApplication.getInstance());
                        if (!"".equals(errMsg)) {

                            if (errMsg.equalsIgnoreCase("sockettimeout") || errMsg.equalsIgnoreCase("connecttimeout")) {
                                AppHelper.showErrorDialog(activity, errMsg);

                            } else {
                                AppHelper.showErrorDialog(activity, errMsg);
                            }
                        } else {
                            AppHelper.showErrorDialog(activity, getString(R.string.something_wrong_msg));

                        }
                    }
                });

            } else {
                Toast.makeText(activity, activity.getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Looks the toolbar up again on each call, applies the theme color, makes it the action bar,
     * sets the title and makes the tinted back arrow finish this activity.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        MlearningUtils.applyThemeColor(activity, toolbar);
        setSupportActionBar(toolbar);
        backButton = (ImageView) toolbar.findViewById(R.id.backBtn);
        MCTextView titleView = (MCTextView) toolbar.findViewById(R.id.title_text);
        titleView.setText(getString(R.string.points_breakup));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Drawable backDrawable = getResources().getDrawable(R.drawable.ic_arrow_left);
        backDrawable.setColorFilter(getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        backButton.setImageDrawable(backDrawable);

    }


}
