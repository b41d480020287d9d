/*
 * Click handler for chat attachments whose behaviour is fixed at construction by an integer action
 * code. Viewer codes check that filePath is non-null and, for audio, video and external apps, that
 * the file exists, then start an in-app activity or a system chooser; a missing file gives a
 * file_not_found toast. The download code checks network and storage permission, then passes the
 * source URL, target path and list position to ChatHistoryManager and shows the row's progress
 * bar. openFile leaves this app's own package out of the chooser and falls back to a dialog that
 * links to a store search.
 */
package com.telvero.ml.chatutil;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.AttachmentImageDetailsActivity;
import com.telvero.ml.activities.AudioPlayActivity;
import com.telvero.ml.activities.VedioDisplayActivity;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.utils.IntentExtraKeys;
import com.telvero.ml.utils.MlearningUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachmentClickListener implements View.OnClickListener {
    private String logTag = AttachmentClickListener.class.getSimpleName();
    private Activity activity;
    /**
     * Filesystem path that the viewer actions open and that a download writes to.
     */
    private String filePath; // for opening file in device
    private String sourceUrl; // for downloading
    /**
     * Selects the onClick branch; a code with no matching case makes a click do nothing.
     */
    private int actionType;
    private String localPath;
    private ProgressBar progressBar;
    private int itemPosition;
    private String fileName;

    public AttachmentClickListener() {
    }

    /**
     * Short form for opening an existing file: sourceUrl and filePath both take localPath, while
     * the localPath field, progressBar and itemPosition stay at null, null and 0.
     */
    public AttachmentClickListener(Activity activity, String localPath, int actionType,String filename) {
        this.activity = activity;
        this.sourceUrl = localPath;
        this.filePath = localPath;
        this.actionType = actionType;
        this.fileName = filename;
    }

    /**
     * Full form used for downloadable attachments; itemPosition is passed on to the download so
     * the finished row can be found again.
     */
    public AttachmentClickListener(Activity activity, String sourceUrl, int actionType, String filePath, String localPath, ProgressBar progressBar, int itemPosition,String clickedAttachmentName) {

        this.activity = activity;
        this.sourceUrl = sourceUrl;
        this.actionType = actionType;
        this.filePath = filePath;
        this.localPath = localPath;
        this.progressBar = progressBar;
        this.itemPosition = itemPosition;
        this.fileName = clickedAttachmentName;
        // A path of only whitespace, such as "  ", is replaced by sourceUrl, while a null path
        // stays null and later produces the file_not_found toast.
        if(this.filePath != null && this.filePath.trim().isEmpty()){
            this.filePath = sourceUrl;
        }

    }

    @Override
    public void onClick(View view) {
        switch (actionType) {
            // Codes 5006 and 5007 take the same route and open the detail screen without checking
            // that the file exists.
            case 5006:

                openAttachmentDetails();

                break;
            case 5007:

                openAttachmentDetails();

                break;
            case 5008: // audio
                if(filePath!=null) {
                    File audio = new File(filePath);
                    if (audio.exists()) {
                        // The audio player receives the path under the same "VEDIO_URL" key that
                        // the video and detail screens read.
                        activity.startActivity(new Intent(activity, AudioPlayActivity.class).putExtra("VEDIO_URL",filePath )
                                .putExtra(IntentExtraKeys.titleExtra,fileName));
                    } else {
                        MlearningUtils.showToast(activity, activity.getString(R.string.file_not_found));
                    }
                }else {
                    MlearningUtils.showToast(activity, activity.getString(R.string.file_not_found));
                }
                break;
            case 5009: // video
                if(filePath!=null) {
                    File vedio = new File(filePath);
                    if (vedio.exists()) {
                        activity.startActivity(new Intent(activity, VedioDisplayActivity.class).putExtra("VEDIO_URL", filePath).putExtra(IntentExtraKeys.titleExtra,fileName));
                    } else {
                        MlearningUtils.showToast(activity, activity.getString(R.string.file_not_found));
                    }
                }else {
                    MlearningUtils.showToast(activity, activity.getString(R.string.file_not_found));
                }

                break;

            case 5011: // open file with an external app

                if(filePath!=null) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        openFile(activity, filePath);
                    } else {
                        MlearningUtils.showToast(activity, activity.getString(R.string.file_not_found));
                    }
                }else {
                    MlearningUtils.showToast(activity, activity.getString(R.string.file_not_found));
                }
                break;

            case 5015: // download

                // The network check comes first, so without a connection neither the permission
                // check nor the download happens.
                if(AppHelper.isNetworkAvailable((Context) activity)) {

                    if (hasStoragePermission()) {

                        ChatHistoryManager.getInstance().startMediaDownload(activity, sourceUrl, filePath, localPath,itemPosition);

                        if(progressBar!=null)
                            progressBar.setVisibility(View.VISIBLE);
                    } else {
                        // The download is not started on this click; the user must tap again after
                        // granting permission.
                        requestStoragePermission();
                    }

                }else {
                    MlearningUtils.showToast(activity,activity.getString(R.string.internet_connect_error));
                }

                break;
        }
    }

    /**
     * The second parameter holds a full path. A chooser is built from every app except this one
     * that can view the file's MIME type. For example, if three activities resolve and one belongs
     * to this package, the first of the other two becomes the chooser's main intent and the second
     * is added through EXTRA_INITIAL_INTENTS.
     */
    public void openFile(Activity activity, String fileName) {
        Intent intent = new Intent();
        File file = new File(fileName);
        intent.setAction(Intent.ACTION_VIEW);
        // Takes the text after the last dot, for example "photo.jpg" gives "jpg". A name without
        // a dot yields the whole name.
        String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        // An unknown extension gives a null MIME type, and the intent is then sent without a type.
        String mimeType = myMime.getMimeTypeFromExtension(extension);
        intent.setDataAndType(Uri.fromFile(file), mimeType);
        // list all other apps that can handle the view intent
        List<ResolveInfo> resInfos = activity.getPackageManager().queryIntentActivities(intent, 0);
        // Used to drop this app's own activities, so the file is always handed to another app.
        String packageName_ApplicationContext = activity.getApplicationContext().getPackageName();
        List<Intent> targetIntents = new ArrayList<Intent>();
        for (ResolveInfo resolveInfo : resInfos) {
            String packageName = resolveInfo.activityInfo.packageName;
            if (!packageName_ApplicationContext.equals(packageName)) {
                Intent targeted = new Intent(Intent.ACTION_VIEW);
                targeted.setDataAndType(Uri.fromFile(file), mimeType);
                targeted.setPackage(packageName);
                targetIntents.add(targeted);
            }
        }
        // When only this app, or no app at all, can view the file, the user is asked to install a
        // viewer instead.
        if (targetIntents.size() > 0) {
            Intent chooserIntent = Intent.createChooser(
                    targetIntents.remove(0), "Open file with");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    targetIntents.toArray(new Parcelable[]{}));
            activity.startActivity(chooserIntent);
        } else {
            showInstallDialog(activity);
        }
    }

    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermission() {
        // Request code 99 lets the activity's permission result callback tell this request apart
        // from others.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                99);
    }

    /**
     * Starts a download without a click, with no network or permission check and no progress bar,
     * and passes -1 as the item position.
     */
    public void startDownload(){

       if(activity!=null && sourceUrl!=null && filePath!=null) {

           ChatHistoryManager.getInstance().startMediaDownload(activity, sourceUrl, filePath, localPath, -1);
       }
    }

    private void showInstallDialog(Activity activity) {

        final Dialog dialog = new Dialog(activity, R.style.ProgressDialogCustomTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom);
        TextView tvDisplay = (TextView) dialog.findViewById(R.id.display_tv);
        tvDisplay.setText(R.string.install_alert_msg);
        TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
        tvOk.setText("Install");
        TextView tvCancel = (TextView) dialog.findViewById(R.id.cancel);
        tvCancel.setVisibility(View.VISIBLE);
        // Because the dialog can't be cancelled, only the Install and Cancel buttons close it.
        dialog.setCancelable(false);

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // The dialog is dismissed before the store search is launched.
                openPlayStore(activity);
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * The store search URL is opened with ACTION_VIEW, so a browser or store app can handle it.
     */
    private Intent createPlayStoreIntent() {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setData(Uri
                .parse("https://play.google.com/store/search?q=document%20viewer&c=apps"));
        return installIntent;
    }

    private void openPlayStore(Activity activity) {
        Intent installIntent = createPlayStoreIntent();
        activity.startActivity(installIntent);
    }

    private void openAttachmentDetails() {
        if (filePath != null) {
            activity.startActivity(new Intent(activity, AttachmentImageDetailsActivity.class)
                    .putExtra("VEDIO_URL", filePath));
        } else {
            MlearningUtils.showToast(activity, activity.getString(R.string.file_not_found));
        }
    }
}
