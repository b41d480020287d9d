/*
 * IntentService that downloads one chat attachment per intent on its worker thread, with intents
 * handled one after another. It first posts notification id 0, then fetches the URL's file name
 * from its parent path with a blocking Retrofit call and streams the body into the given local
 * path. While streaming, it rewrites the notification with progress and megabyte counts. When the
 * stream ends, it marks the chat history row for the message ID as a local file, sends a local
 * MEDIA_DOWNLOAD_COMPLETE broadcast carrying the result, and removes the notification.
 */
package com.telvero.ml.chatutil;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.retrofit.ApiInterface;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.vo.chat.DownloadMedia;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class ChatMediaDownloadService extends IntentService {

    /**
     * Whole megabytes of the full response, used in the progress text.
     */
    private int totalSizeMb;
    private NotificationManager notificationManager;
    private android.support.v4.app.NotificationCompat.Builder notificationBuilder;

    public ChatMediaDownloadService() {
        super("Download Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

         notificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new android.support.v4.app.NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.app_small_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                        R.drawable.app_icon)).setColor(getResources().getColor(R.color.darkish_purple))
                .setContentTitle("Download")
                .setContentText("Downloading File")
                .setAutoCancel(true);
        notificationManager.notify(0, notificationBuilder.build());

        // An intent without MEDIA_URL only leaves the "Downloading File" notification posted.
        if(intent.hasExtra("MEDIA_URL")){
            String bundleUrl = intent.getStringExtra("MEDIA_URL");
            String bundleLocalFilePath = intent.getStringExtra("DOWNLOADABLE_FILE_PATH");
            String bundleMessageId = intent.getStringExtra("MESSAGE_ID");
            int bundleItemPosition = intent.getIntExtra("ITEM_POSITION",-1);
            downloadMedia(bundleUrl,bundleLocalFilePath,bundleMessageId,bundleItemPosition);
        }

    }

    private void downloadMedia(String bundleUrl,String bundleLocalFilePath,String bundleMessageId, int bundleItemPosition){

        // The URL is split so that its parent path becomes the Retrofit base URL and its last
        // segment becomes the request argument.
        String parentPath = MlearningUtils.getParentPath(bundleUrl);
        String fileName = MlearningUtils.getFileName(bundleUrl);

        ApiInterface apiInterface = RetrofitFactory.createRetrofit(parentPath).create(ApiInterface.class);

        Call<ResponseBody> call = apiInterface.getAllMediaDownload(fileName);
        try {
            // execute blocks, which is allowed here because onHandleIntent runs off the main
            // thread; Retrofit returns a null body for an unsuccessful HTTP status.
            ResponseBody responseBody = call.execute().body();
            if (responseBody == null) {
                throw new IOException("No response body");
            }
            writeResponseToFile(responseBody,bundleLocalFilePath,bundleMessageId,bundleItemPosition);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            AppPreferences.hideProgressDialog(getApplicationContext());
            Toast.makeText(getApplicationContext(), getString(R.string.error_in_downloading), Toast.LENGTH_SHORT).show();
        }
    }

    private void writeResponseToFile (ResponseBody responseBody,String bundleLocalFilePath,String bundleMessageId,int bundleItemPosition) throws IOException {

        AppPreferences.showProgressDialog(getApplicationContext(), "");

        int count;
        byte data[] = new byte[1024 * 4];
        long fileSize = responseBody.contentLength();
        InputStream bis = new BufferedInputStream(responseBody.byteStream(), 1024 * 8);
        File outputFile = new File(bundleLocalFilePath);
        OutputStream output = new FileOutputStream(outputFile);
        long total = 0;
        long startTime = System.currentTimeMillis();
        int timeCount = 1;
        while ((count = bis.read(data)) != -1) {

            total += count;
            // Integer megabytes truncated by the cast, for example 5,500,000 bytes gives 5.
            totalSizeMb = (int) (fileSize / (Math.pow(1024, 2)));
            // Downloaded megabytes rounded to the nearest whole number, for example 3,000,000
            // bytes gives 2.86 and then 3.
            double current = Math.round(total / (Math.pow(1024, 2)));

            // Percentage of bytes read, for example 2,000,000 of 8,000,000 gives 25.
            int progress = (int) ((total * 100) / fileSize);

            long currentTime = System.currentTimeMillis() - startTime;

            DownloadMedia download = new DownloadMedia();
            download.setTotalFileSize(totalSizeMb);

            // update the notification at most once per second
            if (currentTime > 1000 * timeCount) {

                download.setCurrentFileSize((int) current);
                download.setProgress(progress);
                updateProgress(download);
                timeCount++;
            }

            output.write(data, 0, count);
        }

        // The database update and broadcast run before the output stream is flushed and closed.
        finishDownload(bundleMessageId,bundleLocalFilePath,bundleItemPosition);
        output.flush();
        output.close();
        bis.close();

    }

    private void updateProgress(DownloadMedia download) {

        notificationBuilder.setProgress(100, download.getProgress(), false);
        notificationBuilder.setContentText(String.format("Downloaded (%d/%d) MB", download.getCurrentFileSize(), download.getTotalFileSize()));
        notificationManager.notify(0, notificationBuilder.build());

    }

    private void finishDownload(String bundleMessageId, String bundleLocalFilePath,int bundleItemPosition) {

        AppPreferences.hideProgressDialog(getApplicationContext());
        DownloadMedia download = new DownloadMedia();
        download.setProgress(100);
        Intent intent = new Intent("MEDIA_DOWNLOAD_COMPLETE");

        // update database
        ContentValues cv=new ContentValues();
        // Marks the row as available locally and records where the file was saved.
        cv.put("isLocalFile",1);
        cv.put("local_File_Path",bundleLocalFilePath);

        String where = "messageId=?";
        String [] whereArgs = new String[] {bundleMessageId};

        int rowCount = LocalContentStore.updateRows(this,PalmLeafContentProvider.chatHistoryUri,cv,where,whereArgs);
        // Only a matched row adds the item position and path; a failure broadcast carries just the
        // status text.
        if(rowCount>0){
            intent.putExtra("MEDIA_DOWNLOAD_COMPLETE", "Download success");
            intent.putExtra("ITEM_POSITION", bundleItemPosition);
            intent.putExtra("DOWNLOADABLE_FILE_PATH", bundleLocalFilePath);
        }else {
            intent.putExtra("MEDIA_DOWNLOAD_COMPLETE", "Download fail");
        }
        // LocalBroadcastManager delivers only to receivers registered in this process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        notificationManager.cancel(0);

        notificationBuilder.setProgress(0, 0, false);
        notificationBuilder.setContentText("File Downloaded");
        notificationManager.notify(0, notificationBuilder.build());

        // The final cancel removes the "File Downloaded" notification that was posted just before
        // it.
        notificationManager.cancel(0);

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Clears the progress notification when the app's task is swiped away.
        notificationManager.cancel(0);
    }

}
