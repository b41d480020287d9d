/*
 * Shows home notifications in a RecyclerView with three row kinds: event rows, general
 * notification rows, and a loader row for null entries. getItemViewType picks the kind from each
 * list entry, and createHolder inflates the matching layout. The holder records rowType, so
 * bindHolder touches only the views that kind looked up. General rows get a colored letter badge,
 * a tag line, user and title text, and hand taps to AppHelper. Event rows show title, date,
 * address and an RSVP icon, and open the event details screen. Loader rows bind nothing.
 */
package com.telvero.ml.adapters2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.EventDetailsActivity;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.homenotification.Notification;
import com.telvero.ml.vo.homenotification.Payload;

import java.util.List;

public final class NotificationAdapter2 extends RecyclerView.Adapter {

    private final LayoutInflater inflater;
    /**
     * These constants are the view types returned by getItemViewType and matched against rowType
     * in bindHolder.
     */
    private final int typeNotification = 1;
    private final int typeEvent = 2;
    private int[] usernameColors;
    private final int typeLoader = 0;
    private final Activity activity;
    /**
     * Held by reference, not copied. A null entry is allowed and becomes a loader row.
     */
    private List<Notification> notifications;

    public NotificationAdapter2(Activity activity, List<Notification> notifications) {
        this.activity = activity;
        this.notifications = notifications;
        this.usernameColors = activity.getResources().getIntArray(R.array.username_colors);
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public NotificationViewHolder createHolder(ViewGroup parent, int viewType) {
        // Maps 1 to the notification row, 2 to the event row, and anything else (the loader, 0) to
        // the vertical loader.
        int layoutResource = viewType == typeNotification ? R.layout.pager_home_tab_list_item :
                viewType == typeEvent ? R.layout.event_notification_row : R.layout.vertical_loader;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutResource, parent, false);
        return new NotificationViewHolder(view, viewType);
    }

