/*
 * Shows a list of notifications as bulletin rows in a RecyclerView, where a null entry in the list
 * becomes a loader row instead. getItemViewType picks the row type from whether the entry is null,
 * onCreateViewHolder inflates the matching layout through createRow, and onBindViewHolder fills
 * item rows through bindRow. Each item row shows the payload's title, a relative creation time,
 * the HTML text, an optional image and two optional links. The attachment link opens a PDF already
 * saved in the app's private files directory, or else asks DownloadingService to fetch it to that
 * same path.
 */
package com.telvero.ml.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.comviva.palmleaf.R;
import com.telvero.ml.BulletinPdfOpener;
import com.telvero.ml.activities.AttachmentImageDetailsActivity;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.services.DownloadItem;
import com.telvero.ml.services.DownloadingService;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.homenotification.Notification;
import com.telvero.ml.vo.homenotification.Payload;

import java.io.File;
import java.util.List;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class BulletinAdapter extends RecyclerView.Adapter {

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The cast holds because createRow returns a BulletinViewHolder for every view type.
        final BulletinViewHolder viewHolder = (BulletinViewHolder) holder;
        bindRow(viewHolder, position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BulletinViewHolder viewHolder;
        viewHolder = createRow(parent, viewType);
        return viewHolder;
    }

    /**
     * The caller's list is stored without copying; a null entry stands for a loader row, so
     * replacing an entry with null changes that position's view type.
     */
    private List<Notification> notifications;
    private Context context;
    /**
     * View-type codes: typeItem marks a real notification row and typeLoader the placeholder row
     * for a null entry.
     */
    private final int typeLoader = 0;
    private final int typeItem = 1;


    public BulletinAdapter(List<Notification> notifications, Context context) {
        this.context = context;
        this.notifications = notifications;
    }


    /**
     * Any viewType other than typeItem, including typeLoader, gets the loader layout; the holder
     * keeps the type so its constructor and bindRow know whether the row's views exist.
     */
    public BulletinViewHolder createRow(ViewGroup parent, int viewType) {


        View view;
        int id;
        if (viewType == typeItem)
            id = R.layout.bulletin_board_row;
        else
            id = R.layout.vertical_loader;

        // Inflating with attachToRoot false lets the RecyclerView add the view itself while still
        // using the parent's layout params.
        view = LayoutInflater.from(parent.getContext()).inflate(id, parent, false);
        return new BulletinViewHolder(view, viewType);
    }


    public void bindRow(BulletinViewHolder holder, int position) {

        // Loader rows have no views looked up in the holder, so binding is skipped for them
        // entirely.
        if (holder.type == typeItem) {

            final Notification notification = notifications.get(position);
            final Payload payload = notification.getPayload();
            String description = notification.getText();
            final String mediaUrl = payload.getMediaUrl();
            final String customUrl = payload.getCustomUrl();
            String actionText = payload.getCustomUrlCaption();

            String attachmentUrlCaption = payload.getAttachmentUrlCaption();

            holder.title.setText(payload.getTitle());
            // createdAt is parsed as a UTC date string and then shown as a short relative day.
            holder.time.setText(DateUtils.formatRelativeDayShort(DateUtils.parseUtcDate(notification.getCreatedAt())));

            holder.pdfDownloadText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The PDF path comes from the payload id, e.g. id 42 gives
                    // <filesDir>/bulletinDir/bulletin42.pdf; the same path is both the cache check
                    // and the download target, so the two must stay in step.
                    String destinationPathDir = context.getFilesDir().
                            getPath().toString() + "/bulletinDir/" + "bulletin" + payload.getId() + ".pdf";

                    // The directory is created first so the download has a parent folder to write
                    // into.
                    File bulletinDir = new File(context.getFilesDir() + File.separator + "bulletinDir");
                    if (!bulletinDir.exists()) {
                        bulletinDir.mkdirs();
                    }

                    File file = new File(destinationPathDir);

                    // A file at the path means an earlier download is present, so it is opened
                    // directly instead of fetched again.
                    if (file.exists()) {

                        Intent intent = new Intent(context, BulletinPdfOpener.class);
                        intent.putExtra("file", destinationPathDir);
                        context.startActivity(intent);


                    } else {

                        DownloadItem item = new DownloadItem();

                        // The attachment URL serves as the download item's id, and the row
                        // position travels with it.
                        item.setId(payload.getAttachmentUrl());
                        item.setFilePath(destinationPathDir);
                        item.setPosition(position);


                        // The service is started with action START and the item under the ENTITY
                        // extra.
                        context.startService(new Intent(context, DownloadingService.class)
                                .putExtra("ENTITY", item)
                                .setAction("START"));


                    }
                }
            });
            if (description != null) {
                holder.info.setVisibility(View.VISIBLE);
                // Remote images inside the HTML are fetched by HtmlHttpImageGetter into the same
                // view.
                holder.info.setHtml(description, new org.sufficientlysecure.htmltextview.HtmlHttpImageGetter(holder.info));


                holder.info.setVisibility(View.GONE);

                // The WebView receives the same HTML text as raw data with UTF-8 encoding.
                holder.webView.loadData(description, "text/html; charset=utf-8", "UTF-8");

            } else {
                // With no text, the WebView is reset to an empty page so a recycled row does not
                // show the previous bulletin.
                holder.info.setVisibility(View.GONE);
                holder.webView.loadData("", "text/html; charset=utf-8", "UTF-8");
            }

            if (mediaUrl != null) {
                holder.image.setVisibility(View.VISIBLE);
                // The context is cast to Activity here, so the adapter must be built with an
                // Activity whenever a bulletin has a media URL.
                AppPreferences.loadImage(mediaUrl, holder.image, (Activity) context);
            } else holder.image.setVisibility(View.GONE);

            // The listener is set even when the image is hidden; it passes mediaUrl, which may be
            // null, under the VEDIO_URL extra.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, AttachmentImageDetailsActivity.class).putExtra("VEDIO_URL", mediaUrl));
                }
            });

            // Each optional caption is shown only when present and hidden otherwise, so a recycled
            // row never keeps a stale link.
            if (actionText != null) {
                holder.actionText.setVisibility(View.VISIBLE);
                holder.actionText.setText(actionText);
            } else holder.actionText.setVisibility(View.GONE);
            if (attachmentUrlCaption != null) {
                holder.pdfDownloadText.setVisibility(View.VISIBLE);
                holder.pdfDownloadText.setText(attachmentUrlCaption);
            } else
                holder.pdfDownloadText.setVisibility(View.GONE);


            holder.actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the payload's custom URL through AppHelper.openUrl; this listener is
                    // attached even when the caption is hidden.
                    AppHelper.openUrl(context, customUrl, false);
                }
            });
        }


    }


    @Override
    public int getItemViewType(int position) {
        // A null entry selects the loader layout, e.g. a list of three notifications followed by
        // null shows three bulletin rows and one loader row.
        return (notifications.get(position) != null ? typeItem : typeLoader);
    }

    @Override
    public int getItemCount() {
        // The count includes any null loader entries.
        return notifications.size();
    }


    /**
     * Holds one row's views; for loader rows every view field stays null and only type is set.
     */
    class BulletinViewHolder extends RecyclerView.ViewHolder {


        private MCTextView title;

        private MCTextView time;

        private HtmlTextView info;

        private MCTextView actionText;
        private LinearLayout actionLayout;

        private ImageView image;
        private WebView webView;
        private MCTextView pdfDownloadText;
        /**
         * Row type from getItemViewType, read by bindRow to decide whether to bind at all.
         */
        int type;


        BulletinViewHolder(View view, int viewType) {

            super(view);

            this.type = viewType;

            // Views are looked up once per holder and only for item rows.
            if (type == typeItem) {

                title = (MCTextView) view.findViewById(R.id.bulletin_title);
                time = (MCTextView) view.findViewById(R.id.bulletin_time);
                info = (HtmlTextView) view.findViewById(R.id.bulletin_info);
                actionText = (MCTextView) view.findViewById(R.id.bulletin_action_text);
                pdfDownloadText = (MCTextView) view.findViewById(R.id.pdf_download_text);

                actionLayout = (LinearLayout) view.findViewById(R.id.action_main_view);
                image = (ImageView) view.findViewById(R.id.bulletin_image);
                webView = (WebView) view.findViewById(R.id.bulletinWebView);


            }

        }
    }
}
