/*
 * Shows attachments as thumbnails and uses each URL's file extension to choose how it is drawn and
 * what a tap opens. Images are loaded from the URL itself through Glide; audio, video,
 * spreadsheet, Word and PDF entries show a fixed icon. Taps on most types go to an
 * AttachmentClickListener with a type code, while PDFs open through AppHelper.openBulletinPdf.
 */
package com.telvero.ml.adapters2;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.chatutil.AttachmentClickListener;
import com.telvero.ml.common.AppHelper;

import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter {
	private final Activity activity;
	private List<String> urls;

	public MediaAdapter(Activity activity, List<String> urls) {
		this.activity = activity;
		this.urls = urls;
	}

	@Override
	public MediaViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View itemView = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.group_media_item, viewGroup, false);
		MediaViewHolder holder = new MediaViewHolder(itemView, i);
		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
		final MediaViewHolder holder = (MediaViewHolder) viewHolder;
		final String url = urls.get(position);

		// Null, blank and "NA" entries are skipped, so their cell gets no new image or listener.
		if (url != null && !url.trim().isEmpty() && !url.equals("NA")) {
			String ext;

			try {
				// For http URLs the query string is cut off first, so a path ending
				// "photo.jpg?size=2" yields ".jpg"; other strings take everything from the last
				// dot, e.g. "notes.pdf" gives ".pdf".
				if (AppHelper.containsHttp(url)) {
					int query = url.indexOf("?");
					String path = query >= 0 ? url.substring(0, query) : url;
					ext = path.substring(path.lastIndexOf("."));
				} else {
					// With no dot, lastIndexOf returns -1 and substring throws; the catch below
					// absorbs that and leaves the cell unbound.
					ext = url.substring(url.lastIndexOf("."));
				}

				// Matching is case-sensitive, so ".JPG" or any unlisted extension falls through
				// with no image or listener set.
				switch (ext) {
					case ".jpg":
						Glide.with(activity).load(url).placeholder(R.drawable.image_icon).error(R.drawable.image_icon).into(holder.mediaImage);
						// 5007, 5008, 5009 and 5011 are the same codes ChatOptionAdapter stores in
						// requestMode for camera, audio, video and document picks.
						holder.mediaImage.setOnClickListener(new AttachmentClickListener(activity, url, 5007, ""));
						break;
					case ".png":
						Glide.with(activity).load(url).placeholder(R.drawable.image_icon).error(R.drawable.image_icon).into(holder.mediaImage);
						holder.mediaImage.setOnClickListener(new AttachmentClickListener(activity, url, 5007, ""));
						break;
					case ".mp3":
						Glide.with(activity).load(R.drawable.audio_icon).placeholder(R.drawable.audio_icon).error(R.drawable.audio_icon).into(holder.mediaImage);
						holder.mediaImage.setOnClickListener(new AttachmentClickListener(activity, url, 5008, ""));
						break;
					case ".mp4":
						Glide.with(activity).load(R.drawable.video_icon).placeholder(R.drawable.video_icon).error(R.drawable.video_icon).into(holder.mediaImage);
						holder.mediaImage.setOnClickListener(new AttachmentClickListener(activity, url, 5009, ""));
						break;
					case ".xlsx":
						holder.mediaImage.setOnClickListener(new AttachmentClickListener(activity, url, 5011, ""));

						Glide.with(activity).load(R.drawable.ms_excel).placeholder(R.drawable.ms_excel).error(R.drawable.ms_excel).into(holder.mediaImage);
						break;
					case ".xls":
						holder.mediaImage.setOnClickListener(new AttachmentClickListener(activity, url, 5011, ""));

						Glide.with(activity).load(R.drawable.ms_excel).placeholder(R.drawable.ms_excel).error(R.drawable.ms_excel).into(holder.mediaImage);
						break;
					case ".doc":
						holder.mediaImage.setOnClickListener(new AttachmentClickListener(activity, url, 5011, ""));

						Glide.with(activity).load(R.drawable.ms_word).placeholder(R.drawable.ms_word).error(R.drawable.ms_word).into(holder.mediaImage);
						break;
					case ".docx":
						holder.mediaImage.setOnClickListener(new AttachmentClickListener(activity, url, 5011, ""));

						Glide.with(activity).load(R.drawable.ms_word).placeholder(R.drawable.ms_word).error(R.drawable.ms_word).into(holder.mediaImage);
						break;
					case ".pdf":
						holder.mediaImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								AppHelper.openBulletinPdf(activity, url, "");
							}
						});
						Glide.with(activity).load(R.drawable.attachment_pdf).placeholder(R.drawable.attachment_pdf).error(R.drawable.attachment_pdf).into(holder.mediaImage);
						break;
				}

			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}


	@Override
	public int getItemCount() {
		return urls.size();
	}

	/**
	 * Holds the single thumbnail image view of group_media_item.
	 */
	public static class MediaViewHolder extends RecyclerView.ViewHolder {

		ImageView mediaImage;

		public MediaViewHolder(View itemView, int i) {
			super(itemView);
			mediaImage = itemView.findViewById(R.id.media_img);
		}

	}
}
