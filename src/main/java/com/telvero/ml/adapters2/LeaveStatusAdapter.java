/*
 * Lists leave-status entries as rows that each show the entry's key and, when built with layout
 * type 1000, a coloured status label. Rows are recycled through a view-holder tag. The layoutType
 * given to the constructor decides for every row whether the status column appears.
 */
package com.telvero.ml.adapters2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.comviva.palmleaf.R;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.ws.BotOptionsDataSet.Value;

import java.util.List;

public class LeaveStatusAdapter extends BaseAdapter {
	private final Activity activity;
	private final LayoutInflater inflater;
	private final List<Value> values;
	private final int layoutType;
	//This class provides a method for showing the user's leave status

	LeaveStatusAdapter(Activity activity, List<Value> values, int layoutType) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.values = values;
		this.layoutType = layoutType;
	}

	@Override
	public int getCount() {
		return this.values.size();
	}

	@Override
	public Object getItem(int i) {
		return this.values.get(i);
	}

	@Override
	public long getItemId(int i) {
		return (long) i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		LeaveStatusAdapter.LeaveStatusViewHolder holder;
		if (view == null) {
			view = this.inflater.inflate(R.layout.leave_status_card_row, null);
			holder = new LeaveStatusAdapter.LeaveStatusViewHolder();
			holder.valueView = view.findViewById(R.id.res_value);
			holder.dataView = view.findViewById(R.id.res_data);
			view.setTag(holder);
		} else {
			holder = (LeaveStatusAdapter.LeaveStatusViewHolder) view.getTag();
		}
		Value value = this.values.get(i);
		holder.dataView.setText(value.getKey());
		switch (layoutType) {
			case 1000:
				holder.valueView.setVisibility(View.VISIBLE);

				// Unboxed in the comparisons below, so a null status throws here. 2000 shows
				// approved in green with the approved icon, 4000 declined with the reject icon,
				// and 3040 pending with no icon; any other code leaves the view's earlier text and
				// colour.
				Integer status = value.getStatus();
				if (status == 2000) {
					holder.valueView.setText(R.string.bot_approved);
					holder.valueView.setTextColor(activity.getResources().getColor(R.color.booger_two));
					holder.valueView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.approved, 0);

				}else if (status == 4000) {
					holder.valueView.setText(R.string.bot_declined);
					holder.valueView.setTextColor(activity.getResources().getColor(R.color.darkish_pink));
					holder.valueView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.reject, 0);

				}else if (status == 3040) {
					holder.valueView.setText(R.string.bot_pending);
					holder.valueView.setTextColor(activity.getResources().getColor(R.color.darkish_pink));
					holder.valueView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

				}
				break;

			case 1001:
				// GONE also drops the space the status column would take.
				holder.valueView.setVisibility(View.GONE);
				break;
		}


		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		return view;
	}

	/**
	 * Caches the status and key text views for recycled rows.
	 */
	private static class LeaveStatusViewHolder {
		MCTextView valueView;
		MCTextView dataView;
	}
}
