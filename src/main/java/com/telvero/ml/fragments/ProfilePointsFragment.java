/*
 * Builds the profile statistics tiles (achievements, points, rank, groups, completed and ongoing
 * courses, organization rank, learning time) from the profile held in
 * ProfileActivityNew.userProfile and shows them in a RecyclerView through UserProfileAdapter. The
 * host activity is captured in onAttach and must be set before onCreateView, which casts it, reads
 * the peer flag from the arguments, sets up both recyclers, sets the points list's visibility from
 * feature-status preferences, and then calls loadPoints. loadPoints repeats the same feature
 * check, and when no feature is enabled it gives the adapter an empty list.
 */
package com.telvero.ml.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.comviva.palmleaf.R;
import com.telvero.ml.adapters2.UserProfileAdapter;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.engagement.ProfileActivityNew;
import com.telvero.ml.fragments2.BaseFragment;
import com.telvero.ml.pojo.ProfilePointsPojo;
import com.telvero.ml.pojo.UserProfileDetailsPojo;
import com.telvero.ml.utils.AppPreferences;

import java.util.ArrayList;

public class ProfilePointsFragment extends BaseFragment {

    public RecyclerView pointsRecycler;
    public LinearLayoutManager layoutManager;
    /**
     * Filled from the static ProfileActivityNew.userProfile, and only when the fragment has
     * arguments; loadPoints reads it whenever any feature status is enabled.
     */
    public UserProfileDetailsPojo profileDetails;
    private RecyclerView userFieldsRecycler;
    private Activity activity;
    private ProfileActivityNew profileActivity;
    /**
     * Read from the AppHelper.memberProfileKey argument; when true the rank tile uses the peer
     * label and the per-tile flags that depend on it are turned off.
     */
    boolean isPeer = false;

