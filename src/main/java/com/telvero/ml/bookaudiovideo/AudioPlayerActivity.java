/*
 * Plays one audio file, either local or from a URL, with a play/pause toggle, a seek bar and
 * elapsed and total time labels, and returns a completion percentage to the caller. onCreate reads
 * the intent extras and builds the player through initViews and prepareMedia. It then starts a
 * once-per-second loop in updateProgress that moves the seek bar. Listening time is tracked as
 * sessions: sessionStart is reset on start and resume, and each pause, completion or playing
 * onPause closes a session through saveProgress, which stores the collected learning hours. finish
 * reports the position as a percent in the "progress" result extra, so mediaPlayer must exist
 * before it runs.
 */
package com.telvero.ml.bookaudiovideo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import com.telvero.ml.activities.BaseActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.LearningHourBean;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCTextView;

import java.io.File;
import java.util.ArrayList;

public final class AudioPlayerActivity extends BaseActivity {
    Handler handler = new Handler();
    /**
     * Re-enters updateProgress, which posts this runnable again, giving a loop that runs until
     * onDestroy removes it.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };
    MediaPlayer mediaPlayer;
    SeekBar seekBar;
    TextView progressTimer;
    TextView completeTimer;
    private ToggleButton playPauseButton;
    private Toolbar toolbar;
    private ImageView backButton;
    private Intent intent;
    private String path;
    private String thumbnail;

    /**
     * Starting point passed in the "progress" extra; prepareMedia treats it as a percent of the
     * duration.
     */
    private int progress;
    /**
     * Position in milliseconds captured by finish and turned into a percent by
     * getCompletionPercent.
     */
    private int completionPosition;
    /**
     * Set by the completion listener so getCompletionPercent reports 100 even though the seek bar
     * is reset to 0.
     */
    private boolean completed;
    /**
     * Sessions gathered since the last save; saveProgress stores them and then replaces the list.
     */
    private ArrayList<LearningHourBean> learningHours;
    /**
     * Epoch milliseconds at which the current listening session began.
     */
    private long sessionStart;
    private long sessionEnd;
    private MlearningApplication app;
    private String courseCode;
    private String courseId;

    @Override

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize
        intent = getIntent();
        // The list must exist before any pause or completion reaches saveProgress.
        initLearningHours();
        app = (MlearningApplication) getApplication();
        courseCode = intent.getStringExtra(AppHelper.courseCodeParam);
        courseId = intent.getStringExtra("course_id");

        path = intent.getStringExtra("path");
        thumbnail = intent.getStringExtra("thumbnail");
        progress = intent.getIntExtra("progress", 0);
        // The layout must be set before setupToolbar and the findViewById lookups, which would
        // otherwise find no views.
        setContentView(R.layout.layout_audio_player);
        setupToolbar();

