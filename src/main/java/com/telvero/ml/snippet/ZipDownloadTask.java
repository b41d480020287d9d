/*
 * Downloads a zip archive into targetDir as fileName plus ".zip" on a background thread, moving a
 * progress bar as chunks arrive and returning a status message. doInBackground streams the body in
 * 40 KB chunks and stops when the network drops. It decides success by comparing the byte count
 * with the length the server reports. On failure it deletes the partial zip, and when a non-200
 * status was received it returns "Course Expired".
 */
package com.telvero.ml.snippet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.telvero.ml.common.AppHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ZipDownloadTask for download the zip data
 */
public class ZipDownloadTask extends AsyncTask<String, String, String> {

	/**
	 * Starts from the constructor's value and is rewritten as chunks arrive and after the loop.
	 */
	private boolean completed;
	private File targetDir;
	private String fileName;
	private ProgressBar progressBar;
	private Context context;
	/**
	 * The constructor's value is replaced by the server's header value, which is -1 when no length
	 * is sent.
	 */
	private long contentLength;
	/**
	 * Dismissed when the download throws and the task was not cancelled.
	 */
	private AlertDialog dialog;
	private int responseCode;

	public ZipDownloadTask(AlertDialog dialog, File targetDir, String fileName, long contentLength, boolean completed,
			Context context, ProgressBar progressBar) {
		this.targetDir = targetDir;
		this.fileName = fileName;
		this.contentLength = contentLength;
		this.completed = completed;
		this.context = context;
		this.progressBar = progressBar;
		this.dialog = dialog;
	}

	@Override
	protected String doInBackground(String... params) {
		synchronized (this) {

			String successMsg = "";
			int count;
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection urlConnection = null;
			try {
				URL url = new URL(params[0]);
				Log.d("dowmnload url", params[0]);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.addRequestProperty("User-Agent",
						"Mozilla/5.0 (Windows NT 6.1; WOW64; rv:25.0) Gecko/20100101 Firefox/25.0");
				urlConnection.setInstanceFollowRedirects(true);
				urlConnection.setConnectTimeout(60000);
				urlConnection.setReadTimeout(60000);

				contentLength = urlConnection.getContentLength();
				urlConnection.connect();

				// this will be useful so that you can show a tipical 0-100%
				// progress bar
				contentLength = urlConnection.getContentLength();
				// check httpResponseCode
				responseCode = urlConnection.getResponseCode();
				// This message survives only when the download does not complete. If
				// getInputStream then throws, the catch leaves it in place.
				if (responseCode != 200) {
					successMsg = "Course Expired";
				}
				input = urlConnection.getInputStream();

				// Output stream
				File file = new File(targetDir, fileName + ".zip");
				output = new FileOutputStream(file);

				byte data[] = new byte[40960];//1024 * 40
				long total = 0;

				// The loop ends at end of stream or by the break on a lost network.
				while ((count = input.read(data)) != -1) {

					if (AppHelper.isNetworkAvailable(context)) {
						if (isCancelled()) {
							input.close();
							completed = false;
						}
						total += count;
						// publishing the progress... (optional)
						if (contentLength > 0) {
							// For example, 10240 of 40960 bytes gives 25. progressBar is used
							// without a null check, and the context must be an Activity.
							final int percent = (int) (total * 100 / contentLength);
							publishProgress(percent + "");
							

							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									progressBar.setProgress(percent);
								}
							});
						}

						output.write(data, 0, count);
						completed = true;
					} else {
						completed = false;
						break;
					}
				}

				// When the length is known, this check sets the final flag, replacing whatever the
				// loop last set; otherwise the loop's value stands.
				if (total < contentLength)
					completed = false;
				else if (contentLength > 0)
					completed = true;

			} catch (Exception e) {
				// The dialog and the toast are handled on the UI thread, and both are skipped when
				// the task was cancelled.
				if (!isCancelled()) {
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							dialog.dismiss();
							Toast.makeText(context, context.getString(R.string.server_wrong_msg), Toast.LENGTH_SHORT).show();
						}
					});
				}

				completed = false;
				e.printStackTrace();
			} finally {
				try {
					if (output != null)
						output.close();
					if (input != null)

						input.close();
				} catch (IOException e) {
					// When closing fails, the progress bar is hidden and the download counts as
					// failed.
					if (progressBar != null) {
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								progressBar.setVisibility(View.GONE);
							}
						});
					}
					completed = false;
				}
				if (urlConnection != null)
					urlConnection.disconnect();
			}

			// "File Downloaded" is returned only when completed is set. Otherwise the partial zip
			// is removed and the outcome is printed.
			if (completed) {
				successMsg = "File Downloaded";
			} else {
				File file = new File(targetDir, fileName + ".zip");
				if (file.exists()) {
					if (file.delete()) {
						System.out.println("file Deleted :" + fileName + ".zip");
					} else {
						System.out.println("file not Deleted :" + fileName + ".zip");
					}
				}
				// "File download is cancelled" replaces the message only when the server answered
				// 200. A connection that never got a status keeps responseCode at 0 and returns
				// "".
				if(responseCode==200)
				{
					successMsg = "File download is cancelled";
				}
			}

			return successMsg;
		}
	}
}
