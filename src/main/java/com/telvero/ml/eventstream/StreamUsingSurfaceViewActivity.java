/*
 * Plays a network video stream full-screen in a SurfaceView through MediaPlayer, with auto-hiding
 * controls, a buffering banner, alert dialogs and a scrolling ticker laid over it. onCreate reads
 * the stream URL and e-mail from the launching intent. surfaceCreated builds the player, starts
 * asynchronous preparation and registers a network receiver, and onPrepared starts playback.
 * onInfo and onBufferingUpdate then switch the banner and controls on and off. A player error
 * schedules a StreamAliveTask that asks a server whether the stream is still live, while a network
 * change restarts playback through resetStream and playVideo. Lifecycle callbacks, posted
 * runnables and the nested AsyncTasks all share the activity's fields, and everything except the
 * tasks' doInBackground runs on the main thread.
 */
package com.telvero.ml.eventstream;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.opengl.GLES20;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telvero.ml.view.MCTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements the player, surface, click and touch listener interfaces itself, so each callback
 * below is registered with `this` and works directly on the activity's shared fields.
 */
public class StreamUsingSurfaceViewActivity extends AppCompatActivity implements MediaPlayer.OnBufferingUpdateListener, OnCompletionListener,
        OnErrorListener, MediaPlayer.OnInfoListener, OnPreparedListener,
        SurfaceHolder.Callback, OnClickListener, OnTouchListener {

    private String logTag = getClass().getSimpleName();
    /**
     * Milliseconds that hideControlsRunnable waits after scheduleHideLayouts, so the controls stay
     * about three seconds after playback starts or after the screen is touched.
     */
    private int hideDelayMs = 3000;
    /**
     * Created during construction on the main thread, so the hide runnable runs on the UI thread;
     * finish sets it to null, and showLayouts and onDestroy check for that.
     */
    private Handler hideHandler = new Handler();
    private boolean isResumed = false;
    /**
     * The only player instance: created in surfaceCreated and released and nulled in
     * surfaceDestroyed, onDestroy, the back-key path and the failed alive check, so code that
     * touches it must expect null.
     */
    private MediaPlayer mediaPlayer = null;
    private TextView descriptionView = null;
    private LinearLayout questionLayout = null;
    private Toolbar toolbar = null;
    /**
     * Set by the back key; once true, resetStream no longer restarts playback, so network
     * broadcasts that arrive during shutdown leave the player alone.
     */
    private boolean backPressed = false;
    private ProgressDialog progressDialog = null;

    /**
     * Last network-quality character from NetworkUtils.getNetworkQuality. It is seeded in onCreate
     * and compared in networkReceiver, so only a change of value triggers resetStream.
     */
    private char connectionType = '0';
    /**
     * Shared handle for the current alert; buffering events and task results dismiss it, and each
     * newly shown alert replaces the reference.
     */
    private AlertDialog alertDialog = null;
    /**
     * The running StreamAliveTask or null. aliveRetryRunnable starts a task only while this is
     * null, and the task clears it in onPostExecute or onCancelled, so retries never overlap.
     */
    private StreamAliveTask aliveTask = null;
    private RelativeLayout qualityLayout = null;
    private TextView qualityText = null;


    /**
     * Dismissed wherever a connection-error alert is about to be shown, so the two dialogs do not
     * stack.
     */
    private android.support.v7.app.AlertDialog reconnectDialog = null;
    /**
     * Buffering banner and its label, switched only through showBuffering and hideBuffering so
     * that the visibility checks stay consistent.
     */
    private RelativeLayout bufferLayout = null;
    private TextView bufferText = null;

    private ArrayList<String> qualityOptions = null;
    private ArrayList<String> channelNames = null;
    private HashMap<String, String> streamMap = null;

    private String currentQuality = "";

    /**
     * appName and streamName are sent as form fields by the tasks; onCreate sets both to empty
     * strings.
     */
    private String appName = null, streamName = null, email = null, streamUrl = null, playUrl = null, authParamsCache = null, eventDescription = null;
    /**
     * Becomes true on MEDIA_INFO_VIDEO_RENDERING_START and false again in playVideo. BUFFERING_END
     * and onPrepared hide the banner only once it is true, and because the info listener is
     * registered only on API 17 and above, it stays false on older devices.
     */
    private boolean renderingStarted = false;
    /**
     * True from onPrepared until the next playVideo or surfaceDestroyed; onResume restarts
     * playback only when it is set, because start needs a prepared player.
     */
    private boolean prepared = false;

    private QuestionDialog channelDialog = null;

    private ImageView playButton;
    private RelativeLayout footerLayout;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * The same view as surfaceView, kept as a plain View and handed to QuestionDialog.
     */
    private View surfaceContainer = null;
    /**
     * Taken from the holder in onCreate and released in onDestroy and on the back key.
     */
    private Surface surface;
    private TextView marqueeView = null;
    private RelativeLayout marqueeLayout = null;
    private MarqueeInfoTask marqueeTask = null;
    private Handler marqueeFetchHandler = null;
    private Handler marqueeHideHandler = null;
    private Runnable marqueeFetchRunnable = null;
    private Runnable marqueeHideRunnable = null;
    /**
     * Milliseconds the ticker stays visible, parsed from the server response; scheduleNextMarquee
     * posts the hide only when this is positive.
     */
    private int marqueeDisplayTime = 0;
    /**
     * True from onCreate until onDestroy; the marquee code and onConfigurationChanged check it so
     * that work arriving late does nothing after destruction.
     */
    private boolean activityActive = false;
    /**
     * Its visibility is treated as the shown or hidden state of the whole overlay, toolbar
     * included, by showLayouts, hideLayouts and the touch handler.
     */
    private RelativeLayout playerControls = null;
    private MCTextView questionView;
    private String streamId;
    private ImageButton channelButton;

    /**
     * Latest ticker text from the server, padded by updateMarquee before display.
     */
    private String marqueeText = null;

    /**
     * Kept so that showChannelDialog can find the current event name among the fetched channels.
     */
    private Bundle intentExtras = null;
    /**
     * Scratch values used only while building the relaunch intent in showChannelDialog, and reset
     * to null afterwards.
     */
    private ArrayList<String> qualityNames = null;
    private HashMap<String, String> qualityUrlMap = null;
    private StreamListResponse.StreamInfo selectedChannel = null;

    /**
     * ChannelListTask.onPostExecute acts on its result only while this is non-null, and clears it
     * when done.
     */
    private ChannelListTask channelListTask = null;
    /**
     * Set to an empty string in onCreate and printed next to the URL in playVideo.
     */
    private String authQuery = null;
    private String eventDesc = null;
    /**
     * Main-thread handler created in onCreate; onError posts aliveRetryRunnable through it and
     * onDestroy removes that post.
     */
    private Handler uiHandler = null;
    /**
     * The window flags are added before super.onCreate and setContentView so the window shows over
     * the lock screen, dismisses the keyguard, turns the screen on and keeps it on. The whole body
     * is one try block: a missing extras bundle or layout view throws, the exception is logged,
     * and the rest of the setup is skipped, leaving later fields null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            Log.d(logTag, "Call to onCreate method");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_surface_view_stream);
            questionView = (MCTextView) findViewById(R.id.ask_qn_view);
            // Each tap builds a fresh QuestionDialog from the stream id and the surface view and
            // shows it; failures are only logged.
            questionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        channelDialog = new QuestionDialog(StreamUsingSurfaceViewActivity.this, surfaceContainer,streamId, StreamUsingSurfaceViewActivity.this);
                        channelDialog.show();
                    } catch (Exception e) {
                        Log.d(logTag, "" + e);
                    }
                }
            });
            activityActive = true;
            backPressed = false;
            toolbar = (Toolbar) findViewById(R.id.custom_stream_toolbar);
            setSupportActionBar(toolbar);

            currentQuality = "";
            playUrl = "";

            appName = streamName = email = streamUrl = authParamsCache = eventDescription = null;

            renderingStarted = false;
            prepared = false;
            // Created here so that ChannelListTask can call clear on it and showChannelDialog can
            // read it.
            channelNames = new ArrayList<String>();

            uiHandler = new Handler();
            playButton = (ImageView) findViewById(R.id.s_new_btnPlay);

            channelButton = (ImageButton)findViewById(R.id.choose_channel) ;

            surfaceView = (SurfaceView) findViewById(R.id.new_surfaceView);
            surfaceContainer = findViewById(R.id.new_surfaceView);
            footerLayout = (RelativeLayout) findViewById(R.id.s_new_player_footer_bg);
            progressDialog = new ProgressDialog(this);
            descriptionView = (TextView) findViewById(R.id.StreamDescription);
            questionLayout = (LinearLayout) findViewById(R.id.question_layout_1);
            questionLayout.setVisibility(View.GONE);
            questionLayout.setClickable(true);
            // The question layout, the channel button and the quality area all go to onClick,
            // which handles the three ids the same way.
            questionLayout.setOnClickListener(this);
            channelButton.setOnClickListener(this);

            bufferLayout = (RelativeLayout) findViewById(R.id.s_inbuiltProgressBarLayout);
            bufferText = (TextView) findViewById(R.id.s_inBuiltProgressBarText);

            qualityLayout = (RelativeLayout) findViewById(R.id.s_v1);
            qualityText = (TextView) findViewById(R.id.s_quality_v);

            qualityLayout.setClickable(true);
            qualityLayout.setOnClickListener(this);


            marqueeLayout = (RelativeLayout) findViewById(R.id.s_marquee_footer_bg);
            marqueeView = (TextView) findViewById(R.id.MarqueeText);
            // A TextView marquee scrolls only while the view is selected, so selection is set once
            // here.
            marqueeView.setSelected(true);
            marqueeFetchHandler = new Handler();
            marqueeHideHandler = new Handler();

            playerControls = (RelativeLayout) findViewById(R.id.s_new_player_footer_bg_inner);

            // Records the network quality at start, so the first broadcast after the receiver is
            // registered restarts nothing unless the value really changed.
            connectionType = NetworkUtils.getNetworkQuality(this);

            Bundle extras = getIntent().getExtras();
            intentExtras = extras;
            streamUrl = extras.getString("intent_stream_url");
            streamId = extras.getString("intent_stream_id");

            descriptionView.setText("Event Info");
            eventDesc = extras.getString("intent_event_desc");
            appName = "";
            streamName = "";
            email = extras.getString("intent_email");
            // Unchecked casts of Serializable extras; a value of another type throws
            // ClassCastException, which the outer catch logs.
            qualityOptions = (ArrayList<String>) extras.get("intent_quality_list");
            streamMap = (HashMap<String, String>) extras.get("intent_stream_map");
            authQuery = "" ;
            Log.d(logTag, "######## url " + streamUrl);
            Log.d(logTag, "######## streamName " + streamName);
            Log.d(logTag, "######## appName " + appName);
            Log.d(logTag, "######## auth_params " + authQuery);
            isResumed = false;

            // Read again only to be logged.
            char data_type = NetworkUtils.getNetworkQuality(this);

            Log.d(logTag, "############# data type1 = " + data_type);
            qualityText.setText(currentQuality);
            // playUrl is what surfaceCreated hands to the player, so it must be set before the
            // surface callback is registered below.
            playUrl = getStreamUrl(this);
            // The banner is shown at once and stays up until onPrepared, rendering start or a full
            // buffer hides it.
            if (bufferLayout.getVisibility() == View.GONE) {
                showBuffering("Buffering ..");
            }


            surfaceHolder = surfaceView.getHolder();

            // The surface does not exist until the view is attached after onCreate returns, so
            // adding the callback here still delivers surfaceCreated. clearSurface acts on
            // whatever GL context is current on the main thread.
            surface = surfaceHolder.getSurface();
            clearSurface(surface);
            surfaceHolder.addCallback(this);


        } catch (Exception e) {
            Log.d(logTag, "" + e);
        }


    }

    /**
     * Only logs; sizing is done by resizeVideo from the player's video-size callback.
     */
    @Override
    public void surfaceChanged(SurfaceHolder arg0, int format, int width, int height) {

        Log.d(logTag, "##### surfaceChanged fmt=" + format + " size=" + width + "x" + height);

    }

    /**
     * Builds a new player for every new surface, because surfaceDestroyed releases the old one.
     * The play button is wired but made unclickable until onPrepared or rendering start enables
     * it.
     */
    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        Log.d(logTag, "#### surfaceCreated");
        try {

            playButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePlayback();
                }
            });
            playButton.setClickable(false);

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDisplay(surfaceHolder);
            // The listeners are set after prepareAsync. A player created on the main thread
            // delivers its callbacks through the main looper, so onPrepared cannot run before this
            // method returns and the registration still takes effect.
            mediaPlayer.setDataSource(playUrl);
            mediaPlayer.prepareAsync();

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            surfaceView.setOnTouchListener(this);
            mediaPlayer.setOnErrorListener(this);
            // JELLY_BEAN_MR1 is API 17; below it onInfo never runs, so renderingStarted stays
            // false and the banner depends on onPrepared and onBufferingUpdate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mediaPlayer.setOnInfoListener(this);
            }
            // Each size report resizes the SurfaceView to the new dimensions.
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    Log.d(logTag, "####  mediaPlayer.setOnVideoSizeChangedListener ");
                    resizeVideo(mp, width, height);
                }
            });

            // Registered here and unregistered in surfaceDestroyed. onDestroy unregisters again,
            // and the IllegalArgumentException thrown for a receiver that is no longer registered
            // is caught there.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, intentFilter);
            Log.d(logTag, "#### NetworkChangeReceiver registered");

        } catch (Exception e) {
            Log.d(logTag, "### Exception in Surface creation " + e);
        }
    }

    /**
     * The player is bound to this surface, so it is released and nulled. A later surfaceCreated
     * builds a new one from the same playUrl, and prepared is cleared so onResume does not call
     * start on a released player.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        Log.d(logTag, "#### Surface destroyed");
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            Log.d(logTag, "" + e);
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                Log.d(logTag, "" + e);
            }
            mediaPlayer = null;
        }
        prepared = false;


    }


    /**
     * Clears the colour buffer of the OpenGL ES context current on the calling thread, if any, to
     * transparent black; it is called before each new playback and each resize.
     */
    private void clearSurface(Surface surface) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }


    /**
     * All three ids show the same short toast; any other id falls through without action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_channel:
            case R.id.question_layout_1:
            case R.id.s_v1:
                Toast.makeText(this, "Coming Soon", Toast.LENGTH_SHORT).show();
                break;
        }
    }


    /**
     * Replaces what getIntent returns, but onCreate does not run again, so the current stream URL,
     * id and e-mail stay as they were.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(logTag, "NEW intents ");
        super.onNewIntent(intent);
        setIntent(intent);


    }

    /**
     * Video player error callback.
     */
    @Override
    public boolean onError(final MediaPlayer player, final int what, final int extra) {
        // Hides the banner and posts an alive check 2000 ms later instead of retrying at once,
        // then disables the play button and shows the controls. Returning true tells MediaPlayer
        // the error was handled, so OnCompletionListener is not called for it.
        Log.d(logTag, "###### onError");
        try {
            if (bufferLayout.getVisibility() == View.VISIBLE) {
                hideBuffering();
            }
            uiHandler.postDelayed(aliveRetryRunnable, 2000);
            if (playButton != null) {
                playButton.setClickable(false);
                playButton.setImageResource(R.drawable.xml_new_btn_play);
                showLayouts();

            }
        } catch (Exception e) {
        }
        return true;
    }


    /**
     * Invoked to communicate some info back to the application.
     */
    @Override
    public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {
        // Reacts to three info codes and returns false, which reports the event as not handled;
        // other codes are only logged.
        Log.d(logTag, "####### MediaPlayer.OnInfoListener: " + what);
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
                try {
                    Log.d(logTag, "####### MEDIA_INFO_BUFFERING_START ");
                    // An open alert is dismissed so it does not cover the banner; the controls are
                    // shown while the stream stalls.
                    if (alertDialog != null && alertDialog.isShowing()) {
                        Log.d(logTag, "####### MEDIA_INFO_BUFFERING_STARTon dialog dismissed here");
                        alertDialog.dismiss();
                    }
                    if (bufferLayout.getVisibility() == View.GONE) {
                        showBuffering("Buffering ..");
                    }

                    showLayouts();
                } catch (Exception e) {
                }
            }
            break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
                try {
                    Log.d(logTag, "####### MEDIA_INFO_BUFFERING_END ");
                    if (alertDialog != null && alertDialog.isShowing()) {
                        Log.d(logTag, "####### MEDIA_INFO_BUFFERING_END dialog dismissed here");
                        alertDialog.dismiss();
                    }
                    // Until the first frame has rendered, the end of buffering changes nothing and
                    // the banner stays up for MEDIA_INFO_VIDEO_RENDERING_START to remove.
                    if (renderingStarted) {
                        scheduleHideLayouts();
                        hideBuffering();
                        if (playButton != null) {
                            if (!playButton.isClickable()) {
                                playButton.setClickable(true);
                            }
                            playButton.setImageResource(R.drawable.xml_new_btn_pause);
                        }
                    }
                } catch (Exception e) {
                }
            }

            break;

            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
                try {
                    Log.d(logTag, "####### MEDIA_INFO_VIDEO_RENDERING_START ");
                    // Marks the first frame, starts the hide timer, removes the banner and enables
                    // the button with the pause icon.
                    renderingStarted = true;
                    scheduleHideLayouts();
                    if (bufferLayout.getVisibility() == View.VISIBLE) {
                        hideBuffering();
                    }
                    if (!playButton.isClickable()) {
                        playButton.setClickable(true);
                    }
                    playButton.setImageResource(R.drawable.xml_new_btn_pause);
                } catch (Exception e) {
                }
            }
            break;
        }

        return false;
    }

    /**
     * While playing, the player is reset rather than paused, which returns it to the idle state
     * without a data source. The next tap therefore finds it not playing and goes through
     * playVideo, which sets the source again and re-prepares; a paused or still-preparing player
     * also takes that path.
     */
    public void togglePlayback() {
        try {
            Log.d(logTag, "!!!! start or stop playing");
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {

                if (bufferLayout.getVisibility() == View.VISIBLE) {
                    hideBuffering();
                }
                mediaPlayer.reset();


                Log.d(logTag, "!!!! 2. stop playing");
                Log.d(logTag, "!!!! 2.2 stop playing");

                playButton.setImageResource(R.drawable.xml_new_btn_play);
                showLayouts();
            } else if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                //for play button click
                playVideo();
            } else if (mediaPlayer != null) {
                Log.d(logTag, "!!!!!MVV is not playing");
                if (bufferLayout.getVisibility() == View.VISIBLE) {
                    hideBuffering();
                }
                mediaPlayer.reset();
            } else {
                Log.d(logTag, "mVV and mediaPlayer are both null");
            }
        } catch (Exception e) {
            Log.d(logTag, "" + e);
        }

    }

    /**
     * Pauses without releasing; the player is released separately if the surface is destroyed.
     */
    @Override
    public void onPause() {
        Log.d(logTag, "!!!!!!!! onPause is called");
        super.onPause();

        try {
            isResumed = false;

            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                playButton.setImageResource(R.drawable.xml_new_btn_play);
                mediaPlayer.pause();
            } else if (mediaPlayer != null) {
                Log.d(logTag, "Video is already paused");
            }
        } catch (Exception e) {
            Log.d(logTag, "" + e);
        }
    }

    /**
     * Restarts only a prepared player. After surfaceDestroyed the player is null and
     * surfaceCreated rebuilds it instead. Any exception here finishes the activity.
     */
    @Override
    public void onResume() {
        Log.d(logTag, "############### onResume is called ############# ");
        super.onResume();
        try {
            if (mediaPlayer != null) {
                if (prepared) {
                    isResumed = true;
                    Log.d(logTag, "onResume videoPlay");
                    if (bufferLayout.getVisibility() == View.VISIBLE) {
                        hideBuffering();
                    }
                    playButton.setClickable(true);
                    showLayouts();
                    scheduleHideLayouts();
                    // Dispatches two synthetic ACTION_UP events to the surface view, which reach
                    // onTouch before playback resumes.
                    simulateTouch(surfaceView);
                    simulateTouch(surfaceView);
                    mediaPlayer.start();

                    surfaceView.requestFocus();
                    playButton.setImageResource(R.drawable.xml_new_btn_pause);
                }
            }

        } catch (Exception e) {
            Log.d(logTag, "" + e);
            finish();
        }
    }

    @Override
    public void onStop() {
        Log.d(logTag, "!!!!!!!! OnStop is called");
        super.onStop();
    }

    /**
     * Tears down in order: the pending alive retry, the player and surface, the banner, the hide
     * runnable, the network receiver, both marquee runnables and a running marquee task.
     */
    @Override
    public void onDestroy() {
        Log.d(logTag, "!!!!!!!!!! onDestroy is called");
        activityActive = false;
        try {
            if (uiHandler != null) {
                uiHandler.removeCallbacks(aliveRetryRunnable);
            }
        } catch (Exception e) {
        }
        if (mediaPlayer != null) {
            Log.d(logTag, "Releasing the mVV");
            try {
                // stop, reset and release share one try block, so an exception from any of them
                // skips the remaining calls and is logged.
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                if (surface != null) {
                    surface.release();
                }
            } catch (Exception e) {
                Log.d(logTag, "" + e);
            }
        } else if (mediaPlayer == null) {
            Log.d(logTag, "!!!!!mediaPlayer is null");
        }

        mediaPlayer = null;
        if (bufferLayout.getVisibility() == View.VISIBLE) {
            hideBuffering();
        }
        if (hideHandler != null) {
            hideHandler.removeCallbacks(hideControlsRunnable);
        }
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            Log.d(logTag, "" + e);

        }

        if (marqueeFetchHandler != null) {
            marqueeFetchHandler.removeCallbacks(marqueeFetchRunnable);
        }
        if (marqueeHideHandler != null) {
            marqueeHideHandler.removeCallbacks(marqueeHideRunnable);
        }
        try {
            // Cancels only a task whose status is RUNNING, since a PENDING task never started and
            // a FINISHED one has nothing left to stop.
            if (marqueeTask != null && (!marqueeTask.getStatus().equals(AsyncTask.Status.FINISHED))
                    && (!marqueeTask.getStatus().equals(AsyncTask.Status.PENDING))) {
                marqueeTask.cancel(true);
            }
        } catch (Exception e) {

        }
        marqueeTask = null;
        super.onDestroy();

    }

    /**
     * Clears view and player references before the superclass finish. Because mediaPlayer is null
     * from here on, surfaceDestroyed and onDestroy skip their release steps; the back-key handler
     * releases the player before calling this.
     */
    @Override
    public void finish() {
        Log.d(logTag, "!!!!!!! Finish is being called");
        try {
            hideHandler = null;
            mediaPlayer = null;
            footerLayout = null;
            playerControls = null;
            playButton = null;
        } catch (Exception e) {
            Log.d(logTag, "" + e);
        }
        super.finish();
    }

    /**
     * Marks the player prepared and starts it with looping off. The buffering-update listener is
     * attached only now, so updates never toggle the banner before preparation; the banner itself
     * is hidden here only if a frame has already rendered.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(logTag, "##### onPrepared");


        try {
            prepared = true;
            mediaPlayer.start();
            mediaPlayer.setLooping(false);
            if (renderingStarted && bufferLayout.getVisibility() == View.VISIBLE) {
                hideBuffering();
            }
            mediaPlayer.setOnBufferingUpdateListener(this);
            playButton.setImageResource(R.drawable.xml_new_btn_pause);
            playButton.setClickable(true);

        } catch (Exception e) {
            Log.d(logTag, "" + e);
        }
    }

    /**
     * Treats exactly 100 percent as fully buffered; any other value shows the controls and the
     * banner. For example, a report of 40 shows "Buffering ..", and a later report of 100 hides
     * it, schedules hiding of the controls and restores the pause icon if the player is playing.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        try {
            Log.d(logTag, "############ Buffering ######### " + percent);
            if (percent == 100) {
                scheduleHideLayouts();
                if (alertDialog != null && alertDialog.isShowing()) {
                    Log.d(logTag, "####### Buffering --###--alert dialog dismissed here");
                    alertDialog.dismiss();
                }
                if (bufferLayout.getVisibility() == View.VISIBLE) {
                    hideBuffering();
                }
                if (mediaPlayer.isPlaying()) {
                    if (!playButton.isClickable()) {
                        playButton.setClickable(true);
                    }
                    playButton.setImageResource(R.drawable.xml_new_btn_pause);
                }
            } else {
                if (playerControls.getVisibility() == View.GONE) {
                    showLayouts();
                }
                if (alertDialog != null && alertDialog.isShowing()) {
                    Log.d(logTag, "####### Buffering----alert dialog dismissed here");
                    alertDialog.dismiss();
                }
                if (bufferLayout.getVisibility() == View.GONE) {
                    showBuffering("Buffering ..");
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Only logs. With looping off, the end of playback leaves the controls and banner as they
     * were.
     */
    @Override
    public void onCompletion(final MediaPlayer mp) {
        Log.d(logTag, "###### onCompletion");
    }

    /**
     * Refits the surface to the player's current video size, skipped while that size is still 0,
     * and pads the ticker again because the screen width may have changed.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        Log.d(logTag, "!!!!!! onConfigurationChanged");
        super.onConfigurationChanged(config);
        if (activityActive && mediaPlayer != null && mediaPlayer.getVideoWidth() > 0 && mediaPlayer.getVideoHeight() > 0) {
            resizeVideo(mediaPlayer, mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        }
        if (activityActive) updateMarquee();
    }

    /**
     * A touch-down reveals hidden controls and starts the hide timer. Returning true consumes
     * every event, so the surface view receives the rest of the gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d(logTag, "####!!!!!!!!touch event");
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            Log.d(logTag, "!!!!!!!!touch event");
            if (playerControls.getVisibility() != View.VISIBLE) {
                showLayouts();
                scheduleHideLayouts();
            }
        }

        return true;
    }

    /**
     * On back key-down it sets backPressed so resetStream stops restarting, cancels a running
     * alive task, releases the player and surface, and finishes, returning true. Other keys, and
     * back key-up, return false without calling the superclass, so those events are not dispatched
     * further.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(logTag, "!!! dispatchKeyEvent");
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_DOWN) {
                    try {
                        backPressed = true;
                        Log.d(logTag, "!!! back button pressed");
                        if (aliveTask != null && aliveTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                            aliveTask.cancel(true);
                        }

                        if (mediaPlayer != null) {
                            Log.d(logTag, "Releasing the mVV");
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            mediaPlayer.release();
                            if (surface != null) {
                                surface.release();
                            }
                            surface = null;
                        } else if (mediaPlayer == null) {
                            Log.d(logTag, "!!!!!mVV is null");
                        }
                    } catch (Exception e) {
                        Log.d(logTag, "" + e);
                    }

                    mediaPlayer = null;
                    finish();
                    return true;
                }
        }
        return false;
    }

    /**
     * Shows the banner and controls, then either reports a missing URL or re-prepares the player.
     * renderingStarted is cleared so the banner logic waits for the new stream's first frame, and
     * prepared is cleared until onPrepared runs again.
     */
    public void playVideo() {
        Log.d(logTag, "!!!!play Video");

        try {
            if (bufferLayout.getVisibility() == View.GONE) {
                showBuffering("Buffering ..");
            }

            if (playerControls.getVisibility() == View.GONE) {
                showLayouts();
            }
            Log.d(logTag, "##### streamUrl : " + playUrl + "?" + authQuery);
            if (playUrl == null) {
                if (reconnectDialog != null && reconnectDialog.isShowing()) {
                    reconnectDialog.dismiss();
                }
                // A new alert is created only when none is showing, so repeated attempts do not
                // stack dialogs.
                if (alertDialog == null || (alertDialog != null && !alertDialog.isShowing()))
                    alertDialog = DialogCreator.showAlertDialog(StreamUsingSurfaceViewActivity.this,
                            "Connectivity issue .", getResources().getColor(R.color.red), false);

                if (bufferLayout.getVisibility() == View.VISIBLE) {
                    hideBuffering();
                }
            } else {
                renderingStarted = false;
                clearSurface(surface);
                if (mediaPlayer != null) {
                    // reset returns the player to idle, which setDataSource requires before it
                    // accepts a URL, whatever state the player was in.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(playUrl);
                    prepared = false;
                    mediaPlayer.prepareAsync();
                }
            }
        } catch (Exception e) {
            Log.d(logTag, "" + e);
            Log.d(logTag, "###########  Exception in playing Video");
            // After setDataSource or prepareAsync fails, the button stays disabled until a later
            // player callback enables it again.
            playButton.setClickable(false);
        }
    }


    /**
     * Hides the controls and the toolbar together and does nothing if the controls are already
     * hidden.
     */
    private void hideLayouts() {
        try {
            if (playerControls.getVisibility() == View.VISIBLE) {
                Log.d(logTag, "###### hide all layouts #####");
                playerControls.setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.d(logTag, "" + e);
        }
    }

    /**
     * Removes every queued hideControlsRunnable first, so a hide scheduled earlier cannot close
     * the controls that are about to be shown.
     */
    private void showLayouts() {
        try {
            if (hideHandler != null) {
                hideHandler.removeCallbacks(hideControlsRunnable);
            }
        } catch (Exception e) {
            Log.d(logTag, "" + e);
        }
        try {
            if (playerControls.getVisibility() == View.GONE) {
                Log.d(logTag, "###### displayAllLayouts all layouts #####");
                playerControls.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.d(logTag, "" + e);
        }
    }

    /**
     * Earlier posts are not removed, so several hide runs can be pending at once; each one checks
     * the state again when it runs.
     */
    private void scheduleHideLayouts() {
        hideHandler.postDelayed(hideControlsRunnable, hideDelayMs);
    }

    /**
     * Hides only while the player is actually playing, so the controls stay visible while paused,
     * buffering or stopped.
     */
    private Runnable hideControlsRunnable = new Runnable() {
        public void run() {
            try {
                if (playerControls != null) {
                    if (playerControls.getVisibility() == View.VISIBLE) {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            hideLayouts();
                        }
                    }
                }
            } catch (Exception e) {
                Log.d(logTag, "" + e);
            }
        }
    };

    /**
     * Builds an ACTION_UP event at (0,0) with the down time set to now, the event time 100 ms
     * later and no meta state, and dispatches it to the view.
     */
    private void simulateTouch(View view) {
        try {
            view.dispatchTouchEvent(MotionEvent.obtain(
                    SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, 0.0f, 0.0f, 0));
        } catch (Exception e) {
            Log.d(logTag, "##### " + e);
        }
    }

    /**
     * Starts an alive check only when none is in flight. THREAD_POOL_EXECUTOR lets it run in
     * parallel instead of queuing behind other AsyncTasks on the default serial executor.
     */
    private Runnable aliveRetryRunnable = new Runnable() {
        public void run() {
            if (aliveTask == null) {
                aliveTask = new StreamAliveTask(email, StreamUsingSurfaceViewActivity.this);
                aliveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    };


    /**
     * net work change broadcast receiver.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        // Runs on the main thread for each Wi-Fi or connectivity broadcast matching the filter
        // registered in surfaceCreated.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(logTag, "######### BEFORE NetworkChangeReceiver");

            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION) ||
                    intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) ||
                    intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d(logTag, "######### NetworkChangeReceiver");
                char data_type = NetworkUtils.getNetworkQuality(context);
                // No restart when the old and new values are both '0', both '1', both '2' or both
                // '3'. Any other pair stores the new value and calls resetStream. For example,
                // connectionType '2' and data_type '1' restarts the stream and stores '1'.
                if (data_type != '0' || connectionType != '0') {
                    if (!(data_type == '1' && connectionType == '1')) {
                        if (!((data_type == '2' && connectionType == '2') || (data_type == '3' && connectionType == '3'))) {
                            connectionType = data_type;
                            Log.d(logTag, "### lastConnectedState = data_type");
                            resetStream();
                        } else {
                            Log.d(logTag, "### (data_type == '2' && lastConnectedState == '2') || (data_type == '3' && lastConnectedState == '3')");
                        }
                    } else {
                        Log.d(logTag, "### data_type == '1' && lastConnectedState=='1'");
                    }
                } else {
                    Log.d(logTag, "### data_type == '0' && lastConnectedState == '0'");
                }
            }
        }
    };


    /**
     * Clears the banner and alert and shows the controls. Unless back was pressed, it disables the
     * button, stops and resets the player, and lets playVideo re-prepare it; onPrepared then
     * enables the button again.
     */
    private void resetStream() {
        Log.d(logTag, "######### resetStream");
        if (bufferLayout.getVisibility() == View.VISIBLE) {
            hideBuffering();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            Log.d(logTag, "####### resetStream dialog dismissed here");
            alertDialog.dismiss();
        }
        showLayouts();
        if (backPressed == false) {
            try {
                playButton.setClickable(false);
                playButton.setImageResource(R.drawable.xml_new_btn_play);
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    Log.d(logTag, "##### 2. stop playing");
                    playVideo();
                } else if (mediaPlayer == null) {
                    Log.d(logTag, "!!!!!mVV is null");
                }
            } catch (Exception e) {
                Log.d(logTag, "" + e);
            }

        }


    }

    /**
     * Changes the text only when the banner is hidden, so callers that want a new message on a
     * visible banner hide it first, as the task onPreExecute methods do.
     */
    private void showBuffering(String msg) {
        try {
            if (bufferLayout.getVisibility() == View.GONE) {
                bufferText.setText(msg);
                bufferLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.d("", "" + e);
        }
    }

    private void hideBuffering() {
        try {
            if (bufferLayout.getVisibility() == View.VISIBLE) {
                bufferLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.d("", "" + e);
        }
    }

    /**
     * Posts a form to ApiUrls.isStreamAliveUrl and acts on the answer. No usable response brings
     * up a server-error alert. Success "1" keeps or restarts playback. Any other value releases
     * the player and shows the server's description. As an inner class it reads appName,
     * streamName and the shared dialog fields of the activity.
     */
    public class StreamAliveTask extends AsyncTask<Void, Void, Boolean> {

        private String logTag = getClass().getSimpleName(),
                email;
        private Activity activity;
        private String responseBody;
        private StreamStatusResponse aliveResponse = null;
        private boolean networkError = false;


        StreamAliveTask(String email, Activity activity) {
            this.email = email;
            this.activity = activity;
        }

        /**
         * The banner is hidden first because showBuffering changes the text only on a hidden
         * banner; this makes "Trying to reconnect .." replace the current message.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            if (bufferLayout.getVisibility() == View.VISIBLE) {
                bufferLayout.setVisibility(View.GONE);
            }
            showBuffering("Trying to reconnect ..");

        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            Log.d(logTag, "!!!!!!!!!!IsStreamAliveAsyncTask asynctask doInBackground");
            if (isCancelled()) {
                return null;
            }
            HttpPostClient httpClient = new HttpPostClient();
            try {
                String isStreamAliveurl = ApiUrls.isStreamAliveUrl;
                Log.d(logTag, "!!!! url : " + isStreamAliveurl);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("imei", NetworkUtils.getTimeStamp(activity)));
                nameValuePairs.add(new BasicNameValuePair("emailid", email));
                nameValuePairs.add(new BasicNameValuePair("appName", appName));
                nameValuePairs.add(new BasicNameValuePair("streamName", streamName));
                nameValuePairs.add(new BasicNameValuePair("mode",
                        "PALM"));
                nameValuePairs.add(new BasicNameValuePair("user_id",NetworkUtils.getPreference(StreamUsingSurfaceViewActivity
                        .this,"pref_user_id")));
                responseBody = httpClient.postForm(isStreamAliveurl, nameValuePairs);
                Log.d(logTag, "!!!! res : " + responseBody);

                if (responseBody == null) {
                    networkError = true;
                    return false;
                }
                if (!NetworkUtils.isValidJson(responseBody)) {
                    return false;
                }
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                aliveResponse = gson.fromJson(responseBody, StreamStatusResponse.class);
            } catch (Exception e) {
                Log.d(logTag, "" + e);
                return false;
            }
            return true;
        }

        /**
         * Clears the task reference so a later aliveRetryRunnable can start a new check.
         */
        @Override
        protected void onCancelled() {
            aliveTask = null;
            hideBuffering();
        }

        /**
         * Always hides the banner and the current alert first, then acts on aliveResponse.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            hideBuffering();
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            if (isCancelled()) {
                return;
            }
            try {
                if (aliveResponse == null) {
                    //server down or error in connecting .  please try again later .
                    if (reconnectDialog != null && reconnectDialog.isShowing()) {
                        reconnectDialog.dismiss();
                    }
                    alertDialog = DialogCreator.showAlertDialog(activity,
                            "Error in connecting with server . Please try again later .", activity.getResources().getColor(R.color.red), false);
                } else {

                    // The server reported success: a playing player only gets its button restored,
                    // while any other player state goes through resetStream to restart.
                    if (aliveResponse.getSuccess() != null && "1".equals(aliveResponse.getSuccess())) {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            if (!playButton.isClickable()) {
                                playButton.setClickable(true);
                            }
                            playButton.setImageResource(R.drawable.xml_new_btn_pause);
                        } else {
                            resetStream();
                        }
                    } else {
                        try {
                            // Failure case: the player is released and nulled, so resetStream and
                            // togglePlayback skip player work until a new surface builds another.
                            // The quality area is hidden and the server's description is shown.
                            if (mediaPlayer != null) {
                                Log.d(logTag, "####@@@@ Releasing the mVV");
                                mediaPlayer.release();
                            } else if (mediaPlayer == null) {
                                Log.d(logTag, "####@@@@@ mVV is null");
                            }
                            mediaPlayer = null;
                        } catch (Exception e) {
                            Log.d(logTag, "" + e);
                        }
                        playButton.setClickable(false);
                        playButton.setImageResource(R.drawable.xml_new_btn_play);
                        if (reconnectDialog != null && reconnectDialog.isShowing()) {
                            reconnectDialog.dismiss();
                        }
                        qualityLayout.setVisibility(View.GONE);

                        alertDialog = DialogCreator.showAlertDialog(activity, aliveResponse.getDescription(),
                                activity.getResources().getColor(R.color.red), true);
                        showLayouts();
                    }
                }
            } catch (Exception e) {
                Log.d(logTag, "" + e);
            }
            // Cleared at the end so the next error can schedule a new check.
            aliveTask = null;
        }
    }


    /**
     * Scales width/height values into ones that will respect the video's aspect ratio and maximize size based on the
     * screen.
     */
    private void resizeVideo(MediaPlayer player, int videoWidth, int videoHeight) {
        // Fits the long side of the video to the matching screen side and scales the other side in
        // integer arithmetic, multiplying before dividing. A 1280x720 video on a 1080-wide screen
        // gets width 1080 and height 1080*720/1280 = 607, truncated from 607.5. A 720x1280 video
        // on a screen 1080 tall gets width 1080*720/1280 = 607 and height 1080. A square video
        // takes the second branch.
        if (player != null && videoWidth > 0 && videoHeight > 0) {
            Integer screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            Integer screenHeight = getWindowManager().getDefaultDisplay().getHeight();
            ViewGroup.LayoutParams videoParams = surfaceView.getLayoutParams();
            Log.d(logTag, "################### videoWidth videoHeight " + videoWidth + " :: " + videoHeight);
            Log.d(logTag, "################### screenWidth screenHeight " + screenWidth + " :: " + screenHeight);
            if (videoWidth > videoHeight) {
                videoParams.width = screenWidth;
                videoParams.height = screenWidth * videoHeight / videoWidth;
            } else {
                videoParams.width = screenHeight * videoWidth / videoHeight;
                videoParams.height = screenHeight;
            }
            Log.d(logTag, "################### videoParams.width videoParams.height " + videoParams.width + " :: " + videoParams.height);
            clearSurface(surface);
            surfaceView.setLayoutParams(videoParams);
        }
    }


    /**
     * gets streamUrl
     */
    private String getStreamUrl(Context context) {
        // Returns the URL read from the intent; when that extra is absent the result is null,
        // which playVideo reports as a connectivity issue.
        String url = streamUrl;
        return url;
    }


    /**
     * Creates the runnable that hides the marquee.
     */
    Runnable getHideMarqueeRunnable() {
        // Stores the runnable in marqueeHideRunnable so onDestroy can remove it; when run, it
        // hides the ticker only while the activity is still active and the ticker is visible.
        try {
            marqueeHideRunnable = new Runnable() {
                @Override
                public void run() {
                    if (activityActive) {
                        if (marqueeLayout != null) {
                            if (marqueeLayout.getVisibility() == View.VISIBLE) {
                                marqueeLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            };
        } catch (Exception e) {
            Log.d(logTag, "" + e);
        }
        return marqueeHideRunnable;
    }


    /**
     * updates marquee
     */
    void updateMarquee() {
        // Text wider than the screen is shown as is. Shorter text is padded with ApiUrls.separator
        // so it fills the width. For example, with a screen 1080 pixels wide and a text of 20
        // characters measuring 400 pixels: widthPerChar is 20, factor is round(680/20)+1 = 35, and
        // 35*2.2 truncates to 77 separators.
        StringBuilder stbr = null;
        try {
            if (activityActive && marqueeText != null && marqueeView != null) {
                stbr = new StringBuilder(marqueeText);
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;
                Rect bounds = new Rect();
                Paint textPaint = marqueeView.getPaint();
                textPaint.getTextBounds(marqueeText, 0, marqueeText.length(), bounds);
                int width = bounds.width();
                Log.d(logTag, "#### screenWidth|width : " + screenWidth + "|" + width);
                if (width > screenWidth) {
                    marqueeView.setText(marqueeText);
                } else {
                    // pad a short text with separators so it fills the screen width
                    int charLength = marqueeText.length();
                    // An empty text gives 0/0 in integer division, which throws
                    // ArithmeticException; the catch below logs it and the view keeps its old
                    // text.
                    int widthPerChar = width / charLength;
                    int factor = Math.round((float) (screenWidth - width) / widthPerChar) + 1;
                    int charRequred = 0;
                    // Both orientations use the same 2.2 multiplier on the separator count.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        charRequred = (int) (factor * 2.2);
                    } else {
                        //Landscape
                        charRequred = (int) (factor * 2.2);
                    }
                    for (int i = 0; i < charRequred; i++) {
                        stbr.append(ApiUrls.separator);
                    }
                    Log.d(logTag, "#### initial character length : " + charLength);
                    Log.d(logTag, "#### widthPerCharacter : " + widthPerChar);
                    Log.d(logTag, "#### newCharactersRequired : " + charRequred);
                    Log.d(logTag, "#### stbr : " + stbr.toString());
                    marqueeView.setText(stbr.toString());
                }
            }
        } catch (Exception e) {
            Log.d(logTag, "" + e);
        } finally {
            // toString already made a separate String for the view, so emptying the builder
            // afterwards leaves the displayed text unchanged.
            if (stbr != null) {
                stbr.setLength(0);
            }
        }
    }

    /**
     * Posts a form to ApiUrls.tickerUrl. On success "1" it shows the description in the ticker and
     * reads the next request interval and the display time. Every outcome, cancellation included,
     * ends in scheduleNextMarquee.
     */
    public class MarqueeInfoTask extends AsyncTask<Void, Void, Boolean> {

        private String logTag = getClass().getSimpleName(),
                email;
        private Activity activity;
        private String responseBody;
        private StreamStatusResponse marqueeResponse = null;
        private boolean networkError = false;
        /**
         * The counter is per task instance and pre-incremented, so a task sends 1 on its first
         * request.
         */
        private int apiHitCount = 0;
        private int marqueeNextApiHit = 0;

        MarqueeInfoTask(String email, Activity activity) {
            this.email = email;
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }

        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            Log.d(logTag, "!!!!!!!!!!GetMarqueeInfo asynctask doInBackground");
            if (isCancelled()) {
                return false;
            }
            HttpPostClient httpClient = new HttpPostClient();
            try {
                String channelUrl = ApiUrls.tickerUrl;
                Log.d(logTag, "!!!! url : " + channelUrl);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("imei", NetworkUtils.getTimeStamp(activity)));
                nameValuePairs.add(new BasicNameValuePair("emailid", email));
                nameValuePairs.add(new BasicNameValuePair("appName", appName));
                nameValuePairs.add(new BasicNameValuePair("streamName", streamName));
                nameValuePairs.add(new BasicNameValuePair("marqueeApiHitCount", Integer.toString(++apiHitCount)));
                nameValuePairs.add(new BasicNameValuePair("mode",
                        "PALM"));
                responseBody = httpClient.postForm(channelUrl, nameValuePairs);
                Log.d(logTag, "!!!! res : " + responseBody);

                if (responseBody == null) {
                    networkError = true;
                    return false;
                }
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                marqueeResponse = gson.fromJson(responseBody, StreamStatusResponse.class);
            } catch (Exception e) {
                Log.d(logTag, "" + e);
                return false;
            }
            return true;
        }

        /**
         * Cancellation still goes through the scheduling step, so the shared task reference and
         * the response fields are handled the same way as after a normal finish.
         */
        @Override
        protected void onCancelled() {
            scheduleNextMarquee();
        }

        /**
         * The early return on failure still runs the finally block, so scheduling always happens.
         * A non-numeric interval or display time throws NumberFormatException after the ticker is
         * already visible; the catch logs it and scheduling uses the values kept from before.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            Log.d(logTag, "####### ");
            try {
                if (!success) {
                    return;
                }
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                if (!isCancelled()) {
                    if (marqueeResponse.getSuccess() != null && "1".equals(marqueeResponse.getSuccess())) {
                        marqueeText = marqueeResponse.getDescription();
                        updateMarquee();
                        marqueeLayout.setVisibility(View.VISIBLE);

                        marqueeNextApiHit = Integer.parseInt(marqueeResponse.getNextReqInterval());
                        marqueeDisplayTime = Integer.parseInt(marqueeResponse.getDisplayTime());

                    }
                }
            } catch (Exception e) {
                Log.d(logTag, "" + e);
            } finally {
                scheduleNextMarquee();
            }
        }

        /**
         * Only when the activity is active, a task is recorded, and both times are positive does
         * it post the hide runnable after marqueeDisplayTime ms and clear marqueeTask; a display
         * time of 5000 hides the ticker five seconds after the response. The response fields are
         * cleared in every case.
         */
        void scheduleNextMarquee() {
            try {
                if (activityActive && marqueeTask != null && marqueeNextApiHit > 0 && marqueeDisplayTime > 0) {
                    Log.d(logTag, "######!!!!!!!!#######");
                    Log.d(logTag, "######!!!!!!!!####### marqueeDisplayTime " + marqueeDisplayTime);
                    Log.d(logTag, "######!!!!!!!!####### marqueeNextApiHit " + marqueeNextApiHit);

                    if (marqueeHideRunnable == null) {
                        marqueeHideHandler.postDelayed(getHideMarqueeRunnable(), marqueeDisplayTime);
                    } else {
                        marqueeHideHandler.postDelayed(marqueeHideRunnable, marqueeDisplayTime);
                    }
                    marqueeTask = null;
                }
                marqueeResponse = null;
                responseBody = null;
            } catch (Exception e) {

            }
        }
    }


    /**
     * Posts a form to ApiUrls.isThereAnyStreamNewUrl and, on success "1", fills channelNames from
     * the returned streams and opens the channel chooser. A missing response shows a server-error
     * alert, and any other success value shows the server's description.
     */
    public class ChannelListTask extends AsyncTask<Void, Void, Boolean> {

        private String logTag = getClass().getSimpleName(),
                email;
        private Activity activity;
        private String responseBody;
        private StreamListResponse channelResponse = null;
        private boolean networkError = false;


        ChannelListTask(String email, Activity activity) {
            this.email = email;
            this.activity = activity;
        }

        /**
         * As in StreamAliveTask, the banner is hidden first so that "Fetching List .." replaces
         * the current message.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            if (bufferLayout.getVisibility() == View.VISIBLE) {
                bufferLayout.setVisibility(View.GONE);
            }
            showBuffering("Fetching List ..");

        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            Log.d(logTag, "!!!!!!!!!!GetChannelList asynctask doInBackground");
            if (isCancelled()) {
                return null;
            }
            HttpPostClient httpClient = new HttpPostClient();
            try {
                String channelUrl = ApiUrls.isThereAnyStreamNewUrl;
                Log.d(logTag, "!!!! url : " + channelUrl);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("imei", NetworkUtils.getTimeStamp(activity)));
                nameValuePairs.add(new BasicNameValuePair("emailid", email));
                nameValuePairs.add(new BasicNameValuePair("mode",
                        "PALM"));
                nameValuePairs.add(new BasicNameValuePair("user_id", NetworkUtils.getPreference(StreamUsingSurfaceViewActivity.this, "pref_user_id")));

                responseBody = httpClient.postForm(channelUrl, nameValuePairs);
                Log.d(logTag, "!!!! res : " + responseBody);

                if (responseBody == null) {
                    networkError = true;
                    return false;
                }
                if (!NetworkUtils.isValidJson(responseBody)) {
                    return false;
                }
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                channelResponse = gson.fromJson(responseBody, StreamListResponse.class);
            } catch (Exception e) {
                Log.d(logTag, "" + e);
                return false;
            }
            return true;
        }

        /**
         * Clears the task reference and removes the banner.
         */
        @Override
        protected void onCancelled() {
            channelListTask = null;
            hideBuffering();
        }

        /**
         * The result is used only while channelListTask is still set, and the reference is cleared
         * at the end in every non-cancelled case.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            hideBuffering();
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            if (isCancelled()) {
                return;
            }
            if (channelListTask != null) {
                try {
                    if (channelResponse == null) {
                        //server down or error in connecting .  please try again later .
                        alertDialog = DialogCreator.showAlertDialog(activity,
                                "Error in connecting with server . Please try again later .", activity.getResources().getColor(R.color.red), false);
                    } else {
                        if (channelResponse.getSuccess() != null && "1".equals(channelResponse.getSuccess())) {
                            // Cleared before refilling so repeated fetches do not duplicate names.
                            // Names are added in getStreams order, so a position in the dialog
                            // indexes the same stream in streamList.
                            channelNames.clear();
                            for (StreamListResponse.StreamInfo streamInfo : channelResponse.getStreams()) {
                                channelNames.add(streamInfo.getEventName());
                            }
                            showChannelDialog(activity, channelResponse);
                        } else {

                            DialogCreator.showAlertDialog(activity, channelResponse.getDescription(),
                                    activity.getResources().getColor(R.color.red), false);

                        }
                    }
                } catch (Exception e) {
                    Log.d(logTag, "" + e);
                }
            }
            channelListTask = null;
        }
    }

    /**
     * Shows a single-choice list of channelNames. Picking the current channel closes it; picking
     * another builds quality options for that stream, relaunches this activity with the stream's
     * extras and finishes the current one.
     */
    private AlertDialog showChannelDialog(Context context, final StreamListResponse streamList) {
        Log.d("#######", "###### showChannelDialog shown #########");
        AlertDialog dialog = null;
        try {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style
                    .QualitySettingDialogStyle);
            CharSequence[] sequences = channelNames.toArray(new String[channelNames.size()]);
            // indexOf returns -1 when the current event is not in the list, and a single-choice
            // list given -1 shows no item checked.
            final int selectedIndex = channelNames.indexOf(intentExtras.getString("intent_event_desc"));
            builder.setSingleChoiceItems(sequences, selectedIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {

                    Log.d(logTag, "#### clicked position" + position);
                    int selectedClappChannel = selectedIndex;
                    // When selectedIndex is -1, no position matches, so every pick relaunches.
                    if (selectedClappChannel == position) {
                        // user choosed same channel . So close dialog
                        dialog.dismiss();
                    } else {
                        try {
                            qualityNames = new ArrayList<String>();
                            qualityUrlMap = new HashMap<String, String>();
                            selectedChannel = streamList.getStreams().get(position);
                            qualityNames.add("Auto");
                            // "Auto" always comes first and maps to the stream's smil name.
                            qualityUrlMap.put("Auto", selectedChannel.getSmilName());
                            //for qualities
                            if (selectedChannel.getStream().indexOf(selectedChannel.getStreamName() + "_source") != -1) {
                                qualityNames.add("HD");
                                qualityUrlMap.put("HD", selectedChannel.getStreamName());
                            }
                            if (selectedChannel.getStream().indexOf(selectedChannel.getStreamName() + "_720p") != -1) {
                                qualityNames.add("720p");
                                qualityUrlMap.put("720p", selectedChannel.getStreamName() + "_720p");
                            }
                            if (selectedChannel.getStream().indexOf(selectedChannel.getStreamName() + "_360p") != -1) {
                                qualityNames.add("360p");
                                qualityUrlMap.put("360p", selectedChannel.getStreamName() + "_360p");
                            }
                            if (selectedChannel.getStream().indexOf(selectedChannel.getStreamName() + "_240p") != -1) {
                                qualityNames.add("240p");
                                qualityUrlMap.put("240p", selectedChannel.getStreamName() + "_240p");
                            }
                            if (selectedChannel.getStream().indexOf(selectedChannel.getStreamName() + "_160p") != -1) {
                                qualityNames.add("160p");
                                qualityUrlMap.put("160p", selectedChannel.getStreamName() + "_160p");
                            }
                            // Starts a new instance of this same activity with the chosen stream's
                            // extras and finishes the current one.
                            Intent intent = new Intent(StreamUsingSurfaceViewActivity.this, StreamUsingSurfaceViewActivity.class);
                            intent.putExtra("intent_email", email);
                            intent.putExtra("intent_event_desc", selectedChannel.getEventName());
                            intent.putExtra("intent_app_name", selectedChannel.getAppName());
                            intent.putExtra("intent_stream_name", selectedChannel.getStreamName());
                            intent.putExtra("intent_stream_url", selectedChannel.getUrl());
                            intent.putExtra("intent_quality_list", qualityNames);
                            intent.putExtra("intent_stream_map", qualityUrlMap);
                            intent.putExtra("intent_auth_params", selectedChannel.getAuth());
                            dialog.dismiss();
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            Log.d(logTag, "" + e);
                        } finally {
                            // Runs whether the launch succeeded or threw, so these fields never
                            // keep a previous selection.
                            qualityNames = null;
                            qualityUrlMap = null;
                        }
                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Log.d(logTag, "" + e);
                    }
                }
            });
            // Back cancels the dialog through the cancel listener, while touches outside it are
            // ignored because of setCanceledOnTouchOutside(false) below.
            builder.setCancelable(true);

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Log.d(logTag, "" + e);
                    }
                }
            });
            builder.setTitle(R.string.choose_channel);
            builder.setInverseBackgroundForced(true);
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // getButton returns the button only after show has created the dialog's views, so the
            // styling comes after show.
            Button b = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            b.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            b.setTypeface(null, Typeface.BOLD);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Log.d(logTag, "" + e);
        } finally {
            // Returning from finally discards any exception thrown above, so the caller gets
            // either the shown dialog or null if building it failed before create.
            return dialog;
        }
    }

}
