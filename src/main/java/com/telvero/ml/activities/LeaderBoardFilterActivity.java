package com.telvero.ml.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.dbpojo.dashboard.CourseItem;
import com.telvero.ml.dbpojo.dashboard.DepartmentItem;
import com.telvero.ml.dbpojo.dashboard.GroupItem;
import com.telvero.ml.engagement.LeaderBoardFilteredUserActivity;
import com.telvero.ml.pojo.ExploreDetailsPojo;
import com.telvero.ml.pojo.LeaderBoardCourseList;
import com.telvero.ml.pojo.LeaderBoardDepartment;
import com.telvero.ml.pojo.explore.Vehicle;
import com.telvero.ml.view.MCTextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * This class is helpful to provide different type of filters for user in
 * leaderboard.
 */
public final class LeaderBoardFilterActivity extends BaseActivity {
    /**
     * These lists are static, so a selection outlives this activity and is shared by every
     * instance. They hold course ids, department ids and vehicle codes rather than display names.
     * Passing null to the matching add method resets a list.
     */
    private static ArrayList<String> selectedCourseNames = new ArrayList<>();
    private static ArrayList<String> selectedDepartmentNames = new ArrayList<>();
    private static ArrayList<String> selectedVehicleNames = new ArrayList<>();
    private FilterCategoryAdapter categoryAdapter;
    private ListView dataList, slideMenuList;
    private BaseAdapter dataAdapter;
    private TextView noDataView;
    /**
     * Index into categoryNames: 0 course, 1 department, 2 vehicle, 3 group. The category row at
     * this index gets the highlighted background.
     */
    private int selectedCategory = 0;
    private List<CourseItem> courseItems = new ArrayList<>();
    private List<DepartmentItem> departmentItems = new ArrayList<>();
    private ArrayList<Vehicle> vehicleItems = new ArrayList<>();
    private ArrayList<GroupItem> groupItems;
    private Activity activity;
    private String checkedGroup;
    /**
     * Keyed by category display text, so the four category strings must be distinct. Otherwise the
     * map holds fewer entries and getCount shrinks.
     */
    private LinkedHashMap<String, Integer> filterCounts;
    /**
     * The order of this array fixes the meaning of positions 0 to 3 everywhere in this class.
     */
    private String categoryNames[];
    private ArrayList<String> checkedCourseList;
    private ArrayList<String> checkedDepartmentList;
    private ArrayList<String> checkedVehicleList;

    /**
     * This method will add items for the course list.
     *
     * @param courseName The id of a course, or null to empty the list.
     */
    public static void addCheckedCourse(final String courseName) {
        // A null argument swaps in a fresh list instead of clearing the old one. Any list already
        // handed out by getCheckedCourses, or taken from the intent, keeps its contents.
        if (courseName == null) {
            // empty the course list
            selectedCourseNames = new ArrayList<>();
            return;
        }
        // This does not check for duplicates. The row click checks contains first, so an id is
        // added at most once.
        selectedCourseNames.add(courseName);
    }

    /**
     * This method will add items for the vehicle list.
     *
     * @param vehicleName The code of a Vehicle, or null to empty the list.
     */
    public static void addCheckedVehicle(final String vehicleName) {
        // Same reset rule as addCheckedCourse: null swaps in a fresh list.
        if (vehicleName == null) {
            // empty the vehicle list
            selectedVehicleNames = new ArrayList<>();
            return;
        }
        selectedVehicleNames.add(vehicleName);
    }

    /**
     * This method will add items for the department list.
     *
     * @param departmentName The id of a department, or null to empty the list.
     */
    public static void addCheckedDepartment(final String departmentName) {
        // Same reset rule as addCheckedCourse: null swaps in a fresh list.
        if (departmentName == null) {
            // empty the department list
            selectedDepartmentNames = new ArrayList<>();
            return;
        }
        selectedDepartmentNames.add(departmentName);
    }

    /**
     * This method will provide a course list.
     *
     * @return The arraylist of course
     */
    public static ArrayList<String> getCheckedCourses() {
        // Returns the live static list, not a copy. Changing it changes the current selection.
        return selectedCourseNames;
    }

    /**
     * This method will provide a Vehicle list.
     *
     * @return The arraylist of Vehicle
     */
    public static ArrayList<String> getCheckedVehicles() {
        return selectedVehicleNames;
    }

