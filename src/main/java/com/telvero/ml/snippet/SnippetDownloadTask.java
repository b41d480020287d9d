/*
 * Downloads one snippet's zip archive on a background thread, unpacks it into the course folder
 * and reports the outcome to the server. onPreExecute shows a progress dialog, doInBackground
 * streams the file into the learning-content directory and returns a status string, and
 * onPostExecute branches on that exact string. On success it extracts the zip, posts a success
 * status, stores any returned secret key and opens the HTML viewer. On cancellation it posts a
 * fail status and deletes the zip. On "Course Expired" it asks for the snippet details again,
 * limited by a retry counter. The dialog and its image are static, so every instance and every
 * caller of the static show and hide methods share one dialog.
 */
package com.telvero.ml.snippet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.telvero.ml.activities.AllSnippetsListActivity;
import com.telvero.ml.activities.NotificationForHtmlActivity;
import com.telvero.ml.activities.SnippetNotification;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.json.ZipExtractor;
import com.telvero.ml.pojo.SnippetDetailsPojo;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.EncryptedImageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Raw AsyncTask, so parameters and result are plain Objects: doInBackground casts its parameters
 * to String[] and onPostExecute casts the result to String.
 */
public class SnippetDownloadTask extends AsyncTask {
    private SnippetDetailsPojo snippetDetails;
    private Activity activity;
    /**
     * Expected byte count from the caller, used for percent progress and the completeness check;
     * once the loop ends it is overwritten with the bytes actually read.
     */
    private long totalSize;
    /**
     * HTTP status of the last connection; it stays 0 if connecting fails before a status arrives,
     * which leaves the result as an empty string.
     */
    private int responseCode;
    private MlearningApplication application;

    File downloadDir;
    private String fileName;
    /**
     * Written by downloadFile, and cleared again by extractZip if unzipping throws; onPostExecute
     * checks it after extraction for that reason.
     */
    boolean downloadSuccess = false;
    private ZipExtractor zipExtractor = new ZipExtractor();
    private String downloadUrl;
    /**
     * maxRetries and retriesLeft limit how often a "Course Expired" result leads to a new details
     * request before the user is told to try later.
     */
    private int maxRetries = 1;
    private int retriesLeft = maxRetries;
    //progress dialog to show during start and end of download
    private static Dialog progressDialog;
    private static ImageView progressImage;


    /**
     * downloadFile reads the URL from the downloadUrl stored here, not from the arguments passed
     * to execute.
     */
    public SnippetDownloadTask(SnippetDetailsPojo snippetDetails, Activity activity, long size, long thumbSize, String downloadUrl, MlearningApplication application) {
        this.snippetDetails = snippetDetails;
        this.activity = activity;
        this.totalSize = size;
        this.downloadUrl = downloadUrl;
        this.application = application;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before the background work starts, so the dialog covers the whole
        // download.
        showProgressDialog(activity, "processing");
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return downloadFile((String[]) params);
    }

