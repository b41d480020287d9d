/*
 * Full-screen player for one video named by intent extras, which also logs how long the user
 * watched. onCreate reads the course code, course id, start progress and path, and builds the
 * prepared listener. setupPlayer then attaches the controller and the play, pause and completion
 * hooks, and loadVideo picks a remote stream or a local file. Progress travels as a percentage of
 * duration: toPosition turns it into a seek offset once the player is prepared, and toPercent
 * turns a playback position back into a percentage for onPause and for the result that finish
 * returns. Viewing time runs from sessionStart to each pause, where addLearningHour records it and
 * saveLearningHours writes the batch through the session manager.
 */
package com.telvero.ml.bookaudiovideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.activities.BaseActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.LearningHourBean;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCTextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public final class VideoPlayerActivity extends BaseActivity {

    private boolean toolbarSet = false;
    private AppCompatActivity activity;
    private String videoPath;
    /**
     * Set by onPause and cleared by finish; onResume restarts playback only when it is true, so
     * the first resume after launch does not take the restart branch.
     */
    private boolean wasPaused;
    /**
     * Set when playback reaches the end; it makes toPercent use the full duration, so the reported
     * progress is 100.
     */
    private boolean completed;
    /**
     * Video length in milliseconds, read when the player is prepared; until then it is 0, so
     * toPosition yields 0 and toPercent falls back to 0.
     */
    private int duration;
    /**
     * Progress as a percentage of duration, not milliseconds: taken from the "progress" extra,
     * refreshed in onPause and converted to an offset by toPosition.
     */
    private int resumePosition;
    private String courseCode;
    private String courseId;
    private int lastPosition;
    private Intent intent;
    /**
     * Learning-hour entries waiting to be inserted; replaced with a fresh list after every save so
     * no entry is written twice.
     */
    private ArrayList<LearningHourBean> learningHours;
    /**
     * Start of the current viewing span in epoch milliseconds; reset on play, on resume and at the
     * end of every addLearningHour.
     */
    private long sessionStart;
    private long sessionEnd;
    private ImageView backButton;
    private Toolbar toolbar;
    private ProgressDialog loadingDialog;
    private CustomVideoView videoView;
    private MediaPlayer.OnPreparedListener preparedListener;
    DisplayMetrics displayMetrics;
    MyMediaController mediaController;
    private MlearningApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list must exist before any pause can reach saveLearningHours.
        resetLearningHours();
        wasPaused = false;
        activity = this;
        app = (MlearningApplication) getApplication();
        // Title removal and the full-screen flags come before setContentView, because
        // requestWindowFeature must be called before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_video_player);

        // This progress dialog is hidden once a video is prepared, or when the local file is
        // missing.
        AppPreferences.showProgressDialog(getApplicationContext(), "");
        intent = getIntent();
        setupToolbar();
        courseCode = intent.hasExtra(AppHelper.courseCodeParam) ?
                intent.getStringExtra(AppHelper.courseCodeParam) : "";
        courseId = intent.hasExtra("course_id") ?
                intent.getStringExtra("course_id") : "";
        resumePosition = intent.getIntExtra("progress", 0);

        // A course that the session manager marks as completed replays from the start instead of
        // from the saved progress.
        if (app.getSessionManager().isCourseCompleted("" + courseId)) {
            resumePosition = 0;
        }
        videoPath = intent.getStringExtra("path");
        videoView = (CustomVideoView) findViewById(R.id.video_player_view);
        MlearningUtils.enterFullScreen(activity);

        findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Built before loadVideo runs, because the remote branch of loadVideo installs this
        // listener.
        preparedListener = new OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // duration must be read before the seek, since toPosition scales by it; for
                // example, 40 percent of a 300000 ms video seeks to 120000 ms.
                duration = videoView.getDuration();
                loadingDialog.hide();
                AppPreferences.hideProgressDialog(getApplicationContext());

                videoView.seekTo(toPosition(resumePosition));
                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {

                    }
                });
                // Shows the loading dialog while the stream rebuffers and hides it afterwards;
                // returning false tells the player the info was not handled here.
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        switch (what) {
                            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                loadingDialog.show();
                                break;
                            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                loadingDialog.hide();
                                break;
                        }
                        return false;
                    }
                });

            }
        };

        // setupPlayer runs first so the controller and listeners are in place before loadVideo
        // starts the video.
        setupPlayer();
        loadVideo();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape gives the video the whole screen by removing the toolbar, and portrait brings
        // the toolbar back; any other orientation value changes nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            toolbar.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //show action bar
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Creates the always-visible controller, makes the view at least as large as the display in
     * pixels, and wires the hooks that drive learning-hour logging and the exit at the end of the
     * video.
     */
    public void setupPlayer() {
        mediaController = new MyMediaController(this);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        videoView.setMinimumWidth(width);
        videoView.setMinimumHeight(height);
        videoView.setMediaController(mediaController);
        mediaController.show();

        //record the learning hours whenever playback is paused
        videoView.setPlayPauseListener(new CustomVideoView.PlaybackListener() {
            @Override
            public void onPlay() {
                // Each play starts a new viewing span.
                sessionStart = currentTime();
            }

            @Override
            public void onPause() {
                // Each pause closes the span and writes it through saveLearningHours.
                saveLearningHours();
            }

            @Override
            public void onStop() {

            }
        });

        videoView.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Marking completion before finish makes toPercent report 100 percent as the
                // returned progress.
                completed = true;
                videoView.seekTo(0);
                finish();
            }
        });
    }


    /**
     * Reads the file's pixel size and locks the screen to portrait when the video is taller than
     * wide, otherwise to landscape; a square video, for example 720 by 720, gets landscape.
     */
    void applyVideoOrientation(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (Integer.valueOf(width) < Integer.valueOf(height)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            // The retriever is released in every case; release is declared to throw IOException,
            // hence the nested catch.
            try {
                retriever.release();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }


    /**
     * Paths containing "http" are streamed and get the loading dialog and error handling; any
     * other path is treated as a local file, which must exist.
     */
    void loadVideo() {

        if (videoPath.contains("http")) {
            // Keeps the text after the first "document" and drops its first character, so
            // "a/document/b/c.mp4" becomes "b/c.mp4", which is then parsed as the URI.
            videoPath = videoPath.split("document")[1];
            videoPath = videoPath.substring(1, videoPath.length());
            //load from remote
            videoView.setVideoURI(Uri.parse(videoPath));
            videoView.start();

            // The loading dialog is created only on this branch, and the prepared and info
            // listeners that show and hide it are attached only here too.
            loadingDialog = new ProgressDialog(activity);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(getString(R.string.loading));
            loadingDialog.show();
            videoView.setOnPreparedListener(preparedListener);

            videoView.setOnErrorListener(new OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false after closing the dialog lets VideoView report the error
                    // itself.
                    loadingDialog.dismiss();
                    return false;
                }
            });

            // duration is still 0 at this point, so this resolves to offset 0; the resume seek
            // that uses the real length happens in preparedListener.
            videoView.seekTo(toPosition(resumePosition));

        } else {

            File fp = new File(videoPath);
            if (fp.exists()) {
                // The screen orientation is locked from the file's dimensions before the path is
                // set.
                applyVideoOrientation(fp.getAbsolutePath());
                videoView.setVideoPath(fp.getAbsolutePath());
                videoView.start();
                // Local playback only needs the duration and the resume seek, with no buffering
                // dialog.
                videoView.setOnPreparedListener(new OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        duration = videoView.getDuration();
                        AppPreferences.hideProgressDialog(getApplicationContext());
                        videoView.seekTo(toPosition(resumePosition));
                    }
                });

            } else {
                // A missing file hides the progress dialog and shows the path in a long toast, and
                // the player is left empty.
                AppPreferences.hideProgressDialog(getApplicationContext());
                Toast.makeText(VideoPlayerActivity.this, getString(R.string.file_not_found) + videoPath, Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarting the span here keeps the time spent outside the activity out of the next
        // learning-hour entry.
        sessionStart = currentTime();
        setupToolbar();
        // Resumes a video that onPause stopped; wasPaused is false on the first resume, so the
        // first start comes from loadVideo.
        if (wasPaused && videoView != null && !videoView.isPlaying()) {
            videoView.start();
        }


        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Whenever the system bars come back, that is, when the fullscreen flag is
                        // cleared, full screen is entered again.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            MlearningUtils.enterFullScreen(activity);
                        }
                    }
                });

    }

    @Override
    protected void onPause() {
        super.onPause();
        wasPaused = true;
        // Time watched so far is saved before pausing, so it is kept even if the activity never
        // resumes.
        saveLearningHours();
        if(videoView != null && videoView.isPlaying()) {
            videoView.pause();
            // Stores the stop point as a percentage; for example, 90000 ms into a 180000 ms video
            // gives 50.
            resumePosition = toPercent(videoView.getCurrentPosition());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pauses without recording a position or learning hours; onPause does both.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }

    }


    /**
     * Closes the current span, opens the session manager, inserts all pending entries and then
     * clears the list, so the next save starts empty.
     */
    private void saveLearningHours() {
        addLearningHour();
        app.getSessionManager().open();
        app.getSessionManager().insertLearningHours(learningHours);
        resetLearningHours();
    }

    /**
     * Returns progress to the caller in the "progress" extra before closing. It sends the current
     * position as a percentage once duration is known, and resumePosition unchanged otherwise; for
     * example, 30000 ms of a 120000 ms video returns 25.
     */
    @Override
    public void finish() {
        wasPaused = false;
        if (resumePosition != -1) {
            lastPosition = videoView.getCurrentPosition();
            Intent i = new Intent();
            i.putExtra("progress", duration > 0 ? toPercent(lastPosition) : resumePosition);
            setResult(Activity.RESULT_OK, i);
        }
        super.finish();
    }

    /**
     * Gives an integer percentage of duration, rounded down; after completion the full duration is
     * used, so the result is 100. A zero duration makes the division throw ArithmeticException,
     * which is caught and gives 0.
     */
    private int toPercent(int msec) {
        if (completed) {
            msec = videoView.getDuration();
        }
        try {
            return (msec * 100) / duration;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Inverse of toPercent: 25 percent of a 200000 ms video gives 50000 ms, and with duration 0
     * the offset is always 0.
     */
    private int toPosition(int percent) {
        return (percent * duration) / 100;
    }

    /**
     * Closes the span ending now and records it only when it is longer than one second, tagged
     * with the course code and id and a fixed "-99" module and item id. A span from 5000 to 5800
     * ms is dropped. Either way, the next span starts at this end time.
     */
    private void addLearningHour() {
        sessionEnd = currentTime();
        if (sessionEnd - sessionStart > 1000) {
            LearningHourBean lhBean = new LearningHourBean();
            lhBean.setCourseCode(courseCode);
            lhBean.setCourseId(courseId);
            lhBean.setModuleId("-99");
            lhBean.setLpItemId("-99");
            lhBean.setStartTime("" + sessionStart);
            lhBean.setEndTime("" + sessionEnd);
            learningHours.add(lhBean);
        }
        sessionStart = sessionEnd;
        sessionEnd = 0;
    }

    private long currentTime() {
        return System.currentTimeMillis();
    }


    private void resetLearningHours() {
        learningHours = new ArrayList<LearningHourBean>();
    }

    /**
     * Runs from both onCreate and onResume. Each time it finds the toolbar again, sets the title
     * from the "title" extra, hides the action text, and wires the back arrow, tinted with the
     * white_two color, to finish.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        MlearningUtils.applyThemeColor(activity, toolbar);
        setSupportActionBar(toolbar);
        toolbarSet = true;
        backButton = (ImageView) toolbar.findViewById(R.id.backBtn);
        MCTextView pageTitle = (MCTextView) toolbar.findViewById(R.id.title_bar);
        pageTitle.setText(getIntent().getStringExtra("title"));

        TextView toolbarActionText = (TextView) toolbar.findViewById(R.id.toolbar_action);
        toolbarActionText.setVisibility(View.GONE);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Drawable originalDrawable = getResources().getDrawable(R.drawable.ic_arrow_left);
        originalDrawable.setColorFilter(getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        backButton.setImageDrawable(originalDrawable);
    }

}