    /**
     * This method will provide a department list.
     *
     * @return The arraylist of department
     */
    public static ArrayList<String> getCheckedDepartments() {
        return selectedDepartmentNames;
    }

    /**
     * In this method set the content of contain the set of views which are to
     * be displayed.initialise the data like UI components, etc. and set the
     * data if available.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in onSaveInstanceState(Bundle).
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leaderboard_filter);
        activity = this;
        // The position of each string here becomes its category index, used in filterCounts, the
        // category rows and the click handling.
        categoryNames = new String[]{getString(R.string.leader_course),
                getString(R.string.leader_dept),
                getString(R.string.leader_vehi),
                getString(R.string.leader_group)};
        initViews();

        // Every category starts at 0, which hides its count badge. getView relies on all four keys
        // being present so that the count it reads is never null.
        filterCounts = new LinkedHashMap<>();
        for (int i = 0; i < categoryNames.length; i++) {
            filterCounts.put(categoryNames[i], 0);
        }

        Intent intent = getIntent();
        if (intent != null) {
            try {
                // These casts are unchecked. A missing extra yields null; null course, department
                // and group lists fall back to the empty branches further down.
                courseItems = (List<CourseItem>) intent
                        .getSerializableExtra("courseList");
                departmentItems = (List<DepartmentItem>) intent
                        .getSerializableExtra("dept");
                vehicleItems = (ArrayList<Vehicle>) intent
                        .getSerializableExtra("vehicleList");
                groupItems = (ArrayList<GroupItem>) intent
                        .getSerializableExtra("GroupList");
                // Only the presence of "hasFilter" is checked, never its value.
                if (intent.hasExtra("hasFilter")) {
                    checkedCourseList = (ArrayList<String>) intent
                            .getSerializableExtra("checkedCourseList");
                    checkedDepartmentList = (ArrayList<String>) intent
                            .getSerializableExtra("checkeddepartmentList");
                    checkedVehicleList = (ArrayList<String>) intent
                            .getSerializableExtra("checkedvehicleList");
                    checkedGroup = intent.getStringExtra("checkedGroup");

                    // The static selections become the intent's own lists. From here on, row
                    // clicks edit those list objects directly.
                    this.selectedCourseNames = checkedCourseList;
                    this.selectedDepartmentNames = checkedDepartmentList;
                    this.selectedVehicleNames = checkedVehicleList;
                    // The group selection is kept in application storage under "GroupChecked"
                    // rather than in a list. An empty string means no group is chosen.
                    MlearningApplication.instance.setPreference("GroupChecked", checkedGroup);

                    filterCounts.put(categoryNames[0], selectedCourseNames.size());
                    filterCounts.put(categoryNames[1], selectedDepartmentNames.size());
                    filterCounts.put(categoryNames[2], selectedVehicleNames.size());
                    // Only one group can be chosen, so the group count is either 0 or 1.
                    if (checkedGroup != null && !checkedGroup.equals(""))
                        filterCounts.put(categoryNames[3], 1);
                }
            } catch (Exception e) {
                // Any failure while reading the extras is reported here and the screen still
                // opens. Fields assigned before the failure keep their new values.
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }

        // The adapter holds this same map instance. Code elsewhere updates badges by putting into
        // filterCounts and then calling notifyDataSetChanged.
        categoryAdapter = new FilterCategoryAdapter(filterCounts);
        slideMenuList.setAdapter(categoryAdapter);

        // initialization of course adapter in the listView
        if (courseItems != null && courseItems.size() > 0) {
            dataAdapter = new CourseListAdapter(courseItems);
            dataList.setAdapter(dataAdapter);
        } else {
            // An empty list keeps dataAdapter non-null. The instanceof checks in the clear action
            // depend on that.
            List<CourseItem> mCoursedata = new ArrayList<>();

            LeaderBoardCourseList leaderBoardCourseList = new LeaderBoardCourseList();
            leaderBoardCourseList.setCoursetitle(getString(R.string.no_course));

            dataAdapter = new CourseListAdapter(mCoursedata);
            dataList.setAdapter(dataAdapter);
        }
    }

    /**
     * This method is used for initialization of variables and components.
     */
    private void initViews() {
        slideMenuList = (ListView) findViewById(R.id.listview_slidemenu);
        dataList = (ListView) findViewById(R.id.listview_data);
        noDataView = (TextView) findViewById(R.id.listview_nodata);
        // The footer and the toolbar action share one listener class, which tells them apart by
        // view id.
        AppBarLayout footer = (AppBarLayout) findViewById(R.id.apply_layout);
        Toolbar tool = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(tool);
        footer.setOnClickListener(new FilterActionListener());

    }

