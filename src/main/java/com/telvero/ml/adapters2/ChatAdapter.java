/*
 * Renders a chat list in a RecyclerView from OrderDetails records, where each record's getOrderId
 * value picks both the layout that is inflated and the routine that binds it. onCreateViewHolder
 * hands off to createMessageViewHolder, which maps the view type to a layout. onBindViewHolder
 * hands off to bindMessage, which reads the record at that position, passes chosen getters into
 * one of the MessageViewHolder bind methods, and usually follows with bindHeader. Each content
 * bind restyles the bubble through applyBubbleStyle, which also attaches a long-press menu that
 * can launch a bot with the message text. The adapter-level progressBar is overwritten by every
 * attachment bind, and the message list is held by reference, so the caller owns its changes and
 * must notify the adapter.
 */
package com.telvero.ml.adapters2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.chatutil.AttachmentClickListener;
import com.telvero.ml.chatutil.ChatHistoryManager;
import com.telvero.ml.chatutil.FileOpenClickListener;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.ui.BotLauncher;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.vo.OrderDetails;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MessageViewHolder> {

    /**
     * The constructor sets this and activity to the same Activity; context is used for the popup
     * menu and string lookups, activity for Glide, listeners and dialogs.
     */
    private Context context;
    /**
     * The caller's list, not a copy; getItemCount, getItemViewType and bindMessage all read it, so
     * they see any change the caller makes on the next layout pass.
     */
    private List<OrderDetails> messages;
    private Activity activity;
    /**
     * Shared by every holder: each attachment bind stores its own row's progress bar here before
     * handing it to the listeners it creates, so the field always refers to the most recently
     * bound attachment row.
     */
    private ProgressBar progressBar;

    @Override
    public void onBindViewHolder(MessageViewHolder view, int position) {
        // RecyclerView reuses holders across positions that share a view type, so each bind
        // routine below sets visibility and listeners itself instead of trusting the state left by
        // an earlier row.
        bindMessage(view, position);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType received here is the value getItemViewType returned, which is the record's
        // order id.
        MessageViewHolder viewHolder = createMessageViewHolder(parent, viewType);
        return viewHolder;
    }


    /**
     * The same Activity serves as the Context for inflating menus and as the Activity that click
     * listeners and Glide receive.
     */
    public ChatAdapter(Activity chatWindowActivity, List<OrderDetails> hochatMessages) {
        this.context = chatWindowActivity;
        this.messages = hochatMessages;
        this.activity = chatWindowActivity;
    }

    public MessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Several types share a layout: 1 and 96 both inflate the log layout, and 7, 8 and 9 all
        // inflate the same document layout, whose icon is swapped later in bindPdfMessage or
        // bindWordExcelMessage.
        int layout = -1;
        switch (viewType) {
            case 0:
                layout = R.layout.chat_item_message;
                break;


            case 1:
                layout = R.layout.chat_item_log;
                break;
            case 96:
                layout = R.layout.chat_item_log;
                break;

            case 3:
                layout = R.layout.chat_item_image;
                break;
            case 4:
                layout = R.layout.chat_item_audio;
                break;
            case 5:
                layout = R.layout.chat_item_vedio;
                break;
            case 6:
                layout = R.layout.chat_item_document;
                break;
            case 7:
                layout = R.layout.chat_item_document_pdf;
                break;
            case 9:
                layout = R.layout.chat_item_document_pdf;
                break;
            case 8:
                layout = R.layout.chat_item_document_pdf;
                break;
            case 2:
                layout = R.layout.chat_item_action;
                break;
        }
        // attachToRoot is false because RecyclerView adds the item view itself; parent is still
        // passed so the root's layout params are resolved against it.
        view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        MessageViewHolder viewHolder = new MessageViewHolder(view);
        return viewHolder;
    }

    public void bindMessage(MessageViewHolder holder, int position) {
        // The type and the record come from the same position, so the branch chosen below matches
        // the layout inflated for this holder.
        int orderId = getItemViewType(position);

        OrderDetails chatMessage = messages.get(position);

        // Arguments map by position, not by meaning: for type 3, getCustomerName arrives as url,
        // isPaid as self, getDeliveryDate as moment, getCardType as owner, isShipped as
        // isDownloded, getShippingAddress as filePath and getTrackingNumber as caption. The
        // attachment branches follow the same order.
        switch (orderId) {

            case 0:

                holder.bindTextMessage(chatMessage.getCustomerName(),
                        chatMessage.isPaid(),
                        chatMessage.getDeliveryDate());

                // bindHeader receives getProductName as the shown name, isPaid as self, getNotes
                // as the chat type and getCouponCode as the status, so the tick icon is chosen
                // from getCouponCode.
                holder.bindHeader(chatMessage.getProductName(), chatMessage.isPaid(),chatMessage.getNotes(),chatMessage.getCouponCode());
                break;


            // call log entry
            case 96:

                // For call-log rows, getBillingAddress selects text, audio-call or video-call
                // handling and getStatus gives the call status; no header is bound for this type.
                holder.bindCallMessage(chatMessage.getCustomerName(),
                        chatMessage.getBillingAddress(),
                        chatMessage.getStatus());
                break;
            case 1:

                // Type 1 only replaces the body text; it applies no bubble style, time or header.
                holder.showText(chatMessage.getCustomerName());

                break;

            case 3:

                holder.bindImageMessage(chatMessage.getCustomerName(),
                        chatMessage.isPaid(),
                        chatMessage.getDeliveryDate(),
                        chatMessage.getCardType(),
                        chatMessage.isShipped(),
                        chatMessage.getShippingAddress(),
                        chatMessage.getTrackingNumber(),position);

                holder.bindHeader(chatMessage.getProductName(), chatMessage.isPaid(),chatMessage.getNotes(),chatMessage.getCouponCode());
                break;
            case 4:


                // Unlike the other attachment binders, bindAudioMessage takes position as its
                // first argument, so the remaining values each sit one slot later.
                holder.bindAudioMessage(position,
                        chatMessage.getCustomerName(),
                        chatMessage.isPaid(),
                        chatMessage.getDeliveryDate(),
                        chatMessage.getCardType(),
                        chatMessage.isShipped(),
                        chatMessage.getShippingAddress(),
                        chatMessage.getTrackingNumber());


                holder.bindHeader(chatMessage.getProductName(), chatMessage.isPaid(),chatMessage.getNotes(),chatMessage.getCouponCode());
                break;
            case 5:

                holder.bindVideoMessage(chatMessage.getCustomerName(),
                        chatMessage.isPaid(),
                        chatMessage.getDeliveryDate(),
                        chatMessage.getCardType(),
                        chatMessage.isShipped(),
                        chatMessage.getShippingAddress(),
                        chatMessage.getTrackingNumber(),position);
                holder.bindHeader(chatMessage.getProductName(), chatMessage.isPaid(),chatMessage.getNotes(),chatMessage.getCouponCode());
                break;
            case 6:

                holder.bindDocumentMessage(chatMessage.getCustomerName(),
                        chatMessage.isPaid(),
                        chatMessage.getDeliveryDate(),
                        chatMessage.getCardType(),
                        chatMessage.isShipped(),
                        chatMessage.getShippingAddress(),
                        chatMessage.getTrackingNumber(),position);
                holder.bindHeader(chatMessage.getProductName(), chatMessage.isPaid(),chatMessage.getNotes(),chatMessage.getCouponCode());
                break;
            case 7:

                // orderId goes in as type, and bindPdfMessage sets the PDF icon only when that
                // type is 7.
                holder.bindPdfMessage(chatMessage.getCustomerName(),
                        chatMessage.isPaid(),
                        chatMessage.getDeliveryDate(),
                        chatMessage.getCardType(),
                        chatMessage.isShipped(),
                        chatMessage.getShippingAddress(),
                        chatMessage.getTrackingNumber(),
                        orderId, position);
                holder.bindHeader(chatMessage.getProductName(), chatMessage.isPaid(),chatMessage.getNotes(),chatMessage.getCouponCode());
                break;
            case 8:
                // Types 8 and 9 share this binder, and the orderId passed as type decides between
                // the Word and Excel icons.
                holder.bindWordExcelMessage(chatMessage.getCustomerName(),
                        chatMessage.isPaid(),
                        chatMessage.getDeliveryDate(),
                        chatMessage.getCardType(),
                        chatMessage.isShipped(),
                        chatMessage.getShippingAddress(),
                        chatMessage.getTrackingNumber(),
                        orderId, position);
                holder.bindHeader(chatMessage.getProductName(), chatMessage.isPaid(),chatMessage.getNotes(),chatMessage.getCouponCode());
                break;

            case 9:
                holder.bindWordExcelMessage(chatMessage.getCustomerName(),
                        chatMessage.isPaid(),
                        chatMessage.getDeliveryDate(),
                        chatMessage.getCardType(),
                        chatMessage.isShipped(),
                        chatMessage.getShippingAddress(),
                        chatMessage.getTrackingNumber(),
                        orderId, position);
                holder.bindHeader(chatMessage.getProductName(), chatMessage.isPaid(),chatMessage.getNotes(),chatMessage.getCouponCode());
                break;
            case 2:
                // Type 2 inflates the action layout but is bound exactly like a type 0 text row.
                holder.bindTextMessage(chatMessage.getCustomerName(),
                        chatMessage.isPaid(), chatMessage.getDeliveryDate());
                holder.bindHeader(chatMessage.getProductName(), chatMessage.isPaid(),chatMessage.getNotes(),chatMessage.getCouponCode());
                break;


        }
    }


    @Override
    public int getItemViewType(int position) {
        // The order id doubles as the view type, so RecyclerView only recycles a holder between
        // rows whose order ids are equal.
        return messages.get(position).getOrderId();
    }


    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * An inner, non-static class, so its bind methods read the adapter's activity, context and
     * progressBar directly.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        /**
         * Null in layouts without a username view; bindHeader then returns without changing
         * anything.
         */
        private TextView usernameText;
        private TextView momentText;
        private TextView tickView;
        /**
         * messageText and bodyText are both looked up by R.id.message, so they refer to the same
         * TextView when it exists.
         */
        private TextView messageText;
        /**
         * One instance per holder, reused across binds: bindHeader and applyBubbleStyle only
         * change its gravity, and applyBubbleStyle installs it on chatMessageRoot.
         */
        private LinearLayout.LayoutParams layoutParams;
        private LinearLayout chatMessageRoot;
        private LinearLayout mainLayout;
        private TextView bodyText;

        public MessageViewHolder(View itemView) {
            super(itemView);


            // findViewById returns null for an absent id, and the try catches a failed cast if the
            // id belongs to a different view class.
            try {
                this.usernameText = (TextView) itemView.findViewById(R.id.username);

            }catch (Exception e){
                ThrowableExtension.printStackTrace(e);
            }


            try {
                this.messageText = (TextView) itemView.findViewById(R.id.message);
            }catch (Exception e){
                ThrowableExtension.printStackTrace(e);
            }

            try {
                // Tints the message view's rounded background with the stored theme color. A
                // missing view, a background that is not a GradientDrawable, or a color string
                // that parseColor rejects is logged here, and the layout's own background is kept.
                bodyText = (TextView) itemView.findViewById(R.id.message);
                GradientDrawable shape = (GradientDrawable) bodyText.getBackground();
                shape.setColor(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")));
            }catch (Exception e){
                ThrowableExtension.printStackTrace(e);
            }
            // These lookups are unguarded, so any of these fields is null in a layout that lacks
            // the matching id.
            this.momentText = (TextView) itemView.findViewById(R.id.tvmMoment);
            chatMessageRoot = (LinearLayout) itemView.findViewById(R.id.root_chat_message);
            this.mainLayout = (LinearLayout) itemView.findViewById(R.id.main_layout);
            this.tickView =  (TextView)itemView.findViewById(R.id.iv_sent);
            layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }


        /**
         * When self is true, the header aligns right, hides the name and shows a tick whose
         * drawable follows status: SENT, DELIVERED or READ, matched without case. Any other
         * status, or null, hides the tick. Otherwise it aligns left, shows the name in white and
         * hides the tick. Example: self false and chattype "personal" still ends with the name
         * hidden.
         */
        public void bindHeader(String username, boolean self, String chattype,String status) {
            // Returns before touching the tick view as well, so layouts without a username keep
            // their tick state as it was.
            if (usernameText == null) {
                return;
            }

            if (self) {
                // Only the shared layoutParams object is changed here; applyBubbleStyle is where
                // it is set on chatMessageRoot.
                layoutParams.gravity = Gravity.RIGHT;
                usernameText.setVisibility(View.GONE);
                tickView.setVisibility(View.VISIBLE);

                if(status!=null) {
                    if (status.equalsIgnoreCase("SENT")) {
                        tickView.setBackgroundResource(R.drawable.tick_sent);
                    }
                    else if (status.equalsIgnoreCase("DELIVERED")) {
                        tickView.setBackgroundResource(R.drawable.tick_not_read);
                    } else if (status.equalsIgnoreCase("READ")) {
                        tickView.setBackgroundResource(R.drawable.tick_read);
                    } else
                        tickView.setVisibility(View.GONE);
                    }
                else {

                    tickView.setVisibility(View.GONE);
                }

            } else {
                layoutParams.gravity = Gravity.LEFT;
                usernameText.setVisibility(View.VISIBLE);
                usernameText.setTextColor(Color.WHITE);
                tickView.setVisibility(View.GONE);
            }

            // Runs after the self branch, so a PERSONAL chat type overrides the VISIBLE setting
            // made for other senders.
            if("PERSONAL".equalsIgnoreCase(chattype)){
                usernameText.setVisibility(View.GONE);
            }

            // The text is set even while the view is hidden, so the name is already in place if a
            // later bind makes it visible.
            if (username != null) {
                usernameText.setText(username);
                usernameText.setTextColor(Color.WHITE);

            }

        }

        /**
         * Sets only the text, leaving any drawable, color or listener from a previous bind on the
         * recycled view.
         */
        public void showText(String textString) {
            if (bodyText != null) {
                bodyText.setText(textString);
            }
        }

        /**
         * The second argument picks the branch: TEXT shows text as is, while AUDIO_CALL and
         * VIDEO_CALL turn callStatus, matched without case, into a string resource plus a system
         * icon through showCallText. Example: AUDIO_CALL with "rejected" shows call_rejected next
         * to sym_call_missed.
         */
        public void bindCallMessage(String text, String chatMessageAttachmentType, String callStatus) {

            if (chatMessageAttachmentType != null) {

                if (bodyText != null) {
                    switch (chatMessageAttachmentType) {
                        case "TEXT":
                            bodyText.setText(text);
                            break;
                        case "AUDIO_CALL":
                            if (callStatus != null && callStatus.equalsIgnoreCase("REJECTED")) {


                                showCallText(activity.getString(R.string.call_rejected),
                                        android.R.drawable.sym_call_missed);


                            } else if (callStatus != null && callStatus.equalsIgnoreCase("CANCELLED")) {


                                showCallText(activity.getString(R.string.call_cancelled),
                                        android.R.drawable.sym_call_missed);


                            } else if (callStatus != null && callStatus.equalsIgnoreCase("INIT")) {

                                showCallText(activity.getString(R.string.call_started),
                                        android.R.drawable.sym_call_outgoing);

                            } else if (callStatus != null && callStatus.equalsIgnoreCase("COMPLETED")) {

                                showCallText(activity.getString(R.string.call_completed),
                                        android.R.drawable.sym_call_incoming);

                            } else if (callStatus != null && callStatus.equalsIgnoreCase("ACCEPTED")) {
                                showCallText(activity.getString(R.string.call_accepted),
                                        android.R.drawable.sym_call_incoming);


                            }
                            break;
                        case "VIDEO_CALL":

                            if (callStatus != null && callStatus.equalsIgnoreCase("REJECTED")) {

                                showCallText(activity.getString(R.string.video_call_rejected),
                                        android.R.drawable.presence_video_busy);

                            } else if (callStatus != null && callStatus.equalsIgnoreCase("CANCELLED")) {

                                showCallText(activity.getString(R.string.video_call_cancelled),
                                        android.R.drawable.presence_video_busy);

                            } else if (callStatus != null && callStatus.equalsIgnoreCase("INIT")) {

                                showCallText(activity.getString(R.string.video_call_started),
                                        android.R.drawable.sym_call_outgoing);
                            } else if (callStatus != null && callStatus.equalsIgnoreCase("COMPLETED")) {
                                showCallText(activity.getString(R.string.video_call_completed),
                                        android.R.drawable.presence_video_online);
                            } else if (callStatus != null && callStatus.equalsIgnoreCase("ACCEPTED")) {
                                showCallText(activity.getString(R.string.video_call_accepted),
                                        android.R.drawable.presence_video_online);
                            }

                            break;
                    }
                }
            }
        }

        /**
         * Places the icon at the start side at its intrinsic size; the zeros clear the other three
         * compound-drawable slots.
         */
        private void showCallText(String video_call_rejected, int presence_video_busy) {
            bodyText.setText(video_call_rejected);
            bodyText.setCompoundDrawablesWithIntrinsicBounds(presence_video_busy, 0, 0, 0);
        }

        /**
         * Builds the local media path from owner and caption through ChatHistoryManager. fileName
         * is whatever follows the last '/', so ".../a/pic.jpg" gives "pic.jpg", and a path with no
         * '/' gives lastIndexOf -1 and keeps the whole string. The listeners receive activity,
         * url, a numeric code, a path, the caption, the shared progress bar, the position and
         * fileName.
         */
        private void bindImageMessage(String url, boolean self, String moment, String owner, boolean isDownloded, String filePath, String caption, int position) {
            ImageView imageView = (ImageView) itemView.findViewById(R.id.image_attachement);

            String extension = ChatHistoryManager.getInstance().getMediaFilePath("palmleaf picture/received", owner, caption);
            final String fileName = extension.substring(extension.lastIndexOf('/') + 1);

            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_attachment);
            progressBar.setVisibility(View.GONE);


            applyBubbleStyle(self, moment, url);


            // Glide receives url here, before the fallback below can replace it, so only the
            // listeners ever see filePath as the source.
            Glide.with(activity)
                    .load(url)
                    .placeholder(R.drawable.image_icon)
                    .error(R.drawable.image_icon)
                    .into(imageView);


            // without a remote url the local file path is used
            if (url.trim().isEmpty()) {

                url = filePath;
            }

            ImageView downlaodIcon = (ImageView) itemView.findViewById(R.id.iv_download);
            File customeFile = new File(extension);
            // Once downloaded, both the image and the whole bubble open with code 5006 and
            // filePath. Otherwise only the download icon is active, with code 5015 and the
            // computed local path, and the other two listeners are cleared so a recycled row keeps
            // no earlier handler.
            if (isDownloded) {
                downlaodIcon.setVisibility(View.GONE);
                imageView.setOnClickListener(new AttachmentClickListener(activity, url, 5006,
                        filePath, caption, progressBar, position, fileName));
                chatMessageRoot.setOnClickListener(new AttachmentClickListener(activity, url, 5006,
                        filePath, caption, progressBar, position, fileName));
                progressBar.setVisibility(View.GONE);
                downlaodIcon.setVisibility(View.GONE);
            } else {
                downlaodIcon.setVisibility(View.VISIBLE);
                downlaodIcon.setOnClickListener(new AttachmentClickListener(activity, url, 5015,
                        extension, caption, progressBar, position, fileName));
                imageView.setOnClickListener(null);
                chatMessageRoot.setOnClickListener(null);
            }

        }


        /**
         * The play button is tagged with url. The play button and the bubble always get code 5008
         * with filePath, whatever the download state, while the download icon (code 5015 with the
         * computed path) appears only for files not yet downloaded. The profile picture comes from
         * the stored profile image URL, with user_icon_128 as its fallback.
         */
        private void bindAudioMessage(int position, String url, boolean self, String moment, String owner, boolean isDownloded, final String filePath, String caption) {
            String extention = ChatHistoryManager.getInstance().getMediaFilePath("palmleaf audio/received", owner, caption);
            final String fileName = extention.substring(extention.lastIndexOf('/') + 1);
            final ImageView playButton = (ImageView) itemView.findViewById(R.id.media_audio);
            ImageView userImag = (ImageView) itemView.findViewById(R.id.user_profile);
            ImageView downlaodIcon = (ImageView) itemView.findViewById(R.id.iv_download);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_attachment);
            progressBar.setVisibility(View.GONE);
            playButton.setTag(url);

            if (isDownloded) {
                downlaodIcon.setVisibility(View.GONE);

                progressBar.setVisibility(View.GONE);
            } else {
                downlaodIcon.setVisibility(View.VISIBLE);
                downlaodIcon.setOnClickListener(new AttachmentClickListener(activity, url, 5015,
                        extention, caption, progressBar, position, fileName));
            }

            playButton.setOnClickListener(new AttachmentClickListener(activity, url, 5008,
                    filePath, caption, progressBar, position, fileName));

            chatMessageRoot.setOnClickListener(new AttachmentClickListener(activity, url, 5008,
                    filePath, caption, progressBar, position, fileName));

            // The same stored profile image is loaded for every audio row, whatever self is.
            AppPreferences.loadCircularImage(AppPreferences.getPrefOrEmpty("USER_PROFILE_IMAGE_URL"), userImag, activity, R.drawable.user_icon_128);

            // Only this binder checks chatMessageRoot before styling; applyBubbleStyle uses it
            // without a check.
            if (chatMessageRoot != null) {
                applyBubbleStyle(self, moment, url);
            }
        }




        /**
         * When downloaded, the thumbnail is loaded by Glide from the computed local path rather
         * than from url. Otherwise the download icon is shown with code 5015. The thumbnail and
         * the bubble always open with code 5009 and filePath.
         */
        public void bindVideoMessage(String url, boolean self, String moment, String owner, boolean isDownloded, String filePath, String caption, int position) {

            String extention = ChatHistoryManager.getInstance().getMediaFilePath("palmleaf vedio/received", owner, caption);
            final String fileName = extention.substring(extention.lastIndexOf('/') + 1);
            final ImageView image = (ImageView) itemView.findViewById(R.id.iv_attachedDoc);

            applyBubbleStyle(self, moment, url);
            ImageView downlaodIcon = (ImageView) itemView.findViewById(R.id.iv_download);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_attachment);
            progressBar.setVisibility(View.GONE);

            if (isDownloded) {
                downlaodIcon.setVisibility(View.GONE);
                Glide.with(activity)
                        .load(extention)
                        .placeholder(R.drawable.video_icon)
                        .error(R.drawable.video_icon)
                        .into(image);
                progressBar.setVisibility(View.GONE);
                downlaodIcon.setVisibility(View.GONE);
            } else {
                downlaodIcon.setVisibility(View.VISIBLE);
                downlaodIcon.setOnClickListener(new AttachmentClickListener(activity, url, 5015,
                        extention, caption, progressBar, position, fileName));
            }
            image.setOnClickListener(new AttachmentClickListener(activity, url, 5009,
                    filePath, caption, progressBar, position, fileName));

            chatMessageRoot.setOnClickListener(new AttachmentClickListener(activity, url, 5009,
                    filePath, caption, progressBar, position, fileName));

        }


        /**
         * Unlike the image and video binders, the local path here is built from the last
         * parameter, which receives getTrackingNumber from bindMessage, and every listener passes
         * that same value. Both the icon and the bubble use code 5011.
         */
        public void bindDocumentMessage(String url, boolean self, String moment, String owner, boolean isDownloded, final String filePath, String urlDownloaded, int position) {
            final String extention = ChatHistoryManager.getInstance().getMediaFilePath("palmleaf document/received", owner, urlDownloaded);
            ImageView image = (ImageView) itemView.findViewById(R.id.iv_attachedDoc);

            applyBubbleStyle(self, moment, url);
            ImageView downlaodIcon = (ImageView) itemView.findViewById(R.id.iv_download);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_attachment);
            progressBar.setVisibility(View.GONE);

            final String fileName = extention.substring(extention.lastIndexOf('/') + 1);


            if (isDownloded) {
                progressBar.setVisibility(View.GONE);
                downlaodIcon.setVisibility(View.GONE);


            } else {

                downlaodIcon.setVisibility(View.VISIBLE);
                downlaodIcon.setOnClickListener(new AttachmentClickListener(activity, url, 5015,
                        extention, urlDownloaded, progressBar, position, fileName));

            }
            image.setOnClickListener(new AttachmentClickListener(activity, url, 5011,
                    filePath, urlDownloaded, progressBar, position, fileName));

            chatMessageRoot.setOnClickListener(new AttachmentClickListener(activity, url, 5011,
                    filePath, urlDownloaded, progressBar, position, fileName));

        }


        /**
         * Opens through FileOpenClickListener with urlDownloaded, filePath and the file name,
         * instead of the AttachmentClickListener used for the other types; only the download icon
         * uses AttachmentClickListener (code 5015). image and fiile both refer to the
         * iv_attachedDoc view.
         */
        public void bindPdfMessage(String url, boolean self, String moment, String owner, boolean isDownloded, final String filePath, String urlDownloaded, int type, int position) {

            final String extention = ChatHistoryManager.getInstance().getMediaFilePath("palmleaf document/received", owner, urlDownloaded);
            ImageView image = (ImageView) itemView.findViewById(R.id.iv_attachedDoc);

            applyBubbleStyle(self, moment, url);
            ImageView downlaodIcon = (ImageView) itemView.findViewById(R.id.iv_download);
            TextView fileNameView = (TextView) itemView.findViewById(R.id.tv_attachment_filename);

            ImageView fiile = (ImageView) itemView.findViewById(R.id.iv_attachedDoc);
            // Only type 7 sets the PDF icon; bindMessage routes 8 and 9 to bindWordExcelMessage,
            // so this binder is reached with 7.
            if (type == 7) {
                fiile.setImageResource(R.drawable.attachment_pdf);

            }

            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_attachment);
            progressBar.setVisibility(View.GONE);

            final String fileName = extention.substring(extention.lastIndexOf('/') + 1);


            if (isDownloded) {


                progressBar.setVisibility(View.GONE);
                downlaodIcon.setVisibility(View.GONE);


            } else {
                progressBar.setVisibility(View.GONE);
                downlaodIcon.setVisibility(View.VISIBLE);
                downlaodIcon.setOnClickListener(new AttachmentClickListener(activity, url, 5015,
                        extention, urlDownloaded, progressBar, position, fileName));

            }
            // The file name is recomputed here with the same lastIndexOf rule, so it always equals
            // fileName.
            image.setOnClickListener(new FileOpenClickListener(activity, urlDownloaded, filePath,
                    extention.substring(extention.lastIndexOf('/') + 1)));

            chatMessageRoot.setOnClickListener(new FileOpenClickListener(activity, urlDownloaded, filePath,
                    extention.substring(extention.lastIndexOf('/') + 1)));

            fileNameView.setText(fileName);

            // White text is applied only to other senders' rows; self rows keep whatever color the
            // view already has.
            if (!self) {
                fileNameView.setTextColor(Color.WHITE);
            }


        }


        /**
         * type 9 shows the Excel icon and type 8 the Word icon. The download icon uses code 5015
         * with the computed path, while the icon and the bubble open with code 5011 and filePath.
         * The file name label is derived from the same computed path.
         */
        public void bindWordExcelMessage(String url, boolean self, String moment, String owner, boolean isDownloded, final String filePath, String urlDownloaded, int type, int position) {
            String extention = ChatHistoryManager.getInstance().getMediaFilePath("palmleaf document/received", owner, urlDownloaded);
            final String fileName = extention.substring(extention.lastIndexOf('/') + 1);
            ImageView image = (ImageView) itemView.findViewById(R.id.iv_attachedDoc);

            applyBubbleStyle(self, moment, url);
            RelativeLayout mainAction = (RelativeLayout) itemView.findViewById(R.id.rl_download_root);
            ImageView downlaodIcon = (ImageView) itemView.findViewById(R.id.iv_download);
            TextView fileNameView = (TextView) itemView.findViewById(R.id.tv_attachment_filename);
            ImageView fiile = (ImageView) itemView.findViewById(R.id.iv_attachedDoc);
            if (type == 9) {
                fiile.setImageResource(R.drawable.ms_excel);
            } else if (type == 8) {
                fiile.setImageResource(R.drawable.ms_word);
            }

            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_attachment);
            progressBar.setVisibility(View.GONE);
            if (isDownloded) {
                progressBar.setVisibility(View.GONE);
                downlaodIcon.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                downlaodIcon.setVisibility(View.VISIBLE);
                downlaodIcon.setOnClickListener(new AttachmentClickListener(activity, url, 5015,
                        extention, urlDownloaded, progressBar, position, fileName));

            }
            image.setOnClickListener(new AttachmentClickListener(activity, url, 5011,
                    filePath, urlDownloaded, progressBar, position, fileName));

            chatMessageRoot.setOnClickListener(new AttachmentClickListener(activity, url, 5011,
                    filePath, urlDownloaded, progressBar, position, fileName));

            fileNameView.setText(extention.substring(extention.lastIndexOf('/') + 1));
        }

        /**
         * The text is parsed as HTML, so tags and entities in a message are rendered rather than
         * shown literally. The text color is black for self and white for others, set after
         * applyBubbleStyle has set the same colors.
         */
        public void bindTextMessage(String text, boolean self, String moment) {
            if (messageText != null || text != null) {
                applyBubbleStyle(self, moment, text);
                if (self) {
                    messageText.setTextColor(Color.BLACK);
                } else {
                    messageText.setTextColor(Color.WHITE);
                }

                // trailing non-breaking spaces pad the message text
                messageText.setText(Html.fromHtml(text + "&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;"));
            }
        }


        /**
         * Self rows get right gravity, the self bubble background and black text; other rows get
         * left gravity, the other background and white text. The shared layoutParams is then
         * installed on chatMessageRoot. Every bind builds a new popup menu carrying this row's
         * text and wires a long-press to it. A null moment leaves the time text from any previous
         * bind.
         */
        private void applyBubbleStyle(boolean me, String moment, String text) {
            if (me) {
                layoutParams.gravity = Gravity.RIGHT;
                chatMessageRoot.setBackgroundResource(R.drawable.chat_write_self_background);
                if (messageText != null) {
                    messageText.setTextColor(Color.BLACK);
                    momentText.setTextColor(Color.BLACK);
                }
                if (momentText != null) {
                    momentText.setTextColor(Color.BLACK);
                }
            } else {
                if (messageText != null) {
                    messageText.setTextColor(Color.WHITE);
                }
                momentText.setTextColor(Color.WHITE);
                layoutParams.gravity = Gravity.LEFT;
                chatMessageRoot.setBackgroundResource(R.drawable.chat_write_background);
            }
            chatMessageRoot.setLayoutParams(layoutParams);

            // A fresh menu is built for each bind and captured by the listener, and
            // setOnLongClickListener replaces the previous one, so a long-press on a recycled row
            // always offers the current text.
            final PopupMenu menu = createMessageMenu(this.mainLayout, text);
            this.mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    menu.show();
                    // Returning true consumes the long-press, so no click listener on mainLayout
                    // also fires.
                    return true;
                }
            });

            if (moment != null) {
                // The stored moment is parsed as a local date and reformatted as a local time for
                // display.
                momentText.setText(DateUtils.formatLocalTime(DateUtils.parseLocalDate(moment)));
            }
        }


        /**
         * Only the new_task item does anything. If the network is up, it reads the query
         * parameters of the stored task-manager URL, takes the first botId value and launches that
         * bot with a JSON body whose description is the message text. For a query botId=42&x=1,
         * the bot id is "42". Encoding, URL and JSON errors are logged; with no network, an error
         * dialog is shown.
         */
        private PopupMenu createMessageMenu(LinearLayout mainLayout, final String text) {
            final PopupMenu menu = new PopupMenu(context, mainLayout);
            menu.getMenuInflater().inflate(R.menu.chat_menu, menu.getMenu());
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int id = item.getItemId();
                    if (id == R.id.new_task) {

                        if (AppHelper.isNetworkAvailable(activity)) {

                            try {
                                Map<String, List<String>> params = MlearningUtils.parseQueryParams(new URL(AppPreferences.getPrefOrEmpty("TASK_MANAGER_URL")));
                                JSONObject task_request = new JSONObject();
                                task_request.put("description", text);
                                BotLauncher.launchBot(context, params.get("botId").get(0), null, null, true, "description", task_request);
                            } catch (UnsupportedEncodingException | MalformedURLException e) {
                                ThrowableExtension.printStackTrace(e);
                            } catch (JSONException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        } else {
                            AppHelper.showErrorDialog(activity, context.getString(R.string.internet_connect_error));
                        }
                    }
                    // Returns true for every item, new_task or not, so every menu click is
                    // reported as handled.
                    return true;
                }
            });
            return menu;
        }
    }

}
