/*
 * Runs a video call screen on an OpenTok Session. An incoming call arrives with a token and
 * session key in the launching Intent and connects at once. An outgoing call first asks the server
 * for a session id and token, then connects the same way. Once connected, onConnected publishes
 * the local camera into publisherContainer, and the first remote stream from onStreamReceived is
 * subscribed into subscriberContainer, each with its own control fragment. While paused, the
 * screen posts an ongoing-call notification through a bound ClearNotificationService; a later
 * resume cancels it and reattaches both video views. The static currentSessionKey lets other code
 * read the active call through getSessionKey and is cleared in onDestroy.
 */
package com.telvero.ml.audiovideochat;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.telvero.ml.activities.BaseActivity;
import com.telvero.ml.audiovideochat.fragments.PublisherControlFragment;
import com.telvero.ml.audiovideochat.fragments.SubscriberControlFragment;
import com.telvero.ml.audiovideochat.services.ClearNotificationService;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.customviews.PermissionDialog;
import com.telvero.ml.retrofit.ApiInterface;
import com.telvero.ml.retrofit.ApiUrls;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCTextView;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.OpentokError;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class VideoChatScreen extends BaseActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback, PublisherControlFragment.PublisherListener,
        SubscriberControlFragment.SubscriberListener, PublisherKit.PublisherListener,
        Session.SessionListener, Session.ConnectionListener, Session.StreamPropertiesListener {

    /**
     * Static, so every instance shares it and other code can read it through getSessionKey without
     * a reference to the screen. It is set from the launching Intent or the server reply and reset
     * to an empty string in onDestroy. It is null when an Intent carries no chat_session_key
     * extra.
     */
    private static String currentSessionKey = "";
    private RelativeLayout subscriberContainerOuter;
    private ProgressBar loadingSpinner;
    private Session session;
    private RelativeLayout publisherContainer;
    /**
     * Remote streams in arrival order. Only a stream received while subscriber is null gets a
     * Subscriber, and onStreamDropped tears the subscriber down only when the dropped stream sits
     * at index 0.
     */
    private ArrayList<Stream> subscriberStreams = new ArrayList<>();
    private Publisher publisher;
    private Subscriber subscriber;
    /**
     * Created on the thread that constructs the activity, the main thread, so every posted
     * Runnable touches views on the UI thread.
     */
    private Handler uiHandler = new Handler();
    private SubscriberControlFragment subscriberFragment;
    private FragmentTransaction fragmentTransaction;
    private RelativeLayout subscriberContainer;
    /**
     * When true, refreshStreams and restartStreams hide the subscriber video after reattaching it;
     * setSubscriberActive(false) shows it again and hides the audio-only view.
     */
    private boolean subscriberActive = false;
    private RelativeLayout audioOnlyContainer, subscriberFragmentContainer, publisherFragmentContainer;
    private PublisherControlFragment publisherFragment;
    private boolean audioOnlyMode = false;
    private Intent callIntent;
    private AudioLevelView subscriberMeter;
    private NotificationCompat.Builder ongoingCallNotification;
    /**
     * False until the first onResume, which only sets it; every later onResume treats the resume
     * as a return from the background and reattaches streams.
     */
    private boolean sessionStarted = false;
    private Activity activity;
    private NotificationManager notificationManager;
    private RelativeLayout outgoingCallView;
    /**
     * Guards bindService and unbindService so the ClearNotificationService connection is bound at
     * most once per pause and unbound only while bound; unbinding a connection that is not bound
     * throws IllegalArgumentException.
     */
    private boolean serviceBound = false;
    private MCTextView callStatusText;
    private String userName = "";
    private Timer callTimer;
    private PermissionDialog permissionDialog;
    private String chatToken, recipientId, chatType;
    /**
     * Matched in onRequestPermissionsResult to recognise the camera and microphone request made
     * from the permission dialog.
     */
    private final int permissionRequestCode = 101;
    private ServiceConnection clearNotificationConnection;
    // Handling broadcast receiver
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("finish_video_screen")) {
                finish();
                if (intent.getStringExtra("call_status_type").equals("REJECTED")) {
                    Toast.makeText(activity, R.string.user_busy, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    /**
     * Tap handler set on both the publisher and subscriber video views; nothing happens until a
     * Publisher exists. enable is read before toggleMute, so it holds the pre-toggle state: if the
     * publisher fragment was not muted, enable is true, the fragment becomes muted, and the
     * subscriber fragment is set to audio enabled.
     */
    private View.OnClickListener mediaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (VideoChatScreen.this.publisher != null) {
                boolean enable = (!VideoChatScreen.this.publisherFragment.isMuted());
                VideoChatScreen.this.publisherFragment.toggleMute();
                if (VideoChatScreen.this.subscriber != null) {
                    VideoChatScreen.this.subscriberFragment.setAudioEnabled(enable);
                    VideoChatScreen.this.subscriberFragment.refreshView();
                }
            }
        }
    };

    public VideoChatScreen() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags are added before super.onCreate so the call screen can show over the
        // lock screen, wake the display and keep it on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        registerReceiver(finishReceiver, new IntentFilter("finish_video_screen"));
        // Must come before setContentView, because Android rejects a window feature request once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_ui_activity);
        subscriberContainerOuter = (RelativeLayout) findViewById(R.id.mainlayout);
        loadingSpinner = (ProgressBar) findViewById(R.id.loadingSpinner);
        publisherContainer = (RelativeLayout) findViewById(R.id.publisherView);
        subscriberContainer = (RelativeLayout) findViewById(R.id.subscriberView);
        audioOnlyContainer = (RelativeLayout) findViewById(R.id.audioOnlyView);
        subscriberFragmentContainer = ((RelativeLayout) findViewById(R.id.fragment_sub_container));
        publisherFragmentContainer = ((RelativeLayout) findViewById(R.id.fragment_pub_container));
        subscriberMeter = (AudioLevelView) findViewById(R.id.subscribermeter);
        subscriberMeter.setIcons(BitmapFactory.decodeResource(getResources(), R.drawable.ic_call_white));
        outgoingCallView = (RelativeLayout) findViewById(R.id.outgoing_call_view);
        callStatusText = (MCTextView) findViewById(R.id.call_status);
        ImageView peoplePicView = (ImageView) findViewById(R.id.peoplePic);
        MCTextView userNameView = (MCTextView) findViewById(R.id.useName);

        // Kept so anonymous listeners and Retrofit callbacks have this screen as their Context.
        activity = this;
        callIntent = getIntent();
        chatToken = callIntent.getStringExtra("chat_token");
        currentSessionKey = callIntent.getStringExtra("chat_session_key");
        userName = callIntent.getStringExtra("incoming_user_name");
        // Publisher and subscriber are still null here, so this only queues enableMedia's
        // runnables, which run after onCreate returns.
        refreshStreams();
        // A missing chat_token marks an outgoing call: the calling view shows the recipient's name
        // and picture, and the server reply later calls initSession. A present token marks an
        // incoming call that connects straight away with the key and token from the Intent.
        if (chatToken == null) {
            outgoingCallView.setVisibility(View.VISIBLE);
            subscriberFragmentContainer.setBackgroundColor(0);
            publisherFragmentContainer.setBackgroundColor(getResources().getColor(R.color.pale_grey));
            readIntentExtras(callIntent);
            userNameView.setText(userName);
            AppPreferences.loadImageWithPlaceholder(callIntent.getStringExtra("user_or_group_pic_key")
                    , peoplePicView, activity, R.drawable.user_icon_128);
            requestSessionFromServer();
        } else {
            outgoingCallView.setVisibility(View.GONE);
            subscriberFragmentContainer.setVisibility(View.VISIBLE);
            publisherFragmentContainer.setBackgroundColor(0);
            subscriberFragmentContainer.setBackgroundColor(getResources().getColor(R.color.black));
            subscriberFragmentContainer.setAlpha(0.45f);
            initSession();
        }
        // Fragments are added only on first creation; after a recreation the FragmentManager
        // restores them from saved state, and adding them again would create duplicates.
        if (savedInstanceState == null) {
            fragmentTransaction = getFragmentManager().beginTransaction();
            addSubscriberFragment();
            addPublisherFragment();
            fragmentTransaction.commitAllowingStateLoss();
        }
        notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * Reattaches the publisher view immediately and the subscriber view on the next main-loop
     * turn, then re-enables both control fragments. It runs when the first remote stream arrives
     * and after permissions are granted. Each attach removes the current view before adding it, so
     * repeated calls do not add a view twice.
     */
    public void refreshStreams() {
        if (publisher != null)
            attachPublisherView(publisher);

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (subscriber != null) {
                    attachSubscriberView(subscriber);
                    if (subscriberActive) {
                        subscriber.getView().setVisibility(View.GONE);
                        setSubscriberActive(true);
                    }
                }
            }
        }, 0);
        enableMedia();
    }

    public void enableMedia() {
        // Both updates are posted, not run inline, so they run after work already queued on the
        // main thread, such as earlier fragment commits. Each checks for its Publisher or
        // Subscriber when it runs, not when it is posted.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (subscriber != null) {
                    subscriberFragment.setAudioEnabled(true);
                    subscriberFragment.refreshView();
                }
            }
        }, 0);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (VideoChatScreen.this.publisher != null) {
                    VideoChatScreen.this.publisherFragment.setEnabled(true);
                    VideoChatScreen.this.publisherFragment.refreshView();
                }
            }
        }, 0);
    }

    public void addSubscriberFragment() {
        subscriberFragment = new SubscriberControlFragment();
        // commit() is asynchronous, so the fragment attaches on a later main-thread turn and is
        // not usable while onCreate is still running.
        getFragmentManager().beginTransaction().add(R.id.fragment_sub_container, this.subscriberFragment).commit();
    }

    public void addPublisherFragment() {
        publisherFragment = new PublisherControlFragment();
        getFragmentManager().beginTransaction().add(R.id.fragment_pub_container, this.publisherFragment).commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (session != null) {
            session.onPause();
            if (subscriber != null)
                subscriberContainer.removeView(subscriber.getView());
        }
        ongoingCallNotification = new NotificationCompat.Builder(this)
                .setContentTitle(userName)
                .setContentText("Ongoing Video Call")
                .setSmallIcon(R.mipmap.app_icon)
                .setOngoing(true);
        Intent notificationIntent = new Intent(this, VideoChatScreen.class);
        // CLEAR_TOP with SINGLE_TOP makes a tap on the notification bring back the existing screen
        // instead of stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        ongoingCallNotification.setContentIntent(intent);

        // The connection object is created once and reused across pauses; onServiceDisconnected
        // clears it so the next pause builds a fresh one.
        if (clearNotificationConnection == null) {
            clearNotificationConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    ClearNotificationService mService = ((ClearNotificationService.LocalBinder) service).service;
                    Intent startIntent = new Intent(activity, ClearNotificationService.class);
                    mService.startService(startIntent);
                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Uses ClearNotificationService.notificationId so onResume, onStop and
                    // onDestroy can cancel this same notification.
                    notificationManager.notify(ClearNotificationService.notificationId, ongoingCallNotification.build());
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    clearNotificationConnection = null;
                }
            };
        }
        // Prevents a second bind while a binding from an earlier pause is still held.
        if (!serviceBound) {
            Log.d("demo-UI", "mISBOUND GOT CALLED");
            bindService(new Intent(activity, ClearNotificationService.class), clearNotificationConnection, BIND_AUTO_CREATE);
            serviceBound = true;
            startService(notificationIntent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Releases the binding made in onPause; the flag keeps unbindService from running without
        // a matching bind.
        if (serviceBound) {
            unbindService(clearNotificationConnection);
            serviceBound = false;
        }

        // The first resume follows onCreate, where setup already happened, so only later resumes
        // resume the session, clear the notification and reattach streams. Reattaching can throw a
        // SecurityException from camera or microphone access, which opens the permission dialog.
        if (!sessionStarted) {
            sessionStarted = true;
        } else {
            if (session != null)
                session.onResume();
            notificationManager.cancel(ClearNotificationService.notificationId);
            try {
                restartStreams();
            } catch (SecurityException ex) {
                ThrowableExtension.printStackTrace(ex);
                showPermissionDialog();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        registerReceiver(finishReceiver, new IntentFilter("finish_video_screen"));
    }

    @Override
    public void onStop() {
        super.onStop();

        if (serviceBound) {
            unbindService(clearNotificationConnection);
            serviceBound = false;
        }

        // The session is disconnected only when finishing, so a screen that merely goes to the
        // background, as with onBackPressed, keeps the call connected.
        if (isFinishing()) {
            notificationManager.cancel(ClearNotificationService.notificationId);
            if (session != null)
                session.disconnect();
        }
        // finishReceiver is registered in onCreate and again in onRestart, so each stop unregisters it.
        // The catch absorbs an unregister of a receiver that is not registered.
        if (finishReceiver != null) {
            try {
                unregisterReceiver(finishReceiver);
            } catch (IllegalArgumentException ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the notification and disconnects again even if onStop already did, so a destroy
        // without a finishing stop before it still ends the call.
        notificationManager.cancel(ClearNotificationService.notificationId);
        if (serviceBound) {
            unbindService(clearNotificationConnection);
            serviceBound = false;
        }
        if (session != null)
            session.disconnect();
        if (callTimer != null)
            callTimer.cancel();
        super.onDestroy();
        // Reset last, after teardown, so getSessionKey reports no active call once this screen is
        // gone.
        currentSessionKey = "";
    }

    @Override
    public void onBackPressed() {

        if (session != null)
            session.onPause();
        moveTaskToBack(true);
    }

    /**
     * Same steps as refreshStreams, except the subscriber is reattached after 500 ms instead of on
     * the next loop turn; onResume calls it after the session has resumed.
     */
    public void restartStreams() {
        if (publisher != null)
            attachPublisherView(publisher);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (subscriber != null) {
                    attachSubscriberView(subscriber);
                    if (subscriberActive) {
                        subscriber.getView().setVisibility(View.GONE);
                        setSubscriberActive(true);
                    }
                }
            }
        }, 500);
        enableMedia();
    }

    /**
     * The null check keeps one Session per screen, so a second call does nothing. Listeners are
     * set before connect so onConnected and stream callbacks are not missed.
     */
    private void initSession() {
        if (session == null) {
            session = new Session(this, "YOUR_OPENTOK_API_KEY", currentSessionKey);
            session.setConnectionListener(this);
            session.setSessionListener(this);
            session.setStreamPropertiesListener(this);
            session.connect(chatToken);
        }
    }

    private void attachSubscriberView(Subscriber subscriberView) {
        try {
            // -1 is MATCH_PARENT, so the video fills the container in both directions.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
            // The old view is removed first because addView throws when the view already has a
            // parent, which is the case when the same Subscriber is reattached.
            subscriberContainer.removeView(subscriber.getView());
            subscriberContainer.addView(subscriberView.getView(), layoutParams);
            subscriberView.setStyle("STYLE_VIDEO_SCALE", "STYLE_VIDEO_FILL");
            // A tap on the remote video runs mediaClickListener.
            subscriberView.getView().setOnClickListener(mediaClickListener);
        } catch (SecurityException ex) {
            ThrowableExtension.printStackTrace(ex);
            showPermissionDialog();
        }
    }

    private void attachPublisherView(Publisher publisherView) {
        try {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
            publisherContainer.removeView(publisher.getView());
            publisherContainer.addView(publisherView.getView(), layoutParams);
            publisherContainer.setDrawingCacheEnabled(true);
            publisherView.setStyle("STYLE_VIDEO_SCALE", "STYLE_VIDEO_FILL");
            publisherView.getView().setOnClickListener(mediaClickListener);
        } catch (SecurityException ex) {
            ThrowableExtension.printStackTrace(ex);
            showPermissionDialog();
        }
    }

    /**
     * Flips the current subscribe-to-audio state; does nothing before a remote stream is
     * subscribed.
     */
    @Override
    public void toggleSubscriberAudio() {
        if (subscriber != null)
            subscriber.setSubscribeToAudio(!subscriber.getSubscribeToAudio());
    }

    /**
     * Flips whether the local microphone is published.
     */
    @Override
    public void onMutePublisher() {
        if (publisher != null)
            publisher.setPublishAudio(!publisher.getPublishAudio());
    }

    @Override
    public void startPublishing() {
        if (publisher != null)
            try {
                publisher.startPreview();
            } catch (SecurityException ex) {
                ThrowableExtension.printStackTrace(ex);
                showPermissionDialog();
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
    }

    @Override
    public void onEndCall() {
        if (session != null)
            session.disconnect();
        finish();
        AppHelper.sendCallResponse((Context) activity, currentSessionKey, "CANCELLED");
    }

    /**
     * Passing true only records the flag. False also shows the subscriber video, hides the
     * audio-only view and removes the video listener.
     */
    private void setSubscriberActive(boolean active) {
        subscriberActive = active;
        if (!subscriberActive) {
            subscriber.getView().setVisibility(View.VISIBLE);
            audioOnlyContainer.setVisibility(View.GONE);
            subscriber.setVideoListener(null);
        }
    }

    public Publisher getPublisher() {
        return publisher;
    }

    public Subscriber getSubscriber() {
        return subscriber;
    }

    public String getUserName() {
        return userName;
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    @Override
    public void onConnected(Session session) {
        Log.i("demo-UI", "Connected to the session.");
        if (publisher == null) {
            publisher = new Publisher(this, "Publisher");
            publisher.setPublisherListener(this);
            attachPublisherView(publisher);
            this.session.publish(publisher);
        }
    }

    @Override
    public void onError(Session session, OpentokError error) {
        Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(PublisherKit publisherKit, OpentokError error) {
        Log.i("demo-UI", "Publisher exception: " + error.getMessage());
    }

    /**
     * The first remote stream is subscribed and shown; later ones are only listed.
     */
    @Override
    public void onStreamReceived(Session session, Stream stream) {
        subscriberStreams.add(stream);
        if (subscriber == null) {
            subscriber = new Subscriber(this, stream);
            session.subscribe(subscriber);
            refreshStreams();
        }
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        if (subscriber != null && subscriberStreams.indexOf(stream) == 0) {
            subscriberContainer.removeView(subscriber.getView());
            session.unsubscribe(subscriber);
            subscriber = null;
        }
        subscriberStreams.remove(stream);
    }

    /**
     * Multiplies by the screen density and truncates: 16 dp at density 2.0 gives 32 px, and 3 dp
     * at density 1.5 gives 4.5, returned as 4.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        double px = (double) displayMetrics.density * dp;
        return (int) px;
    }

    /**
     * Builds the message from the app name and the names of permissions still missing, then shows
     * a dialog whose Allow button requests them with permissionRequestCode. No dialog appears when
     * nothing is missing, for example below Android M, where the runtime checks are skipped.
     */
    private void showPermissionDialog() {
        List<String> notGrantedPermissions = new ArrayList<>();
        final List<String> permissions = new ArrayList<>();
        String message = getString(R.string.for_video_calling_) + AppHelper.getAppName(activity) + getString(R.string.requires_permission);
        int[] icons = {R.drawable.ic_perm_device, 0};
        if (!collectMissingPermission(permissions, Manifest.permission.CAMERA)) {
            notGrantedPermissions.add(getString(R.string.camera_));
        }
        if (!collectMissingPermission(permissions, Manifest.permission.RECORD_AUDIO)) {
            notGrantedPermissions.add(getString(R.string.record_audio_));
        }
        // Each name is followed by ", ", and the last two characters are cut off below, so "A, B,
        // " becomes "A, B".
        String ungrantedNames = "";
        for (int i = 0; i < permissions.size(); i++) {
            String permissionString = permissions.get(i);
            if (permissionString.equals(Manifest.permission.CAMERA)) {
                ungrantedNames += getString(R.string.camera_) + ", ";
            } else if (permissionString.equals(Manifest.permission.RECORD_AUDIO)) {
                ungrantedNames += getString(R.string.record_audio_) + ", ";
            }
        }
        int removedChars = ungrantedNames.length();
        // An empty string means no permission was collected, so there is nothing to ask for.
        if (removedChars > 0) {
            message += ungrantedNames.substring(0, removedChars - 2);

            View.OnClickListener allowButtonListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDialog.dismiss();
                    // Runtime requests exist only from Android M on; the result comes back in
                    // onRequestPermissionsResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        requestPermissions(permissions.toArray(new String[permissions.size()]), permissionRequestCode);
                }
            };
            View.OnClickListener denyButtonListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDialog.dismiss();
                    dismissPermissionDialog();
                }
            };

            permissionDialog = new PermissionDialog(activity, message, icons, allowButtonListener, denyButtonListener);
            permissionDialog.show();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                // Both permissions start out as granted, so one missing from the result arrays
                // counts as granted. If only CAMERA was requested and granted, both checks pass
                // and the streams are reattached; any denial closes the dialog instead.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        (perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)) {
                    refreshStreams();
                } else {
                    dismissPermissionDialog();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Dismisses only a dialog that exists and is showing, so it does nothing before the first
     * showPermissionDialog.
     */
    private void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing())
            permissionDialog.dismiss();
    }

    // Adds the permission to the list when it is not granted; always returns false.
    private boolean collectMissingPermission(List<String> permissions, String permissionName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permissionName) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(permissionName);
            return false;
        }
        return false;
    }

    /**
     * Reads the recipient, chat type and display name for an outgoing call; userName here replaces
     * the incoming_user_name value read in onCreate.
     */
    private void readIntentExtras(Intent intent) {
        recipientId = intent.getStringExtra("recipientId");
        chatType = intent.getStringExtra("chatType");
        userName = intent.getStringExtra("userOrGroupName");
    }

    /**
     * Asks the server for a call session. The Retrofit base URL and endpoint both come from
     * avCallUrl through MlearningUtils, and the body carries recipientId, chatType and VIDEO_CALL.
     */
    private void requestSessionFromServer() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("recipientId", recipientId);
        jsonObject.addProperty("chatType", chatType);
        jsonObject.addProperty("communicationType", "VIDEO_CALL");
        String videoCallUrl = ApiUrls.getInstance().avCallUrl;
        ApiInterface apiInterface = RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(videoCallUrl)).create(ApiInterface.class);
        Call<JsonObject> callObj = apiInterface.getUserSessionForCall(MlearningUtils.getFileName(videoCallUrl), jsonObject);
        // clone() leaves callObj itself unexecuted. enqueue runs the request in the background,
        // and Retrofit on Android delivers the callbacks on the main thread.
        callObj.clone().enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // No body: a 401 shows the user-status dialog with "deleted", and other codes show
                // the error body. The screen stays open in both cases.
                if (response == null || response.body() == null) {
                    if (response != null) {
                        if (response.code() == 401)
                            AppHelper.showUserStatusDialog(activity,"deleted");
                        else
                            AppHelper.showResponseMessage(response.errorBody(), activity);
                    }
                } else {
                    // An empty body is ignored. optString yields an empty string for a missing
                    // field, so initSession still runs with whatever came back; a parse error
                    // shows a generic error toast.
                    if (!response.body().toString().isEmpty()) {
                        try {
                            JSONObject dataObj = new JSONObject(response.body().toString()).getJSONObject("data");
                            currentSessionKey = dataObj.optString("callSessionId");
                            chatToken = dataObj.optString("callToken");
                            initSession();
                        } catch (Exception ex) {
                            ThrowableExtension.printStackTrace(ex);
                            Toast.makeText(activity, R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                ThrowableExtension.printStackTrace(e);
                Toast.makeText(activity, R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Other classes read this to learn the key of the call this screen holds; it is empty once the
     * screen has been destroyed.
     */
    public static String getSessionKey() {
        return currentSessionKey;
    }
}