    public static ProfilePointsFragment newInstance() {
        ProfilePointsFragment fragment = new ProfilePointsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Older platforms call this overload rather than onAttach(Context); both store the host so
     * that onCreateView and loadPoints can use it.
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host must be a ProfileActivityNew, or this cast throws ClassCastException.
        profileActivity = (ProfileActivityNew) activity;
        View rootview = inflater.inflate(R.layout.fragment_user_profile, container, false);
        if (getArguments() != null) {
            profileDetails = ProfileActivityNew.userProfile;
            isPeer = getArguments().getBoolean(AppHelper.memberProfileKey);
        }
        userFieldsRecycler = (RecyclerView) rootview.findViewById(R.id.user_filed_rv);
        pointsRecycler = (RecyclerView) rootview.findViewById(R.id.points_rv);
        userFieldsRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        userFieldsRecycler.setLayoutManager(layoutManager);
        this.layoutManager = new LinearLayoutManager(activity);
        pointsRecycler.setLayoutManager(this.layoutManager);
        boolean isLayoutDisplay = false;
        if (AppPreferences.getPrefInt("TRENDING_STATUS") == 1 ||
                AppPreferences.getPrefInt("RECOMMENDED_STATUS") == 1 ||
                AppPreferences.getPrefInt("LEADERBOARD_STATUS") == 1 ||
                AppPreferences.getPrefInt("ASSIGN_AND_ONGOING_STATUS") == 1 ||
                AppPreferences.getPrefInt("PEER_UPDATES_STATUS") == 1 ||
                AppPreferences.getPrefInt("EXPLORE_STATUS") == 1 ||
                AppPreferences.getPrefInt("Explore_Method_Status") == 1) {
            isLayoutDisplay = true;
        }
        // Together these three checks mean the following: if any feature is enabled, the points
        // list is shown; if none is enabled but chat is, the list is hidden; if none is enabled
        // and chat is off, the layout's own visibility is kept.
        if (isLayoutDisplay != false && AppPreferences.getPrefInt("CHAT_STATUS") == 1)
        {
            pointsRecycler.setVisibility(View.VISIBLE);
        }

        if (isLayoutDisplay != false)
        {
            pointsRecycler.setVisibility(View.VISIBLE);
        }
        if (isLayoutDisplay == false && AppPreferences.getPrefInt("CHAT_STATUS") == 1)
        {
            pointsRecycler.setVisibility(View.GONE);
        }
        loadPoints();

        return rootview;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A context that is not an Activity makes the cast fail; the exception's stack trace
            // is printed and activity keeps its earlier value.
            this.activity = (Activity) context;
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void loadPoints() {
        ArrayList<ProfilePointsPojo> pointsPojos = new ArrayList<>();
        // The default is 1, and it is passed to the adapter unchanged when the profile has no
        // usable privacy mode string.
        int privacyMode = 1;
        boolean isLayoutDisplay = false;
        if (AppPreferences.getPrefInt("TRENDING_STATUS") == 1 ||
                AppPreferences.getPrefInt("LEADERBOARD_STATUS") == 1 ||
                AppPreferences.getPrefInt("RECOMMENDED_STATUS") == 1 ||
                AppPreferences.getPrefInt("ASSIGN_AND_ONGOING_STATUS") == 1 ||
                AppPreferences.getPrefInt("PEER_UPDATES_STATUS") == 1 ||
                AppPreferences.getPrefInt("EXPLORE_STATUS") == 1 ||
                AppPreferences.getPrefInt("Explore_Method_Status") == 1) {
            isLayoutDisplay = true;
        }
        if (isLayoutDisplay != false) {
            activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            String points = profileDetails.getTotal_point();
            String rank = profileDetails.getUser_rank();
            String achievements = profileDetails.getStar_count() + "";
            String groups = profileDetails.getGroup_count();
            String organizationRank = profileDetails.getUser_organization_rank();
            profileDetails.getExpertise();
            String privacymode = profileDetails.getPrivacymode();
            if (AppHelper.isValidString(privacymode)) {
                privacyMode = Integer.parseInt(privacymode);
            }
            int learningTime = 0;
            String totalTime = "";
            if (AppHelper.isValidString(profileDetails.getTime_spent())) {
                learningTime = Integer.parseInt(profileDetails.getTime_spent());
            }

            // Converts time_spent, which is treated as minutes, into one unit, with integer
            // division dropping any remainder. For example, 3000 gives 3000/1440 = 2 days. Exactly
            // 1440 is not above the limit, so it falls through to 24 hrs. A value of 90 gives 1
            // hrs, 45 stays 45 mins, and 0 adds no tile.
            if (learningTime > 1440) {
                int time = (learningTime / 1440);
                learningTime = time;
                totalTime = "days";
            } else if (learningTime >= 60) {
                totalTime = "hrs";
                int time = (learningTime / 60);
                learningTime = time;

            } else {
                if (learningTime > 0 && learningTime < 60) {
                    totalTime = "mins";
                }
            }
            String totalcompletedcourses = profileDetails.getTotal_completed_courses();
            String ongoingcourse = profileDetails.getOngoing_course();
            // The achievement tile appears only when achievement ratings are enabled, so the tile
            // ids in the list may begin at 3.
            if (AppPreferences.getPrefInt("ACHIEVEMENT_RATING_STATUS") == 1) {

                pointsPojos.add(new ProfilePointsPojo(2, activity.getString(R.string.achievement_title), false, !isPeer, achievements, R.drawable.achivements));
            }
            // Every tile value that is missing or invalid is shown as "0". The points tile is the
            // only one whose first flag can be true, and that happens only on the user's own
            // profile.
            pointsPojos.add(new ProfilePointsPojo(3, activity.getString(R.string.points_title), isPeer ? false : true, !isPeer ? true : false, !AppHelper.isValidString(points) ? "0" : points, R.drawable.points));
            pointsPojos.add(new ProfilePointsPojo(4, isPeer ? activity.getString(R.string.peer_rank) : activity.getString(R.string.rank_title), false, isPeer ? false : true, !AppHelper.isValidString(rank) ? "0" : rank, R.drawable.rank));
            pointsPojos.add(new ProfilePointsPojo(5, activity.getString(R.string.groups_title), false, !isPeer ? true : false, !AppHelper.isValidString(groups) ? "0" : groups, R.drawable.groups));
            pointsPojos.add(new ProfilePointsPojo(6, activity.getString(R.string.completed_course_tile), false, !isPeer ? true : false, AppHelper.isValidString(totalcompletedcourses) ? totalcompletedcourses : "0", R.drawable.courses_completed));
            // The ongoing-course and organization-rank tiles clear both flags whatever isPeer is.
            pointsPojos.add(new ProfilePointsPojo(7, activity.getString(R.string.ongoing_course_title), false, false, !AppHelper.isValidString(ongoingcourse) ? "0" : ongoingcourse, R.drawable.ongoing));
            pointsPojos.add(new ProfilePointsPojo(8, activity.getString(R.string.organization_rank), false, false, !AppHelper.isValidString(organizationRank) ? "0" : organizationRank, R.drawable.organization_rank));
            if (learningTime > 0) {
                pointsPojos.add(new ProfilePointsPojo(9, activity.getString(R.string.time_spent_learn), false, false, learningTime + " " + totalTime, R.drawable.time));
            }

        }
        // The adapter is always replaced, including with an empty list, so calling loadPoints
        // again rebuilds the list from the current preferences.
        UserProfileAdapter adapter = new UserProfileAdapter(activity, pointsPojos, profileDetails, privacyMode, false,isPeer);
        pointsRecycler.setAdapter(adapter);
    }


}