        playPauseButton = (ToggleButton) findViewById(R.id.btnPlayPause);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AudioPlayerActivity.this.togglePlayPause();
            }
        });

        ImageView imageView = (ImageView) findViewById(R.id.thumbnailView);
        if (thumbnail != null) {
            File thumbnailFile = new File(thumbnail);
            if (thumbnailFile.exists()) {
                Bitmap image = BitmapFactory.decodeFile(thumbnailFile
                        .getAbsolutePath());
                imageView.setImageBitmap(image);
            }
        }

        initViews();
        // A missing local file leaves mediaPlayer null; super.finish() is used because the
        // overridden finish reads mediaPlayer and would throw.
        if (mediaPlayer == null) {
            super.finish();
            return;
        }
        // Starts the one-second refresh loop, then begins playback.
        updateProgress();
        togglePlayPause();
    }

    @Override

    protected void onResume() {
        super.onResume();
        // Restarting the session clock here keeps time spent away from the screen out of the
        // recorded hours.
        sessionStart = currentTimeMillis();
        setupToolbar();
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.seekTo(progress);
                }
            });
        }
    }

    @Override

    protected void onDestroy() {
        super.onDestroy();
        // Stops the refresh loop before the player is stopped and released, so the loop cannot
        // touch a released player.
        handler.removeCallbacks(progressRunnable);
        stopPlayer();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    public void initViews() {
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        progressTimer = (TextView) findViewById(R.id.progressTimerTextView);
        completeTimer = (TextView) findViewById(R.id.completeTimerTextView);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onSeekBarReleased();
            }
        });

        prepareMedia();
    }

    /**
     * Example: 125000 ms gives 125 s, that is 2 min and 5 s, shown as "02:05"; minutes above 99
     * print in full, as in "120:00".
     */
    public String formatTime(long ms) {
        long seconds = ms / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;
        return (minutes > 9 ? minutes : "0" + minutes) + ":" + (seconds > 9 ? seconds : "0" + seconds);
    }

    void prepareMedia() {
        if (path.contains("http")) {
            // play from the part of the URL that follows "document"
            String[] tempUrl = path.split("document");
            path = tempUrl[1];
            path = path.substring(1, path.length());
            mediaPlayer = MediaPlayer.create(AudioPlayerActivity.this, Uri.parse(path));
            // The seek bar maximum is the duration in milliseconds, so seek bar progress and
            // player positions share one unit.
            seekBar.setMax(mediaPlayer.getDuration());
            completeTimer.setText(formatTime(mediaPlayer.getDuration()));
            // Here progress is a percent: with a duration of 120000 ms and progress 25, playback
            // starts at 30000 ms.
            mediaPlayer.seekTo(positionForPercent(progress));
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(final MediaPlayer mp) {
                    // Marks completion, records the session, and resets the seek bar and toggle to
                    // their stopped state.
                    completed = true;
                    saveProgress();
                    seekBar.setProgress(0);
                    playPauseButton.setChecked(false);
                }
            });

        } else {
            File file = new File(path);
            // A player is only created for an existing file; otherwise mediaPlayer stays null and
            // onCreate closes the activity after the toast.
            if (file.exists()) {
                mediaPlayer = MediaPlayer.create(AudioPlayerActivity.this, Uri.parse(file.getAbsolutePath()));
            }
            if (mediaPlayer != null) {
                seekBar.setMax(mediaPlayer.getDuration());
                completeTimer.setText(formatTime(mediaPlayer.getDuration()));
                mediaPlayer.seekTo(positionForPercent(progress));
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(final MediaPlayer mp) {
                        completed = true;
                        saveProgress();
                        seekBar.setProgress(0);
                        playPauseButton.setChecked(false);
                    }
                });
            } else {
                Toast.makeText(AudioPlayerActivity.this, getString(R.string.file_not_found) + path, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void onSeekBarReleased() {
        // While playing, a released thumb seeks the player; while paused, the thumb snaps back to
        // the current position, so seeking only takes effect during playback.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(seekBar.getProgress());
        } else {
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
        }
    }

    public void updateProgress() {
        seekBar.setProgress(mediaPlayer.getCurrentPosition());
        progressTimer.setText(formatTime(mediaPlayer.getCurrentPosition()));
        // Reposts the runnable one second later, which is what keeps the seek bar and elapsed
        // label moving.
        handler.postDelayed(progressRunnable, 1000);
    }

    public void togglePlayPause() {
        // Pausing closes the current session before the player stops; starting opens a new
        // session, so paused time is not counted.
        if (mediaPlayer.isPlaying()) {
            saveProgress();
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
            sessionStart = currentTimeMillis();
        }
    }

    public void stopPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void finish() {
        // The result is a percent from 0 to 100; a finished track reports 100 through the
        // completed flag.
        completionPosition = mediaPlayer.getCurrentPosition();

        Intent dataIntent = new Intent();
        dataIntent.putExtra("progress", getCompletionPercent());

        setResult(RESULT_OK, dataIntent);

        super.finish();
    }

    private int getCompletionPercent() {
        if (completed) {
            completionPosition = mediaPlayer.getDuration();
        }
        try {
            // Multiplying before dividing keeps integer precision: position 30000 of 120000 ms
            // gives 3000000 / 120000 = 25.
            return completionPosition * 100 / mediaPlayer.getDuration();
        } catch (Exception ex) {
            // in case divide by zero
            return 0;
        }
    }

    private int positionForPercent(int percent) {
        return mediaPlayer.getDuration() * percent / 100;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A session is only closed for a playing player; progress then holds the current position
        // in milliseconds for the seekTo in onResume.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            saveProgress();
            mediaPlayer.pause();
            progress = mediaPlayer.getCurrentPosition();
        }
    }

    private void saveProgress() {
        // After insertion a fresh list replaces the old one, so the same sessions are not stored
        // twice on the next save.
        recordSession();
        app.getSessionManager().close();
        app.getSessionManager().insertLearningHours(learningHours);
        initLearningHours();
    }

    private void recordSession() {
        // records the session and add up to learning hours list
        sessionEnd = currentTimeMillis();
        // Sessions of one second or less are dropped; sessionStart moves to the end time either
        // way, so the next session starts where this one stopped.
        if (sessionEnd - sessionStart > 1000) {
            final LearningHourBean item = new LearningHourBean();
            item.setCourseCode(courseCode);
            item.setCourseId(courseId);
            item.setModuleId("-99");
            item.setLpItemId("-99");
            // Start and end are stored as decimal strings of epoch milliseconds.
            item.setStartTime(sessionStart + "");
            item.setEndTime(sessionEnd + "");
            learningHours.add(item);
        }
        sessionStart = sessionEnd;
        sessionEnd = 0;
    }

    private long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    private void initLearningHours() {
        learningHours = new ArrayList<LearningHourBean>();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        try {
            // The theme color comes from preferences; any value Color.parseColor rejects falls
            // back to the built-in color.
            toolbar.setBackgroundColor(Color.parseColor(AppPreferences
                    .getPrefOrEmpty("THEME_COLOR")));
        } catch (Exception ignore) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.darkish_purple));
        }
        setSupportActionBar(toolbar);
        backButton = (ImageView) toolbar.findViewById(R.id.backBtn);
        MCTextView titleText = (MCTextView) toolbar.findViewById(R.id.title_bar);
        titleText.setText(getIntent().getStringExtra("title"));
        TextView action_submit = (TextView) toolbar.findViewById(R.id.toolbar_action);
        action_submit.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden finish so the completion percent is returned to the
                // caller.
                finish();
            }
        });
        Drawable mDrawable = getResources().getDrawable(R.drawable.ic_arrow_left);

        // SRC_IN tints the arrow white while keeping its shape.
        mDrawable.setColorFilter(getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);

        backButton.setImageDrawable(mDrawable);
    }
}
