/*
 * Feeds a list view with one row per certificate, showing the course title in the row layout also
 * used by ContributionAdapter and opening the certificate URL when a row is tapped. Rows are
 * recycled through a view holder stored in the row's tag, and any failure to start the viewing
 * activity is shown as a long toast.
 */
package com.telvero.ml.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.pojo.Certificate.CertificatePojo;

import java.util.ArrayList;

public class CertificateAdapter extends BaseAdapter {


	private final LayoutInflater layoutInflater;
	static class CertificateViewHolder {
		TextView courseName;
		TextView points;
	}
	private ArrayList<CertificatePojo> certificates;
	private LayoutInflater inflater;
	private Activity activity;
	MlearningApplication application;

	public CertificateAdapter(Activity a, ArrayList<CertificatePojo> m) {
		activity = a;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		certificates = m;
		application=(MlearningApplication) activity.getApplication();
		layoutInflater = LayoutInflater.from(a);
	}

	@Override
	public int getCount() {
		return certificates.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the certificate, so callers must look
		// certificates up by index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CertificateViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.my_contribution_row, parent, false);
			holder = new CertificateViewHolder();

			holder.courseName = (TextView) convertView
					.findViewById(R.id.coursename_tv);
			holder.points = (TextView) convertView
					.findViewById(R.id.showcase_points);

			convertView.setTag(holder);

		} else {

			holder = (CertificateViewHolder) convertView.getTag();
		}

		// The listener is replaced on every bind so a recycled row opens the certificate for its
		// current position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Parsing and starting ACTION_VIEW are wrapped so that a null URL or no app able
				// to handle it ends in a toast instead of a crash.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(certificates.get(position)
							.getCertificate_url()));
					activity.startActivity(intent);
				} catch (Exception e) {

					Toast.makeText(activity, e.getLocalizedMessage(),
							Toast.LENGTH_LONG).show();

				}

			}
		});
		holder.points.setVisibility(View.VISIBLE);
		CertificatePojo certificate = certificates.get(position);
		// Two leading spaces pad the title.
		holder.courseName.setText("  "+certificate.getCourseTitle());
		// The points view is shown but blanked, since this layout is shared with contribution rows
		// that put a value there.
		holder.points.setText("");

		return convertView;
	}



}
