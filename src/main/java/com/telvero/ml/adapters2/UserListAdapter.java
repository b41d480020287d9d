/*
 * Shows chat users in a RecyclerView, with null list entries standing for a loading row.
 * getItemViewType picks the user or loader type, newViewHolder inflates the matching layout, and
 * UserViewHolder looks up views only for user rows. bindRow fills the name and round avatar and
 * makes the row open a personal chat through GroupChatClickListener.
 */
package com.telvero.ml.adapters2;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.comviva.palmleaf.R;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.GroupChatClickListener;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.chat4.ChatUser;

import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserViewHolder> {
    private List<ChatUser> users;
    private Activity activity;
    /**
     * 1 marks a user row; 0 marks a loader row for a null entry.
     */
    private final int viewTypeUser=1,viewTypeLoader=0;

    public UserListAdapter(List<ChatUser> users, Activity context) {
        this.activity = context;
        this.users = users;
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        bindRow(holder, position);
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public UserViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // Loader rows use the vertical_loader layout.
        int layoutType=viewType==viewTypeUser? R.layout.adapter_user_list:R.layout.vertical_loader;
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutType, parent, false);
        return new UserViewHolder(v,viewType);
    }

    public void bindRow(UserViewHolder holder, int position) {
        // Loader holders keep viewType at its default 0, so they are skipped and their null view
        // fields are never touched.
        if(holder.viewType==viewTypeUser){
            holder.username.setText(users.get(position).getUsername());
            AppPreferences.loadCircularImage(users.get(position).getPictureUrl() , holder.profileImage, activity, R.drawable.user_icon_128) ;
            // Each bound user row clears the static ChatListAdapter.shouldRefresh flag.
            ChatListAdapter.shouldRefresh = false;
            // Falls back to the record id when the user has no reference id; for example, a null
            // ref id with record id R gives R.
            String userRefId=users.get(position).getUserRefId()==null?users.get(position).getRecordId():users.get(position).getUserRefId();
            // The listener gets the record id, name, picture URL, chat type PERSONAL and the
            // resolved reference id, each id turned into a String.
            holder.rootLayout.setOnClickListener(new GroupChatClickListener(activity, String.valueOf(users.get(position).getRecordId()), users.get(position).getUsername(), users.get(position).getPictureUrl(), "PERSONAL",String.valueOf(userRefId)));
        }
    }



    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry yields type 0, so placing null in the list shows a loader row at that
        // position.
        return users.get(position)!=null?viewTypeUser:viewTypeLoader;
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        MCTextView username ;
        ImageView profileImage  ;
        LinearLayout rootLayout ;
        int viewType;

        /**
         * Views are looked up only for user rows; loader rows keep null fields and viewType 0.
         */
        public UserViewHolder(View itemView, int type) {
            super(itemView);
            if(type==viewTypeUser) {
                username = itemView.findViewById(R.id.tv_username);
                profileImage = itemView.findViewById(R.id.iv_user_profile);
                rootLayout = itemView.findViewById(R.id.rootlayout);
                viewType= viewTypeUser;
            }
        }


    }
}
