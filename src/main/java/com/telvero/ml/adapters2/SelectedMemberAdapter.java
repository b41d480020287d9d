/*
 * Shows the members picked so far for a new group, each with an avatar and a name. Tapping a
 * member calls setOnline(1) on that ChatUser and hands it to the static
 * CreateGroupActivity.removeSelectedMember, so removal from the selection is left to that
 * activity.
 */
package com.telvero.ml.adapters2;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.CreateGroupActivity;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.chat4.ChatUser;

import java.util.List;

public class SelectedMemberAdapter extends RecyclerView.Adapter {

	private List<ChatUser> members;
	private Context context;

	public SelectedMemberAdapter(List<ChatUser> endUsers, Context activity) {
		this.members = endUsers;
		this.context = activity;
	}

	@Override
	public MemberViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View group_view = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.selected_group_member, viewGroup, false);
		MemberViewHolder evh = new MemberViewHolder(group_view);
		return evh;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
		final MemberViewHolder holder = (MemberViewHolder) viewHolder;
		// MemberViewHolder's constructor always sets viewType to 1, so this branch runs for every
		// bound row.
		if (holder.viewType == 1) {
			final ChatUser user = members.get(position);

			// The context passed to the constructor must be an Activity, or this cast throws
			// ClassCastException.
			AppPreferences.loadCircularImage(user.getPictureUrl(),holder.profileImage, (Activity)context,R.drawable.user_icon_128);

			holder.nameText.setText(user.getUsername());
			holder.rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The user is updated before removal, so removeSelectedMember receives it with
					// online already set to 1.
					user.setOnline(1);
					CreateGroupActivity.removeSelectedMember(user);
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return members.size();
	}

	/**
	 * Holds one member cell's views; viewType is fixed at 1 when it is built.
	 */
	public static class MemberViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout rootLayout;
		ImageView profileImage;
		MCTextView nameText;
		int viewType;

		public MemberViewHolder(View view) {
			super(view);
			profileImage = view.findViewById(R.id.iv_user_profile);
			rootLayout = view.findViewById(R.id.rootlayout);
			nameText = view.findViewById(R.id.tv_name);
			viewType = 1;
		}
	}

}
