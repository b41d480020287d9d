/*
 * Shows the members of a chat group in a RecyclerView and lets the user act on one member through
 * a popup menu. Each row is bound from the shared ChatUser list. Tapping the row or the name opens
 * a menu whose options depend on whether the current user is an admin and on a stored profile
 * setting. Choosing remove posts the member's chat user id and the group id to the remove
 * endpoint. On a 200 reply the member is dropped from that same list, and the chat screen's static
 * member state is updated. The host Activity must implement ResultListener, because the
 * constructor casts it.
 */
package com.telvero.ml.adapters2;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.telvero.ml.activities.ResultListener;
import com.telvero.ml.activities.WriteChatActivity;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.retrofit.ApiInterface;
import com.telvero.ml.retrofit.ApiUrls;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.utils.ProfileNavigator;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.chat4.ChatUser;

import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupMembersAdapter extends RecyclerView.Adapter {

    /**
     * Used as the context for popups, image loading, strings and toasts, and for starting or
     * finishing screens.
     */
    private Activity activity;
    /**
     * Held by reference, not copied. removeMember deletes from it in place, so the caller's list
     * shrinks too.
     */
    private List<ChatUser> members;
    /**
     * The same object as activity, seen through ResultListener. It receives the delete-group tag
     * string from bindHolder.
     */
    private ResultListener actionListener;
    /**
     * Handed to every row's click listener and then to the remove request.
     */
    private String groupId;

    /**
     * The cast throws ClassCastException if the activity does not implement ResultListener.
     */
    public GroupMembersAdapter(List<ChatUser> members, Activity activity, String groupId) {
        this.activity = activity;
        this.members = members;
        this.groupId = groupId;
        actionListener = (ResultListener) activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of holders here and always
        // returns a MemberViewHolder.
        bindHolder((MemberViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    /**
     * viewType is passed on, but the holder ignores it and stores 1.
     */
    public MemberViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_profile_details_group, parent, false);

        return new MemberViewHolder(view, viewType);
    }

    public void bindHolder(final MemberViewHolder holder, final int position) {
        // Holders always carry viewType 1, so this branch runs for every row.
        int viewType = holder.viewType;

        if (viewType == 1) {
            final ChatUser user = members.get(position);
            holder.nameView.setText(user.getUsername());
            AppPreferences.loadImageWithPlaceholder(user.getPictureUrl(), holder.avatarView, activity, R.drawable.user_icon_128);
            // This list never shows the online dot.
            holder.onlineIndicator.setVisibility(View.GONE);
            // If this row is an admin whose ref id equals the stored USER_ID_ENGAGEMENT value, the
            // host is sent the delete-group tag. This runs on every bind of that row, so the host
            // can receive it several times while scrolling.
            if (user.getAdmin() == 1 && AppPreferences.getPrefOrEmpty("USER_ID_ENGAGEMENT").equals(user.getUserRefId())) {
                actionListener.onResult(activity.getString(R.string.delete_group_tag));
            }
            // INVISIBLE rather than GONE keeps the label's space reserved, so admin and non-admin
            // rows share one layout.
            if (1 == user.getAdmin()) {
                holder.adminView.setVisibility(View.VISIBLE);
                holder.adminView.setText(R.string.val_admin);
            } else {
                holder.adminView.setVisibility(View.INVISIBLE);
            }

            // Both listeners anchor the popup on the root layout. The chat user id becomes
            // memberId, used for removal, and the ref id becomes userId, used for the profile.
            holder.rootLayout.setOnClickListener(new MemberClickListener(user, position, holder.rootLayout, String.valueOf(user.getChatUserId()), groupId, String.valueOf(user.getUserRefId())));
            holder.nameView.setOnClickListener(new MemberClickListener(user, position, holder.rootLayout, String.valueOf(user.getChatUserId()), groupId, String.valueOf(user.getUserRefId())));
        }
    }

    /**
     * position indexes members directly and was captured at bind time. notifyDataSetChanged after
     * a removal rebinds the rows, which replaces the stale listeners. The admin or regular menu is
     * chosen from a static flag on WriteChatActivity.
     */
    public void showMemberMenu(ChatUser user, int position, View anchor, String memberId, String groupId, String userId) {
        final PopupMenu menu = new PopupMenu(activity, anchor);
        MenuInflater inflater = menu.getMenuInflater();
        if (WriteChatActivity.isCurrentUserAdmin()) {
            inflater.inflate(R.menu.group_user_menu_admin, menu.getMenu());
        } else {
            inflater.inflate(R.menu.group_user_menu, menu.getMenu());
        }
        // The remove option is dropped for the admin row whose ref id matches the stored
        // USER_ID_ENGAGEMENT value. On the regular menu, removeItem on an absent id does nothing.
        if (members.get(position).getAdmin() == 1 && AppPreferences.getPrefOrEmpty("USER_ID_ENGAGEMENT").equals(members.get(position).getUserRefId())) {
            menu.getMenu().removeItem(R.id.menu_option_removefromgroupss);
        }

        // A USERPROFILE_STATUS of 0 hides profile viewing entirely.
        if(AppPreferences.getPrefInt("USERPROFILE_STATUS") == 0){
            menu.getMenu().removeItem(R.id.menu_option_view_profile);
        }

        // Set a menu item click listener
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every item, the default included, reports the click as handled.
                boolean handled = true;
                switch (item.getItemId()) {
                    case R.id.menu_option_removefromgroupss:
                        // A null group id skips the request without any message.
                        if (groupId != null) {
                            removeMember(user, memberId, groupId);
                        }
                        break;
                    case R.id.menu_option_view_profile:

                        // The status is checked again at click time. Finishing the activity closes
                        // this group screen after the profile opens.
                        if(AppPreferences.getPrefInt("USERPROFILE_STATUS") == 1) {
                            ProfileNavigator.openProfile(activity, userId);
                            activity.finish();
                        }
                        break;
                    default:
                        break;
                }


                return handled;
            }
        });

        menu.show();
    }

    /**
     * Sends the chat user id (not the ref id) with the group id to the remove endpoint. The
     * progress dialog stays up until the call ends.
     */
    private void removeMember(final ChatUser user, final String memberId, String groupId) {
        // The dialog is hidden in both onResponse and onFailure, so it never outlives the call.
        AppPreferences.showProgressDialog(activity, "");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("groupId", groupId);
        jsonObject.addProperty("userId", memberId);

        // The base URL is the parent path of removeGroupUserUrl, and its last segment is passed as
        // the endpoint name. clone() gives a fresh call, so the one built by create is never
        // itself enqueued.
        RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(ApiUrls.getInstance().removeGroupUserUrl))
                .create(ApiInterface.class).deleteMemberFromGroup(MlearningUtils.getFileName(ApiUrls.getInstance().removeGroupUserUrl), jsonObject)
                .clone().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                AppPreferences.hideProgressDialog(activity);
                if (response != null && response.code() == 200) {
                    // If "message" is missing, getString throws after the row was already removed
                    // and the list refreshed, so only the toast is lost.
                    if (!response.body().toString().isEmpty()) {
                        try {
                            JSONObject result = new JSONObject(response.body().toString());
                            // The captured ChatUser is looked up again instead of reusing the
                            // bound position, because rows may have shifted since the menu opened.
                            final int index = members.indexOf(user);
                            members.remove(index);
                            notifyDataSetChanged();
                            Toast.makeText(activity, result.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }

                    // This runs on any 200, even when the body is empty or parsing failed. Its own
                    // try keeps a failure here from affecting the list update above.
                    try {
                        WriteChatActivity.removeMember(memberId);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                } else if (response != null && response.code() == 401) {
                    // A 401 shows the user-status dialog with the "deleted" state instead of an
                    // error message.
                    AppHelper.showUserStatusDialog(activity, "deleted");
                } else {
                    AppHelper.showResponseMessage(response.errorBody(), activity);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network or conversion failure shows a generic toast and leaves the list
                // unchanged.
                AppPreferences.hideProgressDialog(activity);
                Toast.makeText(activity, activity.getString(R.string.something_wrong_msg), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Holds one row's values from bind time and forwards them to showMemberMenu on tap.
     */
    class MemberClickListener implements View.OnClickListener {

        private View anchorView;
        private int position;
        private ChatUser user;
        private String memberId;
        private String groupId;
        private String userId;

        public MemberClickListener(ChatUser user, int position, View anchorView, String memberId, String groupId, String userId) {
            this.groupId = groupId;
            this.memberId = memberId;
            this.anchorView = anchorView;
            this.position = position;
            this.user = user;
            this.userId = userId;
        }

        @Override
        public void onClick(View v) {
            showMemberMenu(user, position, anchorView, memberId, groupId, userId);
        }
    }


    /**
     * Caches the row's views. viewType is always set to 1, whatever the caller passes.
     */
    public static class MemberViewHolder extends RecyclerView.ViewHolder {

        MCTextView nameView;
        ImageView avatarView;
        TextView adminView;
        View onlineIndicator;
        RelativeLayout rootLayout;
        int viewType;


        public MemberViewHolder(View view, int viewType) {
            super(view);

            nameView = (MCTextView) view.findViewById(R.id.tv_username_selected);
            avatarView = (ImageView) view.findViewById(R.id.iv_user_profile);
            adminView = (TextView) view.findViewById(R.id.tv_admin);
            onlineIndicator = view.findViewById(R.id.online_image);
            rootLayout = (RelativeLayout) view.findViewById(R.id.rootlayout);
            this.viewType = 1;
        }


    }
}