    /**
     * This method is used to initialise and bind the toolbar views.
     *
     * @param toolbar The toolbar object which is to be initialised.
     */
    private void setupToolbar(final Toolbar toolbar) {

        ((ImageView) toolbar.findViewById(R.id.backBtn))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Back discards the whole selection, including the saved group. The next
                        // visit starts empty unless its intent carries "hasFilter".
                        addCheckedCourse(null);
                        addCheckedVehicle(null);
                        addCheckedDepartment(null);
                        MlearningApplication.instance.setPreference("GroupChecked", "");
                        finish();
                    }
                });

        ((MCTextView) toolbar.findViewById(R.id.toolbar_action))
                .setOnClickListener(new FilterActionListener());
    }

    /**
     * This method provide the count of all the list like course, vehicle,
     * department and group.
     *
     * @return The count of total added property
     */
    public int getFilterCount() {
        int count = 0;
        // A saved group counts as one filter.
        boolean hasGroup = !MlearningApplication.instance.getPreference("GroupChecked").equals("");
        if (hasGroup) {
            count++;
        }
        // Worked example: 2 courses, 1 department, no vehicles and a group give 1 + 2 + 1 + 0 = 4.
        return count + getCheckedCourses().size() + getCheckedDepartments().size()
                + getCheckedVehicles().size();
    }

    /**
     * This class is helpful to performs the action for the filter view.
     */
    private class FilterActionListener implements View.OnClickListener {

        /**
         * Called when a view has been clicked. Depending on Id we can
         * differentiate the Action for the FilterActionListener.
         *
         * @param v The view that was clicked.
         */
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.apply_layout:
                    // Apply needs both a network connection and at least one selection. Otherwise
                    // it shows a message and stays on this screen.
                    if (AppHelper.isNetworkAvailable((Context) LeaderBoardFilterActivity.this)) {
                        if (getFilterCount() > 0) {
                            if (activity != null) {
                                Intent intent = new Intent(getApplicationContext(), LeaderBoardFilteredUserActivity.class);
                                Bundle mBundle = new Bundle();
                                // These keys match the ones onCreate reads back, so the same
                                // bundle shape can reopen this screen with the selection restored.
                                mBundle.putSerializable("checkedCourseList", getCheckedCourses());
                                mBundle.putSerializable("checkedvehicleList", getCheckedVehicles());
                                mBundle.putSerializable("checkeddepartmentList", getCheckedDepartments());
                                mBundle.putSerializable("checkedGroup", MlearningApplication.instance.getPreference("GroupChecked"));
                                // noOfFilter is computed from the same state as the lists in the
                                // bundle, so the two agree.
                                intent.putExtra("noOfFilter", getFilterCount());
                                intent.putExtra("Leader_board", "Filter");
                                intent.putExtras(mBundle);
                                startActivity(intent);
                                // This screen is closed, but the selection survives in the static
                                // lists and in "GroupChecked".
                                finish();
                            }
                        } else {
                            Toast.makeText(activity, "No Filters Chosen", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        AppHelper.showErrorDialog((Context) LeaderBoardFilterActivity.this, activity.getString(R.string.internet_connect_error));
                    }
                    break;
                case R.id.toolbar_action:
                    // Clear resets the same state as the back button but keeps this screen open.
                    addCheckedCourse(null);
                    addCheckedVehicle(null);
                    addCheckedDepartment(null);
                    MlearningApplication.instance.setPreference("GroupChecked", "");

                    // The list on screen is rebuilt with its own adapter type so every row
                    // re-inflates unchecked. Because the type is kept, only one of these four
                    // checks matches.
                    if (dataAdapter instanceof CourseListAdapter) {
                        dataAdapter = new CourseListAdapter(courseItems != null ? courseItems : new ArrayList<CourseItem>());
                        dataList.setAdapter(dataAdapter);
                    }

                    if (dataAdapter instanceof DepartmentListAdapter) {
                        dataAdapter = new DepartmentListAdapter(departmentItems != null ? departmentItems : new ArrayList<DepartmentItem>());
                        dataList.setAdapter(dataAdapter);
                    }

                    if (dataAdapter instanceof VehicleListAdapter) {
                        dataAdapter = new VehicleListAdapter(vehicleItems != null ? vehicleItems : new ArrayList<Vehicle>());
                        dataList.setAdapter(dataAdapter);
                    }

                    if (dataAdapter instanceof GroupListAdapter) {
                        dataAdapter = new GroupListAdapter(groupItems != null ? groupItems : new ArrayList<GroupItem>());
                        dataList.setAdapter(dataAdapter);
                    }

                    // All badges go back to zero to match the emptied selections.
                    for (int i = 0; i < categoryNames.length; i++) {
                        filterCounts.put(categoryNames[i], 0);
                    }

                    categoryAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Perform the action for the filter category Adapter.
     */
    class FilterCategoryAdapter extends BaseAdapter {

        /**
         * This is the same map instance as the activity's filterCounts.
         */
        LinkedHashMap<String, Integer> counts;

        /**
         * Called when the category items display in BaseAdapter.
         *
         * @param map The map of string and integer which contain the name of
         *            category and count of the data based on category.
         */
        FilterCategoryAdapter(final LinkedHashMap<String, Integer> map) {
            this.counts = map;
        }

        /**
         * Called to get the total number of categories.
         *
         * @return The total number of categories.
         */
        @Override
        public int getCount() {
            // One row per category, which is four.
            return counts.size();
        }

        /**
         * Get a View that displays the data at the specified position in the
         * categories. You can either create a View manually or inflate it from
         * an XML layout file. When the View is inflated, the parent View
         * (GridView, ListView...) will apply layout parameters defined in the
         * root View, which means that you should not include the root View when
         * specifying the layout params values below.
         *
         * @param position    The position of the item within the adapter's data set of the
         *                    item whose view we want.
         * @param convertView The old view to reuse, if possible. Note: You should check
         *                    that this view is non-null and of an appropriate type before using.
         *                    If it is not possible to convert this view to display the correct
         *                    data, this method can create a new view.
         * @param parent      The parent that this view will eventually be attached to.
         * @return The view of the category row.
         */
        @Override
        public View getView(final int position, final View convertView,
                            final ViewGroup parent) {
            // The count is read by the category name at this position, not by map order.
            Integer count = counts.get(categoryNames[position]);

            // convertView is not reused. Every row is inflated fresh, so its highlight and badge
            // always reflect current state.
            View view = getLayoutInflater().inflate(
                    R.layout.spinner_list_item, parent, false);
            TextView titleView = (TextView) view.findViewById(R.id.textview);
            TextView countView = (TextView) view.findViewById(R.id.sno_tv);

            RelativeLayout l = (RelativeLayout) view.findViewById(R.id.listrow);

            // Both branches set the same text colour. Only the background marks the selected
            // category.
            if (selectedCategory == position) {
                l.setBackgroundResource(R.color.white_two);
                titleView.setTextColor(getResources().getColor(R.color.slate_grey_two));
            } else {
                l.setBackgroundResource(R.color.pale_grey);
                titleView.setTextColor(getResources().getColor(R.color.slate_grey_two));
            }

            // Categories with no selection show no badge.
            if (count == 0) {
                countView.setVisibility(View.GONE);
            } else {
                countView.setVisibility(View.VISIBLE);
                countView.setText(count.toString());
            }

            view.findViewById(R.id.listrow).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            // The choice is stored before the list is rebuilt. The notify at the
                            // end then moves the highlight.
                            selectedCategory = position;

                            // These positions follow the order of categoryNames.
                            if (position == 0) {
                                slideMenuList.setItemChecked(position, true);
                                if (courseItems != null
                                        && courseItems.size() > 0) {
                                    dataAdapter = new CourseListAdapter(
                                            courseItems);
                                    dataList.setAdapter(dataAdapter);
                                    // Among these branches, only the empty-group case shows the
                                    // no-data view. Showing a filled list hides it again.
                                    noDataView.setVisibility(View.GONE);
                                    dataList.setVisibility(View.VISIBLE);
                                } else {
                                    List<CourseItem> mCoursedata = new ArrayList<>();

                                    LeaderBoardCourseList leaderBoardCourseList = new LeaderBoardCourseList();
                                    leaderBoardCourseList
                                            .setCoursetitle(getString(R.string.no_course));

                                    dataAdapter = new CourseListAdapter(
                                            mCoursedata);
                                    dataList.setAdapter(dataAdapter);
                                }
                            } else if (position == 1) {
                                slideMenuList.setItemChecked(position, true);

                                if (departmentItems != null && departmentItems.size() > 0) {

                                    dataAdapter = new DepartmentListAdapter(departmentItems);
                                    dataList.setAdapter(dataAdapter);
                                    noDataView.setVisibility(View.GONE);
                                    dataList.setVisibility(View.VISIBLE);
                                } else {
                                    List<DepartmentItem> mDepartmentdata = new ArrayList<>();
                                    LeaderBoardDepartment leaderBoardDepartment = new LeaderBoardDepartment();
                                    leaderBoardDepartment.setDepartmentName(getString(R.string.no_dept));

                                    dataAdapter = new DepartmentListAdapter(mDepartmentdata);
                                    dataList.setAdapter(dataAdapter);
                                }
                            } else if (position == 2) {
                                slideMenuList.setItemChecked(position, true);

                                // Only null is tested here, so an empty vehicle list takes this
                                // branch and shows zero rows.
                                if (vehicleItems != null) {

                                    dataAdapter = new VehicleListAdapter(vehicleItems);
                                    dataList.setAdapter(dataAdapter);
                                    noDataView.setVisibility(View.GONE);
                                    dataList.setVisibility(View.VISIBLE);
                                } else {

                                    ArrayList<Vehicle> mvehicledata = new ArrayList<>();
                                    ExploreDetailsPojo exploreDetailsPojo = new ExploreDetailsPojo();
                                    exploreDetailsPojo.setExplore_name("No Vehicle Available");

                                    dataAdapter = new VehicleListAdapter(mvehicledata);
                                    dataList.setAdapter(dataAdapter);
                                }
                            } else if (position == 3) {
                                slideMenuList.setItemChecked(position, true);

                                if (groupItems != null && groupItems.size() > 0) {
                                    noDataView.setVisibility(View.GONE);
                                    dataList.setVisibility(View.VISIBLE);
                                    dataAdapter = new GroupListAdapter(groupItems);
                                    dataList.setAdapter(dataAdapter);
                                } else {
                                    // When there are no groups, the list is hidden and the no-data
                                    // view is shown. The one-row placeholder adapter is set on the
                                    // hidden list.
                                    noDataView.setVisibility(View.VISIBLE);
                                    dataList.setVisibility(View.GONE);
                                    ArrayList<GroupItem> mgroupdata = new ArrayList<>();
                                    GroupItem item = new GroupItem();
                                    item.setGroupName("No Groups Available");
                                    mgroupdata.add(item);
                                    dataAdapter = new GroupListAdapter(mgroupdata);
                                    dataList.setAdapter(dataAdapter);
                                }
                            }
                            // Redraws the category rows so the highlight follows selectedCategory.
                            categoryAdapter.notifyDataSetChanged();
                        }
                    });

            titleView.setText(categoryNames[position]);
            return view;
        }

        /**
         * Get the data item associated with the specified position in the data
         * set.
         *
         * @param position Position of the item whose data we want within the adapter's
         *                 data set.
         * @return The data at the specified position.
         */
        @Override
        public Object getItem(final int position) {
            return null;
        }

        /**
         * Get the row id associated with the specified position in the list.
         *
         * @param position The position of the item within the adapter's data set whose
         *                 row id we want.
         * @return The id of the item at the specified position.
         */
        @Override
        public long getItemId(final int position) {
            return position;
        }
    }

    /**
     * This method will perform the action of course adapter.
     */
    class CourseListAdapter extends BaseAdapter {

        /**
         * Holds the caller's list without copying it.
         */
        List<CourseItem> courses;

        /**
         * Called when the Course Items load in CourseListAdapter.
         *
         * @param list The List of CourseItem which contain the different type of courses.
         */
        CourseListAdapter(final List<CourseItem> list) {
            this.courses = list;
        }

        /**
         * Get the number of courses in the list.
         *
         * @return The total number of Course List in CourseItem.
         */
        @Override
        public int getCount() {
            return courses.size();
        }

        /**
         * Get the data item associated with the specified position in the data
         * set.
         *
         * @param position Position of the item whose data we want within the adapter's
         *                 data set.
         * @return The data at the specified position.
         */
        @Override
        public Object getItem(final int position) {
            return null;
        }

        /**
         * Get the row id associated with the specified position in the list.
         *
         * @param position The position of the item within the adapter's data set whose
         *                 row id we want.
         * @return The id of the item at the specified position.
         */
        @Override
        public long getItemId(final int position) {
            return position;
        }

        /**
         * Get a View that displays the data at the specified position in the
         * data set.
         *
         * @param position    The position of the item within the adapter's data set of the
         *                    item whose view we want.
         * @param convertView The old view to reuse, if possible. Note: You should check
         *                    that this view is non-null and of an appropriate type before
         *                    using. If it is not possible to convert this view to display
         *                    the correct data, this method can create a new view.
         * @param parent      The parent that this view will eventually be attached to
         * @return The in flated View in the ListView by passing BaseAdapter.
         */
        @Override
        public View getView(final int position, final View convertView,
                            final ViewGroup parent) {
            View view = getLayoutInflater().inflate(
                    R.layout.leaderboard_filter_listitem, parent, false);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);

            TextView textView = (TextView) view.findViewById(R.id.textview);
            textView.setText(courses.get(position).getTitle());

            // The selection is keyed by course id, not by the displayed title.
            final String courseId = courses.get(position).getCourseId();

            // Rows are re-inflated on every redraw, so the checkbox state is restored from the
            // static list each time.
            if (selectedCourseNames.contains(courseId)) {
                checkBox.setChecked(true);
            }

            RelativeLayout l = (RelativeLayout) view.findViewById(R.id.layout);

            l.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // A row click flips the checkbox and the stored selection together. The
                    // contains guard keeps an id from being stored twice.
                    if (!checkBox.isChecked()) {
                        checkBox.setChecked(true);
                        if (!selectedCourseNames.contains(courseId)) {
                            addCheckedCourse(courseId);
                        }

                    } else {
                        checkBox.setChecked(false);
                        if (selectedCourseNames.contains(courseId)) {

                            if (selectedCourseNames != null && selectedCourseNames.size() > 0) {
                                for (int i = 0; i < selectedCourseNames.size(); i++) {
                                    // Removal compares ids ignoring case, while the contains check
                                    // above it is case-sensitive.
                                    if (selectedCourseNames.get(i).equalsIgnoreCase(courseId)) {
                                        selectedCourseNames.remove(i);
                                    }

                                }
                            }
                        } else {
                            addCheckedCourse(courseId);
                        }
                    }

                    // The course badge always equals the number of selected course ids.
                    filterCounts.put(categoryNames[0], selectedCourseNames.size());
                    categoryAdapter.notifyDataSetChanged();
                }
            });
            // This listener is attached after the checked state is restored. Restoring the state
            // during binding therefore does not trigger it, but the row click's setChecked does.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(final CompoundButton buttonView,
                                             final boolean isChecked) {
                    // set counts, notify adapter
                    filterCounts
                            .put(categoryNames[0], selectedCourseNames.size());
                    categoryAdapter.notifyDataSetChanged();
                }
            });

            return view;

        }
    }

    /**
     * This class will perform the action of Vehicle List adapter.
     */
    class VehicleListAdapter extends BaseAdapter {

        ArrayList<Vehicle> vehicles;

        /**
         * Called when the Vehicle Items load in VehicleListAdapter.
         *
         * @param list The List of Vehicle which contain the different type of Vehicles.
         */
        VehicleListAdapter(final ArrayList<Vehicle> list) {
            this.vehicles = list;
        }

        /**
         * Get the number of vehicles in the list.
         *
         * @return The total number of Vehicle List in Vehicle.
         */
        @Override
        public int getCount() {
            return vehicles.size();
        }

        /**
         * Get the data item associated with the specified position in the data
         * set.
         *
         * @param position Position of the item whose data we want within the adapter's
         *                 data set.
         * @return The data at the specified position.
         */
        @Override
        public Object getItem(final int position) {
            return null;
        }

        /**
         * Get the row id associated with the specified position in the list.
         *
         * @param position The position of the item within the adapter's data set whose
         *                 row id we want.
         * @return The id of the item at the specified position.
         */
        @Override
        public long getItemId(final int position) {
            return position;
        }

        /**
         * Get a View that displays the data at the specified position in the
         * data set.
         *
         * @param position    The position of the item within the adapter's data set of the
         *                    item whose view we want.
         * @param convertView The old view to reuse, if possible. Note: You should check
         *                    that this view is non-null and of an appropriate type before
         *                    using. If it is not possible to convert this view to display
         *                    the correct data, this method can create a new view.
         * @param parent      The parent that this view will eventually be attached to
         * @return The in flated View in the ListView by passing BaseAdapter.
         */
        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {
            View view = getLayoutInflater().inflate(
                    R.layout.leaderboard_filter_listitem, parent, false);

            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);

            TextView textView = (TextView) view.findViewById(R.id.textview);
            textView.setText(vehicles.get(position).getName());
            // The vehicle selection is keyed by vehicle code, not by name.
            final String vehicleCode = vehicles.get(position).getCode();
            if (selectedVehicleNames.contains(vehicleCode)) {
                checkBox.setChecked(true);
            }

            RelativeLayout l = (RelativeLayout) view.findViewById(R.id.layout);

            l.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // Clicks are ignored unless AppHelper.isValidString accepts the code. Such
                    // rows can never be selected.
                    if (AppHelper.isValidString(vehicleCode)) {
                        if (!checkBox.isChecked()) {
                            checkBox.setChecked(true);
                            if (!selectedVehicleNames.contains(vehicleCode)) {
                                addCheckedVehicle(vehicleCode);
                            }

                        } else {
                            checkBox.setChecked(false);
                            if (selectedVehicleNames.contains(vehicleCode)) {
                                if (selectedVehicleNames != null && selectedVehicleNames.size() > 0) {
                                    for (int i = 0; i < selectedVehicleNames.size(); i++) {
                                        if (selectedVehicleNames.get(i).equalsIgnoreCase(vehicleCode)) {
                                            selectedVehicleNames.remove(i);
                                        }
                                    }
                                }
                            } else {
                                addCheckedVehicle(vehicleCode);
                            }
                        }

                        // The vehicle badge equals the number of selected codes.
                        filterCounts.put(categoryNames[2], selectedVehicleNames.size());
                        categoryAdapter.notifyDataSetChanged();
                    }


                }
            });

            l.setEnabled(true);


            return view;

        }
    }

    /**
     * This class contain the functionality of department adapter.
     */
    class DepartmentListAdapter extends BaseAdapter {

        List<DepartmentItem> departments;

        /**
         * Called when the department Items load in DepartmentListAdapter.
         *
         * @param list The List of DepartmentItem which contain the different type of Departmentss.
         */
        DepartmentListAdapter(final List<DepartmentItem> list) {
            this.departments = list;
        }

        /**
         * Get the number of departments in the list.
         *
         * @return The total number of Department List in Department.
         */
        @Override
        public int getCount() {
            return departments.size();
        }

        /**
         * Get the data item associated with the specified position in the data
         * set.
         *
         * @param position Position of the item whose data we want within the adapter's
         *                 data set.
         * @return The data at the specified position.
         */
        @Override
        public Object getItem(final int position) {
            return null;
        }

        /**
         * Get the row id associated with the specified position in the list.
         *
         * @param position The position of the item within the adapter's data set whose
         *                 row id we want.
         * @return The id of the item at the specified position.
         */
        @Override
        public long getItemId(final int position) {
            return position;
        }

        /**
         * Get a View that displays the data at the specified position in the
         * data set.
         *
         * @param position    The position of the item within the adapter's data set of the
         *                    item whose view we want.
         * @param convertView The old view to reuse, if possible. Note: You should check
         *                    that this view is non-null and of an appropriate type before
         *                    using. If it is not possible to convert this view to display
         *                    the correct data, this method can create a new view.
         * @param parent      The parent that this view will eventually be attached to
         * @return The in flated View in the ListView by passing BaseAdapter.
         */
        @Override
        public View getView(final int position, final View convertView,
                            final ViewGroup parent) {
            View view = getLayoutInflater().inflate(
                    R.layout.leaderboard_filter_listitem, parent, false);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);

            // This listener does nothing. The department badge is updated only by the row click
            // below.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView,
                                             final boolean isChecked) {

                }
            });

            TextView textView = (TextView) view.findViewById(R.id.textview);
            textView.setText(departments.get(position).getDeptName());

            // The department selection is keyed by department id.
            final String deptId = departments.get(position).getDeptId();

            // The checkbox is restored from the static list because rows are always freshly
            // inflated.
            if (selectedDepartmentNames.contains(deptId)) {
                checkBox.setChecked(true);
            }

            RelativeLayout l = (RelativeLayout) view.findViewById(R.id.layout);

            l.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    if (!checkBox.isChecked()) {
                        checkBox.setChecked(true);
                        if (!selectedDepartmentNames.contains(deptId)) {
                            addCheckedDepartment(deptId);
                        }

                    } else {
                        checkBox.setChecked(false);
                        if (selectedDepartmentNames.contains(deptId)) {
                            if (selectedDepartmentNames != null && selectedDepartmentNames.size() > 0) {
                                for (int i = 0; i < selectedDepartmentNames.size(); i++) {
                                    if (selectedDepartmentNames.get(i).equalsIgnoreCase(deptId)) {
                                        selectedDepartmentNames.remove(i);
                                    }
                                }
                            }
                        } else {
                            addCheckedDepartment(deptId);
                        }
                    }

                    // The department badge equals the number of selected department ids.
                    filterCounts.put(categoryNames[1], selectedDepartmentNames.size());
                    categoryAdapter.notifyDataSetChanged();
                }
            });

            return view;

        }
    }

    /**
     * This class contain the functionality of group adapter.
     */
    public class GroupListAdapter extends BaseAdapter {

        ArrayList<GroupItem> items;

        /**
         * Called when the group Items load in GroupListAdapter.
         *
         * @param groupItems The List of GroupItem which contain the different type of Groups.
         */
        GroupListAdapter(final ArrayList<GroupItem> groupItems) {
            this.items = groupItems;
        }

        /**
         * Get the number of groups in the list.
         *
         * @return The total number of Group List in Group.
         */
        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Get the data item associated with the specified position in the data
         * set.
         *
         * @param position Position of the item whose data we want within the adapter's
         *                 data set.
         * @return The data at the specified position.
         */
        @Override
        public Object getItem(final int position) {
            return null;
        }

        /**
         * Get the row id associated with the specified position in the list.
         *
         * @param position The position of the item within the adapter's data set whose
         *                 row id we want.
         * @return The id of the item at the specified position.
         */
        @Override
        public long getItemId(final int position) {
            return position;
        }

        /**
         * Get a View that displays the data at the specified position in the
         * data set.
         *
         * @param position    The position of the item within the adapter's data set of the
         *                    item whose view we want.
         * @param convertView The old view to reuse, if possible. Note: You should check
         *                    that this view is non-null and of an appropriate type before
         *                    using. If it is not possible to convert this view to display
         *                    the correct data, this method can create a new view.
         * @param parent      The parent that this view will eventually be attached to
         * @return The in flated View in the ListView by passing BaseAdapter.
         */
        @Override
        public View getView(final int position, final View convertView,
                            final ViewGroup parent) {

            View view = getLayoutInflater().inflate(
                    R.layout.leaderboard_filter_listitem, parent, false);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);

            TextView textView = (TextView) view.findViewById(R.id.textview);
            textView.setText(items.get(position).getGroupName());


            final String groupId = items.get(position).getGroupId();

            // Only one group id is stored, so at most one row matches, and the match ignores case.
            if (MlearningApplication.instance.getPreference("GroupChecked").equalsIgnoreCase(groupId)) {
                checkBox.setChecked(true);
            }
            textView.setTag(groupId);
            checkBox.setTag(groupId);


            RelativeLayout l = (RelativeLayout) view.findViewById(R.id.layout);

            // This listener is attached after the restore above, so binding a row never writes
            // "GroupChecked". The setChecked calls from the row click do trigger it.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(final CompoundButton buttonView,
                                             final boolean isChecked) {
                    if (isChecked) {
                        // setChecked with the state the box already has does not fire the listener
                        // again, so this call does not recurse.
                        checkBox.setChecked(true);
                        MlearningApplication.instance.setPreference("GroupChecked", groupId);
                    } else {
                        checkBox.setChecked(false);
                        MlearningApplication.instance.setPreference("GroupChecked", "");
                    }
                    // refresh the group list
                    notifyDataSetChanged();
                }
            });

            l.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // The setChecked call has already stored the group through the listener. This
                    // branch adds the 0 or 1 badge for the group category.
                    if (!checkBox.isChecked()) {
                        checkBox.setChecked(true);
                        MlearningApplication.instance.setPreference("GroupChecked", groupId);
                        filterCounts.put(categoryNames[3],
                                1);
                        categoryAdapter.notifyDataSetChanged();
                    } else {
                        checkBox.setChecked(false);
                        MlearningApplication.instance.setPreference("GroupChecked", "");
                        filterCounts.put(categoryNames[3],
                                0);
                        categoryAdapter.notifyDataSetChanged();
                    }
                    // Redraws the group rows so only the stored group stays checked.
                    notifyDataSetChanged();
                }
            });

            l.setEnabled(true);

            return view;

        }
    }
}
