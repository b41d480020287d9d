/*
 * Click handler for a group chat entry. It opens the chat screen with the group's name, id, user
 * reference, picture and chat type, and resets the integer preference stored under the group id to
 * 0. It then reports the click as an analytics event carrying device info and the group id, plus a
 * screen view. The values are fixed at construction, so each list item needs its own listener.
 */
package com.telvero.ml.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telvero.ml.activities.WriteChatActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.GaEventKeys;
import com.telvero.ml.common.QgEventKeys;

import org.json.JSONObject;

public class GroupChatClickListener implements View.OnClickListener {

    private String userGroupName;
    private String pictureUrl;
    private String userGroupId;
    private Activity activity;
    private String chatType;
    private String userRefId;

    public GroupChatClickListener(Activity activity, String userGroupId, String userGroupName, String pictureUrl, String chatType, String userRefId) {
        this.pictureUrl = pictureUrl;
        this.userGroupId = userGroupId;
        this.userGroupName = userGroupName;
        this.chatType = chatType;
        this.userRefId = userRefId;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        openGroupChat();
        // The event JSON pairs the key array with the value array by position, so both arrays must
        // stay the same length.
        JSONObject jsonObject = AppHelper.buildJsonWithDeviceInfo(new String[]{"USER_GROUP_ID"}, new String[]{userGroupId}, activity);
        MlearningApplication.getInstance().handleEvent(QgEventKeys.chatItemClickEvent, jsonObject);
        MlearningApplication.getInstance().trackScreenView(GaEventKeys.chatItemClickEvent);
    }

    private void openGroupChat() {
        Intent getIntent = new Intent(activity, WriteChatActivity.class);
        getIntent.putExtra("USER_GROUP_NAME", userGroupName);
        getIntent.putExtra("USER_GROUP_ID", userGroupId);
        getIntent.putExtra("USER_REF_ID", userRefId);
        getIntent.putExtra("PICTURE_URL", pictureUrl);
        getIntent.putExtra("CHAT_TYPE", chatType);
        activity.startActivity(getIntent);
        // The reset happens as soon as the chat is opened, keyed by the raw group id.
        AppPreferences.setPrefInt(userGroupId, 0);
    }
}
