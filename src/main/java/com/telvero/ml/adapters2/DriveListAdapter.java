/*
 * Shows a drive listing of folders and files in a RecyclerView. A tap opens a folder, opens a
 * downloaded file or starts its download, and a long press deletes a downloaded copy. bindRow
 * fills the title and date, then hands type 101 rows to bindFolderRow and type 102 rows to
 * bindFileRow, which attach ItemClickListener and ItemLongClickListener. A file tap with storage
 * permission records the row in the static pendingItemPosition and calls startDownload, which
 * either opens the local file through openFile or sends a START intent to DownloadingService.
 * Without permission, requestStoragePermission shows a PermissionDialog and stores the row in the
 * activity intent, and onRequestPermissionsResult must be given the system result to resume
 * startDownload.
 */
package com.telvero.ml.adapters2;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.telvero.ml.BulletinPdfOpener;
import com.telvero.ml.activities.AudioPlayActivity;
import com.telvero.ml.activities.VedioDisplayActivity;
import com.telvero.ml.chatutil.ChatHistoryManager;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.customviews.PermissionDialog;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.engagement.DriveMainActivity;
import com.telvero.ml.services.DownloadItem;
import com.telvero.ml.services.DownloadingService;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.IntentExtraKeys;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.ws.drivecontent.DriveDetail;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DriveListAdapter extends RecyclerView.Adapter {
    /**
     * Rows in display order; positions captured by listeners and sent to DownloadingService index
     * into this list, so they point at the right item only while the list keeps its order.
     */
    private List<DriveDetail> items;
    private Activity activity;
    /**
     * Permissions still missing, filled in requestStoragePermission and read later by the dialog's
     * continue button when it builds the system request.
     */
    private List<String> permissions;
    /**
     * Dialog currently shown by requestStoragePermission; both of its buttons dismiss it through
     * this field.
     */
    private PermissionDialog permissionDialog;
    // position of the item whose click is handled once storage permission is granted
    private static int pendingItemPosition;

    public DriveListAdapter(List<DriveDetail> items, Activity mContext) {


        this.items = items;
        this.activity = mContext;
    }

    /**
     * Caches the row's child views once at inflation, so rebinding a recycled row needs no further
     * findViewById calls.
     */
    class DriveViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mainLayout;
        private ImageView folderImage;
        private TextView folderName;
        private TextView itemCount;
        private TextView itemDate;
        private ProgressBar progressBar;
        private ImageView downloadIcon;
        private RelativeLayout downloadLayout;
        private View itemView;

        private DriveViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.mainLayout = itemView.findViewById(R.id.main_layout);
            folderImage = itemView.findViewById(R.id.folder_image);
            folderName = itemView.findViewById(R.id.folder_name);
            itemCount = itemView.findViewById(R.id.item_count);
            itemDate = itemView.findViewById(R.id.item_date);
            downloadIcon = itemView.findViewById(R.id.download_icon);
            downloadLayout = itemView.findViewById(R.id.download_lay);
            progressBar = itemView.findViewById(R.id.progressBardownload);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds DriveViewHolder instances.
        bindRow((DriveViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public DriveViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drive_list_row, parent, false);
        return new DriveViewHolder(v);
    }

    public void bindRow(DriveViewHolder holder, int position) {
        final DriveDetail item = items.get(position);
        holder.folderName.setText(item.getTitle());

        // 12-hour clock with an AM/PM marker; Locale.US keeps the marker in English whatever the
        // device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.US);
        // createdAt is parsed as UTC, and the formatter then shows it in the device's default time
        // zone.
        Date date = DateUtils.parseUtcDate(item.getCreatedAt());
        holder.itemDate.setText(String.valueOf(sdf.format(date)));
        // Type 101 rows bind as folders and 102 as files; any other value sets only the title and
        // date, so icon, count and listeners stay as this holder last had them.
        switch (item.getDocumentType()) {
            case 101:
                bindFolderRow(holder, item);
                break;
            case 102:
                bindFileRow(holder, item, position);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Picks an icon by MIME type, ignoring case, and shows the formatted size. The download area,
     * progress bar, icon and both handlers then follow from two facts: whether a local copy exists
     * and whether the item is flagged as downloading.
     */
    private void bindFileRow(DriveViewHolder holder, final DriveDetail item, final int position) {
        if (item.getMimeType().equalsIgnoreCase("audio/mpeg") || item.getMimeType().equalsIgnoreCase("audio/mp3")) {
            holder.folderImage.setImageResource(R.drawable.audio_icon);
        } else if (item.getMimeType().equalsIgnoreCase("video/mp4")) {

            holder.folderImage.setImageResource(R.drawable.video_icon);
        } else if (item.getMimeType().equalsIgnoreCase("application/pdf")) {
            holder.folderImage.setImageResource(R.drawable.attachment_pdf);
        } else {
            holder.folderImage.setImageResource(R.drawable.file_icon);
        }
        holder.itemCount.setText(AppPreferences.formatFileSize(item.getSize()));

        boolean isAvailable = ChatHistoryManager.driveFileExists(item.getMimeType(), item.getTitle());

        // The download area hides only for a finished local copy; a file that exists while still
        // downloading keeps the area and its progress visible.
        if (isAvailable && !item.isDownloading()) {
            holder.downloadLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.downloadLayout.setVisibility(View.VISIBLE);
        }
        // Determinate bar out of 100, so getDownloadProgress is read as a percentage; for example,
        // 40 fills 40% of the bar.
        holder.progressBar.setIndeterminate(false);
        holder.progressBar.setMax(100);
        holder.progressBar.setProgress(item.getDownloadProgress());

        // Tint lists need API 21. If the stored theme colour can't be parsed, Color.parseColor
        // throws and the purple colour resource is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                holder.progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR"))));
            } catch (Exception e) {
                holder.progressBar.setIndeterminateTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.color_purple)));
            }
        }

        // A running download shows a cross icon in place of the download arrow.
        if (item.isDownloading()) {
            holder.downloadIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.wrong_ans_cross));
        } else {
            holder.downloadIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.attachment_download));
        }

        // The listener copies the downloading flag at bind time, so it reflects the state of the
        // last bind rather than live state.
        holder.mainLayout.setOnClickListener(new ItemClickListener(position, holder.progressBar, item.isDownloading()));

        // Long press to delete is offered only for a complete local copy; setting null otherwise
        // stops a recycled holder from keeping a delete handler for another row.
        if (isAvailable && !item.isDownloading())
            holder.mainLayout.setOnLongClickListener(new ItemLongClickListener(position));
        else
            holder.mainLayout.setOnLongClickListener(null);
    }

    /**
     * Handles taps on a file row and passes them through the storage permission check on API 23
     * and up before calling startDownload.
     */
    private class ItemClickListener implements View.OnClickListener {
        private int position;
        private boolean downloading = false;
        private ProgressBar progressBar;

        ItemClickListener(int pos, ProgressBar progressBar, boolean isDownbloading) {
            position = pos;
            this.progressBar = progressBar;
            downloading = isDownbloading;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.main_layout:
                    // Runtime permissions exist only from API 23; below that the permission comes
                    // with installation, so the tap goes straight to startDownload.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                        {
                            // The position goes through the static field because startDownload
                            // reads the row from it rather than from a parameter.
                            DriveListAdapter.pendingItemPosition = position;
                            startDownload(downloading, progressBar);
                        } else {
                            requestStoragePermission(position);
                        }
                    } else {
                        DriveListAdapter.pendingItemPosition = position;
                        startDownload(downloading, progressBar);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the row in pendingItemPosition if a local copy exists and the caller did not flag it
     * as downloading. Otherwise, when a network is available, it packs URL as id, title, target
     * path and position into a DownloadItem and sends it to DownloadingService with action START;
     * with no network it shows an error dialog. A row flagged as downloading never opens and
     * resends START.
     */
    private void startDownload(boolean downloading, ProgressBar progressBar) {
        if (DriveListAdapter.pendingItemPosition != -1) {
            DriveDetail item = items.get(pendingItemPosition);

            boolean isAvailable = ChatHistoryManager.driveFileExists(item.getMimeType(), item.getTitle());
            // The same path serves to open an existing copy and as the download target, so
            // driveFileExists finds the finished download on the next bind.
            String filePath = ChatHistoryManager.getDriveFilePath(item.getMimeType(), item.getTitle());
            if (isAvailable && !downloading) {
                openFile(filePath, DriveListAdapter.pendingItemPosition);
            } else if (AppHelper.isNetworkAvailable(activity)) {
                DownloadItem downloadItem = new DownloadItem();
                downloadItem.setId(item.getUrl());
                downloadItem.setLabel(item.getTitle());

                downloadItem.setFilePath(filePath);
                downloadItem.setPosition(DriveListAdapter.pendingItemPosition);

                // Only a fresh start switches the bar to indeterminate; a null bar, as passed from
                // the permission-result path, is left alone.
                if (!downloading && progressBar != null) {
                    progressBar.setIndeterminate(true);
                }
                activity.startService(new Intent(activity, DownloadingService.class).putExtra("ENTITY", downloadItem).setAction("START"));
            } else {
                AppHelper.showErrorDialog(activity, activity.getString(R.string.internet_connect_error));
            }

        }
    }

    /**
     * Opens a local file in a viewer chosen by the item's MIME type. The switch compares exact
     * strings, so only the lowercase values listed launch an activity and any other type does
     * nothing; a missing file shows a toast.
     */
    private void openFile(String path, int position) {
        File file = new File(path);
        if (file.exists()) {
            Intent intent;
            switch (items.get(position).getMimeType()) {
                case "audio/mp3":
                case "audio/mpeg":
                    // Audio and video viewers take the path under the VEDIO_URL key; the PDF
                    // viewer uses "file" and "FILE_NAME" instead.
                    intent = new Intent(activity, AudioPlayActivity.class).putExtra("VEDIO_URL", path).putExtra(IntentExtraKeys.titleExtra, items.get(position).getTitle());
                    activity.startActivity(intent);
                    break;
                case "video/mp4":
                    intent = new Intent(activity, VedioDisplayActivity.class).putExtra("VEDIO_URL", path).putExtra(IntentExtraKeys.titleExtra, items.get(position).getTitle());
                    activity.startActivity(intent);
                    break;
                case "application/pdf":
                    intent = new Intent(activity, BulletinPdfOpener.class);
                    intent.putExtra("FILE_NAME", items.get(position).getTitle());
                    intent.putExtra("file", path);
                    activity.startActivity(intent);
                    break;
                default:
                    break;
            }

        } else
            MlearningUtils.showToast(activity, activity.getString(R.string.file_not_found));

    }

    /**
     * Folder rows hide the download area with GONE so it takes no space, and clear any long-press
     * handler left by a recycled file row. A tap opens a nested DriveMainActivity with the folder
     * id as parent_id plus its level and previous parent id.
     */
    private void bindFolderRow(DriveViewHolder holder, final DriveDetail folder) {
        holder.downloadLayout.setVisibility(View.GONE);
        holder.folderImage.setImageResource(R.drawable.folder);
        // The count and the string resource are joined directly, so any spacing between them must
        // come from the resource.
        holder.itemCount.setText(folder.getCount() + activity.getString(R.string.items));
        holder.mainLayout.setOnLongClickListener(null);
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, DriveMainActivity.class);
                intent.putExtra("parent_id", folder.getId());
                intent.putExtra("folder_name", folder.getTitle());
                intent.putExtra("nextLevel", folder.getNextLevel());
                intent.putExtra("prevParentId", folder.getPrevParentId());
                activity.startActivity(intent);

            }
        });

    }

    /**
     * Asks for confirmation, then deletes the local copy of a downloaded file and rebinds its row.
     */
    private class ItemLongClickListener implements View.OnLongClickListener {
        private int position;

        public ItemLongClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            final DriveDetail item = items.get(position);
            switch (v.getId()) {
                case R.id.main_layout:
                    // The dialog is not cancelable, so only the cancel or OK text closes it.
                    final Dialog dialog = new Dialog(activity, R.style.ProgressDialogCustomTheme);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_custom);

                    TextView displayText = dialog.findViewById(R.id.display_tv);
                    final TextView cancelTv = dialog.findViewById(R.id.cancel);
                    cancelTv.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    displayText.setText(activity.getString(R.string.remove_msg, item.getTitle()));
                    final TextView okTv = dialog.findViewById(R.id.tv_ok);
                    dialog.setCancelable(false);
                    dialog.show();
                    okTv.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The file is rebuilt from MIME type and title, the same key
                            // driveFileExists uses, so after deletion the row reads as not
                            // downloaded.
                            File file = ChatHistoryManager.getDriveFile(item.getMimeType(), item.getTitle());
                            AppHelper.deleteQuietly(file);
                            dialog.cancel();
                            // Rebinding runs bindFileRow again, which now finds no local copy,
                            // shows the download area and removes the long-press handler; the list
                            // size is passed as the change payload.
                            notifyItemChanged(position, items.size());

                        }
                    });
                    dialog.show();
                    break;

                default:
                    break;

            }
            // Returning true consumes the long press, so no click follows it.
            return true;


        }
    }

    /**
     * Request code matched in onRequestPermissionsResult; results carrying any other code are
     * ignored.
     */
    public static final int PERMISSION_REQUEST_CODE = 101;

    /**
     * Collects the missing permissions and, if storage is among them, sets the explanatory text
     * and icon. It then shows a PermissionDialog whose continue button launches the system request
     * and whose not-now button only closes the dialog.
     */
    private void requestStoragePermission(int pos) {
        int[] images = new int[2];
        String contentText = "";
        permissions = new ArrayList<>();
        List<String> msgs = new ArrayList<>();
        if (!AppPreferences.collectMissingPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE, activity))
            msgs.add("");


        // Text and image are set only when storage is in the missing list; otherwise the dialog
        // gets empty text and zero image ids.
        if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            contentText = activity.getString(R.string.access_photo_media_files_string);
            images[0] = R.drawable.permission_storage;
        }

        View.OnClickListener onContinueBtnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.requestPermissions(permissions.toArray(new String[permissions.size()]), PERMISSION_REQUEST_CODE);
                    // The tapped position is kept in the activity's intent so
                    // onRequestPermissionsResult can recover which row to resume, since the result
                    // arrives through the activity.
                    activity.getIntent().putExtra("ITEM_POSITION", pos);

                }
            }
        };

        View.OnClickListener onNotNowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
            }
        };
        permissionDialog = new PermissionDialog(activity, contentText, images, onContinueBtnClickListener, onNotNowClickListener);
        permissionDialog.show();
    }

    /**
     * Resumes a file tap after the system permission prompt, and does so only when it is called
     * with the activity's result.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            Map<String, Integer> perm = new HashMap<>();
            // Initial
            perm.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            // Fill with results
            for (int i = 0; i < permissions.length; i++) {
                perm.put(permissions[i], grantResults[i]);
            }
            // Storage starts as granted in the map, so a result that does not list it, such as
            // empty arrays, counts as granted.
            boolean isAllPermissionGranted = perm.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (isAllPermissionGranted) {
                // Without the extra, pendingItemPosition keeps its last value; a stored value that
                // isn't an int reads back as -1, and startDownload then does nothing.
                if (activity.getIntent().hasExtra("ITEM_POSITION"))
                    pendingItemPosition = activity.getIntent().getIntExtra("ITEM_POSITION", -1);
                // false and null mean a fresh attempt with no progress bar to update.
                startDownload(false, null);
            } else {
                // On denial only a toast is shown, and the pending tap is not retried.
                Toast.makeText(activity, R.string.storage_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
