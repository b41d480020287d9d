/*
 * Shows a two-pane filter screen: the left list holds two categories (method and topic) and the
 * right list holds checkable items for the chosen category, read from the course database. The
 * checked codes live in two static lists that this screen and the results screen share. The
 * results screen resets them by calling the static add methods with null. Tapping a row toggles
 * its checkbox, updates the matching static list and refreshes the count badge beside that
 * category. The apply bar sends both lists and the total filter count to the filtered-courses
 * screen, and the toolbar action clears every selection. When the screen is opened with a
 * has_filter extra, the lists carried in the intent replace the static ones before the badges are
 * filled.
 */
package com.telvero.ml.activities;

import android.app.Activity;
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
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.ExploreDetailsPojo;
import com.telvero.ml.pojo.explore.Topic;
import com.telvero.ml.pojo.explore.Vehicle;
import com.telvero.ml.utils.CourseDatabase;
import com.telvero.ml.view.MCTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class ExploreCoursesFilterActivity extends BaseActivity {
    /**
     * Static, so the selection outlives one instance of this screen and can be reset from the
     * results screen. Passing null to addCheckedMethod swaps in a new empty list rather than
     * clearing this one.
     */
    private static ArrayList<String> checkedMethods = new ArrayList<>();
    private static ArrayList<String> checkedTopics = new ArrayList<>();
    /**
     * Maps each category label to its number of checked codes. Labels keep insertion order, so
     * index 0 is the method count and index 1 the topic count, and CategoryAdapter looks counts up
     * by label.
     */
    private LinkedHashMap<String, Integer> selectionCounts;
    private CategoryAdapter categoryAdapter;
    /**
     * The adapter now shown in the right-hand list, either a VehicleAdapter or a TopicAdapter. The
     * clear action tests its type to rebuild the same kind.
     */
    private BaseAdapter adapter;
    /**
     * Index of the highlighted category row: 0 is method and 1 is topic.
     */
    private int selectedCategory = 0;
    private ListView slideMenuList;
    private ListView dataList;
    private TextView noDataView;
    private List<Vehicle> vehicles = new ArrayList<>();
    private List<Topic> topics = new ArrayList<>();
    /**
     * Its positions match those used by CategoryAdapter and by the badge updates in the two item
     * adapters.
     */
    private String[] categoryLabels;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The labels must exist before selectionCounts and CategoryAdapter are built, because both
        // key on them.
        categoryLabels = new String[]{getString(R.string.method), getString(R.string.topic)};
        setContentView(R.layout.leaderboard_filter);
        // activity must be set before loadData, which uses it to reach the application context for
        // the database.
        activity = this;
        initViews();
        // If a database read throws, vehicles and topics keep whatever they held before the
        // failure.
        loadData();

        selectionCounts = new LinkedHashMap<>();

        // Each label starts at zero so CategoryAdapter finds a count for every row.
        for (String label : categoryLabels)
            selectionCounts.put(label, 0);

        Intent intent = getIntent();
        // Reopened from the results screen, the lists carried in the intent replace the static
        // ones, and each badge takes the size of its list.
        if (intent != null && intent.hasExtra("has_filter")) {
            checkedMethods = (ArrayList<String>) intent.getSerializableExtra("checkedMethodList");
            checkedTopics = (ArrayList<String>) intent.getSerializableExtra("checkedTopicList");

            selectionCounts.put(categoryLabels[0], checkedMethods.size());
            selectionCounts.put(categoryLabels[1], checkedTopics.size());
        }
        categoryAdapter = new CategoryAdapter(selectionCounts);
        slideMenuList.setAdapter(categoryAdapter);
        // The method category shows first, to match selectedCategory 0. With no vehicles, the
        // adapter gets an empty list and the pane shows no rows.
        if (vehicles != null && vehicles.size() > 0) {
            adapter = new VehicleAdapter(vehicles);
            dataList.setAdapter(adapter);
        } else {
            List response = new ArrayList<>();
            ExploreDetailsPojo exploreDetailsPojo = new ExploreDetailsPojo();
            exploreDetailsPojo.setExplore_name(getString(R.string.no_course));
            adapter = new VehicleAdapter(response);
            dataList.setAdapter(adapter);
        }
    }

    private void initViews() {
        slideMenuList = findViewById(R.id.listview_slidemenu);
        dataList = findViewById(R.id.listview_data);
        noDataView = findViewById(R.id.listview_nodata);
        AppBarLayout layout = findViewById(R.id.apply_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        // The apply bar and the toolbar action share FilterClickListener, which tells them apart
        // by view id.
        layout.setOnClickListener(new FilterClickListener());
    }

    private void setupToolbar(Toolbar toolbar) {
        ImageView backbtn = toolbar.findViewById(R.id.backBtn);
        MCTextView clearTv = toolbar.findViewById(R.id.toolbar_action);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving by the toolbar back button drops the selection by swapping in new empty
                // static lists.
                addCheckedMethod(null);
                addCheckedTopic(null);
                finish();
            }
        });

        clearTv.setOnClickListener(new FilterClickListener());
    }

    @Override
    public void onBackPressed() {
        // The system back press discards both selections in the same way as the toolbar back
        // button.
        super.onBackPressed();
        addCheckedMethod(null);
        addCheckedTopic(null);
        finish();
    }

    /**
     * Appends with no duplicate check, so callers test contains first. A null code replaces the
     * list with a new empty one instead of clearing it.
     */
    public static void addCheckedMethod(String code) {
        if (code == null) {
            checkedMethods = new ArrayList<>();
        } else {
            checkedMethods.add(code);
        }
    }

    /**
     * Follows the same rules as addCheckedMethod, for topic codes.
     */
    public static void addCheckedTopic(String code) {
        if (code == null) {
            checkedTopics = new ArrayList<>();
        } else {
            checkedTopics.add(code);
        }
    }

    private static ArrayList<String> getCheckedMethods() {
        return checkedMethods;
    }

    private static ArrayList<String> getCheckedTopics() {
        return checkedTopics;
    }

    /**
     * Adds one for a non-empty GroupChecked preference, plus every checked method and topic code.
     * For example, a set group, two methods and one topic give 4. The apply action needs a total
     * above zero.
     */
    public int getFilterCount() {
        int totFilters = 0;
        if (!MlearningApplication.instance.getPreference("GroupChecked").equals(""))
            totFilters++;
        totFilters += getCheckedMethods().size();
        totFilters += getCheckedTopics().size();
        return totFilters;
    }

    /**
     * The left-hand list of category labels, each with a badge counting its checked codes.
     * Clicking a row swaps the adapter in the right-hand list.
     */
    private class CategoryAdapter extends BaseAdapter {
        LinkedHashMap<String, Integer> counts;

        CategoryAdapter(LinkedHashMap<String, Integer> counts) {
            this.counts = counts;
        }

        @Override
        public int getCount() {
            return counts.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // The count is read by label, so counts must hold an entry for every label; onCreate
            // ensures this before the zero test unboxes it.
            Integer count = counts.get(categoryLabels[position]);
            // Each call inflates a fresh row instead of reusing view, so colors and listeners are
            // set anew on every bind.
            View v = activity.getLayoutInflater().inflate(R.layout.spinner_list_item, parent, false);
            TextView tv = v.findViewById(R.id.textview);
            TextView countTv = v.findViewById(R.id.sno_tv);
            RelativeLayout layout = v.findViewById(R.id.listrow);
            // The selected row gets the white_two background and the others get pale_grey. The
            // text color is the same in both cases.
            if (selectedCategory == position) {
                layout.setBackgroundResource(R.color.white_two);
                tv.setTextColor(getResources().getColor(R.color.slate_grey_two));
            } else {
                layout.setBackgroundResource(R.color.pale_grey);
                tv.setTextColor(getResources().getColor(R.color.slate_grey_two));
            }
            // A zero count hides the badge. For example, three checked methods show "3" beside the
            // method label.
            if (count == 0) {
                countTv.setVisibility(View.GONE);
            } else {
                countTv.setVisibility(View.VISIBLE);
                countTv.setText(count.toString());
            }
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is stored before the refresh at the end, so getView repaints
                    // the highlight on the clicked row.
                    selectedCategory = position;
                    if (position == 0) {
                        slideMenuList.setItemChecked(position, true);
                        // Each click builds a new VehicleAdapter over the same list. Its rows read
                        // their checked state from the static list, so earlier choices stay
                        // ticked.
                        if (vehicles != null && vehicles.size() > 0) {
                            adapter = new VehicleAdapter(vehicles);
                            dataList.setAdapter(adapter);
                            noDataView.setVisibility(View.GONE);
                            dataList.setVisibility(View.VISIBLE);
                        } else {
                            List response = new ArrayList<>();
                            ExploreDetailsPojo exploreDetailsPojo = new ExploreDetailsPojo();
                            exploreDetailsPojo.setExplore_name(getString(R.string.no_course));
                            adapter = new VehicleAdapter(response);
                            dataList.setAdapter(adapter);
                        }
                    } else if (position == 1) {
                        slideMenuList.setItemChecked(position, true);
                        // Topics are handled like vehicles, with a TopicAdapter bound to the
                        // topics list.
                        if (topics != null && topics.size() > 0) {
                            adapter = new TopicAdapter(topics);
                            dataList.setAdapter(adapter);
                            noDataView.setVisibility(View.GONE);
                            dataList.setVisibility(View.VISIBLE);
                        } else {
                            List response = new ArrayList<>();
                            ExploreDetailsPojo exploreDetailsPojo = new ExploreDetailsPojo();
                            exploreDetailsPojo.setExplore_name(getString(R.string.no_dept));
                            adapter = new TopicAdapter(response);
                            dataList.setAdapter(adapter);
                        }
                    }

                    // Repaints the category rows so the highlight moves to the clicked one.
                    categoryAdapter.notifyDataSetChanged();
                }
            });
            tv.setText(categoryLabels[position]);
            return v;
        }
    }

    /**
     * Rows for the method category, one per vehicle, each with a checkbox whose starting state
     * comes from the static method list.
     */
    private class VehicleAdapter extends BaseAdapter {
        List<Vehicle> vehicles;

        VehicleAdapter(List<Vehicle> vehicles) {
            this.vehicles = vehicles;
        }

        @Override
        public int getCount() {
            return this.vehicles.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            final Vehicle vehicle = this.vehicles.get(i);

            View v = activity.getLayoutInflater().inflate(R.layout.leaderboard_filter_listitem, parent, false);
            final CheckBox checkbox = v.findViewById(R.id.check);

            TextView textView = v.findViewById(R.id.textview);
            textView.setText(vehicle.getName());
            final String code = vehicle.getCode();

            // Rows are inflated fresh, so the ticked state is restored from the static list on
            // every bind.
            if (getCheckedMethods().contains(code)) {
                checkbox.setChecked(true);
            }

            RelativeLayout layout = v.findViewById(R.id.layout);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggling happens on the row click, not on the checkbox itself. Ticking adds
                    // the code once, and unticking removes entries that match it, comparing
                    // without case.
                    if (checkbox.isChecked() == false) {
                        checkbox.setChecked(true);
                        if (!getCheckedMethods().contains(code)) {
                            addCheckedMethod(code);
                        }
                    } else {
                        checkbox.setChecked(false);
                        if (getCheckedMethods().contains(code)) {
                            if (getCheckedMethods() != null && getCheckedMethods().size() > 0) {
                                for (int i = 0; i < getCheckedMethods().size(); i++) {
                                    String codeInCheckedList = getCheckedMethods().get(i);
                                    if (codeInCheckedList.equalsIgnoreCase(code)) {
                                        getCheckedMethods().remove(i);
                                    }
                                }
                            }
                        } else {
                            addCheckedMethod(code);
                        }
                    }
                    // The method badge is recomputed from the list size after each change, not
                    // counted up or down.
                    selectionCounts.put(categoryLabels[0], getCheckedMethods().size());
                    categoryAdapter.notifyDataSetChanged();
                }
            });

            // The listener is attached after the initial setChecked, so binding a row does not
            // fire it. The setChecked calls in the click handler do fire it.
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    selectionCounts.put(categoryLabels[0], getCheckedMethods().size());
                    categoryAdapter.notifyDataSetChanged();
                }
            });
            return v;
        }
    }

    /**
     * Works like VehicleAdapter, but for topics: it reads and writes the static topic list and
     * updates the badge at index 1.
     */
    private class TopicAdapter extends BaseAdapter {
        List<Topic> topics;

        TopicAdapter(List<Topic> topics) {
            this.topics = topics;
        }

        @Override
        public int getCount() {
            return this.topics.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            final Topic topic = this.topics.get(i);

            View v = activity.getLayoutInflater().inflate(R.layout.leaderboard_filter_listitem, parent, false);
            final CheckBox checkbox = v.findViewById(R.id.check);
            // The listener is empty, so only the row click below updates the topic badge.
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                }
            });

            TextView textView = v.findViewById(R.id.textview);
            textView.setText(topic.getName());
            final String code = topic.getCode();

            // Restores the ticked state from the static topic list on every bind.
            if (getCheckedTopics().contains(code)) {
                checkbox.setChecked(true);
            }

            RelativeLayout layout = v.findViewById(R.id.layout);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkbox.isChecked() == false) {
                        checkbox.setChecked(true);
                        if (!getCheckedTopics().contains(code)) {
                            addCheckedTopic(code);
                        }
                    } else {
                        checkbox.setChecked(false);
                        if (getCheckedTopics().contains(code)) {
                            if (getCheckedTopics() != null && getCheckedTopics().size() > 0) {
                                for (int i = 0; i < getCheckedTopics().size(); i++) {
                                    String codeInCheckedList = getCheckedTopics().get(i);
                                    if (codeInCheckedList.equalsIgnoreCase(code)) {
                                        getCheckedTopics().remove(i);
                                    }
                                }
                            }
                        } else {
                            addCheckedTopic(code);
                        }
                    }
                    // The topic badge takes the size of the topic list after the click.
                    selectionCounts.put(categoryLabels[1], getCheckedTopics().size());
                    categoryAdapter.notifyDataSetChanged();
                }
            });
            return v;
        }
    }

    /**
     * Handles both the apply bar and the toolbar clear action, chosen by the clicked view's id.
     */
    private class FilterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.apply_layout:
                    // Applying needs a network connection and at least one filter. Without them it
                    // shows an error dialog or a toast and stays on this screen.
                    if (AppHelper.isNetworkAvailable(activity)) {
                        if (getFilterCount() > 0) {
                            if (activity != null) {
                                Intent intent = new Intent(getApplicationContext(), ExploreCoursesFilteredCoursesActivity.class);
                                Bundle bundle = new Bundle();
                                // Uses the same keys that the results screen reads, and passes the
                                // total as no_filter for its badge.
                                bundle.putSerializable("checkedMethodList", getCheckedMethods());
                                bundle.putSerializable("checkedTopicList", getCheckedTopics());
                                intent.putExtra("no_filter", getFilterCount());
                                intent.putExtra("from_activity", "Filter");
                                intent.putExtras(bundle);
                                startActivity(intent);
                                // Finishing here means that coming back goes through the results
                                // screen's floating button, which reopens this screen with
                                // has_filter.
                                finish();
                            }
                        } else {
                            Toast.makeText(activity, getString(R.string.no_filter_chosen), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        AppHelper.showErrorDialog(activity, activity.getString(R.string.internet_connect_error));
                    }
                    break;
                case R.id.toolbar_action:
                    // Clearing swaps in new empty static lists, then rebuilds whichever adapter is
                    // showing so every checkbox is drawn unticked.
                    addCheckedMethod(null);
                    addCheckedTopic(null);
                    if (adapter instanceof VehicleAdapter) {
                        adapter = new VehicleAdapter(vehicles);
                        dataList.setAdapter(adapter);
                    }
                    if (adapter instanceof TopicAdapter) {
                        adapter = new TopicAdapter(topics);
                        dataList.setAdapter(adapter);
                    }

                    // Resets both badges to zero. The GroupChecked preference is left as it is, so
                    // getFilterCount can still count it.
                    for (String label : categoryLabels) {
                        selectionCounts.put(label, 0);
                    }
                    categoryAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }


    /**
     * Topics are assigned before vehicles, so a failure reading vehicles still leaves topics
     * loaded.
     */
    private void loadData() {
        // activity must already be set, which onCreate does before calling this method.
        CourseDatabase queryHelper = new CourseDatabase(activity.getApplicationContext());
        try {
            queryHelper.openWritableDatabase();
            topics = queryHelper.getTopics();
            vehicles = swapVehicles(queryHelper.getVehicles());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            // The transaction is finished even when a read throws.
            queryHelper.finishTransaction();
        }
    }

    // Exchanges the fifth and sixth vehicles in the list.
    private ArrayList<Vehicle> swapVehicles(ArrayList<Vehicle> data) {
        // Needs at least six vehicles. With fewer, the list is returned in its original order.
        if (data.size() > 5) {
            Collections.swap(data, 4, 5);
        }
        return data;
    }
}
