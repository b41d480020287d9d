/*
 * Plays a video from the VEDIO_URL extra in a VideoView with standard media controls, titled from
 * the titleExtra extra. A double tap on the root view alternates between
 * MlearningUtils.enterFullScreen and exitFullScreen, and the fullscreen field tracks what those
 * calls return. A system UI listener re-enters full screen whenever the system clears the
 * fullscreen flag. The toolbar is hidden in landscape and shown in portrait.
 */
package com.telvero.ml.activities;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.comviva.palmleaf.R;
import com.telvero.ml.utils.IntentExtraKeys;
import com.telvero.ml.utils.MlearningUtils;

public class VedioDisplayActivity extends AppCompatActivity {
	private AppCompatActivity activity;
	private VideoView videoView;
	private String videoTitle;
	private Toolbar toolbar;
	/**
	 * Holds the value returned by the last enterFullScreen or exitFullScreen call; the next double
	 * tap uses it to decide which call to make.
	 */
	private boolean fullscreen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vedio_display);

		activity = VedioDisplayActivity.this;
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The first value comes from exitFullScreen, so the first double tap's choice depends on
		// what that call returns.
		fullscreen = MlearningUtils.exitFullScreen(activity);

		RelativeLayout rootView = (RelativeLayout)findViewById(R.id.root_view);
		ImageView backImageView = (ImageView) toolbar.findViewById(R.id.backBtn);
		TextView titleBarText = (TextView) toolbar.findViewById(R.id.title_bar);
		toolbar.findViewById(R.id.toolbar_action).setVisibility(View.GONE);

		MlearningUtils.applyThemeColor(activity, toolbar);

		// get video view object
		videoView = (VideoView) findViewById(R.id.videoView);

		rootView.setOnTouchListener(new View.OnTouchListener() {
			GestureDetector gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener(){
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					// When the field is true, enterFullScreen is called; otherwise exitFullScreen
					// is called. Either way the returned value replaces the field.
					if(fullscreen) {
						fullscreen = MlearningUtils.enterFullScreen(activity);
					}else{
						fullscreen = MlearningUtils.exitFullScreen(activity);
					}
					return true;
				}
			});

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				// Returning true claims the ACTION_DOWN event, so the gesture detector receives
				// the rest of each touch sequence and can recognise a double tap.
				return true;
			}
		});

		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Without this extra nothing plays, and the screen shows only the toolbar over an empty
		// view.
		if (getIntent().hasExtra("VEDIO_URL")) {
			try {
				String videoUrl = getIntent().getStringExtra("VEDIO_URL");
				videoTitle = getIntent().getStringExtra(IntentExtraKeys.titleExtra);
				titleBarText.setText(videoTitle);

				// Creating object of mediaController class
				MediaController mediaController = new MediaController(this);

				// Creating an anchor to mediaController class object
				mediaController.setAnchorView(videoView);

				videoView.setVisibility(View.VISIBLE);

				// Get the URL from String VideoURL
				Uri video = Uri.parse(videoUrl);
				videoView.setMediaController(mediaController);

				videoView.setVideoURI(video);
				videoView.start();
			} catch (Exception ex) {
				Toast.makeText(VedioDisplayActivity.this, R.string.error_connectiing, Toast.LENGTH_SHORT).show();
			}
		}

		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// Whenever the status bar reappears, full screen is forced back on, whatever the
				// fullscreen field holds.
				if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
					MlearningUtils.enterFullScreen(activity);
				}
			}
		});

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// This callback runs only if the activity handles orientation changes itself; otherwise
		// the activity is recreated and onCreate runs again.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			toolbar.setVisibility(View.GONE);
		}else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			toolbar.setVisibility(View.VISIBLE);
		}
	}
}
