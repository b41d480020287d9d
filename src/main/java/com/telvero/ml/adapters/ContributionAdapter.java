/*
 * Shows one row per contribution in a list view, with the contribution's key as the name and its
 * value as the points text, recycling rows through a view holder stored in the row's tag.
 */
package com.telvero.ml.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.pojo.MyContributionData.Contribution;

import java.util.ArrayList;

public class ContributionAdapter extends BaseAdapter {

	/**
	 * The caller's list is kept without copying, so its later changes appear after
	 * notifyDataSetChanged.
	 */
	final ArrayList<Contribution> contributions;
	private final LayoutInflater inflater;

	public ContributionAdapter(ArrayList<Contribution> fdata, Activity activity) {
		inflater = LayoutInflater.from(activity);
		contributions = fdata;

	}

	static class ContributionViewHolder {
		TextView courseName;
		TextView points;
	}

	@Override
	public int getCount() {
		return contributions.size();
	}

	@Override
	public Object getItem(int position) {
		return contributions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContributionViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_contribution_row,
					parent, false);
			holder = new ContributionViewHolder();

			holder.courseName = (TextView) convertView
					.findViewById(R.id.coursename_tv);
			holder.points = (TextView) convertView
					.findViewById(R.id.showcase_points);

			convertView.setTag(holder);

		} else {

			holder = (ContributionViewHolder) convertView.getTag();
		}
		// Shown on every bind so a recycled row always displays its points.
		holder.points.setVisibility(View.VISIBLE);
		Contribution contribution = contributions.get(position);
		holder.courseName.setText(contribution.getKey());
		// Concatenating with an empty string turns the value into text, e.g. 12 becomes "12".
		holder.points.setText(contribution.getValue() + "");

		return convertView;
	}

}
