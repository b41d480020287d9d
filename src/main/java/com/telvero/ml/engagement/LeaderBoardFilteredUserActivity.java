/*
 * Shows a ranked leaderboard of users, either narrowed by course, vehicle, department and group
 * choices passed in the intent, or with no filter. onCreate joins each list of choices into a
 * comma-separated string and calls loadLeaderBoard. That method builds a query URL, fetches a
 * DashboardResponse asynchronously, and then either fills the RecyclerView or shows the no-result
 * text. The last successful response and the received choices are kept in fields so that the
 * filter button can open the filter screen with them. Without a network it shows an error and, for
 * the unfiltered board only, falls back to the locally stored list.
 */
package com.telvero.ml.engagement;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.activities.BaseActivity;
import com.telvero.ml.activities.LeaderBoardFilterActivity;
import com.telvero.ml.adapters.LeaderBoardAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.dbpojo.dashboard.DashboardResponse;
import com.telvero.ml.dbpojo.dashboard.RankItem;
import com.telvero.ml.dbpojo.dashboard.StatusResponse;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaderBoardFilteredUserActivity extends BaseActivity {

    private RecyclerView filterList;
    private Activity activity;
    private FloatingActionButton fab;
    private MlearningApplication application;
    /**
     * The choices as received from the intent. They are handed unchanged to the filter launcher
     * when the filter button is clicked.
     */
    private ArrayList<String> checkedCourses;
    private ArrayList<String> checkedVehicles;
    private ArrayList<String> checkedDepartments;
    private String checkedGroup;
    /**
     * Null until the first successful body arrives. The filter launcher receives whatever value it
     * holds at the time of the click.
     */
    private DashboardResponse response;
    private RelativeLayout filterButtonLayout;
    private TextView noResultText, filterCountText;
    private String courseFilter, groupFilter, vehicleFilter, departmentFilter, leaderBoardType;
    /**
     * True only for the unfiltered board, where it allows the offline fallback list. filterEnabled
     * becomes false in that same case.
     */
    private boolean showDefaultList = false;
    private boolean filterEnabled = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        application = (MlearningApplication) activity.getApplication();
        setContentView(R.layout.activity_leaderboard_filter_users);

        setupViews();
        if (getIntent() != null) {
            leaderBoardType = getIntent().getStringExtra("Leader_board");
            // Only the value "Filter", in any letter case, selects filtered mode. Any other value
            // loads the unfiltered board.
            if (leaderBoardType.equalsIgnoreCase("Filter")) {
                checkedCourses = (ArrayList<String>) getIntent().getSerializableExtra("checkedCourseList");
                checkedVehicles = (ArrayList<String>) getIntent().getSerializableExtra("checkedvehicleList");
                checkedDepartments = (ArrayList<String>) getIntent().getSerializableExtra("checkeddepartmentList");
                checkedGroup = getIntent().getStringExtra("checkedGroup");
                // Number shown on the filter badge; it is 0 when the extra is absent.
                int filterCount = getIntent().getIntExtra("noOfFilter", 0);
                Integer count = filterCount;
                filterCountText.setText(count.toString());

                // Joins the choices with commas and no spaces. For ["A","B","C"] the loop builds
                // "A", then "A,B", then "A,B,C". A null or empty list gives "", so the key is
                // still sent, with an empty value. Vehicles and departments are joined the same
                // way below.
                if (checkedCourses != null && checkedCourses.size() > 0) {
                    for (int i = 0; i < checkedCourses.size(); i++) {
                        if (i == 0) {
                            courseFilter = checkedCourses.get(i);
                        } else {
                            courseFilter = courseFilter + "," + checkedCourses.get(i);
                        }
                    }
                } else {
                    courseFilter = "";
                }
                // The group is a single value and is passed through as is, or as "" when empty.
                if (!checkedGroup.isEmpty()) {
                    groupFilter = checkedGroup;
                } else {
                    groupFilter = "";
                }
                if (checkedVehicles != null && checkedVehicles.size() > 0) {
                    for (int i = 0; i < checkedVehicles.size(); i++) {
                        if (i == 0) {
                            vehicleFilter = checkedVehicles.get(i);
                        } else {
                            vehicleFilter = vehicleFilter + "," + checkedVehicles.get(i);
                        }
                    }
                } else {
                    vehicleFilter = "";
                }

                if (checkedDepartments != null && checkedDepartments.size() > 0) {
                    for (int i = 0; i < checkedDepartments.size(); i++) {
                        if (i == 0) {
                            departmentFilter = checkedDepartments.get(i);
                        } else {
                            departmentFilter = departmentFilter + "," + checkedDepartments.get(i);
                        }
                    }
                } else {
                    departmentFilter = "";
                }

                loadLeaderBoard(courseFilter, departmentFilter, vehicleFilter, groupFilter);
            } else {
                filterEnabled = false;
                showDefaultList = true;
                // Empty strings for all four keys request the board with no filter applied.
                loadLeaderBoard("", "", "", "");
            }

            filterButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reopens the filter screen with the stored response and the choices this
                    // screen was started with.
                    LeaderBoardFilterLauncher.launchLeaderBoardFilter(activity, response, filterEnabled, checkedCourses, checkedVehicles, checkedDepartments, checkedGroup, true);
                }
            });
        }
    }

    private void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        fab = (FloatingActionButton) findViewById(R.id.btnFloatingAction);
        try {
            // parseColor throws on an empty or malformed THEME_COLOR, so the catch tints the
            // button with darkish_purple instead.
            int colorInactive = Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR"));
            fab.setBackgroundTintList(ColorStateList.valueOf(colorInactive));

        } catch (Exception e) {
            fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.darkish_purple)));
        }
        filterList = (RecyclerView) findViewById(R.id.filter_list);
        filterList.setLayoutManager(new LinearLayoutManager(activity));
        Drawable icon = fab.getDrawable();
        // SRC_IN keeps the icon's shape but paints all of it in white_two.
        icon.setColorFilter(getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        fab.setImageDrawable(icon);
        filterButtonLayout = (RelativeLayout) findViewById(R.id.filter_btn_layout);
        noResultText = (TextView) findViewById(R.id.noresult);
        filterCountText = (TextView) findViewById(R.id.filter_count);

    }

    private void setupToolbar(Toolbar toolbar) {
        ImageView backBtn = (ImageView) toolbar.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before finishing, clears the course, vehicle and department choices held by
                // LeaderBoardFilterActivity and resets the GroupChecked preference, so those
                // choices are not kept after this screen closes.
                LeaderBoardFilterActivity.addCheckedCourse(null);
                LeaderBoardFilterActivity.addCheckedVehicle(null);
                LeaderBoardFilterActivity.addCheckedDepartment(null);
                MlearningApplication.instance.setPreference("GroupChecked", "");
                finish();
            }
        });
    }

    /**
     * Returns as soon as the request is enqueued; the list is updated later in the callback. A
     * progress dialog is shown before the call and hidden in both onResponse and onFailure. Any
     * exception thrown while building or enqueuing the request is printed and not rethrown.
     */
    public void loadLeaderBoard(String courses, String depts, String vehicles, String groups) {
        try {
            if (AppHelper.isNetworkAvailable(activity)) {
                AppPreferences.showProgressDialog(activity, "");
                ApiInterface apiService =
                        RetrofitClient.createRetrofit().create(ApiInterface.class);

                // Every filter key is always sent, even with an empty value. wallOfFameUrl must
                // end where the course value belongs. For example, courses "A,B" and group "G"
                // with nothing else give "...A,B&department=&vehicle=&groupname=G".
                String makeCall = ApiConstants.wallOfFameUrl + courses + "&department=" + depts + "&vehicle=" + vehicles + "&groupname=" + groups;
                AppLog.logDebug("FilterDAta " + makeCall);

                Call<DashboardResponse> call = apiService.getLeaderBoardData(makeCall);
                // Enqueues a fresh copy of the call, because a Retrofit Call object can be
                // executed only once.
                Call<DashboardResponse> clonedCall = call.clone();

                clonedCall.enqueue(new Callback<DashboardResponse>() {
                    public LeaderBoardAdapter adapter;
                    public List<RankItem> rankItems;

                    @Override
                    public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                        AppPreferences.hideProgressDialog(activity);
                        // Only a successful HTTP response is handled here. A null body takes the
                        // no-result branch further down.
                        if ((response != null) && (response.isSuccessful())) {
                            LeaderBoardFilteredUserActivity.this.response = null;
                            // The new body replaces the stored response that the filter button
                            // later passes on.
                            LeaderBoardFilteredUserActivity.this.response = response.body();
                            if (LeaderBoardFilteredUserActivity.this.response != null) {
                                // The authentication status is compared with "Success" regardless
                                // of letter case.
                                if (LeaderBoardFilteredUserActivity.this.response.getAuthenticationStatus().getStatus().equalsIgnoreCase("Success")) {
                                    //authenticationSuccess
                                    rankItems = LeaderBoardFilteredUserActivity.this.response.getWallOfFame();
                                    if ((rankItems != null) && (rankItems.size() > 0)) {
                                        // The list is shown only when there is at least one item
                                        // and the first item's user name passes isValidString.
                                        // Every other case hides the list and shows the no-result
                                        // text.
                                        if (AppHelper.isValidString(rankItems.get(0).getUserName())) {
                                            adapter = new LeaderBoardAdapter(activity, rankItems, false, false);
                                            filterList.setAdapter(adapter);
                                            noResultText.setVisibility(View.GONE);
                                            filterList.setVisibility(View.VISIBLE);
                                        } else {

                                            noResultText.setVisibility(View.VISIBLE);
                                            filterList.setVisibility(View.GONE);
                                        }
                                    } else {

                                        noResultText.setVisibility(View.VISIBLE);
                                        filterList.setVisibility(View.GONE);
                                    }
                                } else {
                                    //Authentication error
                                    try {
                                        // For a non-success status, that status text is shown in a
                                        // user status dialog. A missing status object or status
                                        // string shows nothing, and any exception here is only
                                        // printed.
                                        StatusResponse auth = LeaderBoardFilteredUserActivity.this.response.getAuthenticationStatus();
                                        if (auth != null) {
                                            String status = auth.getStatus();
                                            if (status != null) {
                                                AppHelper.showUserStatusDialog(activity, status);
                                            }
                                        }
                                    } catch (Exception e) {
                                        ThrowableExtension.printStackTrace(e);
                                    }

                                }
                            } else {

                                noResultText.setVisibility(View.VISIBLE);
                                filterList.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DashboardResponse> call, Throwable t) {
                        AppPreferences.hideProgressDialog(activity);

                        // The failure is first mapped to a type key and then to a message. An
                        // empty message falls back to the generic something_wrong_msg text.
                        String exceptionType = ExceptionTypeResolver.classifyException(t, activity);
                        String rtmsg = ErrorMessages.getErrorMessage(exceptionType, MlearningApplication.getInstance());
                        if (!"".equals(rtmsg)) {
                            if (rtmsg.equalsIgnoreCase("sockettimeout") || rtmsg.equalsIgnoreCase("connecttimeout")) {
                                AppHelper.showErrorDialog(activity, rtmsg);

                            } else {
                                AppHelper.showErrorDialog(activity, rtmsg);
                            }
                        } else {
                            AppHelper.showErrorDialog(activity, getString(R.string.something_wrong_msg));
                        }
                    }
                });
            } else {
                AppHelper.showErrorDialog(activity, activity.getString(R.string.internet_connect_error));
                // The stored fallback list is used only for the unfiltered board; the filtered
                // view keeps whatever it showed before.
                if (showDefaultList) {
                    filterList.setAdapter(new LeaderBoardAdapter(activity, LocalContentStore.loadAllLists(activity).getWallOfFame(), false, false));
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
