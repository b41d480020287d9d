/*
 * Downloads files in background AsyncTasks and tracks them in a table keyed by item id. A "START"
 * intent with a DownloadItem starts a download for a new or finished id; if that id is still
 * running, the same intent cancels it instead, deletes its partial file and broadcasts a cancel.
 * Each task streams the item's id, used as a URL, into the item's file path. As data arrives it
 * broadcasts the progress of every tracked task over LocalBroadcastManager. A failure or
 * cancellation removes the entry and broadcasts a cancel, but a successful task stays in the table
 * until it is replaced or the service is destroyed.
 */
package com.telvero.ml.services;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.common.AppHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

public class DownloadingService extends Service {
	/**
	 * Created in onCreate and touched both from the main thread and from download threads
	 * (cancelItem runs in the failure path of download).
	 */
	private Hashtable<String, DownloadTask> tasks;
	/**
	 * The action is the class name plus ".progress", so receivers must filter on this exact
	 * string; cancelAction works the same way with ".cancel".
	 */
	public static String progressAction = DownloadingService.class.getName()
			+ ".progress";
	public static String cancelAction = DownloadingService.class.getName()
			+ ".cancel";
	private LocalBroadcastManager broadcastManager;
	/**
	 * Only consulted when broadcastProgress is called with ignoretime false.
	 */
	private long lastBroadcastTime = 0;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or any action other than "START" is ignored.
		if (intent != null && intent.getAction() != null && "START".equals(intent.getAction())) {
			enqueue((DownloadItem) intent.getSerializableExtra("ENTITY"));
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Acts as a toggle per id: start when absent or finished, cancel when pending or running.
	 */
	private void enqueue(DownloadItem item) {

		if (tasks.containsKey(item.getId())) {

			DownloadTask task = tasks.get(item.getId());
			// An AsyncTask can run only once, so a cancelled or finished entry is replaced by a
			// fresh task rather than restarted.
			if (task.isCancelled() || task.getStatus() == AsyncTask.Status.FINISHED) {

				task = new DownloadTask(item);
				tasks.put(item.getId(), task);
				enqueue(task);

			} 
			else {
				
				// Cancellation interrupts the task, removes the half-written file and reports the
				// item as cancelled with progress 0.
				task.cancel(true);
				AppHelper.deleteQuietly(new File(item.getFilePath()));
				cancelItem(item);

			}

		} else {
			DownloadTask task = new DownloadTask(item);
			tasks.put(item.getId(), task);
			enqueue(task);
		}
	
	}

	/**
	 * Reads the position before removing the entry; an id that is not in the table is reported
	 * with position 0. Unlike the progress broadcast, the extras here are single ints rather than
	 * arrays.
	 */
	private void cancelItem(DownloadItem item) {
		int position = 0;

		if (tasks.containsKey(item.getId())) {

			DownloadTask task = tasks.get(item.getId());
			position = task.item.getPosition();

		}

		tasks.remove(item.getId());

		Intent localIntent = new Intent();
		localIntent.setAction(cancelAction);
		localIntent.putExtra("ITEM_PROGRESS", 0);
		localIntent.putExtra("ITEM_POSITION", position);
		LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

	}

	@Override
	public IBinder onBind(Intent arg0) {
		// There is no binding, so the service is driven only through start intents.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// onStartCommand relies on this table, and onCreate runs before the first start command.
		tasks = new Hashtable<String, DownloadingService.DownloadTask>();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * executeOnExecutor on the thread pool lets several downloads run at once instead of queuing
	 * on the serial default executor of newer platform versions.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	void enqueue(DownloadTask task) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} 
		else {
			task.execute();
		}
	}

	/**
	 * progress holds a percentage from 0 to 100; it is written on the download thread and read by
	 * broadcastProgress.
	 */
	private class DownloadTask extends AsyncTask<Void, Void, Void> {
		private File outputFile;
		private DownloadItem item;
		private int progress;
		private boolean succeeded;

		DownloadTask(DownloadItem item) {
			this.item = item;
		}

		@Override
		protected Void doInBackground(Void... args) {

			outputFile = new File(item.getFilePath());
			// The return value of download is ignored; its result is reported through broadcasts
			// and by deleting the file.
			download(item.getId(), outputFile);

			return null;
		}

