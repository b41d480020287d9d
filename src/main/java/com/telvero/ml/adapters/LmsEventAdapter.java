/*
 * Backs an animated expandable list of training events, where each header is an EventHeader and
 * its rows are the events stored under that header's event id. The header id picks the layout. Id
 * -1 is a summary of four totals read from the header's user info. Ids -2 and -3 are the completed
 * and missed sections, with an optional View All link. Any other id is an event whose expand icon
 * flips expandedStates and asks the list to expand or collapse. getGroupView then makes the list's
 * expansion match expandedStates for ordinary headers and keeps -1, -2 and -3 collapsed.
 */
package com.telvero.ml.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.constraint.ConstraintLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.comviva.palmleaf.R;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.customviews.AnimatedExpandableListView;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.fragments2.LmsSelfFragment;
import com.telvero.ml.pojo.lmsdata.EventHeader;
import com.telvero.ml.pojo.lmsdata.EventType;
import com.telvero.ml.pojo.lmsevent.EventList;
import com.telvero.ml.pojo.lmsevent.EventTrainer;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.view.MCTextViewRegular;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Date;
import java.util.List;

/**
 * This class is used to show LMS event details
 */
public class LmsEventAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private Context context;
    private MlearningApplication application;
    /**
     * Child rows keyed by header event id. Every header reached by getChild, or by
     * getRealChildrenCount when the map is non-empty, needs an entry here.
     */
    private HashMap<Integer, ArrayList<EventList>> eventsByHeaderId;
    private ArrayList<EventHeader> headers;
    /**
     * One flag per header position, all false at start. Only the expand icon of an ordinary header
     * flips a flag.
     */
    public boolean[] expandedStates;
    private boolean showTrainingDate;
    /**
     * Set from the LMS_SELF_SUMMARY preference in the constructor: 1 shows the summary block, and
     * any other value hides it.
     */
    private Boolean showSelfSummary = true;

    public LmsEventAdapter(Context context, ArrayList<EventHeader> headers, HashMap<Integer, ArrayList<EventList>> eventsByHeaderId, boolean showTrainingDate) {
        this.context = context;
        this.application = (MlearningApplication) ((Activity) this.context).getApplication();
        this.eventsByHeaderId = eventsByHeaderId;
        this.headers = headers;
        int count = headers.size();
        this.showTrainingDate = showTrainingDate;
        if (AppPreferences.getPrefInt("LMS_SELF_SUMMARY") == 1) {
            this.showSelfSummary = true;
        } else {
            this.showSelfSummary = false;
        }


        expandedStates = new boolean[count];

        for (int i = 0; i < count; i++) {
            expandedStates[i] = false;
        }
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Two-step lookup: the header at this position gives the event id, which keys the event
        // list.
        return this.eventsByHeaderId.get(headers.get(groupPosition).getEventId()).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getRealChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Each row shows points and completion date, credited hours with location, and the first
        // trainer.
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final EventList event = (EventList) getChild(groupPosition, childPosition);
        EventViewHolder eventViewHolder;
        if (convertView == null) {
            eventViewHolder = new EventViewHolder();
            convertView = inflater.inflate(R.layout.lms_event_child_view, null);
            eventViewHolder.pointsDate = (TextView) convertView.findViewById(R.id.points_date);
            eventViewHolder.hoursAddress = (TextView) convertView.findViewById(R.id.hours_address);
            eventViewHolder.trainerIcon = (ImageView) convertView.findViewById(R.id.trainer_icon);
            eventViewHolder.trainerName = (TextView) convertView.findViewById(R.id.trainer_name);
            convertView.setTag(eventViewHolder);
        } else {
            eventViewHolder = (EventViewHolder) convertView.getTag();
        }

        // The completion timestamp is parsed and then formatted for display.
        Date completedDateValue = DateUtils.parseLocalDateNoMillis(event.getCompletedOn());
        String completedDate = DateUtils.formatDateWithOrdinal(completedDateValue);

        eventViewHolder.pointsDate.setText("Points: " + event.getEventCreditPoints() + " | Completed on: " + completedDate);
        // Hours and location are joined with no space before Hrs; for example, 4 and Hall A give
        // "Credited hours: 4Hrs | Hall A".
        eventViewHolder.hoursAddress.setText("Credited hours: " + event.getEventCreditHours() + "Hrs | " + event.getLocation());
        List<EventTrainer> trainers = event.getEventTrainer();
        // Only the first trainer is shown. With no trainers, the name is cleared and the icon
        // shows the default image.
        if (trainers.size() > 0) {
            AppPreferences.loadCircularImage(trainers.get(0).getProfileImg(), eventViewHolder.trainerIcon, (Activity) this.context, R.drawable.user_icon_128);
            eventViewHolder.trainerName.setText(trainers.get(0).getTrainer());
        } else {
            // The default image is loaded into the icon, replacing any trainer photo left by the
            // course last bound to a recycled row.
            Glide.with((Activity) this.context).load(Integer.valueOf(R.drawable.user_icon_128)).into(eventViewHolder.trainerIcon);
            eventViewHolder.trainerName.setText("");
        }


        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // An empty map gives 0 for every header. Otherwise the header's id must be a key in the
        // map.
        if (this.eventsByHeaderId.size() == 0) {
            return 0;
        } else
            return this.eventsByHeaderId.get(headers.get(groupPosition).getEventId()).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.headers.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.headers.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        EventHeader eventHeader = (EventHeader) getGroup(groupPosition);
        // The parent is cast to ExpandableListView because the header makes the expand and
        // collapse calls itself.
        final ExpandableListView mExpandableListView = (ExpandableListView) parent;
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.lms_event_header, null);
        }

        MCTextView eventNameTextView = (MCTextView) convertView.findViewById(R.id.event_name);
        RelativeLayout trainingDate = (RelativeLayout) convertView.findViewById(R.id.type);
        RelativeLayout selfView = (RelativeLayout) convertView.findViewById(R.id.header_root);
        ConstraintLayout selfDetails = (ConstraintLayout) convertView.findViewById(R.id.user_info);
        MCTextViewRegular viewAll = (MCTextViewRegular) convertView.findViewById(R.id.view_all);
        String userInfo = eventHeader.getUserInfo();
        // User info holds values separated by a literal $, escaped because split takes a regex;
        // for example, "120$4$1$3" gives four strings. A null leaves vals null, and the summary
        // text is then not set.
        String[] vals = null;
        if (userInfo != null)
            vals = userInfo.split("\\$");

        // Summary header: only the stats block is shown.
        if (eventHeader.getEventId() == -1) {
            selfDetails.setVisibility(View.VISIBLE);
            trainingDate.setVisibility(View.GONE);
            selfView.setVisibility(View.GONE);
            viewAll.setVisibility(View.GONE);
            if (vals != null) {
                MCTextView pointAchieved = (MCTextView) convertView.findViewById(R.id.points);
                MCTextView creditedHours = (MCTextView) convertView.findViewById(R.id.hours);
                MCTextView noShow = (MCTextView) convertView.findViewById(R.id.show);
                MCTextView training = (MCTextView) convertView.findViewById(R.id.training);

                // Pixel size for the bold figures, chosen per screen density bucket. Densities not
                // listed fall back to 30.
                DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
                float scalePixels;
                switch (displayMetrics.densityDpi) {
                    case DisplayMetrics.DENSITY_MEDIUM:
                        scalePixels = 13;
                        break;
                    case DisplayMetrics.DENSITY_HIGH:
                        scalePixels = 20;
                        break;
                    case DisplayMetrics.DENSITY_XHIGH:
                        scalePixels = 26;
                        break;
                    case DisplayMetrics.DENSITY_420:
                        scalePixels = 35;
                        break;
                    case DisplayMetrics.DENSITY_XXHIGH:
                        scalePixels = 40;
                        break;
                    case DisplayMetrics.DENSITY_XXXHIGH:
                        scalePixels = 45;
                        break;
                    default:
                        scalePixels = 30;
                        break;
                }

                // Each figure is bold and sized, while the label before it keeps the view's own
                // style.
                String val = vals[0];
                SpannableString spannableString = new SpannableString(val);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, val.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan((int) scalePixels), 0, val.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                pointAchieved.setText(TextUtils.concat("Total Points Achieved ", spannableString));

                // The spans stop at the value's length, so the appended " Hr" stays plain: "4"
                // becomes "4 Hr" with only "4" styled.
                val = vals[1];
                spannableString = new SpannableString(val + " Hr");
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, val.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan((int) scalePixels), 0, val.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                creditedHours.setText(TextUtils.concat("Total  Credited Hours ", spannableString));

                val = vals[2];
                spannableString = new SpannableString(val);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, val.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan((int) scalePixels), 0, val.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                noShow.setText(TextUtils.concat("Total No Show ", spannableString));

                val = vals[3];
                spannableString = new SpannableString(val);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, val.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan((int) scalePixels), 0, val.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                training.setText(TextUtils.concat("Person Day Training Completed ", spannableString));


            }
        } else {


            selfDetails.setVisibility(View.GONE);
            // Ordinary event header, meaning any id other than -1, -2 or -3.
            if (eventHeader.getEventId() != -2 && eventHeader.getEventId() != -3) {

                viewAll.setVisibility(View.GONE);
                // The date row shows only when showTrainingDate is on and the header asks for a
                // date. Within this branch the date text is filled either way.
                if (this.showTrainingDate == true) {
                    trainingDate.setVisibility(View.VISIBLE);
                    MCTextViewRegular trainingDateText = (MCTextViewRegular) convertView.findViewById(R.id.training_text);
                    String eventDate = eventHeader.getEventStartDate();
                    Date parsedDate = DateUtils.parseLocalDate(eventDate);
                    String dayAndMonth = DateUtils.formatDateWithOrdinal(parsedDate);
                    trainingDateText.setText(dayAndMonth);
                    if (eventHeader.isShowDate()) {
                        trainingDate.setVisibility(View.VISIBLE);
                    } else {
                        trainingDate.setVisibility(View.GONE);
                    }

                } else {
                    trainingDate.setVisibility(View.GONE);
                }
                selfView.setVisibility(View.VISIBLE);
                MCTextView eventDesc = (MCTextView) convertView.findViewById(R.id.event_desc);
                ImageView groupIndicator = (ImageView) convertView.findViewById(R.id.expand_icon);
                // Flips the stored state first, then expands or collapses the group.
                // notifyDataSetChanged rebinds the headers, so the add/subtract icon below follows
                // the new state.
                groupIndicator.setOnClickListener(v -> {
                    expandedStates[groupPosition] = !expandedStates[groupPosition];
                    if (expandedStates[groupPosition])
                        mExpandableListView.expandGroup(groupPosition);
                    else
                        mExpandableListView.collapseGroup(groupPosition);

                    notifyDataSetChanged();


                });
                setTextOrHide(eventHeader.getEventName(), eventNameTextView);
                setTextOrHide(eventHeader.getEventDesc(), eventDesc);
                if (this.expandedStates[groupPosition]) {
                    groupIndicator.setImageResource(R.drawable.lms_subtract);
                } else {
                    groupIndicator.setImageResource(R.drawable.lms_add);
                }
            } else {

                // Completed (-2) or missed (-3) section: the date row holds the section's info
                // text instead of a date.
                trainingDate.setVisibility(View.VISIBLE);
                selfView.setVisibility(View.GONE);
                // View All shows only when the fourth user info value exceeds
                // LmsSelfFragment.limit. That value is parsed as an integer, so it must be
                // numeric.
                if (vals != null && Integer.parseInt(vals[3]) > LmsSelfFragment.limit) {
                    viewAll.setVisibility(View.VISIBLE);
                    viewAll.setTextColor(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")));

                } else {
                    viewAll.setVisibility(View.GONE);
                }
                MCTextViewRegular trainingDateText = (MCTextViewRegular) convertView.findViewById(R.id.training_text);
                viewAll.setOnClickListener(v -> {
                    // Id -2 opens the completed list; any other id reaching here (-3) opens the
                    // missed list.
                    AppHelper.openEventType(this.context, (eventHeader.getEventId() == -2) ? EventType.COMPLETED : EventType.MISSED);
                });
                trainingDateText.setText((eventHeader.getEventId() == -2) ? this.context.getString(R.string.training_completed_info) : this.context.getString(R.string.missed_training_info));
            }


        }

        // Syncs the list with the stored state on every bind. Special headers stay collapsed so
        // their children never show, and all other headers follow expandedStates.
        if (eventHeader.getEventId() == -1 || eventHeader.getEventId() == -2 || eventHeader.getEventId() == -3) {
            mExpandableListView.collapseGroup(groupPosition);
        } else {
            if (this.expandedStates[groupPosition])
                mExpandableListView.expandGroup(groupPosition);
            else
                mExpandableListView.collapseGroup(groupPosition);
        }

        //hide self summary
        if (!showSelfSummary) {
            // Applied last, so it overrides the VISIBLE set for the -1 header above.
            selfDetails.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the event row's view lookups for recycled rows.
     */
    private class EventViewHolder {
        private TextView pointsDate;
        private TextView hoursAddress;
        private ImageView trainerIcon;
        private TextView trainerName;
    }


    /**
     * A null hides the view and a non-null value shows it again, so a recycled header does not
     * keep stale text or visibility.
     */
    private void setTextOrHide(String inputText, TextView textView) {
        if (inputText != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(inputText);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

}
