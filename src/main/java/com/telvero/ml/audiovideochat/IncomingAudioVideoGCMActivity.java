/*
 * Forwards an incoming call notification to the call screen without showing anything itself.
 * handleIntent copies the chat token, session key, message, communication type, caller name and
 * picture from the intent into a new intent for IncomingCallScreen, starts it and finishes this
 * activity. onNewIntent repeats the same forwarding for any later intent delivered to this
 * instance.
 */
package com.telvero.ml.audiovideochat;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.telvero.ml.activities.BaseActivity;

public class IncomingAudioVideoGCMActivity extends BaseActivity {
  private Intent intent;
  private String chatToken;
  private String chatSessionKey;
  private String gcmMessage;
  private String commType;
  private String incomingUserName;
  private String userPic;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide

    ActionBar actionBar = getActionBar();
    if (actionBar != null) {
      actionBar.hide();
    }
    intent = getIntent();
    handleIntent(intent);
  }

  private void handleIntent(Intent intent) {
    chatToken = intent.getStringExtra("chat_token");
    chatSessionKey = intent.getStringExtra("chat_session_key");
    gcmMessage = intent.getStringExtra("gcm_message");
    commType = intent.getStringExtra("comm_type");

    incomingUserName = intent.getStringExtra("incoming_user_name");
    userPic = intent.getStringExtra("user_pic");

    // The listener is set on a detached View and performClick calls onClick synchronously, so
    // startActivity runs before the finish call below.
    View view = new View(this);
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(IncomingAudioVideoGCMActivity.this, IncomingCallScreen.class);
        intent.putExtra("chat_session_key",chatSessionKey);
        intent.putExtra("chat_token", chatToken);
        intent.putExtra("gcm_message", gcmMessage);
        intent.putExtra("comm_type", commType);
        intent.putExtra("incoming_user_name", incomingUserName);
        intent.putExtra("user_pic", userPic);
        // FLAG_ACTIVITY_CLEAR_TOP clears activities that sit above an IncomingCallScreen already
        // present in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
      }
    });
    view.performClick();
    // Finishing right after the forward keeps this activity from staying on screen or in the back
    // stack.
    finish();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    handleIntent(intent);
  }
}
