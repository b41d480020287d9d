/*
 * Plays the video named by the "url" intent extra full screen, with standard playback controls.
 * The URI is set in onCreate, and playback starts automatically only once the media player reports
 * it is prepared, so nothing plays before the stream is ready.
 */
package com.telvero.ml;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.comviva.palmleaf.R;

public class BulletinVideoPlayer extends AppCompatActivity {

    private VideoView videoView;
    private MediaController mediaController;
    private String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulletin_video_player);
        videoView = (VideoView) findViewById(R.id.videoView);
        // Hides the status bar for this window while the video is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        videoUrl=getIntent().getStringExtra("url");
        videoView.setVideoURI(Uri.parse(videoUrl));
        mediaController=new MediaController(this);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoView.start();
            }
        });
    }

}
