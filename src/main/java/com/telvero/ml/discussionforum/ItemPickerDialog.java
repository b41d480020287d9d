/*
 * Shows the choice items passed in the fragment arguments as a list in a dialog. Tapping a row
 * makes it the only selected item, hands it to the hosting activity and closes the dialog.
 * onCreateDialog wires up the list, its adapter and the cancel row. The row-click handler sets
 * itemChosen, and onDismiss reads that flag so that any dismissal ending without a pick is passed
 * on to the activity, when the activity implements DialogInterface.OnDismissListener.
 */
package com.telvero.ml.discussionforum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.comviva.palmleaf.R;

import java.util.ArrayList;

/**
 * creates a single select dialog.
 */
public class ItemPickerDialog extends DialogFragment {

	private boolean itemChosen;

	/**
	 * Replaced with a new list on each pick; because it is static, the last pick stays readable
	 * after the dialog has closed.
	 */
	public static ArrayList<DiscussionGroup> selectedItems = new ArrayList<DiscussionGroup>();

	private PostsCallback host;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		/**
		 * retrieve the activity data to which
		 * this dialog is being attached
		 */
		host = (PostsCallback) getActivity();

		items = (ArrayList<ChoiceItem>) getArguments().getSerializable(
				"pojo_data");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View v = inflater.inflate(R.layout.dialog_view, null);

		listView = (ListView) v.findViewById(R.id.list);
		RelativeLayout cancel = (RelativeLayout) v.findViewById(R.id.cancel);
		adapter = new GroupAdapter(getActivity(), items);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				items.get(position).setSelected(true);

				// Clears every other row by reference comparison, so the clicked item ends up as
				// the selected one.
				for (int i = 0; i < items.size(); i++) {
					if (items.get(i) != items.get(position)) {
						items.get(i).setSelected(false);
					}
				}
				adapter.notifyDataSetChanged();
				selectedItems = new ArrayList<DiscussionGroup>();

				for (ChoiceItem item : items) {
					if (item.isSelected()) {
						DiscussionGroup selItem = new DiscussionGroup(item.getLabel(),
								item.getValue());
						selectedItems.add(selItem);
					}
				}

				host.onPostsLoaded(selectedItems);
				dismiss();
				itemChosen = true;
			}

		});
		builder.setView(v);
		final AlertDialog dialog = builder.create();

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
					itemChosen = false;
				}
			}
		});

		return dialog;
	}

	private GroupAdapter adapter;
	private ArrayList<ChoiceItem> items;
	private ListView listView;

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// True only after a row was tapped; the cancel row and other dismissals leave it false, so
		// the activity hears of those.
		if (!itemChosen) {
			FragmentActivity activity = getActivity();
			if (activity instanceof DialogInterface.OnDismissListener)
				((DialogInterface.OnDismissListener) activity)
						.onDismiss(dialog);
		}
	}
}
