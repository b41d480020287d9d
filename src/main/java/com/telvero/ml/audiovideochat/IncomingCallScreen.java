/*
 * Full-screen incoming call prompt that can appear over the lock screen. It reads the session key,
 * token, call type, caller name and picture from the launching intent, shows them, and plays the
 * default ringtone. Accept starts the video chat through AppHelper and sends ACCEPTED; reject
 * sends REJECTED; both then finish. A "finish_incoming_screen" broadcast also closes it, and the
 * finish override stops the ringtone on each of these paths.
 */
package com.telvero.ml.audiovideochat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.activities.BaseActivity;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCTextView;

public class IncomingCallScreen extends BaseActivity {

  private Activity activity;
  private String chatToken;
  private String chatSessionKey;
  private String commType;
  private String incomingUserName;
  private String userPic;

  private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("finish_incoming_screen")) {
        finish();
      }
    }
  };
  private Ringtone ringtone;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Added before setContentView so the window can show over the keyguard, dismiss it, and turn
    // the screen on.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
      WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
      WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
      WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // Registered only here, in onCreate, and removed in onDestroy, so the broadcast still closes
    // the screen while it is stopped.
    registerReceiver(finishReceiver, new IntentFilter("finish_incoming_screen"));
    super.onCreate(savedInstanceState);
    activity = this;
    setContentView(R.layout.activity_incoming_call_screen);

    handleIntent(getIntent());

    ImageView peoplePic = ((ImageView) findViewById(R.id.peoplePic));
    MCTextView userNameView = ((MCTextView) findViewById(R.id.useName));
    MCTextView callMessageView = ((MCTextView) findViewById(R.id.call_message));


    userNameView.setText(incomingUserName);
    AppPreferences.loadImageWithPlaceholder(userPic, peoplePic, activity, R.drawable.user_icon_128);
    // Requires a comm_type extra; "VIDEO_CALL" shows "Incoming Video call" and any other value
    // shows "Incoming Audio call".
    callMessageView.setText("Incoming " + (commType.equals("VIDEO_CALL") ? "Video" : "Audio") + " call");

    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
    ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
    ringtone.play();

    findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ringtone.stop();
        // The chat is started before the ACCEPTED response is sent, and finish comes last.
        AppHelper.startVideoChat(activity, chatSessionKey, chatToken, commType, incomingUserName, userPic);
        AppHelper.sendCallResponse((Context) activity, chatSessionKey, "ACCEPTED");
        finish();
      }
    });
    findViewById(R.id.reject).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ringtone.stop();
        AppHelper.sendCallResponse((Context) activity, chatSessionKey, "REJECTED");
        finish();
      }
    });


  }

  private void handleIntent(Intent intent) {
    chatToken = intent.getStringExtra("chat_token");
    chatSessionKey = intent.getStringExtra("chat_session_key");
    intent.getStringExtra("gcm_message");
    commType = intent.getStringExtra("comm_type");

    incomingUserName = intent.getStringExtra("incoming_user_name");
    userPic = intent.getStringExtra("user_pic");
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Only the fields are updated; the name, picture and message on screen were set in onCreate
    // from the first intent.
    handleIntent(intent);
  }

  @Override
  public void finish() {
    super.finish();
    // Because the ringtone is stopped here, the broadcast path, which calls only finish, also
    // silences it.
    ringtone.stop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (finishReceiver != null) {
      try {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the exception is logged instead of propagated.
        unregisterReceiver(finishReceiver);
      } catch (IllegalArgumentException e) {
        ThrowableExtension.printStackTrace(e);
      }
    }

  }

}
