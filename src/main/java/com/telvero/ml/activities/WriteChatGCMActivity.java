/*
 * Opens a chat from a notification intent. When USER_GROUP_ID is present, it reads the chat
 * extras, sets the CALLED_FROM_FCM_CHAT preference and reuses GroupChatClickListener by attaching
 * it to a throwaway View and clicking it, then finishes. Without that extra the activity stays
 * open with no content.
 */
package com.telvero.ml.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.GroupChatClickListener;

/**
 * Handles the GCM notification type for chat message by opening the chat for the given user or group.
 */
public class WriteChatGCMActivity extends BaseActivity {

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before any content is set; no content is set in this
        // activity.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getActionBar returns the framework action bar, which can be null under some themes,
        // hence the check.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        intent = getIntent();
        if (intent.hasExtra("USER_GROUP_ID")) {
            String groupID = intent.getStringExtra("USER_GROUP_ID");
            String chatType = intent.getStringExtra("CHAT_TYPE");
            String userOrGroupName = intent.getStringExtra("USER_OR_GROUP_NAME");
            String userProfPicPath = intent.getStringExtra("PICTURE_URL");
            String to_user_ref_email = intent.getStringExtra("USER_REF_ID");
            // The flag is stored before the click, so it is already set when
            // GroupChatClickListener runs.
            AppPreferences.setPrefBoolean("CALLED_FROM_FCM_CHAT", true);
            // The view is never attached to a layout; it only serves as the click target that the
            // listener expects.
            View sender = new View(this);
            sender.setOnClickListener(new GroupChatClickListener(this, groupID, userOrGroupName,
                    userProfPicPath, chatType, to_user_ref_email));
            sender.performClick();
            // Finishing right after the click removes this screen from the back stack.
            finish();
        }
    }
}