    public void bindHolder(NotificationViewHolder holder, final int position) {
        // rowType, not viewType, drives binding. A loader holder keeps rowType 0, so neither
        // branch runs.
        if (holder.rowType == typeNotification) {
            String labelColor = AppPreferences.getPrefOrEmpty("THEME_COLOR");
            // The shape is reset on every bind and mutated before it is colored, so recoloring one
            // recycled row does not change other views that share the drawable.
            holder.logoView.setBackgroundResource(R.drawable.square_shape_rounded_corner);
            if (notifications.get(position).getPayload() != null&&
                    notifications.get(position).getPayload().getDetails() != null) {

                // The badge letter is decided in order: the first letter of source, then "C" when
                // the company identifier matches either fixed value and source is "bulletin", then
                // the first letter of a non-empty title. For example, source "bulletin" with title
                // "Holiday" shows "H".
                String source = notifications.get(position).getPayload().getSource();
                holder.logoView.setText(Character.toString(source.charAt(0)).toUpperCase());

                if((AppPreferences.getCompIdentifier(activity).equalsIgnoreCase("COM322FA96")||
                        AppPreferences.getCompIdentifier(activity).equalsIgnoreCase("COM819VZ9C"))
                        && source.equalsIgnoreCase("bulletin")){
                    holder.logoView.setText("C");
                }
                String title = notifications.get(position).getPayload().getTitle();
                if(title!=null && title.length()>0){
                    holder.logoView.setText(Character.toString(title.charAt(0)).toUpperCase());
                }

                String color = notifications.get(position).getPayload().getDetails().getBgColor();
                // A null or empty bgColor falls back to the THEME_COLOR preference.
                color = (color == null || color.equals("")) ? AppPreferences.getPrefOrEmpty("THEME_COLOR") : color;
                ((GradientDrawable) holder.logoView.getBackground().mutate()).setColor(Color.parseColor(color));
                // With details present the letter badge shows and the icon hides. Without them the
                // icon shows, and the badge stays INVISIBLE so it keeps its space.
                holder.iconView.setVisibility(View.GONE);
                holder.logoView.setVisibility(View.VISIBLE);
            } else {
                holder.logoView.setVisibility(View.INVISIBLE);
                holder.iconView.setVisibility(View.VISIBLE);
            }

            AppHelper.setTextOrHide(notifications.get(position).getPayload().getResponse(), holder.statusView);

                // The location line is always hidden on general rows.
                holder.locationView.setVisibility(View.GONE);


            // userView is written up to four times, and the last write wins. First "#subTitle", or
            // "#source" when there is no subtitle. Then the first name replaces it when the title
            // is non-null, and again when the first name is non-null. For example, subtitle
            // "sales" with a non-null first name ends up showing the name.
            if (notifications.get(position).getPayload() != null &&
                    notifications.get(position).getPayload().getDetails()!= null &&
                    notifications.get(position).getPayload().getDetails().getSubTitle() != null) {

                AppHelper.setTextOrHide("#" + notifications.get(position).getPayload().getDetails().getSubTitle(),
                    holder.userView);
            } else if(notifications.get(position).getPayload() != null &&
                    notifications.get(position).getPayload().getSource() != null){
                AppHelper.setTextOrHide("#" + notifications.get(position).getPayload().getSource(), holder.userView);
            }


            if (notifications.get(position).getPayload() != null &&
                    notifications.get(position).getPayload().getTitle() != null) {
                AppHelper.setTextOrHide(notifications.get(position).getUserResponsible().getFirstName(),
                        holder.userView);
            }

            // When a location is present, the title view is then overwritten with the date.
            holder.titleView.setText(notifications.get(position).getPayload().getTitle());

            if (notifications.get(position).getUserResponsible().getFirstName() != null) {
                AppHelper.setTextOrHide(notifications.get(position).getUserResponsible().getFirstName(),
                        holder.userView);
            }
            if(notifications.get(position).getPayload().getLocation()!=null){
                AppHelper.setTextOrHide(notifications.get(position).getPayload().getDate(), holder.titleView);
            }
            holder.notificationRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The notification is read from the list at tap time using the position
                    // captured at bind time.
                    Notification notification = notifications.get(position);

                    AppHelper.handleNotificationAction(activity, notification.getPayload().getSource(), notification);

                }
            });
        } else if(holder.rowType == typeEvent){

            // The RSVP status starts from AppHelper's saved value for this event id, where -1
            // means none saved.
            final Payload payload = notifications.get(position).getPayload();
            final String venue = payload.getVenue();
            final String id = payload.getId();
            final String location = payload.getLocation();


            AppHelper.setTextOrHide(payload.getTitle(), holder.eventNameView);
            AppHelper.setTextOrHide(payload.getDate(), holder.eventDateView);

            // The address combines venue and location through joinNonNull.
            String fullAddress = AppHelper.joinNonNull(venue, location);
            holder.eventAddressView.setText(fullAddress);
            int rsvpStatus = AppHelper.getEventResponseCode(activity, id);
            // Without a saved value, a non-zero payload response code is used. For example, saved
            // -1 with payload 2 gives 2, while payload 0 leaves -1 and hides the icon.
            if(rsvpStatus == -1) {
                int s =  payload.getResponseCode();
                if(s != 0){
                    rsvpStatus = s;
                }
            }
            if(rsvpStatus == -1){
                holder.eventStatusView.setVisibility(View.INVISIBLE);
            } else {
                holder.eventStatusView.setVisibility(View.VISIBLE);
                AppHelper.setRsvpImage(rsvpStatus, holder.eventStatusView);
            }
            // Captured as final so the click handler can pass the resolved status to the details
            // screen.
            final int savedResponseCode = rsvpStatus;
            holder.eventRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, EventDetailsActivity.class);
                    intent.putExtra("EVENT_ID", id);
                    intent.putExtra("EVENT_NAME", payload.getTitle());
                    intent.putExtra("RESPONSE_CODE", savedResponseCode);

                    activity.startActivity(intent);
                }
            });

        }
    }

    @Override
    public int getItemViewType(int position) {

        // A null entry gives the loader type. Otherwise only a source exactly equal to
        // "EVENT_MANAGER" (case-sensitive) gives the event type, and every other source gives a
        // notification row.
        Notification notification = (notifications.get(position) != null) ? notifications.get(position) : null;
        String source = (notification != null) ? notification.getPayload().getSource() : "";
        return notification != null ? (source.equals("EVENT_MANAGER")) ? typeEvent : typeNotification : typeLoader;

    }

    /**
     * Only the views for the holder's own kind are looked up. The other kind's fields stay null.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        MCTextView logoView;
        TextView userView;
        TextView locationView;
        TextView statusView;
        int viewType;
        int rowType;
        ImageView iconView;
        RelativeLayout notificationRoot;
        RelativeLayout eventRoot;
        MCTextView eventNameView;
        MCTextView eventDateView;
        MCTextView eventAddressView;
        ImageView eventStatusView;



        /**
         * For the loader type neither branch runs, so rowType stays 0.
         */
        public NotificationViewHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;

            if(viewType == typeNotification) {

                notificationRoot = (RelativeLayout) view.findViewById(R.id.tv_RR);
                titleView = (TextView) view.findViewById(R.id.textView_title);
                userView = (TextView) view.findViewById(R.id.textView_userId);
                logoView = (MCTextView) view.findViewById(R.id.title_logo);
                locationView = (MCTextView) view.findViewById(R.id.textView_title_location);
                statusView = (TextView) view.findViewById(R.id.textView_status);
                iconView = (ImageView) view.findViewById(R.id.iv_event_icon);
                // rowType mirrors the type constants, so bindHolder can tell the kinds apart.
                this.rowType = 1;
            } else if(viewType == typeEvent){
                eventRoot = (RelativeLayout) view.findViewById(R.id.root_view);
                eventNameView = (MCTextView) view.findViewById(R.id.event_name);
                eventDateView = (MCTextView) view.findViewById(R.id.event_date);
                eventAddressView = (MCTextView) view.findViewById(R.id.event_address);
                eventStatusView = (ImageView) view.findViewById(R.id.event_status);

                this.rowType = 2;
            }


        }
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((NotificationViewHolder) holder, position);

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }




}
