/*
 * Shows a list of attachment choices, each row a label with an icon from the parallel icons list,
 * and turns a tap into the camera, a content picker or a runtime permission request. A tap first
 * stores a mode code in the static IntentExtraKeys.requestMode. If permission is already held on
 * Android M or later, the camera or picker starts at once; otherwise a permission request goes out
 * with code 1 (camera) or 2 (storage). handlePermissionResult finishes that path: given the
 * request code, it starts the camera, or reads requestMode back to choose the picker's MIME type.
 */
package com.telvero.ml.adapters2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.activities.WriteChatActivity;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.IntentExtraKeys;
import com.telvero.ml.view.MCTextView;

import java.util.ArrayList;
import java.util.List;

public class ChatOptionAdapter extends BaseAdapter {

	private Activity activity;
	private List<String> items;
	/**
	 * Drawable resource ids matched to items by position; it needs at least as many entries as
	 * items, since getView reads icons.get(i) for each row.
	 */
	private ArrayList<Integer> icons;
	private LayoutInflater inflater;

	public ChatOptionAdapter(Activity activity, List<String> items, ArrayList<Integer> icons) {
		this.activity = activity;
		this.items = items;
		this.icons = icons;
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * Assigns no fields, while getCount, getItem and getView read items, icons and inflater, which
	 * only the three-argument constructor sets.
	 */
	public ChatOptionAdapter() {
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {

		final ChatViewHolder holder;
		// Rows are recycled: a row is inflated and its text view cached in a ChatViewHolder tag
		// only when no old view is passed in.
		if (view == null) {
			view = inflater.inflate(R.layout.chat_option_row, null);
			holder = new ChatViewHolder();
			holder.text = (MCTextView) view.findViewById(R.id.option_item);
			view.setTag(holder);
		} else {
			holder = (ChatViewHolder) view.getTag();
		}

		final String option = items.get(i);
		holder.text.setText(option);
		holder.text.setCompoundDrawablesWithIntrinsicBounds(icons.get(i), 0, 0, 0);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Matching is by exact label text, so a label other than the five cases below
				// makes the tap do nothing. On devices below M every case takes the
				// permission-request branch, whatever is granted.
				switch (option) {
					case "Camera":
						AppLog.logInfo("selected menu", "Camera");
						// 5007 marks the camera choice in the shared static mode;
						// handlePermissionResult does not read it for request code 1, which always
						// launches the camera.
						IntentExtraKeys.requestMode = 5007;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && WriteChatActivity.hasStoragePermissions()) {
							launchCamera(activity);
						} else {
							requestCameraPermission();
						}
						break;
					case "Document":
						AppLog.logInfo("selected menu", "Document");
						IntentExtraKeys.requestMode = 5011;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && WriteChatActivity.hasWritePermission()) {
							pickFile(activity, "application/*");
						} else {
							requestStoragePermission();
						}
						break;

					case "Video":
						// Set before the permission check too, as handlePermissionResult picks the
						// picker's type from it.
						IntentExtraKeys.requestMode = 5009;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && WriteChatActivity.hasWritePermission()) {
							pickFile(activity, "video/*");
						} else {
							requestStoragePermission();
						}
						break;
					case "Gallery":
						IntentExtraKeys.requestMode = 5006;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && WriteChatActivity.hasWritePermission()) {
							pickFile(activity, "image/*");
						} else {
							requestStoragePermission();
						}
						break;
					case "Audio":
						AppLog.logInfo("selected menu", "Audio");
						IntentExtraKeys.requestMode = 5008;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && WriteChatActivity.hasWritePermission()) {
							pickFile(activity, "audio/*");
						} else {
							requestStoragePermission();
						}
						break;
				}
			}
		});
		return view;
	}


	/**
	 * Fires the system image-capture intent with result code 11; any exception while starting it,
	 * such as a SecurityException or no app to handle it, is printed and swallowed, so the tap
	 * then does nothing visible.
	 */
	private void launchCamera(Activity activity) {
		Intent imageCaptureIntent;
		try {
			imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			activity.startActivityForResult(imageCaptureIntent, 11);
		} catch (SecurityException e) {
			ThrowableExtension.printStackTrace(e);

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	//Request runtime camera permission
	private void requestCameraPermission() {
		// Request code 1 ties this request to the launchCamera branch of handlePermissionResult.
		ActivityCompat.requestPermissions(activity,
				new String[]{
						Manifest.permission.CAMERA,
						Manifest.permission.WRITE_EXTERNAL_STORAGE
				},
				1);
	}

	/**
	 * Opens an ACTION_GET_CONTENT picker filtered by the given MIME type; the same result code 102
	 * is used for every type.
	 */
	public void pickFile(Activity activity,String mime) {
		Intent intent = new Intent();
		intent.setType(mime);
		intent.setAction(Intent.ACTION_GET_CONTENT);
		activity.startActivityForResult(intent, 102);
	}

	private void requestStoragePermission() {
		// Request code 2 ties this request to the requestMode switch in handlePermissionResult.
		ActivityCompat.requestPermissions(activity,
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				2);
	}

	/**
	 * Second step of the flow begun in getView. Request code 1 starts the camera, code 2 picks the
	 * MIME type from the requestMode left by the last tap, and any other code does nothing. It
	 * looks only at the code, so the caller decides when to invoke it.
	 */
	public void handlePermissionResult(int requestCode, Activity activity) {
		if (requestCode == 1) {
			launchCamera(activity);
		}else if (requestCode == 2) {
			switch (IntentExtraKeys.requestMode) {
				case 5006:
					pickFile(activity, "image/*");
					break;
				case 5008:
					pickFile(activity, "audio/*");
					break;
				case 5009:
					pickFile(activity, "video/*");
					break;
				default:
					pickFile(activity, "application/*");
			}
		}
	}

	/**
	 * Caches the row's text view so recycled rows skip findViewById.
	 */
	private static class ChatViewHolder {
		MCTextView text;
	}
}
