/*
 * Shows LMS events of one EventType in an expandable list, with one group per event. loadEvents
 * always reads the events stored locally under the type's content URI on a background task. When
 * there is no search name and a network is available, it also fetches them from the type's API URL
 * through Retrofit. A successful response replaces events, is saved back under the same URI in the
 * background, and is shown. events, eventListsById and eventAdapter are shared by the callbacks,
 * both tasks and showEvents, which rebuilds them.
 */
package com.telvero.ml.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.adapters.LmsEventAdapter;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.fragments2.BaseFragment;
import com.telvero.ml.pojo.lmsdata.EventHeader;
import com.telvero.ml.pojo.lmsdata.EventType;
import com.telvero.ml.pojo.lmsevent.EventList;
import com.telvero.ml.pojo.lmsevent.LMSEventPojo;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.retrofit.ApiUrls;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utils.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class EventsFragment extends BaseFragment {
    private ExpandableListView eventList;
    /**
     * Set by the scroll listener; it is true only while the first row is the first visible one and
     * its top edge sits at 0.
     */
    private boolean isAtTop;
    private Activity activity;
    private Bundle savedArgs;
    private Uri contentUri;
    private EventType eventType;
    private String searchName;
    /**
     * Replaced wholesale by the local load task and by a successful network response; whichever
     * finishes last is what showEvents draws.
     */
    private List<EventList> events;
    private LmsEventAdapter eventAdapter;
    /**
     * Raw map from event id to a one-element list holding that event. It is rebuilt in showEvents
     * and read by the group click listener.
     */
    private HashMap eventListsById;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle bundle) {

        View view = inflator.inflate(R.layout.lms_calendar_activity, container, false);

        savedArgs = getArguments();
        // If event_type is absent it is null, which matches no branch, so both the content URI and
        // the API URL fall back to the all-events choice.
        eventType = (EventType) savedArgs.getSerializable("event_type");

        // A non-empty search name filters the local read and turns off the network fetch in
        // loadEvents.
        searchName = savedArgs.getString("SEARCH_NAME", "");

        contentUri = contentUriForType();

        eventList = (ExpandableListView) view.findViewById(R.id.event_layout);


        // These parts of the shared calendar layout are hidden, leaving only the event list.
        view.findViewById(R.id.date_view).setVisibility(View.GONE);

        view.findViewById(R.id.week_parent).setVisibility(View.GONE);

        view.findViewById(R.id.toolbar).setVisibility(View.GONE);

        loadEvents();

        eventList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The flag is reset first, so the early return leaves it false when the list has
                // no children.
                isAtTop = false;
                if (eventList == null || eventList.getChildCount() <= 0)
                    return;
                boolean firstItemVisible = firstVisibleItem == 0;
                boolean topOfFirstItemVisible = eventList.getChildAt(0).getTop() == 0;
                isAtTop = firstItemVisible && topOfFirstItemVisible;
            }

        });

        eventList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // The header's event id finds its one-element list, and only the first event's URL
                // is opened. If nothing is found, nothing happens. Returning true stops the group
                // from expanding.
                EventHeader header = (EventHeader) eventAdapter.getGroup(groupPosition);
                ArrayList<EventList> eventList = (ArrayList<EventList>) eventListsById.get(header.getEventId());
                if (eventList != null && eventList.size() > 0) {

                    AppHelper.openEventDetails(activity, eventList.get(0).getUrl());
                }

                return true;
            }
        });

        return view;
    }


    @Override
    public void onResume() {

        super.onResume();


    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    /**
     * The local read always starts. The network check is repeated inside fetchEvents because that
     * method is public and can be called on its own.
     */
    private void loadEvents() {

        startLoading();
        if (searchName.equals("")) {
            if (AppHelper.isNetworkAvailable(activity)) {

                fetchEvents();
            }
        }

    }

    public void fetchEvents() {


        try {

            if (AppHelper.isNetworkAvailable(activity)) {
                // check if already local data is there or not
                boolean hasEvents = hasLocalEvents();

                if (!hasEvents) {
                    AppPreferences.showProgressDialog(activity, "");
                }

                ApiInterface apiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);

                Call<LMSEventPojo> call = apiInterface.getLMSEvents(apiUrlForType());

                call.clone().enqueue(new Callback<LMSEventPojo>() {
                    @Override
                    public void onResponse(Call<LMSEventPojo> call, Response<LMSEventPojo> response) {

                        AppPreferences.hideProgressDialog(activity);

                        if (response != null && response.isSuccessful()) {

                            LMSEventPojo eventResponse = response.body();

                            // A successful response with a null body leaves events empty, so
                            // showEvents hides the list. An unsuccessful response leaves the
                            // previous events in place.
                            events = new ArrayList<>();

                            if (eventResponse != null) {
                                events.addAll(eventResponse.getEventList());
                                // Saving runs in the background while showEvents renders at once
                                // from the in-memory list.
                                new SaveEventsTask().execute(events);
                            }

                            showEvents();

                        }

                    }

                    @Override
                    public void onFailure(Call<LMSEventPojo> call, Throwable t) {

                        // On failure the events are reloaded from the local store, so the list
                        // shows the stored data.
                        startLoading();
                        AppPreferences.hideProgressDialog(activity);
                    }
                });


            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Builds one header per event and maps each id to a list holding that single event. If two
     * events share an id, both headers remain but the map keeps only the later event. A null or
     * empty events list hides the list view.
     */
    private void showEvents() {

        if (events != null && events.size() > 0) {

            int size = events.size();
            eventList.setVisibility(View.VISIBLE);

            eventListsById = new HashMap();
            ArrayList<EventHeader> eventHeaderList = new ArrayList<>();

            for (int i = 0; i < size; i++) {

                ArrayList eventList = new ArrayList();

                EventList objEvent = events.get(i);

                EventHeader eventHeader = new EventHeader();
                eventHeader.setEventId(objEvent.getId());
                eventHeader.setEventName(objEvent.getEventTitle());
                eventHeader.setEventDesc(objEvent.getTrainingProgram());
                eventHeader.setUserInfo(objEvent.getUserInfo());
                eventHeader.setEventStartDate(objEvent.getEventStartDate());
                eventHeaderList.add(eventHeader);

                eventList.add(objEvent);

                eventListsById.put(objEvent.getId(), eventList);
            }

            eventAdapter = new LmsEventAdapter(activity, eventHeaderList, eventListsById, false);
            eventList.setGroupIndicator(null);
            eventList.setAdapter(eventAdapter);
        } else {
            eventList.setVisibility(View.GONE);
        }

    }

    private void startLoading() {
        new LocalEventsTask().execute();
    }

    /**
     * Reads the stored events for contentUri, filtered by searchName, off the main thread.
     * onPostExecute then calls showEvents on the main thread.
     */
    public class LocalEventsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            events = new ArrayList<>();

            events = LocalContentStore.readEvents(activity, contentUri, "-1", searchName);

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            onEventsLoaded(result);
        }

        protected void onEventsLoaded(Void result) {
            showEvents();
        }
    }

    /**
     * Maps each event type to its content URI; any other value, including null, gets the
     * all-events URI.
     */
    private Uri contentUriForType() {
        if (eventType == EventType.COMPLETED) {
            return PalmLeafContentProvider.completedEventUri;

        } else if (eventType == EventType.MISSED) {
            return PalmLeafContentProvider.missedEventUri;

        } else if (eventType == EventType.TRENDING) {
            return PalmLeafContentProvider.trendingEventUri;
        } else if (eventType == EventType.RELEVANT) {
            return PalmLeafContentProvider.relevantEventUri;
        } else {
            return PalmLeafContentProvider.allEventUri;
        }
    }

    /**
     * Writes the first list passed to execute into the store under contentUri, the same URI that
     * LocalEventsTask reads from.
     */
    public class SaveEventsTask extends AsyncTask<List<EventList>, Void, Void> {
        protected Void saveEvents(List<EventList>... eventLists) {
            List<EventList> events = eventLists[0];
            if (eventLists != null) {
                LocalContentStore.saveEvents(activity, events, contentUri);
            }
            return null;
        }

        @Override
        protected Void doInBackground(List<EventList>... eventLists) {
            return saveEvents(eventLists);

        }
    }

    /**
     * Uses the same type branches as contentUriForType, so fetched events are saved under the URI
     * that matches their source URL.
     */
    public String apiUrlForType() {

        if (eventType == EventType.COMPLETED) {
            return ApiUrls.getInstance().lmsCompletedUrl;
        } else if (eventType == EventType.MISSED) {
            return ApiUrls.getInstance().lmsMissedUrl;
        } else if (eventType == EventType.TRENDING) {
            return ApiUrls.getInstance().lmsTrendingUrl;
        } else if (eventType == EventType.RELEVANT) {
            return ApiUrls.getInstance().lmsRelevantUrl;
        } else {
            return ApiUrls.getInstance().eventV2Url;
        }
    }

    /**
     * Queries every row under contentUri and reports true when there is at least one row.
     */
    private boolean hasLocalEvents() {
        ContentResolver contentResolver = activity.getContentResolver();
        Cursor cursor = contentResolver.query(contentUri, null, null, null, null);
        return cursor.getCount() > 0;
    }

}
