/*
 * Plays one fixed HLS stream into a SurfaceView. onCreate registers this activity as the surface
 * callback. When the surface exists, a new MediaPlayer is pointed at it and prepared in the
 * background, onPrepared starts playback, and surfaceDestroyed releases the player, so each new
 * surface gets a fresh player.
 */
package com.telvero.ml.eventstream;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.BaseActivity;

public final class SurfaceViewSample extends BaseActivity implements SurfaceHolder.Callback, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surface_view_stream);
        surfaceView = (SurfaceView) findViewById(R.id.new_surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // Any setup failure is only printed; nothing is shown to the user.
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setDataSource(streamUrl);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Setting the field to null after release keeps a later destroy from releasing the
            // same player twice.
            mediaPlayer = null;
        }


    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer.start();
    }

    String streamUrl = "http://media.example/vods3/_definst_/mp4:amazons3/media-bucket/video/2.mp4/playlist.m3u8";

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d("", "###### onError");
        // Returning true marks the error as handled, so MediaPlayer does not go on to call an
        // OnCompletionListener; playback just stops.
        return true;
    }
}
