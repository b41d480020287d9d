/*
 * Shows home notification cards and renders null list entries as a horizontal loader row.
 * getItemViewType picks the row kind, and onCreateViewHolder inflates the matching layout. The
 * holder looks up card views only for card rows, and bindCard returns at once for loader rows. A
 * card gets a "#" header from the payload details subtitle or else the payload source, plus the
 * notification text. Its header color comes from the details background color or the THEME_COLOR
 * preference, and both click handlers pass the source and notification to a shared action helper.
 * Welcome cards hide the action button and drop both handlers.
 */
package com.telvero.ml.adapters2;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.vo.homenotification.Notification;
import com.telvero.ml.vo.homenotification.Payload;

import java.util.List;

public final class NotificationAdapter3
    extends RecyclerView.Adapter {

    /**
     * loaderType is 0, which is also the default of the holder's kind field. Loader holders
     * therefore fail the card check in bindCard.
     */
    private final int loaderType = 0;
    private final int cardType = 1;
    private final Activity activity;
    private List<Notification> notifications;

    public NotificationAdapter3(List<Notification> notifications, Activity activity) {
        this.activity = activity;
        this.notifications = notifications;
    }

    public NotificationViewHolder inflateViewHolder(final ViewGroup parent, final int viewType) {
        int loaderResId = viewType == cardType? R.layout.row_home_card : R.layout.horizontal_loader;
        final View v = LayoutInflater.from(parent.getContext())
            .inflate(loaderResId, parent, false);

        return new NotificationViewHolder(v, viewType);
    }

    public void bindCard(final NotificationViewHolder holder, final int position) {

        // Loader holders never set kind, so it stays 0, and the card views, which are null for
        // them, are never touched.
        if (holder.kind != cardType) { return; }

        final Notification notification = notifications.get(position);

        Payload payload = notification.getPayload();
        String source = payload != null ? payload.getSource() : null;

        String themeColor = AppPreferences.getPrefOrEmpty("THEME_COLOR");
        
        // Details with a subtitle take priority over the source for the header and may supply a
        // background color. A null or empty color falls back to the theme preference.
        if (payload != null && payload.getDetails() != null && payload.getDetails().getSubTitle()!=null) {
            /**
             * If payload contains Details
             */
            String hashTag = "#" + payload.getDetails().getSubTitle();
            setTextIfPresent(hashTag, holder.headerText);

            String bgColor = payload.getDetails().getBgColor();
            themeColor = bgColor == null || bgColor.equals("")
                ? AppPreferences.getPrefOrEmpty("THEME_COLOR")
                : bgColor;

        } else if (source !=null ) {
            String hashTag = "#" + source;
            setTextIfPresent(hashTag, holder.headerText);
        }
        
        setTextIfPresent(notifications.get(position).getText(), holder.messageText);
        holder.messageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Both handlers use the source and notification captured when this row was bound.
                AppHelper.handleNotificationAction(activity, source, notification);
            }
        });

        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AppHelper.handleNotificationAction(activity, source, notification);
            }
        });

        GradientDrawable drawable = (GradientDrawable) holder.headerLayout.getBackground().mutate();
        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException for
        // anything it cannot parse. Both the preference and the payload color must therefore be
        // valid color strings.
        drawable.setColor(Color.parseColor(themeColor));
        // The constant-first equals handles a null source. Listeners are set above on every bind
        // and cleared here afterwards, so a recycled holder regains them when bound to any other
        // card. For the same reason, the else branch must restore visibility.
        if ("WELCOMECARD".equals(source)) {
            holder.actionButton.setVisibility(View.INVISIBLE);
            holder.actionButton.setOnClickListener(null);
            holder.messageText.setOnClickListener(null);
        } else {
            holder.actionButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        NotificationViewHolder viewHolder = (NotificationViewHolder) holder;
        bindCard(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // A null entry in the list marks a loader row; any non-null entry is a card.
        return notifications.get(position) != null ? cardType : loaderType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    private void setTextIfPresent(final String str, final TextView txtView) {
        if (str != null && txtView != null) {
            txtView.setText(str);
        }
    }

    /**
     * Not static, so the constructor can compare against the adapter's cardType field.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {

        LinearLayout headerLayout;
        TextView headerText;
        TextView messageText;
        Button actionButton;

        private int viewType;
        private ProgressBar progressBar;
        int kind;

        public NotificationViewHolder(final View itemView, final int viewType) {
            super(itemView);
            this.viewType = viewType;
            if (viewType == cardType) {
                headerLayout = (LinearLayout) itemView.findViewById(R.id.lin_card_header);
                headerText = (TextView) itemView.findViewById(R.id.tv_card_header);
                messageText = (TextView) itemView.findViewById(R.id.tv_message);
                actionButton = (Button) itemView.findViewById(R.id.btn_action);
                kind = cardType;
            } else {
                progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
            }
        }
    }
}
