/*
 * Backs a popup list of icon-and-title rows and routes each row click to the hosting activity.
 * getView reuses rows through a PopupItemHolder kept in the view tag and gives each row a
 * PopupItemClickListener that carries its position. The listener checks the Context's type and
 * calls the matching callback on ModulesActivity or GameContentModuleActivitry. For any other
 * Context a click does nothing.
 */
package com.telvero.ml.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.GameContentModuleActivitry;
import com.telvero.ml.activities.ModulesActivity;
import com.telvero.ml.pojo.PopupWindowPojo;

import java.util.ArrayList;
import java.util.List;

public class PopupWindowAdapter extends ArrayAdapter<PopupWindowPojo> {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * This is the same list object that the ArrayAdapter superclass uses as its data, so clearing
	 * and refilling it here also changes what the superclass counts.
	 */
	private List<PopupWindowPojo> items;

	public PopupWindowAdapter(Context context, int resource, List<PopupWindowPojo> objects) {
		super(context, resource, objects);
		this.context = context;
		this.items = objects;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void updateItems(List<PopupWindowPojo> newItems) {

		// Null or empty input is ignored, so this method can never empty the list.
		if (newItems != null && newItems.size() > 0) {
			// Copying first keeps the data safe when newItems is the very same list as items.
			// Without the copy, clearing items would empty the source before it is re-added.
			List<PopupWindowPojo> tempItems = new ArrayList<PopupWindowPojo>();

			tempItems.addAll(newItems);

			items.clear();
			items.addAll(tempItems);
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PopupItemHolder holder = null;

		if (convertView == null) {
			// Inflating with a null parent means the root layout params in the XML are not
			// applied.
			convertView = inflater.inflate(R.layout.popupwindow_listitem, null);

			holder = new PopupItemHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icons);
			holder.title = (TextView) convertView.findViewById(com.comviva.palmleaf.R.id.title);

			convertView.setTag(holder);
		} else {
			holder = (PopupItemHolder) convertView.getTag();

		}
		// The guard only stops binding when the list is empty. A position past the end would still
		// throw.
		if (items.size() > 0) {
			PopupWindowPojo popupWindowPojo = items.get(position);
			holder.icon.setImageResource(popupWindowPojo.getmImageResourseID());
			holder.title.setText(popupWindowPojo.getmTitle());
		}
		// A new listener is set on every call so that a recycled row reports its current position.
		convertView.setOnClickListener(new PopupItemClickListener(position));
		return convertView;
	}


	public class PopupItemHolder {
		ImageView icon;
		TextView title;
	}

	/**
	 * Click listener for pop up window items
	 */

	public class PopupItemClickListener implements View.OnClickListener {

		private int position;

		public PopupItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			if (context instanceof ModulesActivity) {
				((ModulesActivity) context).onPopupItemClicked(position);
			}
			if (context instanceof GameContentModuleActivitry) {
				((GameContentModuleActivitry) context).onPopupItemClick(position);
			}

		}
	}

}
