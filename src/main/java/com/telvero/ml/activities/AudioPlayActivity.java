/*
 * Plays one audio file named by the "VEDIO_URL" extra and shows its progress on a seek bar with
 * elapsed and total time. onCreate reads the extras, binds views, prepares the MediaPlayer through
 * setupSeekBar, starts the once-per-second progress loop and then starts playback. The play/pause
 * toggle, seek bar and progress loop all act on the shared mediaPlayer field and skip their work
 * while it is null. onDestroy stops the loop and releases the player.
 */
package com.telvero.ml.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.utils.IntentExtraKeys;
import com.telvero.ml.utils.MlearningUtils;

import java.io.File;
import java.io.IOException;

public class AudioPlayActivity extends BaseActivity {


    private SeekBar seekBar;
    private TextView progressTimer;
    private TextView completeTimer;
    private ToggleButton playPauseButton;
    /**
     * Source path or link from the intent; prepareMedia rewrites it for remote sources.
     */
    private String mediaUrl;
    private String title;
    private MediaPlayer mediaPlayer;


    private Handler handler = new Handler();
    /**
     * updateProgress reposts this every second, so the display keeps updating until onDestroy
     * removes it.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mediaUrl = intent.getStringExtra("VEDIO_URL");
        // The title must be read before bindViews, which writes it into the toolbar.
        title = intent.getStringExtra(IntentExtraKeys.titleExtra);
        setContentView(R.layout.layout_audio_play);

        bindViews();

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });

        // setupSeekBar also calls prepareMedia, so the player exists before the progress loop and
        // playback start below.
        setupSeekBar();
        updateProgress();
        // The first toggle starts playback because a newly created player is not playing.
        togglePlayback();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Stops the progress loop, then stops and releases the player before the activity is torn
        // down.
        handler.removeCallbacks(progressRunnable);
        stopPlayback();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Sets up the seekbar used to track the progress of audio being played.
     */
    public void setupSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekToProgress();
            }
        });
        prepareMedia();
    }

    public String formatTime(long millis) {
        // Converts milliseconds to zero-padded mm:ss; for example 125000 ms is 125 s, or 2 minutes
        // and 5 seconds, shown as "02:05". Minutes are not carried into hours, so 3700000 ms shows
        // "61:40".
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;
        return (minutes > 9 ? minutes : ("0" + minutes)) + ":"
                + (seconds > 9 ? seconds : ("0" + seconds));
    }

    /**
     * Prepares the given audio file to be played.
     */
    void prepareMedia() {
        // A value containing "http" is treated as remote: the segment after the first "document"
        // is taken and its leading character dropped, so a value ending in "/document/a.mp3"
        // becomes "a.mp3", which is then parsed as the URI to play.
        if (mediaUrl.contains("http")) {
            String[] uri = mediaUrl.split("document");
            String fileName = uri[1];
            mediaUrl = fileName.substring(1, fileName.length());
            mediaPlayer = MediaPlayer.create(this, Uri.parse(mediaUrl));
            // MediaPlayer.create returns null when it cannot prepare the source; the duration and
            // completion listener then stay unset.
            if (mediaPlayer == null) {
                return;
            }
            // The duration in milliseconds becomes the seek bar maximum, so bar progress maps
            // directly to playback position.
            seekBar.setMax(mediaPlayer.getDuration());
            completeTimer.setText(formatTime(mediaPlayer.getDuration()));
            // When playback ends, the bar returns to 0 and the toggle is unchecked.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    seekBar.setProgress(0);
                    playPauseButton.setChecked(false);
                }
            });
        } else {
            File file = new File(mediaUrl);
            if (file.exists()) {
                // A local file is first opened through MediaPlayer.create; if that returns null, a
                // plain MediaPlayer is given the path and prepared synchronously.
                mediaPlayer = MediaPlayer.create(this, Uri.parse(file.getAbsolutePath()));
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(mediaUrl);
                        mediaPlayer.prepare();
                    } catch (IOException e) {
                        // An IOException is only printed, leaving the player created but not
                        // prepared.
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                seekBar.setMax(mediaPlayer.getDuration());
                completeTimer.setText(formatTime(mediaPlayer.getDuration()));
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        seekBar.setProgress(0);
                        playPauseButton.setChecked(false);
                    }
                });
            } else {
                // If the file is missing, only a toast with the path is shown and mediaPlayer
                // stays null.
                Toast.makeText(AudioPlayActivity.this, getString(R.string.file_not_found) + mediaUrl, Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Seeks the playback to the seekbar's position, or resets the seekbar when not playing.
     */
    public void seekToProgress() {
        if (mediaPlayer == null) {
            return;
        }
        // Dragging while playing seeks to the new position; while paused the bar snaps back to the
        // current position, so seeking only works during playback.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(seekBar.getProgress());
        } else {
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
        }
    }

    /**
     * Updates the seekbar's position.
     */
    public void updateProgress() {
        if (mediaPlayer != null) {
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
            progressTimer.setText(formatTime(mediaPlayer.getCurrentPosition()));
            // Reschedules itself, giving one update per second while a player exists.
            handler.postDelayed(progressRunnable, 1000); // 1000 milliseconds.
        }
    }

    /**
     * Toggles the audio playback.
     */
    public void togglePlayback() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                // Pausing keeps the position, so the next start resumes from there.
                mediaPlayer.pause();

            } else {
                mediaPlayer.start();
            }
        }
    }

    /**
     * Stops the audio playback.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    private void bindViews() {
        playPauseButton = (ToggleButton) findViewById(R.id.btnPlayPause);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        progressTimer = (TextView) findViewById(R.id.progressTimerTextView);
        completeTimer = (TextView) findViewById(R.id.completeTimerTextView);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        MlearningUtils.applyThemeColor(this, findViewById(R.id.toolbar));

        ImageView iv_back = (ImageView) toolbar
                .findViewById(R.id.backBtn);
        TextView toolbarTitleTxv = (TextView) toolbar.findViewById(R.id.title_bar);
        toolbarTitleTxv.setText(title);
        // The toolbar's action view is hidden on this screen.
        toolbar.findViewById(R.id.toolbar_action).setVisibility(View.GONE);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

    }

}
