/*
 * Downloads one item's zip on a background thread, unpacks it into the item's course folder, and
 * reports a result string to a DownloadCallback. onPreExecute reads the expected size.
 * doInBackground streams the body to <content dir>/<base name>.zip and sets success. handleResult,
 * run after completion or cancellation, extracts the archive, stores the item's key and removes
 * the zip. The listener must be set before execute, because handleResult always calls it. Results
 * are "File Downloaded", "File Download cancelled", "Course Expired" or empty.
 */
package com.telvero.ml.infotainment;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.json.ZipExtractor;
import com.telvero.ml.utils.EncryptedImageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ZipDownloadTask extends AsyncTask<String, String, String> {

    private InfotainmentItem item;
    private Activity activity;
    private MlearningApplication application;
    /**
     * Base name of the document, used both for the zip file and for the course subfolder.
     */
    private String zipName;
    /**
     * Written by doInBackground and later by extractCourse; handleResult reads it after
     * extraction.
     */
    boolean success = false;
    private long expectedSize = 0;
    File downloadDir;

    DownloadCallback listener;

    /**
     * Stays 0 when no status was received, so such failures end with an empty result.
     */
    private int responseCode;
    private ZipExtractor zipExtractor = new ZipExtractor();

    public ZipDownloadTask (InfotainmentItem item, Activity activity,
                               MlearningApplication application) {
        this.item = item;
        this.activity = activity;
        this.application = application;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        expectedSize = Long.parseLong(item.getZipFileSize());
    }

    protected String doInBackground(final String... uri) {

        synchronized (this) {
            String result = "";
            OutputStream outputStream = null;
            InputStream in = null;
            HttpURLConnection c = null;
            try {
                zipName = AppHelper.getBaseName(item.getDocumentName());
                downloadDir = AppHelper.getLearningContentDir(activity);
                File courseDir = new File(downloadDir, item.getCourseCode() + "/" + zipName);
                // Both the zip and the course folder must resolve inside the content directory, so
                // a course code or name containing .. fails before any network access.
                if (!isWithin(downloadDir, new File(downloadDir, zipName + ".zip"))
                        || !isWithin(downloadDir, courseDir)) {
                    throw new IOException("Invalid course path: " + item.getCourseCode() + "/" + zipName);
                }

                URL url = new URL(item.getDownloadUrl());
                c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.setConnectTimeout(60000);
                c.setReadTimeout(60000);
                c.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:25.0) Gecko/20100101 Firefox/25.0");
                c.setInstanceFollowRedirects(true);
                c.connect();
                responseCode = c.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    // On any status other than 200 the result stays "Course Expired", because the
                    // cancelled result below is set only for 200.
                    result = "Course Expired";
                }
                in = c.getInputStream();

                File outputFile = new File(downloadDir, zipName + ".zip");
                outputStream = new FileOutputStream(outputFile);

                byte[] buffer = new byte[4096];
                int length;
                long total = 0;

                while ((length = in.read(buffer)) != -1) {
                    // Losing the network stops reading and leaves success false, so the partial
                    // zip is deleted below.
                    if (!AppHelper.isNetworkAvailable(activity)) {
                        success = false;
                        break;
                    }
                    if (isCancelled()) {
                        in.close();
                        success = false;
                    }
                    total += length;
                    if (expectedSize > 0) {
                        // Progress is a percentage of expectedSize, e.g. 2048 of 8192 bytes gives
                        // 25; it is skipped when the size is 0.
                        publishProgress(""+(int)((total*100)/(expectedSize)));
                    }
                    outputStream.write(buffer, 0, length);
                    // Marks that at least one chunk was written; the size check below decides the
                    // final outcome.
                    success = true;
                    try {
                        // Pausing 30 ms after each chunk of up to 4096 bytes caps throughput at
                        // roughly 136 KB per second.
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A short body fails, e.g. 8000 bytes against an expected 8192, while an expected
                // size of 0 needs only one chunk.
                success = success && total >= expectedSize;
            } catch (IOException e) {
                success = false;
                e.printStackTrace();
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // An error while closing also counts as a failure, so a zip that may be
                    // incomplete is not extracted.
                    success = false;
                }
                if (c != null)
                    c.disconnect();
            }
            if (success) {
                result = "File Downloaded";
            } else {
                File file = new File(downloadDir, zipName + ".zip");
                // Any failure removes the partial zip; the null check covers the case where the
                // exception came before downloadDir was set.
                if (downloadDir != null && isWithin(downloadDir, file) && file.exists()) {
                    boolean deleted = file.delete();
                    if (deleted) {
                        System.out.println("file Deleted :" + zipName + ".zip");
                    } else {
                        System.out.println("file not Deleted :" + zipName + ".zip");
                    }
                }
                // A 200 response that still failed is reported as cancelled, and handleResult then
                // deletes the zip by name.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    result = "File Download cancelled";
                }
            }
            return result;
        }
    }

    @Override
    protected void onPostExecute(final String result) {
        handleResult(result);
    }

    @Override
    protected void onCancelled(final String result) {
        handleResult(result);
    }

    /**
     * Handles both normal completion and cancellation, then always passes the possibly changed
     * result to the listener. Exceptions are caught, so the listener is still reached.
     */
    protected void handleResult(String result) {
        try {
            String zipFolderName = zipName;
            if (result.equals("File Downloaded")) {
                AppHelper.getCourseDir(item.getCourseCode() + "/" + zipFolderName, activity);

                extractCourse(zipFolderName + ".zip", downloadDir.getAbsolutePath());

                // extractCourse clears success on an unzip error. The key is stored only after a
                // clean extraction; otherwise the result is blanked, and the controller counts
                // that as a failed attempt.
                if (success) {
                    String key = item.getSecretKey();
                    EncryptedImageManager.storeSecretKey(application, item.getCourseCode(), key);
                } else {
                    result = "";
                }

            } else if (result.equals("File Download cancelled")) {
                File dir = AppHelper.getLearningContentDir(activity);
                if (dir.exists()) {
                    try {
                        File[] files = dir.listFiles();
                        if (files.length != 0) {
                            for (int k = 0; k < files.length; k++) {
                                String filename = files[k].getName();
                                if (filename.equals(zipFolderName + ".zip")) {
                                    files[k].delete();
                                }
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.onResult(result);
    }


    /**
     * Unzips <downLoadPath>/<folderName> into the item's course folder, then removes <zipName>.zip
     * from the content directory. An IOException while unzipping sets success to false and leaves
     * the zip in place.
     */
    public void extractCourse(String folderName, String downLoadPath) {
        File downloadfile = AppHelper.getCourseDir(item.getCourseCode() + "/" + zipName, activity);
        String filepath = downloadfile.getAbsolutePath();
        Log.d("file path", downLoadPath + folderName);
        String dirpath = downloadfile.getAbsolutePath();

        try {
            zipExtractor.unzip(downLoadPath + "/" + folderName, filepath);
            Log.d("file path", filepath + File.separator + "imsmanifest.xml");
            File dir = new File(filepath + File.separator + "imsmanifest.xml");
            File dir2 = AppHelper.getLearningContentDir(activity);
            if (dir2.exists()) {
                try {
                    File[] files = dir2.listFiles();
                    if (files.length != 0) {
                        for (int k = 0; k < files.length; k++) {
                            String filename = files[k].getName();
                            if (filename.equals(zipName + ".zip")) {
                                files[k].delete();
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            success = false;
            e.printStackTrace();
        }
    }

    /**
     * Uses the same canonical-path rule as the controller: the target must lie strictly below
     * base, and IO errors count as outside.
     */
    private static boolean isWithin(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            return target.getCanonicalPath().startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Receives the final result string once per task, from handleResult.
     */
    public interface DownloadCallback {
        void onResult(String result);
    }

    public void setListener(DownloadCallback listener) {
        this.listener = listener;
    }
}
