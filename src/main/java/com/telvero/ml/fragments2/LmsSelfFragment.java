/*
 * Shows a learner's LMS summary and their completed and missed events in an ExpandableListView.
 * There are two modes. With no "emp_code" argument, it shows cached data first, then fetches from
 * the network and saves the response back. With a non-empty code, it fetches only from the
 * network, adds the code as an ecode query parameter and saves nothing. buildEventList flattens
 * the summary and both event lists into allEvents, using ids -1, -2 and -3 for the summary row and
 * the two section headers. showEvents then turns each entry into its own group and records it in
 * headerEvents for the click handler. Context, activity and application are shared static fields.
 */
package com.telvero.ml.fragments2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.adapters.LmsEventAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.pojo.lmsdata.EventHeader;
import com.telvero.ml.pojo.lmsdata.LMSSelfData;
import com.telvero.ml.pojo.lmsevent.EventList;
import com.telvero.ml.retrofit.ApiUrls;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utils.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LmsSelfFragment extends Fragment {
    private static Context context;
    private static Activity activity;
    /**
     * Passed as text, for example "4", as the limit argument when cached completed and missed
     * events are read.
     */
    public static int limit = 4;
    private static MlearningApplication app;
    public LMSSelfData selfData;
    private ExpandableListView listView;
    private LmsEventAdapter adapter;
    private HashMap<Integer, ArrayList<EventList>> eventMap = new HashMap<>();
    /**
     * Maps each row's id to a one-element list holding that row. It is rebuilt by showEvents, and
     * if two rows share an id the later one replaces the earlier.
     */
    private HashMap<Integer, ArrayList<EventList>> headerEvents = new HashMap<>();
    private List<EventList> allEvents = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private boolean atTop;
    private List<EventList> completedEvents;
    private List<EventList> missedEvents;
    private NestedScrollView scrollView;
    private boolean isForEmployee;
    private Bundle arguments;
    private String empCode;

    public LmsSelfFragment() {
    }

    /**
     * ctx must be an Activity whose application is MlearningApplication. The Bundle starts empty,
     * so without an added emp_code getString returns "" and the fragment runs in self mode.
     */
    public static LmsSelfFragment newInstance(Context ctx) {
        context = ctx;
        activity = (Activity) ctx;
        app = (MlearningApplication) activity.getApplication();
        Bundle args = new Bundle();
        LmsSelfFragment fragment = new LmsSelfFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LmsPageFragment parentFragment = (LmsPageFragment) getParentFragment();
        View view = inflater.inflate(R.layout.lms_self_fragment, null);

        bindViews(view);
        if (Build.VERSION.SDK_INT >= 21) {
            listView.setNestedScrollingEnabled(true);
        }
        arguments = getArguments();
        empCode = arguments.getString("emp_code", "");
        // Any non-empty code switches to employee mode.
        isForEmployee = !empCode.equals("") ? true : false;
        // Disabled for good here. The atTop value below is only exposed through isAtTop.
        refreshLayout.setEnabled(false);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Reset first, so an empty list counts as not at top. Otherwise top means row 0 is
                // first visible and its top edge is at 0 px.
                atTop = false;
                if (listView != null && listView.getChildCount() > 0) {
                    boolean firstScroll = (firstVisibleItem == 0);
                    boolean topChild = (listView.getChildAt(0).getTop() == 0);
                    atTop = firstScroll && topChild;
                }
            }
        });

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                // Finds the clicked group's row through its event id and opens that row's URL.
                // Returning true consumes the click, so groups never expand or collapse.
                EventHeader eventHeader = (EventHeader) adapter.getGroup(groupPosition);
                ArrayList<EventList> initEvents = headerEvents.get(eventHeader.getEventId());
                if (initEvents != null && initEvents.size() > 0) {
                    EventList eventList = initEvents.get(0);
                    AppHelper.openEventDetails(activity, eventList.getUrl());
                }

                return true;
            }
        });

        // Only the saved learning tab loads here. Any other tab waits for setUserVisibleHint; a
        // team member's screen (LMSTeamDetailsActivity) shows this fragment outside a pager.
        String selfId = AppPreferences.getLearningTabKey(activity);
        if (selfId.equals("lms_self_fragment") || isForEmployee) {
            loadContent();
        }

        return view;
    }

    public boolean isAtTop() {
        return atTop;
    }

    /**
     * Set only on the visibility path, so that path loads at most once per instance.
     */
    private boolean loaded;

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible && !loaded) {
            // Loads on first visibility only when this is not the saved learning tab, because
            // onCreateView already loaded the saved tab.
            if (!AppPreferences.getLearningTabKey(activity).equals("lms_self_fragment")) {
                loadContent();
                loaded = true;
            }
        }
    }

    private void bindViews(View view) {
        listView = (ExpandableListView) view.findViewById(R.id.completed_layout);
        scrollView = (NestedScrollView) view.findViewById(R.id.nested_scrollview);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefresh);
    }

    private void loadContent() {
        // Cached rows are written only in self mode, so employee mode goes straight to the network
        // and shows nothing when offline.
        if (isForEmployee) {
            boolean hasInternet = AppHelper.isNetworkAvailable(context.getApplicationContext());
            if (hasInternet) {
                fetchFromNetwork();
            }
        } else {
            // first load cached data for quick view
            loadLocalData();
            // check if connected to internet
            boolean hasInternet = AppHelper.isNetworkAvailable(context.getApplicationContext());
            if (hasInternet) {
                fetchFromNetwork();
            }
        }
    }

    public void fetchFromNetwork() {
        try {
            if (AppHelper.isNetworkAvailable(activity)) {
                // The progress dialog is shown only when the self table has no rows.
                if (!hasLocalData()) {
                    AppPreferences.showProgressDialog(activity, "");
                }

                ApiInterface apiService = RetrofitClient.createRetrofit().create(ApiInterface.class);
                String url = ApiUrls.getInstance().lmsPalmleafUrl;
                if (isForEmployee) {
                    // For example, empCode "E1" turns the URL into lmsPalmleafUrl + "?ecode=E1".
                    url = url + "?ecode=" + empCode;
                }
                Call<LMSSelfData> call = apiService.getLMSSelfData(url);
                call.clone().enqueue(new Callback<LMSSelfData>() {
                    @Override
                    public void onResponse(Call<LMSSelfData> call, Response<LMSSelfData> response) {
                        if (response != null && response.isSuccessful()) {
                            AppPreferences.hideProgressDialog(activity);
                            // The fields are reset before the body is read. A null body therefore
                            // leaves allEvents empty, and showEvents hides the list.
                            allEvents = new ArrayList<EventList>();
                            selfData = new LMSSelfData();
                            completedEvents = new ArrayList<EventList>();
                            missedEvents = new ArrayList<EventList>();

                            selfData = response.body();

                            if (selfData != null) {
                                completedEvents = selfData.getCompletedEvents();
                                missedEvents = selfData.getMissedEvents();

                                // Needs selfData to be non-null because it reads the summary
                                // values from it.
                                buildEventList();

                                // The summary, completed events and missed events are saved by
                                // three separate background tasks, and only in self mode.
                                if (!isForEmployee) {
                                    SaveSelfDataTask saveSelfDataTask = new SaveSelfDataTask();
                                    saveSelfDataTask.execute(selfData);
                                    SaveCompletedTask completedTask = new SaveCompletedTask();
                                    completedTask.execute(completedEvents);
                                    SaveMissedTask missedTask = new SaveMissedTask();
                                    missedTask.execute(missedEvents);
                                }
                            }
                            showEvents();
                        } else {
                            AppPreferences.hideProgressDialog(activity);
                        }
                    }

                    @Override
                    public void onFailure(Call<LMSSelfData> call, Throwable t) {
                        // A failed request falls back to the cached data.
                        loadLocalData();
                        AppPreferences.hideProgressDialog(activity);
                    }
                });
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Appends to allEvents, so both callers replace it with a new list first. The summary row
     * joins credit point, credit hour, missed count, persons completed and completed count with
     * '$'; for example 12, 3, 1, 40 and 7 give "12$3$1$40$7". The -2 and -3 header rows are added
     * only before a non-empty section.
     */
    private void buildEventList() {
        EventList user = new EventList();
        String userInfo = selfData.getCreditPoint() + "$" + selfData.getCreditHour() + "$" + selfData.getMissedCount()
                + "$" + selfData.getPersonCompleted() + "$" + selfData.getCompletedCount();
        user.setUserInfo(userInfo);
        user.setId(-1);
        allEvents.add(user);

        if (completedEvents != null && completedEvents.size() > 0) {
            EventList completedHeader = new EventList();
            completedHeader.setId(-2);
            allEvents.add(completedHeader);
            allEvents.addAll(completedEvents);
        }

        if (missedEvents != null && missedEvents.size() > 0) {
            EventList missedHeader = new EventList();
            missedHeader.setId(-3);
            allEvents.add(missedHeader);
            allEvents.addAll(missedEvents);
        }
    }

    private void showEvents() {
        // Each entry becomes its own group with its own one-row child list. A new adapter is built
        // on every call, and setGroupIndicator(null) removes the expand arrow.
        if (allEvents != null && allEvents.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            headerEvents = new HashMap<>();
            ArrayList<EventHeader> eventHeaders = new ArrayList<>();
            for (int i = 0; i < allEvents.size(); i++) {
                ArrayList<EventList> initEvents = new ArrayList<>();
                EventList object = allEvents.get(i);

                EventHeader eventHeader = new EventHeader();
                eventHeader.setEventId(object.getId());
                eventHeader.setEventName(object.getEventTitle());
                eventHeader.setEventDesc(object.getTrainingProgram());
                eventHeader.setUserInfo(object.getUserInfo());
                eventHeaders.add(eventHeader);
                initEvents.add(object);
                headerEvents.put(object.getId(), initEvents);
            }
            adapter = new LmsEventAdapter(activity, eventHeaders, headerEvents, false);
            listView.setGroupIndicator(null);
            listView.setAdapter(adapter);
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        // Only the context is refreshed here. The activity and application keep the values from
        // newInstance.
        this.context = context;
        super.onAttach(context);
    }

    private void loadLocalData() {
        LoadSelfDataTask task = new LoadSelfDataTask();
        task.execute();
    }

    /**
     * True when the query on the self table returns at least one row.
     */
    private boolean hasLocalData() {
        ContentResolver cResolver = activity.getContentResolver();
        Cursor cursor = cResolver.query(PalmLeafContentProvider.selfUri, null, null, null, null);
        if (cursor.getCount() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Reads the cache and builds the flat list on a background thread. Because it touches views,
     * showEvents runs in onPostExecute on the main thread.
     */
    public class LoadSelfDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            loadFromDb(voids);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onLoaded(aVoid);
        }

        protected Void loadFromDb(Void... params) {
            allEvents = new ArrayList<EventList>();
            selfData = new LMSSelfData();
            completedEvents = new ArrayList<EventList>();
            missedEvents = new ArrayList<EventList>();

            // The cached completed and missed lists are each read with the limit value and an
            // empty last argument.
            selfData = LocalContentStore.readSelfData(activity, PalmLeafContentProvider.selfUri);

            completedEvents = LocalContentStore.readEvents(activity, PalmLeafContentProvider.completedEventUri, limit + "", "");

            missedEvents = LocalContentStore.readEvents(activity, PalmLeafContentProvider.missedEventUri, limit + "", "");
            buildEventList();
            return null;
        }

        protected void onLoaded(Void voids) {
            super.onPostExecute(voids);
            showEvents();
        }
    }

    /**
     * Writes the first argument to the self table off the main thread.
     */
    public class SaveSelfDataTask extends AsyncTask<LMSSelfData, Void, Void> {

        @Override
        protected Void doInBackground(LMSSelfData... params) {
            saveSelfData(params);
            return null;
        }

        protected Void saveSelfData(LMSSelfData... params) {
            LMSSelfData selfData = params[0];
            if (params != null) {
                LocalContentStore.saveSelfData(activity, selfData, PalmLeafContentProvider.selfUri);
            }

            return null;
        }
    }

    /**
     * Writes the completed event list to its own table off the main thread.
     */
    public class SaveCompletedTask extends AsyncTask<List<EventList>, Void, Void> {

        @Override
        protected Void doInBackground(List<EventList>[] params) {
            saveEvents(params);
            return null;
        }

        protected Void saveEvents(List<EventList>... params) {
            List<EventList> completedEvents = params[0];

            if (params != null) {
                LocalContentStore.saveEvents(activity, completedEvents, PalmLeafContentProvider.completedEventUri);
            }

            return null;
        }
    }

    /**
     * Writes the missed event list to its own table off the main thread.
     */
    public class SaveMissedTask extends AsyncTask<List<EventList>, Void, Void> {

        @Override
        protected Void doInBackground(List<EventList>[] params) {
            saveEvents(params);
            return null;
        }

        protected Void saveEvents(List<EventList>... params) {
            List<EventList> mappedEvents = params[0];

            if (params != null) {
                LocalContentStore.saveEvents(activity, mappedEvents, PalmLeafContentProvider.missedEventUri);
            }

            return null;
        }
    }

}
