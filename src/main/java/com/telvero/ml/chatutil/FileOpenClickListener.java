/*
 * Click handler that opens a stored file through AppHelper.openBulletinPdf with the MIME type
 * given at construction. It shows please_download when no path was supplied and file_not_found
 * when the path doesn't exist on disk.
 */
package com.telvero.ml.chatutil;

import android.app.Activity;
import android.view.View;

import com.comviva.palmleaf.R;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.utils.MlearningUtils;

import java.io.File;

public class FileOpenClickListener implements View.OnClickListener {
    private String logTag = FileOpenClickListener.class.getSimpleName();
    private Activity activity;
    private String filePath;
    private String fileName;
    private String mimeType;

    /**
     * Private, so every instance must be built with an activity, path and MIME type.
     */
    private FileOpenClickListener() {
    }

    public FileOpenClickListener(Activity activity,  String fileName, String filePath,String mimeType) {
        this.activity = activity;
        this.filePath = filePath;
        this.fileName = fileName;
        this.mimeType = mimeType;
    }

    @Override
    public void onClick(View view) {
        if(filePath!=null){
            File file = new File(filePath);
            if(file.exists()){
                AppHelper.openBulletinPdf(activity,filePath,mimeType);
            }else {
                MlearningUtils.showToast(activity,activity.getString(R.string.file_not_found));
            }
        }else {
            MlearningUtils.showToast(activity,activity.getString(R.string.please_download));
        }
    }
}
