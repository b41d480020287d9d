/*
 * Runs a voice-only call screen on an OpenTok session. An incoming call arrives with a session key
 * and token in the launching intent and connects at once; an outgoing call first asks the server
 * for a call session and token, then connects. Once connected it publishes an audio-only stream
 * and subscribes to each remote stream. While the screen is in the background it binds
 * ClearNotificationService and posts an ongoing-call notification, which is cancelled on resume or
 * when the screen closes. A "finish_audio_screen" broadcast ends the screen, and the static
 * session key is exposed to other classes until onDestroy clears it.
 */
package com.telvero.ml.audiovideochat;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.telvero.ml.activities.BaseActivity;
import com.telvero.ml.audiovideochat.services.ClearNotificationService;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.customviews.PermissionDialog;
import com.telvero.ml.retrofit.ApiInterface;
import com.telvero.ml.retrofit.ApiUrls;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCTextView;
import com.opentok.android.Publisher;
import com.opentok.android.Connection;
import com.opentok.android.Session;
import com.opentok.android.OpentokError;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Receives both session events (connect, errors, streams) and connection events; the connection
 * callbacks do nothing here.
 */
public class VoiceOnlyActivity extends BaseActivity implements Session
        .SessionListener, Session.ConnectionListener {


    private NotificationManager notificationManager;
    private ServiceConnection serviceConnection;
    /**
     * Set to true as soon as bindService is called in onPause and back to false by unbindService
     * in onResume, onStop or onDestroy, so each bind is unbound at most once, since unbinding an
     * unbound connection throws.
     */
    private boolean serviceBound = false;
    /**
     * Replaced by the chat_token extra in onCreate, so it is null for an outgoing call until
     * fetchCallSession fills it from the server response.
     */
    private String chatToken = "";
    private Session session;
    private Publisher publisher;
    private Activity activity;
    private RelativeLayout publisherLayout;
    private RelativeLayout outgoingCallView;
    private ImageView peoplePic;
    private MCTextView userNameView;
    private MCTextView callTimerView;
    private MeterView publisherMeter, volumeMeter;
    private String recipientId;
    private String chatType;
    private String userName = "";
    private Intent intent;
    private Timer callTimer;

    /**
     * Static so getCallSessionKey can report the current call without an instance; set from the
     * intent or the server response and reset to empty in onDestroy.
     */
    private static String sessionKey = "";

    private String userPicKey = "";
    private NotificationCompat.Builder notificationBuilder;
    private Handler handler = new Handler();
    /**
     * Must stay a constant initializer because it is used as a switch case label in
     * onRequestPermissionsResult to pick out this screen's own permission request.
     */
    private final int permissionRequestCode = 101;
    private PermissionDialog permissionDialog;
    /**
     * Keeps each remote stream's subscriber so onStreamDropped can unsubscribe the matching one.
     */
    private HashMap<Stream, Subscriber> streamMap = new HashMap<>();

    protected void onCreate(Bundle savedInstanceState) {
        // Lets a call show over the lock screen and wake the display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Registered here and again in onRestart, and unregistered in every onStop.
        registerReceiver(finishReceiver, new IntentFilter("finish_audio_screen"));

        setContentView(R.layout.voice_only_layout);
        super.onCreate(savedInstanceState);

        activity = this;

        intent = getIntent();
        this.chatToken = intent.getStringExtra("chat_token");
        // Written through this, but the field is static, so this replaces the value
        // getCallSessionKey returns everywhere.
        this.sessionKey = intent.getStringExtra("chat_session_key");
        this.userName = intent.getStringExtra("incoming_user_name");
        this.userPicKey = intent.getStringExtra("user_or_group_pic_key");

        publisherLayout = (RelativeLayout) findViewById(R.id.layoutPubFragment);
        outgoingCallView = (RelativeLayout) findViewById(R.id.outgoing_call_view);
        peoplePic = (ImageView) findViewById(R.id.peoplePic);
        userNameView = (MCTextView) findViewById(R.id.useName);
        callTimerView = (MCTextView) findViewById(R.id.cal_timer);
        publisherMeter = (MeterView) findViewById(R.id.publishermeter);
        volumeMeter = (MeterView)findViewById(R.id.volume);

        publisherMeter.setIcons(BitmapFactory.decodeResource(getResources(), R.drawable.sound), BitmapFactory.decodeResource(getResources(), R.drawable.mute_copy));
        volumeMeter.setIcons(BitmapFactory.decodeResource(getResources(), R.drawable.speaker), BitmapFactory.decodeResource(getResources(), R.drawable.speaker_off));

        notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // A missing chat_token extra marks an outgoing call: the callee comes from other extras
        // and the session from the server. readCallExtras also replaces userName, which is why the
        // name view is set only after this branch.
        if (chatToken == null) {
            publisherLayout.setBackgroundColor(getResources().getColor(R.color.pale_grey));
            readCallExtras(intent);
            fetchCallSession();
            callTimerView.setText("Calling...");
        } else {
            publisherLayout.setBackgroundColor(Color.TRANSPARENT);
            startSession();
        }
        userNameView.setText(userName);
        peoplePic.setImageURI(Uri.parse(userPicKey));
        // Runtime permission checks exist only from API 23; below that, permissions are granted at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        super.onPause();

        if (session != null)
            session.onPause();


        // Rebuilt on every pause, but posted only once the service connection reports connected.
        notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(userName)
                .setContentText("Ongoing Audio Call")
                .setSmallIcon(R.mipmap.app_icon)
                .setOngoing(true);

        Intent notificationIntent = new Intent(this, VoiceOnlyActivity.class);
        // SINGLE_TOP with CLEAR_TOP brings the existing call screen back from the notification
        // instead of stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        notificationBuilder.setContentIntent(pendingIntent);

        // Created once and reused across pauses; onServiceDisconnected clears it so the next
        // onPause builds a fresh one.
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {

                public void onServiceConnected(ComponentName name, IBinder iBinder) {

                    // Posts the notification under the service's notificationId, the same id that
                    // onResume, onStop and onDestroy cancel.
                    ClearNotificationService myService = ((ClearNotificationService.LocalBinder) iBinder).service;
                    myService.startService(new Intent(VoiceOnlyActivity.this, ClearNotificationService.class));

                    NotificationManager notificationManager = (NotificationManager)
                            getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(ClearNotificationService.notificationId, notificationBuilder.build());

                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    serviceConnection = null;
                }
            };
        }

        // The flag is set right after bindService rather than in onServiceConnected, so a second
        // pause before the connection arrives does not bind again.
        if (!serviceBound) {
            Intent serviceIntent = new Intent(VoiceOnlyActivity.this, ClearNotificationService.class);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            serviceBound = true;
            startService(notificationIntent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Back in the foreground, the service binding and the ongoing-call notification are no
        // longer needed.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }

        if (session != null)
            session.onResume();

        notificationManager.cancel(ClearNotificationService.notificationId);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Registers again because every onStop unregisters the receiver.
        registerReceiver(finishReceiver, new IntentFilter("finish_audio_screen"));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }

        // Only a real finish disconnects the session; a plain stop, such as after moveTaskToBack,
        // keeps the call running in the background.
        if (isFinishing()) {

            // Clear the notification when the activity is finishing.

            notificationManager.cancel(ClearNotificationService.notificationId);
            if (session != null)
                session.disconnect();
        }

        if (finishReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered.
                unregisterReceiver(finishReceiver);

            } catch (IllegalArgumentException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public void onDestroy() {
        if (callTimer != null) {
            callTimer.cancel();
        }
        notificationManager.cancel(ClearNotificationService.notificationId);
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }

        if (session != null)
            session.disconnect();

        // Audio mode and volume stream are restored before the activity is torn down.
        resetAudioMode();
        super.onDestroy();
        // Cleared last so getCallSessionKey reports no call once this screen is gone.
        sessionKey = "";
    }

    @Override
    public void onBackPressed() {
        if (session != null)
            session.onPause();
        resetAudioMode();
        moveTaskToBack(true);
    }

    /**
     * Returns the device to normal audio mode and lets the volume keys control the default stream
     * again.
     */
    public void resetAudioMode() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    /**
     * Reached from onCreate for incoming calls, from the server response for outgoing calls, and
     * after RECORD_AUDIO is granted; the null check makes every call after the first a no-op, so
     * one session is connected per activity.
     */
    private void startSession() {
        if (session == null) {
            session = new Session(this, "YOUR_OPENTOK_API_KEY", sessionKey);
            session.setConnectionListener(this);
            session.setSessionListener(this);
            session.connect(chatToken);
        }
    }

    /**
     * Finishes first and then reports CANCELLED; sessionKey is still set here because onDestroy,
     * which clears it, runs later.
     */
    public void onEndCall(View v) {
        finish();
        AppHelper.sendCallResponse(activity, sessionKey, "CANCELLED");
    }

    @Override
    public void onConnected(Session session) {

        checkPermissions();

        publisher = new Publisher(VoiceOnlyActivity.this, "Publisher");
        publisher.setPublishVideo(false);
        this.session.publish(publisher);


    }


    @Override
    public void onError(Session session, OpentokError opentokError) {
        // Session errors are only shown to the user; nothing is retried or closed.
        Toast.makeText(VoiceOnlyActivity.this, opentokError.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDisconnected(Session session) {
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        // Each remote stream gets its own subscriber, stored before subscribing so a later drop
        // can find it.
        Subscriber subscriber = new Subscriber(VoiceOnlyActivity.this, stream);
        streamMap.put(stream, subscriber);
        session.subscribe(subscriber);
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        Subscriber subscriber = streamMap.remove(stream);
        if (subscriber != null) {
            session.unsubscribe(subscriber);
        }
    }

    @Override
    public void onConnectionCreated(Session session, Connection connection) {
    }

    @Override
    public void onConnectionDestroyed(Session session, Connection connection) {
    }

    /**
     * Builds one dialog message naming the missing permissions and shows the dialog only when
     * something is missing.
     */
    private void checkPermissions() {
        List<String> permissionLabels = new ArrayList<>();
        final List<String> missingPermissions = new ArrayList<>();
        String message = getString(R.string.for_video_calling_) + AppHelper.getAppName(activity) + getString(R.string.requires_permission);
        int[] icons = new int[]{R.drawable.ic_perm_device, 0};

        if (!addMissingPermission(missingPermissions, Manifest.permission.RECORD_AUDIO)) {
            permissionLabels.add(getString(R.string.record_audio_));
        }

        String permissionRequired = "";
        // Each missing permission adds its label plus ", ". With RECORD_AUDIO missing this gives
        // "label, ", and the substring below removes the last two characters to leave "label".
        for (int i = 0; i < missingPermissions.size(); i++) {
            if (missingPermissions.get(i).equals(Manifest.permission.RECORD_AUDIO)) {
                permissionRequired += getString(R.string.record_audio_) + ", ";
            }
        }

        int length = permissionRequired.length();

        // Zero length means nothing is missing (always the case below API 23), so no dialog is
        // shown.
        if (length > 0) {
            message += permissionRequired.substring(0, length - 2);

            // The answer arrives later in onRequestPermissionsResult under permissionRequestCode.
            View.OnClickListener positiveListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    permissionDialog.dismiss();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        VoiceOnlyActivity.this.requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), permissionRequestCode);
                    }
                }
            };

            // Declining only closes the dialog; the session is neither started nor ended here.
            View.OnClickListener negativeListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    permissionDialog.dismiss();
                    dismissPermissionDialog();
                }
            };
            permissionDialog = new PermissionDialog(activity, message, icons,
                    positiveListener, negativeListener);
            permissionDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                // Pre-filled with GRANTED, so a result array that omits RECORD_AUDIO (an empty
                // array when the request is interrupted) counts as granted; only an explicit
                // denial reaches the else branch.
                HashMap<String, Integer> permissionsMap = new HashMap<>();
                // Initialize the map with the record audio permission
                permissionsMap.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);

                // Populate the map with the actual permission results
                for (int i = 0; i < permissions.length; i++)
                    permissionsMap.put(permissions[i], grantResults[i]);
                // Check for RECORD_AUDIO
                if ((permissionsMap.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                        )) {
                    // All Permissions Granted
                    if (chatToken != null) {
                        // Outgoing calls still waiting for the server have a null token and are
                        // started by the server callback instead.
                        startSession();
                    }
                } else {
                    // Permission Denied
                    dismissPermissionDialog();

                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing())
            permissionDialog.dismiss();
    }

    // Adds the permission to the list when it is not granted; always returns false.
    private boolean addMissingPermission(List<String> missingPermissions, String permission) {
        // Below API 23 nothing is added, so checkPermissions finds no missing permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        return false;
    }

    /**
     * Outgoing calls use different extra keys from the incoming-call extras read in onCreate.
     */
    private void readCallExtras(Intent intent) {
        recipientId = intent.getStringExtra("recipientId");
        chatType = intent.getStringExtra("chatType");
        userName = intent.getStringExtra("userOrGroupName");
    }

    /**
     * Asks the server to create an audio call to recipientId. The configured URL is split into a
     * base for Retrofit and a final path segment passed to the request.
     */
    private void fetchCallSession() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("recipientId", recipientId);
        jsonObject.addProperty("chatType", chatType);
        jsonObject.addProperty("communicationType", "AUDIO_CALL");


        String url = ApiUrls.getInstance().avCallUrl;
        ApiInterface apiInterface = RetrofitFactory.createRetrofit(
                MlearningUtils.getParentPath(url)).
                create(ApiInterface.class);


        Call<JsonObject> call = apiInterface.getUserSessionForCall(MlearningUtils.getFileName(url), jsonObject);
        // Runs asynchronously; the callbacks arrive later on the main thread, so startSession may
        // run after the user has already left the screen.
        call.clone().enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A body is present only for a successful response. Its data object supplies
                // callSessionId and callToken, and optString gives "" for a missing key. A body
                // without a data object throws and ends in the error toast.
                if (response != null && response.body() != null) {
                    if (!response.body().toString().isEmpty()) {
                        try {
                            JSONObject success = new JSONObject(response.body().toString());
                            JSONObject data = success.getJSONObject("data");
                            sessionKey = data.optString("callSessionId");
                            chatToken = data.optString("callToken");
                            startSession();
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            Toast.makeText(VoiceOnlyActivity.this.activity, R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
                        }

                    }
                } else {
                    if (response != null) {
                        // A 401 shows the deleted-user status dialog; any other error shows the
                        // server's message from the error body.
                        if (response.code() == 401) {
                            AppHelper.showUserStatusDialog(activity, "deleted");


                        } else {
                            AppHelper.showResponseMessage(response.errorBody(), VoiceOnlyActivity.this.activity);

                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network or conversion failures leave the screen on "Calling..." with only a
                // toast.
                ThrowableExtension.printStackTrace(t);
                Toast.makeText(VoiceOnlyActivity.this.activity, R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Closes the call screen on the "finish_audio_screen" broadcast; a call_status_type of
     * REJECTED also tells the user the callee is busy.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("finish_audio_screen")) {
                finish();
                String callStatusType = intent.getStringExtra("call_status_type");
                if(callStatusType.equals("REJECTED")){
                    Toast.makeText(activity, R.string.user_busy, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Returns "" when no call screen has set it or after onDestroy. It can be null when the screen
     * was started without a chat_session_key extra and the server response has not yet filled it.
     */
    public static String getCallSessionKey() {
        return sessionKey;
    }
}