    /**
     * Synchronized on the task and returns one of "File Downloaded", "File Download cancelled",
     * "Course Expired" or "". Example: if connecting throws before a status is read, responseCode
     * stays 0 and result stays "", so onPostExecute only hides the dialog and refreshes the view.
     */
    protected String downloadFile(String... sUrl) {
        synchronized (this) {
            String result = "";
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                // The base name of the document path names both the zip file here and the folder
                // it is later unpacked into.
                fileName = AppHelper.getBaseName(snippetDetails.getDocumentpath());
                URL url = new URL(downloadUrl);
                Log.d("dowmnload url", downloadUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Connect and read each give up after 60 seconds, and either surfaces as an
                // IOException in the catch below.
                connection.setConnectTimeout(60000);
                connection.setReadTimeout(60000);
                connection.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:25.0) Gecko/20100101 Firefox/25.0");
                connection.setInstanceFollowRedirects(true);
                connection.connect();
                responseCode = connection.getResponseCode();
                // The loop still runs after this, but HttpURLConnection throws IOException from
                // getInputStream for error statuses, so control then goes to the catch and the
                // result stays "Course Expired".
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    result = "Course Expired";
                }
                input = connection.getInputStream();
                downloadDir = AppHelper.getLearningContentDir(activity);
                File zip = new File(downloadDir, fileName + ".zip");
                output = new FileOutputStream(zip);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // The network is checked before each chunk is written; losing it ends the loop
                    // with the download marked as failed.
                    if (!AppHelper.isNetworkAvailable(activity)) {
                        downloadSuccess = false;
                        break;
                    }
                    if (isCancelled()) {
                        input.close();
                        downloadSuccess = false;
                    }
                    total += count;
                    // Multiplying before dividing keeps the percentage exact in integer math: 2048
                    // of 8192 bytes gives 204800 / 8192 = 25. The check skips progress when no
                    // size was given, which would otherwise divide by zero.
                    if (totalSize > 0) {
                        publishProgress(new String[]{"" + (int) ((total * 100) / totalSize)});
                    }
                    output.write(data, 0, count);
                    downloadSuccess = true;
                    try {
                        // Each 4096-byte chunk pauses 30 ms, so a 1 MB file (256 chunks) spends
                        // about 7.7 s sleeping.
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                // A short read fails even if every chunk was written: 6000 of 8192 bytes gives
                // false. With totalSize 0 or less, any read that wrote at least one chunk passes.
                downloadSuccess = downloadSuccess && total >= totalSize;
                totalSize = total;
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
                downloadSuccess = false;
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null)
                        input.close();
                } catch (IOException ex) {
                    ThrowableExtension.printStackTrace(ex);
                    downloadSuccess = false;
                }
                if (connection != null)
                    connection.disconnect();
            }

            if (downloadSuccess)
                result = "File Downloaded";
            else {
                // A failed or partial zip is removed so a later attempt never unpacks a truncated
                // archive.
                File zip = new File(downloadDir, fileName + ".zip");
                if (zip.exists()) {
                    boolean deleted = zip.delete();
                    if (deleted)
                        System.out.println("file Deleted :" + fileName + ".zip");
                    else
                        System.out.println("file not Deleted :" + fileName + ".zip");
                }
                // Only a 200 response that still failed counts as cancelled; any other status
                // keeps "Course Expired" or "" from above.
                if (responseCode == HttpURLConnection.HTTP_OK)
                    result = "File Download cancelled";
            }

            return result;
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onPostExecute(Object result) {
        try {
            String courseName = fileName;
            // These strings must match downloadFile's return values character for character, or
            // the final else branch runs.
            final String resultString = (String) result; //download status message
            //If download completed successfully
            if (resultString.equals("File Downloaded")) {
                // The course folder, built from the course code and the zip's base name, is
                // created before extraction so unzip has a target.
                AppHelper.getCourseDir(snippetDetails.getCoursecode() + "/" + courseName, activity).mkdirs();
                //extract zip file
                extractZip(courseName + ".zip", downloadDir.getAbsolutePath());
                if (!downloadSuccess) {
                    hideProgressDialog(activity);
                    Toast.makeText(activity, activity.getString(R.string.something_wrong_msg), Toast.LENGTH_SHORT).show();
                    resetView();
                    return;
                }
                /*Notifying snippet download status to the server*/
                try {
                    // The server is told of the download only when online; offline, the dialog is
                    // hidden and the list is refreshed.
                    if (AppHelper.isNetworkAvailable(activity)) {
                        showProgressDialog(activity, "");
                        RetrofitClient.createRetrofit().create(ApiInterface.class).getDataCommon(ApiConstants.snippetDownloadStatusUrl
                                + "&download_status=Success"
                                + "&course_id=" + snippetDetails.getCourseid()
                                + "&details_id=" + snippetDetails.getSnippetId()).clone().enqueue(new Callback<JsonObject>() {
                            @Override
                            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                hideProgressDialog(activity);
                                // Both the static dialog in this class and the one managed by
                                // AppPreferences are hidden, since either may be showing.
                                AppPreferences.hideProgressDialog(activity);
                                if (response != null && response.isSuccessful()) {
                                    String resp = StringUtils.trimmed(response.body().toString());
                                    if (AppHelper.isValidString(resp)) {
                                        // Success is found by a plain substring search in the body
                                        // text before the body is parsed as JSON.
                                        if (resp.contains("Success")) {
                                            try {
                                                JSONObject responseObj = new JSONObject(resp);
                                                if (AppHelper.isValidString(responseObj.toString())) {
                                                    // A secret key in the reply is stored under the
                                                    // course code; a parse error here is logged and the
                                                    // viewer still opens.
                                                    if (responseObj.has("secretkey")) {
                                                        String secretKey = responseObj.getString("secretkey");
                                                        EncryptedImageManager.storeSecretKey(application, snippetDetails.getCoursecode(), secretKey);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                ThrowableExtension.printStackTrace(e);
                                            }

                                            String htmlPath = AppHelper.buildSnippetHtmlUrl(activity, snippetDetails.getCoursecode(), snippetDetails.getDocumentpath());
                                            Intent intent = new Intent(activity, NotificationForHtmlActivity.class);
                                            // Outside the snippet list screen the viewer opens as
                                            // a new task; fromRepository is true unless the
                                            // launcher is a SnippetNotification. The result comes
                                            // back with request code 10000.
                                            if (!(activity instanceof AllSnippetsListActivity)) {
                                                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            }
                                            intent.putExtra("HTML_LINK", htmlPath);
                                            intent.putExtra("fromRepository", !(activity instanceof SnippetNotification));
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable("courseDetails", snippetDetails);
                                            intent.putExtras(bundle);
                                            activity.startActivityForResult(intent, 10000);
                                            resetView();
                                        } else {
                                            resetView();
                                        }

                                    } else {
                                        resetView();
                                        Toast.makeText(activity, activity.getString(R.string.something_wrong_msg), Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    resetView();
                                }
                                hideProgressDialog(activity);
                            }

                            @Override
                            public void onFailure(Call<JsonObject> call, Throwable t) {
                                // The failure is mapped to a message key and then to text; an
                                // empty text falls back to the generic error string.
                                String errorMessageKey = ExceptionTypeResolver.classifyException(t, activity);
                                String message = ErrorMessages.getErrorMessage(errorMessageKey, MlearningApplication.getInstance());
                                hideProgressDialog(activity);
                                AppPreferences.hideProgressDialog(activity);
                                if (!"".equals(message)) {
                                    AppHelper.showErrorDialog(activity, message);
                                } else {
                                    AppHelper.showErrorDialog(activity, activity.getString(R.string.something_wrong_msg));
                                }
                                resetView();
                            }
                        });
                    } else {
                        hideProgressDialog(activity);
                        resetView();
                    }

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    resetView();
                }

            } else if (resultString.equals("File Download cancelled")) {
                try {
                    if (AppHelper.isNetworkAvailable(activity)) {
                        showProgressDialog(activity, "");
                        // Same status request as on success, but with download_status=fail.
                        RetrofitClient.createRetrofit().create(ApiInterface.class).getDataCommon(ApiConstants.snippetDownloadStatusUrl
                                + "&download_status=fail"
                                + "&course_id=" + snippetDetails.getCourseid()
                                + "&details_id=" + snippetDetails.getSnippetId()).clone().enqueue(new Callback<JsonObject>() {
                            @Override
                            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                hideProgressDialog(activity);
                                // An unsuccessful HTTP reply only hides the dialog here; the view
                                // is not refreshed in that case.
                                if (response != null && response.isSuccessful()) {
                                    String resp = StringUtils.trimmed(response.body().toString());
                                    if (AppHelper.isValidString(resp)) {
                                        if (resp.contains("Success")) {
                                            // The deleted toast shows only when the body contains
                                            // "Success"; the snippet callback is notified in every
                                            // valid-body case.
                                            Toast.makeText(activity, activity.getString(R.string.snippet_deleted_msg), Toast.LENGTH_SHORT).show();
                                            AppHelper.notifySnippetCallback(activity);
                                        }
                                        AppHelper.notifySnippetCallback(activity);
                                    } else {
                                        AppHelper.notifySnippetCallback(activity);//Notify Snippet callback for download status.
                                        Toast.makeText(activity, activity.getString(R.string.something_wrong_msg), Toast.LENGTH_SHORT).show();
                                    }
                                    resetView();
                                }
                            }

                            @Override
                            public void onFailure(Call<JsonObject> call, Throwable t) {
                                String errorMessageKey = ExceptionTypeResolver.classifyException(t, activity);
                                String message = ErrorMessages.getErrorMessage(errorMessageKey, MlearningApplication.getInstance());
                                hideProgressDialog(activity);
                                if (!"".equals(message)) {
                                    AppHelper.showErrorDialog(activity, message);
                                } else {
                                    AppHelper.showErrorDialog(activity, activity.getString(R.string.something_wrong_msg));
                                }
                                resetView();
                            }
                        });
                    } else {
                        hideProgressDialog(activity);
                        resetView();
                    }

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    resetView();
                }
                // Runs right after the fail request is queued, not after its reply; a null listing
                // is caught by the NullPointerException handler.
                File dirPath = AppHelper.getLearningContentDir(activity);
                if (dirPath.exists()) {
                    try {
                        File f[] = dirPath.listFiles();
                        if (f.length != 0) {
                            for (int i = 0; i < f.length; i++) {
                                if (f[i].getName().equals(courseName + ".zip")) {
                                    f[i].delete();
                                }
                            }
                        }
                    } catch (NullPointerException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }

            } else if (resultString.equals("Course Expired")) {
                // With maxRetries 1, a first "Course Expired" requests the details again and drops
                // retriesLeft to 0; a later one at 0 shows the try-later toast and resets the
                // counter to 1.
                if (retriesLeft == 0) {
                    retriesLeft = maxRetries;
                    Toast.makeText(activity, "Pls try after some time", Toast.LENGTH_SHORT).show();
                    AppHelper.notifySnippetCallback(activity);
                } else {
                    // fetch the snippet details again and retry the download
                    String snippetDetailsUrl = AppPreferences.getUserCompanyUrl(MlearningApplication.getAppContext()) + ApiConstants.snippetRedownloadUrl + snippetDetails.getCourseid() + "&details_id=" + snippetDetails.getSnippetId();
                    String cId = snippetDetails.getCourseid();
                    if (AppHelper.isValidString(cId)) {
                        AppPreferences.showProgressDialog(activity, "");
                        // A non-numeric course id throws here and is caught by the outer handler,
                        // so no details request starts.
                        int courseId = Integer.parseInt(cId);
                        new SnippetDetailsTask(activity, StringUtils.encodeSpaces(snippetDetailsUrl), courseId).execute(new String[0]);
                    }
                    retriesLeft--;
                }
            } else {
                hideProgressDialog(activity);
                resetView();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * Unpacks the zip from zipFileLocation into the course folder, then deletes it from the
     * learning-content directory. The deletion matches on the fileName field, not on the file
     * argument.
     */
    public void extractZip(String file, String zipFileLocation) {
        File courseDir = AppHelper.getCourseDir(snippetDetails.getCoursecode() + "/" + fileName, activity);
        String downloadFilePath = courseDir.getAbsolutePath();

        Log.d("file path", zipFileLocation + file);
        String path = courseDir.getAbsolutePath();


        try {
            // The archive path is built with "/" between the directory and the file name, and the
            // output goes into the course folder.
            zipExtractor.unzip(zipFileLocation + "/" + file, downloadFilePath);
            Log.d("file path", downloadFilePath + File.separator + "imsmanifest.xml");
            File manifestFile = new File(downloadFilePath + File.separator + "imsmanifest.xml");
            File dirPath = AppHelper.getLearningContentDir(activity);
            if (dirPath.exists()) {
                try {
                    File f[] = dirPath.listFiles();
                    if (f.length != 0) {
                        for (int i = 0; i < f.length; i++) {
                            if (f[i].getName().equals(fileName + ".zip")) {
                                f[i].delete();

                            }
                        }
                    }
                } catch (NullPointerException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }


        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            downloadSuccess = false;
        }
    }

    /**
     * method to show progress dialog
     */
    public static void showProgressDialog(Context context, String progressMsg) {
        try {
            if (context != null) {
                if (progressDialog == null || (progressDialog != null && !progressDialog.isShowing())) {
                    Log.i("Common Dialog Shown ", context.getClass().getSimpleName() + System.currentTimeMillis());
                    progressDialog = new Dialog(context, R.style.ProgressDialogCustomTheme);
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_progress);
                    progressImage = (ImageView) progressDialog.findViewById(R.id.iv_custom_prog);
                    progressDialog.setCancelable(false);
                    progressImage.setBackgroundResource(R.drawable.loading_anim);
                    // The frame animation is started through post, so it runs on the UI queue
                    // after the dialog's content view and background are set.
                    progressImage.post(new Runnable() {
                        public void run() {
                            AnimationDrawable frameAnimation = (AnimationDrawable) progressImage.getBackground();
                            frameAnimation.start();
                        }
                    });
                    progressDialog.show();
                }
            }
        } catch (Exception e) {
            AppPreferences.logInfo("ProgressDialog diplay status", "IS already showing");
            progressDialog = null;

        }
    }

    /**
     * method to hide progress dialog
     */
    public static void hideProgressDialog(Context context) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                Log.i("Common Dialog Hidden ", "" + System.currentTimeMillis());
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        } catch (Exception e) {
            AppPreferences.logSafely(AppPreferences.TAG, "Message is======:" + e.getMessage() + "Cause is ===========:"
                    + e.getCause() + "StackTrace is :" + e.getStackTrace());

        }
    }

    /**
     * Every outcome ends here, so the caller's snippet list is refreshed through the shared
     * callback.
     */
    private void resetView() {
        AppHelper.notifySnippetCallback(activity);
    }
}