		String download(String urlStr, File saveFile) {
			HttpURLConnection urlConnection = null;
			InputStream input = null;
			OutputStream output = null;
			try {
				URL url = new URL(urlStr);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection
						.addRequestProperty(
								"User-Agent",
								"Mozilla/5.0 (Windows NT 6.1; WOW64; rv:25.0) Gecko/20100101 Firefox/25.0");
				urlConnection.setInstanceFollowRedirects(true);
				urlConnection.setConnectTimeout(60000);
				urlConnection.setReadTimeout(60000);
				urlConnection.connect();
				// getContentLength returns -1 when the server sends no length, and then no
				// progress is computed or broadcast.
				long contentLength = urlConnection.getContentLength();
				urlConnection.getResponseCode();
			
				input = urlConnection.getInputStream();
				output = new FileOutputStream(saveFile);
				// The buffer is 4 * 1024 * 10 = 40960 bytes per read.
				byte[] buffer = new byte[4 * 1024 * 10];
				int bytesRead;
				long totalBytesRead = 0;
				// Reads until end of stream, cancellation or loss of network
				while ((bytesRead = input.read(buffer)) != -1
						&& !isCancelled()) {

					 // The network is checked on every chunk; a lost connection ends the loop, and
					 // the final success test then fails because bytesRead is not -1.
					 boolean isNetWorkAvailable = AppHelper.isNetworkAvailable(DownloadingService.this.getApplicationContext());
							
                    if(!isNetWorkAvailable){
                    	succeeded=false;
                    	break;
                    }
                    
                    if (isCancelled()) {
                          input.close();
						  succeeded = false;
					}
					totalBytesRead += bytesRead;
					if (contentLength > 0) {
						// The multiplication is done in long, so large files do not overflow:
						// 5,000,000 of 20,000,000 bytes gives 500,000,000 / 20,000,000 = 25.
						progress = (int)((totalBytesRead * 100) / contentLength);
						
						// Passing true skips the 800 ms throttle, so every chunk sends a
						// broadcast.
						broadcastProgress(true);
					}
					output.write(buffer, 0, bytesRead);
					succeeded = true;
				} // end-while
				// Only a read that reached end of stream without cancellation counts; with an
				// unknown length of -1, any byte count then passes the length check.
				succeeded = bytesRead == -1 && !isCancelled() && totalBytesRead >= contentLength;
			} catch (Exception e) {
				succeeded = false;
				ThrowableExtension.printStackTrace(e);
			} finally {
				// A failure while closing marks the download as failed even if every byte was
				// read.
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException e) {
					succeeded = false;
				}
				if (urlConnection != null)
					urlConnection.disconnect();
			}
			// On failure the entry is dropped and a cancel broadcast is sent before the partial
			// file is deleted.
			if (!succeeded) {
				cancelItem(item);
				AppHelper.deleteQuietly(saveFile);
			}
			return saveFile.getPath();
		}
	}

	/**
	 * The table is cloned so that entries added or removed by other threads do not disturb the
	 * enumeration. The three arrays are filled with the same index i, so packetIds[i],
	 * ITEM_PROGRESS[i] and ITEM_POSITION[i] describe one task. Their order follows the Hashtable's
	 * key order, not the item positions.
	 */
	private void broadcastProgress(boolean ignoretime) {
		// With ignoretime false, a broadcast goes out only if more than 800 ms have passed since
		// the previous one.
		if (ignoretime || System.currentTimeMillis() - lastBroadcastTime > 800) {
			lastBroadcastTime = System.currentTimeMillis();
			Hashtable<String, DownloadTask> snapshot = (Hashtable<String, DownloadTask>) tasks.clone();
			int progress[] = new int[snapshot.size()];
			int itemPosition[] = new int[snapshot.size()];
			String packetIds[] = new String[snapshot.size()];
			int i = 0;
			for (Enumeration<String> e = snapshot.keys(); e.hasMoreElements(); i++) {
				String key = e.nextElement();
				int task_progress = snapshot.get(key).progress;
				int item_position = snapshot.get(key).item.getPosition();
				progress[i] = task_progress;
				packetIds[i] = key;
				itemPosition[i] = item_position;

			}

			Intent localIntent = new Intent();
			localIntent.setAction(progressAction);
			localIntent.putExtra("packetIds", packetIds);
			localIntent.putExtra("ITEM_PROGRESS", progress);
			localIntent.putExtra("ITEM_POSITION", itemPosition);
			broadcastManager.sendBroadcast(localIntent);
		}
	}

	@Override
	public void onDestroy() {
		// Finished tasks remain in the table, so completed downloads also receive a cancel
		// broadcast here.
		for (Enumeration<String> e = tasks.keys(); e.hasMoreElements();) {
			String key = e.nextElement();
			tasks.get(key).cancel(true);
			cancelItem(tasks.get(key).item);

		}
		tasks.clear();
		super.onDestroy();
	}

}
