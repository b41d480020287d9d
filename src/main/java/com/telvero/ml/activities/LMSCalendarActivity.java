/*
 * Shows a list of learning events next to a horizontal strip of days that runs from the first
 * event to the last, with a month label and previous/next month buttons. Events are first read
 * from the local content provider on a background task. If the network is up, they are then
 * fetched from the server; a successful response replaces the in-memory list, is saved back in the
 * background, and redraws the screen. Both paths end in populateEvents, which rebuilds months,
 * days, the day-strip adapter and the event-list adapter. The scroll listeners and adapters read
 * that shared state. The month label's text doubles as the current-month index: lookups match it
 * against formatted entries of months.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.adapters.LmsEventAdapter;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.customviews.CenterLayoutManager;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.pojo.calendarevent.CalendarEventData;
import com.telvero.ml.pojo.lmsdata.EventHeader;
import com.telvero.ml.pojo.lmsevent.EventList;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.retrofit.ApiUrls;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LMSCalendarActivity extends BaseActivity {
    private Activity activity;
    /**
     * Set just before a month-button scroll so the next onScrolled callback leaves the label
     * alone; that callback clears it again.
     */
    private boolean ignoreScroll;
    /**
     * startDate and endDate are the parsed start dates of the first and last entries in events, so
     * the day and month ranges cover every event only when the list is ordered by start date.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Holds the first day of each month from startDate's month to endDate's month, one entry per
     * month.
     */
    private List<Date> months;
    /**
     * Holds one Date per calendar day from startDate through endDate, each at startDate's time of
     * day; WeekAdapter positions map one-to-one onto it.
     */
    private List<Date> days;
    private List<EventList> events;
    private CalendarEventData calendarData;

    private ExpandableListView eventList;
    private LmsEventAdapter eventAdapter;
    /**
     * Maps an event id to a one-element ArrayList holding that event, which serves as the children
     * of the matching adapter group.
     */
    private HashMap eventsByGroup;
    /**
     * Written only by the list scroll listener: true while the list sits exactly at its top.
     */
    private boolean headerPinned;

    private Toolbar toolbar;
    private ImageView backButton;

    private RecyclerView dateRecycler;
    private ImageView prevButton;
    private ImageView nextButton;
    private MCTextView monthText;
    private LinearLayoutManager dayLayoutManager;
    /**
     * Position in days of the tapped day that gets the highlight circle; -1 means no day is
     * selected.
     */
    private int selectedDay = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.lms_calendar_activity);
        setupToolbar();

        bindViews();

        // The load is asynchronous and its results reach populateEvents on the main thread after
        // onCreate returns, so the layout manager set below is in place before the strip adapter
        // is attached.
        loadData();

        dayLayoutManager = new CenterLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        dateRecycler.setLayoutManager(dayLayoutManager);

        // true steps back one month; at the first or last month the button does nothing.
        prevButton.setOnClickListener(v ->
                navigateMonth(true));

        nextButton.setOnClickListener(v ->
                navigateMonth(false));


        eventList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                headerPinned = false;
                if (eventList != null && eventList.getChildCount() > 0) {
                    // Any scroll offset or any first row other than position 0 makes this false.
                    headerPinned = firstVisibleItem == 0 && eventList.getChildAt(0).getTop() == 0;
                }
            }
        });

        eventList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Each group is a single event, so its children are fetched from eventsByGroup by
                // event id and the first child's url opens the details page. Returning true
                // consumes the click, so groups never expand.
                EventHeader eventHeader = (EventHeader) eventAdapter.getGroup(groupPosition);
                ArrayList eventChildList = (ArrayList) eventsByGroup.get(eventHeader.getEventId());
                if(eventChildList != null && eventChildList.size() > 0) {
                    EventList singleEvent = (EventList) eventChildList.get(0);
                    AppHelper.openEventDetails(activity, singleEvent.getUrl());
                }
                return true;
            }
        });

        dateRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolls started by the month buttons do not update the month label
                if(!ignoreScroll) {
                    ignoreScroll = false;
                    // Averages the first and last visible positions, e.g. visible 10 to 16 gives
                    // 13, so the label follows the day in the middle of the strip.
                    int centerPos = (dayLayoutManager.findFirstVisibleItemPosition() + dayLayoutManager.findLastVisibleItemPosition()) / 2;
                    Date centerDate = days.get(centerPos);

                    // Finds the index of the month now shown by matching the label text; if
                    // nothing matches, index 0 is used.
                    int iPos = 0;
                    for (int i = 0; i < months.size(); i++) {
                        Date monthDate = months.get(i);
                        Calendar monthCalendar = Calendar.getInstance();
                        monthCalendar.setTime(monthDate);
                        String date = formatMonthYear(monthCalendar);
                        if (date.equals(monthText.getText().toString())) {
                            iPos = i;
                            break;
                        }
                    }
                    Date date = months.get(iPos);

                    Calendar centerCal = Calendar.getInstance();
                    centerCal.setTime(centerDate);
                    Calendar selectCal = Calendar.getInstance();
                    selectCal.setTime(date);
                    // The label changes only when the centre day falls in a different month or
                    // year from the shown month; it is then set to the entry in months that
                    // contains the centre day.
                    if (centerCal.get(Calendar.MONTH) == selectCal.get(Calendar.MONTH) && centerCal.get(Calendar.YEAR) == selectCal.get(Calendar.YEAR)) {
                        //No month change
                    } else {
                        iPos = 0;
                        for (int i = 0; i < months.size(); i++) {
                            Date monthDate = months.get(i);
                            Calendar monthCal = Calendar.getInstance();
                            monthCal.setTime(monthDate);
                            if (centerCal.get(Calendar.MONTH) == monthCal.get(Calendar.MONTH) && centerCal.get(Calendar.YEAR) == monthCal.get(Calendar.YEAR)) {
                                iPos = i;
                                break;
                            }
                        }

                        date = months.get(iPos);
                        showMonth(date);
                    }
                } else {
                    // Consumes the one-shot flag set by navigateMonth, so the scroll it caused
                    // does not move the label.
                    ignoreScroll = false;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupToolbar();
    }

    private void bindViews() {
        eventList = (ExpandableListView) findViewById(R.id.event_layout);
        dateRecycler = (RecyclerView) findViewById(R.id.date_view);

        prevButton = (ImageView) findViewById(R.id.prev);
        nextButton = (ImageView) findViewById(R.id.next);
        monthText = (MCTextView) findViewById(R.id.month_text);
    }

    private void loadData() {
        loadEventsFromDb();
        if (AppHelper.isNetworkAvailable((Context) activity)) {
            fetchCalendarData();
        }
    }

    /**
     * Fetches events from eventV2Url asynchronously. The progress dialog is shown only when the
     * local store is empty, so cached events stay visible without a blocking dialog. Exceptions
     * thrown while building the request are printed and otherwise ignored.
     */
    public void fetchCalendarData() {
        try {
            if (AppHelper.isNetworkAvailable((Context) activity)) {
                if(!hasCachedEvents()) {
                    AppPreferences.showProgressDialog(activity, "");
                }
                // A Retrofit Call can run only once, so clone() yields a fresh call that can be
                // enqueued.
                RetrofitClient.createRetrofit().create(ApiInterface.class).getLMSCalendarData(ApiUrls.getInstance().eventV2Url)
                        .clone()
                        .enqueue(new Callback<CalendarEventData>() {

                            @Override
                            public void onResponse(Call<CalendarEventData> call, Response<CalendarEventData> response) {
                                // Only a successful response replaces events; other responses
                                // leave the current list on screen.
                                if (response != null && response.isSuccessful()) {
                                    AppPreferences.hideProgressDialog(activity);
                                    calendarData = response.body();
                                    events = new ArrayList<>();
                                    if(calendarData != null) {
                                        events.addAll(calendarData.getEventList());
                                        // The same list is saved in the background and drawn by
                                        // populateEvents just below.
                                        new SaveEventsTask().execute(events);
                                    }
                                    populateEvents();
                                }
                            }

                            @Override
                            public void onFailure(Call<CalendarEventData> call, Throwable t) {
                               // On a network failure the screen is rebuilt from the local store
                               // instead.
                               loadEventsFromDb();
                                AppPreferences.hideProgressDialog(activity);
                            }
                        });
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Builds one group per event, in list order. Each header shows the date only for the first
     * event of its day. For start days A, A, B, B the flags come out true, false, true, false: the
     * first event matches prevEventDate, which starts at its own date; the second finds showDate
     * already set; the third changes day and resets; the fourth finds it set again.
     */
    private void populateEvents() {
        if(events != null && events.size() > 0) {
            int nChilds = events.size();
            Date prevEventDate = new Date();
            eventList.setVisibility(View.VISIBLE);
            eventsByGroup = new HashMap();
            ArrayList<EventHeader> eventHeaderList = new ArrayList<>();
            // Seeding prevEventDate with the first event's date makes that event take the same-day
            // branch, and the date is still shown because showDate starts false.
            prevEventDate = startDate = DateUtils.parseLocalDate(events.get(0).getEventStartDate());
            endDate = DateUtils.parseLocalDate(events.get(nChilds-1).getEventStartDate());
            buildMonthList();
            buildDayList();
            // The label always starts at the first event's month after a rebuild.
            showMonth(startDate);
            dateRecycler.setAdapter(new WeekAdapter());
            boolean showDate = false;
            for (int i = 0; i < nChilds; i++) {
                // This local list shadows the eventList field only inside the loop; after the loop
                // the name again means the ExpandableListView.
                ArrayList eventList = new ArrayList();
                EventList eventItem = events.get(i);
                EventHeader eventHeader = new EventHeader();
                eventHeader.setEventId(eventItem.getId());
                eventHeader.setEventName(eventItem.getEventTitle());
                eventHeader.setEventDesc(eventItem.getTrainingProgram());
                eventHeader.setUserInfo(eventItem.getUserInfo());
                Date currEventDate = DateUtils.parseLocalDate(eventItem.getEventStartDate());
                eventHeader.setEventStartDate(eventItem.getEventStartDate());
                if (isSameDay(prevEventDate, currEventDate)) {
                    if (!showDate) {
                        showDate = true;
                        eventHeader.setShowDate(showDate);
                    } else {
                        eventHeader.setShowDate(false);
                    }
                } else {
                    showDate = true;
                    eventHeader.setShowDate(showDate);
                    prevEventDate = currEventDate;
                }
                eventHeaderList.add(eventHeader);
                eventList.add(eventItem);
                // Events that share an id overwrite each other's entry, so the later event's child
                // list wins.
                eventsByGroup.put(eventItem.getId(), eventList);
            }
            eventAdapter = new LmsEventAdapter(activity, eventHeaderList, eventsByGroup, true);
            eventList.setGroupIndicator(null);
            eventList.setAdapter(eventAdapter);
        } else {
            // A null or empty list only hides the event list; the day strip and month label keep
            // their previous contents.
            eventList.setVisibility(View.GONE);
        }
    }

    private void buildMonthList() {
        months = new ArrayList<>();
        Calendar start = new GregorianCalendar();
        start.setTime(startDate);
        Calendar end = new GregorianCalendar();
        end.setTime(endDate);
        // Moving to day 1 keeps the end month in range. If the start is the 15th and the end is
        // the 10th two months later, the loop yields the 1st of all three months. Without the
        // reset it would stop at the 15th of the third month, which is after the end, and drop
        // that month.
        start.set(Calendar.DAY_OF_MONTH, 1);
        while(!start.after(end)) {
            Date month = start.getTime();
            months.add(month);
            start.add(Calendar.MONTH, 1);
        }
    }

    private void buildDayList() {
        days = new ArrayList<>();
        Calendar start = new GregorianCalendar();
        start.setTime(startDate);
        Calendar end = new GregorianCalendar();
        end.setTime(endDate);
        // The same-day clause keeps the final day when startDate's time of day is later than
        // endDate's. Stepping by whole days would otherwise land after endDate on its own day and
        // drop it.
        while(!start.after(end) || isSameDay(start.getTime(), end.getTime())) {
            Date day = start.getTime();
            days.add(day);
            start.add(Calendar.DATE, 1);
        }
    }

    /**
     * Relies on group index equalling the index in events, which holds because populateEvents adds
     * one group per event in order. It scrolls to the first event on the date, or to the top if
     * none is found.
     */
    private void scrollToDate(Date date) {
        if(events != null) {
            for (int i = 0; i < events.size(); i++) {
                EventList item = events.get(i);
                Date eventDate = DateUtils.parseLocalDate(item.getEventStartDate());
                if (isSameDay(date, eventDate)) {
                    eventList.smoothScrollToPosition(i);
                    return;
                }
            }
        }
        eventList.smoothScrollToPosition(0);
    }

    /**
     * Compares yyyyMMdd strings in the default time zone, so the time of day is ignored.
     */
    private boolean isSameDay(Date currDate, Date prevDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        return dateFormat.format(currDate).equals(dateFormat.format(prevDate));
    }

    /**
     * Finds the shown month's index from the label; an unmatched label counts as index 0. Steps
     * outside the month range are ignored.
     */
    private void navigateMonth(boolean isPrev) {
        int inPos = 0;
        int iPos = 0;
        for(int i = 0; i < months.size(); i++) {
            Date monthDate = months.get(i);
            Calendar monthCalendar = Calendar.getInstance();
            monthCalendar.setTime(monthDate);
            String date = formatMonthYear(monthCalendar);
            if(date.equals(monthText.getText().toString())) {
                iPos = i;
                break;
            }
        }
        int nMonths = months.size();
        if(isPrev) {
            inPos = iPos - 1;
        } else {
            inPos = iPos + 1;
        }
        if(inPos >= 0 && inPos < nMonths) {
            Date date = months.get(inPos);
            showMonth(date);
            // Set before scrolling so the onScrolled callback this scroll triggers does not
            // overwrite the label just set.
            ignoreScroll = true;
            scrollWeekToDate(date);
        }
    }

    /**
     * Scrolls the strip to the first day in days that falls in the given month and year, or to
     * position 0 if none does.
     */
    private void scrollWeekToDate(Date date) {
        Calendar inCal = Calendar.getInstance();
        inCal.setTime(date);
        if(days != null) {
            for (int i = 0; i < days.size(); i++) {
                Calendar dayCal = Calendar.getInstance();
                dayCal.setTime(days.get(i));
                if (inCal.get(Calendar.MONTH) == dayCal.get(Calendar.MONTH) && inCal.get(Calendar.YEAR) == dayCal.get(Calendar.YEAR)) {
                    dateRecycler.scrollToPosition(i);
                    return;
                }
            }
        }
        dateRecycler.scrollToPosition(0);
    }

    private void showMonth(Date date) {
        String month = formatMonth(date);
        monthText.setText(month);
    }

    private String formatMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        String month = formatMonthYear(cal);
        return month;
    }

    private String formatMonthYear(Calendar cal) {
        // Gives the long month name in the default locale, a space, then the year. The label and
        // all month lookups rely on this exact format.
        String month = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + cal.get(Calendar.YEAR);
        return month;
    }

    /**
     * Runs for every bound cell and parses every event's start date, so its cost grows with the
     * number of events.
     */
    private boolean hasEventOn(Date date) {
        for(int i = 0; i < events.size(); i++) {
            EventList item = events.get(i);
            Date eventDate = DateUtils.parseLocalDate(item.getEventStartDate());
            if(isSameDay(date, eventDate)) {
                return true;
            }
        }
        return false;
    }

    private void loadEventsFromDb() {
        new LoadEventsTask().execute();
    }

    /**
     * Renders one cell per entry in days, using selectedDay for the highlight.
     */
    class WeekAdapter extends RecyclerView.Adapter<WeekAdapter.WeekViewHolder> {

        @Override
        public void onBindViewHolder(WeekViewHolder holder, int position) {
            bindWeekView(holder, position);
        }

        @Override
        public WeekViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateWeekView(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return days.size();
        }


        class WeekViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout weekContainer;
            private MCTextView weekName;
            private MCTextView dateText;

            private WeekViewHolder(View itemView) {
                super(itemView);
                weekContainer = (LinearLayout) itemView.findViewById(R.id.week_parent);
                weekName = (MCTextView) itemView.findViewById(R.id.week_text);
                dateText = (MCTextView) itemView.findViewById(R.id.date_text);
            }
        }

        public WeekViewHolder inflateWeekView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lms_week_view, parent, false);
            WeekViewHolder weekViewHolder = new WeekViewHolder(view);
            return weekViewHolder;
        }

        public void bindWeekView(WeekViewHolder holder, final int position) {
            Date day = days.get(position);

            ViewGroup.LayoutParams layoutParams = holder.weekContainer.getLayoutParams();
            // Each cell takes a seventh of the screen width, so seven days fill the strip.
            layoutParams.width = (int)(AppHelper.getScreenWidth(activity)/7.0f);
            holder.weekContainer.setLayoutParams(layoutParams);
            holder.weekName.setText(DateFormat.format("EEE", day));
            holder.dateText.setText(DateFormat.format("dd", day));
            if(hasEventOn(day)) {
                holder.dateText.setTextColor(getResources().getColor(R.color.black));
                // Tag 1 marks a day that has events; the click handler below reacts only to such
                // days.
                holder.dateText.setTag(1);
            } else {
                holder.dateText.setTextColor(getResources().getColor(R.color.black_15));
                holder.dateText.setTag(0);
            }
            // Tapping an event day stores its position, redraws every cell so the highlight moves,
            // and scrolls the event list to that day's first event.
            holder.dateText.setOnClickListener(v -> {
                if(v.getTag().equals(1)) {
                    selectedDay = position;
                    notifyDataSetChanged();
                    scrollToDate(days.get(selectedDay));
                }
            });
            if(selectedDay == position) {
                // The selected day gets the game_circle_bg shape tinted algae green; every other
                // cell's background is cleared, because recycled cells may still carry an old
                // highlight.
                GradientDrawable bgDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.game_circle_bg);
                bgDrawable.setColor(getResources().getColor(R.color.algae_green));
                holder.dateText.setBackgroundDrawable(bgDrawable);
            } else {
                holder.dateText.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Runs in both onCreate and onResume so the toolbar picks up the stored theme colour each time
     * the screen returns. If that colour cannot be parsed, the catch applies darkish_purple
     * instead.
     */
    private void setupToolbar() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        try {
            GradientDrawable toolbarBg = (GradientDrawable) toolbar.getBackground();
            toolbarBg.setColor(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")));
        } catch(Exception e) {
            GradientDrawable toolbarBg = (GradientDrawable)toolbar.getBackground();
            toolbarBg.setColor(getResources().getColor(R.color.darkish_purple));
        }
        setSupportActionBar(toolbar);
        backButton = (ImageView) toolbar.findViewById(R.id.backBtn);
        MCTextView toolbarTitle = (MCTextView) toolbar.findViewById(R.id.title_text);
        toolbarTitle.setText(getString(R.string.lms_calendar));
        backButton.setOnClickListener(view -> {
            finish();
        });
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_left);
        drawable.setColorFilter(getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        backButton.setImageDrawable(drawable);
    }

    /**
     * Reads all stored events on a background thread, then rebuilds the screen on the main thread
     * in onPostExecute.
     */
    public class LoadEventsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            events = new ArrayList<>();
            events = LocalContentStore.readEvents(activity, PalmLeafContentProvider.allEventUri, "-1", "");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            populateEvents();
        }
    }

    /**
     * Writes the list passed as the first argument to the event content URI; it has no main-thread
     * step afterwards.
     */
    public class SaveEventsTask extends AsyncTask<List<EventList>, Void, Void> {

        @Override
        protected Void doInBackground(List<EventList>... eventResList) {
            List<EventList> events = eventResList[0];
            if(eventResList != null) {
                LocalContentStore.saveEvents(activity, events, PalmLeafContentProvider.allEventUri);
            }
            return null;
        }
    }

    /**
     * Queries the event URI on the calling thread and reports whether it holds at least one row.
     */
    private boolean hasCachedEvents() {
        Cursor cursor = activity.getContentResolver().query(PalmLeafContentProvider.allEventUri,
                null, null, null, null);
        if (cursor.getCount()>0) {
            return true;
        } else {
            return false;
        }
    }
}
