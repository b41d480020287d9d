/*
 * Lists bot menu choices as text rows and handles a tap in one of two ways. A menu flagged to
 * restart the bot finishes the hosting activity and starts it again with the same intent. Any
 * other menu with text is passed to the activity, used as a MenuSelectionListener.
 */
package com.telvero.ml.adapters2;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.comviva.palmleaf.R;
import com.telvero.ml.listeners.MenuSelectionListener;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.ws.Menu;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

	private Activity activity;
	private List<Menu> menus;
	private LayoutInflater inflater;

	public MenuAdapter(Activity activity, List<Menu> menus) {
		this.activity = activity;
		this.menus = menus;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return menus.size();
	}

	@Override
	public Object getItem(int i) {
		return menus.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {

		final MenuViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.bot_option_row, null);
			holder = new MenuViewHolder();
			holder.text = view.findViewById(R.id.option_item);
			view.setTag(holder);
		} else {
			holder = (MenuViewHolder) view.getTag();
		}

		final Menu menu = menus.get(i);
		menu.getId();
		final String text = menu.getItem();
		final Boolean restart = menu.getIsRestartBot();
		holder.text.setText(text);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// restart is a Boolean, so the null check guards unboxing; a null flag counts as
				// false.
				if (restart != null && restart) {
					// Restarting with the activity's own intent brings it back with the same
					// extras.
					Intent intent=activity.getIntent();
					activity.finish();
					activity.startActivity(intent);
				} else if (text != null) {
					// The hosting activity must implement MenuSelectionListener, or this cast
					// throws ClassCastException; a menu with null text does nothing on tap.
					MenuSelectionListener menuSelectionListener = (MenuSelectionListener) activity;
					if (menuSelectionListener != null)
						menuSelectionListener.onMenuSelected(menu);
				}
			}
		});
		return view;
	}


	/**
	 * Caches the row's text view for recycled rows.
	 */
	private static class MenuViewHolder {
		MCTextView text;
	}
}
