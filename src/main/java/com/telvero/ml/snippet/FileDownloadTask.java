/*
 * Downloads one URL to a local file on a background thread, reports percent progress to an
 * optional progress bar, and returns a short status message. doInBackground opens a GET connection
 * with redirects and one-minute timeouts and streams the body in 40 KB chunks to filePath. It
 * stops early when the network drops. On failure it deletes the file that ChatHistoryManager
 * resolves for folderName and fileName.
 */
package com.telvero.ml.snippet;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.telvero.ml.chatutil.ChatHistoryManager;
import com.telvero.ml.common.AppHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Takes the URL as its first parameter, publishes progress as percent strings and returns the
 * status message.
 */
public class FileDownloadTask extends AsyncTask<String, String, String> {

    /**
     * filePath is where the bytes are written. folderName and fileName are used only to locate the
     * file deleted on failure.
     */
    private String filePath, fileName, folderName;
    private Context context;
    private ProgressBar progressBar;
    private boolean success;
    /**
     * Kept so the final message can tell a transfer that reached the server with 200 from an
     * error.
     */
    private int responseCode;

    public FileDownloadTask(String filePath, Context context, ProgressBar progressBar, String folder_name, String file_name) {
        this.filePath = filePath;
        this.context = context;
        this.progressBar = progressBar;
        this.folderName = folder_name;
        this.fileName = file_name;
    }

    @Override
    protected String doInBackground(String... params) {
        // Serializes doInBackground on this instance.
        synchronized (this) {
            String successMsg = "";
            int count;
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(params[0]);
                Log.d("dowmnload url", params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:25.0) Gecko/20100101 Firefox/25.0");
                connection.setInstanceFollowRedirects(true);
                connection.setConnectTimeout(60 * 1000); // one minute
                connection.setReadTimeout(60 * 1000); // one minute

                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                connection.connect();
                // -1 when the server sends no length; progress is then not reported.
                long size = connection.getContentLength();
                // check httpResponseCode
                responseCode = connection.getResponseCode();
                input = connection.getInputStream();

                // Output stream
                File file = new File(filePath);
                output = new FileOutputStream(file);

                byte data[] = new byte[40960];//1024 * 40
                long total = 0;

                // The loop ends either at end of stream, with count at -1, or by the break on a
                // lost network, which leaves count at the last chunk size. The check after the
                // loop depends on this.
                while ((count = input.read(data)) != -1) {
                    if (AppHelper.isNetworkAvailable(context)) {
                        if (isCancelled()) {
                            input.close();
                            success = false;
                        }
                        total += count;
                        // publishing the progress....
                        if (size > 0) {// only if total length is known
                            // Multiplying in long before the int cast keeps large files from
                            // overflowing; for example, 20480 of 81920 bytes gives 25.
                            final int percent = (int) (total * 100 / size);

                            // The context must be an Activity, because the bar is updated on its
                            // UI thread.
                            if (progressBar != null) {
                                publishProgress(percent + "");
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        progressBar.setProgress(percent);
                                    }
                                });
                            }

                        }
                        output.write(data, 0, count);
                        success = true;
                    } else {
                        success = false;
                        break;
                    }
                }
                // This length and end-of-stream check replaces the flag the loop left behind.
                if (total < size || count != -1)
                    success = false;
                else
                    success = true;
            } catch (Exception exception) {
                // The toast has to go through runOnUiThread from this thread, and it is skipped
                // when the task was cancelled.
                if (!isCancelled()) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(context, context.getString(R.string.server_wrong_msg), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                success = false;
                exception.printStackTrace();
            } finally {
                // A failure while closing also marks the download as failed.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();

                } catch (IOException ignored) {
                    success = false;
                }

                if (connection != null)
                    connection.disconnect();
            }
            // On failure the message is "File download is cancelled" only when the server answered
            // 200. For example, a 404 makes getInputStream throw, and "" is returned.
            if (success) {
                successMsg = "File Downloaded";
            } else {
                AppHelper.deleteQuietly(ChatHistoryManager.getDriveFile(folderName, fileName));
                if(responseCode==200)
                {
                    successMsg = "File download is cancelled";
                }
            }
            return successMsg;
        }
    }
}
