/*
 * Shows courses grouped under headings in an expandable list. The list is built from one of two
 * sources: the session store's ongoing, assigned and recommended courses plus locally stored
 * surveys, or a CourseDatabase search or browse query chosen by the fragment arguments.
 * onCreateView reads the arguments, builds allCourses once when IS_ASSIGN_ONGOING is set, and
 * wires up the views. onResume and every search text change call refreshList, which rebuilds the
 * grouped map and passes it to showList to create a fresh adapter. In assign mode, the ids
 * selected in the adapter are joined into one request sent through CourseRequestTask.
 */
package com.telvero.ml.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.adapters.BrowseCourseAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.GaEventKeys;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.dbpojo.ProfileSummary;
import com.telvero.ml.fragments2.BaseFragment;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.pojo.BrowseCoursePojo;
import com.telvero.ml.pojo.CourseDetailNew;
import com.telvero.ml.pojo.SnippetSettingsPojo;
import com.telvero.ml.snippet.CourseRequestTask;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.CourseDatabase;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public final class BrowseCoursesFragment extends BaseFragment {

    private BrowseCourseAdapter adapter;
    private Activity mActivity;
    private Bundle args;
    private ExpandableListView browseList;
    private boolean fromDiscussionSearch;
    private String searchType;
    private String searchCode;
    private String searchName;
    private boolean isCourseAction;
    private boolean isAssignOngoing;
    private boolean isAssignAction;
    private String toAssignUserId;
    private ArrayList<String> managerAssignIds;
    private ArrayList<String> allAssignIds;
    private CourseDatabase searcher;
    private SearchView searchView;
    /**
     * Insertion-ordered map from group heading to its courses; the order in which keys are first
     * put is the order the groups appear on screen.
     */
    private LinkedHashMap<String, ArrayList<BrowseCoursePojo>> groupedCourses = new LinkedHashMap<>();
    private View noSearchResultView;
    private LinearLayout assignLayout;
    private LinearLayout mainResultView;
    private View searchInfo;
    private ImageView noResultsImage;
    private MCTextView nothingFoundText;
    /**
     * Group headings used on the session path: index 0 for ongoing, 1 for assigned and also
     * surveys, 2 for recommended.
     */
    private String[] courseTypeLabels = {"Ongoing", "Assigned", "Recommended"};
    MlearningApplication application;
    /**
     * Filled only by loadCourses and read by refreshList; it stays empty unless IS_ASSIGN_ONGOING
     * was set.
     */
    ArrayList<CourseDetailNew> allCourses = new ArrayList<>();
    ArrayList<BrowseCoursePojo> recommendedCourses = new ArrayList<>();
    ArrayList<BrowseCoursePojo> assignedCourses = new ArrayList<>();
    ArrayList<BrowseCoursePojo> ongoingCourses = new ArrayList<>();
    ArrayList<BrowseCoursePojo> surveyCourses = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // onAttach runs before onCreate and also sets mActivity, so both assignments hold the same
        // host activity.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.browse_courses_fragment, container, false);
        // The fragment must be created with an arguments Bundle, because every read below
        // dereferences it directly.
        args = getArguments();
        searcher = new CourseDatabase(mActivity);
        application = (MlearningApplication) mActivity.getApplication();

        fromDiscussionSearch = args.getBoolean("from_discussion_search", false);
        searchType = args.getString("SEARCH_TYPE", "");
        searchCode = args.getString("SEARCH_CODE", "");
        searchName = args.getString("SEARCH_NAME", "");
        isAssignOngoing = args.getBoolean("IS_ASSIGN_ONGOING", false);
        isCourseAction = args.getBoolean("IS_COURSE_ACTION", false);

        // loadCourses needs application, which is set above, to reach the session manager. It runs
        // once per view creation, so later refreshList calls reuse the same allCourses snapshot.
        if (isAssignOngoing) {
            loadCourses();
        }

        isAssignAction = args.getBoolean("IS_ASSIGN_ACTION", false);

        if (isAssignAction) {

            // The ids arrive comma separated, so "12,15" becomes ["12", "15"]. A blank value
            // leaves allAssignIds null, and the adapter receives it in that state.
            String allAssignIdCourse = args.getString("ALL_ASSIGN_IDS", "");
            if (!allAssignIdCourse.trim().isEmpty()) {

                allAssignIds = new ArrayList<>(Arrays.asList(allAssignIdCourse.split(",")));
            }

            String managerAssignId = args.getString("MANAGER_ASSIGN_IDS", "");
            if (!managerAssignId.trim().isEmpty()) {

                managerAssignIds = new ArrayList<>(Arrays.asList(managerAssignId.split(",")));
            }

            toAssignUserId = args.getString("TO_ASSIGN_USERID", "");

        }

        assignLayout = (LinearLayout) view.findViewById(R.id.assignLayout);
        searchView = (SearchView) view.findViewById(R.id.searchView);
        noSearchResultView = view.findViewById(R.id.no_search_result_view);
        searchInfo = view.findViewById(R.id.search_info);
        noResultsImage = (ImageView) view.findViewById(R.id.no_results_image);
        nothingFoundText = (MCTextView) view.findViewById(R.id.nothing_found_text);
        mainResultView = (LinearLayout) view.findViewById(R.id.main_result_view);
        browseList = (ExpandableListView) view.findViewById(R.id.linearlayout_browse);
        browseList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                // Returning true consumes the click, so ExpandableListView does not expand or
                // collapse the group itself. Only the adapter's expandedStates entry flips, and
                // the data is redrawn.
                adapter.expandedStates[groupPosition] = !adapter.expandedStates[groupPosition];
                adapter.notifyDataSetChanged();
                return true;
            }
        });

        if (fromDiscussionSearch) {
            searchInfo.setVisibility(View.VISIBLE);
        } else {
            searchInfo.setVisibility(View.GONE);
        }

        if (isAssignAction) {
            assignLayout.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.VISIBLE);

            assignLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    assignSelectedCourses();
                }
            });

            // Each text change replaces searchName and rebuilds the whole list. Submit returns
            // false so SearchView keeps its default submit handling.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {

                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // searchName only feeds the searchCourses branch of refreshList; the session
                    // path and the browseCourses path do not filter by it.
                    searchName = newText;
                    refreshList();
                    return false;
                }
            });

        } else {
            assignLayout.setVisibility(View.GONE);
            searchView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Joins the adapter's selected ids with commas, so ["4", "9"] becomes "4,9". It then sends
     * them to the server with the target user id. Without a network connection it shows an error
     * dialog instead. An empty or null selection shows a toast.
     */
    private void assignSelectedCourses() {

        if (adapter.approveList != null && adapter.approveList.size() > 0) {

            String commaSeparatedList = "";

            for (String str : adapter.approveList) {
                if (commaSeparatedList.equals("")) {
                    commaSeparatedList = str;
                } else {
                    commaSeparatedList = commaSeparatedList + "," + str;
                }
            }
            if (AppHelper.isNetworkAvailable(mActivity)) {
                // assignedCourse is always 1 here, because this method is only reached through the
                // listener that is installed when isAssignAction is true. The URL's spaces are
                // encoded before the task runs.
                String url = AppPreferences.getUserCompanyUrl(MlearningApplication.getAppContext()) + ApiConstants.peerRecommendCourseNotifyUrl + commaSeparatedList +
                        "&assignedCourse=" + (isAssignAction ? "1" : "0") + AppHelper.userIdParam + toAssignUserId;
                new CourseRequestTask(mActivity, StringUtils.encodeSpaces(url)).execute();
            } else {
                AppHelper.showErrorDialog(mActivity, mActivity.getString(R.string.internet_connect_error));
            }

        } else {
            MlearningUtils.showToast(mActivity, "Please select some courses to assign.");
        }

    }


    @Override
    public void onResume() {

        super.onResume();

        // The search name is appended to the screen label. Calling refreshList here means the list
        // is rebuilt every time the fragment resumes.
        MlearningApplication.getInstance().trackScreenView(GaEventKeys.browseCourseLabel + "-" + searchName);

        refreshList();


    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    /**
     * Reads the session lists inside a try block and closes the session manager in finally. It
     * then builds allCourses in a fixed order: recommended first, then unfinished ongoing courses,
     * then assigned courses not already ongoing, then surveys.
     */
    private void loadCourses() {

        ArrayList<CourseDetailNew> ongoingCoursesList = new ArrayList<>();
        ArrayList<CourseDetailNew> assignedCourseList = new ArrayList<>();
        ArrayList<CourseDetailNew> recommendedCoursesList = new ArrayList<>();
        try {

            ongoingCoursesList = application.getSessionManager().getOngoingCourses();

            // An index loop is used because expired snippets are removed in place. The i-- stops
            // the element that shifts into slot i from being skipped. For example, with [A, B] and
            // A expired, A is removed, i becomes -1, the loop increments it to 0, and B is
            // checked.
            for (int i = 0; i < ongoingCoursesList.size(); i++) {

                if (ongoingCoursesList.get(i).getmCourseType().equalsIgnoreCase("ongoing_snippet")) {

                    ArrayList<SnippetSettingsPojo> snippetSettingslist = application.getSessionManager()
                            .getSnippetSettings(Integer.parseInt(ongoingCoursesList.get(i).getmCourseID()));

                    if (snippetSettingslist != null && snippetSettingslist.size() > 0) {

                        // Only the first settings entry counts. Its end date and end time are
                        // joined with a space and parsed in isExpired.
                        String snippetDate = snippetSettingslist.get(0).getEndDate() + " " + snippetSettingslist.get(0).getEndtime();
                        if (isExpired(snippetDate)) {
                            ongoingCoursesList.remove(i);
                            i--;
                            // Also deletes the expired snippet from the session store, so it is
                            // gone on the next load as well.
                            application.getSessionManager().removeSnippetCourse(snippetSettingslist.get(0).getCourseId());
                        }
                    }

                }
            }

            assignedCourseList = application.getSessionManager().getAssignedCourses();

            // Recommended courses load only when this preference equals 1; otherwise the list
            // stays empty.
            if (AppPreferences.getPrefInt("RECOMMENDED_STATUS") == 1)
                recommendedCoursesList = application.getSessionManager().getRecommendedCourses();
        } catch (Exception e) {
            // After a failure, each list keeps whatever it held before the exception, at first an
            // empty list, so the later steps still run.
            ThrowableExtension.printStackTrace(e);
        } finally {

            application.getSessionManager().close();
        }


        // Recommended courses come first
        ArrayList<CourseDetailNew> finalGroupCourses = new ArrayList<>();

        for (CourseDetailNew course : recommendedCoursesList) {
            // The type is overwritten so that refreshList routes these courses into the
            // Recommended group.
            course.setmCourseType("Recommended_courses");
            finalGroupCourses.add(course);
        }

        // Remove assigned courses that are already ongoing
        List<CourseDetailNew> removeList = new ArrayList<>();
        // Course ids are compared as strings. Matches are collected first and removed after both
        // loops, so no list is modified while it is being iterated. For example, ongoing "7" plus
        // assigned "7" leaves the course only under ongoing.
        for (CourseDetailNew ongoing : ongoingCoursesList) {
            for (CourseDetailNew assign : assignedCourseList) {
                if (ongoing.getmCourseID().equals(assign.getmCourseID())) {
                    // remove course object from list
                    removeList.add(assign);
                }
            }
        }
        assignedCourseList.removeAll(removeList);

        for (int i = 0; i < ongoingCoursesList.size(); i++) {
            CourseDetailNew objCourseDetail = ongoingCoursesList.get(i);
            try {
                // The session manager is reopened here because the finally block above closed it.
                application.getSessionManager().open();
                ProfileSummary profileSummary = application.getSessionManager()
                        .getLpView(Integer.valueOf(objCourseDetail.getmCourseID()));
                if (profileSummary != null) {
                    // An ongoing course is dropped only when its summary is "100" and its status
                    // is "T". Any other combination, or a missing profile summary, keeps it.
                    if (!("100".equals(profileSummary.getSummary()) && "T".equals(profileSummary.getStatus()))) {
                        finalGroupCourses.add(objCourseDetail);
                    }
                } else {
                    finalGroupCourses.add(objCourseDetail);
                }

            } catch (Exception e) {
                // A failure while handling one course skips only that course; the loop continues
                // with the next one.
                ThrowableExtension.printStackTrace(e);
            }

        }

        for (CourseDetailNew course : assignedCourseList) {
            finalGroupCourses.add(course);
        }


        List<CourseDetailNew> surveys = LocalContentStore.readSurveys(mActivity);

        for (CourseDetailNew survey : surveys) {
            // Surveys are tagged SURVEY and titled with their survey name, so refreshList files
            // them into surveyCourses with a readable title.
            survey.setmCourseType("SURVEY");
            survey.setmCourseTitle(survey.getSurvey_name());
        }

        finalGroupCourses.addAll(surveys);


        allCourses = finalGroupCourses;

    }

    private void refreshList() {

        // Every list and the map are replaced on each call, so repeated refreshes never add on top
        // of earlier results.
        recommendedCourses = new ArrayList<>();
        groupedCourses = new LinkedHashMap<>();
        assignedCourses = new ArrayList<>();
        ongoingCourses = new ArrayList<>();
        surveyCourses = new ArrayList<>();

        try {
            searcher.open();

            if (isAssignOngoing) {

                ArrayList<BrowseCoursePojo> tempList = new ArrayList<>();
                for (int i = 0; i < allCourses.size(); i++) {
                    CourseDetailNew course = allCourses.get(i);

                    String vehicleName = course.getmVehicleType();
                    String courseType = course.getmCourseType();

                    BrowseCoursePojo item = new BrowseCoursePojo();
                    item.setVehicle_name(vehicleName);
                    item.setCourse_code(course.getmCourseCode());
                    item.setCourse_title(course.getmCourseTitle());
                    item.setCourse_id(course.getmCourseID());
                    item.setCourse_rating(course.getmCourseRating());
                    item.setPeople(course.getPeople());
                    item.setCourse_Expire_date(course.getmCourseExpireDate());
                    item.setSurvey_name(course.getSurvey_name());
                    item.setForm_id(course.getForm_id());
                    item.setSurvey_id(course.getSurvey_id());
                    item.setUrl(course.getUrl());

                    // Courses are routed by their type string. "Recommended_courses" gets label 2.
                    // "Ongoing_courses" and "ongoing_snippet" get label 0 plus their progress.
                    // "SURVEY" gets label 1. Any other type is treated as assigned and also gets
                    // label 1 with its parsed assigned date.
                    if (courseType.equals("Recommended_courses")) {

                        item.setCourse_rating(course.getmCourseRating());
                        item.setDisplayCourseType(courseTypeLabels[2]);
                        // For recommended courses, people is overwritten with the count of users
                        // who completed the course.
                        item.setPeople(course.getmCourseCompletedUsers());
                        recommendedCourses.add(item);

                    } else if (courseType.equals("Ongoing_courses") || courseType.equals("ongoing_snippet")) {
                        item.setOngoing(vehicleName);
                        item.setDisplayCourseType(courseTypeLabels[0]);
                        item.setProgress(application.getSessionManager().getCourseProgress(course.getmCourseID()));
                        ongoingCourses.add(item);

                    } else if (courseType.equals("SURVEY")) {
                        item.setAssigned(vehicleName);
                        item.setDisplayCourseType(courseTypeLabels[1]);
                        surveyCourses.add(item);
                    } else {

                        item.setAssigned(vehicleName);
                        item.setDisplayCourseType(courseTypeLabels[1]);
                        item.setAssignedDate(DateUtils.parseUtcDate(application.getSessionManager().getAssignedDate(course.getmCourseID())));
                        assignedCourses.add(item);
                    }

                }

                // Ongoing courses are sorted by progress, highest first. With 30 and 80, compare
                // returns 80 - 30 = 50, which is positive, so 80 sorts ahead. Assigned courses are
                // sorted by date, newest first.
                Collections.sort(ongoingCourses, (item1, item2) -> item2.getProgress() - item1.getProgress());
                Collections.sort(assignedCourses, (item1, item2) -> item2.getAssignedDate().compareTo(item1.getAssignedDate()));

                // This order fixes the group order: Recommended, Ongoing, then Assigned. Surveys
                // also carry the Assigned label, so they sit before the assigned courses inside
                // that group. A group only appears when it has at least one item.
                tempList.addAll(recommendedCourses);
                tempList.addAll(ongoingCourses);
                tempList.addAll(surveyCourses);
                tempList.addAll(assignedCourses);

                for (BrowseCoursePojo item : tempList) {
                    String courseTypeName = item.getDisplayCourseType();
                    if (groupedCourses.get(courseTypeName) == null) {
                        ArrayList<BrowseCoursePojo> courses = new ArrayList<>();
                        courses.add(item);
                        groupedCourses.put(courseTypeName, courses);
                    } else {
                        groupedCourses.get(courseTypeName).add(item);
                    }
                }

            } else {
                // A discussion search and a course action make the same searchCourses call. Plain
                // browsing uses only the type and code.
                if (fromDiscussionSearch) {
                    groupedCourses = searcher.searchCourses(searchType, searchCode, searchName, isAssignAction, managerAssignIds);
                } else if (isCourseAction) {
                    groupedCourses = searcher.searchCourses(searchType, searchCode, searchName, isAssignAction, managerAssignIds);
                } else {

                    groupedCourses = searcher.browseCourses(searchType, searchCode);
                }
            }

            // Only an empty map shows the not-found view. A null result is not treated as empty
            // and goes on to showList.
            if (groupedCourses != null && groupedCourses.isEmpty()) {
                noSearchResultView.setVisibility(View.VISIBLE);
                noResultsImage.setImageResource(R.drawable.learning_not_found);
                nothingFoundText.setText(getString(R.string.no_course_result));
                mainResultView.setVisibility(View.GONE);
            } else {
                noSearchResultView.setVisibility(View.GONE);
                mainResultView.setVisibility(View.VISIBLE);
                showList();
            }

        } catch (Exception e) {
            // Any exception, including one from searcher.open, is printed and the views are left
            // as they were.
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Builds a new adapter on every refresh, so the adapter's per-group state starts fresh each
     * time. It then expands every group. Setting the group indicator to null removes the default
     * arrow.
     */
    private void showList() {

        adapter = new BrowseCourseAdapter(mActivity, groupedCourses, isAssignOngoing, isAssignAction,managerAssignIds,allAssignIds);
        browseList.setGroupIndicator(null);
        browseList.setAdapter(adapter);

        for (int i = 0; i < adapter.getGroupCount(); i++) {
            browseList.expandGroup(i);
        }

    }

    /**
     * Returns true only when the string passes AppHelper.isValidString and the parsed date is
     * strictly before the current time. A string that fails the check counts as not expired.
     */
    private boolean isExpired(String snippetEndDate) {

        boolean isExpired = false;

        if (AppHelper.isValidString(snippetEndDate)) {

            Date startDate = CourseDatabase.parseDate(snippetEndDate);

            if (startDate.compareTo(new Date()) < 0) {
                isExpired = true;
            }
        }


        return isExpired;


    }
}
