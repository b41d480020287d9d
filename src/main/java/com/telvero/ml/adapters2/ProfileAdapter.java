/*
 * Lists active users, each row showing the full name and a circular avatar with the admin label
 * hidden. Tapping the row or the name opens a personal chat through GroupChatClickListener,
 * passing the user's id, name and profile image. Every holder records view type 1, so the bind
 * branch runs for each row.
 */
package com.telvero.ml.adapters2;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.comviva.palmleaf.R;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.GroupChatClickListener;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.activeusers.ActiveUser;

import java.util.List;

/**
 *
 * <h1>ProfileAdapter</h1>
 *
 * <p>ProfileAdapter extends {@link RecyclerView.Adapter} which shows users with their name
 * and profile picture in a recyclerview.</p>
 *
 */
public class ProfileAdapter extends RecyclerView.Adapter {

    private List<ActiveUser> items;
    private Activity activity;


    public ProfileAdapter (List<ActiveUser> list, Activity activity) {
        this.activity = activity;
        this.items = list;
    }


    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_profile_details_group, parent, false);
        return new ProfileViewHolder(v, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mholder, int position) {

        ProfileViewHolder holder = (ProfileViewHolder) mholder;
        if (holder.viewType == 1) {
            final ActiveUser item = items.get(position);
            // Built by string concatenation, so a null first or last name appears as the text
            // "null".
            String username = item.getFirstName() + " " + item.getLastName();
            holder.nameView.setText(username);
            // user_icon_128 is passed as the default drawable for the avatar.
            AppPreferences.loadCircularImage(item.getProfileImage(), holder.avatarView, activity, R.drawable.user_icon_128);
            // INVISIBLE hides the admin label but keeps its space in the row layout, unlike GONE.
            holder.adminView.setVisibility(View.INVISIBLE);

            // The user's id is stored on the name view as its tag.
            holder.nameView.setTag(item.getId());
            // The row and the name each get their own listener built with the same arguments, so
            // either tap opens the same chat.
            holder.rootLayout.setOnClickListener(new GroupChatClickListener(activity, item.getId(), item.getFirstName() + " " + item.getLastName(), item.getProfileImage(), "PERSONAL", item.getId()));
            holder.nameView.setOnClickListener(new GroupChatClickListener(activity, item.getId(), item.getFirstName() + " " + item.getLastName(), item.getProfileImage(), "PERSONAL", item.getId()));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ProfileViewHolder extends RecyclerView.ViewHolder {

        MCTextView nameView, adminView;
        ImageView avatarView;
        RelativeLayout rootLayout;
        int viewType;

        public ProfileViewHolder(View itemView, int viewType) {
            super(itemView);
            nameView = (MCTextView) itemView.findViewById(R.id.tv_username_selected);
            adminView = (MCTextView) itemView.findViewById(R.id.tv_admin);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_user_profile);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootlayout);
            this.viewType = 1;
        }
    }
}
