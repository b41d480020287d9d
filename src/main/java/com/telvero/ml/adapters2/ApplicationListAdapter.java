/*
 * Shows approval requests as RecyclerView cards, one per ApprovalInfo, each listing its details as
 * attachment entries above a shared respond area. Binding fills a recycled holder from the request
 * at its position. Click listeners built here read that position back from a view tag or a
 * captured value to edit, recall, open or download. An attachment is looked up on disk by its
 * id_hash.subtype name, so a click either opens the stored file by MIME type or, once permissions
 * pass, downloads it with a progress dialog and a result toast. The currentCode field is rewritten
 * on every bind and every download click, and the open and download paths read it for file names
 * and titles.
 */
package com.telvero.ml.adapters2;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.ApprovalActionClickListener;
import com.telvero.ml.activities.ApprovalActivity;
import com.telvero.ml.activities.AttachmentImageDetailsActivity;
import com.telvero.ml.activities.AudioPlayActivity;
import com.telvero.ml.activities.VedioDisplayActivity;
import com.telvero.ml.snippet.FileDownloadTask;
import com.telvero.ml.chatutil.ChatHistoryManager;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.customviews.PermissionDialog;
import com.telvero.ml.FormViewFactory;
import com.telvero.ml.travelbot.TravelRequestActivity;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.IntentExtraKeys;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCEditText;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.ProductInfo;
import com.telvero.ml.vo.approval.ApprovalDetail;
import com.telvero.ml.vo.approval.ApprovalInfo;
import com.telvero.ml.vo.apporvalmanagernew.Action;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApplicationListAdapter extends
        RecyclerView.Adapter<ApplicationListAdapter.ApplicationViewHolder> {

    private Activity activity;
    private List<ApprovalInfo> requests;
    /**
     * Holds the profiles of the request bound most recently; each call to bindApplicationView
     * overwrites it.
     */
    List<Object> rows;
    private String title;
    private String subtitle;
    private String headerImageUrl;
    private List<Action> actions;
    /**
     * Id of the request being handled, shared by binding and click handling; it is set before any
     * attachment file name is built, so names use the right request.
     */
    private String currentCode;
    private String requestUrl;
    /**
     * Chooses the per-row action button: 1100 shows Edit, 4100 shows Cancel, and any other value
     * hides it.
     */
    private int requestType;

    /**
     * Kept as a field so the dialog's own button listeners, which are created before the dialog,
     * can dismiss it.
     */
    private PermissionDialog permissionDialog;
    /**
     * Reads the row position stored as a string tag on the Edit button and opens
     * TravelRequestActivity with the list URL plus that request's detail and update URLs.
     */
    View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = Integer.valueOf((String) view.getTag());
            final ApprovalInfo info = requests.get(index);

            Intent intent =
                    new Intent(activity, TravelRequestActivity.class);
            intent.putExtra("RequestURL", requestUrl);
            intent.putExtra("RequestDetailURL", info.getRequestDetailUrl());
            intent.putExtra("RequestUpdateURL", info.getRequestUpdateUrl());
            activity.startActivity(intent);
        }
    };

    /**
     * Asks for confirmation before recalling the tagged request. Yes passes its detail URL to
     * ApprovalActivity.submitAction only when the host is an ApprovalActivity; otherwise both
     * buttons just close the dialog.
     */
    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = Integer.valueOf((String) view.getTag());
            final ApprovalInfo info = requests.get(index);

            AlertDialog.Builder alertDialogBuilder =
                    new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
            alertDialogBuilder.setMessage("This will recall your routed leave application. Do you want to continue?");
            alertDialogBuilder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            if (activity instanceof ApprovalActivity) {
                                ApprovalActivity approvalActivity =
                                        (ApprovalActivity) activity;
                                approvalActivity.submitAction(info.getRequestDetailUrl());
                            }

                            arg0.dismiss();

                        }
                    });

            alertDialogBuilder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }
                    });
            alertDialogBuilder.show();


        }
    };

    /**
     * Keeps the request list by reference, so getItemCount and the click listeners see later
     * changes to it. Title, headerImageUrl, subtitle and requestType apply to every row alike.
     */
    public ApplicationListAdapter(String requestUrl,
                                  Activity act, List<ApprovalInfo> requests, String title,
                                  String headerImageUrl,
                                  String subtitle, List<Action> actions, int requestType) {
        activity = act;
        this.title = title;
        this.headerImageUrl = headerImageUrl;
        this.requests = requests;
        this.subtitle = subtitle;
        this.actions = actions;
        this.requestUrl = requestUrl;
        this.requestType = requestType;
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    @Override
    public ApplicationViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        return inflateViewHolder(parent, type);
    }

    @Override
    public void onBindViewHolder(ApplicationViewHolder holder, int position) {

        bindApplication(holder, position);

    }

    /**
     * Every position reports type 3, so each row gets the application layout and is filled by
     * bindApplicationView.
     */
    @Override
    public int getItemViewType(int pos) {
        return 3;
    }

    /**
     * Maps type 0 to the welcome layout and 3 to the application layout; the holder looks up its
     * views by the same type, so the two must agree.
     */
    public ApplicationViewHolder inflateViewHolder(ViewGroup parent, int type) {
        int layoutId = -1;

        switch (type) {
            case 0:
                layoutId = R.layout.common_welcome_layout;
                break;
            case 3:
                layoutId = R.layout.common_application_final_layout;
                break;
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

        final ApplicationViewHolder rowHolder =
                new ApplicationViewHolder(v, type);

        return rowHolder;
    }

    public void bindApplication(ApplicationViewHolder holder, int position) {

        int type = getItemViewType(position);
        if (type == 0) {
            holder.bindWelcomeView();
            AppLog.logDebug("WELCOME_VIEW");
        } else if (type == 3) {
            holder.bindApplicationView(requests.get(position), position);
            AppLog.logDebug("APPLICATION_VIEW");
        }
    }

    class ApplicationViewHolder extends RecyclerView.ViewHolder {

        private MCTextView header;
        private LinearLayout applyLayout, applyInfoLayout, bottomAddLayout, commentLayout;
        private MCTextView sendLeaveButton, discardLeaveButton;
        private View dividerOne, dividerTwo, respondView;
        private MCEditText statusEdit;
        private LinearLayout acceptLayout, declineLayout;
        private MCTextView hashTagDesc, hashTagName, hashTagIndicator;

        private MCTextView editButton;


        ApplicationViewHolder(View view, int type) {
            super(view);

            if (type == 0) {

                hashTagIndicator = view.findViewById(R.id.hashTagIndicator);
                hashTagName = view.findViewById(R.id.hashTagName);
                hashTagDesc = view.findViewById(R.id.hashTagDesc);

            } else if (type == 3) {
                header = view.findViewById(R.id.app_header);
                editButton = view.findViewById(R.id.editApplication);
                // The Edit button and the apply views start hidden; bindApplicationView shows the
                // button again for request types 1100 and 4100.
                editButton.setVisibility(View.GONE);
                applyLayout = view.findViewById(R.id.apply_send_view);
                applyLayout.setVisibility(View.GONE);
                sendLeaveButton = view.findViewById(R.id.send_leave);
                discardLeaveButton = view.findViewById(R.id.discard_leave);
                dividerOne = view.findViewById(R.id.divider_one);
                dividerTwo = view.findViewById(R.id.divider_two);
                applyInfoLayout = view.findViewById(R.id.finalApplyInfo);
                bottomAddLayout = view.findViewById(R.id.bottom_add);
                // Inflated once per holder with no parent, so the same view can be attached to
                // bottomAddLayout on each bind instead of being rebuilt.
                respondView = activity.getLayoutInflater().inflate(R.layout.common_respond_apply_view, null);
                statusEdit = respondView.findViewById(R.id.application_status);
                commentLayout = respondView.findViewById(R.id.approval_comment);
                acceptLayout = respondView.findViewById(R.id.accept_view);
                declineLayout = respondView.findViewById(R.id.decline_view);

            }
        }

        /**
         * Fills the welcome card from the adapter's title. The indicator shows the second
         * character of the upper-cased title, e.g. "travel" gives "R", and its gradient comes from
         * headerImageUrl.
         */
        private void bindWelcomeView() {
            if (title != null)
                hashTagIndicator.setText("" + title.toUpperCase().charAt(1));
            hashTagDesc.setText(R.string.approval_message);
            hashTagName.setText(title);
            MlearningUtils.setGradientColor(activity, hashTagIndicator, headerImageUrl);
        }

        private void bindApplicationView(ApprovalInfo info, final int position) {

            // Holders are recycled, so each visibility the previous row may have changed is reset
            // here before this request is applied.
            statusEdit.setVisibility(View.GONE);
            acceptLayout.setVisibility(View.GONE);
            declineLayout.setVisibility(View.GONE);
            commentLayout.setVisibility(View.VISIBLE);


            if (requestType == 1100) {
                // The position is stored as a string because the shared click listener reads it
                // back with Integer.valueOf to find the request.
                editButton.setTag("" + position);
                editButton.setVisibility(View.VISIBLE);
                editButton.setOnClickListener(editClickListener);
                editButton.setText("Edit");
            } else if (requestType == 4100) {

                editButton.setTag("" + position);
                editButton.setVisibility(View.VISIBLE);
                editButton.setOnClickListener(cancelClickListener);
                editButton.setText("Cancel");

                // In cancel mode the reply label inside the comment row is set to Message.
                MCTextView replyTextView = commentLayout.findViewById(R.id.replytextView);
                replyTextView.setText("Message");
            } else {
                // Clearing the listener stops a recycled holder from firing the previous row's
                // edit or cancel action.
                editButton.setVisibility(View.GONE);
                editButton.setOnClickListener(null);
            }

            // Set here because the attachment file names built below use this request's id.
            currentCode = info.getId();
            rows = info.getProfiles();
            info.getComments();
            header.setText(subtitle);

            // Removes the entries left from the row this holder showed before, so details do not
            // pile up across rebinds.
            if (applyInfoLayout.getChildCount() > 0)
                applyInfoLayout.removeAllViews();

            // Each detail becomes one attachment entry, and whether its file is already on disk
            // sets the entry's download state.
            for (ApprovalDetail detail : info.getDetails()) {

                String code = detail.getKey();
                String driveMimeType = detail.getMimeType();
                // The local file name is the id, the hex hash of the file URL, a dot, and the MIME
                // subtype, so two files of one type stay apart. For example, id "42" with
                // "application/pdf" gives "42_<hash>.pdf". A null MIME type skips the disk check
                // and counts as absent.
                boolean fileExists =
                        driveMimeType != null && ChatHistoryManager.driveFileExists(driveMimeType,
                                currentCode + "_" + Integer.toHexString(String.valueOf(detail.getValue()).hashCode()) + "." + driveMimeType.split("/")[1]);

                ProductInfo attachment = buildAttachment(code, detail.getValue(), detail.getMimeType(),
                        fileExists, detail.getStyle());
                // All entries of this row share a listener built for this position, so a click
                // finds its request by position rather than by the currentCode left from the last
                // bind.
                FormViewFactory.getInstance().addApprovalEntry(activity, applyInfoLayout, attachment,
                        null, makeDownloadListener(position),
                        false);
            }

                /* Build respond layout */
            if (info.getComments() != null) {
                // When the request has comments, tapping the comment row opens their URL through
                // ApprovalActionClickListener; otherwise the row is hidden for this bind.
                String url = info.getComments().getUrl();
                commentLayout.setOnClickListener(new ApprovalActionClickListener(activity, url, currentCode, requestUrl));
            } else
                commentLayout.setVisibility(View.GONE);

            // respondView may still sit in this layout from the previous bind, so the layout is
            // emptied before re-adding it; adding a view that already has a parent throws
            // IllegalStateException.
            if (bottomAddLayout.getChildCount() > 0)
                bottomAddLayout.removeAllViews();
            bottomAddLayout.addView(respondView);
            bottomAddLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Packs one detail into a ProductInfo for FormViewFactory. The detail value goes into both the
     * image URL and the type, the label into category and description, the MIME type into the
     * color field and the style int into price, and fileExists sets availability.
     */
    private ProductInfo buildAttachment(String label, String value, String mimeType,
                                        boolean fileExists, int color) {
        ProductInfo attachment = new ProductInfo();
        attachment.setQuantity(0);
        attachment.setImageUrl(value);
        attachment.setType(value);
        attachment.setCategory(label);
        attachment.setDescription(label);
        attachment.setAvailable(fileExists);
        attachment.setColor(mimeType);
        attachment.setPrice(color);

        return attachment;
    }

    /**
     * Builds the click handler for the attachment entries of one row; the captured position picks
     * the request at click time.
     */
    private View.OnClickListener makeDownloadListener(final int currentMessagePosition) {

        return new View.OnClickListener() {
            public void onClick(View v) {

                ApprovalInfo info = requests.get(currentMessagePosition);
                // Resets the shared id to the clicked request, because another row may have been
                // bound after this one.
                currentCode = info.getId();
                LinearLayout rootLayout = v.findViewById(R.id.download_root_layout);
                ImageView folderView = v.findViewById(R.id.iv_folder);
                ImageView downloadView = v.findViewById(R.id.iv_download);
                String url = null;
                String tag = null;

                String driveMimeType = null;

                // The URL and MIME type come from tags on the download or folder icon inside the
                // clicked entry; when both icons exist, the folder icon's values are read second
                // and win.
                if (downloadView != null) {
                    url = downloadView.getTag(R.string.json_value_tag).toString();
                    tag = downloadView.getTag(R.string.json_value_mime_type).toString();

                    driveMimeType = downloadView.getTag(R.string.json_value_mime_type).toString();
                }

                if (folderView != null) {
                    url = folderView.getTag(R.string.json_value_tag).toString();
                    tag = folderView.getTag(R.string.json_value_mime_type).toString();
                    driveMimeType = folderView.getTag(R.string.json_value_mime_type).toString();
                }

                // Recomputes the on-disk name from the tag values, so it matches the name that was
                // checked when the entry was bound.
                boolean fileExists =
                        ChatHistoryManager
                                .driveFileExists(driveMimeType,
                                        currentCode + "_" + Integer.toHexString(url.hashCode()) + "." + driveMimeType.split("/")[1]);

                // A stored file opens only through the folder icon; in any other case, a known
                // MIME type leads to a download attempt.
                if (fileExists && folderView != null && folderView instanceof ImageView) {
                    String driveFilePath = ChatHistoryManager
                            .getDriveFilePath(driveMimeType,
                                    currentCode + "_" + Integer.toHexString(url.hashCode()) + "." + driveMimeType.split("/")[1]);
                    openAttachment(driveFilePath, driveMimeType);
                } else if (tag != null) {

                    // When the permission checks report a missing grant, the permission dialog is
                    // shown and this click does nothing else; the user has to tap again after
                    // granting.
                    if (Build.VERSION.SDK_INT >= 23 &&
                            ContextCompat.checkSelfPermission(activity,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(activity,
                                    Manifest.permission.CAMERA)
                                    != PackageManager.PERMISSION_GRANTED) {
                        requestStoragePermissions();
                    } else {
                        // Downloads start only from the download icon, and that icon's visibility
                        // later reports the result.
                        if (url != null && downloadView != null && downloadView instanceof ImageView) {
                            // The file name follows the same id_hash.subtype scheme as the
                            // existence check, so a later click finds the downloaded file.
                            downloadAttachment(downloadView, tag,
                                    currentCode + "_" + Integer.toHexString(url.hashCode()) + "."
                                            + tag.split("/")[1], url);
                        }
                    }

                }
            }
        };
    }

    /**
     * Picks the viewer by exact MIME string: PNG or JPEG images, MP4 video, PDF, and MP3 or MPEG
     * audio each open their own screen with the file path. Video, audio and PDF also receive
     * currentCode as the title. Any other type does nothing, and a missing file shows a not-found
     * toast.
     */
    private void openAttachment(String driveFilePath, String driveMimeType) {
        File file = new File(driveFilePath);
        if (file.exists()) {

            switch (driveMimeType) {
                case "image/png":
                case "image/jpeg":
                case "image/jpg":
                    activity.startActivity(new Intent(activity, AttachmentImageDetailsActivity.class).putExtra("VEDIO_URL", driveFilePath));
                    break;
                case "video/mp4":
                    activity.startActivity(
                            new Intent(activity, VedioDisplayActivity.class).putExtra("VEDIO_URL", driveFilePath).putExtra(IntentExtraKeys.titleExtra, currentCode));
                    break;
                case "application/pdf":
                    AppHelper.openBulletinPdf(activity, driveFilePath, currentCode);
                    break;
                case "audio/mp3":
                case "audio/mpeg":
                    activity.startActivity(new Intent(activity, AudioPlayActivity.class).putExtra("VEDIO_URL", driveFilePath).putExtra(IntentExtraKeys.titleExtra, currentCode));
                    break;
            }

        } else {
            MlearningUtils.showToast(activity, activity.getString(R.string.file_not_found));
        }
    }

    /**
     * Builds and shows the rationale dialog for whichever of the storage and camera permissions
     * collectMissingPermission adds to permissionSet; the system request runs only if the user
     * confirms.
     */
    private void requestStoragePermissions() {
        String desc = "";
        int[] permissionsDrawableIds = new int[2];
        List<String> missingPermissions = new ArrayList<>();
        final List<String> permissionSet = new ArrayList<>();

        if (!AppPreferences
                .collectMissingPermission(permissionSet, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        activity)) {
            missingPermissions.add("");
        }
        if (!AppPreferences
                .collectMissingPermission(permissionSet, Manifest.permission.CAMERA,
                        activity)) {
            missingPermissions.add("");
        }

        // Both missing gives two storage icons, storage alone gives one storage icon, and camera
        // alone gives one camera icon; all three cases use the same description string.
        if (permissionSet.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && permissionSet.contains(Manifest.permission.CAMERA)) {
            desc = activity.getString(R.string.access_photo_media_files_string);
            permissionsDrawableIds[0] = R.drawable.permission_storage;
            permissionsDrawableIds[1] = R.drawable.permission_storage;
        } else if (permissionSet.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            desc = activity.getString(R.string.access_photo_media_files_string);
            permissionsDrawableIds[0] = R.drawable.permission_storage;
        } else if (permissionSet.contains(Manifest.permission.CAMERA)) {
            desc = activity.getString(R.string.access_photo_media_files_string);
            permissionsDrawableIds[0] = R.drawable.permission_cam;
        }

        View.OnClickListener cameraPermissionListener
                = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();

                // Runtime permission requests exist from API 23 (M); the result goes to the
                // activity's onRequestPermissionsResult with request code 101.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.requestPermissions(permissionSet.toArray(
                            new String[permissionSet.size()]),
                            101);
                }
            }
        };

        View.OnClickListener notNowPermissionListener
                = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
            }
        };

        // The listeners above reach the dialog through this field, so it is assigned before the
        // dialog is shown.
        permissionDialog
                = new PermissionDialog(activity, desc,
                permissionsDrawableIds, cameraPermissionListener,
                notNowPermissionListener);
        permissionDialog.show();
    }

    /**
     * Downloads url into the ChatHistoryManager path for finalFile when a network is available,
     * and otherwise shows a connection error dialog. statusImage is the icon whose visibility
     * shows the outcome.
     */
    private void downloadAttachment(final ImageView statusImage, String mimeType, String finalFile,
                                    String url) {
        final String driveFilePath = ChatHistoryManager
                .getDriveFilePath(mimeType, finalFile);

        FileDownloadTask downloadTask = null;
        if (AppHelper.isNetworkAvailable(activity)) {
            downloadTask = new FileDownloadTask(driveFilePath, activity, null, mimeType, finalFile) {

                @Override
                protected void onProgressUpdate(String... progress) {

                    updateProgress(progress);
                }

                protected void updateProgress(String... progress) {

                }

                @Override
                protected void onPostExecute(String result) {
                    String downloadResult = result;
                    showDownloadResult(downloadResult);
                }

                protected void onPreExecute() {
                    // Shows a progress dialog for the whole download; showDownloadResult hides it
                    // when the task finishes.
                    AppPreferences.showProgressDialog(activity, "");
                }

                protected void showDownloadResult(String result) {
                    AppPreferences.hideProgressDialog(activity);
                    Toast resultToast = Toast.makeText(activity, result, Toast.LENGTH_SHORT);

                    resultToast.show();

                    // Only this exact result string counts as success: the download icon is
                    // hidden, so the entry now shows as stored. Any other text keeps the icon
                    // visible for another try.
                    if (result.equals("File Downloaded")) {
                        statusImage.setVisibility(View.GONE);

                    } else
                        statusImage.setVisibility(View.VISIBLE);

                }
            };
            downloadTask.execute(url);
        } else {
            AppHelper.showErrorDialog(activity, activity.getString(R.string.internet_connect_error));
        }
    }
}
