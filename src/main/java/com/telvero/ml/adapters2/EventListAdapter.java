/*
 * Shows LMS events as cards with a title, a start date formatted with an ordinal, and an optional
 * methodology tag. When a tag is present, the card header takes a palette color chosen by hashing
 * the event title, so equal titles always get the same color. Tapping a card opens the event's
 * details URL.
 */
package com.telvero.ml.adapters2;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.pojo.lmsevent.EventList;

import java.util.ArrayList;
import java.util.Date;

public class EventListAdapter extends RecyclerView.Adapter {
    private ArrayList<EventList> events;
    private MlearningApplication app;
    private final Activity activity;
    /**
     * Palette read once from the username_colors array in the constructor; colorFor indexes into
     * it.
     */
    private final int[] colors;

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindEvent((EventViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    public EventListAdapter(final ArrayList<EventList> events, final Activity activity) {
        this.activity = activity;
        this.events = events;
        app = (MlearningApplication) activity.getApplication();
        colors = activity.getResources().getIntArray(R.array.username_colors);
    }

    public EventViewHolder inflateEventRow(final ViewGroup parent, final int viewType) {
        int loaderResId = R.layout.lms_event_row;
        final View v = LayoutInflater.from(parent.getContext())
            .inflate(loaderResId, parent, false);

        return new EventViewHolder(v, viewType);
    }

    public void bindEvent(final EventViewHolder holder, final int position) {
        EventList eventList = events.get(position);

        String courseTag = eventList.getMethedology();
        String eventTitle = eventList.getEventTitle();

        String eventStartDate = eventList.getEventStartDate();
        // Parsed as a local date without milliseconds, then formatted. A null formatted result
        // hides the date view through setTextOrHide.
        Date startDate = DateUtils.parseLocalDateNoMillis(eventStartDate);

        setTextOrHide(eventTitle, holder.courseName);
        setTextOrHide(DateUtils.formatDateWithOrdinal(startDate), holder.dateText);

        // Without a tag the tag view is removed from the layout and the header background is left
        // unchanged.
        if (courseTag == null) {
            holder.tagText.setVisibility(View.GONE);
        } else {
            holder.tagText.setVisibility(View.VISIBLE);
            holder.tagText.setText(courseTag);

            // mutate gives this view its own drawable state, so setting the color does not recolor
            // other views that share the same background drawable.
            GradientDrawable drawable = (GradientDrawable) holder.headerLayout.getBackground().mutate();
            int color = colorFor(eventTitle);
            drawable.setColor(color);
        }

        holder.mainLayout.setOnClickListener(view -> {
            AppHelper.openEventDetails(activity, eventList.getUrl());
        });

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return inflateEventRow(parent, viewType);
    }


    public static class EventViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mainLayout;
        private TextView courseName;
        private TextView tagText;
        private LinearLayout headerLayout;
        private TextView dateText;

        public EventViewHolder(final View itemView, final int viewType) {
            super(itemView);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.main_layout);
            courseName = (TextView) itemView.findViewById(R.id.course_name);
            tagText = (TextView) itemView.findViewById(R.id.tag_course);
            headerLayout = (LinearLayout) itemView.findViewById(R.id.lin_card_header);
            dateText = (TextView) itemView.findViewById(R.id.event_date);
        }
    }

    private void setTextOrHide(final String text, final TextView targetView) {
        // Shows the text, or hides the view when there is none
        if (text != null) {
            targetView.setVisibility(View.VISIBLE);
            targetView.setText(text);
        } else {
            targetView.setVisibility(View.GONE);
        }
    }

    /**
     * Picks a color from the palette based on a hash of the given name.
     */
    private int colorFor(final String name) {
        // Computes hash = 31 * hash + code point, since (hash << 5) - hash equals 31 * hash,
        // starting from 7; a null or empty name keeps 7. Example: "ab" gives 97 + 224 - 7 = 314,
        // then 98 + 10048 - 314 = 9832, so with 5 colors the index is 9832 % 5 = 2. Overflow can
        // make the hash negative, and abs of the remainder keeps the index in range. A non-empty
        // palette is required.
        final int len = name == null ? 0 : name.length();
        int hash = 7;
        for (int i = 0; i < len; i++) {
            hash = name.codePointAt(i) + (hash << 5) - hash;
        }
        int index = Math.abs(hash % colors.length);
        return colors[index];
    }
}
