package com.telvero.ml.bookaudiovideo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.activities.BaseActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.GaEventKeys;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.pojo.LearningHourBean;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCTextView;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

import org.json.JSONObject;

public class InteractiveVideoActivity extends BaseActivity {
    private AppCompatActivity activity;
    private TextView fileNotFoundView;
    private ArrayList<LearningHourBean> learningHours;
    private MlearningApplication app;
    private WebView webView;
    private long startTime;
    private long sessionStart;
    private String courseId;
    private String courseCode;
    private String title;
    private boolean immersiveMode = false;
    private GestureDetector gestureDetector = null;

    private ImageView backButton;

    /**
     * Missing course extras become "" rather than null, so the analytics and stored entries always
     * carry a value.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interactive_video);
        resetLearningHours();
        app = (MlearningApplication) getApplication();
        webView = (WebView) findViewById(R.id.smallflashcard_image);
        activity = this;
        fileNotFoundView = (TextView) findViewById(R.id.filenotfound_tv);

        setupToolbar();

        View closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent mIntent = getIntent();
        courseCode = mIntent.hasExtra(AppHelper.courseCodeParam) ? mIntent.getStringExtra(AppHelper.courseCodeParam) : "";
        courseId = mIntent.hasExtra("course_id") ? mIntent.getStringExtra("course_id") : "";
        int progress = mIntent.getIntExtra("progress", 0);
        title = mIntent.getStringExtra("title");
        String path = mIntent.getStringExtra("path");
        if (!AppHelper.isValidString(path)) {
            Toast.makeText(getApplicationContext(), R.string.game_problem, Toast.LENGTH_SHORT).show();
            finish();
        }

        loadContent("file:///" + path, webView);

        // Whenever the system bars reappear, shown by the fullscreen flag being cleared,
        // full-screen mode is entered again, so the video stays immersive.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    MlearningUtils.enterFullScreen(activity);
                }
            }
        });

    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("progress",100);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    private void loadContent(String path, WebView view) {

        view.getSettings().setSupportMultipleWindows(true);
        view.getSettings().setJavaScriptEnabled(true); // enable javascript

        view.clearCache(true);
        view.clearHistory();
        view.setVerticalScrollBarEnabled(false);
        view.setHorizontalScrollBarEnabled(false);
        view.getSettings().setAllowFileAccess(true);
        view.getSettings().setDomStorageEnabled(true);
        view.getSettings().setPluginState(WebSettings.PluginState.ON);
        view.getSettings().setLoadWithOverviewMode(true);
        view.getSettings().setUseWideViewPort(true);
        view.getSettings().setSupportMultipleWindows(true);
        view.getSettings().setSupportZoom(false); // disable all zooming mechanisms
        view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        view.getSettings().setBuiltInZoomControls(true);


        // From Jelly Bean on, scripts in the file-loaded page may access other file URLs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.getSettings().setAllowUniversalAccessFromFileURLs(true);
            view.getSettings().setAllowFileAccessFromFileURLs(true);
        }

        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView newWebView = new WebView(view.getContext());
                newWebView.setWebViewClient(new WebViewClient());

                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;

                transport.setWebView(newWebView);

                resultMsg.sendToTarget();
                return true;
            }
        });

        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }
        });

        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            // URLs that start with "js" carry messages from the page: everything after the third
            // character is parsed as JSON. For "js:{"Orientation":"2"}", substring(3) gives
            // {"Orientation":"2"}, which locks landscape; 1 locks portrait, and any other value
            // leaves the orientation as it is. Such URLs always return true, even when parsing
            // fails, so the view never navigates to them. All other URLs return false and load in
            // this web view.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                String orientationResponse;
                int requiredOrientation = 0;
                System.out.println("AM INSIDE OVERRIDED URL: " + url);
                if (url.startsWith("js")) {
                    orientationResponse = url.substring(3);
                    System.out.println("JSON is : " + orientationResponse);

                    if (AppHelper.isValidString(orientationResponse)) {
                        try {
                            JSONObject jsonObject = new JSONObject(orientationResponse);
                            if (jsonObject.has("Orientation")) {

                                requiredOrientation = Integer.parseInt(jsonObject.optString("Orientation", "0"));

                                switch (requiredOrientation) {
                                    case 1:
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        break;

                                    case 2:
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                        break;

                                    default:
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        try {

            path = path.replaceAll(" ", "%20");
            URI uri = URI.create(path);
            File file = new File(uri.getPath());
            if (file.exists()) {
                fileNotFoundView.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
                view.loadUrl(path);
            } else {
                // When the file is missing, a blank URL is loaded and the not-found text keeps its
                // layout visibility.
                view.loadUrl("");
                view.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void pauseVideo() {
        // Calls a function the loaded page is expected to define, through a javascript: URL; it
        // has no effect if the page does not define it.
        webView.loadUrl("javascript:pauseInteractiveVideo();");
    }

    private void resumeVideo() {
        webView.loadUrl("javascript:startInteractiveVideo();");
    }

    @Override
    protected void onResume() {
        super.onResume();
        sessionStart = currentTime();
        MlearningApplication.getInstance().trackScreenView(GaEventKeys.gameDetailsLabel + "-");
        JSONObject trackingObj = AppHelper.buildJson(new String[]{QgEventKeys.courseWareKey, QgEventKeys.courseCodeKey},
                new String[]{title, courseCode});
        MlearningApplication.getInstance().handleEvent(QgEventKeys.cardScreen, trackingObj);
        resumeVideo();
    }

    @Override
    public void onPause() {
        // Stores the timing session before pausing playback on the page.
        super.onPause();
        saveSession();
        pauseVideo();
    }

    /**
     * Applies the theme colour, enters full-screen mode, sets the title from the intent and hides
     * the toolbar action; the back button calls finish, which reports progress 100.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        MlearningUtils.applyThemeColor(activity, toolbar);
        setSupportActionBar(toolbar);
        immersiveMode = MlearningUtils.enterFullScreen(activity);
        backButton = (ImageView) toolbar.findViewById(R.id.backBtn);
        MCTextView titleBar = (MCTextView) toolbar.findViewById(R.id.title_bar);
        titleBar.setText(getIntent().getStringExtra("title"));
        TextView toolbarAction = (TextView) toolbar.findViewById(R.id.toolbar_action);
        toolbarAction.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Writes the entries collected so far, then starts an empty list so that no entry is inserted
     * twice.
     */
    private void saveSession() {
        recordLearningHour();
        app.getSessionManager().open();
        app.getSessionManager().insertLearningHours(learningHours);
        resetLearningHours();
    }

    private void recordLearningHour() {
        // startTime serves as the session end here. Sessions of 1000 ms or less are dropped, and
        // the next session begins at this moment either way.
        startTime = currentTime();
        if (startTime - sessionStart > 1000) {
            LearningHourBean hour = new LearningHourBean();
            hour.setCourseCode(courseCode);
            hour.setCourseId(courseId);
            hour.setModuleId("-99");
            hour.setLpItemId("-99");
            hour.setStartTime(sessionStart + "");
            hour.setEndTime(startTime + "");
            learningHours.add(hour);
        }
        sessionStart = startTime;
        startTime = 0;
    }

    private long currentTime() {
        return System.currentTimeMillis();
    }

    private void resetLearningHours() {
        learningHours = new ArrayList<LearningHourBean>();
    }
}
