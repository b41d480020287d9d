/*
 * Renders the chat history list, one row per user or group id, reading its data straight from
 * lists held by the chat history fragment. For each row it loads a default avatar and, when a
 * profile URL exists, replaces it with a circular picture. It shows the name, the relative time of
 * the last message, either the message text or a call status with an icon, and an unread badge
 * counted in preferences. Tapping a row passes the id, name, picture, chat type and sender
 * reference to a group chat click listener. Row count and contents follow the fragment's userIds
 * list, so the fragment must notify the adapter when that list changes.
 */
package com.telvero.ml.adapters2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.comviva.palmleaf.R;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.fragments2.ChatHistoryFragment;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.GroupChatClickListener;
import com.telvero.ml.view.CircularTextView;
import com.telvero.ml.vo.chat3.ChatMessage;

import java.util.Date;

public final class ChatListAdapter
    extends RecyclerView.Adapter {
    /**
     * Static, so one value is shared by every instance; each bind sets it to true.
     */
    public static boolean shouldRefresh = true;
    private Activity activity;
    /**
     * Source of all rows: userIds gives the row order, and historyByUser maps each id to its last
     * message.
     */
    private ChatHistoryFragment chatData;


    public ChatListAdapter(Activity activity, final ChatHistoryFragment chatData) {
        this.activity = activity;
        this.chatData = chatData;

    }

    public ChatViewHolder inflateChatItem(final ViewGroup parent, final int viewType) {
        int loaderResId = R.layout.home_tab__chat_list_item;
        final View v = LayoutInflater.from(parent.getContext())
            .inflate(loaderResId, parent, false);
        return new ChatViewHolder(v);
    }

    public void bindChatItem(final ChatViewHolder holder, final int position) {
        // Finds the row's id by position, then the message for that id. A missing map entry yields
        // null, and the next line then throws NullPointerException.
        ChatMessage chatMessageObj = chatData.historyByUser.get(chatData.userIds.get(position));

        // A group chat gets the group icon, and any other type, including a null type, gets the
        // single-user icon. This serves as the placeholder until a profile picture loads.
        if (chatMessageObj.getChatType() != null && chatMessageObj.getChatType().equalsIgnoreCase("GROUP")) {
            Glide.with(activity).load(R.drawable.create_group).into(holder.logoImage);
        } else {
            Glide.with(activity).load(R.drawable.user_icon_128).into(holder.logoImage);
        }

        String profileUrl = chatMessageObj.getProfileUrl();
        String msg = chatMessageObj.getMessage();
        if (profileUrl != null && !profileUrl.isEmpty()) {

            // Loading into the same ImageView replaces the placeholder request above. setResource
            // wraps the bitmap in a RoundedBitmapDrawable with setCircular, so the photo shows as
            // a circle.
            Glide.with(activity)
                .load(profileUrl)
                .asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(holder.logoImage) {
                    @Override
                    protected void setResource(final Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.logoImage.setImageDrawable(circularBitmapDrawable);
                    }
                });
        }

        holder.userIdText.setText(chatMessageObj.getUserOrGroupName());
        // The created-at string is parsed as UTC and converted to epoch milliseconds for the
        // relative label.
        Date sentAt = DateUtils.parseUtcDate(chatMessageObj.getCreatedAt());
        long createdAt = sentAt.getTime();
        CharSequence relativeTime = DateUtils.getRelativeTime(createdAt);
        holder.timeText.setText(relativeTime);
        holder.lastMessageText.setText(msg);
        // Clears any call icon a recycled row left on the message view before deciding what to
        // show.
        holder.lastMessageText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        // A message of only whitespace is replaced by a prompt string. A null message skips this
        // check and leaves the text empty.
        if (msg != null && msg.trim().isEmpty()) {
            holder.lastMessageText.setText(R.string.type_to_chat);
            holder.lastMessageText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }

        String chatType = chatMessageObj.getCommunicationType();

        // For audio and video call rows, the call status replaces the message text. Both the
        // communication type and the session status must be non-null.
        if (chatType != null && chatMessageObj.getCallSessionStatus() != null
            && (chatType.equalsIgnoreCase("VIDEO_CALL") || chatType.equalsIgnoreCase("AUDIO_CALL"))) {
            showCallStatus(chatMessageObj.getCommunicationType(), chatMessageObj.getCallSessionStatus(), holder.lastMessageText);
        }

        // The delivery-status text is hidden on every bind, so the count badge below is the only
        // status shown.
        holder.statusText.setVisibility(View.INVISIBLE);
        shouldRefresh = true;
        String[] lastDbIDMessage = {chatMessageObj.getUserOrGroupId(), "DELIVERED", "SENT", String.valueOf(0)};
        // Unread message count badge for chats started by others
        if (!chatMessageObj.getIsSelf() && AppPreferences.getPrefInt(chatMessageObj.getUserOrGroupId()) != 0) {
            // The badge is a green circle with a white one-pixel stroke showing the stored count.
            // Otherwise it is GONE, so it takes no space in the row.
            holder.statusCircle.setText(String.valueOf(AppPreferences.getPrefInt(chatMessageObj.getUserOrGroupId())));
            holder.statusCircle.setVisibility(View.VISIBLE);
            holder.statusCircle.setStrokeWidth(1);
            holder.statusCircle.setStrokeColor("#ffffff");
            holder.statusCircle.setSolidColor(activity.getResources().getColor(R.color.grass_green));
        } else {
            holder.statusCircle.setVisibility(View.GONE);
        }
        // Recreated on each bind with the current row's values. getSendByUser must return non-null
        // here, or this line throws.
        holder.rootLayout.setOnClickListener(new GroupChatClickListener(activity, String.valueOf(chatMessageObj.getUserOrGroupId()), chatMessageObj.getUserOrGroupName(), chatMessageObj.getProfileUrl(), chatMessageObj.getChatType(), chatMessageObj.getSendByUser().getUserRefNum()));

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindChatItem((ChatViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return chatData.userIds.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return inflateChatItem(parent, viewType);
    }

    /**
     * Picks a label and an icon from the call type and a case-insensitive session status. Any
     * other status, or a type other than the two cases, leaves the text as it was. For example,
     * "AUDIO_CALL" with "completed" sets the call_completed string and the incoming-call icon.
     */
    public void showCallStatus(String callType, String sessionStatus, TextView lastMessageText) {
        if (callType == null && lastMessageText == null) {
            return;
        }
        switch (callType) {

            // Audio: rejected and cancelled share the missed-call icon, init uses the outgoing
            // icon, and completed and accepted use the incoming icon.
            case "AUDIO_CALL":

                if (sessionStatus != null && sessionStatus.equalsIgnoreCase("REJECTED")) {
                    setCallIcon(activity.getString(R.string.call_rejected), android.R.drawable.sym_call_missed, lastMessageText);
                } else if (sessionStatus != null && sessionStatus.equalsIgnoreCase("CANCELLED")) {
                    setCallIcon(activity.getString(R.string.call_cancelled), android.R.drawable.sym_call_missed, lastMessageText);
                } else if (sessionStatus != null && sessionStatus.equalsIgnoreCase("INIT")) {
                    setCallIcon(activity.getString(R.string.call_started), android.R.drawable.sym_call_outgoing, lastMessageText);
                } else if (sessionStatus != null && sessionStatus.equalsIgnoreCase("COMPLETED")) {
                    setCallIcon(activity.getString(R.string.call_completed), android.R.drawable.sym_call_incoming, lastMessageText);
                } else if (sessionStatus != null && sessionStatus.equalsIgnoreCase("ACCEPTED")) {
                    setCallIcon(activity.getString(R.string.call_accepted), android.R.drawable.sym_call_incoming, lastMessageText);
                }
                break;
            // Video: rejected and cancelled use the busy video icon, init the outgoing call icon,
            // and completed and accepted the online video icon.
            case "VIDEO_CALL":
                if (sessionStatus != null && sessionStatus.equalsIgnoreCase("REJECTED")) {
                    setCallIcon(activity.getString(R.string.video_call_rejected), android.R.drawable.presence_video_busy, lastMessageText);
                } else if (sessionStatus != null && sessionStatus.equalsIgnoreCase("CANCELLED")) {
                    setCallIcon(activity.getString(R.string.video_call_cancelled), android.R.drawable.presence_video_busy, lastMessageText);
                } else if (sessionStatus != null && sessionStatus.equalsIgnoreCase("INIT")) {
                    setCallIcon(activity.getString(R.string.video_call_started), android.R.drawable.sym_call_outgoing, lastMessageText);
                } else if (sessionStatus != null && sessionStatus.equalsIgnoreCase("COMPLETED")) {
                    setCallIcon(activity.getString(R.string.video_call_completed), android.R.drawable.presence_video_online, lastMessageText);
                } else if (sessionStatus != null && sessionStatus.equalsIgnoreCase("ACCEPTED")) {
                    setCallIcon(activity.getString(R.string.video_call_accepted), android.R.drawable.presence_video_online, lastMessageText);
                }
                break;

        }
    }

    /**
     * Places the icon at the start of the text at its intrinsic size. The zeros leave the other
     * three sides without a drawable.
     */
    private void setCallIcon(String text, int drawableId, TextView textView) {
        textView.setText(text);
        textView.setCompoundDrawablesWithIntrinsicBounds
            (drawableId, 0, 0, 0);
    }

    /**
     * Caches the row views, found by id once when the row is inflated.
     */
    public static class ChatViewHolder extends RecyclerView.ViewHolder {

        TextView userIdText, timeText, statusText, lastMessageText;
        RelativeLayout rootLayout;
        ImageView logoImage;
        CircularTextView statusCircle;


        public ChatViewHolder(final View itemView) {
            super(itemView);
            userIdText = (TextView) itemView.findViewById(R.id.textView_userId);
            logoImage = (ImageView) itemView.findViewById(R.id.title_logo);
            timeText = (TextView) itemView.findViewById(R.id.textView_time);
            lastMessageText = (TextView) itemView.findViewById(R.id.textView_lastMessage);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_root_data);
            statusText = (TextView) itemView.findViewById(R.id.tv_message_status);
            statusCircle = (CircularTextView) itemView.findViewById(R.id.tv_message_statuscircular);

        }
    }
}
