/*
 * Lists users, with each row showing a full name and a circular profile picture loaded through
 * AppPreferences.loadCircularImage. Holders are inflated from user_like_list_row and bound by
 * position from the list given to the constructor.
 */
package com.telvero.ml.adapters2;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.ws.wsuserlikesdata.UsersDatum;

import java.util.List;

public class UserLikeAdapter extends RecyclerView.Adapter {
	private List<UsersDatum> users;
	Activity activity;

	public UserLikeAdapter(Activity activity, List<UsersDatum> users) {
		this.activity = activity;
		this.users = users;
	}

	@Override
	public int getItemCount() {
		return users.size();
	}


	@Override
	public UserLikeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View group_view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.user_like_list_row, parent, false);

		UserLikeViewHolder mvh = new UserLikeViewHolder(group_view);
		return mvh;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

		// The cast holds because onCreateViewHolder creates only UserLikeViewHolder instances.
		UserLikeViewHolder holder = (UserLikeViewHolder) viewHolder;
		UsersDatum user = users.get(position);
		// A null full name is skipped, leaving the row's earlier text in place.
		setTextIfNotNull(user.getFullName(), holder.nameText);
		AppPreferences.loadCircularImage(user.getImageUrl(),holder.profileImage, activity,R.drawable.user_icon_128);
	}

	static class UserLikeViewHolder extends RecyclerView.ViewHolder {
		private TextView nameText;

		/**
		 * The private constructor is still reachable from the adapter, since the holder is nested
		 * in it; both views are looked up once here.
		 */
		private UserLikeViewHolder(View itemView) {
			super(itemView);
			nameText = itemView.findViewById(R.id.tv_username);
			profileImage = itemView.findViewById(R.id.iv_user_profile);
		}

		private ImageView profileImage;

	}

	/**
	 * Null text is skipped, so the view keeps whatever it last showed.
	 */
	private void setTextIfNotNull(String text, TextView textView) {
		if (text != null) {
			textView.setText(text);
		}
	}
}
