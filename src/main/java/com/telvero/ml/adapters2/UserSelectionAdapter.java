/*
 * Lists chat users with a check mark so members can be picked for a new group. Each row's
 * selection is stored in the ChatUser's online field: 1 means not selected and any other value
 * shows as selected, so the state survives row recycling. Tapping either the row or the name flips
 * the check mark and that field. It then adds or removes the user in CreateGroupActivity's static
 * selection. The context passed in must be an Activity, because image loading casts it.
 */
package com.telvero.ml.adapters2;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.CreateGroupActivity;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.vo.chat4.ChatUser;

import java.util.List;

public class UserSelectionAdapter extends RecyclerView.Adapter{


    private Context context;

    /**
     * Held by reference, so setOnline in the click handlers changes the caller's ChatUser objects.
     */
    private List<ChatUser> users;

    public UserSelectionAdapter(List<ChatUser> users, Context context){
        this.users= users;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SelectionViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public SelectionViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
             .inflate(R.layout.adapter_userlist_selection, parent, false);

        return new SelectionViewHolder(view, viewType);
    }

    public void bindHolder(final SelectionViewHolder holder, final int position) {
        int viewType = holder.viewType;

        // The holder always stores viewType 1, so every row is bound.
        if(viewType == 1){
            final ChatUser user = users.get(position);

            holder.nameView.setText(user.getUsername());
            AppPreferences.loadImageWithPlaceholder(user.getPictureUrl(), holder.avatarView, (Activity) context, R.drawable.user_icon_128);
            // An online value of 1 shows unchecked. Any other value, 0 included, shows checked.
            if (user.getOnline() == 1) {
                markUnchecked(holder.nameView);
            } else {
                markChecked(holder.nameView);
            }

            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle reads the view's checked state, not the field, so the two must
                    // stay in step. Unchecking sets the field to 1 and removes the user; checking
                    // sets it to 0 and adds the user.
                    if (holder.nameView.isChecked()) {
                        markUnchecked(holder.nameView);
                        user.setOnline(1);
                        CreateGroupActivity.removeSelectedMember(user);
                    } else {
                        user.setOnline(0);
                        CreateGroupActivity.addSelectedMember(user);
                        markChecked(holder.nameView);
                    }
                }
            });

            // The same toggle is repeated for taps on the name, so any change to the logic above
            // must be made here too.
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.nameView.isChecked()) {
                        markUnchecked(holder.nameView);
                        user.setOnline(1);
                        CreateGroupActivity.removeSelectedMember(user);
                    } else {
                        user.setOnline(0);
                        CreateGroupActivity.addSelectedMember(user);
                        markChecked(holder.nameView);
                    }
                }
            });
        }

    }


    /**
     * The drawable and the checked state are set together, so isChecked always matches the icon
     * shown.
     */
    private void markUnchecked(CheckedTextView nameView) {
        nameView.setCheckMarkDrawable(R.drawable.notselected);
        nameView.setChecked(false);
    }

    private void markChecked(CheckedTextView nameView) {
        nameView.setCheckMarkDrawable(R.drawable.selected);
        nameView.setChecked(true);
    }

    /**
     * Caches the row's views. viewType is always 1, whatever createHolder passes in.
     */
    public static class SelectionViewHolder extends RecyclerView.ViewHolder{

        CheckedTextView nameView;
        LinearLayout rootLayout;
        ImageView avatarView;
        int viewType;


        public SelectionViewHolder(View view, int viewType){
            super(view);

            nameView = (CheckedTextView) view.findViewById(R.id.tv_username_selected);
            avatarView = (ImageView) view.findViewById(R.id.iv_user_profile);
            rootLayout = (LinearLayout) view.findViewById(R.id.rootlayout);
            this.viewType = 1;
        }


    }



}
