/*
 * Shows one bookmarked or noted course card in a WebView, loaded from a local HTML file. onCreate
 * reads the card and course ids from the launching intent, sends a detail-screen event and calls
 * loadCard. loadCard picks a loader: loadLocalFile when the stored snippet has a course id,
 * otherwise loadCourseContent, which also reads the quiz tracking id, page type and bookmark
 * status. Both loaders set up the WebView and build a comma-separated image string before loading.
 * When the page finishes they push those images into its JavaScript. The page can call back
 * through ImageActionBridge, which for one page type opens an image popup built from the same
 * string.
 */
package com.telvero.ml.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.pojo.SnippetDetailsPojo;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.EncryptedImageManager;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.utils.SwipeTouchListener;
import com.telvero.ml.view.MCTextView;

import java.io.File;
import java.net.URI;

import org.json.JSONObject;

public final class BookmarkModuleShowActivity extends BaseActivity {

    WebView webView;
    private EncryptedImageManager contentLoader;
    MlearningApplication application;
    String courseId;
    Integer cardId;
    /**
     * Filled by loadCard from the session manager; loadLocalFile reads its document path, so
     * loadCard must run before either loader.
     */
    SnippetDetailsPojo snippet;
    private String fileUrl;
    String documentFolder;
    Boolean hasTrackingFlag;
    /**
     * Assigned only in loadCourseContent, like trackingId; on the loadLocalFile path both stay
     * null.
     */
    String pageType;
    String trackingId;
    String cardTitle;
    private String localPath;
    String courseCode;
    private Activity activity;
    /**
     * Starts as "0" and is replaced only by loadCourseContent; it is handed to disableQuizOptions
     * after each page load.
     */
    String bookmarkStatus = "0";
    /**
     * Comma-separated image path string built by the content loader before the page loads; the
     * page-finish callbacks split it and the image popup passes it on. Empty until a loader runs.
     */
    private String imageSrc = "";

