/*
 * Plays one audio file whose address arrives in the Audio_URL extra, with play and pause buttons
 * and a seek bar that follows the position. onCreate wires the back button; when the extra is
 * present it calls initPlayer, which creates the player and sets the bar's range, and then
 * updateProgress. That starts a loop which reposts itself every second until onDestroy removes it
 * and releases the player.
 */
package com.telvero.ml.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.comviva.palmleaf.R;

public class ChatAudioPlayerActivity extends AppCompatActivity implements View.OnClickListener {
    private String audioUrl;
    private MediaPlayer mediaPlayer;
    private SeekBar seekBar;
    private Button playButton, pauseButton;
    private TextView statusText;
    Handler handler = new Handler();
    /**
     * Reposted by updateProgress each time it runs, so it fires once a second for the life of the
     * activity.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachment_play_audio);

        Toolbar toolbarBack = (Toolbar) findViewById(R.id.toolbar_back);
        ImageView ivBackButton = (ImageView) toolbarBack.findViewById(R.id.iv_back_button);

        if (getIntent().hasExtra("Audio_URL")) {
            audioUrl = getIntent().getStringExtra("Audio_URL");
        }
        ivBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Without the extra, no player is created and the buttons get no listeners.
        if (getIntent().hasExtra("Audio_URL")) {
            initPlayer();
            // When create returns null, initPlayer calls finish, but that does not stop the rest
            // of onCreate; this check keeps updateProgress away from a null player.
            if (mediaPlayer != null) {
                updateProgress();
            }
        }
    }


    public void initPlayer() {
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        playButton = (Button) findViewById(R.id.play_button);
        pauseButton = (Button) findViewById(R.id.pause_button);
        statusText = (TextView) findViewById(R.id.text_shown);

        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);

        // MediaPlayer.create prepares the source synchronously and returns null when it can't be
        // prepared.
        mediaPlayer = MediaPlayer.create(this, Uri.parse(audioUrl));
        if (mediaPlayer == null) {
            finish();
            return;
        }
        // Duration and position are both in milliseconds, so a 90000 ms clip fills the bar at
        // position 90000. The bar has no change listener, so dragging it does not seek.
        seekBar.setMax(mediaPlayer.getDuration());
    }

    private void updateProgress() {
        seekBar.setProgress(mediaPlayer.getCurrentPosition());
        // Position is sampled once a second, even while playback is paused.
        handler.postDelayed(progressUpdater, 1000);

    }

    @Override
    public void onClick(View view) {
        if (mediaPlayer == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.play_button:
                statusText.setText(R.string.audio_palying);
                mediaPlayer.start();

                break;
            case R.id.pause_button:
                mediaPlayer.pause();

                statusText.setText(R.string.audio_paused);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Callbacks are removed before release, so a pending update can't call getCurrentPosition
        // on a released or null player.
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