    @Override
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.modules_activity2);



        // Any failure here is only logged, and the card then stays unloaded. Examples are a
        // missing or non-numeric card_id or course_id, which make Integer.parseInt throw.
        // setupToolbar below still runs because it sits outside the try.
        try {
            application = (MlearningApplication) getApplication();

            application.getSessionManager().open();
            String cardIdStr = getIntent().getStringExtra("card_id");
            cardId = Integer.parseInt(cardIdStr);
            courseId = getIntent().getStringExtra("course_id");
            Integer courseIdValue = Integer.parseInt(courseId);
            String coursecode = getIntent().getStringExtra("course_code");
            cardTitle = getIntent().getStringExtra("Card_title");

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayShowCustomEnabled(true);
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white_two)));
                getSupportActionBar().setCustomView(R.layout.tab_title);
                TextView tabTitle = (TextView) findViewById(android.R.id.text1);
                tabTitle.setText(cardTitle);
                ImageView actionbar_home = (ImageView) findViewById(com.comviva.palmleaf.R.id.home);
                actionbar_home.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                actionbar_home.setVisibility(View.VISIBLE);

            }
            webView = (WebView) findViewById(R.id.smallflashcard_image);
            // Below API 19 the wide viewport setting is applied again on every touch before the
            // swipe listener handles the event; on newer versions the touch passes straight
            // through.
            webView.setOnTouchListener(new SwipeTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (Build.VERSION.SDK_INT < 19) {
                        webView.getSettings().setUseWideViewPort(true);
                    }
                    return super.onTouch(v, event);
                }
            });

            String courseWare = application.getSessionManager().getCourseWareType(coursecode);
            // The event keys for course code, courseware and card id are paired by position with
            // the code, the courseware type and the raw card id string.
            JSONObject inputParam = AppHelper.buildJson(

                    new String[]{QgEventKeys.courseCodeKey,
                            QgEventKeys.courseWareKey, QgEventKeys.cardIdKey,},
                    new String[]{
                            coursecode, courseWare, cardIdStr});

            String previous_clss = getIntent().getStringExtra("previous_class");
            // Both branches load the card the same way; only the event key given to handleEvent
            // differs. It is the notes detail screen when previous_class is "Notes" in any case,
            // and the bookmarks detail screen otherwise, including when the extra is absent.
            if (AppHelper.isNotEmpty(previous_clss) && previous_clss.equalsIgnoreCase("Notes")) {
                loadCard(courseIdValue, cardId, coursecode);
                MlearningApplication.getInstance().handleEvent(QgEventKeys.notesDetailScreen, inputParam);
            } else {
                loadCard(courseIdValue, cardId, coursecode);
                MlearningApplication.getInstance().handleEvent(QgEventKeys.bookmarksDetailScreen, inputParam);
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        setupToolbar();

    }

    /**
     * Installs the layout's Toolbar as the action bar, sets its title to cardTitle and wires its
     * back button to finish. onCreate reads cardTitle from the intent before calling this.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar)
                findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageView backBtn = (ImageView) toolbar.findViewById(R.id.backBtn);
        MCTextView title_text = (MCTextView) toolbar.findViewById(R.id.title_bar);
        title_text.setText(cardTitle);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        MlearningUtils.applyThemeColor(activity, toolbar);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes the screen and then blanks the WebView. finish only schedules
        // teardown, so the view is still usable here. Below API 18 clearView is used; elsewhere
        // loading about:blank replaces the page.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();

                if (null != webView) {
                    if (Build.VERSION.SDK_INT < 18) {
                        webView.clearView();
                    } else {
                        webView.loadUrl("about:blank");
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadLocalFile(String fileUrl, final WebView webView) {

        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // JavaScript, file access and DOM storage are enabled because the card is a local HTML
        // file whose script receives image paths through assignImageSrc.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Exposes ImageActionBridge to page scripts as the global object Android, so a script call
        // to Android.actionButtonClicked() reaches the bridge below.
        webView.addJavascriptInterface(new ImageActionBridge(activity), "Android");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {

                    // pageType is set only by loadCourseContent, so on this path it stays null and
                    // the final branch passes the whole imageSrc string in one call.
                    if ("pictureorhotspot_row".equals(pageType)) {

                        String tempImagePath = imageSrc.split(",")[0];
                        webView.loadUrl("javascript:assignImageSrc('" + tempImagePath + "');");
                    } else if ("pictureorhotspot".equals(pageType)) {

                        // Needs at least four comma-separated paths. With fewer, the index throws
                        // and the catch below only logs it, so neither assignImageSrc nor
                        // disableQuizOptions runs.
                        String[] imagePathCollection = imageSrc.split(",");
                        webView.loadUrl("javascript:assignImageSrc('" + imagePathCollection[0] + "','" + imagePathCollection[1] + "','" + imagePathCollection[2] + "','" + imagePathCollection[3] + "');");
                    } else {
                        webView.loadUrl("javascript:assignImageSrc('" + imageSrc + "');");
                    }
                    // Hands the tracking id, page type, bookmark status and finished view to a new
                    // no-argument EncryptedImageManager. It runs after the image call, so both act
                    // on the loaded page.
                    new EncryptedImageManager().disableQuizOptions(trackingId, pageType, bookmarkStatus, view);

                } catch (Exception exception) {
                    ThrowableExtension.printStackTrace(exception);
                }
            }


            @Override
            public void onLoadResource(WebView view, String url) {

            }


        });
        // contentLoader must already be built by loadCard; the result becomes imageSrc for the
        // page-finish and popup code.
        imageSrc = contentLoader.decryptImageById(application, this, courseId, cardId, localPath, courseCode, snippet.getDocumentpath(), documentFolder);

        if (null != fileUrl) {

            fileUrl = fileUrl.replaceAll(" ", "%20");
            File file = new File(URI.create(fileUrl).getPath());
            TextView fileNotFoundTV = (TextView) findViewById(R.id.filenotfound_tv);
            // If the file exists, the WebView is shown and the not-found label hidden. Otherwise
            // the label shows the card title plus the not-found text, and the WebView is hidden.
            if (file.exists()) {
                webView.loadUrl(fileUrl);
                fileNotFoundTV.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            } else {
                fileNotFoundTV.setVisibility(View.VISIBLE);
                fileNotFoundTV.setText(cardTitle + " " + getResources().getString(R.string.filenotfound));
                webView.setVisibility(View.GONE);
            }
            webView.loadUrl(fileUrl);
        }
    }

    /**
     * Chooses the loader by whether the stored snippet has a course id. Either way it records
     * courseCode, sets localPath and builds contentLoader before calling a loader, since both
     * loaders use them. Any exception, including a null snippet, is logged and leaves the screen
     * unloaded.
     */
    private void loadCard(int courseId, int cardId, String courseCode) {
        try {
            snippet = application.getSessionManager().getSnippetDetails(courseId,
                    cardId);
            application.getSessionManager().open();
            if (snippet.getCourseid() != null) {
                documentFolder = AppHelper.getBaseName(snippet.getDocumentpath());
                // The path is the learning content directory, then the snippet's own course code,
                // then the document folder taken from its document path, then that document path
                // with .html added. localPath below uses the courseCode argument instead.
                fileUrl = "file:///" + AppHelper.getLearningContentDir(this).getAbsolutePath()
                        + "/" + snippet.getCoursecode() + "/" + documentFolder
                        + "/" + snippet.getDocumentpath() + ".html";
                this.courseCode = courseCode;
                localPath = new File(AppHelper.getLearningContentDir(this)
                        .getAbsolutePath()
                        + "/" + courseCode + "/" + documentFolder)
                        .getAbsolutePath().toString();
                contentLoader = new EncryptedImageManager(this.courseCode,application);
                loadLocalFile(fileUrl, webView);
            } else {
                // Without a course id in the snippet, the file URL comes from the session manager
                // and localPath from the stored document path preference for this course code.
                fileUrl = application.getSessionManager().getCardFileUrl(courseId, cardId, courseCode, application, this);
                this.courseCode = courseCode;
                localPath = AppPreferences.getDocumentPath(activity, courseCode);
                contentLoader = new EncryptedImageManager(this.courseCode,application);
                loadCourseContent(fileUrl, webView);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Lets the base class handle back first, then blanks the WebView the same way as the home
     * item.
     */
    @Override
    public void onBackPressed() {
        // Handles Backbutton click
        super.onBackPressed();
        if (null != webView) {
            if (Build.VERSION.SDK_INT < 18) {
                webView.clearView();
            } else {
                webView.loadUrl("about:blank");
            }
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadCourseContent(String fileUrl, final WebView webView) {

        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.addJavascriptInterface(new ImageActionBridge(activity), "Android");
        // The quiz id is looked up from the course and card ids as strings and then parsed. A
        // non-numeric quiz id or course id makes parseInt throw, which ends this method before
        // anything loads; loadCard's catch logs it.
        String quizId = application.getSessionManager().getQuizId("" + courseId, "" + cardId);
        hasTrackingFlag = application.getSessionManager().getTrackingFlag(cardId, Integer.parseInt(quizId), Integer.parseInt(courseId));
        trackingId = application.getSessionManager().getTrackingId(cardId, Integer.parseInt(quizId), Integer.parseInt(courseId));
        pageType = application.getSessionManager().getPageType(cardId, Integer.parseInt(quizId), Integer.parseInt(courseId));
        bookmarkStatus = application.getSessionManager().getBookmarkStatus(courseId, quizId, "" + cardId);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {

                    if ("pictureorhotspot_row".equals(pageType)) {

                        String tempImagePath = imageSrc.split(",")[0];
                        webView.loadUrl("javascript:assignImageSrc('" + tempImagePath + "');");

                    } else if ("pictureorhotspot".equals(pageType)) {
                        // For this type every comma-separated path goes into one JavaScript call
                        // built by buildJsArrayCall, so no fixed number of parts is needed here.
                        BookmarkModuleShowActivity.this.webView.loadUrl(AppHelper.buildJsArrayCall(imageSrc.split(",")));
                    } else {
                        webView.loadUrl("javascript:assignImageSrc('" + imageSrc + "');");
                    }

                    // Drag-and-drop pages also get trigger_drop with the tracking id, after the
                    // image call.
                    if ("template_drag_drop".equals(pageType)) {
                        webView.loadUrl("javascript:trigger_drop('" + trackingId + "');");
                    }
                    new EncryptedImageManager().disableQuizOptions(trackingId, pageType, bookmarkStatus, view);
                } catch (Exception exception) {
                    ThrowableExtension.printStackTrace(exception);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

        });

        // Image paths are gathered before loading, with the final argument false, so imageSrc is
        // ready when onPageFinished runs.
        imageSrc = contentLoader.loadImagePaths(application, this, courseId, cardId, localPath, courseCode, false);

        if (null != fileUrl) {

            fileUrl = fileUrl.replaceAll(" ", "%20");
            File file = new File(URI.create(fileUrl).getPath());
            TextView fileNotFoundTV = (TextView) findViewById(R.id.filenotfound_tv);
            if (file.exists()) {
                webView.loadUrl(fileUrl);
                fileNotFoundTV.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            } else {
                fileNotFoundTV.setVisibility(View.VISIBLE);
                fileNotFoundTV.setText(cardTitle + " " + getResources().getString(R.string.filenotfound));
                webView.setVisibility(View.GONE);
            }
            webView.loadUrl(fileUrl);
        }
    }

    public class ImageActionBridge {
        Context context;

        ImageActionBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void actionButtonClicked() {
            // Only the pictureorhotspot_row page type reacts. Any other page type, including null
            // on the loadLocalFile path, makes the call do nothing.
            if ("pictureorhotspot_row".equals(pageType)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showImagePopup();
                    }
                });
            }
        }
    }

    /**
     * Builds a dialog from the popup layout that only its close button dismisses. It then hands
     * imageSrc, the image view, the dialog and the screen size to AppHelper.showImageInDialog.
     */
    protected void showImagePopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.picturehotspot_row_popup, null);
        final ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        final ImageView close_imgView = (ImageView) view.findViewById(R.id.btn_close);

        final AlertDialog dialog = new AlertDialog.Builder(this).create();

        close_imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != dialog) {

                    dialog.dismiss();

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                        }
                    });
                }

            }
        });
        getResources().getDimension(R.dimen.TextSize_dp_45);
        dialog.setView(view);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        dialog.show();
        // Set after show; touching outside or pressing back will not close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Screen width and height in pixels from the default display, passed to showImageInDialog
        // along with the dialog.
        float screenWidth = display.getWidth();
        float screenHeight = display.getHeight();

        AppHelper.showImageInDialog(activity, imageSrc, imageView, dialog, screenWidth, screenHeight);
    }


}
